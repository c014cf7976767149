/*
 * Stand-in for the app's own backend, which can't be had: the API that the code calls on the hosts
 * api.example, api.service.example, sync.example, log.service.example, service.example,
 * server.example, api.diagnosis.example and hi.treatment-app.example. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that routes by path only; the app reaches it through
 * net.ServerConfig, which maps those hosts onto baseUrl() when the system property ylyh.api is set.
 * Accounts, tokens and each user's data are kept in memory; the treatment, love-subject and food
 * catalogues come from /backend/catalogue.json. Every answer is JSON: code "1000" on success,
 * another code and a message on failure.
 * Run alone: java -cp target/classes:<jackson-databind, -core, -annotations jars> backend.BackendServer [port]
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Answers the app's HTTP calls from in-memory state. The constructor binds the JDK server on a
 * free loopback port and the front socket on the given one. start then runs an accept loop that
 * hands each connection to relay, which forwards it to that server. dispatch drops a trailing
 * slash, looks the path up in routes and runs the endpoint while holding this object's lock, so
 * the shared maps, lists and counters need no locking of their own. A Request parses the query,
 * plus a form body when Content-Type is absent or form-encoded, and finds the caller through
 * tokens and accounts. An endpoint throws Failure to answer its code and message with status 200;
 * any other RuntimeException gives status 500 with code "5000", and an unknown path gives 404 with
 * "4040". login, register, trial and a bound third id all go through session, which adds a fresh
 * token without dropping earlier ones, while trial, ymInfo and register share one trial account
 * per device id until register clears its trial flag.
 */
public final class BackendServer {

    /** The fixed suffix UploadService appends before signing an error-log upload. */
    private static final String ERROR_LOG_SIGN_KEY = "ERROR_LOG_SIGN_KEY_PLACEHOLDER";
    private static final String[] TYPES = {"treatment", "pianfang", "yaoshan", "jiankangrenwu"};
    /** TreatmentPeriod's keys, in the order of the period index 0..3. */
    private static final String[] PERIODS = {"xingjing", "jinghou", "pailuan", "jingqian"};
    /** yminfo parameter, User field it is answered under by getinfo, and its kind. */
    private static final String[][] YM_FIELDS = {
            {"lastYimaDay", "lastYMDateStr", "s"}, {"yimaCycle", "ymCycle", "i"},
            {"yimaDays", "mensesDays", "i"}, {"birthday", "birthday", "s"},
            {"longPeriodDays", "longPeriodDays", "i"}, {"shortPeriodDays", "shortPeriodDays", "i"},
            {"egg_prepare_days", "egg_prepare_days", "i"}, {"yimaType", "ymType", "s"},
            {"yimaTest", "ymTest", "s"}, {"pregnantedDate", "pregnantedDate", "s"},
            {"averageMensDay", "averageMensDay", "d"}, {"averageYmCycle", "averageYmCycle", "d"}};
    private static final int PAGE_SIZE = 10;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private interface Endpoint {
        JsonNode handle(Request request);
    }

