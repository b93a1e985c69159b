package cn.velmeria.hwp.manager;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method except downloadDoctorAvatar builds one request task and starts it with execute().
 * Results reach the caller only through the supplied callback.
 */
public class HWPDoctorManager {

    /**
     * 根据关键字，获取医生列表
     *
     * @param keyWords  要搜索的关键字
     * @param pageIndex 页索引
     * @param pageSize  页大小
     * @param sortType  排序类型
     * @param doctorType     医生类型 0:全部, 1:正常, 2:精英
     * @param callBack  结果回掉
     */
    public static void getDoctorListByKeyWords(String token, String keyWords, int pageIndex, int pageSize, int sortType, int doctorType, HWPCallback callBack) {
        // The task takes token last, although this method takes it first. Each task has its own
        // constructor order, so keep it when editing.
        new DoctorKeywordSearchTask(keyWords, pageIndex, pageSize, sortType, doctorType, callBack, token).execute();
    }

    /**
     * 获取医生信息
     *
     * @param doctorId 医生ID
     * @param callBack 结果回调
     */
    public static void getDoctorInfo(String token, int doctorId, HWPCallback callBack) {
        new DoctorInfoTask(doctorId, callBack, token).execute();
    }

    /**
     * 获取相关话题列表
     *
     * @param topicKey 话题关键字
     * @param pageIndex 页索引
     * @param pageSize 页大小
     * @param callBack 结果回调
     */
    public static void getRelatedTopicList(String token, String topicKey, int pageIndex, int pageSize, HWPCallback callBack) {
        new RelatedTopicListTask(topicKey, pageIndex, pageSize, callBack, token).execute();
    }

    /**
     * 获取话题详情
     *
     * @param topicId  话题Id
     * @param callBack  结果回掉
     */
    public static void getTopic(String token, int topicId, HWPCallback callBack) {
        new TopicDetailTask(topicId, callBack, token).execute();
    }

    /**
     * 添加话题
     *
     * @param userId 用户ID
     * @param userName 用户名称
     * @param topicType 话题类型 1:普通、5:求助、8:推广、9:公告
     * @param content 话题内容
     * @param isAnonymous 是否匿名 0:不匿名；1:匿名
     * @param category 用户角色 0 普通，1 医生，2 专家
     * @param filePaths 图片文件路径数组
     * @param cbCallBack 结果回掉
     */
    public static void addTopic(int userId, String userName, int topicType, String content, int isAnonymous, int category, String tag, String[] filePaths, String address, int gender, String phone, String remark, final String token, HWPCallback cbCallBack) {
        Map<String, String> params = null;
        if (filePaths != null && filePaths.length > 0) {
            params = new HashMap<String, String>();
            for (int i = 0; i < filePaths.length; i++) {
                // Keys follow array order, so two paths give the keys images0 and images1.
                params.put("images" + i, filePaths[i]);
            }
        }
        HWPRequestTask addTopicTask = new AddTopicTask(userId, userName, topicType, content, isAnonymous, category, tag, address, gender, phone, remark, token, cbCallBack);
        // params may still be null at this point. It is passed to setFileParams unchanged.
        addTopicTask.setFileParams(params);
        addTopicTask.execute();
    }

    /**
     * 提交用户提问数据
     *
     * @param localUserId 用户ID
     * @param content 用户要提问的内容
     * @param doctorId 医生ID
     * @param illnessId 疾病或健康方案类型ID
     * @param illnessType 服务类型(疾病，问诊，健康方案）
     * @param sessionId 咨询Id
     * @param callBack 结果回调
     */
    public static void submitUserAskData(String token, int localUserId, String content, int doctorId, String illnessId, int illnessType, String sessionId, HWPCallback callBack) {
        // illnessId and sessionId are both Strings, so swapping them would still compile.
        new UserAskSubmitTask(localUserId, content, doctorId, illnessId, illnessType, sessionId, callBack, token).execute();
    }

    /**
     * 提交用户回复数据
     *
     * @param localUserId 用户ID
     * @param doctorId 医生ID
     * @param toUserId 医生ID
     * @param sessionId 咨询Id
     * @param content 用户要回复的内容
     * @param attachmentIdList 文件ID列表 例：（1,2,3,4,5）
     * @param callBack 结果回调
     */
    public static void submitUserReplyData(String token, int localUserId, int doctorId, int toUserId, String content, String sessionId, String attachmentIdList, HWPCallback callBack) {
        // content comes before sessionId here, unlike the doc comment order. Both are Strings, so
        // a swap compiles silently.
        new UserReplySubmitTask(localUserId, doctorId, toUserId, content, sessionId, attachmentIdList, callBack, token).execute();
    }

    /**
     * 提交用户采纳回复数据
     *
     * @param localUserId 用户ID
     * @param replyId 回复数据ID
     * @param enquiryId 精灵Id
     * @param answerId 回复id
     * @param doctorId 医生id
     * @param callBack 结果回调
     */
    public static void submitUserAcceptReplyData(String token, int localUserId, int replyId, int toUserId, String enquiryId, String answerId, String doctorId, HWPCallback callBack) {
        // enquiryId, answerId and doctorId are all Strings, so their order must match the task's
        // constructor exactly.
        new AcceptReplySubmitTask(localUserId, replyId, toUserId, enquiryId, answerId, doctorId, callBack, token).execute();
    }

    /**
     * 打赏橙老师
     *
     * @param doctorId      医生ID
     * @param rewardAmount  打赏金额
     * @param energyType    打赏类型 (0:橙老师; 1:橙博士; 4:橙护士)
     * @param callBack      结果回掉
     */
    public static void rewardBanner(String token, String doctorId, int rewardAmount, int energyType, HWPCallback callBack) {
        // RewardBannerTask takes token first, unlike the doctor and topic tasks above. doctorId is
        // a String here.
        new RewardBannerTask(token, doctorId, rewardAmount, energyType, callBack).execute();
    }

    /**
     * 追问操作
     *
     * @param doctorId 医生ID
     * @param sessionId 咨询Id
     * @param filePathId 图片ID
     * @param callBack 结果回调
     */
    public static void askAgain(String token, String doctorId, int sessionId, int filePathId, String enquiryId, String answerId, HWPCallback callBack) {
        // Here doctorId is a String and sessionId an int, while submitUserAskData takes sessionId
        // as a String.
        new AskAgainTask(token, doctorId, sessionId, filePathId, enquiryId, answerId, callBack).execute();
    }

    /**
     * 评价操作
     *
     * @param doctorId 医生ID
     * @param sessionId 咨询Id
     * @param appraisalLevel 评估等级
     * @param evaluateLabel 被评价人标签
     * @param evaluateContent 评价内容
     * @param callBack 结果回调
     */
    public static void appraise(String token, String doctorId, int sessionId, int appraisalLevel, int evaluateLabel, String evaluateContent, HWPCallback callBack) {
        new AppraiseTask(token, doctorId, sessionId, appraisalLevel, evaluateLabel, evaluateContent, callBack).execute();
    }

    /**
     * 下载医生头像 大图
     *
     * @param imgUrl 图片路径
     * @param imgSize 图片大小
     */
    public static boolean downloadDoctorAvatar(String imgUrl, String imgSize, String appDir, String fileName) {
        // The code is returned directly, so this call blocks until getFileFromServer returns.
        int code = HWPFileManager.getFileFromServer(imgUrl, imgSize, appDir, fileName);
        // Only a code of 0 counts as success. Any other code yields false.
        return code == 0;
    }
}
