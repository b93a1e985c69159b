package cn.velmeria.health.records;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Storing readings through the app's own save request, and waiting for replies. */
final class RecordsTestSupport {
    private RecordsTestSupport() {
    }

    /**
     * Each test has its own application and database, while the health managers keep the database
     * helper of the application that made them: they are made again for the test's application.
     */
    static void freshHealthManagers() throws Exception {
        for (Class<?> manager : new Class<?>[]{BriefReportManager.class, SpecialReportManger.class, MeasureRecordManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    /** Saves a blood-pressure reading (with its heart rate) measured at insertDt, as the measure screens do. */
    static void saveBloodPressure(String insertDt, int sys, int dia, int heartRate) throws Exception {
        final AtomicReference<JSONObject> reply = new AtomicReference<>();
        HWPMeasureRecordManager.getMesureDataSave("", 0, "1,4", insertDt, insertDt, sys, dia, 0, heartRate, 0f, 0, 0,
                0f, 0f, "", 0f, 0f, "", "", 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, "",
                (type, json) -> reply.set(json == null ? new JSONObject() : json));
        waitFor(() -> reply.get() != null);
        if (reply.get().optInt("code", -1) != 0) {
            fail("reading not saved: " + reply.get());
        }
    }

    /**
     * Signs a new user of the stand-in in on the login screen; the older sign-in's account record
     * (HMasterManager, read by the my-health tab) is kept as that sign-in keeps it.
     */
    static void signIn(AccountModule accounts, String phone) throws Exception {
        accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        HMaster master = new HMaster();
        master.setUserId(HWPMaster.getUserId());
        master.setPhoneNum(phone);
        master.setLoginAuthKey(HWPMaster.getAuthkey());
        master.setPesIp(1);
        master.setPesPort((short) 1);
        HMasterManager.getInstance().changeAndInsertMasterInfo(master);
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && !(view instanceof EditText)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
