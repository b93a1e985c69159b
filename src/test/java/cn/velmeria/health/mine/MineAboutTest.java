/*
 * Reaches the about screen through the mine tab and then settings, using MineTestSupport.open for
 * each hop. It then checks two Intents the screen starts: the agreement screen, whose WebView must
 * load the configured agreement URL, and the dial Intent that is sent only after the phone dialog
 * is confirmed.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.ui.mine.about.StatementUI;
import cn.velmeria.health.ui.mine.setting.AboutUI;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings' "about" page: the user agreement from the server, and calling the service line. */
@RunWith(RobolectricTestRunner.class)
public class MineAboutTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAgreementOpensFromAboutAndTheServiceLineIsDialled() throws Exception {
        // The inner open goes from the mine tab to settings, and the outer one from settings to
        // the about screen.
        AboutUI about = open(open(mineTab(), R.id.mine_setting), R.id.rl_about_us);
        about.findViewById(R.id.rl_agreement_layout).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(StatementUI.class.getName(), next.getComponent().getClassName());

        StatementUI statement = Robolectric.buildActivity(StatementUI.class, next).setup().get();
        WebView web = statement.findViewById(R.id.statement_webview);
        // Robolectric's WebView shadow records the URL passed to loadUrl, so no page is really
        // fetched.
        assertEquals(HConfig.USER_AGREEMENT_URL, shadowOf(web).getLastLoadedUrl());

        about.findViewById(R.id.rl_phone_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main looper, so the dial Intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
