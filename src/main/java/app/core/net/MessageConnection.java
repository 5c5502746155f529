/*
 * Posts messages to one HTTP server and opens a session first when none is open. getClientId tries
 * the primary port and, if that throws and a secondary port is set, tries the secondary one. The
 * port that answered is kept in sessionPort, and every send goes there. clientId also serves as
 * the "session open" flag, so setSecondaryPort must be called before the first getClientId or send
 * to have any effect.
 */
package app.core.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Sends messages to the LADS server. The session (GET /session, "<sessionId> <token>") is opened on
 * first use (the client id or a send), on the secondary port when the primary one cannot be
 * reached; each message is one POST /message with the session id in the Client-Id header.
 */
public class MessageConnection {
    private final String host;
    private final int port;
    /**
     * 0 means there is no fallback port, so getClientId rethrows the primary failure.
     */
    private int secondaryPort;
    /**
     * The port whose /session answered. It is only meaningful once clientId is set.
     */
    private int sessionPort;
    private String clientId;

    public MessageConnection(String host, int port, Context context) {
        this.host = host;
        this.port = port;
    }

    public void setSecondaryPort(int secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    /** The session id; the session is opened here when none is open yet (the payload carries it). */
    public String getClientId() throws IOException {
        if (clientId == null) {
            try {
                openSession(port);
            } catch (IOException e) {
                if (secondaryPort == 0) {
                    throw e;
                }
                openSession(secondaryPort);
            }
        }
        return clientId;
    }

    /** Posts the bytes as one message; true when the server took it (HTTP 200). */
    public boolean send(byte[] message) throws IOException {
        // Opens the session if needed. An IOException from it propagates before any POST is made.
        getClientId();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + sessionPort + "/message").openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Client-Id", clientId);
            try (OutputStream out = c.getOutputStream()) {
                out.write(message);
            }
            return c.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            c.disconnect();
        }
    }

    private void openSession(int sessionPort) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + sessionPort + "/session").openConnection();
        try (InputStream in = c.getInputStream(); Scanner reply = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // Scanner.next takes the first whitespace-separated word, so the reply "abc 123"
            // yields clientId "abc". sessionPort is set only after that read succeeds.
            clientId = reply.next();
            this.sessionPort = sessionPort;
        } finally {
            c.disconnect();
        }
    }
}
