/*
 * Stand-in backend, common part: the web pages and pictures the in-app browsers open, the article
 * detail the share browser loads, where a scanned QR code leads, and the drug a scanned bar code
 * names. Not the real backend.
 *
 *   GET /web/common/page/NAME          an HTML page of the stand-in (help, about, vip_member,
 *                                      vip_exchange)
 *   GET /web/vip_member.html           the VIP home page (HConfig.vipMemberUrl), title VIP会员中心
 *   GET /web/vip_exchange.html         the member card exchange page (HConfig.vipExchangeUrl)
 *   GET /web/common/article/ID         an article's page (the detail, op 9016, counts the read)
 *   GET /web/common/img/NAME.png       a picture (a plain square in a colour of its name)
 *   /info, op 9016  article_id (a read) -> {"code":0, "article":{id, title, content, read_count,
 *                                          time, image_url, is_collection, art_web_url,
 *                                          video_url, integral, exchange_state}}; unknown id -1;
 *                                          is_collection 1 when the user collected it (CoreModule
 *                                          op 1018, collect_type 4)
 *   /reg/common/qrcode/jump  qr_code   -> {"code":0, jump_type, app_column, content};
 *                                          a code it does not know -102
 *   GET /ypt/drug_by_bar?barCode=...   -> {"status":"Ok", "results":{the drug's instructions}};
 *                                          a bar code it does not know {"status":"NoResult"}
 * Articles, QR codes and drugs are kept in maps; tests may add their own.
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.html;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonModule implements StubServer.Module {
    public static final int ARTICLE_NOT_FOUND = -1;
    public static final int QR_CODE_UNKNOWN = -102;

    /** One article of the information server. */
    public static class Article {
        public final int id;
        public final String title;
        public final String content;
        public final String image;
        public final long time;
        public int readCount;

        public Article(int id, String title, String content, String image, long time) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.image = image;
            this.time = time;
        }
    }

    /** Where a QR code leads inside the app. */
    public static class QrJump {
        public final int jumpType;
        public final int appColumn;
        /** Relative contents starting with "/" are made absolute with the server address. */
        public final String content;

        public QrJump(int jumpType, int appColumn, String content) {
            this.jumpType = jumpType;
            this.appColumn = appColumn;
            this.content = content;
        }
    }

    /** A drug with the instructions the drug server answers for its bar code. */
    public static class Drug {
        public final int id;
        public final String barCode;
        public final String nameCn;
        public final String aliasCn;
        public final String company;
        public final String gongneng;
        public final String usage;
        public final String adr;
        public final String contraindication;
        public final String composition;
        public final double avgPrice;
        public final int otc;
        public final int medCare;
        public final boolean baseMed;
        public final String category;
        public final String[] diseases;

        public Drug(int id, String barCode, String nameCn, String aliasCn, String company, String gongneng,
                    String usage, String adr, String contraindication, String composition, double avgPrice,
                    int otc, int medCare, boolean baseMed, String category, String... diseases) {
            this.id = id;
            this.barCode = barCode;
            this.nameCn = nameCn;
            this.aliasCn = aliasCn;
            this.company = company;
            this.gongneng = gongneng;
            this.usage = usage;
            this.adr = adr;
            this.contraindication = contraindication;
            this.composition = composition;
            this.avgPrice = avgPrice;
            this.otc = otc;
            this.medCare = medCare;
            this.baseMed = baseMed;
            this.category = category;
            this.diseases = diseases;
        }
    }

    /** The HTML pages of the stand-in, by name: title and body. */
    public final Map<String, String[]> pages = new ConcurrentHashMap<>();
    public final Map<Integer, Article> articles = new ConcurrentHashMap<>();
    public final Map<String, QrJump> qrCodes = new ConcurrentHashMap<>();
    public final Map<String, Drug> drugsByBarCode = new ConcurrentHashMap<>();

    private StubServer server;

    public CommonModule() {
        pages.put("help", new String[]{"使用帮助", "扫一扫药盒上的条形码即可查看药品说明；扫描二维码可打开对应页面。"});
        pages.put("about", new String[]{"关于我们", "健康管理，从记录每一次测量开始。"});
        pages.put("vip_member", new String[]{"VIP会员中心", "开通VIP会员，享受专属医生服务。"});
        pages.put("vip_exchange", new String[]{"会员卡兑换", "扫描会员卡上的二维码即可兑换VIP会员。"});

        articles.put(101, new Article(101, "春季过敏如何预防", "春季花粉多，外出注意佩戴口罩，回家及时清洗面部。",
                "article_101", 1710000000L));
        articles.put(102, new Article(102, "高血压患者的饮食建议", "少盐少油，多吃蔬菜水果，规律测量血压。",
                "article_102", 1710086400L));

        drugsByBarCode.put("6901234567892", new Drug(20001, "6901234567892", "阿莫西林胶囊", "阿莫仙",
                "示例制药有限公司", "用于敏感菌所致的呼吸道、泌尿道感染。", "口服，成人一次0.5g，每6～8小时1次。",
                "可见恶心、呕吐、腹泻及皮疹。", "青霉素过敏者禁用。", "阿莫西林", 12.5, 0, 1, true, "抗生素",
                "咽炎", "支气管炎"));
        drugsByBarCode.put("6923456789012", new Drug(20002, "6923456789012", "板蓝根颗粒", "板蓝根",
                "示例中药厂", "清热解毒，凉血利咽。用于肺胃热盛所致的咽喉肿痛。", "开水冲服，一次5～10g，一日3～4次。",
                "尚不明确。", "糖尿病患者慎用。", "板蓝根", 8.0, 1, 1, false, "清热解毒药", "感冒",
                "咽喉肿痛"));
        drugsByBarCode.put("6934567890123", new Drug(20003, "6934567890123", "硝苯地平缓释片", "伲福达",
                "示例制药有限公司", "用于高血压、心绞痛。", "口服，一次10～20mg，一日2次。", "可见头痛、面部潮红。",
                "心源性休克者禁用。", "硝苯地平", 15.0, 0, 1, true, "降压药", "高血压"));
        drugsByBarCode.put("6945678901234", new Drug(20004, "6945678901234", "盐酸二甲双胍片", "格华止",
                "示例制药有限公司", "用于单纯饮食控制不满意的2型糖尿病。", "口服，一次0.5g，一日2～3次。",
                "可见恶心、腹泻。", "肾功能不全者禁用。", "盐酸二甲双胍", 20.0, 0, 1, true, "降糖药", "2型糖尿病"));
        drugsByBarCode.put("6956789012345", new Drug(20005, "6956789012345", "布洛芬缓释胶囊", "芬必得",
                "示例制药有限公司", "用于缓解轻至中度疼痛，也用于普通感冒或流行性感冒引起的发热。", "口服，一次0.3g，一日2次。",
                "可见胃部不适。", "活动性消化道溃疡者禁用。", "布洛芬", 18.0, 1, 1, true, "解热镇痛药", "发热", "头痛"));
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        qrCodes.put("HEALTH-PAGE-HELP", new QrJump(1, 0, "/web/common/page/help"));

        StubServer.RawHandler pageByName = r -> {
            String[] page = pages.get(lastSegment(r.path));
            if (page == null) {
                return notFound();
            }
            return html(page[0], page[1]);
        };
        server.raw("/web/common/page/", pageByName);
        server.raw("/web/vip_member.html", pageByName);
        server.raw("/web/vip_exchange.html", pageByName);
        server.raw("/web/common/article/", r -> {
            Article article = articleById(lastSegment(r.path));
            if (article == null) {
                return notFound();
            }
            return html(article.title, article.content);
        });
        server.raw("/web/common/img/", r -> {
            String name = lastSegment(r.path);
            return new StubServer.Response(200, "image/png", png(name.hashCode(), 64, 64));
        });
        server.op(9016, r -> {
            Article article = articleById(r.get("article_id"));
            if (article == null) {
                return StubServer.error(ARTICLE_NOT_FOUND, "article not found");
            }
            article.readCount++;
            CoreModule core = server.module(CoreModule.class);
            boolean collected = core != null && core.isCollected(r.userId(), article.id, 4);
            return StubServer.ok().put("article", articleJson(article).put("is_collection", collected ? 1 : 0));
        });
        server.path("/reg/common/qrcode/jump", r -> {
            QrJump jump = qrCodes.get(r.get("qr_code").trim());
            if (jump == null) {
                return StubServer.error(QR_CODE_UNKNOWN, "unknown qr code");
            }
            return StubServer.ok()
                    .put("jump_type", jump.jumpType)
                    .put("app_column", jump.appColumn)
                    .put("content", jump.content.startsWith("/") ? server.baseUrl() + jump.content : jump.content);
        });
        server.path("/ypt/drug_by_bar", r -> {
            Drug drug = drugsByBarCode.get(r.get("barCode").trim());
            if (drug == null) {
                return new JSONObject().put("status", "NoResult");
            }
            return new JSONObject().put("status", "Ok").put("results", drugJson(drug));
        });
    }

    /** The address of a stand-in page, e.g. pageUrl("help"). */
    public String pageUrl(String name) {
        return server.baseUrl() + "/web/common/page/" + name;
    }

    public String articleUrl(int id) {
        return server.baseUrl() + "/web/common/article/" + id;
    }

    private Article articleById(String id) {
        try {
            return articles.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject articleJson(Article a) throws Exception {
        return new JSONObject()
                .put("id", a.id)
                .put("title", a.title)
                .put("content", a.content)
                .put("read_count", a.readCount)
                .put("time", a.time)
                .put("image_url", server.baseUrl() + "/web/common/img/" + a.image + ".png")
                .put("art_web_url", articleUrl(a.id))
                .put("video_url", "")
                .put("integral", 0)
                .put("exchange_state", 0);
    }

    JSONObject drugJson(Drug d) throws Exception {
        JSONArray diseaseIds = new JSONArray();
        JSONArray diseaseNames = new JSONArray();
        for (int i = 0; i < d.diseases.length; i++) {
            diseaseIds.put(d.id * 10 + i);
            diseaseNames.put(d.diseases[i]);
        }
        return new JSONObject()
                .put("_id", d.id)
                .put("avgprice", String.valueOf(d.avgPrice))
                .put("aliascn", d.aliasCn)
                .put("namecn", d.nameCn)
                .put("listimg", server.baseUrl() + "/web/common/img/drug_" + d.id + ".png")
                .put("titleimg", server.baseUrl() + "/web/common/img/drug_" + d.id + ".png")
                .put("newotc", d.otc)
                .put("medcare", d.medCare)
                .put("basemed", d.baseMed)
                .put("externaluse", 0)
                .put("refdrugcompanyname", d.company)
                .put("refcorpaddress", d.company)
                .put("formula", "")
                .put("diseaseids", diseaseIds)
                .put("refdiseasename", diseaseNames)
                .put("minstoreprice", Math.round(d.avgPrice))
                .put("maxstoreprice", Math.round(d.avgPrice))
                .put("priceshopcount", 0)
                .put("gongneng", d.gongneng)
                .put("drugeffect", new JSONArray().put(d.gongneng))
                .put("storage", "密封，置阴凉干燥处。")
                .put("codename", d.barCode)
                .put("usage", d.usage)
                .put("adr", d.adr)
                .put("interaction", "尚不明确。")
                .put("contraindication", d.contraindication)
                .put("composition", d.composition)
                .put("nameen", "")
                .put("categorycode", d.category)
                .put("drugattribute", d.otc == 1 ? "非处方药" : "处方药")
                .put("note", "")
                .put("unit", "盒")
                .put("drugtype", 0)
                .put("score", 0)
                .put("userdrug", false)
                .put("drugdetaids", new JSONArray().put(d.id))
                .put("refspecifications", new JSONArray().put("一盒"))
                .put("gongnengtags", new JSONArray())
                .put("reftagname", diseaseNames);
    }

    private static String lastSegment(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static StubServer.Response notFound() {
        return new StubServer.Response(404, "text/html; charset=utf-8",
                "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG of one colour taken from seed. */
    static byte[] png(int seed, int width, int height) throws IOException {
        return StubServer.png(width, height, (80 + (seed & 0x7f)) << 16 | (80 + ((seed >> 8) & 0x7f)) << 8 | (80 + ((seed >> 16) & 0x7f)));
    }
}
