package com.pelvatix.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a REST request: the HTTP status code and the body.
 */
public class RestResponse {
    private final int code;
    private final String body;

    public RestResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    /**
     * The body as a JSON object, or null where it is empty or not a JSON object.
     */
    public JSONObject getJsonResponse() {
        // An empty or missing body gives null, as does text that is not a JSON object, such as an
        // array.
        if (body == null || body.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "{code = " + code + ", body = " + body + "}";
    }
}
