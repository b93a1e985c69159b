package cn.velmeria.health.manager.registration.hospital;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.manager.registration.GetDepartmentInfo;
import cn.velmeria.health.manager.registration.GetProCity;
import cn.velmeria.health.manager.registration.GetShiftCaseList;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

/**
 * The hospital side of registration (the application's instance): the hospitals of an area, a
 * hospital's home page and modules, its departments, its doctors and their walk-in shifts, and the
 * province/city list. Each call sends one request; the listener hears the result on the main thread.
 */
public class HospitalManager {

    /** One page (ten) of the hospitals of the area (ad code). */
    public void getHospitalList(int page, String adCode, OnResultListener<ListData<HospitalInfo>> listener) {
        new GetHospitalList(page, adCode, listener).execute();
    }

    /** The hospitals whose name or address holds the keyword. */
    public void searchHospital(String keyword, OnResultListener<List<HospitalInfo>> listener) {
        new SearchHospital(keyword, listener).execute();
    }

    /** The hospital's home page: a HospitalDetailInfo on success. */
    public void getHospitalInfo(String hospitalId, OnResultListener listener) {
        new GetHospitalDetail(hospitalId, listener).execute();
    }

    /** Asks the hospital to open a module it does not offer yet: the answer's JSON on success. */
    public void openHospitalModule(String hospitalId, int moduleId, OnResultListener listener) {
        new OpenHospitalModule(hospitalId, moduleId, listener).execute();
    }

    public void getDepartmentInfo(String hospitalId, OnResultListener<List<DepartmentInfo>> listener) {
        new GetDepartmentInfo(listener, hospitalId).execute();
    }

    /** One page of the department's doctors; date (yyyy-MM-dd) is empty for no day. */
    public void getExpertList(int page, String hospitalId, String departmentId, String date,
                              OnResultListener<ListData<ExpertInfo>> listener) {
        new GetExpertList(page, hospitalId, departmentId, date, listener).execute();
    }

    /** A doctor's walk-in shifts from beginDay to endDay (yyyyMMdd). */
    public void getShiftCaseList(String hospitalId, String departmentId, String expertId, String beginDay,
                                 String endDay, String extendMsg, OnResultListener<List<ShiftCaseList>> listener) {
        new GetShiftCaseList(hospitalId, departmentId, expertId, beginDay, endDay, extendMsg, listener).execute();
    }

    public void getProCity(OnResultListener<List<ProCity>> listener) {
        new GetProCity(listener).execute();
    }
}
