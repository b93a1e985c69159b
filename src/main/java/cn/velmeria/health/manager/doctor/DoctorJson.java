/*
 * Static helpers that copy JSON fields from the doctor server onto entity setters, one method per
 * entity shape. Every read uses the opt getters, so a missing field becomes 0, "" or the given
 * default instead of throwing. Every list method treats a null array as empty. The topic-based
 * entities share fillTopic for their common fields. parseAppTopic then adds the asker's details
 * and walks two nested levels, the doctor replies and each reply's follow-ups, plus the topic
 * pictures.
 */
package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.DoctorReplyInfo;
import cn.velmeria.health.entity.InquireInfo;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.entity.TopicImgInfo;
import cn.velmeria.health.entity.TopicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the doctor server's answers (doctors, comments, topics with their pictures and doctor
 * replies with their follow-ups) into entities.
 */
final class DoctorJson {

    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private DoctorJson() {
    }

    /**
     * obj must be non-null. DoctorInfoCallbackAdapter checks it first, and parseDoctors passes
     * array elements.
     */
    static DoctorInfo parseDoctor(JSONObject obj) {
        DoctorInfo info = new DoctorInfo();
        info.setMemberId(obj.optInt("member_id"));
        info.setDoctorName(obj.optString("real_name"));
        info.setKeshiName(obj.optString("keshi_name"));
        info.setClinicalTitle(obj.optString("clinical_title"));
        info.setGoodAt(obj.optString("good_at"));
        info.setSatisfaction(obj.optInt("satisfaction"));
        info.setDoctorPic(obj.optString("image_url"));
        // Unlike the other text fields, which fall back to "", "online" falls back to "0" when
        // missing.
        info.setOnline(obj.optString("online", "0"));
        info.setIsCollect(obj.optInt("is_collect"));
        info.setCustomExt(obj.optString("custom_ext"));
        return info;
    }

    /**
     * A null array gives an empty list. The elements are expected to be objects, since each is
     * passed straight to parseDoctor.
     */
    static ArrayList<DoctorInfo> parseDoctors(JSONArray array) {
        ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parseDoctor(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Only the score, the text and the creation time are read from each comment, in array order.
     */
    static ArrayList<DoctorCommentInfo> parseComments(JSONArray array) {
        ArrayList<DoctorCommentInfo> list = new ArrayList<DoctorCommentInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            DoctorCommentInfo info = new DoctorCommentInfo();
            info.setAskScore(obj.optInt("ask_score"));
            info.setContent(obj.optString("content"));
            info.setCreateOn(obj.optString("create_on"));
            list.add(info);
        }
        return list;
    }

    /**
     * Sets the five topic fields shared by TopicInfo and its subtypes, so parseTopics,
     * parseRelatedTopics and parseAppTopic fill them the same way.
     */
    static void fillTopic(TopicInfo info, JSONObject obj) {
        info.setTopicId(obj.optInt("topic_id"));
        info.setTitle(obj.optString("title"));
        info.setState(obj.optInt("state"));
        info.setReplyCount(obj.optInt("reply_count"));
        info.setCreateOn(obj.optString("create_on"));
    }

    static ArrayList<TopicInfo> parseTopics(JSONArray array) {
        ArrayList<TopicInfo> list = new ArrayList<TopicInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            TopicInfo info = new TopicInfo();
            fillTopic(info, array.optJSONObject(i));
            list.add(info);
        }
        return list;
    }

    /**
     * Same walk as parseTopics, but it builds RelatedTopicInfo objects, the type the related
     * topics callback takes.
     */
    static ArrayList<RelatedTopicInfo> parseRelatedTopics(JSONArray array) {
        ArrayList<RelatedTopicInfo> list = new ArrayList<RelatedTopicInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            RelatedTopicInfo info = new RelatedTopicInfo();
            fillTopic(info, array.optJSONObject(i));
            list.add(info);
        }
        return list;
    }

    static AppTopicInfo parseAppTopic(JSONObject obj) {
        AppTopicInfo info = new AppTopicInfo();
        // The common topic fields are filled first, then the asker's own fields, then the nested
        // lists.
        fillTopic(info, obj);
        info.setMemberId(obj.optInt("member_id"));
        info.setRealName(obj.optString("real_name"));
        info.setSex(obj.optInt("sex"));
        // The age is kept as the string the server sent, not parsed to a number.
        info.setAge(obj.optString("age"));
        info.setMainBody(obj.optString("main_body"));
        info.setIsAnonymous(obj.optInt("is_anonymous"));
        info.setIsTreat(obj.optInt("is_treat"));
        info.setReplenish(obj.optString("replenish"));
        info.setIsBest(obj.optInt("is_best"));
        info.setTypeId(obj.optInt("type_id"));
        info.setDuration(obj.optString("duration"));
        info.setTreatResult(obj.optString("treat_result"));
        // The reply list is set even when "doctor_reply" is missing, so callers get an empty list
        // rather than null.
        ArrayList<DoctorReplyInfo> replies = new ArrayList<DoctorReplyInfo>();
        JSONArray array = obj.optJSONArray("doctor_reply");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject r = array.optJSONObject(i);
            DoctorReplyInfo reply = new DoctorReplyInfo();
            reply.setReplyId(r.optInt("reply_id"));
            reply.setMemberId(r.optInt("member_id"));
            reply.setRealName(r.optString("real_name"));
            reply.setKeShiName(r.optString("keshi_name"));
            reply.setClinicalTitle(r.optString("clinical_title"));
            reply.setGoodAt(r.optString("good_at"));
            reply.setSatisfaction(r.optInt("satisfaction"));
            reply.setImageUrl(r.optString("image_url"));
            reply.setMainBody(r.optString("main_body"));
            reply.setCreateOn(r.optString("create_on"));
            reply.setIsAppraise(r.optInt("is_appraise"));
            reply.setVoteCount(r.optInt("vote_count"));
            // Each reply gets its own follow-up list from its "inquires" array, empty when that
            // array is missing.
            ArrayList<InquireInfo> inquires = new ArrayList<InquireInfo>();
            JSONArray asked = r.optJSONArray("inquires");
            for (int j = 0; asked != null && j < asked.length(); j++) {
                InquireInfo inquire = new InquireInfo();
                // optJSONObject(j) is called once per field, and each call returns the same
                // element.
                inquire.setTypeId(asked.optJSONObject(j).optInt("type_id"));
                inquire.setMainBody(asked.optJSONObject(j).optString("main_body"));
                inquire.setCreateOn(asked.optJSONObject(j).optString("create_on"));
                inquires.add(inquire);
            }
            reply.setInquires(inquires);
            replies.add(reply);
        }
        info.setDoctorReply(replies);
        // Only the URL is read from each "topic_img" entry, and a missing array gives an empty
        // picture list.
        ArrayList<TopicImgInfo> images = new ArrayList<TopicImgInfo>();
        JSONArray imgs = obj.optJSONArray("topic_img");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            TopicImgInfo img = new TopicImgInfo();
            img.setImgUrl(imgs.optJSONObject(i).optString("img_url"));
            images.add(img);
        }
        info.setTopicImgInfos(images);
        return info;
    }
}
