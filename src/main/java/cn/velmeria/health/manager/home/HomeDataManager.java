package cn.velmeria.health.manager.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.home.HomeInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.ExpertDetail;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.manager.home.model.HomeFunctionInfo;
import cn.velmeria.health.manager.registration.GetExpertDetail;
import cn.velmeria.health.manager.registration.GetHomeInfo;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's functions (as the information server lists them, op 9005) and the jumps that
 * home functions, advertisements, banners and scanned codes lead to. A jump names its page by
 * jump type: 101 video doctors, 201 an article (content: its id, or a web address), 301 the
 * image-text inquiry, 801 the integral market, 802 a goods list (app column: the goods type),
 * 803 a goods detail (content: the goods id). Any other type opens content when it is a web
 * address.
 */
public class HomeDataManager extends BaseManager {
    private static final Class<?> VIDEO_DOCTOR_LIST_UI = cn.velmeria.health.ui.home.doctor.GZDoctorListUI.class;
    private static final Class<?> SHARE_BROWSER_UI = cn.velmeria.health.ui.common.webview.ShareBrowserUI.class;
    private static final Class<?> MSG_INTERVIEW_UI = cn.velmeria.health.ui.msg.MsgInterviewUI.class;
    private static final Class<?> MARKET_HOME_UI = cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI.class;
    private static final Class<?> MARKET_GOODS_LIST_UI = cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsListUI.class;
    private static final Class<?> MARKET_GOODS_DETAIL_UI = cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsDetailUI.class;
    private static final Class<?> SELECT_DEPARTMENT_UI = cn.velmeria.health.ui.home.registration.SelectDepartmentUI.class;
    private static final Class<?> SELECT_DOCTOR_UI = cn.velmeria.health.ui.home.registration.SelectDoctorUI.class;
    private static final Class<?> OFFLINE_DOCTOR_DETAIL_UI = cn.velmeria.health.ui.home.registration.RegistrationOfflineDoctorDetailUI.class;
    private static final Class<?> QUEUE_DOCTOR_DETAIL_UI = cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI.class;
    private static final Class<?> NO_QUEUE_DOCTOR_DETAIL_UI = cn.velmeria.health.ui.home.registration.RegistrationNoQueueDoctorDetailUI.class;
    /** MsgInterviewUI.TYPE_TX_IMG_INQUIRY */
    private static final int INQUIRY_TYPE_TX_IMG = 0;

    public static final int JUMP_TYPE_VIDEO_DOCTOR = 101;
    public static final int JUMP_TYPE_INFORMATION = 201;
    public static final int JUMP_TYPE_INQUIRY = 301;
    public static final int JUMP_TYPE_MARKET_HOME = 801;
    public static final int JUMP_TYPE_MARKET_GOODS_LIST = 802;
    public static final int JUMP_TYPE_MARKET_GOODS_DETAIL = 803;

    /** Expert detail source 1: the hospital only, its departments open. */
    private static final int EXPERT_SOURCE_HOSPITAL = 1;

    private List<HomeFunctionInfo> functionInfos = new ArrayList<>();

    @Override
    public void onManagerCreate(HApplication application) {
        new GetHomeInfo(new OnResultListener<HomeInfo>() {
            @Override
            public void onResult(int code, HomeInfo homeInfo) {
                if (code == 0 && homeInfo.getTopModule() != null) {
                    functionInfos = homeInfo.getTopModule();
                }
            }
        }, 0).execute();
    }

    /** The title the home page gives the function of this jump type, or "" when it has none. */
    public String getAppContent(int jumpType) {
        for (HomeFunctionInfo info : functionInfos) {
            if (info != null && info.getJumpType() == jumpType) {
                return info.getTitle() == null ? "" : info.getTitle();
            }
        }
        return "";
    }

    public void startActivity(int jumpType, int appColumn, String content, Context context) {
        startActivity(jumpType, appColumn, content, context, null, "");
    }

