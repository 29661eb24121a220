// Stands in for the app's membership servers (mem_api: lgn, cou, mea, actrdm, mup; act_api: aswac): members, their
// purchased card editions and redeems, activation codes and coupons, and the rules those endpoints answer by.
package stubserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The member store. It starts EMPTY: buying a card happens on the shop's website, which is not rebuilt, so the
 * only ways in are a test's own calls ({@link #addMember}, {@link #addActivationCode}, {@link #addCoupon}) and an
 * activation (aswac) with a code a test added.
 *
 * <p>A member: member_token, chg_token, email, password, first_name, last_name, blocked, prizeable_check_ins,
 * last_checkin_time, removed, editions (purchased card editions, the newest last: token, chg_token,
 * card_edition_key, purchase_price, purchase_time, expiration_time, redeems). Every change of a member or an
 * edition gives it a new chg_token, which is how mup tells what a client has not seen yet.
 */
public final class MemberStore {
    /** Failed code or coupon attempts from one device within an hour before the answer is "too many" (3). */
    static final int MAX_FAILED_ATTEMPTS = 5;
    static final long FAILED_ATTEMPTS_WINDOW = 3600;
    static final int ACTION_REDEEM = 5;
    static final int ACTION_CHECK_IN = 6;
    private static final String PART = "members";

    private MemberStore() {}

    // ---------------------------------------------------------------- for tests

    /** A paying member with one card edition bought now (expiration from the card's duration); its token. */
    public static String addMember(String email, String password, String firstName, String lastName,
            String cardEditionKey) {
        long now = now();
        return addMember(email, password, firstName, lastName, cardEditionKey, now,
                cardEditionKey == null ? 0 : expiration(cardEditionKey, now));
    }

    /** A member with one card edition (none if cardEditionKey is null), bought and expiring as given; its token. */
    public static String addMember(String email, String password, String firstName, String lastName,
            String cardEditionKey, long purchaseTime, long expirationTime) {
        synchronized (Shared.lock()) {
            Map<String, Object> m = Json.of("member_token", token(), "chg_token", token(), "email", email,
                    "password", password, "first_name", firstName, "last_name", lastName, "blocked", false,
                    "prizeable_check_ins", 0L, "last_checkin_time", 0L, "removed", false,
                    "editions", new ArrayList<>());
            part("members").put(Json.str(m, "member_token"), m);
            if (cardEditionKey != null) addCardEdition(Json.str(m, "member_token"), cardEditionKey, purchaseTime, expirationTime);
            return Json.str(m, "member_token");
        }
    }

    /** A new card edition for a member, bought now; its token. */
    public static String addCardEdition(String memberToken, String cardEditionKey) {
        long now = now();
        return addCardEdition(memberToken, cardEditionKey, now, expiration(cardEditionKey, now));
    }

    /** A new card edition for a member (it becomes the member's current one); its token. */
    public static String addCardEdition(String memberToken, String cardEditionKey, long purchaseTime,
            long expirationTime) {
        Map<String, Object> catalogEdition = CatalogStore.element(cardEditionKey);
        if (catalogEdition == null) throw new IllegalArgumentException("no card edition " + cardEditionKey + " in the catalog");
        synchronized (Shared.lock()) {
            Map<String, Object> m = requireMember(memberToken);
            Map<String, Object> e = Json.of("token", token(), "chg_token", token(), "card_edition_key", cardEditionKey,
                    "purchase_price", catalogEdition.get("price"), "purchase_time", purchaseTime,
                    "expiration_time", expirationTime, "redeems", new ArrayList<>());
            Json.list(m.get("editions")).add(e);
            return Json.str(e, "token");
        }
    }

    /** Removes the member's current card edition (mup then answers 3 to a client that holds it). */
    public static boolean removeCardEdition(String memberToken) {
        synchronized (Shared.lock()) {
            List<Object> editions = Json.list(requireMember(memberToken).get("editions"));
            if (editions.isEmpty()) return false;
            editions.remove(editions.size() - 1);
            return true;
        }
    }

