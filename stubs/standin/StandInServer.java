/*
 * Stand-in for the servers the app talks to, none of which is reachable here: the member API (at
 * Api's paths, in the envelope RxCallback.getResult reads), the update check with its download,
 * and the usage-stats collector. A JDK HTTP server on a free localhost port; the provinces, their
 * cities and the first members come from stubs/standin/member-data.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static final String DATA_FILE = "stubs/standin/member-data.json";
    private static final String API = "/mb/noauth/external/yxh.member.";

    private final HttpServer server;
    private final JsonArray provinces;
    private final List<JsonObject> members = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> jwts = new ConcurrentHashMap<>();
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private volatile int latestBuild = 1;
    private volatile boolean down;

    private StandInServer(String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        provinces = data.getAsJsonArray("provinces");
        for (JsonElement member : data.getAsJsonArray("members")) {
            members.add(member.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(String dataFile) throws IOException {
        StandInServer standIn = new StandInServer(dataFile);
        standIn.server.start();
        return standIn;
    }

    /**
     * The base URL, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The build number the update check answers with.
     */
    public void setLatestBuild(int build) {
        latestBuild = build;
    }

    /**
     * The SMS code last sent to the phone, as its owner reads it, or null.
     */
    public String sentCode(String mobile) {
        return phoneCodes.get(mobile);
    }

    /**
     * While down, every request's connection is closed without an answer.
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * The events the collector has received, in order.
     */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (path.equals("/download/update.apk")) {
            send(exchange, 200, ("update build " + latestBuild).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        if (path.equals("/apiv2/app/check")) {
            JsonObject build = new JsonObject();
            build.addProperty("buildVersionNo", String.valueOf(latestBuild));
            build.addProperty("downloadURL", url() + "download/update.apk");
            answer = ok(build);
        } else if (path.equals("/gather/app/report")) {
            JsonArray batch = JsonParser.parseString(form(body).get("content")).getAsJsonArray();
            for (JsonElement event : batch) {
                events.add(event.getAsJsonObject());
            }
            answer = new JsonObject();
            answer.addProperty("code", 200);
        } else if (path.startsWith(API)) {
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = request.has("channel") ? member(path.substring(API.length()), request)
                    : fail(400, "缺少渠道参数", null);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject member(String api, JsonObject request) {
        String mobile = text(request, "mobile");
        switch (api) {
            case "phone.code/v1": {
                // The answer carries the code as well, which the app must not read; the phone gets it by SMS.
                String code = String.format("%06d", random.nextInt(1000000));
                phoneCodes.put(mobile, code);
                return ok(new Gson().toJsonTree(code));
            }
            case "area.province/v1": {
                JsonArray list = new JsonArray();
                for (JsonElement p : provinces) {
                    JsonObject province = p.getAsJsonObject().deepCopy();
                    province.remove("cities");
                    list.add(province);
                }
                return ok(list);
            }
            case "area.city/v1":
                for (JsonElement p : provinces) {
                    if (text(p.getAsJsonObject(), "provinceCode").equals(text(request, "provinceCode"))) {
                        JsonObject cities = new JsonObject();
                        cities.add("list", p.getAsJsonObject().get("cities"));
                        return ok(cities);
                    }
                }
                return fail(400, "省份不存在", null);
            case "city.all/v1": {
                JsonArray all = new JsonArray();
                for (JsonElement p : provinces) {
                    all.addAll(p.getAsJsonObject().getAsJsonArray("cities"));
                }
                return ok(all);
            }
            case "login/v1":
                return login(mobile, request);
            case "register/v1":
                return register(mobile, request);
            default:
                return fail(404, "接口不存在", null);
        }
    }

    private JsonObject login(String mobile, JsonObject request) {
        if (request.has("token")) {
            JsonObject member = jwts.get(text(request, "token"));
            return member == null ? fail(200007, "登陆时填写的验证信息不正确，请重新登录", null) : signIn(member);
        }
        if (request.has("cardId")) {
            return confirm(mobile, request);
        }
        if (!text(request, "verifyCode").equals(phoneCodes.get(mobile))) {
            return fail(200007, "登陆时填写的验证信息不正确，请重新登录", null);
        }
        phoneCodes.remove(mobile);
        List<JsonObject> found = membersOf(mobile);
        if (found.isEmpty()) {
            verifiedPhones.add(mobile);
            return fail(200006, "手机号码尚未注册会员", null);
        }
        if (found.size() > 1) {
            JsonObject data = new JsonObject();
            data.add("list", masked(found));
            data.addProperty("verifyCode", newVerifyCode(mobile));
            return fail(200016, "为了您的账号安全请填写已绑定的证件信息（姓名、证件类型、证件号码）", data);
        }
        return signIn(found.get(0));
    }

    private JsonObject register(String mobile, JsonObject request) {
        if (request.has("cardId")) {
            return confirm(mobile, request);
        }
        String code = text(request, "verifyCode");
        if (!(code.equals(phoneCodes.get(mobile)) || code.isEmpty() && verifiedPhones.contains(mobile))) {
            return fail(200007, "验证码不正确", null);
        }
        List<JsonObject> found = membersOf(mobile);
        for (JsonObject member : found) {
            if (text(member, "name").equals(text(request, "name"))) {
                return fail(200008, "当前手机号已是注册会员", null);
            }
        }
        if (!found.isEmpty()) {
            JsonObject data = new JsonObject();
            data.add("existsMembers", masked(found));
            data.addProperty("verifyCode", newVerifyCode(mobile));
            return found.size() > 1 ? fail(200013, "该手机号码绑定多个用户", data)
                    : fail(200019, "当前手机号已注册会员，请填写系统已登记的信息进行验证：（补充姓名和证件号），请修改后再提交", data);
        }
        phoneCodes.remove(mobile);
        verifiedPhones.remove(mobile);
        JsonObject member = new JsonObject();
        member.addProperty("memberGuid", "m-" + UUID.randomUUID());
        member.addProperty("name", text(request, "name"));
        member.addProperty("mobile", mobile);
        member.addProperty("memberRegisterCity", text(request, "memberRegisterCity"));
        members.add(member);
        return signIn(member);
    }

    /**
     * A member on the phone proves the name and card id the system holds, with the code given out
     * when it asked for them.
     */
    private JsonObject confirm(String mobile, JsonObject request) {
        if (!text(request, "verifyCode").equals(verifyCodes.get(mobile))) {
            return fail(200007, "登陆时填写的验证信息不正确，请重新登录", null);
        }
        for (JsonObject member : membersOf(mobile)) {
            if (text(member, "name").equals(text(request, "name")) && text(member, "cardId").equals(text(request, "cardId"))) {
                verifyCodes.remove(mobile);
                return signIn(member);
            }
        }
        return fail(200018, "与已绑定的证件信息不一致，请修改后再提交", null);
    }

    private JsonObject signIn(JsonObject member) {
        String jwt = "jwt-" + UUID.randomUUID();
        jwts.put(jwt, member);
        JsonObject data = new JsonObject();
        data.addProperty("jwt", jwt);
        data.addProperty("memberGuid", text(member, "memberGuid"));
        data.addProperty("name", text(member, "name"));
        data.addProperty("mobile", text(member, "mobile"));
        return ok(data);
    }

    private String newVerifyCode(String mobile) {
        String code = UUID.randomUUID().toString();
        verifyCodes.put(mobile, code);
        return code;
    }

    private List<JsonObject> membersOf(String mobile) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (members) {
            for (JsonObject member : members) {
                if (text(member, "mobile").equals(mobile)) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    /**
     * Name and card id with all but the first (and the card's last four) characters hidden, e.g.
     * "张*" and "4401**********1234".
     */
    private static JsonArray masked(List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject member : found) {
            String name = text(member, "name");
            String card = text(member, "cardId");
            JsonObject shown = new JsonObject();
            shown.addProperty("name", name.isEmpty() ? "" : name.charAt(0) + "*".repeat(name.length() - 1));
            shown.addProperty("cardId", card.length() < 8 ? card
                    : card.substring(0, 4) + "*".repeat(card.length() - 8) + card.substring(card.length() - 4));
            list.add(shown);
        }
        return list;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(int errorCode, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("success", false);
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorMessage", message);
        answer.add("data", data);
        return answer;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
