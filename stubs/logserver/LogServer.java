package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the log upload server (see README, "Stand-ins"), on this machine only. It takes
 * CdUploadLogUtil's POSTs to /bus, decodes the Base64 zip of each chunk and keeps the log of each
 * task_id in sequence order, written to {dir}/{task_id}.txt when a folder is given.
 *
 * <pre>java -cp target/classes logserver.LogServer [port] [dir]</pre>
 */
public class LogServer {

    private final HttpServer server;

    private final File dir;

    private final Map<String, TreeMap<Integer, byte[]>> logs = new HashMap<>();

    public LogServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bus", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "uploaded-logs");
        LogServer server = new LogServer(port, dir);
        server.start();
        System.out.println("log server on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to hand to CdUploadLogUtil.setUploadUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bus";
    }

    /** The log of a task, its chunks joined in sequence order; null when none came. */
    public synchronized byte[] log(String taskId) {
        TreeMap<Integer, byte[]> chunks = logs.get(taskId);
        if (chunks == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunks.values().forEach(out::writeBytes);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] zip = Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes());
            store(query.get("task_id"), Integer.parseInt(query.get("seq")), unzip(zip));
        } catch (RuntimeException | IOException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private synchronized void store(String taskId, int seq, byte[] chunk) throws IOException {
        if (taskId == null || taskId.isEmpty()) {
            throw new IOException("no task_id");
        }
        logs.computeIfAbsent(taskId, k -> new TreeMap<>()).put(seq, chunk);
        if (dir != null) {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, taskId + ".txt").toPath(), log(taskId));
        }
    }

    private static byte[] unzip(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            if (in.getNextEntry() == null) {
                throw new IOException("empty zip");
            }
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
