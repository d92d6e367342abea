// Stand-in for the app's backend: HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) for every host name, routing each path.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import javax.net.ssl.*;

public final class BackendServer {
    record Blob(String type, byte[] bytes) {
    }

    record Part(String name, String type, byte[] bytes) {
    }

    /** One request: query and body parameters, file parts, and the token (header, or param for the scanner). */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        String token;

        String p(String name) {
            return params.get(name);
        }
    }

    private static BackendServer running;
    private final Catalog catalog;
    private final Store store;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Set<String> cleartext = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final HttpsServer https;

    private BackendServer() throws Exception {
        catalog = new Catalog(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        store = new Store(catalog);
        open("/app/uc/login.do", store::login);
        open("/app/uc/register.do", store::register);
        open("/app/uc/yzcode/reg.do", store::sendCode);
        open("/app/uc/updateUserPass.do", store::resetPass);
        open("/app/queryCateByName.do", catalog::diseases);
        open("/app/queryCmsCate.do", catalog::categories);
        open("/app/queryContentList.do", catalog::contentList);
        open("/app/findContentDetail.do", catalog::detail);
        open("/app/findDitTime.do", catalog::mealTimes);
        open("/app/revision/1.do", catalog::revision);
        open("/doctor/reply.do", store::doctorReply);
        member("/app/uc/updatePass.do", store::changePass);
        member("/app/uc/updateMemberBaseInfo.do", store::saveProfile);
        member("/upload/image.do", store::upload);
        member("/app/uc/updateBloodSugarRange.do", store::sugarRange);
        member("/app/uc/feedback.do", store::feedback);
        member("/app/uc/insert/curePlan.do", store::curePlan);
        member("/app/uc/updateMemberRecord.do", store::saveRecord);
        member("/app/uc/queryMemberRecord.do", store::queryRecords);
        member("/app/uc/findMbBloodSugarRecord.do", store::bloodSugarByDay);
        member("/app/uc/calculationStandardWeight.do", store::calculation);
        member("/app/uc/updateMbFoodRecord.do", store::saveFood);
        member("/app/uc/queryMbFoodRecord.do", store::queryFood);
        member("/app/uc/updateMbMedicinesRecord.do", store::addMedicine);
        member("/app/uc/queryMbMedicinesRecord.do", store::queryMedicines);
        member("/app/uc/updateMbMedicinesRecordState.do", store::stopMedicine);
        member("/app/uc/deleteMedicinesRecord.do", store::deleteMedicine);
        member("/app/uc/updateCollection.do", store::addCollection);
        member("/app/uc/queryCollection.do", store::queryCollections);
        member("/app/uc/deleteCollection.do", store::deleteCollection);
        member("/app/uc/myDoctor.do", store::myDoctors);
        member("/app/uc/addDoctorByCode.do", store::addDoctor);
        member("/app/uc/updateChat.do", store::sendChat);
        member("/app/uc/queryChatList.do", store::newMessages);
        member("/app/uc/myQRCode.do", store::qrCode);

        String keystore = System.getProperty("backend.keystore", System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("backend.keystorePassword", System.getProperty("javax.net.ssl.trustStorePassword", "")).toCharArray();
        if (keystore == null) throw new IllegalStateException("set backend.keystore (or javax.net.ssl.trustStore) to a PKCS12 key store");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start: " + e, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** The last SMS code sent to this phone (the SMS gateway stand-in also logs it). */
    public String smsCode(String phone) {
        return store.smsCode(phone);
    }

    /** The API paths that were called over plain HTTP, where the token, passwords and health data can be read. */
    public Set<String> cleartext() {
        return new TreeSet<>(cleartext);
    }

    /** Feedback received so far: memberId, content, time. */
    public List<Map<String, String>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** Treatment plans received so far (memberId and the posted fields). */
    public List<Map<String, String>> curePlans() {
        synchronized (store) {
            return new ArrayList<>(store.plans);
        }
    }

    /** Chat messages stored so far: doctorId, memberId, role ("1" the member's, "2" the doctor's) and details. */
    public List<Map<String, String>> chat() {
        synchronized (store) {
            return store.chat.stream().map(x -> Map.of("doctorId", x.doctorId, "memberId", x.memberId, "role", x.role, "details", x.details)).toList();
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("[backend] listening on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    private void open(String path, Function<Req, JsonObject> f) {
        routes.put(path, f);
    }

    private void member(String path, BiFunction<Req, Store.Member, JsonObject> f) {
        routes.put(path, r -> {
            if (r.token == null || r.token.isEmpty()) return Json.fail("4101", "请先登录");
            Store.Member m = store.member(r.token);
            return m == null ? Json.fail("4102", "账号过期，请重新登录") : f.apply(r, m);
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Function<Req, JsonObject> route = routes.get(path);
            Blob out;
            if (route != null) {
                if (!(ex instanceof HttpsExchange)) cleartext.add(path);
                Req r = read(ex);
                synchronized (store) {
                    out = new Blob("application/json;charset=utf-8", route.apply(r).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                synchronized (store) {
                    out = store.files.get(path);
                    if (out == null) out = catalog.file(path);
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", out.type());
            ex.sendResponseHeaders(200, out.bytes().length == 0 ? -1 : out.bytes().length);
            ex.getResponseBody().write(out.bytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r.params);
        r.token = ex.getRequestHeaders().getFirst("token");
        if (r.token == null) r.token = r.p("token");
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = group(head, "(?<![a-z])name=\"([^\"]*)\""), file = group(head, "filename=\"([^\"]*)\"");
            if (name != null && file != null) r.files.put(name, new Part(file, group(head, "(?i)content-type:\\s*([^\\s;]+)"), data));
            else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