    /** A refused request: answered as {code, message}. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One account and everything its user posted. */
    private static final class Account {
        final String uid;
        String email, password, nickname, avatar, deviceid, third, thirdid, partner, inviteCode;
        boolean trial;
        Double diagnosisScore;
        int loveLoads, score;
        JsonNode ybInfo, push;
        /** Period data under the User field names that getinfo answers with. */
        final ObjectNode info = MAPPER.createObjectNode();
        final Map<String, ObjectNode> records = new TreeMap<>();
        final Map<String, ObjectNode> symptomLists = new TreeMap<>();
        final Map<String, Long> stamps = new HashMap<>();
        final Map<Integer, ObjectNode> symptoms = new TreeMap<>();
        final Map<String, ObjectNode> ymTests = new LinkedHashMap<>();
        final Map<String, ObjectNode> tizhiTests = new LinkedHashMap<>();
        final Map<Integer, ObjectNode> ybTests = new LinkedHashMap<>();
        final Map<String, ObjectNode> things = new LinkedHashMap<>();
        final Map<String, ObjectNode> repeats = new LinkedHashMap<>();
        final Map<String, ObjectNode> logbooks = new LinkedHashMap<>();
        final Map<Integer, ObjectNode> customTasks = new LinkedHashMap<>();
        final List<JsonNode> finishes = new ArrayList<>();
        final List<JsonNode> feedback = new ArrayList<>();
        final Set<String> modules = new HashSet<>();
        final List<String> codes = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** Query and form parameters (all values, in order), headers and the caller's account. */
    private final class Request {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!key.isEmpty()) {
                    params.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String get(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        String get(String key, String fallback) {
            String value = get(key);
            return value == null ? fallback : value;
        }

        List<String> all(String key) {
            return params.getOrDefault(key, Collections.emptyList());
        }

        String need(String key) {
            String value = get(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure("1001", "缺少参数 " + key);
            }
            return value;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The account of the token in header token, or in parameter accesstoken or token. */
        Account user() {
            String token = header("token");
            if (token == null) {
                token = get("accesstoken", get("token"));
            }
            String uid = token == null ? null : tokens.get(token);
            return uid == null ? null : accounts.get(uid);
        }

        Account auth() {
            Account account = user();
            if (account == null) {
                throw new Failure("1002", "请先登录");
            }
            return account;
        }

        /** A parameter holding JSON text; null when absent. */
        JsonNode json(String key) {
            String text = get(key);
            if (text == null || text.isEmpty()) {
                return null;
            }
            try {
                return MAPPER.readTree(text);
            } catch (IOException e) {
                throw new Failure("1001", "参数格式错误 " + key);
            }
        }

        /** The JSON objects of a parameter holding an array (or one object); empty when absent. */
        List<ObjectNode> rows(String key) {
            JsonNode node = json(key);
            List<ObjectNode> rows = new ArrayList<>();
            if (node instanceof ObjectNode) {
                rows.add((ObjectNode) node);
            } else if (node != null) {
                for (JsonNode row : node) {
                    if (!(row instanceof ObjectNode)) {
                        throw new Failure("1001", "参数格式错误 " + key);
                    }
                    rows.add((ObjectNode) row);
                }
            }
            return rows;
        }

        List<ObjectNode> needRows(String key) {
            need(key);
            return rows(key);
        }

        ObjectNode asObject() {
            ObjectNode object = MAPPER.createObjectNode();
            for (String key : params.keySet()) {
                object.put(key, get(key));
            }
            return object;
        }
    }

    private final HttpServer server;
    /** Where the app connects: relays to server (see relay). */
    private final ServerSocket front;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final JsonNode catalogue;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, ObjectNode> devices = new HashMap<>();
    private final Map<String, ObjectNode> codes = new HashMap<>();
    private final Map<String, Set<String>> votes = new HashMap<>();
    private final List<ObjectNode> comments = new ArrayList<>();
    private final List<ObjectNode> loves = new ArrayList<>();
    private final List<ObjectNode> outbox = new ArrayList<>();
    private final List<JsonNode> events = new ArrayList<>();
    private final List<JsonNode> errorLogs = new ArrayList<>();
    private int nextUid = 10001, nextId = 1, nextSymptomId = 10000;
    private long lastStamp;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/catalogue.json")) {
            if (in == null) {
                throw new IOException("/backend/catalogue.json is not on the class path");
            }
            catalogue = MAPPER.readTree(in);
        }
        route("/dym/user/login", this::login);
        route("/dym/user/register", this::register);
        route("/dym/user/trial", this::trial);
        route("/dym/user/third", this::third);
        route("/dym/password/find", this::findPassword);
        route("/dym/user/remoteNotificationReg", this::registerPush);
        route("/dym/device/reg", this::registerDevice);
        route("/dym/record/yminfo", this::ymInfo);
        route("/dym/record/getinfo", this::getInfo);
        route("/dym/record/queryymdtl", this::queryRecords);
        route("/dym/record/setQueryYmdtl", this::syncRecords);
        route("/dym/record/ymtest", this::ymTest);
        route("/dym/record/tizhi", this::tizhiTest);
        route("/dym/record/ybtest", this::ybTest);
        route("/dym/record/ybinfo", this::ybInfo);
        route("/dym/record/modifynickname", this::modifyNickname);
        route("/dym/record/addCustomSymptomNameManage", this::addCustomSymptoms);
        route("/dym/record/setCustomSymptomList", this::setCustomSymptomList);
        route("/dym/record/percent", this::percent);
        route("/dym/customtask/upload", this::uploadCustomTasks);
        route("/dym/things/upload", this::uploadThings);
        route("/dym/things/load", this::loadThings);
        route("/dym/treatment/getinfo", this::treatmentInfo);
        route("/dym/treatment/preparePregnancy", r -> findTreatments(r, true));
        route("/dym/treatment/search", r -> findTreatments(r, false));
        route("/dym/treatment/feedback", this::feedback);
        route("/dym/treatment/logtreatfinish", this::logTreatFinish);
        route("/dym/treatment", this::prescription);
        route("/dym/food", this::food);
        route("/dym/statistics/treatmentStat", this::treatmentStat);
        route("/dym/avatar/event", this::avatarEvent);
        route("/dym/score/getAppInfo", this::appScore);
        route("/entrance/errorlog", this::errorLog);
        route("/dym/love", this::love);
        route("/dym/love/postLove", this::postLove);
        route("/dym/love/postLoveAnswer", this::postLoveAnswer);
        route("/dym/comment/post", this::postComment);
        route("/dym/comment/detail", this::commentDetail);
        route("/dym/comment/list", this::commentList);
        route("/dym/comment/vote", this::vote);
        route("/dym/relate/getInviteBoyfriendLink", this::inviteLink);
        route("/dym/relate/accept", this::acceptInvite);
        route("/dym/email/inviteBoyfriend", this::emailInvite);
        route("/dym/moduleperms/check", this::checkModule);
        route("/dym/moduleperms/redeemCodeList", this::redeemCodeList);
        route("/dym/moduleperms/redeem", this::redeem);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        daemon(() -> {
            while (!backend.front.isClosed()) {
                try {
                    Socket client = backend.front.accept();
                    daemon(() -> backend.relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return backend;
    }

    /**
     * The JDK server reads a request line as Latin-1 and answers 400 to the raw UTF-8 that the app
     * sends where it writes text into a query (PlanActivity's weidu[]), which a web server takes.
     * Each connection reaches it through this relay, which percent-encodes the request lines'
     * non-ASCII bytes and passes the rest on as it comes.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            daemon(() -> {
                try (Socket s = client) {
                    inner.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException e) {
                    // either side closed
                }
            });
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = inner.getOutputStream();
            for (String line = line(in); !line.isEmpty(); line = line(in)) {
                StringBuilder head = new StringBuilder();
                for (char ch : line.toCharArray()) {
                    head.append(ch < 0x80 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
                }
                int length = 0;
                for (String header = line(in); !header.trim().isEmpty(); header = line(in)) {
                    head.append(header);
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(in.readNBytes(length));
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    /** One line with its line end, each byte as a char; "" at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = 0; b != '\n' && (b = in.read()) >= 0; ) {
            line.append((char) b);
        }
        return line.toString();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in at " + backend.baseUrl() + " (run the app with -Dylyh.api=" + backend.baseUrl() + ")");
    }

    private void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = routes.get(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (endpoint == null) {
                status = 404;
                answer = fail("4040", "没有这个接口 " + path);
            } else {
                synchronized (this) {
                    answer = endpoint.handle(new Request(exchange, body));
                }
            }
        } catch (Failure failure) {
            answer = fail(failure.code, failure.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = fail("5000", String.valueOf(e));
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- user, auth and device

    private JsonNode login(Request r) {
        String email = r.need("email").trim(), password = r.need("password");
        Account account = byEmail(email);
        if (account == null || !password.equals(account.password)) {
            throw new Failure("1003", "邮箱或密码错误");
        }
        return session(account);
    }

    /** Upgrades the caller's trial account (by token, else by device id) so its data carries over. */
    private JsonNode register(Request r) {
        String email = r.need("email").trim(), password = r.need("password"), thirdid = r.get("thirdid");
        if (byEmail(email) != null) {
            throw new Failure("1004", "该邮箱已注册");
        }
        if (thirdid != null && byThird(r.get("third"), thirdid) != null) {
            throw new Failure("1004", "该帐号已绑定");
        }
        Account account = r.user();
        if ((account == null || !account.trial) && r.get("deviceid") != null) {
            account = trialOf(r.get("deviceid"));
        }
        if (account == null || !account.trial) {
            account = newAccount();
        }
        account.trial = false;
        account.email = email;
        account.password = password;
        account.nickname = r.get("nickname", account.nickname);
        account.deviceid = r.get("deviceid", account.deviceid);
        if (thirdid != null) {
            account.third = r.get("third");
            account.thirdid = thirdid;
            account.avatar = r.get("avatar", account.avatar);
        }
        return session(account);
    }

    /** The same device keeps its trial account until that account registers. */
    private JsonNode trial(Request r) {
        String device = r.need("deviceid");
        Account account = trialOf(device);
        if (account == null) {
            account = newAccount();
            account.trial = true;
            account.deviceid = device;
        }
        return session(account);
    }

    /** "1000" for a bound third-party id; "3100" (not bound) with the caller's uid otherwise. */
    private JsonNode third(Request r) {
        Account account = byThird(r.need("third"), r.need("thirdid"));
        if (account != null) {
            if (account.avatar == null) {
                account.avatar = r.get("avatar");
            }
            return session(account);
        }
        Account current = r.user();
        return fail("3100", "帐号未绑定，请先注册").put("uid", current == null ? "" : current.uid);
    }

    private JsonNode findPassword(Request r) {
        String email = r.need("email").trim();
        if (byEmail(email) == null) {
            throw new Failure("1005", "该邮箱未注册");
        }
        mail(email, "找回密码", "请按邮件中的说明重新设置密码。");
        return ok("重置密码的邮件已发送到 " + email);
    }

    private JsonNode registerPush(Request r) {
        r.auth().push = r.asObject();
        return ok();
    }

    private JsonNode registerDevice(Request r) {
        String key = r.get("deviceid", r.need("devicename") + "/" + r.get("deviceversion"));
        devices.put(key, r.asObject());
        return ok();
    }

    // ---- records, tests and symptoms

    /** Without a token, the trial account of the device id sent as header "deviceid" takes the data. */
    private JsonNode ymInfo(Request r) {
        Account account = r.user();
        String device = r.header("deviceid");
        if (account == null && device != null) {
            account = trialOf(device);
            if (account == null) {
                account = newAccount();
                account.trial = true;
                account.deviceid = device;
            }
        }
        if (account == null) {
            throw new Failure("1002", "请先登录");
        }
        for (String[] field : YM_FIELDS) {
            String value = r.get(field[0]);
            if (value == null) {
                continue;
            }
            if ("s".equals(field[2])) {
                account.info.put(field[1], value);
            } else if ("i".equals(field[2])) {
                account.info.put(field[1], (int) number(value, field[0]));
            } else {
                account.info.put(field[1], number(value, field[0]));
            }
        }
        if (r.get("yimaTest") != null) {
            account.info.put("ymTestTime", now());
        }
        return ok();
    }

    /** UserLoad: the User fields with the password hash, the period bounds, the latest tests and infos, and the partner. */
    private JsonNode getInfo(Request r) {
        Account account = r.auth();
        ObjectNode user = userJson(account).put("code", "1000").put("password", account.password);
        ObjectNode ymTest = latest(account.ymTests);
        if (ymTest != null) {
            user.putObject("test").put("id", account.ymTests.size()).put("user_id", account.uid)
                    .put("detail", ymTest.path("detail").asText(ymTest.path("testAnswer").asText(null)))
                    .put("score", ymTest.path("totalScore").asText(null)).put("testtime", ymTest.path("testTime").asLong());
        } else if (account.info.has("ymTest")) {
            user.putObject("test").put("id", 0).put("user_id", account.uid).put("detail", account.info.get("ymTest").asText())
                    .put("testtime", account.info.path("ymTestTime").asLong());
        }
        ObjectNode tizhi = latest(account.tizhiTests);
        if (tizhi != null) {
            user.putObject("tizhitest").put("testtime", tizhi.path("testTime").asLong()).put("tizhi", tizhi.path("tizhiCode").asText(null));
        }
        user.set("ybinfo", account.ybInfo);
        user.set("ybtest", account.ybTests.isEmpty() ? null : new ArrayList<>(account.ybTests.values()).get(account.ybTests.size() - 1));
        Account partner = partnerOf(account);
        user.set("partner", partner == null ? null : userJson(partner));
        return user;
    }

    private JsonNode queryRecords(Request r) {
        Account account = r.auth();
        String uid = r.get("uid");
        if (uid != null && !uid.equals(account.uid)) {
            throw new Failure("1002", "uid 与登录用户不符");
        }
        return recordRoot(account, 0);
    }

    /** Stores the posted records by date and answers those changed since client_last_modify_ymdtl. */
    private JsonNode syncRecords(Request r) {
        Account account = r.auth();
        long since = 0;
        try {
            since = Long.parseLong(r.get("client_last_modify_ymdtl", "0"));
        } catch (NumberFormatException e) {
            // an unknown stamp answers every record
        }
        for (ObjectNode record : r.rows("ymdata")) {
            String date = record.path("date").asText("");
            if (date.isEmpty()) {
                throw new Failure("1001", "记录缺少 date");
            }
            record.put("suid", account.uid).put("haslocalchange", 0);
            account.records.put(date, record);
            account.stamps.put(date, stamp());
        }
        return recordRoot(account, since);
    }

    private JsonNode ymTest(Request r) {
        return keepTests(r, r.auth().ymTests);
    }

    private JsonNode tizhiTest(Request r) {
        return keepTests(r, r.auth().tizhiTests);
    }

    /** A re-sent test (same time and answers) replaces itself rather than counting twice. */
    private JsonNode keepTests(Request r, Map<String, ObjectNode> tests) {
        for (ObjectNode test : r.needRows("data")) {
            tests.put(test.path("testTime").asText() + "|" + test.path("detail").asText(), test);
        }
        return ok();
    }

    /** Keeps the client's row id, or gives a server id to a row without one, and echoes the rows. */
    private JsonNode ybTest(Request r) {
        Account account = r.auth();
        ObjectNode answer = ok();
        ArrayNode data = answer.putArray("data");
        for (ObjectNode test : r.needRows("data")) {
            int id = test.path("id").asInt(0);
            if (id <= 0) {
                id = nextId++;
                test.put("id", id);
            }
            account.ybTests.remove(id);
            account.ybTests.put(id, test);
            data.add(test);
        }
        return answer;
    }

    private JsonNode ybInfo(Request r) {
        Account account = r.auth();
        List<ObjectNode> rows = r.needRows("data");
        if (!rows.isEmpty()) {
            account.ybInfo = rows.get(rows.size() - 1);
        }
        return ok();
    }

    private JsonNode modifyNickname(Request r) {
        r.auth().nickname = r.need("nickname").trim();
        return ok();
    }

    /** Gives each local symptom (id below 10000) a server id of 10000 or more. */
    private JsonNode addCustomSymptoms(Request r) {
        Account account = r.auth();
        ObjectNode answer = ok();
        ArrayNode ids = answer.putArray("clientid_serverid");
        for (ObjectNode symptom : r.needRows("add_custom_symptom_name")) {
            int client = symptom.path("symptomId").asInt();
            int server = client >= 10000 ? client : nextSymptomId++;
            if (symptom.path("isdel").asInt() == 1) {
                account.symptoms.remove(server);
            } else {
                account.symptoms.put(server, MAPPER.createObjectNode().put("customid", server)
                        .put("custom_symptom_name", symptom.path("symptomName").asText(null))
                        .put("symptom_option_name", symptom.path("degree").asText(null)));
            }
            ids.addObject().put("client_symptomid", client).put("server_symptomid", server);
        }
        return answer;
    }

    private JsonNode setCustomSymptomList(Request r) {
        Account account = r.auth();
        for (ObjectNode list : r.needRows("set_custom_symptomlist")) {
            String date = list.path("date").asText("");
            if (date.isEmpty()) {
                throw new Failure("1001", "记录缺少 date");
            }
            account.symptomLists.put(date, list.put("uid", account.uid).put("has_local_change", 0));
            account.stamps.put(date, stamp());
        }
        return ok();
    }

    /**
     * The share of scores above the caller's: with test_score, among every user's latest
     * diagnosis score (the caller's is stored first); without, among every user's latest ym test.
     * percent is always an integer string, since the app parses it before checking anything.
     */
    private JsonNode percent(Request r) {
        Account account = r.user();
        String given = r.get("test_score");
        Double mine = null;
        List<Double> all = new ArrayList<>();
        if (given != null) {
            mine = number(given, "test_score");
            if (account != null) {
                account.diagnosisScore = mine;
            }
        } else if (account != null) {
            mine = latestScore(account);
        }
        for (Account other : accounts.values()) {
            Double score = given != null ? other.diagnosisScore : latestScore(other);
            if (score != null) {
                all.add(score);
            }
        }
        if (given != null && account == null) {
            all.add(mine);
        }
        int higher = 0;
        double sum = 0;
        for (double score : all) {
            sum += score;
            if (mine != null && score > mine) {
                higher++;
            }
        }
        return ok().put("percent", String.valueOf(all.isEmpty() ? 0 : Math.round(100.0 * higher / all.size())))
                .put("avgscore", all.isEmpty() ? "0" : format(sum / all.size()))
                .put("myscore", mine == null ? "0" : format(mine));
    }

    // ---- things and custom tasks

    private JsonNode uploadCustomTasks(Request r) {
        Account account = r.auth();
        ObjectNode answer = ok();
        ArrayNode echo = answer.putArray("custom_tasks");
        for (ObjectNode task : r.needRows("custom_tasks")) {
            int id = task.path("id").asInt(0);
            if (id <= 0) {
                id = nextId++;
                task.put("id", id);
            }
            account.customTasks.put(id, task.put("uid", account.uid).put("has_local_change", 0));
            echo.add(task);
        }
        return answer;
    }

    /** Echoes the stored rows, whose ids (things.id, things_repeat.local_id, things_logbook.id) clear the client's flags. */
    private JsonNode uploadThings(Request r) {
        Account account = r.auth();
        ObjectNode answer = ok();
        answer.set("things", keep(account.things, r.rows("things"), "id"));
        answer.set("things_repeat", keep(account.repeats, r.rows("things_repeat"), "local_id"));
        answer.set("things_logbook", keep(account.logbooks, r.rows("things_logbook"), "id"));
        return answer;
    }

    private JsonNode loadThings(Request r) {
        Account account = r.auth();
        ObjectNode answer = ok();
        answer.putArray("things").addAll(account.things.values());
        answer.putArray("things_repeat").addAll(account.repeats.values());
        answer.putArray("things_logbook").addAll(account.logbooks.values());
        answer.putArray("custom_tasks").addAll(account.customTasks.values());
        return answer;
    }

    // ---- treatment catalogue, feedback and statistics

    /** ThingsDetailRoot: the catalogue entries named by treatment_type_id [{_id, type}]. */
    private JsonNode treatmentInfo(Request r) {
        ObjectNode answer = ok();
        for (String type : TYPES) {
            answer.putArray(type);
        }
        for (ObjectNode wanted : r.rows("treatment_type_id")) {
            JsonNode item = catalogueItem(wanted.path("type").asText(), wanted.path("_id").asText());
            if (item != null) {
                ((ArrayNode) answer.get(wanted.path("type").asText())).add(item);
            }
        }
        return answer;
    }

    /**
     * TreatmentResponse, a page of ThingsExtend. types and cycle filter; matters (a {id: count}
     * map, an id list or one id) and symptomIds select and rank, the current period ranks next.
     * isFirstUse marks the first three as autoAdd.
     */
    private JsonNode findTreatments(Request r, boolean prepare) {
        Map<Integer, Integer> matters = weights(r.get("matters"));
        Set<Integer> types = weights(r.get("types")).keySet();
        Set<Integer> symptoms = weights(r.get("symptomIds")).keySet();
        String period = r.get("currentPeriod", r.get("peroid"));
        String cycle = r.get("cycle");
        List<ObjectNode> found = new ArrayList<>();
        Map<ObjectNode, Integer> ranks = new IdentityHashMap<>();
        for (String type : TYPES) {
            for (JsonNode item : catalogue.path(type)) {
                if ((cycle != null && !contains(item.path("periods"), cycle))
                        || (!types.isEmpty() && !intersects(item.path("category"), types))) {
                    continue;
                }
                int rank = 0;
                ArrayNode matched = MAPPER.createArrayNode();
                for (JsonNode matter : item.path("matters")) {
                    if (matters.containsKey(matter.asInt())) {
                        rank += matters.get(matter.asInt());
                        matched.add(matter.asText());
                    }
                }
                for (JsonNode tag : item.path("tagID")) {
                    rank += symptoms.contains(tag.asInt()) ? 1 : 0;
                }
                if ((!matters.isEmpty() || !symptoms.isEmpty()) && rank == 0) {
                    continue;
                }
                String id = item.path("id").asText();
                ObjectNode thing = MAPPER.createObjectNode().put("type", type).put("type_id", id)
                        .put("title", item.path("name").asText()).put("star", format(averageStar(type, id)))
                        .put("reviewsCount", String.valueOf(topComments(type, id).size()));
                thing.set("availablePeriods", array(item, "periods"));
                thing.set("category", array(item, "category"));
                thing.set("recommendMatters", matched);
                ArrayNode recommended = thing.putArray("recommendPeriods");
                if (period != null && contains(item.path("periods"), period)) {
                    recommended.add(period);
                    rank = rank * 2 + 1;
                }
                found.add(thing);
                ranks.put(thing, rank);
            }
        }
        found.sort(Comparator.comparing(ranks::get).reversed());
        int page = Math.max(1, (int) number(r.get("page", "1"), "page"));
        boolean firstUse = Boolean.parseBoolean(r.get("isFirstUse"));
        ObjectNode answer = ok().put("treatmentCount", found.size()).put("currentPage", page)
                .put("allPage", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        ArrayNode items = answer.putArray("items");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            items.add(found.get(i).put("autoAdd", firstUse && i < 3));
        }
        List<Integer> top = new ArrayList<>(matters.keySet());
        top.sort(Comparator.comparing(matters::get).reversed());
        ArrayNode dimensions = answer.putArray("select_matters_dimension");
        for (int i = 0; prepare && i < Math.min(3, top.size()); i++) {
            dimensions.add(String.valueOf(top.get(i)));
        }
        return answer;
    }

    /** Each rated method becomes a review comment; the symptom part is kept with the user. */
    private JsonNode feedback(Request r) {
        Account account = r.auth();
        JsonNode evaluations = r.json("treatmentsFeedback");
        if (evaluations == null || !evaluations.isContainerNode()) {
            throw new Failure("1001", "缺少参数 treatmentsFeedback");
        }
        for (JsonNode evaluation : evaluations) {
            addComment(account, evaluation.path("treatment_id").asText(""), evaluation.path("ctype").asText("3"),
                    evaluation.path("star").asText("0"), evaluation.path("content").asText(""),
                    evaluation.path("pid").asInt(), evaluation.path("category").asInt());
        }
        JsonNode symptoms = r.json("symptomsFeedback");
        if (symptoms != null) {
            account.feedback.add(symptoms);
        }
        return ok("评价成功");
    }

    private JsonNode logTreatFinish(Request r) {
        r.auth().finishes.addAll(r.needRows("treat"));
        return ok();
    }

    /** TreatmentPeriod: per period, the treatments, pianfang and yaoshan fitting the user's ymType. */
    private JsonNode prescription(Request r) {
        String ymType = r.auth().info.path("ymType").asText(null);
        ObjectNode answer = ok();
        for (int p = 0; p < PERIODS.length; p++) {
            ObjectNode root = answer.putObject(PERIODS[p]);
            for (int t = 0; t < 3; t++) {
                ArrayNode list = root.putArray(TYPES[t]);
                for (JsonNode item : catalogue.path(TYPES[t])) {
                    if (contains(item.path("periods"), String.valueOf(p)) && fits(item, ymType)) {
                        list.add(item);
                    }
                }
            }
        }
        return answer;
    }

    /** A JSON string array of food name and effect pairs for the period and ymType, weidu matches first. */
    private JsonNode food(Request r) {
        String status = r.get("currentStatus"), ymType = r.get("ymType");
        List<String> weidu = r.all("weidu[]");
        List<JsonNode> foods = new ArrayList<>();
        Map<JsonNode, Integer> ranks = new IdentityHashMap<>();
        for (JsonNode item : catalogue.path("food")) {
            if ((status == null || contains(item.path("periods"), status)) && fits(item, ymType)) {
                int rank = 0;
                for (JsonNode tag : item.path("weidu")) {
                    rank += weidu.contains(tag.asText()) ? 1 : 0;
                }
                foods.add(item);
                ranks.put(item, rank);
            }
        }
        foods.sort(Comparator.comparing(ranks::get).reversed());
        ArrayNode answer = MAPPER.createArrayNode();
        int limit = "1".equals(r.get("preview")) ? Math.min(3, foods.size()) : foods.size();
        for (JsonNode item : foods.subList(0, limit)) {
            answer.add(item.path("name").asText()).add(item.path("effect").asText());
        }
        return answer;
    }

    /** MethodStaticsRoot: for each id, how many users keep a live thing of it (and of its type, if given). */
    private JsonNode treatmentStat(Request r) {
        JsonNode ids = r.json("treatmentids");
        if (ids == null || !ids.isArray()) {
            throw new Failure("1001", "缺少参数 treatmentids");
        }
        JsonNode withType = r.json("treatmentidswithtype");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        ObjectNode answer = ok();
        ArrayNode data = answer.putArray("data");
        for (JsonNode idNode : ids) {
            String id = idNode.asText();
            String type = withType == null ? null : withType.path(id).asText(null);
            int count = 0;
            for (Account account : accounts.values()) {
                for (ObjectNode thing : account.things.values()) {
                    if (id.equals(thing.path("type_id").asText()) && thing.path("status").asInt(1) != 0
                            && (type == null || type.equals(thing.path("type").asText()))) {
                        count++;
                        break;
                    }
                }
            }
            data.addObject().put("treatmentId", id).put("date", today).put("count", String.valueOf(count));
        }
        return answer;
    }

    private JsonNode avatarEvent(Request r) {
        Account account = r.user();
        for (ObjectNode event : r.needRows("data")) {
            events.add(event.put("uid", account == null ? null : account.uid));
        }
        return ok();
    }

    private JsonNode appScore(Request r) {
        Account account = r.auth();
        for (ObjectNode integral : r.needRows("appinfo")) {
            account.score += integral.path("num").asInt();
        }
        return ok().put("score", account.score);
    }

    /** Checks sign = md5(app + appversion + os + deviceid + date + key), as UploadService builds it. */
    private JsonNode errorLog(Request r) {
        String sign = md5(r.get("app") + r.get("appversion") + r.get("os") + r.get("deviceid") + r.get("date") + ERROR_LOG_SIGN_KEY);
        if (!sign.equals(r.need("sign"))) {
            throw new Failure("1006", "签名错误");
        }
        ObjectNode upload = r.asObject();
        upload.remove("errors");
        for (ObjectNode log : r.needRows("errors")) {
            errorLogs.add(log.setAll(upload));
        }
        return ok();
    }

    // ---- love (couple feature)

    /** LoveContentRoot: stars earned, the partner's unanswered messages with their answers, subjects and the partner. */
    private JsonNode love(Request r) {
        Account account = r.auth();
        Account partner = partnerOf(account);
        int sent = 0;
        for (ObjectNode love : loves) {
            sent += account.uid.equals(love.path("from").asText()) ? 1 : 0;
        }
        ObjectNode answer = ok().put("star", Math.min(5, sent));
        ArrayNode messages = answer.putArray("love_express_msg");
        Set<String> types = new HashSet<>();
        for (ObjectNode love : loves) {
            if (partner != null && partner.uid.equals(love.path("from").asText()) && !love.has("answer")) {
                messages.addObject().put("type", love.path("type").asText(null)).put("content", love.path("content").asText());
                types.add(love.path("type").asText());
            }
        }
        ArrayNode answers = answer.putArray("love_express_answer");
        for (JsonNode option : catalogue.path("love").path("answers")) {
            if (types.contains(option.path("type").asText())) {
                answers.add(option);
            }
        }
        JsonNode subjects = catalogue.path("love").path("subjects");
        int offset = subjects.size() == 0 ? 0 : account.loveLoads++ * 4 % subjects.size();
        ArrayNode shown = answer.putArray("love_express_subject");
        for (int i = 0; i < subjects.size(); i++) {
            shown.add(subjects.get((offset + i) % subjects.size()));
        }
        answer.set("relation_user", partner == null ? null : userJson(partner));
        return answer;
    }

    private JsonNode postLove(Request r) {
        Account account = r.auth();
        loves.add(MAPPER.createObjectNode().put("from", account.uid).put("type", r.get("type"))
                .put("content", r.need("love_express")).put("time", now()));
        return ok(account.partner == null ? "已保存，关联另一半后他就能看到" : "发送成功");
    }

    /** Answers the partner's oldest unanswered message of the given type. */
    private JsonNode postLoveAnswer(Request r) {
        Account account = r.auth();
        String content = r.need("love_express_answer"), type = r.get("type");
        for (ObjectNode love : loves) {
            if (love.path("from").asText().equals(account.partner) && !love.has("answer")
                    && (type == null || type.equals(love.path("type").asText()))) {
                love.put("answer", content).put("answertime", now());
                return ok("回复成功");
            }
        }
        throw new Failure("1005", "没有需要回复的表达");
    }

    // ---- comments

    private JsonNode postComment(Request r) {
        Account account = r.auth();
        String content = r.get("content", "").trim(), star = r.get("star", "0");
        int pid = (int) number(r.get("pid", "0"), "pid");
        if (content.isEmpty() && number(star, "star") <= 0) {
            throw new Failure("1001", "请填写内容");
        }
        if (pid != 0 && comment(String.valueOf(pid)) == null) {
            throw new Failure("1005", "评论不存在");
        }
        addComment(account, r.need("treatment_id"), r.get("ctype", "3"), star, content, pid,
                (int) number(r.get("category", "0"), "category"));
        return ok("发表成功");
    }

    /** CommentList of comment_id whose reply pages its replies from start; more is the next start or "0". */
    private JsonNode commentDetail(Request r) {
        ObjectNode comment = comment(r.need("comment_id"));
        if (comment == null) {
            throw new Failure("1005", "评论不存在");
        }
        List<ObjectNode> replies = new ArrayList<>();
        for (ObjectNode reply : comments) {
            if (comment.path("id").asText().equals(reply.path("parentid").asText())) {
                replies.add(reply);
            }
        }
        ObjectNode answer = withVote(comment, r.user()).put("code", "1000");
        page(answer.putObject("reply"), replies, (int) number(r.get("start", "0"), "start"), r.user());
        return answer;
    }

    /** TreatmentComment of a method (treatment_id, ctype): score and count, newest comments paged from start. */
    private JsonNode commentList(Request r) {
        String id = r.need("treatment_id"), ctype = r.get("ctype", "3");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode comment : comments) {
            if (isTop(comment, ctype, id)) {
                list.add(0, comment);
            }
        }
        ObjectNode answer = ok();
        answer.putObject("info").put("score", format(averageStar(ctype, id))).put("num", String.valueOf(list.size()));
        page(answer.putObject("comment"), list, (int) number(r.get("start", r.get("more", "0")), "start"), r.user());
        return answer;
    }

    /** vote carries the caller's state before the tap: true withdraws the vote, false adds it. */
    private JsonNode vote(Request r) {
        Account account = r.auth();
        String id = r.need("comment_id");
        if (comment(id) == null) {
            throw new Failure("1005", "评论不存在");
        }
        Set<String> voters = votes.computeIfAbsent(id, k -> new HashSet<>());
        if (Boolean.parseBoolean(r.get("vote"))) {
            voters.remove(account.uid);
        } else {
            voters.add(account.uid);
        }
        return ok().put("voteCount", voters.size());
    }

    // ---- invitation and module permissions

    /** Only for a user whose xman module is ready, as the app opens the invite only then. */
    private JsonNode inviteLink(Request r) {
        Account account = r.auth();
        if (!account.modules.contains("xman")) {
            throw new Failure("1007", "请先开启老公使用功能");
        }
        if (account.inviteCode == null) {
            account.inviteCode = newCode();
        }
        return ok().put("boyfriend_invite_link", baseUrl() + "/dym/relate/accept?invite=" + account.inviteCode);
    }

    /** Opening the invite link with one's token relates the two users as partners. */
    private JsonNode acceptInvite(Request r) {
        Account account = r.auth();
        Account inviter = invitedBy(r.need("invite"));
        if (inviter == null || !inviter.modules.contains("xman")) {
            throw new Failure("1005", "邀请链接无效");
        }
        if (inviter == account) {
            throw new Failure("1001", "不能关联自己");
        }
        for (Account old : new Account[]{partnerOf(inviter), partnerOf(account)}) {
            if (old != null) {
                old.partner = null;
            }
        }
        inviter.partner = account.uid;
        account.partner = inviter.uid;
        return ok("已与" + inviter.nickname + "关联");
    }

    private JsonNode emailInvite(Request r) {
        r.auth();
        String email = r.need("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure("1001", "邮箱格式错误");
        }
        mail(email, "邀请", r.need("invite_link"));
        return ok("邀请邮件已发送");
    }

    private JsonNode checkModule(Request r) {
        Account account = r.auth();
        String module = r.need("module");
        return ok().put("module", module).put("readyToUse", account.modules.contains(module));
    }

    /** The user's own codes (three for xman, made on the first request) and whether xman is ready. */
    private JsonNode redeemCodeList(Request r) {
        Account account = r.auth();
        while (account.codes.size() < 3) {
            String code = newCode();
            codes.put(code, MAPPER.createObjectNode().put("module", "xman").put("redeem_code", code)
                    .put("createtime", String.valueOf(now())).put("create_uid", Integer.parseInt(account.uid))
                    .put("use_uid", 0).put("status", 1));
            account.codes.add(code);
        }
        ObjectNode answer = ok().put("isXmanReadyToUse", account.modules.contains("xman"));
        ArrayNode list = answer.putArray("redeemCodes");
        for (String code : account.codes) {
            list.add(codes.get(code));
        }
        return answer;
    }

    /**
     * A module becomes ready only by redeeming an unused code (the user's own, as her list offers
     * it, or another user's). A refused code, an empty one too, is answered with code "1000" and
     * status "fail", whose message the app shows.
     */
    private JsonNode redeem(Request r) {
        Account account = r.auth();
        ObjectNode code = codes.get(r.get("redeemCode", "").trim());
        String refusal = code == null ? "邀请码无效"
                : code.path("status").asInt() != 1 ? "邀请码已被使用"
                : account.modules.contains(code.path("module").asText()) ? "你已开启此功能" : null;
        ObjectNode answer = ok().put("uid", account.uid).put("module", code == null ? null : code.path("module").asText())
                .put("redeemCodeStatus", code == null ? 0 : code.path("status").asInt());
        if (refusal != null) {
            return answer.put("status", "fail").put("message", refusal);
        }
        code.put("status", 2).put("use_uid", Integer.parseInt(account.uid)).put("usetime", String.valueOf(now()));
        account.modules.add(code.path("module").asText());
        return answer.put("status", "success").put("message", "验证成功").put("redeemCodeStatus", 2);
    }

    // ---- helpers

    private static ObjectNode ok() {
        return MAPPER.createObjectNode().put("code", "1000").put("message", "ok");
    }

    private static ObjectNode ok(String message) {
        return ok().put("message", message);
    }

    private static ObjectNode fail(String code, String message) {
        return MAPPER.createObjectNode().put("code", code).put("message", message);
    }

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextUid++));
        accounts.put(account.uid, account);
        return account;
    }

