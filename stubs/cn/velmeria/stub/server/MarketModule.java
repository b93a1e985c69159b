/*
 * Stand-in backend, points part: each user's points (integral), the integral tasks and the points
 * history, the health market's goods, orders (with points or cash) and shipping addresses. Not the
 * real backend. Points change only here: a collected task adds them, a points order or the points
 * pledged on a cash order take them off, a cancelled or refunded order gives them back; a video
 * bought with points (ContentModule) takes them off. CoreModule's getUserInfo answers this balance.
 *
 * PES requests (/reg/pes/NAME, json user_id; the reply names its event under "_event"):
 *   getTaskList                       -> _list [{id, state, type, integral}]
 *   finishTask      _taskID           -> _taskID   (the task becomes collectable; a collected one -3)
 *   collectIntegral _taskID           -> _taskID, _total (a collectable task adds its points, else -3)
 *   queryTaskState  _taskID           -> _taskID, _state
 *   getTodayIntegral                  -> _integral (points the tasks earned today)
 *   getIntegralDetail _lastSeq, _lastDT, _requestID
 *                                     -> _requestID, _list [{integral, reason, dt (s), reasonDesc}],
 *                                        _lastSeq, _lastDT (both 0 on the last page); newest first,
 *                                        _lastSeq 0 asks for the first page
 * Mall (registration-server suffixes, json form field; errors {"code":c, "message":m}):
 *   /reg/mall/adv_list         8003   -> list [{adv_id, link_addr, extend_info}]
 *   /reg/mall/goods_list       8004   -> list [{type_id, type_name, total, goods_list [goods]}]
 *   /reg/mall/goods_type_list  8005   type_id, currentPage, pageSize -> type_id, type_name, total, list
 *   /reg/mall/goods_info       8006   goods_id -> info {goods detail}; unknown -102
 *   /reg/mall/do_order         8007   goods_id, goods_type, seq_id (address), integral
 *                                     -> cur_integral, order_id, info {order}
 *        points goods: the goods' points are taken off; real goods need one of the user's addresses
 *        cash goods: "integral" points are pledged (worth INTEGRAL_RATE each, at most the goods'
 *        max_deduction); the order stays unpaid (deal_state 0) unless nothing is left to pay
 *        errors: -102 no goods, -899 sold out, -895 limit reached, -897 no or unknown address,
 *        -898 too few points
 *   /reg/mall/user/order_list  8008   currentPage, pageSize -> total, list (newest first)
 *   /reg/mall/user/order_info  8009   order_id -> info; unknown -102
 *   /reg/mall/order/opera      8011   order_id, action_type ("1" cancel an unpaid / refund a paid
 *                                     order, "2" delete a finished one) -> info; not allowed -889
 *   /reg/mall/user/addr_list   8002   -> list (the default first)
 *   /reg/mall/user/addr        8001   ope_type (1 create, 2 change, 3 delete, 4 set default),
 *                                     seq_id, consignee, phone_num, provinces, city, area,
 *                                     user_addr, is_default -> info; an empty field -101,
 *                                     a phone that is not 11 digits starting with 1 -990, unknown
 *                                     seq_id -102. A user's first address is the default.
 * Pages: GET /web/integral_lottery.html, /web/integral_ruler.html, /web/mall/goods/ID (goods detail).
 * The lottery: the app opens /web/integral_lottery.html with no user in it, so the page's form asks
 * for the account (phone, password) and posts it to /web/integral_lottery/draw. A draw costs
 * LOTTERY_COST points and draws one of PRIZES by its weight; a points prize is added at once.
 * Refused (no points taken): unknown account or wrong password, too few points.
 * A cash order is paid only when a test pays it: setPaid here, or CoreModule.payOrder after the app
 * asked the pay channel to pay it (its order_info is the order id).
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.html;
import static cn.velmeria.stub.server.StubServer.parseInt;
import static cn.velmeria.stub.server.StubServer.parseLong;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MarketModule implements StubServer.Module {
    public static final int NO_DATA = -102;
    public static final int PARAM_EMPTY = -101;
    public static final int PHONE_ERROR = -990;
    public static final int SOLD_OUT = -899;
    public static final int INTEGRAL_LACK = -898;
    public static final int ADDRESS_ERROR = -897;
    public static final int UPPER_LIMIT = -895;
    public static final int OPERATE_REFUSED = -889;
    public static final int TASK_STATE_ERROR = -3;
    public static final int USER_NOT_EXIST = 1030003;

    /** Money one point is worth on a cash order (the fee rate's mall integral rate). */
    public static final double INTEGRAL_RATE = 0.01;
    /** The reason code of points spent in the market. */
    public static final int REASON_MALL = 101;
    /** The reason code of points spent on, or won in, the lottery. */
    public static final int REASON_LOTTERY = 102;
    /** The reason code of points spent on a video. */
    public static final int REASON_VIDEO = 103;
    /** Points one lottery draw costs. */
    public static final int LOTTERY_COST = 10;
    /** The lottery's prizes: name, points won, weight (chance = weight / sum of weights). */
    static final Object[][] PRIZES = {
            {"谢谢参与", 0, 50}, {"5积分", 5, 25}, {"10积分", 10, 15}, {"30积分", 30, 8}, {"100积分", 100, 2},
    };

    /** One lottery draw of a user. */
    public static class Draw {
        public final int uid;
        public final String prize;
        public final int integral;

        Draw(int uid, String prize, int integral) {
            this.uid = uid;
            this.prize = prize;
            this.integral = integral;
        }
    }

    /** One goods of the market. */
    public static class Goods {
        public final int id;
        public final int typeId;
        public final String name;
        public final String desc;
        /** 1 virtual, 2 real (shipped to an address), 3 service (a verify code at a shop). */
        public final int goodsType;
        /** 1 points, 2 cash. */
        public final int buyType;
        public final int integral;
        public final double goodsPrice;
        public final double currentPrice;
        public final double maxDeduction;
        public final int limitNum;
        public int totalNum;
        public int soldNum;

        public Goods(int id, int typeId, String name, String desc, int goodsType, int buyType, int integral,
                     double goodsPrice, double currentPrice, double maxDeduction, int limitNum, int totalNum) {
            this.id = id;
            this.typeId = typeId;
            this.name = name;
            this.desc = desc;
            this.goodsType = goodsType;
            this.buyType = buyType;
            this.integral = integral;
            this.goodsPrice = goodsPrice;
            this.currentPrice = currentPrice;
            this.maxDeduction = maxDeduction;
            this.limitNum = limitNum;
            this.totalNum = totalNum;
        }
    }

    /** One shipping address of a user. */
    public static class Address {
        public final String seqId;
        public final int uid;
        public String consignee;
        public String phone;
        public String provinces;
        public String city;
        public String area;
        public String street;
        public int isDefault;
        public long insertDt;
        public long updDt;

        Address(String seqId, int uid) {
            this.seqId = seqId;
            this.uid = uid;
        }

        String full() {
            return provinces + city + area + " " + street;
        }
    }

    /** One order of a user. */
    public static class Order {
        public final String orderId;
        public final int uid;
        public final Goods goods;
        /** Points paid (points goods) or pledged (cash goods). */
        public final int integral;
        public final double dealValue;
        public int dealState;
        public String consignee = "";
        public String phone = "";
        public String address = "";
        public String verifyCode = "";
        public final long insertDt;
        public long dealDt;
        public boolean deleted;

        Order(String orderId, int uid, Goods goods, int integral, double dealValue) {
            this.orderId = orderId;
            this.uid = uid;
            this.goods = goods;
            this.integral = integral;
            this.dealValue = dealValue;
            this.insertDt = System.currentTimeMillis();
        }
    }

    /** One change of a user's points. */
    public static class IntegralRecord {
        public final long seq;
        public final int integral;
        public final int reason;
        public final String reasonDesc;
        /** Seconds. */
        public final long dt;

        IntegralRecord(long seq, int integral, int reason, String reasonDesc) {
            this.seq = seq;
            this.integral = integral;
            this.reason = reason;
            this.reasonDesc = reasonDesc;
            this.dt = System.currentTimeMillis() / 1000;
        }
    }

    /** A task as the market knows it: id, type (1 newcomer, 2 daily, 3 sign-in, 4 special), points. */
    static final int[][] TASKS = {
            {1, 3, 5}, {2, 1, 50}, {3, 1, 20}, {4, 1, 20}, {5, 1, 30}, {6, 1, 20}, {7, 1, 30},
            {8, 4, 10}, {9, 4, 10}, {10, 4, 10}, {11, 2, 2}, {12, 2, 2}, {13, 2, 5}, {14, 2, 10},
            {15, 2, 5}, {16, 2, 5},
    };
    static final String[] TASK_NAMES = {"", "每日签到", "新用户注册", "上传头像", "完善资料", "实名认证", "添加就诊人",
            "绑定设备", "图文问诊", "视频问诊", "意见反馈", "阅读资讯", "资讯点赞", "点评医生", "推荐好友", "分享资讯",
            "上传健康数据"};

    /** The points, task states and history of one user. */
    static class UserPoints {
        int integral;
        /** Task id to state (0 to do, 1 collectable, 2 collected). */
        final Map<Integer, Integer> states = new LinkedHashMap<>();
        /** The day (yyyymmdd) the daily tasks' states belong to. */
        int day;
        final List<IntegralRecord> records = new ArrayList<>();
    }

    public final Map<Integer, Goods> goods = new LinkedHashMap<>();
    /** Category id to name. */
    public final Map<Integer, String> types = new LinkedHashMap<>();
    private final Map<Integer, UserPoints> points = new LinkedHashMap<>();
    private final Map<String, Address> addresses = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextSeq = 1;
    private int nextAddress = 1;
    private int nextOrder = 1;
    private final List<Draw> draws = new ArrayList<>();
    private final Random random = new Random();
    private StubServer server;

    public MarketModule() {
        types.put(1, "健康好礼");
        types.put(2, "体检服务");
        goods.put(1001, new Goods(1001, 1, "健康手环", "记录步数与睡眠的智能手环。", 2, 1, 100, 199.00, 199.00, 0, 2, 50));
        goods.put(1002, new Goods(1002, 1, "电子体温计", "十秒测温，家庭常备。", 2, 1, 60, 39.00, 39.00, 0, 0, 100));
        goods.put(1003, new Goods(1003, 1, "视频问诊券", "可免费预约一次视频问诊。", 1, 1, 30, 20.00, 20.00, 0, 0, 200));
        goods.put(1004, new Goods(1004, 1, "智能体脂秤", "测量体重、体脂率等十项数据。", 2, 1, 500, 299.00, 299.00, 0, 1, 10));
        goods.put(1005, new Goods(1005, 1, "按摩颈枕", "舒缓肩颈疲劳。", 2, 1, 200, 129.00, 129.00, 0, 0, 0));
        goods.put(2001, new Goods(2001, 2, "基础体检套餐", "血常规、尿常规、肝功能等十二项检查。", 3, 2, 0, 299.00, 199.00, 10.00, 0, 100));
        goods.put(2002, new Goods(2002, 2, "口腔洁牙服务", "超声波洁牙一次。", 3, 2, 0, 158.00, 98.00, 5.00, 0, 100));
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.path("/reg/pes/getTaskList", r -> withUser(r, this::taskList));
        server.path("/reg/pes/finishTask", r -> withUser(r, (u, p) -> finishTask(u, p, r)));
        server.path("/reg/pes/collectIntegral", r -> withUser(r, (u, p) -> collect(u, p, r)));
        server.path("/reg/pes/queryTaskState", r -> withUser(r, (u, p) -> taskState(p, r)));
        server.path("/reg/pes/getTodayIntegral", r -> withUser(r, (u, p) -> todayIntegral(p)));
        server.path("/reg/pes/getIntegralDetail", r -> withUser(r, (u, p) -> integralDetail(p, r)));

        server.path("/reg/mall/adv_list", r -> StubServer.ok().put("list", banners()));
        server.path("/reg/mall/goods_list", r -> StubServer.ok().put("list", goodsModules()));
        server.path("/reg/mall/goods_type_list", this::goodsTypeList);
        server.path("/reg/mall/goods_info", this::goodsInfo);
        server.path("/reg/mall/do_order", r -> withUser(r, (u, p) -> doOrder(u, p, r)));
        server.path("/reg/mall/user/order_list", r -> withUser(r, (u, p) -> orderList(u, r)));
        server.path("/reg/mall/user/order_info", r -> withUser(r, (u, p) -> orderInfo(u, r)));
        server.path("/reg/mall/order/opera", r -> withUser(r, (u, p) -> orderOperate(u, p, r)));
        server.path("/reg/mall/user/addr_list", r -> withUser(r, (u, p) -> StubServer.ok().put("list", addressList(u))));
        server.path("/reg/mall/user/addr", r -> withUser(r, (u, p) -> addressOperate(u, r)));

        server.raw("/web/integral_lottery.html", r -> lotteryPage());
        server.raw("/web/integral_lottery/draw", this::lotteryDraw);
        server.raw("/web/integral_ruler.html", r -> html("积分规则",
                "完成任务中心的任务并领取即可获得积分；积分可在健康商城兑换商品，或在现金购买时抵扣。"));
        server.raw("/web/mall/goods/", r -> {
            Goods g = goods.get(parseInt(r.path.substring("/web/mall/goods/".length())));
            return g == null ? new StubServer.Response(404, "text/html; charset=utf-8", new byte[0]) : html(g.name, g.desc);
        });
    }

    // ------------------------------------------------------------------ for tests and other modules

    /** The user's points balance. */
    public synchronized int integral(int uid) {
        return user(uid).integral;
    }

    /** Adds points to the user's balance (takes them off when negative), with its history record. */
    public synchronized void changeIntegral(int uid, int integral, int reason, String desc) {
        addRecord(uid, user(uid), integral, reason, desc);
    }

    /** Marks a task of the user done (as the server does when the user did what it asks). */
    public synchronized void completeTask(int uid, int taskId) {
        UserPoints p = user(uid);
        if (p.states.containsKey(taskId) && p.states.get(taskId) == 0) {
            p.states.put(taskId, 1);
        }
    }

    /** Pays a cash order, as the pay channel's notice would: it becomes paid (deal state 1). */
    public synchronized void setPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null && o.dealState == 0) {
            o.dealState = 1;
            o.dealDt = System.currentTimeMillis() / 1000;
            o.verifyCode = String.valueOf(100000 + Math.abs(orderId.hashCode()) % 900000);
        }
    }

    /** The user's lottery draws, oldest first. */
    public synchronized List<Draw> draws(int uid) {
        List<Draw> list = new ArrayList<>();
        for (Draw d : draws) {
            if (d.uid == uid) {
                list.add(d);
            }
        }
        return list;
    }

    /** The user's orders, newest first, deleted ones left out. */
    public synchronized List<Order> orders(int uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid == uid && !o.deleted) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** The user's addresses, the default first. */
    public synchronized List<Address> addresses(int uid) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.uid == uid) {
                if (a.isDefault == 1) {
                    list.add(0, a);
                } else {
                    list.add(a);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ users and points

    private interface UserHandler {
        JSONObject handle(int uid, UserPoints p) throws Exception;
    }

    private JSONObject withUser(StubServer.Request r, UserHandler h) throws Exception {
        int uid = parseInt(r.userId());
        AccountModule accounts = server.module(AccountModule.class);
        if (uid <= 0 || (accounts != null && accounts.user(uid) == null)) {
            return StubServer.error(USER_NOT_EXIST, "user not exist");
        }
        synchronized (this) {
            return h.handle(uid, user(uid));
        }
    }

    private synchronized UserPoints user(int uid) {
        UserPoints p = points.get(uid);
        if (p == null) {
            p = new UserPoints();
            for (int[] t : TASKS) {
                p.states.put(t[0], 0);
            }
            points.put(uid, p);
        }
        int today = today();
        if (p.day != today) {
            // a new day: the sign-in and daily tasks can be done again
            p.day = today;
            for (int[] t : TASKS) {
                if (t[1] == 2 || t[1] == 3) {
                    p.states.put(t[0], 0);
                }
            }
        }
        return p;
    }

    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private void addRecord(int uid, UserPoints p, int integral, int reason, String desc) {
        p.integral += integral;
        p.records.add(new IntegralRecord(nextSeq++, integral, reason, desc));
    }

    private static int[] task(int id) {
        for (int[] t : TASKS) {
            if (t[0] == id) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject reply(String event, int code) throws Exception {
        return new JSONObject().put("code", code).put("_event", event);
    }

    private JSONObject taskList(int uid, UserPoints p) throws Exception {
        JSONArray list = new JSONArray();
        for (int[] t : TASKS) {
            list.put(new JSONObject().put("id", t[0]).put("type", t[1]).put("integral", t[2])
                    .put("state", p.states.get(t[0])));
        }
        return reply("onGetTaskList", 0).put("_list", list);
    }

    private JSONObject finishTask(int uid, UserPoints p, StubServer.Request r) throws Exception {
        int id = parseInt(r.get("_taskID"));
        Integer state = p.states.get(id);
        // finishing a task that is already finished changes nothing; a collected one is refused
        if (state == null || state == 2) {
            return reply("onFinishTask", TASK_STATE_ERROR).put("_taskID", String.valueOf(id));
        }
        p.states.put(id, 1);
        return reply("onFinishTask", 0).put("_taskID", String.valueOf(id));
    }

    private JSONObject collect(int uid, UserPoints p, StubServer.Request r) throws Exception {
        int id = parseInt(r.get("_taskID"));
        Integer state = p.states.get(id);
        if (state == null || state != 1) {
            return reply("onCollectIntegral", TASK_STATE_ERROR).put("_taskID", String.valueOf(id))
                    .put("_total", p.integral);
        }
        int[] t = task(id);
        p.states.put(id, 2);
        addRecord(uid, p, t[2], id, TASK_NAMES[id]);
        return reply("onCollectIntegral", 0).put("_taskID", String.valueOf(id)).put("_total", p.integral);
    }

    private JSONObject taskState(UserPoints p, StubServer.Request r) throws Exception {
        int id = parseInt(r.get("_taskID"));
        Integer state = p.states.get(id);
        if (state == null) {
            return reply("onQueryTaskState", NO_DATA).put("_taskID", String.valueOf(id));
        }
        return reply("onQueryTaskState", 0).put("_taskID", String.valueOf(id)).put("_state", state);
    }

    private JSONObject todayIntegral(UserPoints p) throws Exception {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long start = c.getTimeInMillis() / 1000;
        int sum = 0;
        for (IntegralRecord rec : p.records) {
            if (rec.dt >= start && rec.reason != REASON_MALL && rec.reason != REASON_LOTTERY && rec.integral > 0) {
                sum += rec.integral;
            }
        }
        return reply("onGetTodayIntegral", 0).put("_integral", sum);
    }

    private JSONObject integralDetail(UserPoints p, StubServer.Request r) throws Exception {
        long lastSeq = parseLong(r.get("_lastSeq"));
        int pageSize = 20;
        JSONArray list = new JSONArray();
        IntegralRecord last = null;
        boolean more = false;
        for (int i = p.records.size() - 1; i >= 0; i--) {
            IntegralRecord rec = p.records.get(i);
            if (lastSeq != 0 && rec.seq >= lastSeq) {
                continue;
            }
            if (list.length() == pageSize) {
                more = true;
                break;
            }
            list.put(new JSONObject().put("integral", rec.integral).put("reason", rec.reason).put("dt", rec.dt)
                    .put("reasonDesc", rec.reasonDesc));
            last = rec;
        }
        return reply("onGetIntegralDetail", 0).put("_requestID", r.get("_requestID")).put("_list", list)
                .put("_lastSeq", more ? last.seq : 0).put("_lastDT", more ? last.dt : 0);
    }

    // ------------------------------------------------------------------ goods

    private String base() {
        return server.baseUrl();
    }

    private JSONArray banners() throws Exception {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("adv_id", 1).put("link_addr", base() + "/web/common/img/market_banner_1.png")
                .put("extend_info", new JSONObject().put("type", 3).put("value", "1001").toString()));
        list.put(new JSONObject().put("adv_id", 2).put("link_addr", base() + "/web/common/img/market_banner_2.png")
                .put("extend_info", new JSONObject().put("type", 2).put("value", "2").toString()));
        return list;
    }

    private JSONObject simpleGoods(Goods g) throws Exception {
        return new JSONObject().put("goods_id", g.id).put("goods_name", g.name)
                .put("goods_pic", base() + "/web/common/img/goods_" + g.id + ".png").put("buy_type", g.buyType)
                .put("integral", g.integral).put("goods_price", g.goodsPrice).put("current_price", g.currentPrice);
    }

    private synchronized List<Goods> goodsOfType(int typeId) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.typeId == typeId) {
                list.add(g);
            }
        }
        return list;
    }

    private JSONArray goodsModules() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> type : types.entrySet()) {
            List<Goods> ofType = goodsOfType(type.getKey());
            JSONArray goodsList = new JSONArray();
            for (int i = 0; i < ofType.size() && i < 4; i++) {
                goodsList.put(simpleGoods(ofType.get(i)));
            }
            list.put(new JSONObject().put("type_id", type.getKey()).put("type_name", type.getValue())
                    .put("total", ofType.size()).put("goods_list", goodsList));
        }
        return list;
    }

    private JSONObject goodsTypeList(StubServer.Request r) throws Exception {
        int typeId = parseInt(r.get("type_id"));
        if (!types.containsKey(typeId)) {
            return error(NO_DATA, "no such goods type");
        }
        int page = Math.max(1, parseInt(r.get("currentPage")));
        int size = Math.max(1, parseInt(r.get("pageSize")));
        List<Goods> ofType = goodsOfType(typeId);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < ofType.size() && i < page * size; i++) {
            list.put(simpleGoods(ofType.get(i)));
        }
        return StubServer.ok().put("type_id", typeId).put("type_name", types.get(typeId)).put("total", ofType.size())
                .put("list", list);
    }

    private JSONObject goodsDetail(Goods g) throws Exception {
        return simpleGoods(g).put("goods_desc", g.desc).put("goods_type", g.goodsType)
                .put("type_name", types.get(g.typeId)).put("exchange_desc", g.buyType == 1 ? "使用积分兑换" : "在线支付")
                .put("limit_num", g.limitNum).put("total_num", g.totalNum).put("sold_num", g.soldNum)
                .put("goods_url", base() + "/web/mall/goods/" + g.id).put("desc_pic", new JSONArray())
                .put("shop_name", g.goodsType == 3 ? "健康体检中心" : "").put("shop_tel", g.goodsType == 3 ? "4000000000" : "")
                .put("shop_address", g.goodsType == 3 ? "健康路1号" : "").put("shop_longitude", "0")
                .put("shop_latitude", "0").put("max_deduction", g.maxDeduction);
    }

    private JSONObject goodsInfo(StubServer.Request r) throws Exception {
        Goods g;
        synchronized (this) {
            g = goods.get(parseInt(r.get("goods_id")));
        }
        if (g == null) {
            return error(NO_DATA, "no such goods");
        }
        return StubServer.ok().put("info", goodsDetail(g));
    }

    // ------------------------------------------------------------------ orders

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("cur_integral", -1);
    }

    private JSONObject orderJson(Order o) throws Exception {
        // an order the app asked the pay channel to pay is paid once the channel says so
        CoreModule core = server.module(CoreModule.class);
        if (o.dealState == 0 && core != null && core.isPaid(o.orderId)) {
            setPaid(o.orderId);
        }
        Goods g = o.goods;
        return new JSONObject().put("order_id", o.orderId).put("goods_id", g.id).put("goods_name", g.name)
                .put("goods_pic", base() + "/web/common/img/goods_" + g.id + ".png").put("goods_type", g.goodsType)
                .put("buy_type", g.buyType).put("buy_num", 1).put("deal_state", o.dealState)
                .put("integral", o.integral).put("goods_price", g.goodsPrice).put("current_price", g.currentPrice)
                .put("deal_value", o.dealValue).put("consignee", o.consignee).put("user_phone", o.phone)
                .put("user_addr", o.address).put("verify_code", o.verifyCode).put("expiry_date", 0)
                .put("qr_code", "").put("shop_name", g.goodsType == 3 ? "健康体检中心" : "")
                .put("shop_tel", g.goodsType == 3 ? "4000000000" : "").put("shop_address", g.goodsType == 3 ? "健康路1号" : "")
                .put("shop_longitude", 0).put("shop_latitude", 0).put("insert_dt", o.insertDt).put("deal_dt", o.dealDt)
                .put("order_info", o.orderId);
    }

    private JSONObject doOrder(int uid, UserPoints p, StubServer.Request r) throws Exception {
        Goods g = goods.get(parseInt(r.get("goods_id")));
        if (g == null) {
            return error(NO_DATA, "no such goods");
        }
        if (g.totalNum - g.soldNum <= 0) {
            return error(SOLD_OUT, "sold out");
        }
        if (g.limitNum > 0) {
            int bought = 0;
            for (Order o : orders.values()) {
                if (o.uid == uid && o.goods == g && o.dealState != 8 && o.dealState != 6) {
                    bought++;
                }
            }
            if (bought >= g.limitNum) {
                return error(UPPER_LIMIT, "limit reached");
            }
        }
        Order order;
        String orderId = "M" + (System.currentTimeMillis() / 1000) + String.format("%04d", nextOrder++);
        if (g.buyType == 1) {
            Address address = null;
            if (g.goodsType == 2) {
                address = addresses.get(r.get("seq_id"));
                if (address == null || address.uid != uid) {
                    return error(ADDRESS_ERROR, "no shipping address");
                }
            }
            if (p.integral < g.integral) {
                return error(INTEGRAL_LACK, "integral lack");
            }
            addRecord(uid, p, -g.integral, REASON_MALL, "兑换" + g.name);
            order = new Order(orderId, uid, g, g.integral, 0);
            order.dealState = 1;
            order.dealDt = System.currentTimeMillis() / 1000;
            if (address != null) {
                order.consignee = address.consignee;
                order.phone = address.phone;
                order.address = address.full();
            }
        } else {
            int pledge = Math.max(0, parseInt(r.get("integral")));
            if (pledge > p.integral) {
                return error(INTEGRAL_LACK, "integral lack");
            }
            // no more points than the goods' largest deduction is worth
            pledge = Math.min(pledge, (int) Math.round(g.maxDeduction / INTEGRAL_RATE));
            double value = Math.max(0, Math.round((g.currentPrice - pledge * INTEGRAL_RATE) * 100) / 100.0);
            if (pledge > 0) {
                addRecord(uid, p, -pledge, REASON_MALL, "抵扣" + g.name);
            }
            order = new Order(orderId, uid, g, pledge, value);
            order.dealState = 0;
        }
        g.soldNum++;
        orders.put(orderId, order);
        if (order.dealState == 0 && order.dealValue == 0) {
            setPaid(orderId);
        }
        return StubServer.ok().put("cur_integral", p.integral).put("order_id", orderId).put("info", orderJson(order));
    }

    private JSONObject orderList(int uid, StubServer.Request r) throws Exception {
        int page = Math.max(1, parseInt(r.get("currentPage")));
        int size = Math.max(1, parseInt(r.get("pageSize")));
        List<Order> mine = orders(uid);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            list.put(orderJson(mine.get(i)));
        }
        return StubServer.ok().put("total", mine.size()).put("list", list);
    }

    private Order userOrder(int uid, StubServer.Request r) {
        Order o = orders.get(r.get("order_id"));
        return o == null || o.uid != uid || o.deleted ? null : o;
    }

    private JSONObject orderInfo(int uid, StubServer.Request r) throws Exception {
        Order o = userOrder(uid, r);
        if (o == null) {
            return error(NO_DATA, "no such order");
        }
        return StubServer.ok().put("info", orderJson(o));
    }

    private JSONObject orderOperate(int uid, UserPoints p, StubServer.Request r) throws Exception {
        Order o = userOrder(uid, r);
        if (o == null) {
            return error(NO_DATA, "no such order");
        }
        String action = r.get("action_type");
        if ("1".equals(action)) {
            if (o.goods.buyType != 2 || (o.dealState != 0 && o.dealState != 1 && o.dealState != 3)) {
                return error(OPERATE_REFUSED, "order can not be cancelled");
            }
            // an unpaid order is cancelled, a paid one refunded; pledged points come back
            o.dealState = o.dealState == 0 ? 8 : 6;
            if (o.integral > 0) {
                addRecord(uid, p, o.integral, REASON_MALL, "退还" + o.goods.name);
            }
            o.goods.soldNum--;
        } else if ("2".equals(action)) {
            if (o.goods.buyType == 2 && (o.dealState == 0 || o.dealState == 1 || o.dealState == 3
                    || o.dealState == 4 || o.dealState == 5)) {
                return error(OPERATE_REFUSED, "order can not be deleted");
            }
            o.deleted = true;
        } else {
            return error(OPERATE_REFUSED, "unknown action");
        }
        return StubServer.ok().put("info", orderJson(o));
    }

    // ------------------------------------------------------------------ addresses

    private static JSONObject addressJson(Address a) throws Exception {
        return new JSONObject().put("seq_id", a.seqId).put("user_id", a.uid).put("consignee", a.consignee)
                .put("is_default", a.isDefault).put("provinces", a.provinces).put("city", a.city).put("area", a.area)
                .put("user_addr", a.street).put("phone_num", a.phone).put("upd_dt", a.updDt).put("insert_dt", a.insertDt);
    }

    private JSONArray addressList(int uid) throws Exception {
        JSONArray list = new JSONArray();
        for (Address a : addresses(uid)) {
            list.put(addressJson(a));
        }
        return list;
    }

    private JSONObject addressOperate(int uid, StubServer.Request r) throws Exception {
        int ope = parseInt(r.get("ope_type"));
        Address a;
        if (ope == 1) {
            a = new Address("A" + nextAddress++, uid);
        } else {
            a = addresses.get(r.get("seq_id"));
            if (a == null || a.uid != uid) {
                return error(NO_DATA, "no such address");
            }
        }
        if (ope == 3) {
            addresses.remove(a.seqId);
            List<Address> left = addresses(uid);
            if (a.isDefault == 1 && !left.isEmpty()) {
                left.get(0).isDefault = 1;
            }
            return StubServer.ok().put("info", addressJson(a));
        }
        if (ope != 1 && ope != 2 && ope != 4) {
            return error(PARAM_EMPTY, "unknown ope_type");
        }
        String[] fields = {"consignee", "phone_num", "provinces", "city", "area", "user_addr"};
        for (String f : fields) {
            if (r.get(f).trim().isEmpty()) {
                return error(PARAM_EMPTY, f + " is empty");
            }
        }
        String phone = r.get("phone_num").trim();
        if (!phone.matches("1\\d{10}")) {
            return error(PHONE_ERROR, "phone number error");
        }
        a.consignee = r.get("consignee").trim();
        a.phone = phone;
        a.provinces = r.get("provinces");
        a.city = r.get("city");
        a.area = r.get("area");
        a.street = r.get("user_addr").trim();
        a.updDt = System.currentTimeMillis();
        // a user's first address is the default; an edit can not unset the default, only another
        // address made the default can
        boolean makeDefault = parseInt(r.get("is_default")) == 1 || addresses(uid).isEmpty();
        if (ope == 1) {
            a.insertDt = a.updDt;
            addresses.put(a.seqId, a);
        }
        if (makeDefault) {
            for (Address other : addresses(uid)) {
                other.isDefault = 0;
            }
            a.isDefault = 1;
        }
        return StubServer.ok().put("info", addressJson(a));
    }

    // ------------------------------------------------------------------ lottery

    private StubServer.Response lotteryPage() {
        StringBuilder body = new StringBuilder();
        body.append("每次抽奖消耗").append(LOTTERY_COST).append("积分，奖品以实际抽中为准。</p><ul>");
        int sum = 0;
        for (Object[] prize : PRIZES) {
            sum += (Integer) prize[2];
        }
        for (Object[] prize : PRIZES) {
            body.append("<li>").append(prize[0]).append("：").append((Integer) prize[2] * 100 / sum).append("%</li>");
        }
        body.append("</ul><form method=\"post\" action=\"/web/integral_lottery/draw\">")
                .append("<p>手机号 <input type=\"tel\" name=\"phone\"></p>")
                .append("<p>密码 <input type=\"password\" name=\"password\"></p>")
                .append("<p><input type=\"submit\" value=\"抽奖\"></p></form><p>");
        return html("积分抽奖", body.toString());
    }

    /** One draw for the account the form names; the answer is a page saying what was drawn. */
    private StubServer.Response lotteryDraw(StubServer.Request r) throws Exception {
        AccountModule accounts = server.module(AccountModule.class);
        String phone = r.get("phone").trim();
        AccountModule.User user = accounts == null ? null : accounts.userByPhone(phone);
        if (user == null && accounts != null) {
            user = accounts.userByPhone("+86" + phone);
        }
        if (user == null || !user.pwd.equals(AccountModule.digestOf(r.get("password")))) {
            return html("积分抽奖", "账号或密码错误。</p><p><a href=\"/web/integral_lottery.html\">返回</a>");
        }
        Draw draw;
        int left;
        synchronized (this) {
            UserPoints p = user(user.uid);
            if (p.integral < LOTTERY_COST) {
                return html("积分抽奖", "积分不足，每次抽奖需" + LOTTERY_COST + "积分，当前积分" + p.integral
                        + "。</p><p><a href=\"/web/integral_lottery.html\">返回</a>");
            }
            addRecord(user.uid, p, -LOTTERY_COST, REASON_LOTTERY, "积分抽奖");
            int sum = 0;
            for (Object[] prize : PRIZES) {
                sum += (Integer) prize[2];
            }
            int n = random.nextInt(sum);
            Object[] won = PRIZES[PRIZES.length - 1];
            for (Object[] prize : PRIZES) {
                n -= (Integer) prize[2];
                if (n < 0) {
                    won = prize;
                    break;
                }
            }
            draw = new Draw(user.uid, (String) won[0], (Integer) won[1]);
            draws.add(draw);
            if (draw.integral > 0) {
                addRecord(user.uid, p, draw.integral, REASON_LOTTERY, "抽奖获得" + draw.prize);
            }
            left = p.integral;
        }
        return html("积分抽奖", "抽中：" + draw.prize + "。当前积分" + left
                + "。</p><p><a href=\"/web/integral_lottery.html\">再抽一次</a>");
    }
}