    /** Removes a member (mup then answers 4, login fails). */
    public static boolean removeMember(String memberToken) {
        synchronized (Shared.lock()) {
            Map<String, Object> m = Json.obj(part("members").get(memberToken));
            if (m == null || Json.bool(m, "removed")) return false;
            m.put("removed", true);
            return true;
        }
    }

    public static void setBlocked(String memberToken, boolean blocked) {
        synchronized (Shared.lock()) {
            Map<String, Object> m = requireMember(memberToken);
            m.put("blocked", blocked);
            m.put("chg_token", token());
        }
    }

    /** A valid activation code for a card edition, never expiring; the code's token. */
    public static String addActivationCode(String code, String cardEditionKey) {
        return addActivationCode(code, cardEditionKey, 0);
    }

    /** A valid activation code for a card edition, valid until expiresAt (epoch seconds; 0 = never). */
    public static String addActivationCode(String code, String cardEditionKey, long expiresAt) {
        if (CatalogStore.element(cardEditionKey) == null) {
            throw new IllegalArgumentException("no card edition " + cardEditionKey + " in the catalog");
        }
        synchronized (Shared.lock()) {
            Map<String, Object> c = Json.of("code", normalize(code), "token", token(),
                    "purchasable_card_edition_token", token(), "card_edition_key", cardEditionKey,
                    "expires_at", expiresAt, "used_by", null);
            part("codes").put(normalize(code), c);
            return Json.str(c, "token");
        }
    }

    /**
     * A valid coupon: discount type 0 = percent, 1 = fixed amount; valid until expiresAt (epoch seconds; 0 = never)
     * for the given card editions. Returns the coupon's token.
     */
    public static String addCoupon(String code, int discountType, double amount, long expiresAt,
            String... cardEditionKeys) {
        synchronized (Shared.lock()) {
            Map<String, Object> c = Json.of("code", code.trim(), "token", token(), "disc_type", (long) discountType,
                    "disc_amount", amount, "expires_at", expiresAt, "card_edition_keys", new ArrayList<>(List.of(cardEditionKeys)));
            part("coupons").put(code.trim().toUpperCase(Locale.ROOT), c);
            return Json.str(c, "token");
        }
    }

    /** A copy of a member (with editions and redeems), or null. */
    public static Map<String, Object> member(String memberToken) {
        synchronized (Shared.lock()) {
            return Json.copy(Json.obj(part("members").get(memberToken)));
        }
    }

    /** A copy of the member with this email (not removed), or null. */
    public static Map<String, Object> memberByEmail(String email) {
        synchronized (Shared.lock()) {
            return Json.copy(byEmail(email));
        }
    }

