/*
 * Sends JSON requests over HttpURLConnection to baseUrl plus a path and returns the status code
 * and body text as a RestResponse. The stored headers are added to every request, then Accept is
 * set, and Content-Type is set when there is a body. A response of 400 or more is read from the
 * error stream instead of failing, so callers must check the code themselves. The connection is
 * opened, used and closed within one call.
 */
package com.pelvatix.common.json;

import com.shared.util.log.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A client of a JSON REST server: requests to paths under the server's base URL, sent with the
 * headers set on it.
 */
public class JSONRestClient {
    private final String baseUrl;
    private Map requestHeaders = new HashMap();

    public JSONRestClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The given map itself is kept, not a copy, and is read on each later request.
     */
    public void setRequestHeaders(Map requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public RestResponse get(String uri) throws IOException {
        return execute("GET", uri, null);
    }

    public RestResponse post(String uri, String json) throws IOException {
        return execute("POST", uri, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole file is read into memory before sending.
     */
    public RestResponse post(String uri, File json) throws IOException {
        return execute("POST", uri, Files.readAllBytes(json.toPath()));
    }

    /**
     * Over the platform's HttpURLConnection: Android's own copy of the Apache client clashes with
     * a bundled one.
     */
    private RestResponse execute(String method, String uri, byte[] json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + uri).openConnection();
        try {
            connection.setRequestMethod(method);
            // Keys and values are sent as their string forms.
            for (Object key : requestHeaders.keySet()) {
                connection.setRequestProperty(key.toString(), String.valueOf(requestHeaders.get(key)));
            }
            // This is set after the caller's headers, so it replaces any Accept header given in
            // the map.
            connection.setRequestProperty("Accept", "application/json");
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(json);
                out.close();
            }
            int code = connection.getResponseCode();
            // Below 400 the body comes from the input stream; otherwise it comes from the error
            // stream, which can be null, leaving the body null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                // The body is always decoded as UTF-8, whatever charset the server declares.
                body = bytes.toString("UTF-8");
            }
            RestResponse result = new RestResponse(code, body);
            Logger.debug(getClass(), method + " " + connection.getURL() + ": " + result.getCode());
            return result;
        } finally {
            // Runs on success and on failure, so no connection stays open after the call.
            connection.disconnect();
        }
    }
}
