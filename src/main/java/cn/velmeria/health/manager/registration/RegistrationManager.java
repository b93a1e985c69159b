/*
 * Keeps one lazily created instance and turns each screen call into a requester that it builds and
 * executes at once. Some calls pass the caller's OnResultListener straight through. Others wrap it
 * in an adapter that maps the result code onto the callback types OnGetProCityListener,
 * OnGetCodeListener, OnOrderListener, OnGetOrderListListener and CancelOrderCallback. Nothing is
 * cached between calls, so each one is a fresh request, and the manager holds no state but the
 * instance.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.CareHospitalOrderInfo;
import cn.velmeria.health.entity.registration.CheckItemInfo;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.DoctorInfo;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.OnlineOrderInfo;
import cn.velmeria.health.entity.registration.OrderDetail;
import cn.velmeria.health.entity.registration.OrderInfo;
import cn.velmeria.health.entity.registration.OrderList;
import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.entity.registration.ScheduleInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The registration (hospital booking) requests of the screens, one instance for the application:
 * the province/city list, a doctor's shifts and a schedule's detail. Each call sends one request
 * and hands its result to the given listener on the main thread.
 */
public class RegistrationManager {

    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static RegistrationManager instance;

    /** Hears the provinces with their cities that have hospitals to book. */
    public interface OnGetProCityListener {
        void onGetProCitySuccess(List<ProCity> proCityList);

        void onGetProCityFailed(String error);
    }

    /**
     * Synchronized, so two threads calling at once get the same instance; every later call still
     * takes the lock.
     */
    public static synchronized RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get a manager.
     */
    private RegistrationManager() {
    }

    public void getProCity(final OnGetProCityListener listener) {
        new GetProCity(new OnResultListener<List<ProCity>>() {
            @Override
            public void onResult(int code, List<ProCity> list) {
                // A code of 0 with a null list counts as failure, so the success callback never
                // receives null.
                if (code == 0 && list != null) {
                    listener.onGetProCitySuccess(list);
                } else {
                    // The failure text is only the code in digits, for example -1 gives "-1", not
                    // a readable message.
                    listener.onGetProCityFailed(String.valueOf(code));
                }
            }
        }).execute();
    }

    /** A doctor's walk-in shifts from startDate to endDate (yyyyMMdd). */
    public void getShiftCaseList(String hospitalId, String departmentId, String expertId, String startDate,
                                 String endDate, OnResultListener<List<ShiftCaseList>> listener) {
        // The sixth argument is always the empty string from this method.
        new GetShiftCaseList(hospitalId, departmentId, expertId, startDate, endDate, "", listener).execute();
    }

    /**
     * Passes the listener straight through; the overload below adapts the same request to
     * OnScheduleListener.
     */
    public void getScheduleInfo(String scheduleId, OnResultListener<ScheduleInfo> listener) {
        new GetScheduleInfo(scheduleId, listener).execute();
    }

