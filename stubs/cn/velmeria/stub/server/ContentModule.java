/*
 * Stand-in backend, content part: the news columns (tabs) with their articles and videos, the
 * health knowledge articles by category, the article pages, the points exchange of paid videos and
 * the quick family archive of the messages screen. Not the real backend. Columns, articles and
 * videos come from the data below; a video's points come off the user's balance in MarketModule.
 *
 * Information server (op_type, path /info):
 *   op 9015 client_model            -> list [{column_id, column_name, type (1 articles, 2 videos), hot}]
 *   op 9001 p_forum_id (a news column or a knowledge category 1..5), timestamp ("" or the time of
 *           the last item shown: only older items follow), current_page, page_size
 *                                   -> total, list [item], banner [item] (banners only with the
 *                                      first page)
 *           item = {id, title, content, read_count, time (s), image_url, art_web_url, video_url,
 *                   integral, exchange_state}
 *           (read_count: the reads op 9004 and, for an article, the share browser's op 9016 counted)
 *   op 9004 article_id              -> list [item]; unknown article: code 1
 * Mall server:
 *   /mall/art_exchange 8010 integral, article_id -> cur_integral (the balance after the exchange);
 *           an exchanged video again: code -892 with the balance; too few points: code -890
 * Registration server:
 *   /reg/user/convenient_add_archive name, sex, birthday -> id (the member is added to the family
 *           list that CoreModule keeps); a name shorter than 2 characters: code 1
 * Pages: GET /web/article/ID (the article's page); GET /files/knowledge/ID.png (the item's picture, a
 *   plain square of one colour).
 * The articles (not the videos) are also handed to CommonModule's article store, so that the share
 *   browser's article detail (op 9016, e.g. a home function or a collected article) opens them.
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.parseInt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentModule implements StubServer.Module {

    public static final int COLUMN_NEWS = 101;
    public static final int COLUMN_DIET = 102;
    public static final int COLUMN_VIDEO = 103;
    public static final int NOT_ENOUGH_POINTS = -890;
    public static final int ALREADY_EXCHANGED = -892;

    /** One article or video. */
    public static class Item {
        final int id;
        final int forum;
        final String title;
        final String content;
        final long time;
        final String videoUrl;
        final int integral;
        final boolean banner;
        int readCount;

        Item(int id, int forum, String title, String content, long time, String videoUrl, int integral, boolean banner) {
            this.id = id;
            this.forum = forum;
            this.title = title;
            this.content = content;
            this.time = time;
            this.videoUrl = videoUrl;
            this.integral = integral;
            this.banner = banner;
        }
    }

    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final JSONArray columns = new JSONArray();
    /** user -> the videos the user exchanged. */
    private final Map<String, Set<Integer>> exchanged = new ConcurrentHashMap<>();
    private StubServer server;

    public ContentModule() {
        try {
            columns.put(column(COLUMN_NEWS, "健康资讯", 1, 1));
            columns.put(column(COLUMN_DIET, "饮食", 1, 0));
            columns.put(column(COLUMN_VIDEO, "视频", 2, 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        long t = 1765000000L;
        add(1, COLUMN_NEWS, "冬季与血压", "天冷血管收缩，每天早上同一时间测量血压。", t, null, 0, true);
        add(2, COLUMN_NEWS, "每天步行30分钟", "每天快走，几周内静息心率就会下降。", t - 3600, null, 0, false);
        add(3, COLUMN_NEWS, "吃多少盐算多", "成年人每天吃盐应少于5克。", t - 7200, null, 0, false);
        add(4, COLUMN_DIET, "让血糖平稳的早餐", "全谷物和蛋白质让血糖平稳到午餐。", t - 1800, null, 0, false);
        add(5, COLUMN_DIET, "吃水果还是喝果汁？", "整个水果保留纤维，果汁会损失大部分纤维。", t - 5400, null, 0, false);
        add(6, COLUMN_VIDEO, "在家测血压", "袖带大小和坐姿的简短指南。", t - 900, "/files/video/bp_home.mp4", 0, false);
        add(7, COLUMN_VIDEO, "十分钟晨间拉伸", "舒缓僵硬关节的轻柔拉伸。", t - 2700, "/files/video/stretch.mp4", 20, false);
        add(11, 1, "什么是高血压", "血压持续在140/90 mmHg或以上。", t - 100, null, 0, true);
        add(12, 1, "降压药怎么吃", "每天同一时间服用，不要自行停药。", t - 200, null, 0, false);
        add(13, 1, "家庭测量与就诊", "就诊时带上一周的早晚测量记录。", t - 300, null, 0, false);
        add(21, 2, "2型糖尿病简介", "身体对胰岛素反应变差，饮食和运动有帮助。", t - 400, null, 0, true);
        add(22, 2, "餐前测血糖", "空腹血糖通常应低于7.0 mmol/L。", t - 500, null, 0, false);
        add(31, 3, "少吃盐", "用香草和柠檬代替盐调味。", t - 600, null, 0, false);
        add(41, 4, "安全开始运动", "从慢开始，几周内逐步加量。", t - 700, null, 0, false);
        add(51, 5, "睡眠与心脏", "每晚睡七到八小时可降低心脏病风险。", t - 800, null, 0, false);
    }

    private static JSONObject column(int id, String name, int type, int hot) throws Exception {
        return new JSONObject().put("column_id", id).put("column_name", name).put("type", type).put("hot", hot);
    }

    private void add(int id, int forum, String title, String content, long time, String videoUrl, int integral, boolean banner) {
        items.put(id, new Item(id, forum, title, content, time, videoUrl, integral, banner));
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(9015, r -> StubServer.ok().put("list", new JSONArray(columns.toString())));
        server.op(9001, this::list);
        server.op(9004, this::detail);
        server.path("/mall/art_exchange", this::exchange);
        server.path("/reg/user/convenient_add_archive", this::convenientAddArchive);
        CommonModule common = server.module(CommonModule.class);
        if (common != null) {
            for (Item item : items.values()) {
                share(common, item);
            }
        }
        server.raw("/files/knowledge/", r -> {
            String name = r.path.substring("/files/knowledge/".length());
            Item item = items.get(parseInt(name.endsWith(".png") ? name.substring(0, name.length() - 4) : name));
            if (item == null) {
                return new StubServer.Response(404, "image/png", new byte[0]);
            }
            return new StubServer.Response(200, "image/png", CommonModule.png(item.id * 7919, 120, 90));
        });
        server.raw("/web/article/", r -> {
            Item item = items.get(parseInt(r.path.substring("/web/article/".length())));
            if (item == null) {
                return new StubServer.Response(404, "text/html; charset=utf-8", new byte[0]);
            }
            String html = "<html><head><title>" + item.title + "</title></head><body><h1>" + item.title
                    + "</h1><p>" + item.content + "</p></body></html>";
            return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ------------------------------------------------------------------ handlers

    private synchronized JSONObject list(StubServer.Request r) throws Exception {
        int forum = parseInt(r.get("p_forum_id"));
        int page = Math.max(1, parseInt(r.get("current_page")));
        int size = parseInt(r.get("page_size"));
        String stamp = r.get("timestamp");
        long before = stamp.isEmpty() ? Long.MAX_VALUE : Long.parseLong(stamp);
        List<Item> inForum = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.forum == forum) {
                inForum.add(item);
            }
        }
        inForum.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray list = new JSONArray();
        JSONArray banner = new JSONArray();
        String uid = r.userId();
        for (Item item : inForum) {
            if (item.time < before && (size <= 0 || list.length() < size)) {
                list.put(json(item, uid));
            }
            if (page == 1 && item.banner) {
                banner.put(json(item, uid));
            }
        }
        return StubServer.ok().put("total", inForum.size()).put("list", list).put("banner", banner);
    }

    private synchronized JSONObject detail(StubServer.Request r) throws Exception {
        Item item = items.get(parseInt(r.get("article_id")));
        if (item == null) {
            return StubServer.error(1, "no such article");
        }
        item.readCount++;
        return StubServer.ok().put("list", new JSONArray().put(json(item, r.userId())));
    }

    private synchronized JSONObject exchange(StubServer.Request r) throws Exception {
        String uid = r.userId();
        int articleId = parseInt(r.get("article_id"));
        Item item = items.get(articleId);
        if (item == null) {
            return StubServer.error(1, "no such article");
        }
        Set<Integer> mine = exchanged.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        int balance = balance(uid);
        if (mine.contains(articleId)) {
            return StubServer.error(ALREADY_EXCHANGED, "already exchanged").put("cur_integral", balance);
        }
        if (balance < item.integral) {
            return StubServer.error(NOT_ENOUGH_POINTS, "not enough points").put("cur_integral", balance);
        }
        mine.add(articleId);
        server.module(MarketModule.class).changeIntegral(parseInt(uid), -item.integral, MarketModule.REASON_VIDEO, item.title);
        return StubServer.ok().put("cur_integral", balance(uid));
    }

    private JSONObject convenientAddArchive(StubServer.Request r) throws Exception {
        String name = r.get("name").trim();
        if (name.length() < 2) {
            return StubServer.error(1, "name too short");
        }
        JSONObject info = new JSONObject().put("name", name).put("sex", parseInt(r.get("sex")))
                .put("birthday", r.get("birthday").replace("-", ""));
        JSONObject json = new JSONObject().put("user_id", r.userId()).put("mode", 1).put("info", info);
        JSONObject answer = server.call("/reg/user/family_change", json);
        if (answer.optInt("code", -1) != 0) {
            return answer;
        }
        return StubServer.ok().put("id", answer.getJSONObject("info").optInt("id"));
    }

    // ------------------------------------------------------------------ helpers

    /** Hands an article (not a video) to the share browser's article store, unless it has one of that id. */
    private static void share(CommonModule common, Item item) {
        if (item.videoUrl == null) {
            common.articles.putIfAbsent(item.id, new CommonModule.Article(item.id, item.title, item.content,
                    "knowledge_" + item.id, item.time));
        }
    }

    /** The user's points (the points part's balance). */
    private int balance(String uid) {
        MarketModule market = server.module(MarketModule.class);
        return market == null ? 0 : market.integral(parseInt(uid));
    }

    /** The item's reads: op 9004's and, for an article, those of the share browser's article store (op 9016). */
    private int readCount(Item item) {
        CommonModule common = server.module(CommonModule.class);
        CommonModule.Article shared = common == null ? null : common.articles.get(item.id);
        return item.readCount + (shared == null ? 0 : shared.readCount);
    }

    private JSONObject json(Item item, String uid) throws Exception {
        boolean done = exchanged.containsKey(uid) && exchanged.get(uid).contains(item.id);
        JSONObject o = new JSONObject().put("id", item.id).put("title", item.title).put("content", item.content)
                .put("read_count", readCount(item)).put("time", item.time)
                .put("image_url", server.baseUrl() + "/files/knowledge/" + item.id + ".png")
                .put("art_web_url", server.baseUrl() + "/web/article/" + item.id)
                .put("integral", item.integral).put("exchange_state", done ? 1 : 0);
        if (item.videoUrl != null) {
            o.put("video_url", server.baseUrl() + item.videoUrl);
        }
        return o;
    }
}
