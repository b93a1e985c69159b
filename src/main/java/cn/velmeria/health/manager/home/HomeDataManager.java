package cn.velmeria.health.manager.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.home.HomeInfo;
import cn.velmeria.health.entity.registration.ExpertDetail;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.manager.home.model.HomeFunctionInfo;
import cn.velmeria.health.manager.registration.GetExpertDetail;
import cn.velmeria.health.manager.registration.GetHomeInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.registration.RegistrationNoQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.RegistrationOfflineDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.SelectDepartmentUI;
import cn.velmeria.health.ui.home.registration.SelectDoctorUI;
import cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsDetailUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsListUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;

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
        boolean started = true;
        switch (jumpType) {
            case JUMP_TYPE_VIDEO_DOCTOR:
                GZDoctorListUI.startActivity(context);
                break;
            case JUMP_TYPE_INFORMATION:
                if (isWebAddress(content)) {
                    ShareBrowserUI.startActivityWithUrl(context, content);
                } else if (!TextUtils.isEmpty(content)) {
                    ShareBrowserUI.startActivity(context, content);
                } else {
                    started = false;
                }
                break;
            case JUMP_TYPE_INQUIRY:
                String from = TextUtils.isEmpty(inquiryFromName) ? getAppContent(JUMP_TYPE_INQUIRY) : inquiryFromName;
                MsgInterviewUI.startActivity(context, from, MsgInterviewUI.TYPE_TX_IMG_INQUIRY);
                break;
            case JUMP_TYPE_MARKET_HOME:
                GreatHealthMarketUI.startActivity(context);
                break;
            case JUMP_TYPE_MARKET_GOODS_LIST:
                HealthMarketGoodsListUI.startActivity(context, appColumn);
                break;
            case JUMP_TYPE_MARKET_GOODS_DETAIL:
                int goodsId = parseId(content);
                if (goodsId > 0) {
                    HealthMarketGoodsDetailUI.startActivity(context, goodsId);
                } else {
                    started = false;
                }
                break;
            default:
                if (isWebAddress(content)) {
                    ShareBrowserUI.startActivityWithUrl(context, content);
                } else {
                    started = false;
                }
                break;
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
                if (source == EXPERT_SOURCE_HOSPITAL) {
                    SelectDepartmentUI.starActivity(context, expertDetail.getHospitalInfo());
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("key_hospital_info", expertDetail.getHospitalInfo());
                intent.putExtra("key_department_info", expertDetail.getDeptInfo());
                ExpertInfo expertInfo = expertDetail.getExpertInfo();
                if (expertInfo == null) {
                    intent.setClass(context, SelectDoctorUI.class);
                } else {
                    intent.putExtra("key_doctor_info", expertInfo);
                    switch (expertInfo.getOnLine()) {
                        case 0:
                            intent.setClass(context, RegistrationOfflineDoctorDetailUI.class);
                            break;
                        case 1:
                            intent.setClass(context, RegistrationQueueDoctorDetailUI.class);
                            break;
                        default:
                            intent.setClass(context, RegistrationNoQueueDoctorDetailUI.class);
                            break;
                    }
                }
                context.startActivity(intent);
            }
        }).execute();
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
