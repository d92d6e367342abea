// Stand-in for the app's backend: the content read from seed.json (categories, articles, foods, drugs, doctors, version).
package backend;

import backend.BackendServer.Blob;
import backend.BackendServer.Req;
import com.google.gson.*;
import java.awt.Color;
import java.awt.image.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.zip.*;
import javax.imageio.*;
import static backend.Json.*;

final class Catalog {
    private final JsonObject seed;
    private final Map<String, Blob> generated = new HashMap<>();

    Catalog(Path seedFile) {
        try {
            seed = Json.parse(Files.readString(seedFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("seed " + seedFile.toAbsolutePath(), e);
        }
    }

    String kefu() {
        return str(seed, "kefu");
    }

    int diseaseCount() {
        return seed.getAsJsonArray("diseases").size();
    }

    int mealCount() {
        return seed.getAsJsonArray("meals").size();
    }

    private List<JsonObject> list(String group, String type) {
        return objects(seed.getAsJsonObject(group).getAsJsonArray(type));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The item of this content type ("article", "food", "medicines") with this id, or null. */
    JsonObject item(String type, String id) {
        return list("items", type).stream().filter(x -> str(x, "id").equals(id)).findFirst().orElse(null);
    }

    JsonObject doctor(String id) {
        return objects(seed.getAsJsonArray("doctors")).stream().filter(x -> str(x, "id").equals(id)).findFirst().orElse(new JsonObject());
    }

    JsonObject doctorByCode(String code) {
        return code == null ? null : objects(seed.getAsJsonArray("doctors")).stream().filter(x -> str(x, "code").equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    JsonObject diseases(Req r) {
        if (!"DISEASE_CATE".equals(r.p("cateName"))) return fail("2001", "分类不存在");
        JsonObject data = new JsonObject();
        JsonArray names = seed.getAsJsonArray("diseases");
        for (int i = 0; i < names.size(); i++) data.add(String.valueOf(i), names.get(i));
        return ok("成功", data);
    }

    JsonObject categories(Req r) {
        String type = r.p("cateName") == null ? "" : r.p("cateName").toLowerCase(Locale.ROOT);
        if (!seed.getAsJsonObject("cates").has(type)) return fail("2001", "分类不存在");
        JsonArray data = new JsonArray();
        for (JsonObject c : list("cates", type)) {
            JsonObject o = obj("id", str(c, "id"), "name", str(c, "name"), "type", c.has("type") ? str(c, "type") : "1",
                    "cover", str(c, "cover"), "sort", String.valueOf(data.size() + 1));
            data.add(o);
        }
        return ok("成功", data);
    }

    /** The content type named by the request, or the type whose categories hold cateId. */
    private String typeOf(Req r) {
        String content = r.p("content");
        if (content != null && seed.getAsJsonObject("items").has(content)) return content;
        for (String type : seed.getAsJsonObject("cates").keySet())
            if (list("cates", type).stream().anyMatch(c -> str(c, "id").equals(r.p("cateId")))) return type;
        return null;
    }

    JsonObject contentList(Req r) {
        String type = typeOf(r);
        if (type == null) return fail("2002", "内容类型不存在");
        String cateId = blank(r.p("cateId")), search = blank(r.p("searchValue"));
        String key = "article".equals(type) ? "title" : "name";
        List<JsonObject> found = list("items", type).stream()
                .filter(x -> cateId == null || str(x, "cate_id").equals(cateId))
                .filter(x -> search == null || str(x, key).toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))).toList();
        JsonArray items = new JsonArray();
        for (JsonObject x : Json.page(found, r.p("curPage"))) {
            JsonObject o = x.deepCopy();
            if ("article".equals(type)) o.remove("details");
            items.add(o);
        }
        return ok("成功", obj("curPage", Json.pageNo(r.p("curPage")), "items", items));
    }

    JsonObject detail(Req r) {
        List<String> types = seed.getAsJsonObject("items").has(r.p("content") == null ? "" : r.p("content"))
                ? List.of(r.p("content")) : new ArrayList<>(seed.getAsJsonObject("items").keySet());
        for (String type : types) {
            JsonObject x = item(type, r.p("id"));
            if (x != null) return ok("成功", x.deepCopy());
        }
        return fail("2003", "内容不存在");
    }

    JsonObject revision(Req r) {
        return ok("成功", seed.getAsJsonObject("revision").deepCopy());
    }

    /** The meal slots; state "2" is the slot the server clock is in, "1" a past one, "3" a later one. */
    JsonObject mealTimes(Req r) {
        LocalTime now = LocalTime.now();
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("meals")) {
            String time = str(e.getAsJsonObject(), "time");
            LocalTime from = LocalTime.parse(time.substring(0, 5)), to = LocalTime.parse(time.substring(6, 11));
            String state = now.isBefore(from) ? "3" : now.isBefore(to) ? "2" : "1";
            data.add(obj("name", str(e.getAsJsonObject(), "name"), "time", time, "state", state));
        }
        return ok("成功", data);
    }

    static Blob png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Blob("image/png", out.toByteArray());
    }

    /** Files the seed implies: placeholder pictures under /asset/, the app download, and article share pages. */
    Blob file(String path) throws IOException {
        Blob blob = generated.get(path);
        if (blob != null) return blob;
        if (path.startsWith("/asset/") && path.endsWith(".png")) {
            int[] pixels = new int[48 * 48];
            Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65535f, 0.35f, 0.9f));
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, 48, 48, pixels, 0, 48);
            blob = png(img);
        } else if (path.equals(URI.create(str(seed.getAsJsonObject("revision"), "url")).getPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/revision.txt"));
                zip.write(str(seed.getAsJsonObject("revision"), "revision").getBytes(StandardCharsets.UTF_8));
            }
            blob = new Blob("application/vnd.android.package-archive", out.toByteArray());
        } else if (path.matches("/mobile/article/[^/]+\\.html")) {
            JsonObject a = item("article", path.substring(16, path.length() - 5));
            if (a == null) return null;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(a, "title") + "</title></head><body><h1>"
                    + str(a, "title") + "</h1><p>" + str(a, "publishTime") + "</p>" + str(a, "details") + "</body></html>";
            return new Blob("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            return null;
        }
        generated.put(path, blob);
        return blob;
    }
}
