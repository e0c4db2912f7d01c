/*
 * Stand-in for the publisher's server, on this machine: serves a content folder (config.xml,
 * covers, online pages, editions) with Content-Length and Last-Modified, also for HEAD; a folder
 * under editions/ is served as <folder>.zip with its files under <folder>/. POST /coupling answers
 * the coupling service's request (u = user, p = password or auth token) from coupling-users.txt
 * with {"success": ..., "all issues": [...]}.
 * Start it alone: java -cp target/test-classes stubs.PublisherServer [folder] [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PublisherServer {
    /** The port R.string.config_xml_url and the content's URLs name */
    public static final int PORT = 8089;

    private final File root;
    private final HttpServer server;

    public PublisherServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public PublisherServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/coupling") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, coupling(body).getBytes(StandardCharsets.UTF_8), "application/json", System.currentTimeMillis());
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            File folder = new File(root, path.replaceAll("\\.zip$", "")).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 403, new byte[0], "text/plain", 0);
            } else if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()), type(file.getName()), file.lastModified());
            } else if (path.endsWith(".zip") && folder.isDirectory()) {
                send(exchange, 200, zip(folder), "application/zip", lastModified(folder));
            } else {
                send(exchange, 404, new byte[0], "text/plain", 0);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type, long modified) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // No keep-alive: a client keeps no connection to a server that a test has stopped
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer for a form body u=...&p=... from the lines "user password issue,issue" */
    private String coupling(String body) throws IOException {
        String user = null;
        String password = null;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("u")) {
                user = value;
            } else if (kv[0].equals("p")) {
                password = value;
            }
        }
        for (String line : Files.readAllLines(new File(root, "coupling-users.txt").toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equals(user) && fields[1].equals(password)) {
                return "{\"success\": true, \"all issues\": [\"" + String.join("\", \"", fields[2].split(",")) + "\"]}";
            }
        }
        return "{\"success\": false}";
    }

    /** The folder's files as a zip, each under the folder's name, with fixed entry times */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                ZipEntry entry = new ZipEntry(folder.getName() + "/" + file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static long lastModified(File folder) {
        long modified = folder.lastModified();
        for (File file : folder.listFiles()) {
            modified = Math.max(modified, file.lastModified());
        }
        return modified;
    }

    private static String type(String name) {
        if (name.endsWith(".xml")) {
            return "text/xml";
        } else if (name.endsWith(".html")) {
            return "text/html";
        } else if (name.endsWith(".css")) {
            return "text/css";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new PublisherServer(root, port).start();
        System.out.println("Publisher stub serving " + root.getAbsolutePath() + " on http://localhost:" + port + "/");
    }
}
