package com.pelvatix.common.json;

import com.shared.util.log.core.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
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

    public void setRequestHeaders(Map requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public RestResponse get(String uri) throws IOException {
        return execute(new HttpGet(baseUrl + uri));
    }

    public RestResponse post(String uri, String json) throws IOException {
        HttpPost post = new HttpPost(baseUrl + uri);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return execute(post);
    }

    public RestResponse post(String uri, File json) throws IOException {
        HttpPost post = new HttpPost(baseUrl + uri);
        post.setEntity(new FileEntity(json, ContentType.APPLICATION_JSON));
        return execute(post);
    }

    private RestResponse execute(HttpRequestBase request) throws IOException {
        for (Object key : requestHeaders.keySet()) {
            request.setHeader(key.toString(), String.valueOf(requestHeaders.get(key)));
        }
        request.setHeader("Accept", "application/json");
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpResponse response = client.execute(request);
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            RestResponse result = new RestResponse(response.getStatusLine().getStatusCode(), body);
            Logger.debug(getClass(), request.getMethod() + " " + request.getURI() + ": " + result.getCode());
            return result;
        } finally {
            client.close();
        }
    }
}
