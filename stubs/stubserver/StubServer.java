// Stands in for the SDK's backend (sign-in, config, orders, payment verification), the ad-tracking
// backend and the download host (OBB, APK): one small in-memory HTTP server on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StubServer {

    /** One path (prefix) of the server. req holds the query/form parameters and _method, _path, _body. */
    public interface Route {
        /** byte[] is sent as a file, anything else as text (JSON); null = 404. */
        Object answer(Map<String, String> req) throws Exception;
    }

    private static final String PORT_KEY = "stubserver.port";
    private static final String DOWN_KEY = "stubserver.down";
    private static final String LOG_KEY = "stubserver.log";
    private static final TreeMap<String, Route> routes = new TreeMap<String, Route>(Collections.reverseOrder());

    /** Each area registers its routes here: one line per handler file. */
    private static void registerAll() {
        SdkBackend.register();
        AdTrackingBackend.register();
        LoginBackend.register();
        PaymentBackend.register();
        FacebookBackend.register();
    }

    public static void handle(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** Starts the server once per JVM and points the app's endpoint settings at it; returns its base URL. */
    public static synchronized String startLocal() {
        String port = System.getProperty(PORT_KEY);
        if (port == null) {
            try {
                registerAll();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StubServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                port = String.valueOf(server.getAddress().getPort());
                System.getProperties().put(LOG_KEY, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
                System.setProperty(PORT_KEY, port);
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        String base = base();
        System.setProperty("qg.accessUrl", base + "alphaplay/");
        System.setProperty("qg.backupDomainUrl", base + "api/serverlist?host=");
        System.setProperty("obb.downloadUrl", base + "obb/");
        System.setProperty("adtracking.url", base + "adtrack/");
        return base;
    }

    /** The running server's base URL, "http://127.0.0.1:PORT/". */
    public static String base() {
        return "http://127.0.0.1:" + System.getProperty(PORT_KEY) + "/";
    }

    /** While down the server answers every request with 503 (it still records it). */
    public static void setDown(boolean down) {
        System.setProperty(DOWN_KEY, String.valueOf(down));
    }

    /** A named in-memory table (rows of text fields), kept in the system properties so that every
     *  classloader that loads this class (Robolectric may use several) sees the same data. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> table(String name) {
        synchronized (System.getProperties()) {
            Object t = System.getProperties().get("stubserver.table." + name);
            if (t == null) {
                t = new java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>();
                System.getProperties().put("stubserver.table." + name, t);
            }
            return (Map<String, Map<String, String>>) t;
        }
    }

    /** Requests received so far whose path contains pathPart (parameters plus _method, _path, _body). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String pathPart) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        List<Map<String, String>> log = (List<Map<String, String>>) System.getProperties().get(LOG_KEY);
        if (log != null) {
            synchronized (log) {
                for (Map<String, String> r : log) {
                    if (r.get("_path").contains(pathPart)) out.add(r);
                }
            }
        }
        return out;
    }

    public static String ok(JSONObject data) {
        try {
            return new JSONObject().put("result", true).put("data", data == null ? new JSONObject() : data).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String fail(String id, String message) {
        try {
            return new JSONObject().put("result", false)
                    .put("error", new JSONObject().put("id", id).put("message", message)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange ex) {
        int status = 200;
        byte[] out = new byte[0];
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> req = new LinkedHashMap<String, String>();
            String path = ex.getRequestURI().getPath();
            req.put("_method", ex.getRequestMethod());
            req.put("_path", path);
            parse(ex.getRequestURI().getRawQuery(), req);
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            req.put("_body", body);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded")) parse(body, req);
            List<Map<String, String>> log = (List<Map<String, String>>) System.getProperties().get(LOG_KEY);
            if (log != null) log.add(req);

            Object answer = null;
            if (Boolean.getBoolean(DOWN_KEY)) {
                status = 503;
            } else {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        answer = e.getValue().answer(req);
                        break;
                    }
                }
                if (answer == null) status = 404;
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer != null) {
                out = answer.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
        }
        ex.close();
    }

    private static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
