/*
 * Stand-in backend part for medicines and pharmacies. The drug catalogue is CommonModule's (the
 * drugs its bar-code lookup answers); this module adds the drug server's other answers and a
 * shipped list of pharmacies:
 *   GET /ypt/drugs?word=&tags=&limit=&curPage=      drugs whose name, alias, use, kind or diseases hold the word
 *                                                   (or one of its ';'-separated parts),
 *                                                   kept to the comma-joined filter tags the list sends: price
 *                                                   ranges L20, G20L50, G50L100, G100L200, G200 (yuan), 医保/非医保,
 *                                                   基药/非基药
 *                                                   -> {"status":"Ok","Total":n,"List":[...]} (pages from 1)
 *   GET /ypt/drug_instructions?id=&userId=          -> {"status":"Ok","results":{instructions, SameDrugs}}
 *   GET /ypt/drug_by_code?codeName=                 the drug of that approval number ("国药准字" + letter and digits,
 *                                                   as the code input sends it) or of that bar code
 *   GET /ypt/drug_comments?drugId=&Limit=&curPag=   -> {"status":"Ok","List":[{"username","content"}]}
 *   GET /ypt/drug_ask?drugName=&limit=&curPage=     -> {"status":"Ok","List":[{"sex","age","mainbody","doctorname","answer"}]}
 *   GET /ypt/drug_price?drugId=&city=&ver=          pharmacies (in that city) selling the drug and online shops
 *                                                   -> {"status":"Ok","Total":n,"List":[...],"Online":[...]}
 *   op 1019 disease filters {"code":0,"token","list":[{father_id,disease_id,f_disease_name,net_disease_name,app_disease_name,insert_dt}]}
 *   op 1023 hot words of word_type {"code":0,"token","list":[{word_id,net_word,app_word,word_weight,word_type,insert_dt}]}
 *   GET /amap/poi/around?keywords=&location=LNG,LAT&radius=&page=&offset=   the map stand-in's POI search:
 *                                                   pharmacies within radius, nearest first, page from 0
 *                                                   -> {"code":0,"page_count":n,"pois":[{name,address,lat,lng,city,district,tel,distance}]}
 *   op 7001 pharmacy service sign-in of the signed-in user (user_id, sid), login_type, pwd (checked against
 *                                                   the account's password) -> {"code":0,"pharmacy_token","login_type"}
 * Not the real backend; tests may add drugs, comments, questions and pharmacies.
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MedicineModule implements StubServer.Module {

    public static class Pharmacy {
        public final String name;
        public final String address;
        public final String phone;
        public final String city;
        public final String district;
        public final double lat;
        public final double lng;
        public final boolean open24h;
        public final boolean insurance;
        public final int[] drugIds;

        public Pharmacy(String name, String address, String phone, String city, String district, double lat, double lng,
                        boolean open24h, boolean insurance, int... drugIds) {
            this.name = name;
            this.address = address;
            this.phone = phone;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lng = lng;
            this.open24h = open24h;
            this.insurance = insurance;
            this.drugIds = drugIds;
        }

        boolean sells(int drugId) {
            for (int id : drugIds) {
                if (id == drugId) {
                    return true;
                }
            }
            return false;
        }
    }

    public final List<Pharmacy> pharmacies = new CopyOnWriteArrayList<>();
    /** Comments by drug id: user name and text. */
    public final Map<Integer, List<String[]>> comments = new ConcurrentHashMap<>();
    /** Questions by drug name: sex, age, question, doctor, answer. */
    public final Map<String, List<String[]>> asks = new ConcurrentHashMap<>();

    private CommonModule catalogue;
    /** Approval numbers of the catalogue's drugs -> drug id; tests may add more. */
    public final Map<String, Integer> approvalNumbers = new ConcurrentHashMap<>();
    private AccountModule accounts;
    /** Pharmacy service sessions: the token by uid. */
    public final Map<Integer, String> pharmacySessions = new ConcurrentHashMap<>();

    public MedicineModule() {
        pharmacies.add(new Pharmacy("康宁大药房(中山路店)", "中山路88号", "0851-5550101", "贵阳市", "云岩区",
                26.5790, 106.7130, true, true, 20001, 20002));
        pharmacies.add(new Pharmacy("仁心药店", "北京路12号", "0851-5550102", "贵阳市", "云岩区",
                26.5850, 106.7200, false, true, 20002));
        pharmacies.add(new Pharmacy("百姓平价药房", "花溪大道300号", "", "贵阳市", "花溪区",
                26.4300, 106.6700, false, false, 20001));
        pharmacies.add(new Pharmacy("同济堂药店", "南京路5号", "021-5550103", "上海市", "黄浦区",
                31.2350, 121.4800, true, true, 20001, 20002));
        comments.put(20001, new CopyOnWriteArrayList<>(Collections.singletonList(new String[]{"张三", "效果不错，三天见好。"})));
        asks.put("阿莫西林胶囊", new CopyOnWriteArrayList<>(Collections.singletonList(
                new String[]{"女", "30", "阿莫西林饭前吃还是饭后吃？", "李医生", "饭后服用可减轻胃肠道反应。"})));
    }

    @Override
    public void register(StubServer server) {
        catalogue = server.module(CommonModule.class);
        approvalNumbers.put("国药准字H44021351", 20001);
        approvalNumbers.put("国药准字Z11020300", 20002);
        accounts = server.module(AccountModule.class);
        server.op(7001, this::pharmacyLogin);

        server.path("/ypt/drugs", r -> {
            String word = r.get("word").trim();
            String tags = r.get("tags").trim();
            int limit = intOf(r.get("limit"), 10);
            int page = Math.max(1, intOf(r.get("curPage"), 1));
            List<CommonModule.Drug> found = new ArrayList<>();
            for (CommonModule.Drug d : drugs()) {
                if (matches(d, word) && fits(d, tags)) {
                    found.add(d);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
                list.put(listJson(found.get(i)));
            }
            return new JSONObject().put("status", "Ok").put("Total", found.size()).put("List", list);
        });
        server.path("/ypt/drug_instructions", r -> {
            CommonModule.Drug d = byId(intOf(r.get("id"), -1));
            return d == null ? notFound() : instructions(d);
        });
        server.path("/ypt/drug_by_code", r -> {
            String code = r.get("codeName").trim();
            Integer approved = approvalNumbers.get(code.toUpperCase());
            CommonModule.Drug d = approved != null ? byId(approved) : catalogue.drugsByBarCode.get(code);
            return d == null ? notFound() : instructions(d);
        });
        server.path("/ypt/drug_comments", r -> {
            int limit = intOf(r.get("Limit"), 10);
            int page = intOf(r.get("curPag"), 0);
            List<String[]> all = comments.getOrDefault(intOf(r.get("drugId"), -1), Collections.<String[]>emptyList());
            JSONArray list = new JSONArray();
            for (String[] c : page(all, limit, page)) {
                list.put(new JSONObject().put("username", c[0]).put("content", c[1]));
            }
            return new JSONObject().put("status", "Ok").put("Total", all.size()).put("List", list);
        });
        server.path("/ypt/drug_ask", r -> {
            int limit = intOf(r.get("limit"), 10);
            int page = intOf(r.get("curPage"), 1);
            List<String[]> all = asks.getOrDefault(r.get("drugName").trim(), Collections.<String[]>emptyList());
            JSONArray list = new JSONArray();
            for (String[] a : page(all, limit, page)) {
                list.put(new JSONObject().put("sex", a[0]).put("age", a[1]).put("mainbody", a[2])
                        .put("doctorname", a[3]).put("answer", a[4]));
            }
            return new JSONObject().put("status", "Ok").put("Total", all.size()).put("List", list);
        });
        server.path("/ypt/drug_price", r -> {
            CommonModule.Drug d = byId(intOf(r.get("drugId"), -1));
            if (d == null) {
                return notFound();
            }
            String city = r.get("city").trim();
            JSONArray list = new JSONArray();
            for (Pharmacy p : pharmacies) {
                if (p.sells(d.id) && (city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city))) {
                    list.put(new JSONObject().put("pharmaciesnamecn", p.name).put("address", p.address)
                            .put("phone", p.phone).put("is24hours", p.open24h).put("ismedicalinsurance", p.insurance));
                }
            }
            JSONArray online = new JSONArray().put(new JSONObject().put("refpharmaciesnamecn", "网上药店")
                    .put("wapurl", server.baseUrl() + "/web/common/page/help").put("saleurl", server.baseUrl() + "/web/common/page/help")
                    .put("price", Math.round(d.avgPrice)).put("refonlybuylogo", "").put("drugdetaid", d.id)
                    .put("refpharphone", ""));
            return new JSONObject().put("status", "Ok").put("Total", list.length()).put("List", list).put("Online", online);
        });
        server.op(1019, r -> {
            JSONArray list = new JSONArray();
            int id = 1;
            // the search screen's kind buttons: blood pressure, diabetes, fever/other, common drugs
            String[][] groups = {{"血压", "高血压"}, {"糖尿病", "糖尿病"}, {"退热其他", "发热"},
                    {"常用药", "感冒", "咽炎", "支气管炎", "咽喉肿痛"}};
            for (int g = 0; g < groups.length; g++) {
                for (int i = 1; i < groups[g].length; i++) {
                    list.put(new JSONObject().put("father_id", g + 1).put("disease_id", id++)
                            .put("f_disease_name", groups[g][0]).put("net_disease_name", groups[g][i])
                            .put("app_disease_name", groups[g][i]).put("insert_dt", "2026-01-01 00:00:00"));
                }
            }
            return StubServer.ok().put("token", "1").put("list", list);
        });
        server.op(1023, r -> {
            int type = r.json.optInt("word_type", 0);
            JSONArray list = new JSONArray();
            int id = 1;
            for (CommonModule.Drug d : drugs()) {
                list.put(new JSONObject().put("word_id", id++).put("net_word", d.nameCn).put("app_word", d.aliasCn)
                        .put("word_weight", 1).put("word_type", type).put("insert_dt", "2026-01-01 00:00:00"));
            }
            return StubServer.ok().put("token", "1").put("list", list);
        });
        server.path("/amap/poi/around", r -> {
            String[] location = r.get("location").split(",");
            if (location.length != 2) {
                return StubServer.error(-1, "no location");
            }
            final double lng = Double.parseDouble(location[0]);
            final double lat = Double.parseDouble(location[1]);
            int radius = intOf(r.get("radius"), 5000);
            int offset = Math.max(1, intOf(r.get("offset"), 20));
            int page = intOf(r.get("page"), 0);
            List<Object[]> near = new ArrayList<>();
            for (Pharmacy p : pharmacies) {
                int distance = (int) Math.round(distance(lat, lng, p.lat, p.lng));
                if (distance <= radius) {
                    near.add(new Object[]{p, distance});
                }
            }
            near.sort(Comparator.comparingInt(o -> (Integer) o[1]));
            JSONArray pois = new JSONArray();
            for (int i = page * offset; i < near.size() && i < (page + 1) * offset; i++) {
                Pharmacy p = (Pharmacy) near.get(i)[0];
                pois.put(new JSONObject().put("name", p.name).put("address", p.address).put("lat", p.lat)
                        .put("lng", p.lng).put("city", p.city).put("district", p.district).put("tel", p.phone)
                        .put("distance", near.get(i)[1]));
            }
            return StubServer.ok().put("page_count", (near.size() + offset - 1) / offset).put("pois", pois);
        });
    }

    private JSONObject pharmacyLogin(StubServer.Request r) throws Exception {
        AccountModule.User u = accounts.user(intOf(r.userId(), 0));
        if (u == null) {
            return StubServer.error(AccountModule.USER_NOT_EXIST, "user not exist");
        }
        if (u.kicked || u.authKey.isEmpty() || !(u.authKey.equals(r.get("sid")) || String.valueOf(u.session).equals(r.get("sid")))) {
            return StubServer.error(AccountModule.KICKED, "signed in elsewhere");
        }
        if (!u.pwd.equals(AccountModule.digestOf(r.get("pwd")))) {
            return StubServer.error(AccountModule.PASSWORD_WRONG, "password wrong");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        pharmacySessions.put(u.uid, token);
        return StubServer.ok().put("pharmacy_token", token).put("login_type", intOf(r.get("login_type"), 0));
    }

    private List<CommonModule.Drug> drugs() {
        List<CommonModule.Drug> list = new ArrayList<>(catalogue.drugsByBarCode.values());
        list.sort(Comparator.comparingInt(d -> d.id));
        return list;
    }

    private CommonModule.Drug byId(int id) {
        for (CommonModule.Drug d : catalogue.drugsByBarCode.values()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** Whether the drug passes every filter tag (an empty tag list passes all). */
    private static boolean fits(CommonModule.Drug d, String tags) {
        for (String tag : tags.split(",")) {
            tag = tag.trim();
            Matcher price = Pattern.compile("(?:G(\\d+))?(?:L(\\d+))?").matcher(tag);
            if (tag.isEmpty()) {
                continue;
            } else if (tag.equals("医保") || tag.equals("非医保")) {
                if ((d.medCare == 1) != tag.equals("医保")) {
                    return false;
                }
            } else if (tag.equals("基药") || tag.equals("非基药")) {
                if (d.baseMed != tag.equals("基药")) {
                    return false;
                }
            } else if (price.matches()) {
                if (price.group(1) != null && d.avgPrice <= Integer.parseInt(price.group(1))
                        || price.group(2) != null && d.avgPrice >= Integer.parseInt(price.group(2))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(CommonModule.Drug d, String word) {
        if (word.isEmpty()) {
            return true;
        }
        if (word.contains(";")) {
            for (String part : word.split(";")) {
                if (!part.isEmpty() && matches(d, part)) {
                    return true;
                }
            }
            return false;
        }
        if (d.nameCn.contains(word) || d.aliasCn.contains(word) || d.gongneng.contains(word) || d.category.contains(word)) {
            return true;
        }
        for (String disease : d.diseases) {
            if (disease.contains(word) || word.contains(disease)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject listJson(CommonModule.Drug d) throws Exception {
        return new JSONObject().put("_id", d.id).put("avgprice", d.avgPrice).put("aliascn", d.aliasCn)
                .put("namecn", d.nameCn).put("newotc", d.otc).put("medcare", d.medCare).put("basemed", d.baseMed)
                .put("refdrugcompanyname", d.company).put("gongneng", d.gongneng).put("refdrugbrandname", d.aliasCn)
                .put("score", 4);
    }

    /** The drug's instructions with the other drugs of its kind as similar drugs. */
    private JSONObject instructions(CommonModule.Drug d) throws Exception {
        JSONObject results = catalogue.drugJson(d);
        JSONArray same = new JSONArray();
        for (CommonModule.Drug other : drugs()) {
            if (other.id != d.id && other.category.equals(d.category)) {
                same.put(new JSONObject().put("_id", String.valueOf(other.id)).put("namecn", other.nameCn)
                        .put("refdrugcompanyname", other.company).put("avgprice", String.valueOf(other.avgPrice))
                        .put("gongneng", other.gongneng).put("score", "4"));
            }
        }
        results.put("SameDrugs", same);
        int shops = 0;
        for (Pharmacy p : pharmacies) {
            if (p.sells(d.id)) {
                shops++;
            }
        }
        results.put("priceshopcount", shops);
        return new JSONObject().put("status", "Ok").put("results", results);
    }

    private static JSONObject notFound() throws Exception {
        return new JSONObject().put("status", "NotFound");
    }

    private static <T> List<T> page(List<T> all, int limit, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(limit, 1));
        if (limit <= 0) {
            return all;
        }
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }
}
