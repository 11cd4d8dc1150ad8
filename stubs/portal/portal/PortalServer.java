// Stand-in for the municipality's web portal (portal.example, municipality-portal.example), which
// can't be had here. JDK only. It answers the app's requests from the records in a data folder,
// matching on the path and ignoring the host (the app reaches it through the JVM's
// http.proxyHost/http.proxyPort settings):
//   items/, posts/, directory/, orgs/       one JSON record per file, for the sync calls
//   gallery/N/, photos/N/, videos/N/        albums of gallery tab N, photos or videos of album N
//   about.html, and any other file          served as it is
// Submitted contact forms are kept in contactforms/. Start it on its own with
//   java portal.PortalServer <data folder> <port>
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    private static final String[] CONTACT_FIELDS = {"name", "address", "email", "message", "phone"};
    private final File data;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public PortalServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new PortalServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("portal stand-in serving " + args[0] + " on 127.0.0.1:" + args[1]);
    }

    public void stop() {
        server.stop(0);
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
        if (path.endsWith("/sync/dashboarditems.php")) {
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
