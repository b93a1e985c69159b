/*
 * Stand-in backend, doctors and inquiries part: the doctors users can ask, their comments, the
 * questions (topics) users send and the doctors' replies, the symptom list, the IVR (doctor phone
 * audio) list, the inquiry doctors of the inquiry tab with their tags, cities and related
 * inquiries. Not the real backend. Doctors, departments, cities, tags and symptoms come from the
 * data below; questions are kept per user as they are sent.
 *
 * Health server (op_type, path /health or /video):
 *   op 5001 key_words, page_index, page_size (<= 0: all) -> total, list [doctor]
 *            doctor = {member_id, real_name, keshi_name, clinical_title, good_at, satisfaction,
 *                      image_url, online ("1" online)}
 *   op 5002 doctor_id          -> doctor, topics [topic] (the topics the doctor replied to),
 *                                 comments [{ask_score, content, create_on}]; unknown doctor: code 1
 *   op 5003 topic_key, page_index, page_size -> list [topic] (the community's topics that contain
 *                                 the key, all of them when none does)
 *            topic = {topic_id, title, state, reply_count, create_on}
 *   op 5004 topic_id           -> topic {topic fields, member_id, real_name, sex, age, main_body,
 *                                 is_treat, type_id, duration, treat_result, doctor_reply [{reply_id,
 *                                 member_id, real_name, keshi_name, clinical_title, good_at,
 *                                 satisfaction, image_url, main_body, create_on, is_appraise,
 *                                 inquires [{type_id, main_body, create_on, member_id}]}],
 *                                 topic_img [{img_url}] (its pictures), user_reply [{type (ask,
 *                                 reply), content, doctor_id, create_on}] (the user's, oldest
 *                                 first)}, personalized_trade_title; unknown topic: code 1
 *   op 5005 (a new question)   user_name (the question text), topic_type (sex), content (age text),
 *                                 uid (1 seen a doctor), address (the diagnosis), ask_gender
 *                                 (duration code), category (the doctor asked, 0 any), pictures as
 *                                 multipart file parts "images" (served at /files/topic/TID/N)
 *                                 -> tid; an empty question: code 1
 *   op 5006 (the user's ask)   illness_id (the question text, as the app sends it after op 5005),
 *                                 doctor_id, session_id (the topic, else the user's newest topic
 *                                 of that text) -> {}; kept as the topic's user_reply of type ask
 *   op 5007 (the user's reply) session_id (the topic), content, doctor_id -> {}; kept as its
 *                                 user_reply of type reply; 5006/5007 on no topic of the user: code 1
 *   op 5009                    (a report of a reward) -> {}
 *   op 5008 / 5011 session_id (the topic) -> {} and the topic is resolved (state 6), its replies
 *                                 accepted
 *   op 5010 session_id, file_path_id (the reply), enquiry_id (the follow-up text) -> {}; the text is
 *                                 added to the reply's inquires (type_id 1); no such reply: code 1
 *   op 5012 current_page       -> list [{ask_id, ask_desc, ask_dt, ask_type, is_delete, user_id,
 *                                 user_name}] (the user's questions, newest first)
 *   op 1020 token              -> token, list [{symptom_id, index_letter, app_name, net_name}]
 *   op 1021 symbol, last_upt_dt -> list [{id, doctor_name, doctor_department, file_title, file_desc,
 *                                 file_name, picture_name, file_duration, is_recommend,
 *                                 recommend_begin_dt, recommend_end_dt (ms), is_delete, upd_dt}],
 *                                 hasnext (1 more pages), last_time, last_id (the cursor of the page's
 *                                 last entry) — the health auditorium's doctor talks (IVR), newest
 *                                 first, ten a page. The app's screens send the cursor they were
 *                                 given back as symbol (last_time) and last_upt_dt (last_id); "0"
 *                                 and "0" ask for the first page.
 *   op 2007 curr_page, page_size -> total, list [{inquiry_id, doc_id, doc_name, doc_face,
 *                                 doc_department, begin_dt, end_dt (s), user_id, user_name, gender,
 *                                 age, source, diagnosis, medical_history, disease_desc, remark}]
 *                                 (the user's finished video inquiries that VideoModule keeps,
 *                                 newest first; pages from 1)
 *   op 2303 curr_page, page_size -> list [doctor] (the doctors that take audio calls)
 *   op 6001 tag_type           -> tag_list [{tag_id, tag_name}]
 *   op 6002 page, tag_id, ad_code -> list [gz doctor], banner [gz doctor], work_time, current_page,
 *                                 total (ten a page; the doctors of the city, of the tag when given)
 *   op 6003 doc_id             -> doctor {gz doctor detail, related_inquiry_info (the first page
 *                                 of op 6004), comment_entity {comment_total, comment_info_list
 *                                 [the newest three of VideoModule's evaluations]}, is_reg_doctor
 *                                 (1 for the doctors that also take registrations: 301 and 302,
 *                                 RegistrationModule's experts 3001 and 3002), reg_doctor_id,
 *                                 hospital_info {hospital_id, hospital_name, department_infos
 *                                 [{department_id, department_name}]} (302 sees patients in two
 *                                 departments), have_vip_permission and vip_tx_price (304 only)};
 *                                 unknown doctor: code 1
 *   op 6004 doctor_uid, page   -> total_count, list [{inquiry_id, question, user_name, gender, age,
 *                                 insert_dt, msg_count, sender_id}] (the doctor's finished inquiries, newest
 *                                 first, ten a page)
 *   op 6013 inquiry_id, page, page_size -> list [{msg_id, inquiry_id, sender_id, msg_type, content,
 *                                 send_dt}] (a finished inquiry's messages, oldest first); a page
 *                                 past the last: code -102
 *   op 6014                    -> info {dept_list [{id, name}], sort_list [{id, name}]} (the hot
 *                                 departments and the sort rules: 1 default, 2 most inquiries,
 *                                 3 lowest price)
 *   op 6015 dept_id, sort_id   -> list [gz doctor] (the department's inquiry doctors in that
 *                                 order); none: code -102
 *   op 6011                    -> list [{type_name (department), diseases [{disease_id, disease_name}]}]
 *   op 6012 disease_id         -> detail {disease_introduce, disease_samples [] (none shipped),
 *                                 recommend_doctors [{doc_id, doc_name, doc_face, job_title,
 *                                 hospital}]}; unknown disease: code 1
 *   op 6005 doctor_uid         -> state (0: the user may start a picture-text inquiry; 1: one with
 *                                 this doctor is waiting or going on)
 *   op 6007 page               -> list [picture-text inquiry {inquiry_id, inquiry_state, pay_state,
 *                                 doc_id, doc_user_id, doc_name, ..., surplus_pay_dt}] (the user's,
 *                                 newest first, ten a page; MessageModule keeps them and their
 *                                 states)
 *   op 6008 page               -> list [{inquiry_id, doc_id, doc_name, doc_face, doc_department,
 *                                 job_title, user_name, insert_date, begin_date, end_date (s),
 *                                 is_video 1, inquiry_state (1 going on, 3 finished), trade_state 1,
 *                                 order_price, third_price, proposal, had_comment}] (the user's
 *                                 video inquiries that VideoModule keeps, newest first, ten a page)
 *   op 6016 inquiry_id         -> info {inquiry_id, doc_id, doctor_name, avatar_url, dept, job_title,
 *                                 hospital, begin_dt, end_dt (s), is_video 1, first_diagnosi,
 *                                 proposal, had_comment}; not the user's or unknown: code 1
 *   op 6006 target_id, type    -> {} (a tap on a service not open yet)
 *   op 2038 (/reg/inquiry/doctor/list/im/recommend) curr_page, page_size -> list [gz doctor] (the
 *                                 inquiry doctors that are online for picture-text inquiries)
 * Registration server:
 *   /reg/common/area_list type -> list [{ad_code, ad_name, short_name}]
 *   /reg/advert/channel_banner channel_id -> code 1 (no banner is shipped for any channel)
 *   /reg/advert/channel_banner_count action_id -> {}
 * A doctor's reply comes only from a test: postReply(topicId, doctorId, text, state). A picture-text
 * inquiry is started with startTxImgInquiry (or the app's op 6107) and stays unpaid unless a test
 * calls payInquiry or the pay channel's notice pays its order (CoreModule.payOrder).
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DoctorModule implements StubServer.Module {

    /** The doctors users can ask: id, name, department, title, speciality, satisfaction, online. */
    private static final Object[][] DOCTORS = {
            {2001, "王建国", "心血管内科", "主任医师", "高血压、冠心病、心律失常", 95, "1"},
            {2002, "李秀英", "内分泌科", "副主任医师", "糖尿病、甲状腺疾病", 90, "1"},
            {2003, "张伟", "消化内科", "主治医师", "胃炎、胃溃疡、肠炎", 85, "0"},
            {2004, "刘芳", "儿科", "主任医师", "小儿感冒、发热、腹泻", 92, "1"},
            {2005, "陈明", "骨科", "副主任医师", "颈椎病、腰椎间盘突出", 88, "0"},
            {2006, "杨丽", "妇产科", "主治医师", "月经不调、妇科炎症", 86, "1"},
    };

    /** Comments on the doctors: doctor id, score, text, date. */
    private static final Object[][] COMMENTS = {
            {2001, 100, "医生很耐心，解答详细。", "2026-11-02 10:12:00"},
            {2001, 80, "回复及时，建议有用。", "2026-11-20 19:40:00"},
            {2002, 90, "讲解清楚，谢谢医生。", "2026-10-08 08:30:00"},
    };

    /** The community's topics shipped with the stand-in: title/body, sex, age, state. */
    private static final Object[][] COMMUNITY = {
            {"高血压患者平时饮食需要注意什么？", 1, "56", 6},
            {"血糖偏高但没有症状，需要吃药吗？", 2, "48", 6},
            {"经常头晕是不是血压的问题？", 2, "35", 4},
    };

    /** The inquiry doctors: id, uid, name, title, department, hospital, tag id, city code, price. */
    private static final Object[][] GZ_DOCTORS = {
            {"301", "5301", "赵志刚", "主任医师", "心血管内科", "贵阳市第一人民医院", 1, "520100", "30.00"},
            {"302", "5302", "孙丽华", "副主任医师", "内分泌科", "贵州省人民医院", 2, "520100", "25.00"},
            {"303", "5303", "周强", "主治医师", "儿科", "贵阳市妇幼保健院", 3, "520100", "20.00"},
            {"304", "5304", "吴敏", "主任医师", "消化内科", "遵义医学院附属医院", 1, "520300", "30.00"},
    };

    /** The doctor whose picture-text inquiry has a VIP price. */
    private static final String VIP_DOCTOR = "304";

    /**
     * The inquiry doctors that also take registrations: doc id, RegistrationModule's expert id, its
     * hospital id and name, then the departments (id, name) of that hospital the doctor sees
     * patients in.
     */
    private static final String[][] REG_DOCTORS = {
            {"301", "3001", "1001", "贵州省人民医院", "2001", "心血管内科"},
            {"302", "3002", "1001", "贵州省人民医院", "2001", "心血管内科", "2002", "儿科"},
    };

    private static final Object[][] TAGS = {{1, "高血压"}, {2, "糖尿病"}, {3, "儿科"}};

    private static final String[][] CITIES = {
            {"520100", "贵阳市", "贵阳"},
            {"520300", "遵义市", "遵义"},
            {"520400", "安顺市", "安顺"},
    };

    /** The common diseases: department, id, name, introduction, recommended inquiry doctor ids. */
    private static final String[][] DISEASES = {
            {"心血管内科", "d1", "高血压", "高血压是以体循环动脉压增高为主要特征的慢性病，需长期控制血压、低盐饮食、规律服药。", "301,304"},
            {"心血管内科", "d2", "冠心病", "冠心病是冠状动脉粥样硬化使管腔狭窄引起的心脏病，典型表现为胸闷、胸痛。", "301"},
            {"内分泌科", "d3", "糖尿病", "糖尿病是以高血糖为特征的代谢性疾病，需要饮食控制、运动和药物治疗。", "302"},
            {"儿科", "d4", "小儿发热", "小儿发热多由感染引起，体温超过38.5℃可考虑退热处理，持续高热应及时就医。", "303"},
    };

    /** The health auditorium's doctor talks (IVR): doctor, department, title, length (min.sec), updated. */
    private static final Object[][] IVR_TALKS = {
            {"王建国", "心血管内科", "高血压患者的日常血压管理", 8.30f, "2026-12-10 09:00:00"},
            {"李秀英", "内分泌科", "糖尿病饮食的三个误区", 6.45f, "2026-12-09 09:00:00"},
            {"张伟", "消化内科", "胃炎与饮食习惯", 7.05f, "2026-12-08 09:00:00"},
            {"刘芳", "儿科", "小儿发热的家庭护理", 9.10f, "2026-12-07 09:00:00"},
            {"陈明", "骨科", "久坐人群的颈椎保护", 5.50f, "2026-12-06 09:00:00"},
            {"杨丽", "妇产科", "孕期营养怎么补", 10.20f, "2026-12-05 09:00:00"},
            {"王建国", "心血管内科", "冠心病的早期信号", 7.40f, "2026-12-04 09:00:00"},
            {"李秀英", "内分泌科", "甲状腺结节要不要紧", 6.15f, "2026-12-03 09:00:00"},
            {"张伟", "消化内科", "幽门螺杆菌的检查与治疗", 8.05f, "2026-12-02 09:00:00"},
            {"刘芳", "儿科", "儿童腹泻何时就医", 5.35f, "2026-12-01 09:00:00"},
            {"陈明", "骨科", "腰椎间盘突出的康复锻炼", 9.55f, "2026-11-30 09:00:00"},
            {"杨丽", "妇产科", "更年期的情绪与睡眠", 7.25f, "2026-11-29 09:00:00"},
    };

    private static final String[][] SYMPTOMS = {
            {"F", "发热", "发热"}, {"F", "腹泻", "腹泻"}, {"K", "咳嗽", "咳嗽"}, {"T", "头痛", "头痛"}, {"T", "头晕", "头晕"},
            {"X", "胸闷", "胸闷"}, {"X", "心悸", "心悸"},
    };

    /** topic id -> topic, with "owner" (user id) and "doctor_reply". */
    private final Map<Integer, JSONObject> topics = new ConcurrentHashMap<>();
    /** topic id -> the pictures sent with it. */
    private final Map<Integer, List<byte[]>> topicPictures = new ConcurrentHashMap<>();
    private final AtomicInteger nextTopicId = new AtomicInteger(10001);
    private final AtomicInteger nextReplyId = new AtomicInteger(1);
    /** The hot departments: id, name (the inquiry doctors' department). */
    private static final Object[][] HOT_DEPTS = {{1, "心血管内科"}, {2, "内分泌科"}, {3, "儿科"}, {4, "消化内科"}};
    private static final Object[][] SORT_RULES = {{1, "默认排序"}, {2, "问诊量最多"}, {3, "价格最低"}};

    private StubServer server;

    public DoctorModule() {
        try {
            for (Object[] c : COMMUNITY) {
                JSONObject topic = newTopic("0", (String) c[0], (Integer) c[1], (String) c[2], 0, "", "", 0);
                topic.put("state", c[3]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(5001, this::doctorList);
        server.op(5002, this::doctorInfo);
        server.op(5003, this::relatedTopics);
        server.op(5004, this::topicDetail);
        server.op(5005, this::addTopic);
        server.op(5006, r -> userReply(r, "ask", r.json.optString("illness_id")));
        server.op(5007, r -> userReply(r, "reply", r.json.optString("content")));
        server.raw("/files/topic/", r -> {
            String[] at = r.path.substring("/files/topic/".length()).split("/");
            List<byte[]> pictures = at.length == 2 ? topicPictures.get(StubServer.parseInt(at[0])) : null;
            int i = at.length == 2 ? StubServer.parseInt(at[1]) : -1;
            return pictures == null || i < 0 || i >= pictures.size() ? new StubServer.Response(404, "text/plain", new byte[0])
                    : new StubServer.Response(200, "image/jpeg", pictures.get(i));
        });
        server.op(5008, this::resolve);
        server.op(5009, r -> StubServer.ok());
        server.op(5010, this::askAgain);
        server.op(5011, this::resolve);
        server.op(5012, this::userQuestions);
        server.op(1020, this::symptoms);
        server.op(1021, this::ivrList);
        server.op(2303, this::audioDoctors);
        server.op(6001, r -> {
            JSONArray list = new JSONArray();
            for (Object[] t : TAGS) {
                list.put(new JSONObject().put("tag_id", t[0]).put("tag_name", t[1]));
            }
            return StubServer.ok().put("tag_list", list);
        });
        server.op(6002, this::gzDoctorList);
        server.op(6003, this::gzDoctorDetail);
        server.op(6004, this::relatedInquiries);
        server.op(6013, this::inquiryHistory);
        server.op(6014, r -> StubServer.ok().put("info", new JSONObject().put("dept_list", items(HOT_DEPTS))
                .put("sort_list", items(SORT_RULES))));
        server.op(6015, this::hotDeptDoctors);
        server.path("/reg/inquiry/doctor/list/im/recommend", r -> {
            JSONArray list = new JSONArray();
            for (Object[] d : GZ_DOCTORS) {
                JSONObject doctor = gzDoctor(d);
                if (doctor.optInt("is_im_inquiry") == 1 && doctor.optInt("im_online_state") == 0
                        && list.length() < r.json.optInt("page_size", 3)) {
                    list.put(doctor);
                }
            }
            return StubServer.ok().put("list", list);
        });
        server.op(2007, this::finishedVideoInquiries);
        server.op(6011, r -> {
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (String[] d : DISEASES) {
                groups.computeIfAbsent(d[0], k -> new JSONArray()).put(new JSONObject().put("disease_id", d[1]).put("disease_name", d[2]));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
                list.put(new JSONObject().put("type_name", e.getKey()).put("diseases", e.getValue()));
            }
            return StubServer.ok().put("list", list);
        });
        server.op(6012, this::diseaseDetail);
        server.op(6005, r -> {
            String uid = r.json.optString("doctor_uid", "");
            int state = 0;
            for (JSONObject i : messages().inquiriesOf(r.userId())) {
                if (uid.equals(i.optString("doc_user_id")) && MessageModule.goingOn(i)) {
                    state = 1;
                }
            }
            return StubServer.ok().put("state", state);
        });
        server.op(6007, this::txInquiryList);
        server.op(6008, this::videoInquiryList);
        server.op(6016, this::videoInquiryDetail);
        server.op(6006, r -> StubServer.ok());
        server.path("/reg/common/area_list", r -> {
            JSONArray list = new JSONArray();
            for (String[] c : CITIES) {
                list.put(new JSONObject().put("ad_code", c[0]).put("ad_name", c[1]).put("short_name", c[2]));
            }
            return StubServer.ok().put("list", list);
        });
        server.path("/reg/advert/channel_banner", r -> StubServer.error(1, "no banner"));
        server.path("/reg/advert/channel_banner_count", r -> StubServer.ok());
    }

    // ---- for tests ----

    /** A doctor replies to a question, leaving the topic in the given state (4 closed, 6 resolved). */
    public synchronized int postReply(int topicId, int doctorId, String text, int state) throws Exception {
        JSONObject topic = topics.get(topicId);
        JSONObject doctor = doctor(doctorId);
        if (topic == null || doctor == null) {
            throw new IllegalArgumentException("no topic " + topicId + " or doctor " + doctorId);
        }
        int replyId = nextReplyId.getAndIncrement();
        JSONObject reply = new JSONObject(doctor.toString()).put("reply_id", replyId).put("main_body", text)
                .put("create_on", now()).put("is_appraise", 0).put("vote_count", 0).put("inquires", new JSONArray());
        topic.getJSONArray("doctor_reply").put(reply);
        topic.put("reply_count", topic.getJSONArray("doctor_reply").length());
        topic.put("state", state);
        return replyId;
    }

    /**
     * The user starts a picture-and-text inquiry with an inquiry doctor (as the doctor page's
     * inquiry does): it is going on (inquiry_state 0) and unpaid (pay_state 1) with 900 seconds to
     * pay. Returns its id.
     */
    public String startTxImgInquiry(String userId, String docId, String condition) throws Exception {
        for (Object[] d : GZ_DOCTORS) {
            if (d[0].equals(docId)) {
                JSONObject inquiry = new JSONObject().put("inquiry_state", 0).put("pay_state", 2)
                        .put("inquiry_type", 1).put("doc_id", d[0]).put("doc_user_id", d[1]).put("doc_name", d[2])
                        .put("job_title", d[3]).put("doc_department", d[4]).put("hospital", d[5]).put("doc_face", "")
                        .put("patient_condition", condition).put("patient_name", "").put("surplus_pay_dt", 900)
                        .put("patient_id", "0").put("inquiry_price", d[8]).put("original_price", d[8])
                        .put("voucher_price", "0").put("msg_content", "");
                String id = String.valueOf(messages().addInquiry(userId, inquiry));
                inquiry.put("order_info", id);
                return id;
            }
        }
        throw new IllegalArgumentException("no inquiry doctor " + docId);
    }

    /** The pay channel's notice that the inquiry was paid: it goes on (state 1, pay_state 0). */
    public void payInquiry(String inquiryId) throws Exception {
        messages().payInquiry(Long.parseLong(inquiryId));
    }

    /** The topic the user sent last, or null. */
    public JSONObject lastTopicOf(String userId) throws Exception {
        JSONObject last = null;
        for (JSONObject t : topics.values()) {
            if (userId.equals(t.optString("owner")) && (last == null || t.optInt("topic_id") > last.optInt("topic_id"))) {
                last = t;
            }
        }
        return last;
    }

    // ---- handlers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JSONObject doctorJson(Object[] d) throws Exception {
        return new JSONObject().put("member_id", d[0]).put("real_name", d[1]).put("keshi_name", d[2])
                .put("clinical_title", d[3]).put("good_at", d[4]).put("satisfaction", d[5])
                .put("image_url", "").put("online", d[6]);
    }

    private static JSONObject doctor(int id) throws Exception {
        for (Object[] d : DOCTORS) {
            if ((Integer) d[0] == id) {
                return doctorJson(d);
            }
        }
        return null;
    }

    private JSONObject doctorList(StubServer.Request r) throws Exception {
        String key = r.json.optString("key_words", "");
        List<JSONObject> found = new ArrayList<>();
        for (Object[] d : DOCTORS) {
            if (key.isEmpty() || ((String) d[1]).contains(key) || ((String) d[2]).contains(key) || ((String) d[4]).contains(key)) {
                found.add(doctorJson(d));
            }
        }
        int size = r.json.optInt("page_size", 0);
        int page = Math.max(1, r.json.optInt("page_index", 1));
        int from = size <= 0 ? 0 : (page - 1) * size;
        int to = size <= 0 ? found.size() : Math.min(found.size(), from + size);
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            list.put(found.get(i));
        }
        return StubServer.ok().put("total", found.size()).put("list", list);
    }

    private JSONObject doctorInfo(StubServer.Request r) throws Exception {
        int id = r.json.optInt("doctor_id");
        JSONObject doctor = doctor(id);
        if (doctor == null) {
            return StubServer.error(1, "no such doctor");
        }
        JSONArray answered = new JSONArray();
        for (JSONObject t : sortedTopics()) {
            JSONArray replies = t.getJSONArray("doctor_reply");
            for (int i = 0; i < replies.length(); i++) {
                if (replies.getJSONObject(i).optInt("member_id") == id) {
                    answered.put(brief(t));
                    break;
                }
            }
        }
        JSONArray comments = new JSONArray();
        for (Object[] c : COMMENTS) {
            if ((Integer) c[0] == id) {
                comments.put(new JSONObject().put("ask_score", c[1]).put("content", c[2]).put("create_on", c[3]));
            }
        }
        return StubServer.ok().put("doctor", doctor).put("topics", answered).put("comments", comments);
    }

    private synchronized JSONObject newTopic(String owner, String text, int sex, String age, int seen, String diagnosis,
            String duration, int doctorId) throws Exception {
        int id = nextTopicId.getAndIncrement();
        JSONObject topic = new JSONObject().put("topic_id", id)
                .put("title", text.length() > 20 ? text.substring(0, 20) : text).put("state", 1).put("reply_count", 0)
                .put("create_on", now()).put("member_id", owner).put("owner", owner).put("real_name", "").put("sex", sex)
                .put("age", age).put("main_body", text).put("is_treat", seen).put("type_id", 0).put("duration", duration)
                .put("treat_result", diagnosis).put("doctor_id", doctorId).put("doctor_reply", new JSONArray())
                .put("topic_img", new JSONArray()).put("user_reply", new JSONArray());
        topics.put(id, topic);
        return topic;
    }

    private JSONObject addTopic(StubServer.Request r) throws Exception {
        String text = r.json.optString("user_name", "").trim();
        if (text.isEmpty()) {
            return StubServer.error(1, "empty question");
        }
        JSONObject topic = newTopic(r.userId(), text, r.json.optInt("topic_type", 1), r.json.optString("content", ""),
                r.json.optInt("uid"), r.json.optString("address", ""), r.json.optString("ask_gender", ""), r.json.optInt("category"));
        List<byte[]> pictures = r.files.getOrDefault("images", new ArrayList<byte[]>());
        topicPictures.put(topic.getInt("topic_id"), pictures);
        for (int i = 0; i < pictures.size(); i++) {
            topic.getJSONArray("topic_img").put(new JSONObject().put("img_url", server.baseUrl() + "/files/topic/" + topic.get("topic_id") + "/" + i));
        }
        return StubServer.ok().put("tid", topic.getInt("topic_id")).put("personalized_trade_title", "");
    }

    private List<JSONObject> sortedTopics() {
        List<JSONObject> list = new ArrayList<>(topics.values());
        list.sort((a, b) -> b.optInt("topic_id") - a.optInt("topic_id"));
        return list;
    }

    private static JSONObject brief(JSONObject t) throws Exception {
        return new JSONObject().put("topic_id", t.get("topic_id")).put("title", t.get("title")).put("state", t.get("state"))
                .put("reply_count", t.get("reply_count")).put("create_on", t.get("create_on"));
    }

    private JSONObject relatedTopics(StubServer.Request r) throws Exception {
        String key = r.json.optString("topic_key", "");
        int size = r.json.optInt("page_size", 10);
        List<JSONObject> community = new ArrayList<>();
        for (JSONObject t : sortedTopics()) {
            if (!t.optString("owner").equals(r.userId())) {
                community.add(t);
            }
        }
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject t : community) {
            if (!key.isEmpty() && t.optString("main_body").contains(key)) {
                matching.add(t);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : matching.isEmpty() ? community : matching) {
            if (size > 0 && list.length() >= size) {
                break;
            }
            list.put(brief(t));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject topicDetail(StubServer.Request r) throws Exception {
        JSONObject topic = topics.get(r.json.optInt("topic_id"));
        if (topic == null) {
            return StubServer.error(1, "no such topic");
        }
        return StubServer.ok().put("topic", topic).put("personalized_trade_title", "");
    }

    private JSONObject resolve(StubServer.Request r) throws Exception {
        JSONObject topic = topics.get(r.json.optInt("session_id"));
        if (topic == null) {
            return StubServer.error(1, "no such topic");
        }
        synchronized (this) {
            topic.put("state", 6);
            JSONArray replies = topic.getJSONArray("doctor_reply");
            for (int i = 0; i < replies.length(); i++) {
                replies.getJSONObject(i).put("is_appraise", 1);
            }
        }
        return StubServer.ok();
    }

    private JSONObject askAgain(StubServer.Request r) throws Exception {
        JSONObject topic = topics.get(r.json.optInt("session_id"));
        if (topic == null) {
            return StubServer.error(1, "no such topic");
        }
        synchronized (this) {
            JSONArray replies = topic.getJSONArray("doctor_reply");
            for (int i = 0; i < replies.length(); i++) {
                if (replies.getJSONObject(i).optInt("reply_id") == r.json.optInt("file_path_id")) {
                    replies.getJSONObject(i).getJSONArray("inquires").put(new JSONObject().put("type_id", 1)
                            .put("main_body", r.json.optString("enquiry_id")).put("create_on", now()).put("member_id", r.userId()));
                    topic.put("state", 1);
                    return StubServer.ok().put("msg", "");
                }
            }
        }
        return StubServer.error(1, "no such reply");
    }

    /** The user's ask or reply on their topic (session_id, else for an ask the newest of its text), kept with its replies. */
    private JSONObject userReply(StubServer.Request r, String type, String text) throws Exception {
        JSONObject topic = topics.get(r.json.optInt("session_id"));
        for (JSONObject t : sortedTopics()) {
            if (topic == null && "ask".equals(type) && t.optString("owner").equals(r.userId()) && t.optString("main_body").equals(text)) {
                topic = t;
            }
        }
        if (topic == null || !topic.optString("owner").equals(r.userId())) {
            return StubServer.error(1, "no such topic");
        }
        synchronized (this) {
            topic.getJSONArray("user_reply").put(new JSONObject().put("type", type).put("content", text)
                    .put("doctor_id", r.json.optString("doctor_id")).put("create_on", now()));
        }
        return StubServer.ok();
    }

    private JSONObject userQuestions(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : sortedTopics()) {
            if (t.optString("owner").equals(r.userId())) {
                list.put(new JSONObject().put("ask_id", t.get("topic_id")).put("ask_desc", t.get("main_body"))
                        .put("ask_dt", t.get("create_on")).put("ask_type", t.optInt("is_treat")).put("is_delete", 0)
                        .put("user_id", r.userId()).put("user_name", ""));
            }
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject symptoms(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < SYMPTOMS.length; i++) {
            list.put(new JSONObject().put("symptom_id", i + 1).put("index_letter", SYMPTOMS[i][0])
                    .put("app_name", SYMPTOMS[i][1]).put("net_name", SYMPTOMS[i][2]));
        }
        return StubServer.ok().put("token", "symptoms-1").put("list", list);
    }

    /**
     * A page of the auditorium's talks after the cursor (the last entry's update time and id that
     * the previous page gave), newest first; the talks' ids count down from the newest.
     */
    private JSONObject ivrList(StubServer.Request r) throws Exception {
        String lastTime = r.json.optString("symbol", "0");
        int lastId = r.json.optInt("last_upt_dt", 0);
        int from = 0;
        if (!"0".equals(lastTime) || lastId != 0) {
            from = IVR_TALKS.length;
            for (int i = 0; i < IVR_TALKS.length; i++) {
                if (IVR_TALKS.length - i == lastId && IVR_TALKS[i][4].equals(lastTime)) {
                    from = i + 1;
                }
            }
        }
        JSONArray list = new JSONArray();
        int end = Math.min(IVR_TALKS.length, from + 10);
        for (int i = from; i < end; i++) {
            Object[] t = IVR_TALKS[i];
            int id = IVR_TALKS.length - i;
            list.put(new JSONObject().put("id", id).put("doctor_name", t[0]).put("doctor_department", t[1])
                    .put("file_title", t[2]).put("file_desc", t[2]).put("file_name", "ivr/talk" + id + ".mp3")
                    .put("picture_name", "").put("file_duration", ((Float) t[3]).doubleValue())
                    .put("is_recommend", i == 0 ? 1 : 0).put("recommend_begin_dt", 0L)
                    .put("recommend_end_dt", i == 0 ? Long.MAX_VALUE : 0L).put("is_delete", 0).put("upd_dt", t[4]));
        }
        JSONObject answer = StubServer.ok().put("list", list).put("hasnext", end < IVR_TALKS.length ? 1 : 0);
        if (end > from) {
            answer.put("last_time", IVR_TALKS[end - 1][4]).put("last_id", String.valueOf(IVR_TALKS.length - end + 1));
        } else {
            answer.put("last_time", lastTime).put("last_id", String.valueOf(lastId));
        }
        return answer;
    }

    private JSONObject audioDoctors(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] d : DOCTORS) {
            if ("1".equals(d[6])) {
                list.put(doctorJson(d));
            }
        }
        return StubServer.ok().put("list", list);
    }

    /** The inquiry doctor with this doc_id as the lists send it, or null when none is shipped. */
    public JSONObject gzDoctorById(String docId) throws Exception {
        for (Object[] d : GZ_DOCTORS) {
            if (d[0].equals(docId)) {
                return gzDoctor(d);
            }
        }
        return null;
    }

    private static JSONObject gzDoctor(Object[] d) throws Exception {
        return new JSONObject().put("doc_id", d[0]).put("doctor_uid", d[1]).put("doc_name", d[2]).put("job_title", d[3])
                .put("department", d[4]).put("hospital", d[5]).put("good_dise", d[4]).put("inquiry_num", 0).put("score", 5)
                .put("im_price", d[8]).put("video_price", d[8]).put("is_im_inquiry", 1).put("im_online_state", 0)
                .put("is_video_inquiry", 0).put("online_state", 0).put("doc_face", "").put("banner_img", "");
    }

    private JSONObject gzDoctorList(StubServer.Request r) throws Exception {
        String adCode = r.json.optString("ad_code", "");
        String tag = r.json.optString("tag_id", "");
        List<JSONObject> found = new ArrayList<>();
        for (Object[] d : GZ_DOCTORS) {
            boolean city = adCode.length() < 4 || ((String) d[7]).startsWith(adCode.substring(0, 4));
            if (city && (tag.isEmpty() || tag.equals(String.valueOf(d[6])))) {
                found.add(gzDoctor(d));
            }
        }
        int page = Math.max(1, r.json.optInt("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            list.put(found.get(i));
        }
        return StubServer.ok().put("list", list).put("banner", new JSONArray()).put("work_time", "08:00-22:00")
                .put("current_page", page).put("total", found.size());
    }

    private JSONObject diseaseDetail(StubServer.Request r) throws Exception {
        String id = r.json.optString("disease_id", "");
        for (String[] d : DISEASES) {
            if (d[1].equals(id)) {
                JSONArray doctors = new JSONArray();
                for (String docId : d[4].split(",")) {
                    for (Object[] g : GZ_DOCTORS) {
                        if (g[0].equals(docId)) {
                            doctors.put(new JSONObject().put("doc_id", g[0]).put("doc_name", g[2]).put("doc_face", "")
                                    .put("job_title", g[3]).put("hospital", g[5]));
                        }
                    }
                }
                return StubServer.ok().put("detail", new JSONObject().put("disease_introduce", d[3])
                        .put("disease_samples", new JSONArray()).put("recommend_doctors", doctors));
            }
        }
        return StubServer.error(1, "no such disease");
    }

    /** The names VideoModule may know the requesting user by: the user id and the phone. */
    private Set<String> videoUser(StubServer.Request r) {
        Set<String> names = new HashSet<>();
        names.add(r.userId());
        try {
            AccountModule.User user = server.module(AccountModule.class).user(Integer.parseInt(r.userId()));
            if (user != null && !user.phone.isEmpty()) {
                names.add(user.phone);
                names.add(user.phone.replace("+86", ""));
            }
        } catch (NumberFormatException e) {
            // a guest has no phone
        }
        return names;
    }

    private JSONObject videoInquiryList(StubServer.Request r) throws Exception {
        List<VideoModule.Inquiry> mine = server.module(VideoModule.class).inquiriesOf(videoUser(r));
        int page = Math.max(1, r.json.optInt("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
            VideoModule.Inquiry v = mine.get(i);
            JSONObject d = gzDoctorById(v.docId);
            list.put(new JSONObject().put("inquiry_id", v.inquiryId).put("doc_id", Integer.parseInt(v.docId))
                    .put("doc_name", d == null ? "" : d.optString("doc_name")).put("doc_face", "")
                    .put("doc_department", d == null ? "" : d.optString("department"))
                    .put("job_title", d == null ? "" : d.optString("job_title")).put("user_name", "")
                    .put("insert_date", v.beginDt).put("begin_date", v.beginDt).put("end_date", v.endDt)
                    .put("is_video", 1).put("inquiry_state", v.ended ? 3 : 1).put("trade_state", 1)
                    .put("order_price", "0").put("third_price", 0).put("proposal", "").put("had_comment", v.evaluated ? 1 : 0));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject finishedVideoInquiries(StubServer.Request r) throws Exception {
        List<VideoModule.Inquiry> ended = new ArrayList<>();
        for (VideoModule.Inquiry v : server.module(VideoModule.class).inquiriesOf(videoUser(r))) {
            if (v.ended) {
                ended.add(v);
            }
        }
        ended.sort((a, b) -> Long.compare(b.beginDt, a.beginDt));
        int size = Math.max(1, r.json.optInt("page_size", 10));
        int page = Math.max(1, r.json.optInt("curr_page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(ended.size(), page * size); i++) {
            VideoModule.Inquiry v = ended.get(i);
            JSONObject d = gzDoctorById(v.docId);
            list.put(new JSONObject().put("inquiry_id", v.inquiryId).put("doc_id", Integer.parseInt(v.docId))
                    .put("doc_name", d == null ? "" : d.optString("doc_name")).put("doc_face", "")
                    .put("doc_department", d == null ? "" : d.optString("department"))
                    .put("begin_dt", v.beginDt).put("end_dt", v.endDt).put("user_id", r.userId()).put("user_name", "")
                    .put("gender", "").put("age", "").put("source", "").put("diagnosis", "")
                    .put("medical_history", "").put("disease_desc", "").put("remark", ""));
        }
        return StubServer.ok().put("total", ended.size()).put("list", list);
    }

    private JSONObject videoInquiryDetail(StubServer.Request r) throws Exception {
        VideoModule.Inquiry v = server.module(VideoModule.class).inquiry(r.get("inquiry_id"));
        if (v == null || !videoUser(r).contains(v.user)) {
            return StubServer.error(1, "no such video inquiry");
        }
        JSONObject d = gzDoctorById(v.docId);
        return StubServer.ok().put("info", new JSONObject().put("inquiry_id", v.inquiryId).put("doc_id", v.docId)
                .put("doctor_name", d == null ? "" : d.optString("doc_name")).put("avatar_url", "")
                .put("dept", d == null ? "" : d.optString("department")).put("job_title", d == null ? "" : d.optString("job_title"))
                .put("hospital", d == null ? "" : d.optString("hospital")).put("begin_dt", v.beginDt).put("end_dt", v.endDt)
                .put("is_video", 1).put("first_diagnosi", "").put("proposal", "").put("had_comment", v.evaluated ? 1 : 0));
    }

    private MessageModule messages() {
        return server.module(MessageModule.class);
    }

    private static JSONArray items(Object[][] rows) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] row : rows) {
            list.put(new JSONObject().put("id", row[0]).put("name", row[1]));
        }
        return list;
    }

    private JSONObject hotDeptDoctors(StubServer.Request r) throws Exception {
        String dept = null;
        for (Object[] d : HOT_DEPTS) {
            if ((Integer) d[0] == r.json.optInt("dept_id")) {
                dept = (String) d[1];
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object[] d : GZ_DOCTORS) {
            if (d[4].equals(dept)) {
                found.add(gzDoctor(d));
            }
        }
        if (found.isEmpty()) {
            return StubServer.error(-102, "no doctor");
        }
        int sort = r.json.optInt("sort_id");
        if (sort == 2) {
            found.sort((a, b) -> b.optInt("inquiry_num") - a.optInt("inquiry_num"));
        } else if (sort == 3) {
            found.sort((a, b) -> Double.compare(a.optDouble("im_price"), b.optDouble("im_price")));
        }
        return StubServer.ok().put("list", new JSONArray(found));
    }

    private static boolean finished(JSONObject inquiry) {
        int state = inquiry.optInt("inquiry_state");
        return state == 2 || state == 5;
    }

    private JSONObject relatedInquiries(StubServer.Request r) throws Exception {
        JSONObject page = related(r.json.optString("doctor_uid", ""), r.json.optInt("page", 1));
        return StubServer.ok().put("total_count", page.get("total_count")).put("list", page.get("list"));
    }

    /** A page (ten, newest first) of the doctor's finished picture-text inquiries: total_count, list. */
    private JSONObject related(String uid, int pageNo) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : messages().allInquiries()) {
            if (uid.equals(i.optString("doc_user_id")) && finished(i)) {
                found.add(0, i);
            }
        }
        int page = Math.max(1, pageNo);
        JSONArray list = new JSONArray();
        for (int k = (page - 1) * 10; k < Math.min(found.size(), page * 10); k++) {
            JSONObject i = found.get(k);
            list.put(new JSONObject().put("inquiry_id", i.optString("inquiry_id")).put("question", i.optString("patient_condition"))
                    .put("user_name", i.optString("patient_name")).put("gender", i.optInt("patient_sex"))
                    .put("age", i.optInt("patient_age")).put("insert_dt", i.optLong("insert_dt"))
                    .put("msg_count", messages().messagesOf(i.optLong("inquiry_id")).size()).put("sender_id", 0));
        }
        return new JSONObject().put("total_count", found.size()).put("list", list);
    }

    private JSONObject inquiryHistory(StubServer.Request r) throws Exception {
        long id = r.json.optLong("inquiry_id");
        List<JSONObject> all = messages().messagesOf(id);
        int size = Math.max(1, r.json.optInt("page_size", 10));
        int page = Math.max(1, r.json.optInt("page", 1));
        int from = (page - 1) * size;
        if (from >= all.size() && page > 1 || all.isEmpty()) {
            return StubServer.error(-102, "no more");
        }
        return StubServer.ok().put("list", new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
    }

    private JSONObject txInquiryList(StubServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>(messages().inquiriesOf(r.userId()));
        Collections.reverse(list);
        int page = Math.max(1, r.json.optInt("page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
            out.put(list.get(i));
        }
        return StubServer.ok().put("list", out);
    }

    /** The doctor's evaluations that VideoModule keeps (op 2005): the count and the newest three. */
    private JSONObject comments(String docId) throws Exception {
        List<JSONObject> all = server.module(VideoModule.class).evaluations(docId);
        return new JSONObject().put("comment_total", all.size())
                .put("comment_info_list", new JSONArray(all.subList(0, Math.min(3, all.size()))));
    }

    private JSONObject gzDoctorDetail(StubServer.Request r) throws Exception {
        String id = r.json.optString("doc_id", "");
        for (Object[] d : GZ_DOCTORS) {
            if (d[0].equals(id)) {
                JSONObject doctor = gzDoctor(d).put("info_desc", "").put("is_reg_doctor", 0).put("im_business_state", 0)
                        .put("is_collection", server.module(CoreModule.class).isDoctorCollected(r.userId(), 1, id) ? 1 : 0)
                        .put("scheduling_list", new JSONArray()).put("referral_only", 0)
                        .put("related_inquiry_info", related((String) d[1], 1))
                        .put("comment_entity", comments(id));
                // a video doctor of VideoModule offers video while it is online there
                boolean videoOnline = server.module(VideoModule.class).isOnline(id);
                doctor.put("is_video_inquiry", videoOnline ? 1 : 0).put("online_state", videoOnline ? 3 : 0);
                // a VIP member asks this doctor at the VIP price
                if (VIP_DOCTOR.equals(id)) {
                    doctor.put("have_vip_permission", true).put("vip_tx_price", "20.00");
                }
                for (String[] reg : REG_DOCTORS) {
                    if (reg[0].equals(id)) {
                        JSONArray depts = new JSONArray();
                        for (int k = 4; k < reg.length; k += 2) {
                            depts.put(new JSONObject().put("department_id", reg[k]).put("department_name", reg[k + 1]));
                        }
                        doctor.put("is_reg_doctor", 1).put("reg_doctor_id", reg[1]).put("hospital_info", new JSONObject()
                                .put("hospital_id", reg[2]).put("hospital_name", reg[3]).put("department_infos", depts));
                    }
                }
                return StubServer.ok().put("doctor", doctor);
            }
        }
        return StubServer.error(1, "no such doctor");
    }
}
