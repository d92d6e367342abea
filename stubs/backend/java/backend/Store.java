// Stand-in for the app's backend: the members' data, kept in memory while the server runs.
package backend;

import backend.BackendServer.Blob;
import backend.BackendServer.Part;
import backend.BackendServer.Req;
import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.*;
import java.awt.image.*;
import java.io.*;
import java.nio.charset.*;
import java.security.*;
import java.time.*;
import java.util.*;
import static backend.Json.*;

final class Store {
    static final class Member {
        String id, phone, salt, passHash, qrPath;
        final JsonObject info = new JsonObject();
        final Set<String> doctors = new LinkedHashSet<>();
    }

    static final class Rec {
        String id, memberId, bizType, details;
        long time, addTime;
    }

    static final class Meal {
        String id, memberId;
        LocalDate day;
        int state;
        long addTime;
        final JsonArray foods = new JsonArray();
    }

    static final class Msg {
        String id, doctorId, memberId, role, details;
        long addTime;
        boolean delivered;
    }

    private static final List<String> BIZ_TYPES = List.of("blood_sugar", "blood_pressure", "height_weight", "sports", "diagnostic", "laboratory");
    private static final List<String> PROFILE = List.of("real_name", "sex", "birthday", "height", "weight", "disease", "idCard", "qq",
            "email", "wchat", "province", "city", "address", "emergencyContact", "headPic");

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private final Map<String, Member> byPhone = new HashMap<>();
    private final Map<String, Member> byId = new HashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Rec> records = new ArrayList<>();
    private final List<Meal> meals = new ArrayList<>();
    private final List<JsonObject> medicines = new ArrayList<>();
    private final List<JsonObject> collections = new ArrayList<>();
    final List<Msg> chat = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> plans = new ArrayList<>();
    final Map<String, Blob> files = new HashMap<>();

