// Stand-in for the app's backend: JSON envelope, paging and time helpers.
package backend;

import com.google.gson.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;

final class Json {
    static final int PAGE = 10;
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2})\\D(\\d{1,2})(?:\\D(\\d{1,2}))?)?.*");

    private Json() {
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject ok(String message, Object data) {
        return obj("code", "0", "message", message, "data", data);
    }

    static JsonObject fail(String code, String message) {
        return obj("code", code, "message", message, "data", null);
    }

    /** The text parsed as JSON, or null when it is not JSON. */
    static JsonElement parse(String text) {
        try {
            return text == null ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The number in the text, or NaN. */
    static double num(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String blank(String s) {
        return s == null || s.isEmpty() || "null".equals(s) ? null : s;
    }

    /** Epoch seconds or milliseconds, or a date like 2024-3-5 [7:30[:00]]; null if neither. */
    static LocalDateTime time(String s) {
        if (blank(s) == null) return null;
        s = s.trim();
        if (s.matches("\\d{9,13}")) {
            long n = Long.parseLong(s);
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(s.length() >= 12 ? n : n * 1000), ZoneId.systemDefault());
        }
        Matcher m = DATE.matcher(s);
        if (!m.matches()) return null;
        try {
            return LocalDateTime.of(i(m.group(1)), i(m.group(2)), i(m.group(3)), i(m.group(4)), i(m.group(5)), i(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int i(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String fmt(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    static String now(String pattern) {
        return fmt(System.currentTimeMillis(), pattern);
    }

    static int pageNo(String curPage) {
        double n = num(curPage);
        return Double.isNaN(n) || n < 1 ? 1 : (int) n;
    }

    /** One page (10 items) of the list; empty past the end. */
    static <T> List<T> page(List<T> all, String curPage) {
        int from = Math.min(all.size(), (pageNo(curPage) - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }
}