    /**
     * Opens the page of the jump. The listener (may be null) gets 0 once the page was started, -1
     * when the jump leads nowhere. inquiryFromName names where an inquiry started ("": the home
     * function's title).
     */
    public void startActivity(int jumpType, int appColumn, String content, Context context,
                              OnResultListener<Void> listener, String inquiryFromName) {
        Intent intent = null;
        switch (jumpType) {
            case JUMP_TYPE_VIDEO_DOCTOR:
                // GZDoctorDetailUI needs where the inquiry started, as the inquiry tab gives it
                String doctorFrom = TextUtils.isEmpty(inquiryFromName) ? getAppContent(JUMP_TYPE_VIDEO_DOCTOR) : inquiryFromName;
                intent = page(context, VIDEO_DOCTOR_LIST_UI).putExtra("inquiry_from", new InquiryFrom(doctorFrom, "1.1"));
                break;
            case JUMP_TYPE_INFORMATION:
                if (isWebAddress(content)) {
                    intent = page(context, SHARE_BROWSER_UI).putExtra("common_url", content);
                } else if (!TextUtils.isEmpty(content)) {
                    intent = page(context, SHARE_BROWSER_UI).putExtra("article_id", content);
                }
                break;
            case JUMP_TYPE_INQUIRY:
                String from = TextUtils.isEmpty(inquiryFromName) ? getAppContent(JUMP_TYPE_INQUIRY) : inquiryFromName;
                intent = page(context, MSG_INTERVIEW_UI).putExtra("key_inquiry_from", from)
                        .putExtra("key_inquiry_type", INQUIRY_TYPE_TX_IMG);
                break;
            case JUMP_TYPE_MARKET_HOME:
                intent = page(context, MARKET_HOME_UI);
                break;
            case JUMP_TYPE_MARKET_GOODS_LIST:
                intent = page(context, MARKET_GOODS_LIST_UI).putExtra("goods_type", appColumn);
                break;
            case JUMP_TYPE_MARKET_GOODS_DETAIL:
                int goodsId = parseId(content);
                if (goodsId > 0) {
                    intent = page(context, MARKET_GOODS_DETAIL_UI).putExtra("goods_info_id", goodsId);
                }
                break;
            default:
                if (isWebAddress(content)) {
                    intent = page(context, SHARE_BROWSER_UI).putExtra("common_url", content);
                }
                break;
        }
        boolean started = intent != null;
        if (started) {
            context.startActivity(intent);
        }
        if (listener != null) {
            listener.onResult(started ? 0 : -1, null);
        }
    }

    /**
     * Reads a registration expert from the server and opens the page that fits: source 1 opens the
     * hospital's departments, an answer without an expert opens the department's doctors, and an
     * expert opens the detail page of its kind (online 0: offline, 1: queue, 2: no queue).
     */
    public void getExpertDetail(final Context context, String hospitalId, String departmentId, String expertId,
                                final int source, int shouldClose) {
        new GetExpertDetail(hospitalId, departmentId, expertId, new OnResultListener<ExpertDetail>() {
            @Override
            public void onResult(int result, ExpertDetail expertDetail) {
                if (result != 0) {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                ExpertInfo expertInfo = expertDetail.getExpertInfo();
                Class<?> page;
                if (source == EXPERT_SOURCE_HOSPITAL) {
                    page = SELECT_DEPARTMENT_UI;
                } else if (expertInfo == null) {
                    page = SELECT_DOCTOR_UI;
                } else if (expertInfo.getOnLine() == 0) {
                    page = OFFLINE_DOCTOR_DETAIL_UI;
                } else if (expertInfo.getOnLine() == 1) {
                    page = QUEUE_DOCTOR_DETAIL_UI;
                } else {
                    page = NO_QUEUE_DOCTOR_DETAIL_UI;
                }
                Intent intent = page(context, page);
                intent.putExtra("key_hospital_info", expertDetail.getHospitalInfo());
                if (source != EXPERT_SOURCE_HOSPITAL) {
                    intent.putExtra("key_department_info", expertDetail.getDeptInfo());
                    if (expertInfo != null) {
                        intent.putExtra("key_doctor_info", expertInfo);
                    }
                }
                context.startActivity(intent);
            }
        }).execute();
    }

    /** An intent for the page; outside an activity it starts a new task. */
    private static Intent page(Context context, Class<?> pageClass) {
        Intent intent = new Intent(context, pageClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static boolean isWebAddress(String content) {
        return content != null && (content.startsWith("http://") || content.startsWith("https://"));
    }

    private static int parseId(String content) {
        try {
            return Integer.parseInt(content.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
