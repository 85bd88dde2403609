// Stand-in for the insurer's API (test stub, not the insurer's code): HTTP plumbing of the replacement server.
package insurer.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests, responses, errors and the router of the insurer API stand-in.
 */
final class Http {

    private Http() {
    }

    /** A 4xx/5xx answer with the insurer's ResponseError body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError error(int status, String code, String text) {
        return new ApiError(status, code, text);
    }

    /** A handler answers with a JsonElement (200 JSON), a Resp, or null (200 {}). */
    interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A raw answer. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Resp bytes(String type, byte[] body) {
        return new Resp(200, type, body);
    }

    static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=UTF-8",
                Store.GSON.toJson(Store.out(body)).getBytes(StandardCharsets.UTF_8));
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String fileName;
        String type;
        byte[] data;
    }

    /** An incoming API request; path is relative to the API base. */
    static final class Req {
        final Store s;
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Map<String, String> headers;
        final byte[] body;
        Matcher m;

        Req(Store s, String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.s = s;
            this.method = method;
            this.path = path;
            this.query = parseForm(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** Path group i, percent-decoded ('+' stays '+'). */
        String p(int i) {
            return decode(m.group(i).replace("+", "%2B"));
        }

        int pi(int i) {
            try {
                return Integer.parseInt(m.group(i));
            } catch (NumberFormatException e) {
                throw error(404, "621002", "Neznámý objekt " + m.group(i));
            }
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qa(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        Boolean qb(String name) {
            String v = q(name);
            return v == null ? null : Boolean.valueOf(v);
        }

        Integer qi(String name) {
            String v = q(name);
            return v == null || v.isEmpty() ? null : Integer.valueOf(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String t = text().trim();
            if (t.isEmpty()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(t);
            if (!e.isJsonObject()) {
                throw error(400, "621006", "Očekáván objekt JSON");
            }
            return e.getAsJsonObject();
        }

        Map<String, List<String>> form() {
            return parseForm(text());
        }

        String f(String name) {
            List<String> v = form().get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The session of the RestUid header, or null. */
        Store.Session session() {
            String uid = header("RestUid");
            return uid == null ? null : s.sessions.get(uid);
        }

        /** The operator behind RestUid or "Authorization: Bearer", or null. */
        JsonObject optOp() {
            Store.Session ses = session();
            if (ses != null) {
                return s.operator(ses.op);
            }
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                JsonObject info = s.authInfoByContent(auth.substring(7).trim());
                if (info != null) {
                    return s.operator(Store.i(info, "_operator"));
                }
            }
            return null;
        }

        /** The operator of this request; 401 without valid credentials. */
        JsonObject op() {
            JsonObject op = optOp();
            if (op == null) {
                throw error(401, "621001", "Neplatné nebo chybějící přihlášení");
            }
            return op;
        }

        List<Part> parts() {
            String ct = header("Content-Type");
            int at = ct == null ? -1 : ct.indexOf("boundary=");
            if (at < 0) {
                throw error(400, "621006", "Očekáván multipart");
            }
            String boundary = ct.substring(at + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            return parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static final Pattern DISPOSITION_PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    static List<Part> parseMultipart(byte[] data, byte[] boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 2 <= data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(data, headEnd, start);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(data, boundary, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            String head = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher mm = DISPOSITION_PARAM.matcher(line);
                    while (mm.find()) {
                        if (mm.group(1).equals("name")) {
                            part.name = mm.group(2);
                        } else {
                            part.fileName = mm.group(2);
                        }
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            int end = next - 2; // CRLF before the boundary
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(data, headersEnd + 4, Math.max(0, end - headersEnd - 4));
            part.data = out.toByteArray();
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    static String base64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Ordered (method, path pattern) → handler table. */
    static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        void add(String method, String regex, Handler h) {
            routes.add(new Object[]{method, Pattern.compile(regex), h});
        }

        /** Finds the handler and sets the request's matcher; null when nothing matches. */
        Handler find(Req q) {
            boolean pathKnown = false;
            for (Object[] r : routes) {
                Matcher mm = ((Pattern) r[1]).matcher(q.path);
                if (mm.matches()) {
                    pathKnown = true;
                    if (r[0].equals(q.method)) {
                        q.m = mm;
                        return (Handler) r[2];
                    }
                }
            }
            if (pathKnown) {
                throw error(405, "621000", "Metoda " + q.method + " není pro " + q.path + " podporována");
            }
            return null;
        }
    }
}
