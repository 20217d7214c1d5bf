// Backend stand-in for DRP's server: one request as the handlers see it (query names and JSON keys case-insensitive, multipart parts), and the error a handler throws.
package drp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final List<String> params;
    final Map<String, String> query;
    final JsonElement json;
    final JsonObject body;
    final Map<String, Part> parts = new HashMap<>();
    String userId;

    Req(List<String> params, Map<String, String> query, byte[] raw, String contentType) {
        this.params = params;
        this.query = query;
        String ct = contentType == null ? "" : contentType.toLowerCase();
        JsonElement parsed = null;
        if (ct.startsWith("multipart/")) multipart(raw, contentType);
        else if (raw.length > 0) {
            try {
                parsed = lower(JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)));
            } catch (RuntimeException e) {
                throw new Fail(400, "داده ارسالی نامعتبر است", "The request body is not valid JSON.");
            }
        }
        json = parsed;
        body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    /** Keys to lower case, recursively; of two keys that differ only in case the later one wins. */
    static JsonElement lower(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().asList().replaceAll(Req::lower);
        if (!e.isJsonObject()) return e;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) out.add(en.getKey().toLowerCase(), lower(en.getValue()));
        return out;
    }

    String p(int i) {
        return Store.strip(params.get(i));
    }

    String q(String name) {
        return query.get(name.toLowerCase());
    }

    JsonElement el(String key) {
        JsonElement e = body.get(key.toLowerCase());
        return e == null || e.isJsonNull() ? null : e;
    }

    boolean has(String key) {
        return s(key) != null || el(key) != null;
    }

    /** A value from the JSON body, else a multipart text part, else the query. */
    String s(String key) {
        JsonElement e = el(key);
        if (e != null) return e.isJsonPrimitive() ? e.getAsString() : null;
        Part p = parts.get(key.toLowerCase());
        if (p != null) return p.filename != null ? null : new String(p.data, StandardCharsets.UTF_8);
        return q(key);
    }

    Integer i(String key) {
        String v = s(key);
        if (v == null || v.isBlank()) return null;
        try {
            return (int) Double.parseDouble(v.replace(",", "").trim());
        } catch (NumberFormatException ex) {
            throw new Fail(400, "مقدار عددی نامعتبر است", "Not a number: " + key);
        }
    }

    Boolean b(String key) {
        String v = s(key);
        return v == null ? null : "true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim());
    }

    /** A required non-blank value. */
    String need(String key, String fa, String en) {
        String v = s(key);
        if (v == null || v.isBlank()) throw new Fail(400, fa, en);
        return v;
    }

    /** The first part that carries a file. */
    Part file() {
        for (Part p : parts.values()) if (p.filename != null) return p;
        return null;
    }

    private void multipart(byte[] raw, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= raw.length || raw[start] == '-') break;
            start += 2;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part(header(head, "name"), header(head, "filename"), Arrays.copyOfRange(raw, headEnd + 4, next - 2));
            if (part.name != null) parts.put(part.name.toLowerCase(), part);
            pos = next;
        }
    }

    private static String header(String head, String attr) {
        Matcher m = Pattern.compile("(?i)[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    record Part(String name, String filename, byte[] data) {
    }

    /** An answer in the app's Error form: Persian text, English text, and the HTTP status. */
    static final class Fail extends RuntimeException {
        final int status;
        final String fa;

        Fail(int status, String fa, String en) {
            super(en);
            this.status = status;
            this.fa = fa;
        }
    }
}