    /** Copies of the member actions received (mea), in order; each holds the form fields and "received_at". */
    public static List<Map<String, Object>> actions() {
        synchronized (Shared.lock()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object a : part("actions").values()) out.add(Json.copy(Json.obj(a)));
            return out;
        }
    }

    /** Copies of the member updates received (mup), in order. */
    public static List<Map<String, Object>> updates() {
        synchronized (Shared.lock()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object a : part("updates").values()) out.add(Json.copy(Json.obj(a)));
            return out;
        }
    }

    /** Empty again. */
    public static void reset() {
        synchronized (Shared.lock()) {
            Shared.replace(PART, fresh());
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** mem/lgn: usr, pwd. 4 = wrong email or password; 2 = no card to retrieve; 0 = member + current edition. */
    static Map<String, Object> login(Map<String, String> f) {
        synchronized (Shared.lock()) {
            Map<String, Object> m = byEmail(f.get("usr"));
            if (m == null || Json.str(m, "password") == null || !Json.str(m, "password").equals(f.get("pwd"))) {
                return Json.of("error_code", 4L);
            }
            Map<String, Object> e = current(m);
            if (e == null) return Json.of("error_code", 2L);
            return Json.of("error_code", 0L, "member", memberJson(m, "member_token"),
                    "purchased_card_edition", editionJson(e));
        }
    }

    /** mem/cou: coc. 3 = too many failed attempts; 2 = invalid or expired; 0 = the coupon, booked. */
    static Map<String, Object> coupon(Map<String, String> f) {
        synchronized (Shared.lock()) {
            String attempts = "cou:" + f.get("devid");
            if (tooManyFailures(attempts)) return Json.of("ec", 3L);
            String code = f.get("coc") == null ? "" : f.get("coc").trim().toUpperCase(Locale.ROOT);
            Map<String, Object> c = Json.obj(part("coupons").get(code));
            if (c == null || expired(c)) {
                failed(attempts);
                return Json.of("ec", 2L);
            }
            part("failed").remove(attempts);
            String booked = token();
            part("bookings").put(booked, Json.of("coupon_token", c.get("token"), "devid", f.get("devid"), "booked_at", now()));
            return Json.of("ec", 0L, "cou", Json.of("cbt", booked, "cd", c.get("code"), "ct", c.get("token"),
                    "cdt", c.get("disc_type"), "cda", c.get("disc_amount"), "pceks", c.get("card_edition_keys")));
        }
    }

    /** mem/actrdm: actc. 3 = too many failed attempts; 2 = invalid, used or expired; 0 = the code's data. */
    static Map<String, Object> redeemActivationCode(Map<String, String> f) {
        synchronized (Shared.lock()) {
            String attempts = "actrdm:" + f.get("devid");
            if (tooManyFailures(attempts)) return Json.of("ec", 3L);
            Map<String, Object> c = Json.obj(part("codes").get(normalize(f.get("actc"))));
            if (c == null || c.get("used_by") != null || expired(c)) {
                failed(attempts);
                return Json.of("ec", 2L);
            }
            part("failed").remove(attempts);
            return Json.of("ec", 0L, "actcobj", Json.of("actok", c.get("token"),
                    "pcetok", c.get("purchasable_card_edition_token"), "pcek", c.get("card_edition_key")));
        }
    }

    /**
     * act/aswac: actct (code token), pek (card edition key), me, mfn, mln, mt. 2 = no such code for that edition;
     * 3 = the code is used or expired; 1 = an active member with that email (or token) exists; 4 = the card
     * edition is not in the catalog; 0 = member (new, or the expired one) with a new card edition.
     */
    static Map<String, Object> activate(Map<String, String> f) {
        Map<String, Object> catalogEdition = CatalogStore.element(f.get("pek"));
        synchronized (Shared.lock()) {
            Map<String, Object> c = null;
            for (Object o : part("codes").values()) {
                if (Json.obj(o).get("token").equals(f.get("actct"))) c = Json.obj(o);
            }
            if (c == null || !Json.str(c, "card_edition_key").equals(f.get("pek"))) return Json.of("error_code", 2L);
            if (c.get("used_by") != null || expired(c)) return Json.of("error_code", 3L);
            if (catalogEdition == null || CatalogStore.element(Json.str(catalogEdition, "card_key")) == null) {
                return Json.of("error_code", 4L);
            }
            Map<String, Object> m = given(f.get("mt")) ? liveMember(f.get("mt")) : null;
            if (m == null) m = byEmail(f.get("me"));
            long now = now();
            if (m != null && current(m) != null && now < Json.num(current(m), "expiration_time")) {
                return Json.of("error_code", 1L);
            }
            String memberToken;
            if (m == null) {
                memberToken = addMember(f.get("me"), null, name(f.get("mfn")), name(f.get("mln")), null);
            } else {
                memberToken = Json.str(m, "member_token");
                if (given(f.get("mfn"))) m.put("first_name", f.get("mfn"));
                if (given(f.get("mln"))) m.put("last_name", f.get("mln"));
                m.put("chg_token", token());
            }
            long expiration = expiration(f.get("pek"), now);
            String editionToken = addCardEdition(memberToken, f.get("pek"), now, expiration);
            current(liveMember(memberToken)).put("activation_code_token", c.get("token"));
            c.put("used_by", memberToken);
            return Json.of("error_code", 0L, "confirmed", true, "purchase_time", now, "expiration_time", expiration,
                    "purchased_card_edition_token", editionToken, "member_token", memberToken,
                    "card_edition_key", f.get("pek"));
        }
    }

    /**
     * mem/mea: act, dk, disk, ea, at, mt, pcek (edition token), aoj. Recorded once per action token "at" (a
     * repeat answers 0 and changes nothing). 2 = unknown member; a redeem (5) is added to the edition pcek, a
     * check-in (6) counts for the member; 1 = recorded, but the edition is unknown so nothing was redeemed.
     */
    static Map<String, Object> memberAction(Map<String, String> f) {
        synchronized (Shared.lock()) {
            String at = f.get("at");
            if (at != null && part("actions").containsKey(at)) return Json.of("error_code", 0L);
            Map<String, Object> m = liveMember(f.get("mt"));
            if (m == null) return Json.of("error_code", 2L);
            Map<String, Object> record = new LinkedHashMap<>(f);
            record.put("received_at", now());
            part("actions").put(at != null ? at : token(), record);
            int act = parseInt(f.get("act"));
            long executedAt = parseLong(f.get("ea"));
            if (act == ACTION_REDEEM) {
                Map<String, Object> e = edition(m, f.get("pcek"));
                if (e == null) return Json.of("error_code", 1L);
                Json.list(e.get("redeems")).add(Json.of("destination_key", f.get("dk"),
                        "discount_key", given(f.get("disk")) ? f.get("disk") : null, "executed_at", executedAt));
                e.put("chg_token", token());
            } else if (act == ACTION_CHECK_IN) {
                m.put("prizeable_check_ins", Json.num(m, "prizeable_check_ins") + 1);
                m.put("last_checkin_time", executedAt);
                m.put("chg_token", token());
            }
            return Json.of("error_code", 0L);
        }
    }

    /**
     * mem/mup: mt, mcgt, pcek (edition token), pcecgt, stomduo. 2 = unknown member, 4 = removed member;
     * 3 = the client's edition is gone and the member has none (with mupj); 0 with the parts the client lacks:
     * mupj when mcgt is not the member's chg_token; pceufj (full) when the client holds no edition or not the
     * current one; pceupj (expiration, chg_token, redeems) when pcecgt is not the edition's chg_token, or when
     * stomduo is 1 (a local redeem lacks its discount key).
     */
    static Map<String, Object> memberUpdate(Map<String, String> f) {
        synchronized (Shared.lock()) {
            Map<String, Object> record = new LinkedHashMap<>(f);
            record.put("received_at", now());
            part("updates").put(token(), record);
            Map<String, Object> m = Json.obj(part("members").get(f.get("mt")));
            if (m == null) return Json.of("error_code", 2L);
            if (Json.bool(m, "removed")) return Json.of("error_code", 4L);
            Map<String, Object> current = current(m);
            Map<String, Object> held = given(f.get("pcek")) ? edition(m, f.get("pcek")) : null;
            if (given(f.get("pcek")) && held == null && current == null) {
                return Json.of("error_code", 3L, "mupj", memberJson(m, "token"));
            }
            Map<String, Object> reply = Json.of("error_code", 0L);
            if (!Json.str(m, "chg_token").equals(f.get("mcgt"))) reply.put("mupj", memberJson(m, "token"));
            if (current != null && held != current) {
                reply.put("pceufj", editionJson(current));
            } else if (current != null && (!Json.str(current, "chg_token").equals(f.get("pcecgt"))
                    || "1".equals(f.get("stomduo")))) {
                reply.put("pceupj", Json.of("expiration_time", current.get("expiration_time"),
                        "chg_token", current.get("chg_token"), "redeems", Json.copy(current.get("redeems"))));
            }
            return reply;
        }
    }

    // ---------------------------------------------------------------- helpers (call with the lock held)

    private static Map<String, Object> fresh() {
        Map<String, Object> s = new LinkedHashMap<>();
        for (String p : new String[] {"members", "codes", "coupons", "bookings", "failed", "actions", "updates"}) {
            s.put(p, new LinkedHashMap<String, Object>());
        }
        return s;
    }

    private static Map<String, Object> part(String name) {
        return Json.obj(Shared.<Map<String, Object>>part(PART, MemberStore::fresh).get(name));
    }

    private static Map<String, Object> requireMember(String memberToken) {
        Map<String, Object> m = liveMember(memberToken);
        if (m == null) throw new IllegalArgumentException("no member " + memberToken);
        return m;
    }

    private static Map<String, Object> liveMember(String memberToken) {
        Map<String, Object> m = memberToken == null ? null : Json.obj(part("members").get(memberToken));
        return m == null || Json.bool(m, "removed") ? null : m;
    }

    private static Map<String, Object> byEmail(String email) {
        if (email == null) return null;
        for (Object o : part("members").values()) {
            Map<String, Object> m = Json.obj(o);
            if (!Json.bool(m, "removed") && email.trim().equalsIgnoreCase(Json.str(m, "email"))) return m;
        }
        return null;
    }

    private static Map<String, Object> current(Map<String, Object> m) {
        List<Object> editions = Json.list(m.get("editions"));
        return editions.isEmpty() ? null : Json.obj(editions.get(editions.size() - 1));
    }

    private static Map<String, Object> edition(Map<String, Object> m, String editionToken) {
        for (Object o : Json.list(m.get("editions"))) {
            if (Json.obj(o).get("token").equals(editionToken)) return Json.obj(o);
        }
        return null;
    }

    /** The member as lgn ("member_token") and mup ("token") send it. */
    private static Map<String, Object> memberJson(Map<String, Object> m, String tokenName) {
        return Json.of(tokenName, m.get("member_token"), "blocked", m.get("blocked"), "chg_token", m.get("chg_token"),
                "email", m.get("email"), "first_name", m.get("first_name"), "last_name", m.get("last_name"),
                "prizeable_check_ins", m.get("prizeable_check_ins"), "last_checkin_time", m.get("last_checkin_time"));
    }

    private static Map<String, Object> editionJson(Map<String, Object> e) {
        return Json.of("card_edition_key", e.get("card_edition_key"), "purchase_price", e.get("purchase_price"),
                "expiration_time", e.get("expiration_time"), "purchase_time", e.get("purchase_time"),
                "token", e.get("token"), "chg_token", e.get("chg_token"), "redeems", Json.copy(e.get("redeems")));
    }

    /** The end of a card edition bought at {@code from}: the card's duration in its duration_unit after it. */
    static long expiration(String cardEditionKey, long from) {
        Map<String, Object> edition = CatalogStore.element(cardEditionKey);
        Map<String, Object> card = edition == null ? null : CatalogStore.element(Json.str(edition, "card_key"));
        if (card == null) throw new IllegalArgumentException("no card for the card edition " + cardEditionKey);
        long n = Json.num(card, "duration");
        String unit = String.valueOf(card.get("duration_unit")).toLowerCase(Locale.ROOT);
        ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochSecond(from), ZoneOffset.UTC);
        ZonedDateTime end = unit.startsWith("year") ? start.plusYears(n) : unit.startsWith("week") ? start.plusWeeks(n)
                : unit.startsWith("day") ? start.plusDays(n) : start.plusMonths(n);
        return end.toEpochSecond();
    }

    private static boolean tooManyFailures(String attempts) {
        Map<String, Object> a = Json.obj(part("failed").get(attempts));
        if (a != null && now() - Json.num(a, "last") > FAILED_ATTEMPTS_WINDOW) {
            part("failed").remove(attempts);
            return false;
        }
        return a != null && Json.num(a, "count") >= MAX_FAILED_ATTEMPTS;
    }

    private static void failed(String attempts) {
        Map<String, Object> a = Json.obj(part("failed").get(attempts));
        part("failed").put(attempts, Json.of("count", (a == null ? 0 : Json.num(a, "count")) + 1, "last", now()));
    }

    private static boolean expired(Map<String, Object> codeOrCoupon) {
        long until = Json.num(codeOrCoupon, "expires_at");
        return until != 0 && now() > until;
    }

    /** What the app sends for "none" is "_" (or nothing). */
    private static boolean given(String v) {
        return v != null && !v.isEmpty() && !v.equals("_");
    }

    private static String name(String v) {
        return given(v) ? v : null;
    }

    private static String normalize(String code) {
        return code == null ? "" : code.replace("-", "").replace(" ", "").toUpperCase(Locale.ROOT);
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