    /**
     * Same request as the overload above; only the callback type differs, and the code and
     * schedule pass through unchanged.
     */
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
        // Passes the health card state and extension message through, whereas the two-argument
        // order below sends 0 and an empty string.
        new DoOrder(orderInfo, carteVitalState, extendMsg, callback).execute();
    }

    /** 线上号源下单（就诊人有身份证） */
    public void submitOnlineOrderInfo(OnlineOrderInfo orderInfo, int carteVitalState, String extendMsg,
                                      RegistrationInfoSubmitRequester.OnResultCallback callback) {
        // The callback type belongs to the requester class, so its result shape is defined there,
        // not by this manager.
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
        // The page size is fixed at 10 here; paging goes by insertDt, not by a page number.
        new GetGZOrderList(listener, insertDt, 10).execute();
    }

    // ---- the first booking screens (ui/registration): hospitals by city, doctors, SMS check,
    // walk-in order, order list, detail and cancel ----

    /** One page (ten) of the hospitals of a city; an empty city name lists every hospital. */
    public void getHospitalList(String cityName, int page, OnResultListener<ListData<HospitalInfo>> listener) {
        new GetCityHospitalList(cityName, page, listener).execute();
    }

    /** The departments of one hospital. */
    public void getDepartmentInfo(String hospitalId, OnResultListener<List<DepartmentInfo>> listener) {
        // GetDepartmentInfo, GetGZOrderList, GetOrderList and CancelOrder take the listener first,
        // while GetDoctorList and GetCityHospitalList take it last, so argument order differs by
        // requester.
        new GetDepartmentInfo(listener, hospitalId).execute();
    }

    /** One page (ten) of a department's doctors. */
    public void getExpertList(int page, String hospitalId, String departmentId,
                              OnResultListener<ListData<DoctorInfo>> listener) {
        new GetDoctorList(page, hospitalId, departmentId, listener).execute();
    }

    /** Sends an SMS code to the phone. */
    public void getCode(String phone, final OnGetCodeListener listener) {
        new GetCode(phone, new OnResultListener<String>() {
            @Override
            public void onResult(int code, String msg) {
                listener.onComplete(code, code, msg);
            }
        }).execute();
    }

    /** Checks the SMS code the phone received. */
    public void checkCode(String phone, String code, final OnGetCodeListener listener) {
        // The callback's int parameter is also named code and hides the method's code argument, so
        // inside onResult code is the result code, not the SMS code.
        new CheckCode(phone, code, new OnResultListener<String>() {
            @Override
            public void onResult(int code, String msg) {
                listener.onComplete(code, code, msg);
            }
        }).execute();
    }

    /** Places a walk-in order (no health card state, no extension message). */
    public void order(OrderInfo orderInfo, final OnOrderListener listener) {
        // Sends health card state 0 and an empty extension message; DoOrder's error text and order
        // id are dropped, so the caller sees only the result code.
        new DoOrder(orderInfo, 0, "", new DoOrder.OnResultCallback() {
            @Override
            public void onCallBack(int result, String errorMsg, String regOrderId) {
                listener.onComplete(result);
            }
        }).execute();
    }

    /** One page (ten) of the user's orders made before timeStamp (0: the newest). */
    public void getOrderList(long timeStamp, final OnGetOrderListListener listener) {
        new GetOrderList(new OnResultListener<ListData<OrderList>>() {
            @Override
            public void onResult(int code, ListData<OrderList> data) {
                // The code and page are passed on unchanged, whatever the code.
                listener.onComplete(code, data);
            }
        }, timeStamp).execute();
    }

    public void getOrderDetail(String orderId, OnResultListener<OrderDetail> listener) {
        new GetOrderDetail(orderId, listener).execute();
    }

    /** Cancels an order; the hospital's status is 0 when the cancel went through. */
    public void cancelOrder(String orderId, final CancelOrderCallback callback) {
        new CancelOrder(new OnResultListener<String>() {
            @Override
            public void onResult(int code, String msg) {
                // The status is 0 only when code is 0 and a message came back. For example, code 0
                // with a null msg gives (0, -1), and code -1005 gives (-1005, -1).
                callback.onResult(code, code == 0 && msg != null ? 0 : -1);
            }
        }, orderId).execute();
    }

    /** registration/hospital/list by city name (op 3001). */
    private static class GetCityHospitalList extends cn.velmeria.health.old.task.BaseHwpRequester<ListData<HospitalInfo>> {
        private final String cityName;
        private final int page;

        GetCityHospitalList(String cityName, int page, OnResultListener<ListData<HospitalInfo>> listener) {
            super(listener);
            this.cityName = cityName;
            this.page = page;
        }

        @Override
        public ListData<HospitalInfo> onDumpData(JSONObject json) throws JSONException {
            // getInt and getJSONArray throw JSONException when total or list is missing, so a
            // partial answer is never returned as a page.
            return new ListData<>(json.getInt("total"), JsonHelper.toList(json.getJSONArray("list"), HospitalInfo.class));
        }

        @Override
        public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
            json.put("page", page);
            json.put("city", cityName);
            return json;
        }

        @Override
        public int getOptType() {
            // This requester reports operation type 3001; GetDoctorList reports 3004.
            return 3001;
        }

        @Override
        public String getUrlSuffix() {
            return "registration/hospital/list";
        }
    }

    /** registration/expert/list (op 3004), the doctors read as DoctorInfo. */
    private static class GetDoctorList extends cn.velmeria.health.old.task.BaseHwpRequester<ListData<DoctorInfo>> {
        private final int page;
        private final String hospitalId;
        private final String departmentId;

        GetDoctorList(int page, String hospitalId, String departmentId, OnResultListener<ListData<DoctorInfo>> listener) {
            super(listener);
            this.page = page;
            this.hospitalId = hospitalId;
            this.departmentId = departmentId;
        }

        @Override
        public ListData<DoctorInfo> onDumpData(JSONObject json) throws JSONException {
            // Same shape as the hospital page: total and list, both required.
            return new ListData<>(json.getInt("total"), JsonHelper.toList(json.getJSONArray("list"), DoctorInfo.class));
        }

        @Override
        public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
            json.put("page", page);
            json.put("hospital_id", hospitalId);
            // The department id goes out under hdept_id, and date is always sent as the empty
            // string.
            json.put("hdept_id", departmentId);
            json.put("date", "");
            return json;
        }

        @Override
        public int getOptType() {
            return 3004;
        }

        @Override
        public String getUrlSuffix() {
            return "registration/expert/list";
        }
    }
}
