// Stand-in for the app's learning server, the remote service behind api.UserApi, api.InfoApi and
// api.ExerciseApi, which can't be had here. A small program of its own (JDK com.sun.net.httpserver
// and Gson only) that does the real work on this machine: accounts and tokens, exercises, tasks and
// their analysis, scoring of submits, history, statistics and rank, the wrong-answer book and
// favourites, homework, messages, feedback, avatars and the semester report, and it serves every
// file it names. Its data comes from one JSON file (data.json beside this file) and is kept in
// memory: every start reads the file afresh, and nothing is written back.
//
// Run: java -cp <gson jar> stubs/server/LearningServer.java [port] [data file]
// Tests: LearningServer server = LearningServer.start(8090, new File(LearningServer.DEFAULT_DATA));
//        ... server.stop();
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every reply is {status, msg, data}: status 1 with msg "SUCCESS" on success, 0 when the request
 * can't be done (unknown id, wrong password, empty input), -1 for an unknown user or a bad token,
 * 888 when an exercise is submitted a second time and 999 when there is nothing to recommend. Every
 * call but login checks token = MD5(userId + stored encrypted password).
 */
public class LearningServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private static final String SUCCESS = "SUCCESS";
    private static final int WRONG = 0;
    private static final int FAVORITE = 1;
    /** Analysis types: the wrong answers only, or all. */
    private static final int ANALYSIS_WRONG = 0;
    private static final int ANALYSIS_ALL = 2;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    private final File filesDir;
    private HttpServer http;
    private ExecutorService executor;
    /** "http://host:port/" of the request being answered; the addresses in replies start with it. */
    private String base;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> exercises = new LinkedHashMap<>();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> exerciseOfTask = new HashMap<>();
    private final Map<String, JsonObject> items = new HashMap<>();
    private final Map<String, JsonObject> taskOfItem = new HashMap<>();
    /** userId -> {exerciseId, finish_flag}; finish_flag "-1" new, "0" started, "1" submitted. */
    private final Map<String, JsonObject> recommends = new HashMap<>();
    private final List<JsonObject> homework = new ArrayList<>();
    private final Map<String, Set<String>> homeworkRead = new HashMap<>();
    /** userId -> exerciseId -> the stored submit. */
    private final Map<String, Map<String, Submit>> submits = new HashMap<>();
    /** userId -> [wrong-answer book, favourites], item ids in the order they came in. */
    private final Map<String, List<Set<String>>> itemLists = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, JsonObject> reports = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** Uploaded avatars, by the name they are served under in files/. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** One user's answers to one exercise, with the score of every item. */
    private static class Submit {
        String exerciseId;
        String time;
        Map<String, List<String>> answers = new LinkedHashMap<>();
        Map<String, Score> scores = new LinkedHashMap<>();
    }

    /** One score per blank: userScore and fullScore lists of the same length. */
    private static class Score {
        List<Integer> userScore = new ArrayList<>();
        List<Integer> fullScore = new ArrayList<>();
        int answered;

        int correct() {
            int n = 0;
            for (int i = 0; i < fullScore.size(); i++) {
                if (userScore.get(i).equals(fullScore.get(i))) {
                    n++;
                }
            }
            return n;
        }

        int points() {
            int n = 0;
            for (Integer s : userScore) {
                n += s;
            }
            return n;
        }
    }

    /** A request's parameters, from the query and a form or multipart body. */
    private static class Request {
        Map<String, String> params = new HashMap<>();
        String fileName;
        byte[] file;

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private LearningServer(int port, File dataFile) throws IOException {
        this.port = port;
        this.filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        load(dataFile);
    }

    /**
     * Loads the data file afresh and starts listening on 127.0.0.1:port.
     */
    public static LearningServer start(int port, File dataFile) throws IOException {
        LearningServer server = new LearningServer(port, dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "learning-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        start(port, data);
        System.out.println("Learning server on http://127.0.0.1:" + port + "/ with " + data.getPath());
    }

    /** MD5 of the UTF-8 bytes as lower-case hex, as the app's EncryptUtil.encrypt. */
    static String encrypt(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- data

    private void load(File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : array(data, "users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(str(user, "user_id"), user);
        }
        for (JsonElement e : array(data, "exercises")) {
            JsonObject exercise = e.getAsJsonObject();
            exercises.put(str(exercise, "exerciseId"), exercise);
            for (JsonElement t : array(exercise, "tasks")) {
                JsonObject task = t.getAsJsonObject();
                tasks.put(str(task, "taskId"), task);
                exerciseOfTask.put(str(task, "taskId"), exercise);
                for (JsonElement q : array(task, "itemList")) {
                    JsonObject question = q.getAsJsonObject();
                    items.put(str(question, "itemId"), question);
                    taskOfItem.put(str(question, "itemId"), task);
                }
            }
        }
        JsonObject recommendData = object(data, "recommends");
        for (Map.Entry<String, JsonElement> e : recommendData.entrySet()) {
            recommends.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : array(data, "homework")) {
            JsonObject work = e.getAsJsonObject();
            homework.add(work);
            for (JsonElement reader : array(work, "read_by")) {
                readSet(reader.getAsString()).add(str(work, "exercise_id"));
            }
        }
        for (JsonElement e : array(data, "submits")) {
            JsonObject s = e.getAsJsonObject();
            submit(str(s, "user_id"), str(s, "exerciseId"), answerMap(object(s, "answers")), str(s, "time"));
        }
        for (Map.Entry<String, JsonElement> e : object(data, "favorites").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                list(e.getKey(), FAVORITE).add(id.getAsString());
            }
        }
        for (JsonElement e : array(data, "messages")) {
            messages.add(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : object(data, "reports").entrySet()) {
            reports.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    private Set<String> readSet(String userId) {
        Set<String> set = homeworkRead.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            homeworkRead.put(userId, set);
        }
        return set;
    }

    private Set<String> list(String userId, int type) {
        List<Set<String>> lists = itemLists.get(userId);
        if (lists == null) {
            lists = new ArrayList<>();
            lists.add(new LinkedHashSet<String>());
            lists.add(new LinkedHashSet<String>());
            itemLists.put(userId, lists);
        }
        return lists.get(type);
    }

    private Map<String, Submit> submitsOf(String userId) {
        Map<String, Submit> map = submits.get(userId);
        if (map == null) {
            map = new LinkedHashMap<>();
            submits.put(userId, map);
        }
        return map;
    }

    /** The user's submit of the exercise that holds the task, or null. */
    private Submit submitOf(String userId, JsonObject task) {
        return submitsOf(userId).get(str(exerciseOfTask.get(str(task, "taskId")), "exerciseId"));
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            list.add(e.isJsonNull() ? "" : e.getAsString());
        }
        return list;
    }

    /** item id -> answer list; a single value counts as a list of one. */
    private static Map<String, List<String>> answerMap(JsonObject answers) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
            List<String> list = new ArrayList<>();
            if (e.getValue().isJsonArray()) {
                for (JsonElement a : e.getValue().getAsJsonArray()) {
                    list.add(a.isJsonNull() ? "" : a.getAsString());
                }
            } else if (!e.getValue().isJsonNull()) {
                list.add(e.getValue().getAsString());
            }
            map.put(e.getKey(), list);
        }
        return map;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- scoring

    /** An item has one blank per entry of its itemStem, as the app counts them. */
    private static int blanks(JsonObject question) {
        return Math.max(1, array(question, "itemStem").size());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Scores one item, one point per blank. A choice is right when its "true" entries sit where the
     * key's do; matching, sequencing and mm-hollow compare the option index of each stem; a text
     * answer matches the key word for word (spacing aside) or an alternative of the standard's
     * first section "alt1/alt2|n"; a piece of writing has no fixed key and gets its point once
     * written.
     */
    static Score score(JsonObject question, List<String> answer) {
        Score score = new Score();
        List<String> key = strings(question, "itemAnswer");
        String method = str(question, "method");
        if (answer == null) {
            answer = new ArrayList<>();
        }
        if (method.equals("mcq") || method.equals("mcq-hollow")) {
            boolean chosen = answer.contains("true");
            boolean right = chosen;
            for (int i = 0; i < Math.max(key.size(), answer.size()); i++) {
                boolean inKey = i < key.size() && "true".equals(key.get(i));
                boolean inAnswer = i < answer.size() && "true".equals(answer.get(i));
                if (inKey != inAnswer) {
                    right = false;
                }
            }
            score.fullScore.add(1);
            score.userScore.add(right ? 1 : 0);
            score.answered = chosen ? 1 : 0;
        } else if (method.equals("mm") || method.equals("sequencing") || method.equals("mm-hollow")) {
            for (int i = 0; i < blanks(question); i++) {
                String a = i < answer.size() ? answer.get(i) : "";
                boolean right = !isBlank(a) && i < key.size() && key.get(i).trim().equals(a.trim());
                score.fullScore.add(1);
                score.userScore.add(right ? 1 : 0);
                score.answered += isBlank(a) ? 0 : 1;
            }
        } else {
            String a = answer.isEmpty() ? "" : answer.get(0);
            boolean right;
            if (method.equals("writing")) {
                right = !isBlank(a);
            } else {
                right = !isBlank(a) && matchesText(a, key.isEmpty() ? "" : key.get(0), str(question, "itemStandard"));
            }
            score.fullScore.add(1);
            score.userScore.add(right ? 1 : 0);
            score.answered = isBlank(a) ? 0 : 1;
        }
        return score;
    }

    private static boolean matchesText(String answer, String key, String standard) {
        if (sameWords(answer, key)) {
            return true;
        }
        String[] sections = standard.split("#{10,}");
        if (sections.length > 0 && !isBlank(sections[0])) {
            String[] parts = sections[0].split("\\|");
            if (parts.length == 2 && parts[1].trim().matches("\\d+")) {
                for (String alternative : parts[0].split("/")) {
                    if (sameWords(answer, alternative)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean sameWords(String a, String b) {
        List<String> x = words(a);
        return !x.isEmpty() && x.equals(words(b));
    }

    private static List<String> words(String s) {
        List<String> list = new ArrayList<>();
        for (String w : s.trim().split("\\s+")) {
            if (!w.isEmpty()) {
                list.add(w);
            }
        }
        return list;
    }

    /**
     * Scores and stores answers, merging them into the user's earlier submit of the exercise if
     * there is one. A wrongly answered item enters the wrong-answer book; the recommendation of that
     * exercise is marked submitted.
     */
    private Submit submit(String userId, String exerciseId, Map<String, List<String>> answers, String time) {
        Map<String, Submit> mine = submitsOf(userId);
        Submit submit = mine.get(exerciseId);
        if (submit == null) {
            submit = new Submit();
            submit.exerciseId = exerciseId;
            mine.put(exerciseId, submit);
        }
        submit.time = time;
        submit.answers.putAll(answers);
        for (JsonElement t : array(exercises.get(exerciseId), "tasks")) {
            for (JsonElement q : array(t.getAsJsonObject(), "itemList")) {
                JsonObject question = q.getAsJsonObject();
                String itemId = str(question, "itemId");
                Score score = score(question, submit.answers.get(itemId));
                submit.scores.put(itemId, score);
                if (answers.containsKey(itemId) && score.answered > 0 && score.correct() < score.fullScore.size()) {
                    list(userId, WRONG).add(itemId);
                }
            }
        }
        JsonObject recommend = recommends.get(userId);
        if (recommend != null && str(recommend, "exerciseId").equals(exerciseId)) {
            recommend.addProperty("finish_flag", "1");
        }
        return submit;
    }

    private JsonObject report(JsonObject exercise, Submit submit) {
        JsonObject report = new JsonObject();
        report.addProperty("exerciseName", str(exercise, "exerciseName"));
        JsonArray results = new JsonArray();
        for (Map.Entry<String, Score> e : submit.scores.entrySet()) {
            JsonObject result = new JsonObject();
            result.addProperty("itemId", e.getKey());
            result.add("userScore", gson.toJsonTree(e.getValue().userScore));
            result.add("fullScore", gson.toJsonTree(e.getValue().fullScore));
            results.add(result);
        }
        report.add("results", results);
        return report;
    }

    private int blankCount(JsonObject exercise) {
        int n = 0;
        for (JsonElement t : array(exercise, "tasks")) {
            for (JsonElement q : array(t.getAsJsonObject(), "itemList")) {
                n += blanks(q.getAsJsonObject());
            }
        }
        return n;
    }

    private static int answered(Submit submit) {
        int n = 0;
        if (submit != null) {
            for (Score s : submit.scores.values()) {
                n += s.answered;
            }
        }
        return n;
    }

    private static int correct(Submit submit) {
        int n = 0;
        if (submit != null) {
            for (Score s : submit.scores.values()) {
                n += s.correct();
            }
        }
        return n;
    }

    private int points(String userId) {
        int n = 0;
        for (Submit submit : submitsOf(userId).values()) {
            for (Score s : submit.scores.values()) {
                n += s.points();
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject result(int status, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject ok(JsonElement data) {
        return result(1, SUCCESS, data);
    }

    private String fileUrl(String name) {
        return isBlank(name) ? "" : base + "files/" + name;
    }

    /** Puts the server's address in place of {files} in the texts of the data file. */
    private String files(String text) {
        return text.replace("{files}", base + "files/");
    }

    private JsonArray files(List<String> texts) {
        JsonArray array = new JsonArray();
        for (String text : texts) {
            array.add(files(text));
        }
        return array;
    }

    private JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.addProperty("user_id", str(user, "user_id"));
        view.addProperty("nickname", str(user, "nickname"));
        view.addProperty("avatar", fileUrl(str(user, "avatar")));
        return view;
    }

    /**
     * A question as the user sees it, with favoriteType and the answer the user submitted. The key,
     * the standard and the analysis come only with withKeys.
     */
    private JsonObject questionView(String userId, JsonObject task, JsonObject question, boolean withKeys) {
        String itemId = str(question, "itemId");
        JsonObject view = new JsonObject();
        view.addProperty("itemId", itemId);
        view.addProperty("taskId", str(task, "taskId"));
        view.addProperty("method", str(question, "method"));
        view.addProperty("subskill", str(question, "subskill"));
        view.addProperty("itemPrompt", str(question, "itemPrompt"));
        view.add("itemStem", files(strings(question, "itemStem")));
        view.add("itemOption", files(strings(question, "itemOption")));
        view.addProperty("favoriteType", list(userId, FAVORITE).contains(itemId) ? 1 : 0);
        Submit submit = submitOf(userId, task);
        List<String> userAnswer = new ArrayList<>();
        if (submit != null && submit.answers.containsKey(itemId)) {
            userAnswer = submit.answers.get(itemId);
        } else {
            // Not answered yet: one empty answer per blank, as the app starts its own lists.
            for (int i = 0; i < blanks(question); i++) {
                userAnswer.add("");
            }
        }
        view.add("userAnswer", gson.toJsonTree(userAnswer));
        if (withKeys) {
            view.add("itemAnswer", gson.toJsonTree(strings(question, "itemAnswer")));
            view.addProperty("itemStandard", str(question, "itemStandard"));
            view.addProperty("itemAnalysis", files(str(question, "itemAnalysis")));
        }
        return view;
    }

    /** A task with its items; only the items in onlyItems when that is given. */
    private JsonObject taskView(String userId, JsonObject task, boolean withKeys, Set<String> onlyItems) {
        JsonObject view = new JsonObject();
        view.addProperty("taskId", str(task, "taskId"));
        view.addProperty("taskName", str(task, "taskName"));
        view.addProperty("skill", str(task, "skill"));
        view.addProperty("instruction", files(str(task, "instruction")));
        view.addProperty("textContent", files(str(task, "textContent")));
        view.add("medias", files(strings(task, "medias")));
        JsonArray itemList = new JsonArray();
        for (JsonElement q : array(task, "itemList")) {
            JsonObject question = q.getAsJsonObject();
            if (onlyItems == null || onlyItems.contains(str(question, "itemId"))) {
                itemList.add(questionView(userId, task, question, withKeys));
            }
        }
        view.add("itemList", itemList);
        return view;
    }

    /** The answer sheet of every task (one item_stem entry per blank) and the first task whole. */
    private JsonObject exerciseView(String userId, JsonObject exercise) {
        JsonObject view = new JsonObject();
        view.addProperty("exerciseId", str(exercise, "exerciseId"));
        JsonArray sheets = new JsonArray();
        for (JsonElement t : array(exercise, "tasks")) {
            JsonObject task = t.getAsJsonObject();
            JsonObject sheet = new JsonObject();
            sheet.addProperty("taskId", str(task, "taskId"));
            JsonArray sheetItems = new JsonArray();
            for (JsonElement q : array(task, "itemList")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("item_id", str(question, "itemId"));
                JsonArray stems = files(strings(question, "itemStem"));
                if (stems.size() == 0) {
                    stems.add("");
                }
                item.add("item_stem", stems);
                sheetItems.add(item);
            }
            sheet.add("items", sheetItems);
            sheets.add(sheet);
        }
        view.add("sheets", sheets);
        JsonArray taskList = array(exercise, "tasks");
        if (taskList.size() > 0) {
            view.add("task", taskView(userId, taskList.get(0).getAsJsonObject(), false, null));
        }
        return view;
    }

    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        if (pageSize < 1) {
            return all;
        }
        int from = (Math.max(page, 1) - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String requestBase = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Request request = parse(exchange);
            JsonObject reply;
            synchronized (this) {
                base = requestBase;
                reply = call(path.substring(1), request);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        name = URLDecoder.decode(name, "UTF-8");
        byte[] body;
        synchronized (this) {
            body = uploads.get(name);
        }
        if (body == null) {
            File file = new File(filesDir, name);
            if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        String lower = name.toLowerCase();
        String type = "application/octet-stream";
        if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".wav")) {
            type = "audio/wav";
        } else if (lower.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (lower.endsWith(".pdf")) {
            type = "application/pdf";
        }
        send(exchange, 200, type, body);
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Plain fields go to params; the file part (Retrofit's "img") to file and fileName. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.fileName = fileName;
                request.file = content;
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- calls

    /**
     * Answers one call by its path, or null for an unknown path.
     */
    private JsonObject call(String name, Request r) {
        if (name.equals("user/login")) {
            return login(r);
        }
        String userId = r.get("userId");
        JsonObject user = users.get(userId);
        if (user == null || !encrypt(userId + str(user, "password")).equals(r.get("token"))) {
            return result(-1, "TOKEN ERROR", null);
        }
        switch (name) {
            case "user/modifyNickName":
                return modifyNickName(user, r);
            case "user/resetPassword":
                return resetPassword(user, r);
            case "user/saveFeedback":
                return saveFeedback(userId, r);
            case "user/uploadAvatar":
                return uploadAvatar(user, r);
            case "info/getMessages":
                return ok(gson.toJsonTree(page(messages, r.getInt("page", 1), r.getInt("pageSize", 10))));
            case "info/getRecommendStatic":
                return getRecommendStatic(userId);
            case "info/getHistoryList":
                return getHistoryList(userId, r);
            case "info/getRankList":
                return getRankList(userId, r);
            case "info/getFavoriteList":
                return getFavoriteList(userId, r);
            case "info/getReportUrl":
                return getReportUrl(userId);
            case "exercise/getExercise":
                return getExercise(userId, r.get("exerciseId"), false);
            case "exercise/getHomework":
                return getExercise(userId, r.get("exerciseId"), true);
            case "exercise/getTask":
                return getTask(userId, tasks.get(r.get("taskId")), false, ANALYSIS_ALL);
            case "exercise/getTaskByType":
                return getTask(userId, tasks.get(r.get("taskId")), true, r.getInt("type", ANALYSIS_ALL));
            case "exercise/getAnalysis":
                return getTask(userId, taskOfItem.get(r.get("itemId")), true, r.getInt("type", ANALYSIS_ALL));
            case "exercise/submitExercise":
                return submitExercise(userId, r, true);
            case "exercise/submitAnswers":
                return submitExercise(userId, r, false);
            case "exercise/getRecommend":
                return getRecommend(userId);
            case "exercise/startRecommendExercise":
                return startRecommendExercise(userId, r);
            case "exercise/getFavoriteDetail":
                return getFavoriteDetail(userId, r);
            case "exercise/getFavoriteTask":
                return getFavoriteTask(userId, r);
            case "exercise/addFavorite":
                return addFavorite(userId, r);
            case "exercise/deleteItem":
                return deleteItem(userId, r);
            case "exercise/getHomeworkList":
                return getHomeworkList(userId, r);
            case "exercise/markRead":
                return markRead(userId, r);
            default:
                return null;
        }
    }

    /** name is the user id; password the encrypted password; token MD5(name + password). */
    private JsonObject login(Request r) {
        String name = r.get("name");
        String password = r.get("password");
        JsonObject user = users.get(name);
        if (user == null || !str(user, "password").equals(password) || !encrypt(name + password).equals(r.get("token"))) {
            return result(0, "WRONG NAME OR PASSWORD", null);
        }
        return ok(userView(user));
    }

    private JsonObject modifyNickName(JsonObject user, Request r) {
        String nickname = r.get("nickname").trim();
        if (nickname.isEmpty()) {
            return result(0, "EMPTY NICKNAME", null);
        }
        user.addProperty("nickname", nickname);
        return ok(userView(user));
    }

    /** The new password comes encrypted; the next tokens are made from it. */
    private JsonObject resetPassword(JsonObject user, Request r) {
        String password = r.get("password");
        if (isBlank(password)) {
            return result(0, "EMPTY PASSWORD", null);
        }
        user.addProperty("password", password);
        return ok(new JsonPrimitive(""));
    }

    private JsonObject saveFeedback(String userId, Request r) {
        String text = r.get("feedback");
        if (isBlank(text)) {
            return result(0, "EMPTY FEEDBACK", null);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", userId);
        entry.addProperty("time", now());
        entry.addProperty("feedback", text);
        feedback.add(entry);
        return ok(new JsonPrimitive(""));
    }

    private JsonObject uploadAvatar(JsonObject user, Request r) {
        if (r.file == null || r.file.length == 0) {
            return result(0, "NO IMAGE", null);
        }
        String fileName = r.fileName == null ? "" : r.fileName;
        String extension = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = "avatars/" + str(user, "user_id") + "-" + (uploads.size() + 1) + extension;
        uploads.put(name, r.file);
        user.addProperty("avatar", name);
        return ok(userView(user));
    }

    /**
     * total, totalFinish and totalCorrect count the blanks of every submit; count, finish and
     * correct those of the recommended exercise.
     */
    private JsonObject getRecommendStatic(String userId) {
        int total = 0;
        int totalFinish = 0;
        int totalCorrect = 0;
        for (Submit submit : submitsOf(userId).values()) {
            total += blankCount(exercises.get(submit.exerciseId));
            totalFinish += answered(submit);
            totalCorrect += correct(submit);
        }
        JsonObject data = new JsonObject();
        JsonObject recommend = recommends.get(userId);
        if (recommend != null) {
            Submit submit = submitsOf(userId).get(str(recommend, "exerciseId"));
            data.addProperty("count", blankCount(exercises.get(str(recommend, "exerciseId"))));
            data.addProperty("finish", answered(submit));
            data.addProperty("correct", correct(submit));
        } else {
            data.addProperty("count", 0);
            data.addProperty("finish", 0);
            data.addProperty("correct", 0);
        }
        data.addProperty("total", total);
        data.addProperty("totalFinish", totalFinish);
        data.addProperty("totalCorrect", totalCorrect);
        return ok(data);
    }

    /** The user's submits, the latest first. */
    private JsonObject getHistoryList(String userId, Request r) {
        List<Submit> list = new ArrayList<>(submitsOf(userId).values());
        Collections.sort(list, new Comparator<Submit>() {
            @Override
            public int compare(Submit a, Submit b) {
                return b.time.compareTo(a.time);
            }
        });
        JsonArray data = new JsonArray();
        for (Submit submit : page(list, r.getInt("page", 1), r.getInt("pageSize", 10))) {
            JsonObject exercise = exercises.get(submit.exerciseId);
            JsonObject history = new JsonObject();
            history.addProperty("exercise_id", submit.exerciseId);
            history.addProperty("exercise_name", str(exercise, "exerciseName"));
            history.addProperty("skill", str(exercise, "skill"));
            history.addProperty("recommend_date", submit.time.length() >= 16 ? submit.time.substring(0, 16) : submit.time);
            data.add(history);
        }
        return ok(data);
    }

    /** Users ordered by the points of all their submits; ranks count from 1. */
    private JsonObject getRankList(String userId, Request r) {
        final Map<String, Integer> totals = new HashMap<>();
        List<String> ids = new ArrayList<>(users.keySet());
        for (String id : ids) {
            totals.put(id, points(id));
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byTotal = totals.get(b).compareTo(totals.get(a));
                return byTotal != 0 ? byTotal : a.compareTo(b);
            }
        });
        int pageIndex = r.getInt("page", 1);
        int pageSize = r.getInt("pageSize", 10);
        JsonArray sheets = new JsonArray();
        int first = (Math.max(pageIndex, 1) - 1) * Math.max(pageSize, 0);
        List<String> shown = page(ids, pageIndex, pageSize);
        for (int i = 0; i < shown.size(); i++) {
            JsonObject user = users.get(shown.get(i));
            JsonObject sheet = new JsonObject();
            sheet.addProperty("user_id", shown.get(i));
            sheet.addProperty("nickname", str(user, "nickname"));
            sheet.addProperty("avatar", fileUrl(str(user, "avatar")));
            sheet.addProperty("ranks", String.valueOf(first + i + 1));
            sheet.addProperty("total", String.valueOf(totals.get(shown.get(i))));
            sheets.add(sheet);
        }
        JsonObject rank = new JsonObject();
        rank.addProperty("user_id", userId);
        rank.addProperty("ranks", String.valueOf(ids.indexOf(userId) + 1));
        rank.addProperty("total", String.valueOf(totals.get(userId)));
        rank.addProperty("totalNum", String.valueOf(ids.size()));
        rank.add("sheets", sheets);
        return ok(rank);
    }

    /** Item counts of the list by the skill of their task, skills in data order. */
    private JsonObject getFavoriteList(String userId, Request r) {
        int type = r.getInt("favoriteType", -1);
        if (type != WRONG && type != FAVORITE) {
            return result(0, "WRONG TYPE", null);
        }
        Set<String> list = list(userId, type);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject task : tasks.values()) {
            for (JsonElement q : array(task, "itemList")) {
                if (list.contains(str(q.getAsJsonObject(), "itemId"))) {
                    String skill = str(task, "skill");
                    counts.put(skill, counts.containsKey(skill) ? counts.get(skill) + 1 : 1);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("count", String.valueOf(e.getValue()));
            entry.addProperty("skill", e.getKey());
            data.add(entry);
        }
        return ok(data);
    }

    /** The address of the user's report PDF, "" when there is none. */
    private JsonObject getReportUrl(String userId) {
        JsonObject report = reports.get(userId);
        JsonObject data = new JsonObject();
        data.addProperty("grade", report == null ? "" : str(report, "grade"));
        data.addProperty("url", report == null ? "" : fileUrl(str(report, "file")));
        return ok(data);
    }

    private boolean isHomework(String exerciseId) {
        for (JsonObject work : homework) {
            if (str(work, "exercise_id").equals(exerciseId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject getExercise(String userId, String exerciseId, boolean homeworkOnly) {
        JsonObject exercise = exercises.get(exerciseId);
        if (exercise == null || (homeworkOnly && !isHomework(exerciseId))) {
            return result(0, "NO EXERCISE", null);
        }
        return ok(exerciseView(userId, exercise));
    }

    /**
     * With keys for the analysis calls. Type 0 (wrong answers) keeps only the items that the user's
     * submit of the exercise scored as not fully right, unanswered ones included, and writings, which
     * the report marks neither right nor wrong and whose screen asks type 0 for its sample; 2 (all)
     * keeps the task whole.
     */
    private JsonObject getTask(String userId, JsonObject task, boolean withKeys, int type) {
        if (task == null) {
            return result(0, "NO TASK", null);
        }
        Set<String> onlyItems = null;
        if (type == ANALYSIS_WRONG) {
            onlyItems = new LinkedHashSet<>();
            Submit submit = submitOf(userId, task);
            for (JsonElement q : array(task, "itemList")) {
                JsonObject question = q.getAsJsonObject();
                String itemId = str(question, "itemId");
                Score score = submit == null ? null : submit.scores.get(itemId);
                if (score == null || score.correct() < score.fullScore.size()
                        || str(question, "method").equals("writing")) {
                    onlyItems.add(itemId);
                }
            }
        }
        return ok(taskView(userId, task, withKeys, onlyItems));
    }

    /**
     * answers is a JSON object, item id -> answer list. submitExercise takes one submit of an
     * exercise and answers 888 to the next; submitAnswers (writing) may send its text again.
     */
    private JsonObject submitExercise(String userId, Request r, boolean once) {
        String exerciseId = r.get("exerciseId");
        JsonObject exercise = exercises.get(exerciseId);
        if (exercise == null) {
            return result(0, "NO EXERCISE", null);
        }
        if (once && submitsOf(userId).containsKey(exerciseId)) {
            return result(888, "SUBMITTED", null);
        }
        Map<String, List<String>> answers;
        try {
            answers = answerMap(JsonParser.parseString(r.get("answers")).getAsJsonObject());
        } catch (RuntimeException e) {
            return result(0, "BAD ANSWERS", null);
        }
        Submit submit = submit(userId, exerciseId, answers, now());
        return ok(report(exercise, submit));
    }

    /**
     * 999 when the user has no recommendation; 0 when the user's recommendation names no exercise
     * (none for today).
     */
    private JsonObject getRecommend(String userId) {
        JsonObject recommend = recommends.get(userId);
        JsonObject exercise = recommend == null ? null : exercises.get(str(recommend, "exerciseId"));
        if (exercise == null) {
            return recommend == null ? result(999, "NO EXERCISE", null) : result(0, "NONE TODAY", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("exerciseId", str(exercise, "exerciseId"));
        data.addProperty("exerciseName", str(exercise, "exerciseName"));
        data.addProperty("skill", str(exercise, "skill"));
        data.addProperty("count", blankCount(exercise));
        data.addProperty("finish", answered(submitsOf(userId).get(str(exercise, "exerciseId"))));
        data.addProperty("finish_flag", str(recommend, "finish_flag"));
        JsonArray taskList = new JsonArray();
        for (JsonElement t : array(exercise, "tasks")) {
            taskList.add(taskView(userId, t.getAsJsonObject(), false, null));
        }
        data.add("tasks", taskList);
        return ok(data);
    }

    /** Marks the recommendation started ("0") unless it is already started or submitted. */
    private JsonObject startRecommendExercise(String userId, Request r) {
        JsonObject recommend = recommends.get(userId);
        if (recommend == null || !str(recommend, "exerciseId").equals(r.get("exerciseId"))) {
            return result(0, "NOT RECOMMENDED", null);
        }
        if (str(recommend, "finish_flag").equals("-1")) {
            recommend.addProperty("finish_flag", "0");
        }
        return ok(new JsonPrimitive(""));
    }

    /** The tasks of one skill that hold items of the list, paged: their ids and the first whole. */
    private JsonObject getFavoriteDetail(String userId, Request r) {
        int type = r.getInt("favoriteType", -1);
        if (type != WRONG && type != FAVORITE) {
            return result(0, "WRONG TYPE", null);
        }
        Set<String> list = list(userId, type);
        List<String> taskIds = new ArrayList<>();
        for (JsonObject task : tasks.values()) {
            if (!str(task, "skill").equals(r.get("skill"))) {
                continue;
            }
            for (JsonElement q : array(task, "itemList")) {
                if (list.contains(str(q.getAsJsonObject(), "itemId"))) {
                    taskIds.add(str(task, "taskId"));
                    break;
                }
            }
        }
        List<String> shown = new ArrayList<>(page(taskIds, r.getInt("page", 1), r.getInt("pageSize", 10)));
        JsonObject data = new JsonObject();
        data.addProperty("totalTask", String.valueOf(taskIds.size()));
        data.add("taskIds", gson.toJsonTree(shown));
        if (!shown.isEmpty()) {
            data.add("task0", taskView(userId, tasks.get(shown.get(0)), true, list));
        }
        return ok(data);
    }

    private JsonObject getFavoriteTask(String userId, Request r) {
        int type = r.getInt("favoriteType", -1);
        JsonObject task = tasks.get(r.get("taskId"));
        if (task == null || (type != WRONG && type != FAVORITE)) {
            return result(0, "NO TASK", null);
        }
        return ok(taskView(userId, task, true, list(userId, type)));
    }

    private JsonObject addFavorite(String userId, Request r) {
        String itemId = r.get("itemId");
        if (!items.containsKey(itemId)) {
            return result(0, "NO ITEM", null);
        }
        list(userId, FAVORITE).add(itemId);
        return ok(new JsonPrimitive(""));
    }

    /** Removes the item from the wrong-answer book (favoriteType 0) or the favourites (1). */
    private JsonObject deleteItem(String userId, Request r) {
        int type = r.getInt("favoriteType", -1);
        if ((type != WRONG && type != FAVORITE) || !list(userId, type).remove(r.get("itemId"))) {
            return result(0, "NOT IN LIST", null);
        }
        return ok(new JsonPrimitive(""));
    }

    /**
     * finish_flag "-1" unread, "0" read, "1" submitted; finish counts the answered blanks of the
     * submit, total the blanks of the exercise.
     */
    private JsonObject getHomeworkList(String userId, Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject work : page(homework, r.getInt("page", 1), r.getInt("pageSize", 5))) {
            String exerciseId = str(work, "exercise_id");
            Submit submit = submitsOf(userId).get(exerciseId);
            JsonObject row = new JsonObject();
            row.addProperty("create_time", str(work, "create_time"));
            row.addProperty("exercise_id", exerciseId);
            row.addProperty("exercise_name", str(work, "exercise_name"));
            row.addProperty("creator", str(work, "creator"));
            row.addProperty("begin_date", str(work, "begin_date"));
            row.addProperty("end_date", str(work, "end_date"));
            row.addProperty("exercise_paper_id", str(work, "exercise_paper_id"));
            row.addProperty("submit_time", submit == null ? "" : submit.time);
            row.addProperty("finish_flag", submit != null ? "1" : readSet(userId).contains(exerciseId) ? "0" : "-1");
            row.addProperty("finish", answered(submit));
            row.addProperty("total", blankCount(exercises.get(exerciseId)));
            data.add(row);
        }
        return ok(data);
    }

    private JsonObject markRead(String userId, Request r) {
        String exerciseId = r.get("exerciseId");
        if (!isHomework(exerciseId)) {
            return result(0, "NO HOMEWORK", null);
        }
        readSet(userId).add(exerciseId);
        return ok(new JsonPrimitive(""));
    }
}
