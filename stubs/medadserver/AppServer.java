/*
 * Working replacement for the app's server (the address in Data.ServerUrl), which can't be had
 * here. It answers every command that the app posts, from its own state: users, institute types,
 * test categories, lessons with their chapters, exams, credit and the SMS codes sent. A plain data
 * file (seed.json beside this file, or another one handed to start) seeds it. It listens on a
 * loopback port only.
 *
 * The payment page is a billing service and is not rebuilt: every user's credit starts at 0 and
 * only a test's own call to addCredit raises it.
 */
package medadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppServer {
    public static final Path DEFAULT_SEED = Paths.get("stubs/medadserver/seed.json");
    /** The number that the validation SMS comes from; acv_CheckValidationCode.readCode listens for it. */
    public static final String SERVICE_NUMBER = "300012345678";

    public final SmsGateway sms = new SmsGateway();
    private final HttpServer http;
    private final JSONObject settings;
    private final JSONArray instituteTypes, testCategories, lessons;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> exams = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    private AppServer(Path seed) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        settings = data.getJSONObject("settings");
        instituteTypes = data.getJSONArray("instituteTypes");
        testCategories = data.getJSONArray("testCategories");
        lessons = data.getJSONArray("lessons");
        for (int i = 0; i < data.getJSONArray("users").length(); i++) {
            JSONObject user = data.getJSONArray("users").getJSONObject(i);
            user.put("Credit", 0);
            users.add(user);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server seeded from the given file on a free loopback port. */
    public static AppServer start(Path seed) throws IOException, JSONException {
        AppServer server = new AppServer(seed);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort()
                + "/WebServices/MobileApp.ashx";
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests only: stands in for a payment that the billing service would have made. */
    public synchronized void addCredit(String userid, int amount) throws JSONException {
        JSONObject user = user("id", userid);
        user.put("Credit", user.getInt("Credit") + amount);
    }

    /** The stored exam with that id, with the fields it was created from, or null. */
    public synchronized JSONObject exam(String id) {
        for (JSONObject exam : exams) {
            if (exam.optString("id").equals(id)) {
                return exam;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] reply;
        try {
            reply = handle(form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (JSONException | RuntimeException e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    synchronized String handle(Map<String, String> f) throws JSONException {
        String cmd = String.valueOf(f.get("cmd"));
        switch (cmd) {
            case "1": { // AsyncTask/Login
                JSONObject user = user("Userid", f.get("userid"));
                if (user == null || !user.getString("Password").equals(f.get("password"))) {
                    return new JSONObject().put("Userid", "null").toString();
                }
                JSONObject reply = new JSONObject();
                for (String key : new String[]{"id", "Userid", "UserType", "Personid", "Instituteid"}) {
                    reply.put(key, user.getString(key));
                }
                return reply.put("Validated", String.valueOf(user.getBoolean("Validated"))).toString();
            }
            case "6": { // FragmentDrawer.GetCredit
                JSONObject user = user("id", f.get("userid"));
                return user == null ? "0" : String.valueOf(user.getInt("Credit"));
            }
            case "7": // GetAppInfo
                return new JSONObject().put("AppVersionCode", settings.get("AppVersionCode")).toString();
            case "24": // GetSystemSetting
                return new JSONObject().put("MaxLessonQuestionCount", settings.get("MaxLessonQuestionCount")).toString();
            case "10": // acv_Signup.GetiTypesList
                return instituteTypes.toString();
            case "14": // CheckRegisterationData
            case "8": { // SignUp
                String taken = taken(f.get("userid"), f.get("mobilenumber"));
                if (!taken.isEmpty()) {
                    return new JSONObject().put("Code", "0").put("Content", taken).toString();
                }
                if (cmd.equals("14")) {
                    return new JSONObject().put("Code", "1").toString();
                }
                JSONObject user = new JSONObject();
                user.put("id", String.valueOf(nextId++));
                user.put("Personid", String.valueOf(nextId++));
                user.put("Userid", f.get("userid"));
                user.put("Password", f.get("password"));
                user.put("UserType", f.get("registertype"));
                user.put("Instituteid", "0");
                user.put("Name", f.get("name"));
                user.put("LastName", f.get("lastname"));
                user.put("MobileNumber", f.get("mobilenumber"));
                user.put("AgentCode", f.get("agentcode"));
                user.put("InstituteType", f.get("itype"));
                user.put("Validated", true);
                user.put("Credit", 0);
                users.add(user);
                return new JSONObject().put("Code", 1).toString();
            }
            case "12": { // SendSms
                String code = String.valueOf(10000 + random.nextInt(90000));
                smsCodes.put(f.get("mobilenumber"), code);
                sms.send(SERVICE_NUMBER, f.get("mobilenumber"), "کد تایید شما: " + code);
                return "1";
            }
            case "13": { // acv_CheckValidationCode.ValidateCode
                String code = String.valueOf(f.get("code")).replaceFirst("^code:", "");
                return String.valueOf(code.equals(smsCodes.get(f.get("mobilenumber"))));
            }
            case "15": { // acv_GetMobileNumber
                JSONObject owner = user("MobileNumber", f.get("mobilenumber"));
                if (f.containsKey("id")) {
                    return owner == null || owner.getString("id").equals(f.get("id")) ? "0" : "1";
                }
                return owner == null ? "0" : owner.getString("id");
            }
            case "16": { // acv_ChangePassword.ChangePassword
                JSONObject user = user("id", f.get("id"));
                user.put("Password", f.get("newpassword"));
                return new JSONObject().put("Userid", user.getString("Userid")).toString();
            }
            case "17": { // UpdateMobileNumber
                JSONObject user = user("id", f.get("id"));
                user.put("MobileNumber", f.get("mobilenumber"));
                user.put("Validated", true);
                return "1";
            }
            case "5": { // acv_ExamsList.GetExamsList
                JSONArray reply = new JSONArray();
                for (JSONObject exam : exams) {
                    if (exam.getString("userid").equals(f.get("userid"))) {
                        reply.put(new JSONObject().put("id", exam.getString("id")).put("Title", exam.getString("title")));
                    }
                }
                return reply.toString();
            }
            case "9": { // DeleteExams: one id, or ids wrapped in commas
                List<String> ids = Arrays.asList(String.valueOf(f.get("ids")).split(","));
                for (Iterator<JSONObject> it = exams.iterator(); it.hasNext(); ) {
                    if (ids.contains(it.next().getString("id"))) {
                        it.remove();
                    }
                }
                return "1";
            }
            case "2": // acv_SimpleExamLessonSelect
                return lessonsOf(null).toString();
            case "21": // acv_AdvancedExamLessonSelect: Catids with a trailing comma
                return lessonsOf(Arrays.asList(String.valueOf(f.get("tstcats")).split(","))).toString();
            case "3": // acv_SimpleExamLessonCatSelect
            case "22": { // acv_AdvancedExamLessenCatSelect
                String linkid = f.containsKey("linkid") ? f.get("linkid") : f.get("Linkid");
                for (int i = 0; i < lessons.length(); i++) {
                    if (lessons.getJSONObject(i).getString("Linkid").equals(linkid)) {
                        return lessons.getJSONObject(i).getJSONArray("chapters").toString();
                    }
                }
                return "[]";
            }
            case "20": // acv_AdvancedExamstCatSelect
                return testCategories.toString();
            case "4": // acv_SimpleExamOptions.CreateExam
            case "23": { // acv_AdvancedExamLessenCatSelect.CreateExam
                JSONObject user = user("id", f.get("userid"));
                if (user == null || user.getInt("Credit") <= 0) {
                    return "-1";
                }
                user.put("Credit", user.getInt("Credit") - 1);
                JSONObject exam = new JSONObject(f);
                exam.put("id", String.valueOf(nextId++));
                exams.add(exam);
                return exam.getString("id");
            }
            default:
                return "0";
        }
    }

    private JSONObject user(String key, String value) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString(key).equalsIgnoreCase(String.valueOf(value))) {
                return user;
            }
        }
        return null;
    }

    private String taken(String userid, String mobileNumber) throws JSONException {
        String Result = "";
        if (user("Userid", userid) != null) {
            Result = "این نام کاربری قبلا ثبت شده است. ";
        }
        if (user("MobileNumber", mobileNumber) != null) {
            Result += "این شماره موبایل قبلا ثبت شده است.";
        }
        return Result.trim();
    }

    /** The lessons of those test categories (all lessons for null), as the app's lesson lists read them. */
    private JSONArray lessonsOf(List<String> catids) throws JSONException {
        JSONArray Result = new JSONArray();
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            if (catids == null || catids.contains(lesson.getString("Catid"))) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"id", "Linkid", "Title", "Alias", "CatTitle"}) {
                    item.put(key, lesson.getString(key));
                }
                Result.put(item);
            }
        }
        return Result;
    }
}
