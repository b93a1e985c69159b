package cn.velmeria.health.records;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Storing readings through the app's own save request, and waiting for replies. */
final class RecordsTestSupport {
    private RecordsTestSupport() {
    }

    /** Runs the main looper until the condition holds (replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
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
