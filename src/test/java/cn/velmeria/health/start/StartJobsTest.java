package cn.velmeria.health.start;

import static cn.velmeria.health.start.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.advertisement.AdvertisementInfo;
import cn.velmeria.health.manager.advertisement.AdvertisementManager;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.tab.AppAdvertisementUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The welcome and guide pages, and the start advertisement, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent startWelcome() {
        AppStartUI welcome = Robolectric.buildActivity(AppStartUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return welcome.isFinishing() ? shadowOf(welcome).getNextStartedActivity() : null;
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() {
        AppStartUI welcome = Robolectric.buildActivity(AppStartUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.guide_container).getVisibility());
        welcome.findViewById(R.id.experience).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabHostAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isShowGuide", false));

        // the second start skips the guide and goes straight to the tabs
        Intent again = startWelcome();
        assertNotNull(again);
        assertEquals(TabHostAct.class.getName(), again.getComponent().getClassName());
        assertEquals(false, again.getBooleanExtra("isShowGuide", true));
    }

    @Test
    public void theStartAdvertisementComesFromTheServerAndShowsItsCountdown() throws Exception {
        final AdvertisementManager manager = HApplication.getInstance().getManager(AdvertisementManager.class);
        manager.refreshOnBackground();
        waitFor(() -> manager.getAdInfo() != null && manager.getAdInfo().isDownloaded());
        AdvertisementInfo info = manager.getAdInfo();
        assertTrue(info.isAvailable());
        assertTrue(manager.isClientModeMatching());

        AppAdvertisementUI ad = Robolectric.buildActivity(AppAdvertisementUI.class).setup().get();
        TextView skip = ad.findViewById(R.id.advertisement_btn_skip);
        waitFor(() -> skip.getText().length() > 0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(ad.getString(R.string.app_start_ad_btn_text, info.getDisplayTime()), skip.getText().toString());
        skip.performClick();
        assertTrue(ad.isFinishing());
    }
}
