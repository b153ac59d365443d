/*
 * Stand-in for the game's servers (the *.example hosts), which can't be had here. Test and start runs
 * only: it listens on this machine's loopback and the JVM reaches it through the standard proxy
 * settings (http.proxyHost/https.proxyHost); https requests arrive as CONNECT tunnels that it ends
 * with a certificate made for this run, which only this JVM trusts. The URLs in the code stay.
 * Statistics export stores the posted statistics under a new code and import of that code returns
 * them (an unknown code answers 404); the update check answers "no update" ("0"), the solution
 * request "no solution" ("0", the solver is not rebuilt; a test may set another line); rating,
 * campaign and solvable-games posts are taken with an empty 200 and kept for the tests to read.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class GameServer {
    private static final String[] HOSTS = {"m.cardgame.example", "m.solitaire-stats.example", "app.example",
            "m.studio.example", "m.example"};
    private static final char[] PASSWORD = "standin".toCharArray();

    private final ServerSocket server;
    private final SSLContext ssl;
    private final Map<String, byte[]> stats = new HashMap<>();
    private int nextCode = 4711;
    /** The posts taken with an empty 200, each as its path, a space and its body. */
    public final List<String> taken = new CopyOnWriteArrayList<>();
    /** The line that answers a solution request. */
    public volatile String solution = "0";

    private GameServer() throws Exception {
        ssl = makeSslContext();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "game-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the stand-in and points this JVM's http and https traffic at it. */
    public static GameServer start() throws Exception {
        GameServer s = new GameServer();
        String port = String.valueOf(s.server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(s.ssl.getSocketFactory());
        return s;
    }

    /** Closes the listening socket: later requests fail as with no network. */
    public void stop() throws IOException {
        server.close();
    }

    private static SSLContext makeSslContext() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS)
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
                "CN=game server stand-in", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore",
                store.getPath(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "game-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String host = request[1].substring(0, request[1].indexOf(':'));
                try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, host, 443, true)) {
                    tls.setUseClientMode(false);
                    InputStream tin = tls.getInputStream();
                    String[] inner = readLine(tin).split(" ");
                    answer(inner[1], readBody(tin, readHeaders(tin)), tls.getOutputStream());
                }
            } else {
                answer(request[1], readBody(in, headers), s.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void answer(String target, byte[] body, OutputStream out) throws IOException {
        String path = target.replaceFirst("^https?://[^/]+", "");
        int status = 200;
        byte[] reply = new byte[0];
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
        if (path.startsWith("/stats/export/")) {
            int app = data.readInt();
            data.readInt();
            byte[] posted = new byte[data.readInt()];
            data.readFully(posted);
            String code;
            synchronized (stats) {
                code = String.valueOf(nextCode++);
                stats.put(app + "/" + code, posted);
            }
            reply = (code + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/stats/import/")) {
            int app = data.readInt();
            data.readInt();
            String key = app + "/" + data.readUTF().trim();
            synchronized (stats) {
                reply = stats.containsKey(key) ? stats.get(key) : reply;
                status = stats.containsKey(key) ? 200 : 404;
            }
        } else if (path.startsWith("/checkupdate/")) {
            reply = "0\n".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/solution/")) {
            reply = (solution + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            taken.add(path + " " + new String(body, StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Length: "
                + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        head.write(reply);
        out.write(head.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("connection closed");
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        return body;
    }
}
