// Stand-in for Fast Android Networking's request: a blocking HTTP GET with HttpURLConnection.
// Success means a 2xx answer; the result is the body.
package com.androidnetworking.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    public ANResponse<String> executeForString() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new ANResponse<>(body.toString("UTF-8"), success);
        } catch (IOException e) {
            return new ANResponse<>(null, false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** The request runs in the caller's thread, so its priority changes nothing. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url);
        }
    }
}
