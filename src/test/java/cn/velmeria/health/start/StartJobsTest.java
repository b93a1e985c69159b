/*
 * Runs the start-up flows of both generations of the welcome, guide, settings and check-update
 * screens against a StubServer under Robolectric. Before each test, the server is started, its
 * address is handed to HttpUrlConfig, and the storage, location and phone-state permissions are
 * granted before any screen starts. Each test starts activities with Robolectric, takes the next
 * started activity or service from a shadow, and opens that intent itself to follow the flow.
 * Asynchronous answers are awaited with waitFor or by advancing the main looper. The
 * MemoryDataManager flags and the sign-in are reset in finally blocks, since they are process-wide
 * and would otherwise carry into later tests.
 */
package cn.velmeria.health.start;

import static cn.velmeria.health.start.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.advertisement.AdvertisementManager;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.manager.version.NewVersionManager;
import cn.velmeria.health.ui.mine.VersionUpdateActivity;
import cn.velmeria.health.ui.mine.about.CheckUpdateUI;
import cn.velmeria.health.ui.GuidePageUI;
import cn.velmeria.health.ui.SettingUI;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.tab.AppAdvertisementUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StartModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** The welcome and guide pages, the start advertisement and the update screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // start() returns the server's base address; it has to be set before any manager sends a
        // request.
        HttpUrlConfig.setServerBase(server.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() throws Exception {
        AppStartUI welcome = Robolectric.buildActivity(AppStartUI.class).setup().get();
        // the started service's enter message and the welcome's own both come: the guide stays
        try {
            // Robolectric does not run started services, so the test builds HManager from the
            // intent the welcome sent and calls onStartCommand itself; idleFor then advances the
            // paused main looper by 1100 ms so that messages posted with a delay up to that time
            // run.
            Robolectric.buildService(HManager.class, shadowOf(welcome).getNextStartedService()).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        } finally {
            // The started flag is cleared even if the block throws, so the second start below and
            // later tests begin without it.
            MemoryDataManager.setAppStarted(false);
        }
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.guide_container).getVisibility());
        // The experience button opens the tabs with isShowGuide set to true, while the welcome
        // stays open.
        welcome.findViewById(R.id.experience).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabHostAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isShowGuide", false));

        // the second start skips the guide and goes straight to the tabs
        AppStartUI second = Robolectric.buildActivity(AppStartUI.class).setup().get();
        // The second start moves on by itself after async work, so the test waits for it to finish
        // instead of idling a fixed time.
        waitFor(second::isFinishing);
        Intent again = shadowOf(second).getNextStartedActivity();
        assertEquals(TabHostAct.class.getName(), again.getComponent().getClassName());
        assertEquals(false, again.getBooleanExtra("isShowGuide", true));
    }

    @Test
    public void theOlderWelcomeOpensTheOlderGuideWhoseLastPageOpensTheTabs() throws Exception {
        try {
            // This is the older AppStartUI in the ui package, written out in full because the
            // newer one in ui.appstart is imported under the same simple name.
            cn.velmeria.health.ui.AppStartUI welcome = Robolectric.buildActivity(cn.velmeria.health.ui.AppStartUI.class).setup().get();
            // the welcome goes on once the background service it starts has started
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(HManager.class, service).create().startCommand(0, 1);
            waitFor(welcome::isFinishing);
            Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
            assertEquals(GuidePageUI.class.getName(), guideIntent.getComponent().getClassName());
            // windowFocusChanged(true) gives the guide the window-focus event, which setup() alone
            // does not send.
            GuidePageUI guide = Robolectric.buildActivity(GuidePageUI.class, guideIntent).setup().windowFocusChanged(true).get();
            ViewPager pages = guide.findViewById(R.id.activity_guidepage_ui_vp);
            assertEquals(4, pages.getAdapter().getCount());
            // 3 is the last of the 4 pages; the looper is idled so the pager's queued work runs
            // before the last page's button is looked up.
            pages.setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            guide.findViewById(R.id.item_guide_viewpager_four_check_iv).performClick();
            assertEquals(TabHostAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertTrue(guide.isFinishing());
        } finally {
            MemoryDataManager.setAppStarted(false);
        }
    }

    @Test
    public void theSecondStartShowsTheServersAdvertThenTheTabs() throws Exception {
        // the first start fetches the advert and stores its image for the next start
        Robolectric.buildActivity(AppStartUI.class).setup();
        final AdvertisementManager manager = HApplication.getInstance().getManager(AdvertisementManager.class);
        waitFor(() -> manager.getAdInfo() != null && manager.getAdInfo().isDownloaded());
        // The guide setting is stored as true before the second start, which is then expected to
        // go to the tabs.
        HApplication.getInstance().getManager(SettingManager.class).putApplicationSetting(SettingKey.KEY_APP_GUIDE, "true");

        // the second start loads the stored advert image before it goes on
        AppStartUI welcome = Robolectric.buildActivity(AppStartUI.class).setup().get();
        waitFor(welcome::isFinishing);
        Intent tabsIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TabHostAct.class.getName(), tabsIntent.getComponent().getClassName());
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class, tabsIntent).setup().get();
        // The tabs open the advert screen after a delay, so the looper is advanced 300 ms before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent adIntent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AppAdvertisementUI.class.getName(), adIntent.getComponent().getClassName());

        AppAdvertisementUI ad = Robolectric.buildActivity(AppAdvertisementUI.class, adIntent).setup().get();
        TextView skip = ad.findViewById(R.id.advertisement_btn_skip);
        // The skip label is filled in asynchronously; it is then checked against the format string
        // applied to the advert's display time.
        waitFor(() -> skip.getText().length() > 0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(ad.getString(R.string.app_start_ad_btn_text, manager.getAdInfo().getDisplayTime()), skip.getText().toString());
        skip.performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdateScreenOverTheTabs() throws Exception {
        // The server offers version code 3002, named 0.3.02, with the given feature text.
        server.module(StartModule.class).setVersion(3002, "0.3.02", "新的测量提醒");
        NewVersionManager versions = HApplication.getInstance().getManager(NewVersionManager.class);
        // The check runs before the tabs are created, so the tabs find STATE_NEW_VERSION already
        // set and open the update screen at start.
        versions.checkNewVersion();
        waitFor(() -> versions.getVersionState() == NewVersionManager.STATE_NEW_VERSION);

        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        Intent update = shadowOf(tabs).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
        assertEquals(screen.getString(R.string.newversion) + "0.3.02",
                ((TextView) screen.findViewById(R.id.version_update_name)).getText().toString());
        assertEquals("新的测量提醒", ((TextView) screen.findViewById(R.id.version_update_feature)).getText().toString());
        screen.findViewById(R.id.version_update_now).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download URL's file name is built from the version name.
        assertTrue(download.getDataString().endsWith("health_Android_0.3.02.apk"));
        assertTrue(screen.isFinishing());

        // the mine tab's check-update screen offers the same version
        CheckUpdateUI check = Robolectric.buildActivity(CheckUpdateUI.class).setup().get();
        Button button = check.findViewById(R.id.setting_check_updatebtn);
        assertTrue(button.isEnabled());
        assertEquals("新版本: V0.3.02", button.getText().toString());
        button.performClick();
        assertEquals(VersionUpdateActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderCheckUpdateShowsThePromptOfTheNewerVersionAndInstallsIt() throws Exception {
        server.module(StartModule.class).setVersion(3002, "0.3.02", "新的测量提醒");
        server.module(AccountModule.class).addUser("+8613800139001", "abc123");
        Screens.signIn("13800139001", "abc123");
        // Block counts are registered for external storage, so the download's space queries get
        // non-zero numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        try {
            SettingUI settings = Robolectric.buildActivity(SettingUI.class).setup().get();
            settings.findViewById(R.id.activity_check_updates_layout).performClick();
            Intent checkIntent = shadowOf(settings).getNextStartedActivity();
            // This is the older CheckUpdateUI in the ui package, written out in full next to the
            // imported ui.mine.about one.
            cn.velmeria.health.ui.CheckUpdateUI check = Robolectric.buildActivity(cn.velmeria.health.ui.CheckUpdateUI.class, checkIntent).setup().get();
            check.findViewById(R.id.setting_check_updatebtn).performClick();
            // The prompt appears only after the server's answer, so the test waits until the
            // latest dialog exists and is showing.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(check.getString(R.string.newversion) + "0.3.02", ((TextView) prompt.findViewById(R.id.versionNum)).getText().toString());
            assertEquals("新的测量提醒", ((TextView) prompt.findViewById(R.id.updateFunction)).getText().toString());
            // download and install: the installer opens the package kept in the app's own folder
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Application app = RuntimeEnvironment.getApplication();
            // The installer is started from the application context; peek waits without taking the
            // intent off the queue.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        } finally {
            // The update-dialog flag and the sign-in are cleared even on failure, so later tests
            // start without them.
            MemoryDataManager.setShowingUpdateDialog(false);
            Screens.signOut();
        }
    }

    @Test
    public void theOlderSettingsAndCheckUpdateShowTheInstalledVersion() throws Exception {
        server.module(StartModule.class).setVersion(3002, "0.3.02", "新的测量提醒");
        server.module(AccountModule.class).addUser("+8613800139002", "abc123");
        Screens.signIn("13800139002", "abc123");
        try {
            // with a newer version on the server, the settings still show the installed 0.3.01
            SettingUI settings = Robolectric.buildActivity(SettingUI.class).setup().get();
            TextView current = settings.findViewById(R.id.current_version_text);
            // The settings screen fills the installed-version text asynchronously as the label
            // string followed by 0.3.01.
            Screens.waitFor(() -> (settings.getString(R.string.set_client_current_version) + "0.3.01").equals(current.getText().toString()));
            // With 3002 on the server, the new-version marker in the settings is visible.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_have_new_version).getVisibility());
            settings.findViewById(R.id.activity_check_updates_layout).performClick();
            Intent checkIntent = shadowOf(settings).getNextStartedActivity();
            cn.velmeria.health.ui.CheckUpdateUI check = Robolectric.buildActivity(cn.velmeria.health.ui.CheckUpdateUI.class, checkIntent).setup().get();
            TextView clientVersion = check.findViewById(R.id.checkupdate_clientversion_text);
            // The older check screen shows the installed version as "V" plus the version, followed
            // by the version string resource.
            Screens.waitFor(() -> ("V0.3.01" + check.getString(R.string.version)).equals(clientVersion.getText().toString()));
        } finally {
            MemoryDataManager.setShowingUpdateDialog(false);
            Screens.signOut();
        }
    }
}