    Store(Catalog catalog) {
        this.catalog = catalog;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    Member member(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- accounts

    JsonObject sendCode(Req r) {
        String phone = r.p("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("1002", "请输入正确的手机号");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 您的验证码是 " + code);
        return ok("验证码已发送", null);
    }

    private JsonObject checkNewPassword(Req r) {
        String password = r.p("password");
        if (password == null || password.length() < 6) return fail("1003", "密码至少6位");
        if (!password.equals(r.p("repassword"))) return fail("1004", "两次输入的密码不一致");
        String code = smsCodes.get(r.p("phone"));
        if (code == null || !code.equals(r.p("sncode"))) return fail("1005", "验证码错误");
        return null;
    }

    JsonObject register(Req r) {
        String phone = r.p("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("1002", "请输入正确的手机号");
        if (byPhone.containsKey(phone)) return fail("1006", "该手机号已注册");
        JsonObject bad = checkNewPassword(r);
        if (bad != null) return bad;
        smsCodes.remove(phone);
        Member m = new Member();
        m.id = nextId();
        m.phone = phone;
        setPassword(m, r.p("password"));
        for (String k : PROFILE) m.info.addProperty(infoKey(k), "");
        m.info.addProperty("height", "0");
        m.info.addProperty("weight", "0");
        m.info.addProperty("birthday", "1980-1-1");
        m.info.add("bloodSugarRange", obj("low", "4.4", "height", "10.0"));
        m.info.add("bloodPressureRange", obj("minLow", "60", "maxLow", "89", "minHeight", "90", "maxHeight", "139"));
        byPhone.put(phone, m);
        byId.put(m.id, m);
        return ok("注册成功", obj("id", m.id));
    }

    private void setPassword(Member m, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        m.salt = HexFormat.of().formatHex(salt);
        m.passHash = hash(m.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean passwordIs(Member m, String password) {
        return password != null && m.passHash.equals(hash(m.salt, password));
    }

    JsonObject login(Req r) {
        Member m = byPhone.get(r.p("phone"));
        if (m == null || !passwordIs(m, r.p("password"))) return fail("1001", "手机号或密码错误");
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = HexFormat.of().formatHex(t);
        tokens.put(token, m);
        JsonObject data = m.info.deepCopy();
        data.addProperty("id", m.id);
        data.addProperty("phone", m.phone);
        data.addProperty("token", token);
        data.addProperty("kefu", catalog.kefu());
        return ok("登录成功", data);
    }

    JsonObject resetPass(Req r) {
        Member m = byPhone.get(r.p("phone"));
        if (m == null) return fail("1007", "该手机号未注册");
        JsonObject bad = checkNewPassword(r);
        if (bad != null) return bad;
        smsCodes.remove(m.phone);
        setPassword(m, r.p("password"));
        return ok("密码修改成功,请重新登录", null);
    }

    JsonObject changePass(Req r, Member m) {
        if (!passwordIs(m, r.p("oldPass"))) return fail("1008", "原密码错误");
        String password = r.p("passWord");
        if (password == null || password.length() < 6) return fail("1003", "密码至少6位");
        setPassword(m, password);
        return ok("修改成功", null);
    }

    JsonObject saveProfile(Req r, Member m) {
        for (String k : new String[]{"height", "weight"})
            if (r.p(k) != null && !(num(r.p(k)) >= 0)) return fail("1009", "身高体重须为数字");
        if (r.p("birthday") != null && Json.time(r.p("birthday")) == null) return fail("1010", "生日格式不正确");
        String disease = r.p("disease");
        if (disease != null && !(num(disease) >= 0 && num(disease) < catalog.diseaseCount())) return fail("1011", "疾病类型不存在");
        String phone = r.p("phone");
        boolean newPhone = phone != null && !phone.equals(m.phone);
        if (newPhone && !phone.matches("1\\d{10}")) return fail("1002", "请输入正确的手机号");
        if (newPhone && byPhone.containsKey(phone)) return fail("1006", "该手机号已注册");
        for (String k : PROFILE) if (r.p(k) != null) m.info.addProperty(infoKey(k), r.p(k));
        if (newPhone) {
            // The phone is the login name: the new one logs in from now on, the old one no longer.
            byPhone.remove(m.phone);
            m.phone = phone;
            byPhone.put(phone, m);
        }
        return ok("保存成功", null);
    }

    /** Profile params are returned by login under these names. */
    private static String infoKey(String param) {
        return "real_name".equals(param) ? "realName" : "disease".equals(param) ? "diseaseCateId" : param;
    }

    JsonObject sugarRange(Req r, Member m) {
        double low = num(r.p("low")), high = num(r.p("height"));
        if (!(low >= 0 && high > low)) return fail("1012", "请设置正确的血糖范围");
        m.info.add("bloodSugarRange", obj("low", r.p("low"), "height", r.p("height")));
        return ok("设置成功", null);
    }

    JsonObject upload(Req r, Member m) {
        if (r.files.isEmpty()) return fail("1013", "请选择图片");
        Part part = r.files.values().iterator().next();
        String dir = "3".equals(r.p("type")) ? "head" : "4".equals(r.p("type")) ? "lab" : "image";
        String name = part.name() == null ? "" : part.name();
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "/upload/" + dir + "/" + m.id + "_" + System.currentTimeMillis() + "_" + nextId() + ext;
        files.put(path, new Blob(part.type() != null ? part.type() : "image/jpeg", part.bytes()));
        JsonObject out = ok("上传成功", obj("relativePath", path));
        out.addProperty("relativePath", path);
        return out;
    }

    JsonObject feedback(Req r, Member m) {
        String content = blank(r.p("content"));
        if (content == null || content.isBlank()) return fail("1014", "请输入反馈内容");
        feedback.add(Map.of("memberId", m.id, "content", content, "time", Json.now("yyyy-MM-dd HH:mm:ss")));
        return ok("感谢您的反馈", null);
    }

    JsonObject curePlan(Req r, Member m) {
        if (blank(r.p("medicineName")) == null) return fail("1015", "请输入药品名称");
        Map<String, String> plan = new LinkedHashMap<>();
        plan.put("memberId", m.id);
        for (String k : new String[]{"medicineName", "manufactor", "kilobytes", "consumption", "remarks", "eatTime", "remindTime"})
            if (r.p(k) != null) plan.put(k, r.p(k));
        plans.add(plan);
        return ok("添加成功", null);
    }

    // ---- health records

    JsonObject saveRecord(Req r, Member m) {
        String biz = r.p("bizType");
        if (!BIZ_TYPES.contains(biz)) return fail("1016", "未知的记录类型");
        JsonElement parsed = Json.parse(r.p("details"));
        if (parsed == null || !parsed.isJsonObject()) return fail("1017", "记录内容格式不正确");
        JsonObject details = parsed.getAsJsonObject();
        JsonObject data = new JsonObject();
        if ("height_weight".equals(biz)) {
            double h = num(str(details, "height")), w = num(str(details, "weight"));
            if (!(h > 0 && w > 0)) return fail("1018", "请输入正确的身高体重");
            double bmi = w / (h / 100 * h / 100);
            String desc = bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
            details.addProperty("bmi", String.format(Locale.ROOT, "%.2f", bmi));
            details.addProperty("desc", desc);
            m.info.addProperty("height", str(details, "height"));
            m.info.addProperty("weight", str(details, "weight"));
            data.addProperty("bmi", String.format(Locale.ROOT, "%.2f", bmi));
            data.addProperty("desc", desc);
        }
        Rec rec;
        String id = blank(r.p("id"));
        if (id != null) {
            rec = records.stream().filter(x -> x.id.equals(id) && x.memberId.equals(m.id) && x.bizType.equals(biz)).findFirst().orElse(null);
            if (rec == null) return fail("1019", "记录不存在");
        } else {
            rec = new Rec();
            rec.id = nextId();
            rec.memberId = m.id;
            rec.bizType = biz;
            rec.addTime = System.currentTimeMillis();
            LocalDateTime t = Json.time(r.p("time"));
            if (t == null && "sports".equals(biz)) t = Json.time(str(details, "time"));
            rec.time = t == null ? rec.addTime : Json.millis(t);
            records.add(rec);
        }
        rec.details = details.toString();
        data.addProperty("id", rec.id);
        return ok("height_weight".equals(biz) ? "测评成功" : "保存成功", data);
    }

    private static JsonObject recJson(Rec x) {
        return obj("id", x.id, "member_id", x.memberId, "biz_type", x.bizType, "time", Json.fmt(x.time, "yyyy-MM-dd HH:mm"),
                "add_time", Json.fmt(x.addTime, "yyyy-MM-dd HH:mm:ss"), "details", x.details);
    }

    private static final Comparator<Rec> NEWEST = Comparator.<Rec>comparingLong(x -> x.time).thenComparingInt(x -> Integer.parseInt(x.id)).reversed();

    JsonObject queryRecords(Req r, Member m) {
        String who = r.p("memberId") == null ? m.id : r.p("memberId");
        List<Rec> mine = records.stream().filter(x -> x.memberId.equals(m.id) && x.memberId.equals(who) && x.bizType.equals(r.p("bizType"))).sorted(NEWEST).toList();
        JsonArray items = new JsonArray();
        Json.page(mine, r.p("curPage")).forEach(x -> items.add(recJson(x)));
        return ok("成功", obj("curPage", Json.pageNo(r.p("curPage")), "items", items));
    }

    private static LocalDate day(String s, LocalDate otherwise) {
        LocalDateTime t = Json.time(s);
        return t == null ? otherwise : t.toLocalDate();
    }

    JsonObject bloodSugarByDay(Req r, Member m) {
        LocalDate to = day(r.p("endTime"), LocalDate.now()), from = day(r.p("startTime"), to.minusMonths(1));
        TreeMap<LocalDate, List<Rec>> days = new TreeMap<>(Comparator.reverseOrder());
        records.stream().filter(x -> x.memberId.equals(m.id) && x.bizType.equals("blood_sugar"))
                .sorted(Comparator.comparingLong(x -> x.time))
                .forEach(x -> {
                    LocalDate d = LocalDate.parse(Json.fmt(x.time, "yyyy-MM-dd"));
                    if (!d.isBefore(from) && !d.isAfter(to)) days.computeIfAbsent(d, k -> new ArrayList<>()).add(x);
                });
        List<LocalDate> page = Json.page(new ArrayList<>(days.keySet()), r.p("curPage"));
        if (page.isEmpty()) return ok("暂无数据", null);
        JsonArray data = new JsonArray();
        for (LocalDate d : page) {
            JsonArray value = new JsonArray();
            days.get(d).forEach(x -> value.add(obj("id", x.id, "time", Json.fmt(x.time, "yyyy-MM-dd HH:mm"), "details", x.details)));
            data.add(obj("key", d.toString().replace("-", ""), "value", value));
        }
        return ok("成功", data);
    }

    // ---- diet

    /** Recommended daily kcal: standard weight (男 (h-100)*0.9, 女 (h-100)*0.85) times 35/30/25 kcal by BMI. */
    JsonObject standardWeight(Member m) {
        double h = num(str(m.info, "height")), w = num(str(m.info, "weight"));
        if (!(h > 100)) return obj("calorie", "0", "standardWeight", "0", "bmi", "0");
        double std = (h - 100) * ("2".equals(str(m.info, "sex")) ? 0.85 : 0.9);
        double bmi = w > 0 ? w / (h / 100 * h / 100) : 22;
        int perKg = bmi < 18.5 ? 35 : bmi < 24 ? 30 : 25;
        return obj("calorie", Math.round(std * perKg), "standardWeight", String.format(Locale.ROOT, "%.1f", std), "bmi", String.format(Locale.ROOT, "%.2f", bmi));
    }

    JsonObject calculation(Req r, Member m) {
        return ok("成功", standardWeight(m));
    }

    private static long kcal(JsonArray foods) {
        double sum = 0;
        for (JsonElement e : foods) {
            JsonObject f = e.getAsJsonObject();
            sum += num(str(f, "number")) * num(str(f, "calorie")) / num(str(f, "amount"));
        }
        return Math.round(sum);
    }

    JsonObject saveFood(Req r, Member m) {
        JsonElement parsed = Json.parse(r.p("details"));
        if (parsed == null || !parsed.isJsonArray() || parsed.getAsJsonArray().isEmpty()) return fail("1020", "请选择食物");
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!(num(str(f, "number")) > 0 && num(str(f, "amount")) > 0 && num(str(f, "calorie")) >= 0)) return fail("1021", "食物数据不正确");
        }
        int state = (int) num(r.p("state"));
        if (state < 1 || state > catalog.mealCount()) return fail("1022", "餐次不正确");
        LocalDateTime when = Json.time(r.p("dateTime"));
        if (when == null) return fail("1034", "请选择日期");
        LocalDate d = when.toLocalDate();
        Meal meal = meals.stream().filter(x -> x.memberId.equals(m.id) && x.day.equals(d) && x.state == state).findFirst().orElse(null);
        if (meal == null) {
            meal = new Meal();
            meal.id = nextId();
            meal.memberId = m.id;
            meal.day = d;
            meal.state = state;
            meals.add(meal);
        }
        meal.addTime = System.currentTimeMillis();
        meal.foods.addAll(parsed.getAsJsonArray());
        return ok("添加成功", obj("id", meal.id));
    }

    JsonObject queryFood(Req r, Member m) {
        String state = blank(r.p("state"));
        List<Meal> mine = meals.stream().filter(x -> x.memberId.equals(m.id) && (state == null || state.equals(String.valueOf(x.state))))
                .sorted(Comparator.comparingInt(x -> x.state)).toList();
        List<LocalDate> days = new ArrayList<>();
        LocalDate from = day(r.p("startTime"), null), to = day(r.p("endTime"), from);
        if (from == null) from = to;
        if (to != null) {
            for (LocalDate d = to; !d.isBefore(from); d = d.minusDays(1)) days.add(d);
        } else {
            mine.stream().map(x -> x.day).distinct().sorted(Comparator.reverseOrder()).forEach(days::add);
        }
        String recommend = str(standardWeight(m), "calorie");
        JsonArray data = new JsonArray();
        for (LocalDate d : days) {
            JsonArray value = new JsonArray();
            long sum = 0;
            for (Meal x : mine) {
                if (!x.day.equals(d)) continue;
                sum += kcal(x.foods);
                value.add(obj("id", x.id, "state", x.state, "add_time", Json.fmt(x.addTime, "yyyy-MM-dd HH:mm:ss"), "details", x.foods.toString()));
            }
            data.add(obj("key", d.toString(), "calorie", sum, "recommend_calorie", recommend, "value", value));
        }
        return ok("成功", data);
    }

    // ---- medications

    JsonObject addMedicine(Req r, Member m) {
        JsonObject drug = catalog.item("medicines", r.p("medicinesId"));
        if (drug == null) return fail("1023", "请选择药品");
        if (!(num(r.p("amount")) > 0)) return fail("1024", "请输入正确的用量");
        String t = r.p("reminderTime");
        if (t == null || !t.trim().matches("([01]?\\d|2[0-3]):[0-5]?\\d")) return fail("1025", "提醒时间不正确");
        String[] hm = t.trim().split(":");
        JsonObject rec = obj("id", nextId(), "member_id", m.id, "medicines_id", str(drug, "id"), "amount", r.p("amount"),
                "reminder_time", String.format(Locale.ROOT, "%02d:%02d", Integer.parseInt(hm[0]), Integer.parseInt(hm[1])), "state", "1",
                "start_time", Json.now("yyyy-MM-dd HH:mm"), "end_time", "");
        for (String k : new String[]{"name", "unit", "specifications", "specification_unit", "manufactor", "local_name", "cover"})
            rec.addProperty(k, str(drug, k));
        medicines.add(rec);
        return ok("添加成功", str(rec, "id"));
    }

    JsonObject queryMedicines(Req r, Member m) {
        String state = r.p("state");
        Comparator<JsonObject> order = "2".equals(state) ? Comparator.comparing((JsonObject x) -> str(x, "end_time")).reversed()
                : Comparator.comparing(x -> str(x, "reminder_time"));
        List<JsonObject> mine = medicines.stream().filter(x -> str(x, "member_id").equals(m.id) && str(x, "state").equals(state)).sorted(order).toList();
        JsonArray items = new JsonArray();
        (r.p("curPage") == null ? mine : Json.page(mine, r.p("curPage"))).forEach(items::add);
        return ok("成功", obj("curPage", Json.pageNo(r.p("curPage")), "items", items));
    }

    private JsonObject medicine(Req r, Member m) {
        return medicines.stream().filter(x -> str(x, "id").equals(r.p("id")) && str(x, "member_id").equals(m.id)).findFirst().orElse(null);
    }

    JsonObject stopMedicine(Req r, Member m) {
        JsonObject rec = medicine(r, m);
        if (rec == null || !"1".equals(str(rec, "state"))) return fail("1026", "用药记录不存在");
        rec.addProperty("state", "2");
        rec.addProperty("end_time", Json.now("yyyy-MM-dd HH:mm"));
        return ok("操作成功", null);
    }

    JsonObject deleteMedicine(Req r, Member m) {
        JsonObject rec = medicine(r, m);
        if (rec == null) return fail("1026", "用药记录不存在");
        medicines.remove(rec);
        return ok("删除成功", null);
    }

    // ---- favourites

    JsonObject addCollection(Req r, Member m) {
        JsonObject article = catalog.item("article", r.p("articleId"));
        if (article == null) return fail("1027", "文章不存在");
        String title = blank(r.p("title")) == null ? str(article, "title") : r.p("title");
        JsonObject c = collections.stream().filter(x -> str(x, "member_id").equals(m.id) && str(x, "articleId").equals(str(article, "id")))
                .findFirst().orElse(null);
        if (c == null) {
            c = obj("id", nextId(), "member_id", m.id, "articleId", str(article, "id"));
            collections.add(c);
        }
        c.addProperty("title", title);
        c.addProperty("add_time", Json.now("yyyy-MM-dd HH:mm:ss"));
        return ok("收藏成功", obj("id", str(c, "id")));
    }

    JsonObject queryCollections(Req r, Member m) {
        List<JsonObject> mine = new ArrayList<>(collections.stream().filter(x -> str(x, "member_id").equals(m.id)).toList());
        mine.sort(Comparator.comparing((JsonObject x) -> str(x, "add_time")).thenComparing(x -> Integer.parseInt(str(x, "id"))).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject c : Json.page(mine, r.p("curPage"))) {
            JsonObject a = catalog.item("article", str(c, "articleId"));
            items.add(obj("id", str(c, "id"), "articleId", str(c, "articleId"), "title", str(c, "title"),
                    "cover", a == null ? "" : str(a, "cover"), "publishTime", a == null ? "" : str(a, "publishTime")));
        }
        return ok("成功", obj("curPage", Json.pageNo(r.p("curPage")), "items", items));
    }

    JsonObject deleteCollection(Req r, Member m) {
        boolean removed = collections.removeIf(x -> str(x, "id").equals(r.p("id")) && str(x, "member_id").equals(m.id));
        return removed ? ok("删除成功", null) : fail("1028", "收藏不存在");
    }

    // ---- doctors and chat

    JsonObject myDoctors(Req r, Member m) {
        JsonArray data = new JsonArray();
        for (String id : m.doctors) {
            JsonObject d = catalog.doctor(id).deepCopy();
            d.remove("code");
            d.addProperty("memberId", m.id);
            data.add(d);
        }
        return ok("成功", data);
    }

    JsonObject addDoctor(Req r, Member m) {
        JsonObject d = catalog.doctorByCode(r.p("code"));
        if (d == null) return fail("1029", "未找到该医生，请核对医生编码");
        if (!m.doctors.add(str(d, "id"))) return fail("1030", "已添加该医生");
        return ok("添加成功", obj("id", str(d, "id"), "realName", str(d, "realName")));
    }

    JsonObject sendChat(Req r, Member m) {
        if (!m.doctors.contains(r.p("doctorId"))) return fail("1031", "请先添加该医生");
        return postMessage(m, r.p("doctorId"), "1", r.p("details"));
    }

    JsonObject doctorReply(Req r) {
        Member m = byId.get(r.p("memberId"));
        if (m == null || !m.doctors.contains(r.p("doctorId"))) return fail("1031", "该医生未绑定此用户");
        return postMessage(m, r.p("doctorId"), "2", r.p("details"));
    }

    private JsonObject postMessage(Member m, String doctorId, String role, String details) {
        if (blank(details) == null || details.isBlank()) return fail("1032", "请输入内容");
        Msg msg = new Msg();
        msg.id = nextId();
        msg.doctorId = doctorId;
        msg.memberId = m.id;
        msg.role = role;
        msg.details = details;
        msg.addTime = System.currentTimeMillis();
        chat.add(msg);
        return ok("发送成功", obj("id", msg.id));
    }

    JsonObject newMessages(Req r, Member m) {
        JsonArray data = new JsonArray();
        for (Msg x : chat) {
            if (x.delivered || !x.memberId.equals(m.id) || "1".equals(x.role)) continue;
            x.delivered = true;
            JsonObject d = catalog.doctor(x.doctorId);
            data.add(obj("id", x.id, "doctor_id", x.doctorId, "member_id", x.memberId, "role", x.role, "details", x.details,
                    "add_time", Json.fmt(x.addTime, "yyyy-MM-dd HH:mm:ss"), "doctorRealName", str(d, "realName"), "doctorName", str(d, "name"),
                    "doctorHeadPic", str(d, "headPic"), "memberRealName", str(m.info, "realName")));
        }
        return ok("成功", data);
    }

    JsonObject qrCode(Req r, Member m) {
        if (m.qrPath == null || "2".equals(r.p("state"))) {
            if (m.qrPath != null) files.remove(m.qrPath);
            byte[] c = new byte[6];
            random.nextBytes(c);
            try {
                BitMatrix bits = new QRCodeWriter().encode("HEALTH-MEMBER:" + m.id + ":" + HexFormat.of().formatHex(c), BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < bits.getWidth(); x++)
                    for (int y = 0; y < bits.getHeight(); y++) img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                m.qrPath = "/upload/qrcode/member_" + m.id + "_" + System.currentTimeMillis() + ".png";
                files.put(m.qrPath, Catalog.png(img));
            } catch (WriterException | IOException e) {
                return fail("1033", "二维码生成失败");
            }
        }
        return ok(m.qrPath, null);
    }
}
