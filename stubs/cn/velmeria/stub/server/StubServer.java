/*
 * Stand-in for the app's backend (the health server, the registration, mall and video servers,
 * the drug and file servers): a small HTTP server on 127.0.0.1 that answers the app's requests
 * from the state its modules keep. It is not the real backend; tests and the start example run it
 * and point the app's server setting (HttpUrlConfig) at its address.
 *
 * URL layout (HttpUrlConfig builds every URL from the one base address "http://127.0.0.1:PORT"):
 *   /health                the health server: form, multipart or query field "json" with "op_type"
 *   /reg/SUFFIX            the registration server (BaseHwpRequester suffixes), json form field
 *   /mall/SUFFIX           the mall server
 *   /video/..., /ypt/..., /files/..., ... the other servers, each a path prefix
 * A request goes to the handler registered for its exact path, else to the handler of the longest
 * registered prefix, else, when it carries "json" with an "op_type", to that op handler.
 */
package cn.velmeria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** Each part of the backend: registers its handlers on the server. */
    public interface Module {
        void register(StubServer server);
    }

    /** Answers one request with a JSON object. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** Answers one request with raw bytes (images, pages). */
    public interface RawHandler {
        Response handle(Request request) throws Exception;
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class Request {
        public final String path;
        /** Query and form fields. */
        public final Map<String, String> params;
        /** The "json" field parsed, or an empty object. */
        public final JSONObject json;
        public final byte[] body;
        /** The file parts of a multipart body by part name, in the order sent. */
        public final Map<String, List<byte[]>> files = new HashMap<>();

        Request(String path, Map<String, String> params, JSONObject json, byte[] body) {
            this.path = path;
            this.params = params;
            this.json = json;
            this.body = body;
        }

        /** A field from the json object, else from the query or form fields, else "". */
        public String get(String key) {
            if (json.has(key)) {
                return json.optString(key);
            }
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** The user that the request names: json "user_id", else the "user_id" or "userId" field. */
        public String userId() {
            String id = get("user_id");
            return id.isEmpty() ? get("userId") : id;
        }
    }

    /** The modules of the stand-in; each part of the app adds its own line. */
    static final String[] MODULES = {
            "cn.velmeria.stub.server.AccountModule",
            "cn.velmeria.stub.server.CoreModule",
            "cn.velmeria.stub.server.CommonModule",
            "cn.velmeria.stub.server.MeasureModule",
            "cn.velmeria.stub.server.MarketModule",
            "cn.velmeria.stub.server.MineModule",
            "cn.velmeria.stub.server.StartModule",
            "cn.velmeria.stub.server.DoctorModule",
            "cn.velmeria.stub.server.StatisticsModule",
            "cn.velmeria.stub.server.ReportModule",
            "cn.velmeria.stub.server.ContentModule",
            "cn.velmeria.stub.server.RegistrationModule",
            "cn.velmeria.stub.server.RegistrationOrderModule",
            "cn.velmeria.stub.server.MedicineModule",
            "cn.velmeria.stub.server.MessageModule",
            "cn.velmeria.stub.server.VideoModule",
            "cn.velmeria.stub.server.ClinicCheckModule",
    };

    private final Map<Integer, Handler> ops = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> paths = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> modules = new LinkedHashMap<>();
    private HttpServer http;

    public StubServer() {
        for (String name : MODULES) {
            try {
                Module m = (Module) Class.forName(name).getDeclaredConstructor().newInstance();
                modules.put(m.getClass(), m);
                m.register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in module " + name, e);
            }
        }
    }

    /** The module instance of the given class, for tests that set state (a reply, a paid order). */
    @SuppressWarnings("unchecked")
    public <T> T module(Class<T> type) {
        return (T) modules.get(type);
    }

    public void op(int opType, Handler handler) {
        ops.put(opType, handler);
    }

    public void path(String path, final Handler handler) {
        paths.put(path, r -> json(handler.handle(r)));
    }

    public void raw(String path, RawHandler handler) {
        paths.put(path, handler);
    }

    public static Response json(JSONObject o) {
        return new Response(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {"code":0, ...fields} */
    public static JSONObject ok() {
        JSONObject o = new JSONObject();
        try {
            o.put("code", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** {"code":code, "msg":msg} */
    public static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Another handler's JSON answer to the json request sent to the path, as the app would send it. */
    public JSONObject call(String path, JSONObject json) throws Exception {
        return new JSONObject(new String(dispatch(new Request(path, new HashMap<String, String>(), json, new byte[0])).body,
                StandardCharsets.UTF_8));
    }

    /** A small HTML page: the title as heading, then the text as one paragraph (HTML allowed). */
    public static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The number in s (spaces around ignored), 0 when it is none. */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in s (spaces around ignored), 0 when it is none. */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Starts on a free loopback port below 32768 (the app keeps the session server's port in a
     * short); returns the base address "http://127.0.0.1:PORT".
     */
    public synchronized String start() throws IOException {
        http = null;
        for (int tries = 0; http == null; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 20000 + new Random().nextInt(12000)), 0);
            } catch (BindException e) {
                if (tries == 50) {
                    throw e;
                }
            }
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Response resp;
        try {
            resp = dispatch(read(ex));
        } catch (Exception e) {
            resp = json(error(-1, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        // the length also as "Content-Length" (set keys come out as "Content-length"), which the
        // older VersionManager's download reader looks for
        ex.getResponseHeaders().putAll(Collections.singletonMap("Content-Length",
                Collections.singletonList(String.valueOf(resp.body.length))));
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    Response dispatch(Request r) throws Exception {
        RawHandler h = paths.get(r.path);
        if (h == null) {
            String best = null;
            for (String p : paths.keySet()) {
                if (p.endsWith("/") && r.path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            h = best == null ? null : paths.get(best);
        }
        if (h != null) {
            return h.handle(r);
        }
        Handler op = r.json.has("op_type") ? ops.get(r.json.optInt("op_type")) : null;
        if (op != null) {
            return json(op.handle(r));
        }
        return new Response(404, "application/json", error(404, "no handler for " + r.path + " " + r.json.optString("op_type")).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Request read(HttpExchange ex) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parseForm(query, params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, List<byte[]>> files = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            readParts("--" + type.substring(type.indexOf("boundary=") + 9), body, params, files);
        }
        JSONObject json = new JSONObject();
        String j = params.get("json");
        if (j != null && !j.isEmpty()) {
            json = new JSONObject(j);
        } else if (type != null && type.startsWith("application/json") && body.length > 0) {
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        Request request = new Request(ex.getRequestURI().getPath(), params, json, body);
        request.files.putAll(files);
        return request;
    }

    /**
     * The parts of a multipart/form-data body: text fields go into params (as a form's fields),
     * parts with a filename into files.
     */
    private static void readParts(String delimiter, byte[] body, Map<String, String> params, Map<String, List<byte[]>> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length() + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (!text.startsWith("\r\n", start - 2) || end < 0 || headersEnd < 0 || headersEnd > end) {
                return;
            }
            String headers = text.substring(start, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (name.find() && headers.contains("filename=")) {
                files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content);
            } else if (name.find(0)) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A plain RGB PNG of one colour (0xRRGGBB). */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
