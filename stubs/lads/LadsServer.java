/*
 * Stand-in for the Licensing and Deployment Server (LADS), the server that commands the devices:
 * it hands out licences, takes the devices' messages and serves them files (the real server is
 * not served here). This one always refuses a licence, logs every message it receives and serves
 * files from a folder. HTTP and discovery listen on 127.0.0.1 only.
 *
 * Run: java -cp <classes>:<android-all jar>:<trilead-ssh2 jar> lads.LadsServer <httpPort> <filesFolder> [discoveryPort]
 */
package lads;

import com.ixlevik.licensing.core.LicenseManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.trilead.ssh2.packets.TypesReader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LadsServer {
    /** One message as received: its id, the sender's Client-Id and the payload fields in order. */
    public static class Message {
        public final int id;
        public final String clientId;
        public final List<String> fields;

        Message(int id, String clientId, List<String> fields) {
            this.id = id;
            this.clientId = clientId;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "message " + id + " from " + clientId + ": " + fields;
        }
    }

    private final int httpPort;
    private final Path folder;
    private final int discoveryPort;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private DatagramSocket discoverySocket;

    /** Port 0 picks a free port (see getPort). */
    public LadsServer(int httpPort, Path folder, int discoveryPort) {
        this.httpPort = httpPort;
        this.folder = folder.toAbsolutePath().normalize();
        this.discoveryPort = discoveryPort;
    }

    public static void main(String[] args) throws IOException {
        int discoveryPort = args.length > 2 ? Integer.parseInt(args[2]) : 10010;
        LadsServer lads = new LadsServer(Integer.parseInt(args[0]), Paths.get(args[1]), discoveryPort);
        lads.start();
        System.out.println("LADS stand-in: http://127.0.0.1:" + lads.getPort() + ", files from " + lads.folder
                + ", discovery on udp 127.0.0.1:" + discoveryPort);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.createContext("/session", this::session);
        server.createContext("/license", this::license);
        server.createContext("/message", this::message);
        server.createContext("/", this::file);
        server.start();
        discoverySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), discoveryPort));
        Thread discovery = new Thread(this::discover, "lads-discovery");
        discovery.setDaemon(true);
        discovery.start();
    }

    public void stop() {
        server.stop(0);
        discoverySocket.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The messages received so far, oldest first. */
    public List<Message> getMessages() {
        return messages;
    }

    private void session(HttpExchange exchange) throws IOException {
        reply(exchange, 200, UUID.randomUUID().toString().replace("-", "") + " " + UUID.randomUUID());
    }

    /**
     * The request decrypts to "<type>|<package>|<version>|<android id>|<time>~<session>~<token>",
     * type 1000 a new licence, 1002 a renewal, 1001 a release. Every one is refused.
     */
    private void license(HttpExchange exchange) throws IOException {
        LicenseManager lm = new LicenseManager();
        String request = lm.decryptSerial(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim());
        String type = request.split("\\|")[0];
        System.out.println("licence request refused: " + request);
        // A release answer is one token, a licence answer "<code>|<reason>"; 2000 would be success.
        String answer = type.equals("1001") ? "2001" : "2001|This server issues no licences";
        reply(exchange, 200, lm.encryptSerial(answer));
    }

    /** The body is written by MessageJobService: uint32 id, then the payload fields in its order. */
    private void message(HttpExchange exchange) throws IOException {
        TypesReader r = new TypesReader(exchange.getRequestBody().readAllBytes());
        List<String> fields = new ArrayList<>();
        int id;
        try {
            id = r.readUINT32();
            fields.add(Long.toString(r.readUINT64()));
            for (int i = 0; i < 8; i++) {
                fields.add(r.readString());
            }
            fields.add(Long.toString(r.readUINT64()));
            for (int i = 0; i < 4; i++) {
                fields.add(r.readString());
            }
        } catch (IOException e) {
            System.out.println("malformed message: " + e.getMessage());
            reply(exchange, 400, "malformed message");
            return;
        }
        Message m = new Message(id, exchange.getRequestHeaders().getFirst("Client-Id"), fields);
        messages.add(m);
        System.out.println(m);
        reply(exchange, 200, "");
    }

    /** GET /config/<tag> and GET /<file>: the file at that path under the folder. */
    private void file(HttpExchange exchange) throws IOException {
        Path f = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!f.startsWith(folder) || !Files.isRegularFile(f)) {
            reply(exchange, 404, "not found");
            return;
        }
        byte[] body = Files.readAllBytes(f);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers an encrypted discovery request with the encrypted "..._OK|<http port>". */
    private void discover() {
        LicenseManager lm = new LicenseManager();
        byte[] buf = new byte[2550];
        while (!discoverySocket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discoverySocket.receive(p);
                String request = lm.decryptSerial(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim());
                System.out.println("discovery from " + p.getAddress().getHostAddress() + ": " + request);
                if (request.equals("DISCOVER_GSWLICENSE_SERVER_REQUEST")) {
                    byte[] answer = lm.encryptSerial("DISCOVER_GSWLICENSE_SERVER_REQUEST_OK|" + getPort()).getBytes(StandardCharsets.US_ASCII);
                    discoverySocket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!discoverySocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
