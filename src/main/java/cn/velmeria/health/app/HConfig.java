package cn.velmeria.health.app;

import cn.velmeria.hwp.config.HttpUrlConfig;

/**
 * The app's web pages and download locations. Every address is built from HttpUrlConfig's one
 * server address; {@link #init()} builds them again after that address changes.
 */
public class HConfig {

    /** The server address the other addresses were built from. */
    public static String mServerAddr;

    /** 用户协议 */
    public static String USER_AGREEMENT_URL;
    /** 帮助与反馈 */
    public static String HELP_AND_FEEDBACK_URL;
    /** 城乡居民健康档案说明 */
    public static String RESIDENT_HEALTH_ARCHIVE;
    /** 应用分享页 */
    public static String APP_SHARE_URL;
    /** 积分抽奖 */
    public static String INTEGRAL_LOTTERY_URL;
    /** VIP 会员页 */
    public static String vipMemberUrl;
    /** VIP 兑换页 */
    public static String vipExchangeUrl;
    /** 版本更新文件目录，调用方接上文件名 */
    public static String UP_VERSION_XML_URL;

    static {
        init();
    }

    public static void init() {
        String base = HttpUrlConfig.getServerBase();
        mServerAddr = base;
        USER_AGREEMENT_URL = base + "/web/user_agreement.html";
        HELP_AND_FEEDBACK_URL = base + "/web/help_and_feedback.html";
        RESIDENT_HEALTH_ARCHIVE = base + "/web/resident_health_archive.html";
        APP_SHARE_URL = base + "/web/app_share.html";
        INTEGRAL_LOTTERY_URL = base + "/web/integral_lottery.html";
        vipMemberUrl = base + "/web/vip_member.html";
        vipExchangeUrl = base + "/web/vip_exchange.html";
        UP_VERSION_XML_URL = base + "/files/version/";
    }

    /**
     * The address of a picture sent in an inquiry message: the file server's msg/UID/TYPE/ folder,
     * the thumbnail under thumb/ unless the big picture is asked for.
     */
    public static String getMsgImageUrl(String imageName, int uid, int type, boolean big) {
        return HttpUrlConfig.getAvatarFileServerUrl() + "msg/" + uid + "/" + type + "/"
                + (big ? "" : "thumb/") + imageName;
    }
}
