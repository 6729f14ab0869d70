/*
 * Holds the terminal's PJ reply as Gson parses it: a list of responses, each with a command name
 * and its properties.
 */
package com.pax.poslink.internal.model;

import java.util.List;

/**
 * JSON reply of the terminal in the PJ framing.
 */
public class CommResponseJsonEntity {
    /**
     * The capitalized names match the JSON keys because Gson maps fields by their declared names
     * by default.
     */
    private List<Response> Response;

    public List<Response> getResponse() {
        return Response;
    }

    public static class Response {
        private String Command;
        private Properties Properties;

        public String getCommand() {
            return Command;
        }

        public Properties getProperties() {
            return Properties;
        }
    }

    /**
     * The response code and message come through as strings, exactly as the terminal sent them.
     */
    public static class Properties {
        private String ResponseCode;
        private String ResponseMessage;

        public String getResponseCode() {
            return ResponseCode;
        }

        public String getResponseMessage() {
            return ResponseMessage;
        }
    }
}
