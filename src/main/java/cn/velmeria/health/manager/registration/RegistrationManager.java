package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.CareHospitalOrderInfo;
import cn.velmeria.health.entity.registration.CheckItemInfo;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.entity.registration.OnlineOrderInfo;
import cn.velmeria.health.entity.registration.OrderInfo;
import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.entity.registration.ScheduleInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

/**
 * The registration (hospital booking) requests of the screens, one instance for the application:
 * the province/city list, a doctor's shifts and a schedule's detail. Each call sends one request
 * and hands its result to the given listener on the main thread.
 */
public class RegistrationManager {

    private static RegistrationManager instance;

    /** Hears the provinces with their cities that have hospitals to book. */
    public interface OnGetProCityListener {
        void onGetProCitySuccess(List<ProCity> proCityList);

        void onGetProCityFailed(String error);
    }

    public static synchronized RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
        return instance;
    }

    private RegistrationManager() {
    }

    public void getProCity(final OnGetProCityListener listener) {
        new GetProCity(new OnResultListener<List<ProCity>>() {
            @Override
            public void onResult(int code, List<ProCity> list) {
                if (code == 0 && list != null) {
                    listener.onGetProCitySuccess(list);
                } else {
                    listener.onGetProCityFailed(String.valueOf(code));
                }
            }
        }).execute();
    }

    /** A doctor's walk-in shifts from startDate to endDate (yyyyMMdd). */
    public void getShiftCaseList(String hospitalId, String departmentId, String expertId, String startDate,
                                 String endDate, OnResultListener<List<ShiftCaseList>> listener) {
        new GetShiftCaseList(hospitalId, departmentId, expertId, startDate, endDate, "", listener).execute();
    }

    public void getScheduleInfo(String scheduleId, OnResultListener<ScheduleInfo> listener) {
        new GetScheduleInfo(scheduleId, listener).execute();
    }

    public void getScheduleInfo(String scheduleId, final OnScheduleListener listener) {
        new GetScheduleInfo(scheduleId, new OnResultListener<ScheduleInfo>() {
            @Override
            public void onResult(int code, ScheduleInfo scheduleInfo) {
                listener.onComplete(code, scheduleInfo);
            }
        }).execute();
    }

    // ---- orders (booking, lists, cancel): below ----

    /** 现场号源下单 */
    public void order(OrderInfo orderInfo, int carteVitalState, String extendMsg, DoOrder.OnResultCallback callback) {
        new DoOrder(orderInfo, carteVitalState, extendMsg, callback).execute();
    }

    /** 线上号源下单（就诊人有身份证） */
    public void submitOnlineOrderInfo(OnlineOrderInfo orderInfo, int carteVitalState, String extendMsg,
                                      RegistrationInfoSubmitRequester.OnResultCallback callback) {
        new RegistrationInfoSubmitRequester(orderInfo, carteVitalState, extendMsg, callback).execute();
    }

    /** 线上号源下单（儿童，监护人代理） */
    public void submitOrderInfoCareHospital(CareHospitalOrderInfo orderInfo, int carteVitalState, String extendMsg,
                                            CareHospitalInfoSubmitRequester.OnResultCallback callback) {
        new CareHospitalInfoSubmitRequester(orderInfo, carteVitalState, extendMsg, callback).execute();
    }

    /** 科室可加选的检查项目 */
    public void getCheckItemList(String hospitalId, String deptId, String extendMsg,
                                 OnResultListener<List<CheckItemInfo>> listener) {
        new GetCheckItemList(hospitalId, deptId, extendMsg, listener).execute();
    }

    /** 预约记录，一页 10 条，insertDt 为上一页最后一条的下单时间（第一页 0） */
    public void getGZOrderList(long insertDt, OnResultListener<ListData<GZOrderList>> listener) {
        new GetGZOrderList(listener, insertDt, 10).execute();
    }
}
