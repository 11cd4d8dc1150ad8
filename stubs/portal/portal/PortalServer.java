// Stand-in for the municipality's web portal (portal.example, municipality-portal.example), which
// can't be had here. JDK only. It answers the app's requests from the records in a data folder,
// matching on the path and ignoring the host. The app reaches it through the JVM's proxy settings:
// plain HTTP on the port (http.proxyPort), HTTPS through a CONNECT tunnel on the port + 1
// (https.proxyPort) to a TLS listener. Its certificate for both hosts is made with the JDK's
// keytool when the first server starts, and this JVM's HttpsURLConnection is set to trust it, as a
// device trusts the portal's. The API (*.php) answers over HTTPS only; files over both:
//   items/, posts/, directory/, orgs/       one JSON record per file, for the sync calls
//   gallery/N/, photos/N/, videos/N/        albums of gallery tab N, photos or videos of album N
//   about.html, and any other file          served as it is
// Submitted contact forms are kept in contactforms/. Start it on its own with
//   java portal.PortalServer <data folder> <port>
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer {
    private static final String[] CONTACT_FIELDS = {"name", "address", "email", "message", "phone"};
    private static final char[] PASSWORD = "portal".toCharArray();
    private static SSLContext tls;
    private final File data;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final List<String> requests = new ArrayList<>();

    public PortalServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(port + 1, 50, InetAddress.getByName("127.0.0.1"));
        background(this::acceptTunnels);
    }

    public static void main(String[] args) throws IOException {
        new PortalServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("portal stand-in serving " + args[0] + " on 127.0.0.1:" + args[1] + " (HTTPS tunnel: "
                + (Integer.parseInt(args[1]) + 1) + ")");
    }

    public void stop() throws IOException {
        server.stop(0);
        secure.stop(0);
        tunnel.close();
    }

    /** A key and certificate for the portal's hosts; HttpsURLConnection trusts that certificate from then on. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = new File(System.getProperty("java.io.tmpdir"), "portal-" + System.nanoTime() + ".p12");
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=portal.example",
                        "-ext", "SAN=dns:portal.example,dns:municipality-portal.example", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                KeyStore trusted = KeyStore.getInstance("PKCS12");
                trusted.load(null, null);
                trusted.setCertificateEntry("portal", keys.getCertificate("portal"));
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(trusted);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                store.delete();
            }
        }
        return tls;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                background(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a proxy's CONNECT, then joins the client to the TLS listener both ways. */
    private void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket("127.0.0.1", secure.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                last = b == '\r' ? last : b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = background(() -> copy(in, to));
            copy(to.getInputStream(), from);
            upstream.join();
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static Thread background(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void copy(InputStream in, Socket out) {
        try {
            in.transferTo(out.getOutputStream());
            out.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    /** Paths and queries of the requests received so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        String page = parameter(query, "pageid");
        byte[] body;
        String type = "application/json";
        if (path.endsWith(".php") && !(exchange instanceof HttpsExchange)) {
            body = null;
        } else if (path.endsWith("/sync/dashboarditems.php")) {
            body = list("items", new File(data, "items"));
        } else if (path.endsWith("/sync/posts.php")) {
            body = list("posts", new File(data, "posts"));
        } else if (path.endsWith("/sync/directory.php")) {
            body = list("directorycat", new File(data, "directory"));
        } else if (path.endsWith("/sync/organizations.php")) {
            body = list("orgs", new File(data, "orgs"));
        } else if (path.endsWith("/gallery.php")) {
            body = list("albumlist", new File(data, "gallery/" + page));
        } else if (path.endsWith("/galleryalbum.php")) {
            body = list("photos", new File(data, "photos/" + page));
        } else if (path.endsWith("/galleryvideoalbum.php")) {
            body = list("photos", new File(data, "videos/" + page));
        } else if (path.endsWith("/pagecontent.php")) {
            File post = new File(data, "posts/" + page + ".json");
            body = post.isFile() ? ("{\"posts\": [" + read(post) + "]}").getBytes(StandardCharsets.UTF_8) : null;
        } else if (path.endsWith("/sync/contactform.php") && exchange.getRequestMethod().equals("POST")) {
            type = "text/plain";
            body = contactForm(new String(readAll(exchange), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(data, path.endsWith("/about.php") ? "about.html" : path);
            boolean inside = file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator);
            body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = file.getName().endsWith(".html") ? "text/html; charset=UTF-8"
                    : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The records of a folder, one JSON object per file in name order, under the given key. */
    private byte[] list(String key, File folder) throws IOException {
        StringBuilder json = new StringBuilder("{\"" + key + "\": [");
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                json.append(i == 0 ? "" : ",").append(read(files[i]));
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Keeps a form that holds every field as a file in contactforms/ and answers "yes". */
    private synchronized String contactForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
        }
        for (String field : CONTACT_FIELDS) {
            if (!form.containsKey(field)) {
                return "missing " + field;
            }
        }
        File folder = new File(data, "contactforms");
        folder.mkdirs();
        StringBuilder kept = new StringBuilder();
        for (String field : CONTACT_FIELDS) {
            kept.append(field).append(": ").append(form.get(field)).append('\n');
        }
        Files.write(new File(folder, (folder.list().length + 1) + ".txt").toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        return "yes";
    }

    private static String parameter(String query, String name) throws UnsupportedEncodingException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return decode(pair.substring(name.length() + 1));
                }
            }
        }
        return "";
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }
}