    private ObjectNode session(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uid);
        return ok().put("uid", account.uid).put("accesstoken", token);
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (!account.trial && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account byThird(String third, String thirdid) {
        for (Account account : accounts.values()) {
            if (!account.trial && thirdid.equals(account.thirdid) && (third == null || third.equals(account.third))) {
                return account;
            }
        }
        return null;
    }

    private Account trialOf(String device) {
        for (Account account : accounts.values()) {
            if (account.trial && device.equals(account.deviceid)) {
                return account;
            }
        }
        return null;
    }

    /** A User (or RelationUser) object: the stored period data plus identity; shortest/longest mirror the posted bounds. */
    private static ObjectNode userJson(Account account) {
        ObjectNode user = account.info.deepCopy().put("suid", account.uid).put("email", account.email)
                .put("loginname", account.email).put("nickname", account.nickname).put("avatar", account.avatar);
        return user.put("shortest", user.path("shortPeriodDays").asInt()).put("longest", user.path("longPeriodDays").asInt());
    }

    private ObjectNode recordRoot(Account account, long since) {
        ObjectNode answer = ok();
        ArrayNode list = answer.putArray("record");
        Set<String> dates = new TreeSet<>(account.records.keySet());
        dates.addAll(account.symptomLists.keySet());
        for (String date : dates) {
            if (account.stamps.getOrDefault(date, 0L) <= since) {
                continue;
            }
            ObjectNode record = account.records.containsKey(date) ? account.records.get(date).deepCopy()
                    : MAPPER.createObjectNode().put("date", date).put("suid", account.uid);
            ObjectNode symptoms = account.symptomLists.get(date);
            if (symptoms != null) {
                record.put("custom_records", symptoms.path("mySymptomRecord").asText(null));
            }
            list.add(record);
        }
        answer.put("client_last_modify_ymdtl", String.valueOf(lastStamp));
        answer.putArray("custom_symptom_name_uesd").addAll(account.symptoms.values());
        return answer;
    }

    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static ObjectNode latest(Map<String, ObjectNode> tests) {
        ObjectNode latest = null;
        for (ObjectNode test : tests.values()) {
            if (latest == null || test.path("testTime").asLong() >= latest.path("testTime").asLong()) {
                latest = test;
            }
        }
        return latest;
    }

    private static Double latestScore(Account account) {
        ObjectNode test = latest(account.ymTests);
        try {
            return test == null ? null : Double.valueOf(test.path("totalScore").asText());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ArrayNode keep(Map<String, ObjectNode> into, List<ObjectNode> rows, String key) {
        ArrayNode echo = MAPPER.createArrayNode();
        for (ObjectNode row : rows) {
            String id = row.path(key).asText("");
            if (id.isEmpty()) {
                throw new Failure("1001", "缺少 " + key);
            }
            into.put(id, row.put("has_local_change", 0));
            echo.add(row);
        }
        return echo;
    }

    private JsonNode catalogueItem(String type, String id) {
        for (JsonNode item : catalogue.path(type)) {
            if (id.equals(item.path("id").asText())) {
                return item;
            }
        }
        return null;
    }

    /** ctype as the app sends it: 1 treatment, 2 pianfang, 3 any other. */
    private static String ctype(String type) {
        return "treatment".equals(type) ? "1" : "pianfang".equals(type) ? "2" : "1".equals(type) || "2".equals(type) ? type : "3";
    }

    private static boolean isTop(ObjectNode comment, String type, String id) {
        return id.equals(comment.path("treatmentid").asText()) && ctype(type).equals(comment.path("ctype").asText())
                && "0".equals(comment.path("parentid").asText());
    }

    private List<ObjectNode> topComments(String type, String id) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode comment : comments) {
            if (isTop(comment, type, id)) {
                list.add(comment);
            }
        }
        return list;
    }

    private double averageStar(String type, String id) {
        double sum = 0;
        int count = 0;
        for (ObjectNode comment : topComments(type, id)) {
            double star = comment.path("star").asDouble();
            if (star > 0) {
                sum += star;
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private void addComment(Account account, String treatmentId, String ctype, String star, String content, int pid, int category) {
        comments.add(MAPPER.createObjectNode().put("id", String.valueOf(nextId++)).put("uid", account.uid)
                .put("nickname", account.nickname).put("avatar", account.avatar).put("treatmentid", treatmentId)
                .put("ctype", ctype).put("star", star).put("content", content).put("parentid", String.valueOf(pid))
                .put("category", category).put("addtime", String.valueOf(now())).put("replycount", "0"));
        ObjectNode parent = pid == 0 ? null : comment(String.valueOf(pid));
        if (parent != null) {
            parent.put("replycount", String.valueOf(parent.path("replycount").asInt() + 1));
        }
    }

    private ObjectNode comment(String id) {
        for (ObjectNode comment : comments) {
            if (id.equals(comment.path("id").asText())) {
                return comment;
            }
        }
        return null;
    }

    private ObjectNode withVote(ObjectNode comment, Account viewer) {
        Set<String> voters = votes.getOrDefault(comment.path("id").asText(), Collections.emptySet());
        ObjectNode copy = comment.deepCopy();
        copy.putObject("vote").put("commentId", comment.path("id").asText()).put("voteCount", voters.size())
                .put("isVoted", viewer != null && voters.contains(viewer.uid));
        return copy;
    }

    /** Fills a Comment {list, more} with list[start, start + PAGE_SIZE); more is the next start, "0" at the end. */
    private void page(ObjectNode into, List<ObjectNode> all, int start, Account viewer) {
        ArrayNode list = into.putArray("list");
        int end = Math.min(all.size(), Math.max(0, start) + PAGE_SIZE);
        for (int i = Math.max(0, start); i < end; i++) {
            list.add(withVote(all.get(i), viewer));
        }
        into.put("more", end < all.size() ? String.valueOf(end) : "0");
    }

    /** Ids with weights from a {id: count} object, an id array, or comma-separated ids (weight 1). */
    private static Map<Integer, Integer> weights(String text) {
        Map<Integer, Integer> weights = new LinkedHashMap<>();
        if (text == null || text.trim().isEmpty() || "null".equals(text)) {
            return weights;
        }
        try {
            JsonNode node = MAPPER.readTree(text);
            if (node.isObject()) {
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    weights.put(Integer.parseInt(entry.getKey().trim()), Math.max(1, entry.getValue().asInt()));
                }
                return weights;
            } else if (node.isArray()) {
                for (JsonNode id : node) {
                    weights.put(id.asInt(), 1);
                }
                return weights;
            }
        } catch (IOException | NumberFormatException e) {
            // not JSON: comma-separated ids below
        }
        for (String id : text.split("[,\\s]+")) {
            try {
                weights.put(Integer.parseInt(id.trim()), 1);
            } catch (NumberFormatException e) {
                throw new Failure("1001", "参数格式错误 " + text);
            }
        }
        return weights;
    }

    private static boolean contains(JsonNode values, String value) {
        for (JsonNode item : values) {
            if (value.equals(item.asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean intersects(JsonNode values, Set<Integer> wanted) {
        for (JsonNode item : values) {
            if (wanted.contains(item.asInt())) {
                return true;
            }
        }
        return false;
    }

    /** An entry without ymTypes suits every menstrual type. */
    private static boolean fits(JsonNode item, String ymType) {
        return item.path("ymTypes").size() == 0 || (ymType != null && contains(item.path("ymTypes"), ymType));
    }

    private static ArrayNode array(JsonNode item, String key) {
        return item.path(key).isArray() ? (ArrayNode) item.get(key) : MAPPER.createArrayNode();
    }

    private void mail(String to, String subject, String body) {
        outbox.add(MAPPER.createObjectNode().put("to", to).put("subject", subject).put("body", body).put("time", now()));
    }

    private String newCode() {
        String code;
        do {
            code = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.ENGLISH);
        } while (codes.containsKey(code) || invitedBy(code) != null);
        return code;
    }

    private Account invitedBy(String code) {
        for (Account account : accounts.values()) {
            if (code.equals(account.inviteCode)) {
                return account;
            }
        }
        return null;
    }

    private Account partnerOf(Account account) {
        return account.partner == null ? null : accounts.get(account.partner);
    }

    private static double number(String value, String key) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure("1001", "参数格式错误 " + key);
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.1f", value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
