// Stand-in for the SDK's backend servers (not a rebuild of them): one small JDK HTTP server that the SDK reaches
// through the JVM's proxy setting. It answers each request by host and path from the request's own values and a
// little in-memory state, with the reply fields the SDK reads, and records what it was sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** One request as it arrived: method, host, path, query and form values, headers. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** A multipart/form-data body: each part's name -> its content (as ISO-8859-1), and "filename" -> a file part's filename. */
        public Map<String, String> parts() {
            Map<String, String> parts = new LinkedHashMap<>();
            Matcher boundary = Pattern.compile("boundary=(.+)").matcher(header("Content-Type"));
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : boundary.find() ? all.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
                int blank = part.indexOf("\r\n\r\n");
                Matcher field = Pattern.compile("name=\"([^\"]*)\"(?:; *filename=\"([^\"]*)\")?").matcher(part);
                if (blank < 0 || !field.find()) continue;
                if (field.group(2) != null) parts.put("filename", field.group(2));
                parts.put(field.group(1), part.substring(blank + 4, part.length() - 2));
            }
            return parts;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A reply: status, headers and body. */
    public static final class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static BackendServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Everything the server was sent, oldest first. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** App config bodies by app key; a key without one is not found. */
    public final Map<String, String> appConfigs = new ConcurrentHashMap<>(Map.of("1051", "{\"InformedConsent\":{\"mode\":\"asap\"}}"));

    /** Hosts fixed in the code as https that the stand-in answers; CONNECT to any other host is refused (502). */
    public final Set<String> httpsHosts = ConcurrentHashMap.newKeySet();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        route("appconf.", this::appConfig);
        route("/translate", this::translate);
        AccountRoutes.install(this);
        PaymentRoutes.install(this);
        AgreementRoutes.install(this);
        PushRoutes.install(this);
        IdentityRoutes.install(this);
        EventsRoutes.install(this);
        MiscRoutes.install(this);
        // Last, as its part is in every area's /client/access_token/<type> paths: GET /client/access_token checks a key.
        route("/client/access_token", AccountRoutes::verify);
        server.start();
    }

    /** Starts the server once and points the JVM's http and https proxies at it. */
    public static synchronized BackendServer startAndProxy() throws IOException {
        if (running == null) {
            running = new BackendServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
            running.startHttps();
        }
        return running;
    }

    /**
     * The https side: a certificate for the httpsHosts made with the JDK's keytool and trusted through
     * javax.net.ssl.trustStore, an https server with the same routes, and the https proxy port, which answers CONNECT
     * for the httpsHosts by tunnelling to that server.
     */
    private void startHttps() throws IOException {
        try {
            Path store = Files.createTempDirectory("standin").resolve("tls.p12");
            String hosts = String.join(",dns:", httpsHosts);
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
                    "RSA", "-alias", "standin", "-dname", "CN=standin", "-ext", "san=dns:" + hosts, "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "standin").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::serve);
            https.start();
            ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> tunnel(client, https.getAddress().getPort()));
                }
            });
            System.setProperty("javax.net.ssl.trustStore", store.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
                // the connection or the server socket closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** One CONNECT: tunnels to the https server when the host is one of httpsHosts, else refuses. */
    private void tunnel(Socket client, int httpsPort) throws IOException {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
            String[] line = head.toString().split(" ");
            OutputStream out = client.getOutputStream();
            if (line.length < 2 || !line[0].equals("CONNECT") || !httpsHosts.contains(line[1].replaceAll(":\\d+$", ""))) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                });
                target.getInputStream().transferTo(out);
            }
        }
    }

    /** Adds a handler for every request whose host and path contain the given part. */
    public void route(String pathPart, Handler handler) {
        routes.put(pathPart, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            requests.add(request);
            reply = json(404, new JSONObject().put("error", new JSONObject().put("code", 404)));
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if ((request.host + request.path).contains(route.getKey())) {
                    reply = route.getValue().handle(request);
                    break;
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {"error":{"code":0},"data":data}, the reply form the SDK's services read. */
    public static Reply ok(Object data) throws Exception {
        return json(200, new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data));
    }

    /** The app config: the body held for the app key, and the X-IGG header with the server time. */
    private Reply appConfig(Request request) throws Exception {
        String path = request.path;
        String appKey = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
        String body = appConfigs.get(appKey);
        if (body == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        long now = System.currentTimeMillis() / 1000;
        return new Reply(200, "application/json", body.getBytes(StandardCharsets.UTF_8))
                .header("X-IGG", "1," + Math.abs(appKey.hashCode() % 100000) + ",2024-01-01 00:00:00,21,standin;t=" + now
                        + ";ip=2130706433");
    }

    /** Translation: echoes each text back as its translation, with the source language given or "en". */
    private Reply translate(Request request) throws Exception {
        // A real translation service translates; here each text only comes back with "[target] "
        // in front of it.
        String texts = request.param("texts");
        String language = request.param("source") != null ? request.param("source") : "en";
        String target = request.param("target");
        if (texts == null || target == null || target.isEmpty()) {
            return json(200, new JSONObject().put("error", new JSONObject().put("code", "120")));
        }
        JSONArray array = new JSONArray(texts);
        if (array.length() > 0 && array.get(0) instanceof JSONObject) {
            JSONObject named = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                for (java.util.Iterator<String> names = item.keys(); names.hasNext(); ) {
                    String name = names.next();
                    named.put(name, translation(item.getString(name), target, language));
                }
            }
            return json(200, new JSONObject().put("data", named));
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            data.put(translation(array.getString(i), target, language));
        }
        return json(200, new JSONObject().put("data", data));
    }

    private static JSONObject translation(String text, String target, String language) throws Exception {
        return new JSONObject().put("t", "[" + target + "] " + text).put("l", language);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
