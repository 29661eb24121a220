// Stands in for the app's catalog server (cat_api: cacfu, grets, adm/gfcfd, tat): the catalog's elements, their
// versions and the rules the catalog API answers by. The sample data is stubs/server/data/catalog.json.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalog: every element (a JSON object with "key" and "last_update"), keyed by its key. An element's
 * version is its last_update (integer epoch seconds); the collection it belongs to follows from the first three
 * characters of its key ({@link #COLLECTIONS}).
 *
 * <p>Tests change the catalog at run time with {@link #put}, {@link #remove}, {@link #setAppSetting} and
 * {@link #reset}; the app sees the change at its next sync (cacfu lists the new versions, grets hands out the
 * elements). Every change stamps a new version and raises the summary's seq by one.
 */
public final class CatalogStore {
    /** Key prefix to the collection key of the full dump (as Catalog(JSONObject) reads it). */
    static final Map<String, String> COLLECTIONS = new LinkedHashMap<>();

    static {
        String[] pairs = {
            "wnr", "wineries", "brw", "breweries", "che", "cheeseries", "dis", "distilleries", "mus", "museums",
            "prk", "parks", "wat", "waterfalls", "tra", "transportations", "bre", "boat_rentals",
            "fgu", "fishing_guides", "bto", "boat_tours", "hik", "hikes", "out", "outdoors", "rgn", "regions",
            "amn", "amenities", "spc", "specialties", "dsc", "discounts", "cre", "card_editions", "crd", "cards",
            "eve", "events", "evc", "event_categories", "str", "string_contents",
            "stc", "string_content_translations", "txt", "text_contents", "ttr", "text_content_translations",
            "aud", "audios", "atr", "audio_translations", "vid", "videos", "vtr", "video_translations",
            "tut", "tutorials", "roa", "root_areas", "map", "maps", "pic", "pictures", "loc", "app_locales",
            "fra", "fragments", "pop", "popovers", "mpg", "more_pages", "soc", "socials", "faq", "faqs",
            "mrw", "member_reviews", "shw", "showcases", "elk", "external_links", "elp", "external_links_pages",
            "sof", "sorting_offers", "sex", "sorting_experiences", "soe", "sorting_experience_types",
            "ety", "entity_types", "set", "app_settings",
        };
        for (int k = 0; k < pairs.length; k += 2) COLLECTIONS.put(pairs[k], pairs[k + 1]);
    }

    static final String DATA = "/catalog.json";
    private static final String PART = "catalog";

    private CatalogStore() {}

    // ---------------------------------------------------------------- for tests

    /**
     * Adds or replaces one element, given as a JSON object with a "key" of a known prefix. The element gets a
     * new version: last_update = the current time in seconds, or one more than the newest version if that is
     * later. Returns that version.
     */
    public static long put(String elementJson) {
        Map<String, Object> element = Json.parseObject(elementJson);
        String key = Json.str(element, "key");
        if (key == null || key.length() < 3 || !COLLECTIONS.containsKey(key.substring(0, 3))) {
            throw new IllegalArgumentException("element key without a known prefix: " + key);
        }
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> elements = elements();
            long version = Math.max(System.currentTimeMillis() / 1000L, newest(elements) + 1);
            element.put("last_update", version);
            elements.put(key, element);
            changed();
            return version;
        }
    }

    /** Removes one element; true if it was there. */
    public static boolean remove(String key) {
        synchronized (Shared.lock()) {
            boolean removed = elements().remove(key) != null;
            if (removed) changed();
            return removed;
        }
    }

    /** One element as JSON text, or null. */
    public static String get(String key) {
        synchronized (Shared.lock()) {
            Map<String, Object> e = elements().get(key);
            return e == null ? null : Json.write(e);
        }
    }

    /**
     * Sets one field of the app settings element set_0 (e.g. "startability_and" to 1 for the maintenance gate)
     * and gives set_0 a new version, which is returned.
     */
    public static long setAppSetting(String name, Object value) {
        synchronized (Shared.lock()) {
            Map<String, Object> settings = Json.copy(elements().get("set_0"));
            if (settings == null) settings = Json.of("key", "set_0");
            settings.put(name, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            return put(Json.write(settings));
        }
    }

    /** Back to the sample data, seq 1. */
    public static void reset() {
        synchronized (Shared.lock()) {
            Shared.replace(PART, load());
        }
    }

    // ---------------------------------------------------------------- for the endpoints

    /** The reply of cacfu: the summary and every element's version. */
    static Map<String, Object> catalogList() {
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> elements = elements();
            Map<String, Object> versions = new LinkedHashMap<>();
            for (Map<String, Object> e : elements.values()) versions.put(Json.str(e, "key"), Json.num(e, "last_update"));
            return Json.of("summary", summary(elements), "elements", versions);
        }
    }

    /** The reply of grets: the full objects of the given keys that exist, in the order asked. */
    static List<Object> elementsFor(List<Object> keys) {
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> elements = elements();
            List<Object> out = new ArrayList<>();
            for (Object k : keys) {
                Map<String, Object> e = k instanceof String ? elements.get(k) : null;
                if (e != null) out.add(Json.copy(e));
            }
            return out;
        }
    }

    /** The reply of adm/gfcfd: {"summary":..., "<collection key>": [elements...], ...}. */
    static Map<String, Object> fullDump() {
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> elements = elements();
            Map<String, Object> dump = Json.of("summary", summary(elements));
            for (String collection : COLLECTIONS.values()) dump.put(collection, new ArrayList<>());
            for (Map<String, Object> e : elements.values()) {
                Json.list(dump.get(COLLECTIONS.get(Json.str(e, "key").substring(0, 3)))).add(Json.copy(e));
            }
            dump.values().removeIf(v -> v instanceof List && ((List<?>) v).isEmpty());
            return dump;
        }
    }

    /** A copy of every element whose key starts with prefix + "_". */
    static List<Map<String, Object>> all(String prefix) {
        synchronized (Shared.lock()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : elements().entrySet()) {
                if (e.getKey().startsWith(prefix + "_")) out.add(Json.copy(e.getValue()));
            }
            return out;
        }
    }

    /** A copy of one element, or null. */
    static Map<String, Object> element(String key) {
        synchronized (Shared.lock()) {
            Map<String, Object> e = key == null ? null : elements().get(key);
            return e == null ? null : Json.copy(e);
        }
    }

    /**
     * The text of a string or text content key (str_/txt_) in the given language, else in the default locale's
     * language, else null.
     */
    static String text(String contentKey, String language) {
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> elements = elements();
            Map<String, Object> content = contentKey == null ? null : elements.get(contentKey);
            if (content == null) return null;
            Object keys = content.get(contentKey.startsWith("str_")
                    ? "string_content_translation_keys" : "text_content_translation_keys");
            if (!(keys instanceof Map)) return null;
            Map<String, Object> byLanguage = Json.obj(keys);
            Object translationKey = byLanguage.get(language);
            if (translationKey == null) translationKey = byLanguage.get(defaultLanguage(elements));
            Map<String, Object> translation = translationKey == null ? null : elements.get(translationKey);
            return translation == null ? null : Json.str(translation, "text");
        }
    }

    // ---------------------------------------------------------------- state

    private static Map<String, Object> state() {
        return Shared.part(PART, CatalogStore::load);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> elements() {
        return (Map<String, Map<String, Object>>) state().get("elements");
    }

    private static void changed() {
        state().put("seq", Json.num(state(), "seq") + 1);
    }

    private static Map<String, Object> summary(Map<String, Map<String, Object>> elements) {
        long seq = Json.num(state(), "seq");
        return Json.of("seq", seq, "last_update", newest(elements), "root_elements", (long) elements.size());
    }

    private static long newest(Map<String, Map<String, Object>> elements) {
        long max = 0;
        for (Map<String, Object> e : elements.values()) max = Math.max(max, Json.num(e, "last_update"));
        return max;
    }

    private static String defaultLanguage(Map<String, Map<String, Object>> elements) {
        for (Map.Entry<String, Map<String, Object>> e : elements.entrySet()) {
            if (e.getKey().startsWith("loc_") && Json.bool(e.getValue(), "def")) return Json.str(e.getValue(), "language");
        }
        return "en";
    }

    /** The sample data: {collection key: [elements]} into {"elements": {key: element}, "seq": 1}. */
    private static Map<String, Object> load() {
        String text;
        try (InputStream in = CatalogStore.class.getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException(DATA + " is not on the class path (stubs/server/data)");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> elements = new LinkedHashMap<>();
        for (Map.Entry<String, Object> collection : Json.parseObject(text).entrySet()) {
            if (collection.getKey().startsWith("_")) continue; // "_comment"
            for (Object o : Json.list(collection.getValue())) {
                Map<String, Object> e = Json.obj(o);
                elements.put(Json.str(e, "key"), e);
            }
        }
        return new LinkedHashMap<>(Json.of("elements", elements, "seq", 1L));
    }
}
