/*
 * Holds one session with a licence HTTP server. The constructor fetches the session id and token,
 * sendRequest posts a request body and stores the trimmed reply, and receiveResponse returns it.
 * Only the most recent HttpURLConnection is kept, and close disconnects just that one.
 */
package com.ixlevik.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A session with the licence server (LADS). The constructor opens it (GET /session answers
 * "<sessionId> <token>"); sendRequest posts one request line (POST /license) and keeps the reply.
 */
public class ServerConnection {
    private final String baseUrl;
    private final String sessionId;
    private final String token;
    private String response = "";
    private HttpURLConnection last;

    public ServerConnection(String host, int port) throws IOException {
        baseUrl = "http://" + host + ":" + port;
        last = (HttpURLConnection) new URL(baseUrl + "/session").openConnection();
        // The reply must contain a space. "abc 123\n" trims and splits into "abc" and "123", while
        // a single word makes parts[1] throw ArrayIndexOutOfBoundsException out of the
        // constructor.
        String[] parts = readBody(last).trim().split(" ");
        sessionId = parts[0];
        token = parts[1];
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    /** Posts the request line; true when the server answered it (HTTP 200), its reply then kept. */
    public boolean sendRequest(String request) {
        // Cleared first so that after any failure receiveResponse returns "" instead of an older
        // reply.
        response = "";
        try {
            last = (HttpURLConnection) new URL(baseUrl + "/license").openConnection();
            last.setRequestMethod("POST");
            last.setDoOutput(true);
            try (OutputStream out = last.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            if (last.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            response = readBody(last).trim();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String receiveResponse() {
        return response;
    }

    public void close() {
        if (last != null) {
            last.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until -1 so the whole body is collected before decoding. Decoding it as UTF-8
            // in one piece avoids splitting multi-byte characters.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
