package com.pax.poslink;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

import standin.WebServiceHost;

/** Name/value requests to the stand-in web service and its XML reply, read through WebService. */
public class WebServiceTest {

    @Test
    public void postedPairsComeBackFromTheXmlReply() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        WebServiceHost.register(server);
        server.start();
        try {
            WebService service = new WebService("127.0.0.1:" + server.getAddress().getPort() + "/poslink/webservice",
                    WebService.METHOD.POST);
            service.setRequestVar("Amount", "1250");
            service.setRequestVar("Clerk", "7");
            // process returns 0 once the reply has been read; "Count" echoes the two pairs set
            // above.
            assertEquals(0, service.process());
            assertEquals("POST", service.getResponseVar("Method"));
            assertEquals("2", service.getResponseVar("Count"));
            assertEquals("1250", service.getResponseVar("Amount"));
        } finally {
            // Stopping with delay 0 frees the port even when an assertion failed.
            server.stop(0);
        }
    }
}
