/*
 * Stands in for the app's backend, which cannot be reached here: the registration service (uriset.ashx), the
 * AndroidHandlers/*.ashx calls, the JSON registration API, whatever PostJSON and httpComms are pointed at, and the
 * download calls (FileGetter, People, Documents) and AutoUpdate's (publicreleases/<name>: the file of that name in
 * <data folder>/publicreleases, 404 when none). Used for runs and tests on this machine (127.0.0.1 only).
 * Every reply is computed from the request, the data folder (stubs/server/data/*.json: profiles with PINs,
 * devices, people, companies, templates, lookups, data subjects, tasks...) and the state kept here (devices and
 * their authorisation, every form received). Admin calls: /admin/authorise (deviceid), /admin/received (endpoint).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String FIELD = "{isactive:true,lookupid:'',hasnote:false,ismandatory:false,fieldsize:50,"
            + "allowmultiple:false,hascondition:false,conditionoperand:'=',conditionvalue:'',dimx:0,dimy:0,"
            + "remember:false,remembernote:false,bAllowAdditionalNumeric:false,AdditionalNumericQuestion:'',"
            + "allowocr:false,tf:'',tr:'',displayconfiguration:1,nt:'Notes',mrd:false,version:1}";
    private static final String TEMPLATE = "{Type:'00000000-0000-0000-0000-000000000001',subjectheaderid:'',"
            + "isactive:true,autofinalize:0,allowadhoc:1,enableflow:0,Details:[]}";
    private static final String LOOKUP = "{pid:'',isactive:true,code:'',ival:0,dval:0,Options:[]}";
    private static final String OPTION = "{pid:'',isActive:true,OptionEnablesPhoto:false,displayconfiguration:1,"
            + "code:'',ival:0,dval:0}";
    private static final String TASK = "{notes:'',addref1:'',addref2:'',addref3:'',addref4:'',addref5:'',addref6:'',"
            + "addref7:'',tl1:'',tl2:'',tl3:'',ExecutesInSequence:1,hasgps:1,Actions:[]}";
    private static final String ACTION = "{Finalise:false,Routable:false,AutoPostBack:false,Waypoints:[]}";
    // Template flags that XMLTemplatesParser reads as integers; operators by their code there.
    private static final List<String> INT_FLAGS = Arrays.asList("hascondition", "remember", "remembernote",
            "bAllowAdditionalNumeric", "allowocr", "mrd");
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", ">", "<", ">=", "<=");

    private final JSONObject data = new JSONObject();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final File releases;
    private HttpServer http;
    private ExecutorService threads;

    public BackendServer(File dataDir) {
        releases = new File(dataDir, "publicreleases");
        try {
            File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
            Arrays.sort(files);
            for (File f : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (String k : keys(part)) data.put(k, part.get(k));
            }
            fill(list("templates"), TEMPLATE, "Details", FIELD);
            fill(list("lookups"), LOOKUP, "Options", OPTION);
            fill(list("tasks"), TASK.replace("{", "{taskdate:'" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "',"), "Actions", ACTION);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        threads = Executors.newCachedThreadPool();
        http.setExecutor(threads);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public JSONObject data() {
        return data;
    }

    public synchronized List<Map<String, String>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, Collections.emptyList()));
    }

    public synchronized void authorise(String deviceId) {
        JSONObject d = find("devices", "id", deviceId);
        if (d != null) put(d, "authorised", true);
    }

    public static void main(String[] args) {
        BackendServer s = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at " + s.baseUrl() + ", registration service " + s.baseUrl() + "uriset.ashx");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".ashx", "");
        if (path.startsWith("/publicreleases/")) { // the release package, looked up in that folder only
            File apk = new File(releases, name);
            if (apk.isFile()) ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(apk.isFile() ? 200 : 404, apk.isFile() ? apk.length() : -1);
            if (apk.isFile()) Files.copy(apk.toPath(), ex.getResponseBody());
            ex.close();
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.contains("json") ? jsonForm(body) : form(body);
        if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
        String reply;
        synchronized (this) {
            try {
                if (path.startsWith("/admin/")) {
                    reply = admin(name, form);
                } else {
                    received.computeIfAbsent(name, k -> new ArrayList<>()).add(form);
                    reply = reply(name, form);
                }
            } catch (JSONException e) {
                reply = "error " + e.getMessage();
            }
        }
        if (reply == null) { // refused without an answer
            ex.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/xml" : reply.startsWith("[")
                || reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String admin(String name, Map<String, String> f) throws JSONException {
        if (name.equals("authorise")) {
            authorise(f.get("deviceid"));
            return find("devices", "id", f.get("deviceid")) != null ? "1" : "0";
        }
        JSONArray out = new JSONArray();
        for (Map<String, String> m : received(f.get("endpoint"))) out.put(new JSONObject(m));
        return name.equals("received") ? out.toString() : list("devices").toString();
    }

    private String reply(String name, Map<String, String> f) throws JSONException {
        JSONObject device = find("devices", "id", f.containsKey("Device_ID") ? f.get("Device_ID") : f.get("deviceid"));
        List<String> companies = companiesOf(device);
        List<String> asked = companies.contains(f.get("companyid")) ? Collections.singletonList(f.get("companyid"))
                : Collections.<String>emptyList(); // a company of the device's profile
        switch (name) {
            case "uriset": // the registration service: a known PIN gives this server's address
                return find("profiles", "pin", f.get("pin")) != null ? baseUrl() : null;
            case "ProfileRegister": {
                JSONObject d = register(f.get("profilepin"), f.get("imei"), f.get("friendlyname"));
                return d == null ? "0" : d.getString("profile") + "|" + d.getString("id");
            }
            case "GetDeviceRegistration": {
                JSONObject d = register(f.get("profilepin"), f.get("imei"), f.get("friendlyname"));
                return new JSONObject().put("DeviceID", d == null ? "" : d.getString("id"))
                        .put("ProfileID", d == null ? "" : d.getString("profile"))
                        .put("SubscriptionActive", d != null).put("Success", d != null).toString();
            }
            case "ProfileAuthenticated":
                return device != null && device.optBoolean("authorised") ? "1" : "0";
            case "Company": {
                StringBuilder sb = new StringBuilder();
                for (String c : companies) sb.append(sb.length() > 0 ? ":" : "").append(c).append(",")
                        .append(find("companies", "id", c).getString("name"));
                return sb.toString();
            }
            case "LookupHeader":
                return xml("result", "record", byCompany("lookups", asked),
                        "pid", "parentid", "isactive", "active", "Options", "options", "oid", "optionid", "optionName",
                        "optionname", "isActive", "optionactive", "OptionEnablesPhoto", "optionphoto", "company", "");
            case "Templates":
                return xml("templateresult", "templateheader", byCompany("templates", asked),
                        "TemplateHeader_ID", "id", "TemplateName", "name", "Type", "type",
                        "Details", "fields", "company", "");
            case "DataSubjects":
                return xml("result", "record", byCompany("subjects", asked),
                        "descr", "description", "isactive", "active", "company", "companyid");
            case "DataSubjectCreate":
                if (device != null && find("subjects", "id", f.get("id")) == null) {
                    list("subjects").put(new JSONObject().put("id", f.get("id")).put("name", f.get("name"))
                            .put("descr", f.get("description")).put("isactive", true).put("parentid", f.get("parent"))
                            .put("company", f.get("companyid")));
                }
                return device != null ? "success" : "unknown device";
            case "People": {
                JSONArray out = new JSONArray();
                for (JSONObject p : objects(list("people")))
                    if (device != null && p.optString("profile").equals(device.getString("profile"))) out.put(p);
                return out.toString();
            }
            case "FileGetter":
                if ("Templates".equals(f.get("kind"))) return companiesJson(companies);
                return documents(f.get("kind"), companies, f.get("userid"), device);
            case "Documents":
                return documents(f.get("kind"), companies, f.get("userid"), device);
            case "DataHeaderCreate": // the digest, a record with its lines Java-serialised, kept also as JSON
                f.put("record", unpack(f.get("digest")));
            default: // uploads (versions, tokens, errors, headers, GPS fixes, ETAs) and other calls: kept in received
                return device != null || !f.containsKey("deviceid") ? "success" : "unknown device";
        }
    }

    // A Base64, Java-serialised object (PrepareDataForOutput's, whose classes are on this class path) as JSON of its
    // public fields; "" when there is none.
    private static String unpack(String digest) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(digest)))) {
            return json(in.readObject()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Object json(Object o) throws Exception {
        if (o == null || o instanceof String) return o == null ? JSONObject.NULL : o;
        if (o instanceof List) {
            JSONArray a = new JSONArray();
            for (Object x : (List<?>) o) a.put(json(x));
            return a;
        }
        JSONObject j = new JSONObject();
        for (java.lang.reflect.Field f : o.getClass().getFields()) j.put(f.getName(), json(f.get(o)));
        return j;
    }

    private JSONObject register(String pin, String imei, String friendlyName) throws JSONException {
        JSONObject p = find("profiles", "pin", pin);
        if (p == null) return null;
        JSONObject d = null;
        for (JSONObject x : objects(list("devices")))
            if (x.optString("imei").equals(imei) && x.getString("profile").equals(p.getString("id"))) d = x;
        if (d == null) {
            String id = UUID.nameUUIDFromBytes((p.getString("id") + "|" + imei).getBytes(StandardCharsets.UTF_8)).toString();
            d = new JSONObject().put("id", id.toUpperCase()).put("imei", imei).put("profile", p.getString("id"))
                    .put("authorised", p.optBoolean("autoAuthorise"));
            list("devices").put(d);
        }
        return d.put("name", friendlyName);
    }

    private List<String> companiesOf(JSONObject device) throws JSONException {
        List<String> out = new ArrayList<>();
        JSONObject p = device == null ? null : find("profiles", "id", device.getString("profile"));
        JSONArray a = p == null ? new JSONArray() : p.getJSONArray("companies");
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    // The companies with their templates and lookup headers, for JSON__MainDownloader.Decode_Company.
    private String companiesJson(List<String> companies) throws JSONException {
        JSONArray out = new JSONArray();
        for (String c : companies) {
            List<String> one = Collections.singletonList(c);
            JSONArray templates = copy(byCompany("templates", one)), lookups = copy(byCompany("lookups", one));
            for (JSONObject t : objects(templates))
                for (JSONObject d : objects(t.getJSONArray("Details")))
                    d.put("imagecount", count("questionimages", d.getString("detailid")));
            for (JSONObject l : objects(lookups)) {
                JSONArray images = new JSONArray();
                for (JSONObject o : objects(l.getJSONArray("Options"))) images.put(count("optionimages", o.getString("oid")));
                l.put("itemcount", l.getJSONArray("Options").length()).put("imagecount", images);
            }
            out.put(new JSONObject().put("Company_ID", c).put("CompanyName", find("companies", "id", c).getString("name"))
                    .put("Templates", templates).put("Lookups", lookups));
        }
        return out.toString();
    }

    // What Communicator_FileGetter fetches for one user of the device, each kind for its reader.
    private String documents(String kind, List<String> companies, String userId, JSONObject device) throws JSONException {
        JSONArray tasks = new JSONArray(), actions = new JSONArray(), waypoints = new JSONArray();
        JSONArray options = new JSONArray(), types = copy(byCompany("subjecttypes", companies));
        for (JSONObject t : objects(byCompany("tasks", companies))) {
            if (!t.optString("user").equals(userId)) continue;
            tasks.put(t);
            for (JSONObject a : objects(t.getJSONArray("Actions"))) {
                actions.put(new JSONObject(a.toString()).put("TaskID", t.getString("id")));
                for (JSONObject w : objects(a.getJSONArray("Waypoints")))
                    waypoints.put(new JSONObject(w.toString()).put("ActionID", a.getString("ActionID")));
            }
        }
        for (JSONObject l : objects(byCompany("lookups", companies)))
            for (JSONObject o : objects(l.getJSONArray("Options"))) options.put(new JSONObject(o.toString()).put("lookupid", l.getString("id")));
        for (JSONObject t : objects(types)) {
            JSONArray contents = new JSONArray();
            for (JSONObject s : objects(list("subjects"))) if (s.optString("parentid").equals(t.getString("id"))) contents.put(s);
            t.put("SubjectContents", contents).put("Company_ID", t.getString("company"));
        }
        switch (kind == null ? "" : kind) {
            case "tasks":
                return xml("tasks", "task", tasks, "company", "compid", "user", "", "Actions", "");
            case "customers":
                return xml("custs", "cust", byCompany("customers", companies), "company", "compid");
            case "taskactions":
                return actions.toString();
            case "waypoints":
                return waypoints.toString();
            case "lookupoptions":
                return options.toString();
            case "datasubjects":
                return types.toString();
            case "devicegroupsetup":
                JSONObject p = device == null ? null : find("profiles", "id", device.getString("profile"));
                return p == null ? "{}" : p.getJSONObject("devicegroupsetup").toString();
            default: // taskgroups, taskcontainers, questionflow, questionimages, optionimages, preloads
                return data.has(kind) ? byCompany(kind, companies).toString() : "[]";
        }
    }

    private static String xml(String root, String item, JSONArray items, String... names) throws JSONException {
        Map<String, String> renames = new HashMap<>();
        for (int i = 0; i < names.length; i += 2) renames.put(names[i], names[i + 1]);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">");
        for (int i = 0; i < items.length(); i++) element(sb, item, items.get(i), renames);
        return sb.append("</").append(root).append(">").toString();
    }

    private static void element(StringBuilder sb, String tag, Object v, Map<String, String> renames) throws JSONException {
        if (tag.isEmpty()) return;
        sb.append('<').append(tag).append('>');
        if (v instanceof JSONObject) {
            for (String k : keys((JSONObject) v))
                element(sb, renames.getOrDefault(k, k), ((JSONObject) v).get(k), renames);
        } else if (v instanceof JSONArray) { // <fields><field>, <options><option>
            for (int i = 0; i < ((JSONArray) v).length(); i++)
                element(sb, tag.substring(0, tag.length() - 1), ((JSONArray) v).get(i), renames);
        } else {
            String text = String.valueOf(v);
            if (v instanceof Boolean && INT_FLAGS.contains(tag)) text = (Boolean) v ? "1" : "0";
            if (tag.equals("conditionoperand")) text = String.valueOf(Math.max(0, OPERATORS.indexOf(text)));
            if (tag.equals("type") && v instanceof String) // template type as cls_synch_templates.TransformType reads it
                text = text.equals("00000000-0000-0000-0000-000000000000") ? "0"
                        : text.equals("00000000-0000-0000-0000-000000000001") ? "1" : "2";
            sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        sb.append("</").append(tag).append('>');
    }

    private JSONArray list(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    private JSONObject find(String list, String key, String value) {
        try {
            for (JSONObject o : objects(list(list))) if (o.optString(key).equals(value)) return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private JSONArray byCompany(String list, Collection<String> companies) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : objects(list(list))) if (companies.contains(o.optString("company"))) out.put(o);
        return out;
    }

    private int count(String list, String itemId) throws JSONException {
        int n = 0;
        for (JSONObject o : objects(list(list))) if (o.optString("itemid").equals(itemId)) n++;
        return n;
    }

    private static void fill(JSONArray items, String defaults, String nested, String nestedDefaults) throws JSONException {
        for (JSONObject o : objects(items)) {
            JSONObject d = new JSONObject(defaults);
            for (String k : keys(d)) if (!o.has(k)) o.put(k, d.get(k));
            if (nested != null) fill(o.getJSONArray(nested), nestedDefaults, null, null);
        }
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONArray copy(JSONArray a) throws JSONException {
        return new JSONArray(a.toString());
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) out.add(i.next());
        return out;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "ISO-8859-1"); // the app's UrlEncodedFormEntity has no charset
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> jsonForm(String body) {
        String json = new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Map<String, String> out = new LinkedHashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (String k : keys(o)) out.put(k, String.valueOf(o.get(k)));
        } catch (JSONException e) {
            // not an object: kept whole below
        }
        out.put("json", json);
        return out;
    }
}
