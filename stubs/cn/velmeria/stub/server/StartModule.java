/*
 * Stand-in backend module (not the real server): the start-up advertisement, the home page
 * functions, the current client version, the weather and the user's location, from data this
 * module ships and the version a test sets.
 *
 *   op 9003 (/info)       advert list: {code, list:[{id, describe, type, open_url, param, app_module}]},
 *                         param being the start advert's display JSON {img_url, display_time,
 *                         can_skip, start_time, end_time, client_mode}
 *   /info/ad/start_ad.png the advert image (a plain green PNG)
 *   /web/common/page/start_ad.html  the page the advert opens when tapped
 *   op 9005 (/info)       home page data: {code, top_module:[{title, img_url, jump_type, app_column, content}]}
 *   op 9007 (/info)       weather of a city (named with or without 市): {code, "pm2.5", weather, city_name, date}
 *   /reg/app/version      the newest client version: {code, version_code, version_name, feature,
 *                         apk_url, size, md5, limit_version}
 *   /files/version/health_Android_NAME.xml  the newest version's <feature> and <md5> (the older
 *                         VersionManager reads them); .apk its install package (made here, its
 *                         size and md5 are the ones given above); other names: 404
 *   /reg/user/location    takes the user's location: {code, msg}
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StartModule implements StubServer.Module {

    /** The version this stand-in offers; the app's own version (VersionManager) is 3001. */
    private volatile int versionCode = 3001;
    private volatile String versionName = "0.3.01";
    private volatile String feature = "修复已知问题";

    private final Map<String, String[]> weather = new LinkedHashMap<>();
    private StubServer server;

    public StartModule() {
        weather.put("北京", new String[]{"45", "18℃"});
        weather.put("上海", new String[]{"32", "21℃"});
        weather.put("广州", new String[]{"28", "26℃"});
        weather.put("深圳", new String[]{"25", "27℃"});
    }

    /** Sets the version offered to clients (tests: an older or newer one than the app's). */
    public void setVersion(int code, String name, String feature) {
        this.versionCode = code;
        this.versionName = name;
        this.feature = feature;
    }

    /** The version code offered to clients. */
    public int versionCode() {
        return versionCode;
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(9003, r -> adverts());
        server.raw("/info/ad/start_ad.png", r -> new StubServer.Response(200, "image/png", StubServer.png(320, 480, 0x2E9B6F)));
        server.raw("/web/common/page/start_ad.html", r -> StubServer.html("健康资讯", "冬季注意保暖，每天同一时间测量血压。"));
        server.op(9005, r -> homeInfo());
        server.op(9007, r -> weather(r.get("city")));
        server.path("/reg/app/version", r -> version());
        server.raw("/files/version/", r -> versionFile(r.path.substring("/files/version/".length())));
        server.path("/reg/user/location", r -> StubServer.ok().put("msg", "ok"));
    }

    private JSONObject adverts() throws Exception {
        JSONArray list = new JSONArray();
        JSONObject param = new JSONObject()
                .put("img_url", server.baseUrl() + "/info/ad/start_ad.png")
                .put("display_time", 3)
                .put("can_skip", 1)
                .put("start_time", 0)
                .put("end_time", 4102444800000L)
                .put("client_mode", 0);
        list.put(new JSONObject()
                .put("id", "1")
                .put("describe", "健康资讯")
                .put("type", "201")
                .put("open_url", server.baseUrl() + "/web/common/page/start_ad.html")
                .put("param", param.toString())
                .put("app_module", ""));
        return StubServer.ok().put("list", list);
    }

    private JSONObject homeInfo() throws Exception {
        String img = server.baseUrl() + "/info/ad/start_ad.png";
        // title, jump type, app column, content (201: ContentModule's article 1)
        Object[][] functions = {
                {"视频医生", 101, 0, ""},
                {"健康资讯", 201, 0, "1"},
                {"图文问诊", 301, 0, ""},
                {"积分商城", 801, 0, ""},
        };
        JSONArray top = new JSONArray();
        for (Object[] f : functions) {
            top.put(new JSONObject().put("title", f[0]).put("img_url", img).put("jump_type", f[1])
                    .put("app_column", f[2]).put("content", f[3]));
        }
        return StubServer.ok().put("top_module", top);
    }

    private JSONObject weather(String city) throws Exception {
        String[] w = weather.get(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
        if (w == null) {
            return StubServer.error(2, "no weather for " + city);
        }
        return StubServer.ok().put("pm2.5", w[0]).put("weather", w[1]).put("city_name", city)
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
    }

    private JSONObject version() throws Exception {
        byte[] apk = apk();
        return StubServer.ok()
                .put("version_code", versionCode)
                .put("version_name", versionName)
                .put("feature", feature)
                .put("apk_url", server.baseUrl() + "/files/version/health_Android_" + versionName + ".apk")
                .put("size", apk.length)
                .put("md5", md5(apk))
                .put("limit_version", 3001);
    }

    /** The newest version's files; a name of another version is not found. */
    private StubServer.Response versionFile(String name) throws Exception {
        String base = "health_Android_" + versionName;
        if (name.equals(base + ".apk")) {
            return new StubServer.Response(200, "application/vnd.android.package-archive", apk());
        }
        if (name.equals(base + ".xml")) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                    + "  <version>" + versionCode + "</version>\n"
                    + "  <feature>" + feature + "</feature>\n"
                    + "  <md5>" + md5(apk()) + "</md5>\n</update>\n";
            return new StubServer.Response(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The offered version's install package: 64 KB that name the version (not a real APK). */
    private byte[] apk() {
        byte[] name = ("health_Android_" + versionName + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = name[i % name.length];
        }
        return apk;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
