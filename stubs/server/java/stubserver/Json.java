// Part of the stub server: JSON text to and from JDK values (Map, List, String, Long, Double, Boolean, null)
// through the project's Gson, so that the server's state holds JDK types only (see Shared).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON text to and from JDK values: objects are LinkedHashMaps, arrays ArrayLists, integers Longs. */
public final class Json {
    /** Whole doubles are written as integers. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, type, context) ->
                    d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
            .create();

    private Json() {}

    /** Strict JSON: malformed or trailing text is an IllegalArgumentException. */
    public static Object parse(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            Object v = value(GSON.getAdapter(JsonElement.class).read(reader));
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("JSON: trailing text");
            return v;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new IllegalArgumentException("JSON: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object v = parse(text);
        if (!(v instanceof Map)) throw new IllegalArgumentException("not a JSON object: " + text);
        return (Map<String, Object>) v;
    }

    /** A deep copy through JSON text: what a caller gets can't change the stored value. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        return (T) parse(write(value));
    }

    private static Object value(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) m.put(member.getKey(), value(member.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> a = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) a.add(value(item));
            return a;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String n = p.getAsString();
        if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) return Long.parseLong(n);
        return Double.parseDouble(n);
    }

    public static String write(Object v) {
        return GSON.toJson(v);
    }

    // ---------------------------------------------------------------- reading values out of parsed JSON

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    static double dbl(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    static boolean bool(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object v) {
        return (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** A small object literal: of("a", 1, "b", "x") = {"a":1,"b":"x"}. */
    static Map<String, Object> of(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
