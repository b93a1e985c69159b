/*
 * Checks the rules the measure jobs rest on, using Robolectric-built screens and the bracelet sync
 * manager. Each hand-input test starts HandInputMeasureUI for a measure type, types into its
 * fields and presses save. Save returns the next started activity, which stays null while the
 * input is refused. The bracelet test makes the real BleService answer binding, feeds the sync
 * manager a finished measurement and then a disconnect, and waits on the values its callback sets.
 */
package cn.velmeria.health.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.manager.BraceletSyncManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureResultUI;

import com.xtremeprog.sdk.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules the measure jobs rest on: hand input refuses empty and out-of-range values (the blood
 * sugar range follows the eat state), and a bracelet sync keeps its steps before it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    /**
     * Passes the measure type as the extra the screen reads, and runs setup so the views exist
     * before anything is typed.
     */
    private static HandInputMeasureUI handInput(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandInputMeasureUI.class)
                .putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, type);
        return Robolectric.buildActivity(HandInputMeasureUI.class, intent).setup().get();
    }

    private static void type(HandInputMeasureUI ui, int field, String text) {
        ((EditText) ui.findViewById(field)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this press
     * started, or null when the screen refused the input.
     */
    private static Intent save(HandInputMeasureUI ui) {
        ui.findViewById(R.id.measure_sure_inputdata).performClick();
        return shadowOf(ui).getNextStartedActivity();
    }

    @Test
    public void handInputRefusesEmptyAndOutOfRangeValues() {
        HandInputMeasureUI bp = handInput(1);
        // Only the first field is filled, so the save is refused with the please-input toast.
        type(bp, R.id.measure_first_input, "150");
        assertNull(save(bp));
        assertEquals(bp.getString(R.string.measureclassify_pleseinputdata), ShadowToast.getTextOfLatestToast());

        // The diastolic value must stay 10 below the systolic one.
        type(bp, R.id.measure_second_input, "145");
        // With 150 and 145 the gap is 5, so this save is refused too, now with the input-error
        // toast.
        assertNull(save(bp));
        assertEquals(bp.getString(R.string.measureclassify_inputtext_error), ShadowToast.getTextOfLatestToast());

        HandInputMeasureUI weight = handInput(3);
        // For measure type 3, 501 is refused, while 62.5 is accepted and starts the result screen.
        type(weight, R.id.measure_bloodsugar_input, "501");
        assertNull(save(weight));
        type(weight, R.id.measure_bloodsugar_input, "62.5");
        assertNotNull(save(weight));
    }

    /** Picks an eat state in the dialog the eat-state button opens, as a user does. */
    private static void chooseEatState(HandInputMeasureUI ui, String option) {
        ui.findViewById(R.id.measure_iseat_btn).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
    }

    /**
     * Searches depth first for a TextView with the given text and clicks it. performClick returns
     * false when no listener runs, so a match without a listener does not stop the search.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bloodSugarRangeFollowsTheEatState() {
        HandInputMeasureUI bg = handInput(5);
        String[] states = bg.getResources().getStringArray(R.array.user_eat_states);
        // A random reading (state 2) must lie in 3-50; fasting (state 1) in 1-40.
        chooseEatState(bg, states[1]);
        type(bg, R.id.measure_bloodsugar_input, "2.5");
        assertNull(save(bg));
        // The typed 2.5 is kept, and with states[0] it lies in 1-40, so this save goes through
        // where the one under states[1] (lower bound 3) was refused.
        chooseEatState(bg, states[0]);
        Intent result = save(bg);
        assertNotNull(result);
        BGMeasureResult reading = (BGMeasureResult) result.getSerializableExtra(MeasureResultUI.EXTRA_DATA_KEY_MEASURE_RESULT);
        // states[0] is stored as user state 1, the option's index plus one.
        assertEquals(1, reading.getUserState());
        assertEquals(2.5f, reading.getBloodGlucose(), 0.001f);
    }

    @Test
    public void braceletStepsAreKeptBeforeTheSyncReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleService ble = Robolectric.setupService(BleService.class);
        // Hands the real BleService's binder to Robolectric for that component, so the manager's
        // bindService call is answered with it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        // Both start at -2 so the waits below can tell when the callback has run.
        AtomicInteger steps = new AtomicInteger(-2);
        AtomicInteger result = new AtomicInteger(-2);
        BraceletSyncManager sync = BraceletSyncManager.getInstance();
        sync.startBraceletSync(app, (count, state) -> {
            steps.set(count);
            result.set(state);
        });
        BraceletMeasureResult today = new BraceletMeasureResult();
        today.setRecoderType(11);
        today.setStepCount(4321);
        today.setMeasureDt(System.currentTimeMillis());
        ArrayList<MeasureResultBase> results = new ArrayList<>();
        results.add(today);
        sync.onMeasureFinish(5, false, results);
        MeasureJobsTest.waitFor(() -> result.get() != -2);
        assertEquals(4321, steps.get());
        assertEquals(MesureDataSaveManager.RESULT_SUCCESS, result.get());

        // A lost device reports count 0 and result -1.
        sync.onDeviceDisconnected();
        // Waits for -1 itself rather than for any change, because result still holds
        // RESULT_SUCCESS from the sync above.
        MeasureJobsTest.waitFor(() -> result.get() == -1);
        assertEquals(0, steps.get());
        assertEquals(-1, result.get());
        // The manager comes from getInstance, so its connection is closed before the test ends.
        sync.closeConnect();
    }
}
