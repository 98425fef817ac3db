// Stand-in for the servers the app talks to, which can't be had here: the app's backend (every
// ApiUrls address: H5 version, file MD5 list, launch images, stream status, push token, book
// prepare), the H5 host (<base>h5app/config.json and the bundle's files, the bundle zip), the
// Matomo tracking server (matomo.php), the SuperCard open API (getByMemberSession, getQrCode,
// logout, signed with the shared secret of the string resource supercard_secret; a refusal has its
// code as HTTP status, with the same body) and the Aliyun OSS object store (GET <base>/<bucket>/<key>,
// the path style the OSS SDK uses for an IP endpoint).
// One small HTTP server on 127.0.0.1 at a free port (okhttp's MockWebServer with a Dispatcher); the
// app is pointed at it by the system property newretail.api.base (ApiUrls) = baseUrl().
//
// It answers from the folder it is given, computing every answer from the files there:
//   h5app/                 the H5 bundle (config.json with htmlVersion, ...); without it the app's own
//                          src/main/assets/local_bundle. Version, zip checksum and file MD5 list are
//                          computed from these files; the zip is built from them on each download.
//   plugins/<appId>/       a plugin's own bundle, served in the same way for that appId (any other
//                          appId gets the bundle above)
//   version.properties     optional: forceUpgrade, forceOnline, ignoreLocalVersion, versionName,
//                          updateDescription of the served bundle
//   launch/<image>         launch ads, one per image file; optional <image>.properties with
//                          beginTime, endTime ("yyyy-MM-dd HH:mm:ss"), linkType, url
//   live/<actId>.properties   liveStatus, streamStatus of a live activity
//   oss/<bucket>/<key>     OSS objects; a folder there is served as a zip of its files
//   members/<session>.json the MemberInfo of a signed-in member, by member session
//   anything else          served as a plain file under its path (covers, the ssoWap page ...)
// What it is sent is recorded for tests: pushTokens, trackingHits, requests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer extends Dispatcher {
    /** The H5 host's path: SplashActivity's https://www.app.example/h5app maps onto <base>h5app. */
    public static final String H5_PATH = "h5app";
    public static final String APP_BUNDLE = "src/main/assets/local_bundle";
    public static final String RES_VALUES = "src/main/res/values";

    /** The folder answered from; a test may point a running server at another one. */
    public volatile File root;
    public final MockWebServer server = new MockWebServer();
    public final Gson gson = new Gson();

    /** Form fields of every push-token submission (openId, session, clientType, deviceId, appId, platform). */
    public final List<Map<String, String>> pushTokens = new CopyOnWriteArrayList<>();
    /** Query parameters of every tracking hit (idsite, rec, url, action_name, _id, ...). */
    public final List<Map<String, String>> trackingHits = new CopyOnWriteArrayList<>();
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Member sessions ended by logout. */
    public final Set<String> loggedOut = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Temporary OSS credentials handed out by prepareDownload: accessKeyId to security token. */
    public final Map<String, String> issuedSts = new ConcurrentHashMap<>();

    public StandInServer(File root) {
        this.root = root;
        server.setDispatcher(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
    }

    public StandInServer start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** java standin.StandInServer [folder]: serves the folder (default src/test/resources/standin) and prints the base. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "src/test/resources/standin")).start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /**
     * The value for the system property newretail.api.base: "http://127.0.0.1:<port>/". The IP (not
     * "localhost") makes the OSS SDK ask for objects path style, /<bucket>/<key>.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Copies the app's own bundle (src/main/assets/local_bundle) into <root>/h5app and sets its
     * config.json's htmlVersion, so a test can serve a newer bundle without a copy in the tree.
     */
    public static File copyAppBundle(File root, int htmlVersion) throws IOException {
        File bundle = new File(root, H5_PATH);
        for (String rel : listFiles(new File(APP_BUNDLE))) {
            File to = new File(bundle, rel);
            to.getParentFile().mkdirs();
            Files.copy(new File(APP_BUNDLE, rel).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        File config = new File(bundle, "config.json");
        JsonObject json = config.exists()
                ? JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        json.addProperty("htmlVersion", htmlVersion);
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bundle;
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        requests.add(request.getMethod() + " " + request.getPath());
        try {
            if (path.equals("/app/h5/latestHtmlVersion")) {
                return latestHtmlVersion(url);
            } else if (path.equals("/app/h5/fileMd5List")) {
                return fileMd5List(url);
            } else if (path.startsWith("/download/") && path.endsWith(".zip")) {
                return bundleZip(path);
            } else if (path.equals("/app/launchImage")) {
                return launchImages();
            } else if (path.equals("/live/streamStatus")) {
                return streamStatus(url);
            } else if (path.equals("/app/push/submitOpenid")) {
                return submitOpenId(request);
            } else if (path.equals("/app/book/prepareDownload")) {
                return prepareDownload(url);
            } else if (path.endsWith("/matomo.php")) {
                return track(url);
            } else if (path.startsWith("/open/member/app/")) {
                return openApi(path.substring("/open/member/app/".length()), request);
            } else if (path.startsWith("/" + H5_PATH + "/")) {
                return file(bundleDir(null), decode(path.substring(H5_PATH.length() + 2)));
            }
            MockResponse object = ossObject(request, path);
            if (object != null) {
                return object;
            }
            String rel = decode(path.substring(1));
            if (rel.startsWith("members/") || rel.startsWith("oss/")) {
                return new MockResponse().setResponseCode(404);
            }
            return file(root, rel);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- H5 bundle

    /** The bundle served for appId: its own folder under plugins/ where there is one, else the main bundle. */
    public File bundleDir(String appId) {
        File plugin = new File(new File(root, "plugins"), String.valueOf(appId));
        if (appId != null && plugin.isDirectory() && inside(root, plugin)) {
            return plugin;
        }
        File dir = new File(root, H5_PATH);
        return dir.isDirectory() ? dir : new File(APP_BUNDLE);
    }

    /** htmlVersion of the config.json of the bundle served for appId (0 when it has none). */
    public int htmlVersion(String appId) throws IOException {
        File config = new File(bundleDir(appId), "config.json");
        if (!config.exists()) {
            return 0;
        }
        JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        JsonElement version = json.isJsonObject() ? json.getAsJsonObject().get("htmlVersion") : null;
        return version == null ? 0 : version.getAsInt();
    }

    /** The bundle's files zipped, in name order with their own times, so equal files give equal bytes. */
    public byte[] bundleZipBytes(String appId) throws IOException {
        return zip(bundleDir(appId));
    }

    MockResponse latestHtmlVersion(HttpUrl url) throws IOException {
        String appId = url.queryParameter("appId");
        int version = htmlVersion(appId);
        Properties flags = properties(new File(root, "version.properties"));
        JsonObject data = new JsonObject();
        data.addProperty("id", version);
        data.addProperty("appId", appId);
        data.addProperty("versionCode", version);
        data.addProperty("versionName", flags.getProperty("versionName", String.valueOf(version)));
        data.addProperty("updateDescription", flags.getProperty("updateDescription", ""));
        data.addProperty("publishTime", date(new File(bundleDir(appId), "config.json").lastModified()));
        data.addProperty("downUrl", baseUrl() + "download/" + appId + "-" + version + ".zip");
        // The app salts and hashes this itself (H5ManagerV3.writeZipInfo / verifyAndUnzip).
        data.addProperty("checksum", md5(bundleZipBytes(appId)));
        data.addProperty("forceUpgrade", Integer.parseInt(flags.getProperty("forceUpgrade", "0")));
        data.addProperty("forceOnline", Integer.parseInt(flags.getProperty("forceOnline", "0")));
        data.addProperty("ignoreLocalVersion", Integer.parseInt(flags.getProperty("ignoreLocalVersion", "0")));
        return ok(data);
    }

    MockResponse fileMd5List(HttpUrl url) throws IOException {
        String versionCode = url.queryParameter("versionCode");
        String appId = url.queryParameter("appId");
        if (!String.valueOf(htmlVersion(appId)).equals(versionCode)) {
            return answer(1, "no file list for version " + versionCode, null);
        }
        JsonArray list = new JsonArray();
        File dir = bundleDir(appId);
        for (String rel : listFiles(dir)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("file", rel);
            entry.addProperty("md5", md5(Files.readAllBytes(new File(dir, rel).toPath())));
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    MockResponse bundleZip(String path) throws IOException {
        String version = path.substring(path.lastIndexOf('-') + 1, path.length() - ".zip".length());
        String appId = decode(path.substring("/download/".length(), path.lastIndexOf('-')));
        if (!String.valueOf(htmlVersion(appId)).equals(version)) {
            return new MockResponse().setResponseCode(404);
        }
        return bytes(bundleZipBytes(appId), "application/zip");
    }

    // ---------------------------------------------------------------- launch ads, live status

    MockResponse launchImages() throws IOException {
        JsonArray data = new JsonArray();
        File dir = new File(root, "launch");
        for (String name : listFiles(dir)) {
            if (name.endsWith(".properties") || name.contains("/")) {
                continue;
            }
            Properties p = properties(new File(dir, name + ".properties"));
            JsonObject ad = new JsonObject();
            ad.addProperty("image", baseUrl() + "launch/" + name);
            ad.addProperty("beginTime", p.getProperty("beginTime", "2000-01-01 00:00:00"));
            ad.addProperty("endTime", p.getProperty("endTime", "2099-12-31 23:59:59"));
            ad.addProperty("linkType", p.getProperty("linkType", "noLink"));
            if (p.getProperty("url") != null) {
                JsonObject target = new JsonObject();
                target.addProperty("url", p.getProperty("url"));
                JsonObject link = new JsonObject();
                link.add("urlwithParams", target);
                ad.add("url", link);
            }
            data.add(ad);
        }
        return ok(data);
    }

    MockResponse streamStatus(HttpUrl url) throws IOException {
        File file = new File(new File(root, "live"), url.queryParameter("actId") + ".properties");
        if (!file.isFile()) {
            return answer(1, "no such activity", null);
        }
        Properties p = properties(file);
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        body.addProperty("liveStatus", Integer.parseInt(p.getProperty("liveStatus", "0")));
        body.addProperty("streamStatus", Boolean.parseBoolean(p.getProperty("streamStatus", "false")));
        return json(body);
    }

    // ---------------------------------------------------------------- push token, tracking

    MockResponse submitOpenId(RecordedRequest request) {
        Map<String, String> form = parseQuery(request.getBody().readUtf8());
        pushTokens.add(form);
        String openId = form.get("openId");
        if (openId == null || openId.length() == 0) {
            return answer(1, "openId missing", null);
        }
        return answer(0, "success", null);
    }

    MockResponse track(HttpUrl url) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            hit.put(name, url.queryParameter(name));
        }
        trackingHits.add(hit);
        // Matomo's own matomo.php answers 204 only when asked with send_image=0 and otherwise
        // sends a GIF with 200; this always answers 204 and checks no parameter, not even idsite
        // or rec.
        return new MockResponse().setResponseCode(204);
    }

    // ---------------------------------------------------------------- books on OSS

    MockResponse prepareDownload(HttpUrl url) throws IOException {
        String bookKey = url.queryParameter("bookKey");
        String key = "books/" + bookKey + ".zip";
        if (bookKey == null || ossFile("nrapp-eb-prd", key) == null) {
            return answer(1, "no such book", null);
        }
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        issuedSts.put(keyId, token);
        JsonObject sts = new JsonObject();
        sts.addProperty("accessKeyId", keyId);
        sts.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        sts.addProperty("securityToken", token);
        sts.addProperty("expiration", date(System.currentTimeMillis() + 3600 * 1000L));
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        body.addProperty("ossKey", key);
        body.add("sts", sts);
        return json(body);
    }

    /** Path style GET /<bucket>/<key>, with credentials handed out by prepareDownload; null if no such bucket. */
    MockResponse ossObject(RecordedRequest request, String path) throws IOException {
        String rest = decode(path.substring(1));
        int slash = rest.indexOf('/');
        // Where real OSS would answer NoSuchBucket, an unknown bucket here gives null, so the
        // request falls through to plain file serving.
        if (slash <= 0 || !new File(new File(root, "oss"), rest.substring(0, slash)).isDirectory()) {
            return null;
        }
        // Real OSS also checks the Authorization signature, an HMAC of the request made with the
        // accessKeySecret, and refuses expired credentials; this only looks up the key id and
        // token, so any signature passes and handed-out credentials never expire.
        String auth = request.getHeader("Authorization");
        String keyId = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0
                ? auth.substring(4, auth.lastIndexOf(':')) : null;
        String token = keyId == null ? null : issuedSts.get(keyId);
        if (token == null || !token.equals(request.getHeader("x-oss-security-token"))) {
            return ossError(403, "AccessDenied");
        }
        File file = ossFile(rest.substring(0, slash), rest.substring(slash + 1));
        if (file == null) {
            return ossError(404, "NoSuchKey");
        }
        // Real OSS serves byte ranges and the object's own Content-Type; this ignores any Range
        // header and the request method, always giving the whole object as octet-stream and a
        // folder as a zip.
        byte[] data = file.isDirectory() ? zip(file) : Files.readAllBytes(file.toPath());
        return bytes(data, "application/octet-stream")
                .setHeader("ETag", "\"" + md5(data).toUpperCase() + "\"")
                .setHeader("x-oss-request-id", UUID.randomUUID().toString());
    }

    File ossFile(String bucket, String key) {
        File file = new File(new File(new File(root, "oss"), bucket), key);
        if (file.exists() && inside(root, file)) {
            return file;
        }
        // A key "<name>.zip" may be kept as the folder <name>, zipped when fetched.
        File folder = new File(file.getParentFile(), file.getName().replaceAll("\\.zip$", ""));
        return key.endsWith(".zip") && folder.isDirectory() && inside(root, folder) ? folder : null;
    }

    MockResponse ossError(int status, String code) {
        // Real OSS error XML also carries RequestId and HostId elements and a readable message;
        // here Message only repeats the code.
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/xml")
                .setHeader("x-oss-request-id", UUID.randomUUID().toString())
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                        + "</Code><Message>" + code + "</Message></Error>");
    }

    // ---------------------------------------------------------------- SuperCard open API

    MockResponse openApi(String action, RecordedRequest request) throws IOException {
        JsonObject req = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String requestId = str(req, "requestId");
        Map<String, String> signed = new TreeMap<>();
        for (String name : Arrays.asList("version", "bsKey", "data", "requestId", "timestamp", "sdkVersion",
                "packageName", "clientType")) {
            if (str(req, name) != null) {
                signed.put(name, str(req, name));
            }
        }
        String signType = str(req, "signType") == null ? "MD5" : str(req, "signType");
        if (!resource("supercard_bs_key").equals(str(req, "bsKey"))
                || !sign(signType, signed).equals(str(req, "sign"))) {
            return openAnswer(requestId, "403", "invalid sign", null);
        }
        JsonObject data = JsonParser.parseString(str(req, "data")).getAsJsonObject();
        String session = str(data, "memberSession");
        File member = new File(new File(root, "members"), session + ".json");
        if (session == null || loggedOut.contains(session) || !member.isFile() || !inside(root, member)) {
            return openAnswer(requestId, "401", "member session invalid", null);
        }
        if (action.equals("getByMemberSession")) {
            String info = new String(Files.readAllBytes(member.toPath()), StandardCharsets.UTF_8);
            return openAnswer(requestId, "0", "success", JsonParser.parseString(info).toString());
        } else if (action.equals("getQrCode")) {
            JsonObject info = JsonParser.parseString(new String(Files.readAllBytes(member.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            long expireAt = System.currentTimeMillis() + 60 * 1000L;
            String type = str(data, "type") == null ? "plain" : str(data, "type");
            JsonObject qr = new JsonObject();
            qr.addProperty("type", type);
            qr.addProperty("qrCode", md5((str(info, "memberId") + "|" + type + "|" + expireAt)
                    .getBytes(StandardCharsets.UTF_8)));
            qr.addProperty("expireAt", expireAt);
            return openAnswer(requestId, "0", "success", qr.toString());
        } else if (action.equals("logout")) {
            loggedOut.add(session);
            return openAnswer(requestId, "0", "success", null);
        }
        return openAnswer(requestId, "404", "no such action", null);
    }

    /** The response signed by the same rule as OpenUtil.object2SignStr(OpenBaseResponse, secret). */
    MockResponse openAnswer(String requestId, String code, String message, String data) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        fields.put("version", "1.0");
        fields.put("bsKey", resource("supercard_bs_key"));
        fields.put("requestId", requestId);
        fields.put("code", code);
        fields.put("message", message);
        if (data != null) {
            fields.put("data", data);
        }
        fields.values().removeAll(Collections.singleton((String) null));
        JsonObject body = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.addProperty(e.getKey(), e.getValue());
        }
        body.addProperty("signType", "MD5");
        body.addProperty("sign", sign("MD5", fields));
        // A refusal's code is its HTTP status too, so the SDK reads this body as the error body.
        return json(body).setResponseCode("0".equals(code) ? 200 : Integer.parseInt(code));
    }

    /** sorted "k=v&" pairs, then "secret=<supercard_secret>", hashed as OpenUtil.generateSign does. */
    String sign(String signType, Map<String, String> sortedFields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(sortedFields).entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }
        sb.append("secret=").append(resource("supercard_secret"));
        byte[] content = sb.toString().getBytes(StandardCharsets.UTF_8);
        return "SHA256".equals(signType) ? hex(digest("SHA-256", content)) : md5(content);
    }

    /** A string resource of the app (src/main/res/values), e.g. the shared secret. */
    public static String resource(String name) throws IOException {
        File[] files = new File(RES_VALUES).listFiles();
        Pattern pattern = Pattern.compile("<string name=\"" + Pattern.quote(name) + "\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".xml")) {
                    Matcher m = pattern.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    if (m.find()) {
                        return m.group(1).trim();
                    }
                }
            }
        }
        throw new IOException("no string resource " + name + " in " + RES_VALUES);
    }

    // ---------------------------------------------------------------- helpers

    MockResponse file(File dir, String rel) throws IOException {
        File file = new File(dir, rel);
        if (!file.isFile() || !inside(dir, file)) {
            return new MockResponse().setResponseCode(404);
        }
        return bytes(Files.readAllBytes(file.toPath()), contentType(file.getName()));
    }

    MockResponse ok(JsonElement data) {
        return answer(0, "success", data);
    }

    /** The app's BaseEntity shape: code (0 = success), message, data. */
    MockResponse answer(int code, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
        return json(body);
    }

    MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    MockResponse bytes(byte[] data, String contentType) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(data));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".css")) return "text/css";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** Relative paths ("/"-separated) of every file under dir, in name order. */
    static List<String> listFiles(File dir) {
        List<String> out = new ArrayList<>();
        collect(dir, "", out);
        Collections.sort(out);
        return out;
    }

    static void collect(File dir, String prefix, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, prefix + child.getName() + "/", out);
            } else {
                out.add(prefix + child.getName());
            }
        }
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String rel : listFiles(dir)) {
                File file = new File(dir, rel);
                ZipEntry entry = new ZipEntry(rel);
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static Properties properties(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean inside(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String date(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(millis));
    }

    /** Lower-case hex MD5, as MD5Utils.getFileMd5 / getStringMd5 give it. */
    public static String md5(byte[] data) {
        return hex(digest("MD5", data));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
