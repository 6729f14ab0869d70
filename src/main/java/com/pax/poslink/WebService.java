/*
 * Sends a set of name/value parameters to a host over plain HTTP and turns an XML reply into a
 * flat name-to-text map. Callers construct it with a host and optionally a method, add parameters
 * with setRequestVar, call process, and then read results with getResponseVar. process builds the
 * query string from requestVars and places it in the URL for GET or in a form-encoded body for
 * POST. It throws on status codes of 300 or more, then reads the whole body and hands it to
 * parseResponseXml, which refills responseVars. Both maps live on the instance, so parameters
 * persist between calls and each process replaces the previous results.
 */
package com.pax.poslink;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebService {
    private String host = "";
    private METHOD method = METHOD.GET;
    /**
     * A HashMap, so the order of parameters in the built query string follows hash iteration, not
     * insertion, and a repeated name keeps only its last value.
     */
    private Map<String, String> requestVars = new HashMap<>();
    private Map<String, String> responseVars = new HashMap<>();

    public enum METHOD {
        GET,
        POST
    }

    /**
     * Uses the default GET method.
     */
    public WebService(String destIp) {
        this.host = destIp;
    }

    /**
     * Keys and values are joined exactly as stored. For example, entries a=1 and b=2 give
     * "a=1&b=2&", trimmed to "a=1&b=2"; the pair order may differ.
     */
    private String buildQueryString() {
        String queryString = "";
        Iterator<Map.Entry<String, String>> it = this.requestVars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            queryString = (queryString + item.getKey() + "=" + item.getValue()) + "&";
        }
        // Drops the single trailing separator. An empty map yields the empty string, which the
        // isEmpty check guards before charAt.
        if (!queryString.isEmpty() && queryString.charAt(queryString.length() - 1) == '&') {
            queryString = queryString.substring(0, queryString.length() - 1);
        }
        return queryString;
    }

    /**
     * HashMap.get does not throw for an unknown key, so a missing name returns null rather than
     * the empty string in sVarValue.
     */
    public String getResponseVar(String sParm) {
        String sVarValue = "";
        try {
            return this.responseVars.get(sParm);
        } catch (Exception e) {
            Log.exceptionLog(e);
            return sVarValue;
        }
    }

    public int process() throws Exception {
        String url = "http://" + this.host;
        // For GET the "?" is always appended, so an empty parameter map gives a URL ending in "?".
        if (this.method == METHOD.GET) {
            url = url + "?" + buildQueryString();
        }
        // openConnection only prepares the connection. The request is actually sent when the
        // output stream or the response code is first requested below.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (this.method == METHOD.POST) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body must happen before getResponseCode, because that call completes the
            // request and the output can no longer be written afterwards.
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(buildQueryString());
            out.flush();
        }
        // Any status from 300 upward, including redirects that were not followed, ends the call
        // with an exception after disconnecting.
        if (conn.getResponseCode() >= 300) {
            int statusCode = conn.getResponseCode();
            conn.disconnect();
            throw new Exception("HTTP Request is not success, Response code is " + statusCode);
        }
        BufferedReader in = null;
        StringBuffer responseBuffer = new StringBuffer();
        try {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } catch (IOException e) {
            Log.exceptionLog(e);
            conn.disconnect();
            throw new Exception("system error: BufferedReader");
        }
        // readLine strips line terminators, so the lines are joined with no separator. This works
        // for XML because the parser does not depend on the newlines between elements.
        while (true) {
            String readLine = in.readLine();
            if (readLine == null) {
                break;
            }
            responseBuffer.append(readLine);
        }
        conn.disconnect();
        // A parse failure is logged inside parseResponseXml and leaves responseVars empty; process
        // then returns -1.
        return parseResponseXml(responseBuffer.toString()) ? 0 : -1;
    }

    /**
     * Overwrites any earlier value for the same name, so each name appears once in the query.
     */
    public boolean setRequestVar(String sParm, String sValue) {
        try {
            this.requestVars.put(sParm, sValue);
            return true;
        } catch (Exception e) {
            Log.exceptionLog(e);
            return false;
        }
    }

    private boolean parseResponseXml(String sResuleXml) {
        boolean bRet = true;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(sResuleXml.getBytes());
        // Cleared before parsing, so results from an earlier process call never mix with the new
        // ones, even when this parse fails.
        this.responseVars.clear();
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities in the server response
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not offer these features
            }
            // The features are set on the factory before the builder is created, because a builder
            // takes its configuration from the factory at creation.
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            // Only direct children of the root element are read. getTextContent gathers all text
            // below each one, so <r><A>1</A><B><C>2</C></B></r> gives A="1" and B="2".
            NodeList nodeList = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Only elements are read, so whitespace text and comments between elements
                // are skipped. If an element name repeats, the later element overwrites the
                // earlier one.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    this.responseVars.put(node.getNodeName(), node.getTextContent());
                }
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Lets the caller choose POST; the host string is handled the same way as in the one-argument
     * constructor.
     */
    public WebService(String destIp, METHOD method) {
        this.host = destIp;
        this.method = method;
    }
}
