// Stands in for the app's device-token registry (cat_api cat/tat) and user-action log (usr_api usr/usa): it keeps
// what the app sends, for tests to read.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * tat: the device token per device id (devid, devtok, devlan, pt, p, v; a later call replaces it); a call
 * without a token (none or "_") is not recorded and answers error_code 1. usa: each user action once per action
 * token "at" (a repeat changes nothing); both answer {"error_code":0}.
 */
public final class Recorded {
    private static final String PART = "recorded";

    private Recorded() {}

    /** Copies of the device registrations, by device id. */
    public static Map<String, Map<String, Object>> deviceTokens() {
        synchronized (Shared.lock()) {
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : part("devices").entrySet()) out.put(e.getKey(), Json.copy(Json.obj(e.getValue())));
            return out;
        }
    }

    /** Copies of the user actions received (usa), in order; each holds the form fields and "received_at". */
    public static List<Map<String, Object>> userActions() {
        synchronized (Shared.lock()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object a : part("user_actions").values()) out.add(Json.copy(Json.obj(a)));
            return out;
        }
    }

    public static void reset() {
        synchronized (Shared.lock()) {
            Shared.replace(PART, fresh());
        }
    }

    static Map<String, Object> deviceToken(Map<String, String> f) {
        String token = f.get("devtok");
        if (token == null || token.isEmpty() || token.equals("_")) return Json.of("error_code", 1L);
        synchronized (Shared.lock()) {
            Map<String, Object> record = new LinkedHashMap<>(f);
            record.put("received_at", MemberStore.now());
            part("devices").put(f.get("devid"), record);
            return Json.of("error_code", 0L);
        }
    }

    static Map<String, Object> userAction(Map<String, String> f) {
        synchronized (Shared.lock()) {
            String at = f.get("at");
            if (at == null || !part("user_actions").containsKey(at)) {
                Map<String, Object> record = new LinkedHashMap<>(f);
                record.put("received_at", MemberStore.now());
                part("user_actions").put(at != null ? at : "#" + part("user_actions").size(), record);
            }
            return Json.of("error_code", 0L);
        }
    }

    private static Map<String, Object> fresh() {
        return new LinkedHashMap<>(Json.of("devices", new LinkedHashMap<String, Object>(),
                "user_actions", new LinkedHashMap<String, Object>()));
    }

    private static Map<String, Object> part(String name) {
        return Json.obj(Shared.<Map<String, Object>>part(PART, Recorded::fresh).get(name));
    }
}
