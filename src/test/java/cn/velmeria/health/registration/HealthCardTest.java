package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.BecomeVIPUI;
import cn.velmeria.health.ui.SweepHealthCardFailUI;
import cn.velmeria.health.ui.SweepUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The health card after a failed scan: the number is typed in by hand, or the scanner is opened again. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen keeps the grouping spaces in the number it sends (it trims only the ends), so a paid card typed
     * here does not match the stand-in's card; this covers what the screen does with a refused card.
     */
    @Test
    public void aRefusedCardStaysForAnotherTryAndTheScannerReopens() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // The user reaches the scanner from the membership screen, which reads the VIP state first.
        BecomeVIPUI become = Robolectric.buildActivity(BecomeVIPUI.class).setup().get();
        String title = become.getString(R.string.me_be_become_vip);
        waitFor(() -> Screens.texts(become).contains(title));

        // The Intent the scanner (SweepUI) sends when a scanned card is refused.
        SweepHealthCardFailUI fail = Robolectric.buildActivity(SweepHealthCardFailUI.class,
                new Intent(RuntimeEnvironment.getApplication(), SweepHealthCardFailUI.class)).setup().get();
        EditText number = fail.findViewById(R.id.sweep_health_card_fail_input);
        for (char c : "880099990000".toCharArray()) { // key by key: the field groups the digits as typed
            number.getText().insert(number.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("8800 9999 0000", number.getText().toString());
        fail.findViewById(R.id.sweep_fail_sure_btn).performClick();
        String invalid = fail.getString(R.string.set_health_card_invalid);
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fail.isFinishing());

        fail.findViewById(R.id.activity_sweep_health_card_fail_actionbar).findViewWithTag(2).performClick();
        Intent scan = shadowOf(fail).getNextStartedActivity();
        assertEquals(SweepUI.class.getName(), scan.getComponent().getClassName());
        assertEquals(SweepUI.CODE_TYPE_HEALTH_CARD, scan.getIntExtra(SweepUI.EXTRA_KEY_CODE_TYPE, -1));
        assertTrue(fail.isFinishing());
    }
}
