/*
 * Checks the scanner's rules for a frame with no code, a bar code and a QR code that the server
 * does or does not know, and the share entry's answer when the chosen platform's app is missing.
 * Each scanner test opens SweepUI directly with a code-type extra through openScanner, which keeps
 * the controller so tearDown can pause the scanner before stopping the server. setUp grants the
 * camera permission before any scanner starts. Frames are fed with showToCamera, and results are
 * awaited by peeking at started activities or at the latest dialog.
 */
package cn.velmeria.health.common;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.common.CommonTestSupport.barCode;
import static cn.velmeria.health.common.CommonTestSupport.qrCode;
import static cn.velmeria.health.common.CommonTestSupport.showToCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.SurfaceView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.ui.common.umengshare.UmengShareEntryUI;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the scanner and sharing rest on: what an unreadable or unknown code does. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    private StubServer server;
    /**
     * Stays null in a test that opens no scanner, such as the sharing test, so tearDown checks it
     * before pausing.
     */
    private ActivityController<SweepUI> scan;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        if (scan != null) {
            scan.pause();
        }
        server.stop();
    }

    /**
     * codeType selects what the scanner reads and does: CODE_TYPE_MEDICATION looks a bar code up
     * as a drug, CODE_TYPE_URL asks the server about a QR code.
     */
    private SweepUI openScanner(int codeType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweepUI.class)
                .putExtra("cn.velmeria.health.ui.extra_key_code_type", codeType);
        scan = Robolectric.buildActivity(SweepUI.class, intent).setup();
        SurfaceView preview = scan.get().findViewById(R.id.preview_view);
        // The surface callback is called by hand because Robolectric never creates the surface;
        // showToCamera needs the camera the scanner then holds.
        scan.get().surfaceCreated(preview.getHolder());
        return scan.get();
    }

    @Test
    public void anUnreadableFrameKeepsScanningUntilACodeIsSeen() throws Exception {
        final SweepUI screen = openScanner(SweepUI.CODE_TYPE_MEDICATION);

        // A null code gives a frame with no code in it.
        showToCamera(null);
        // the frame is decoded, and finding no code the scanner asks for the next one
        waitFor(CommonTestSupport::wantsAFrame);
        // peekNextStartedActivity leaves the queue as it is, so nothing has been started yet.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());

        showToCamera(barCode("6923456789012"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBarCodeTheServerDoesNotKnowOpensTheManualSearch() throws Exception {
        final SweepUI screen = openScanner(SweepUI.CODE_TYPE_MEDICATION);
        // A bar code the server has no drug for: the scanner starts the manual search screen with
        // enter type 1 instead.
        showToCamera(barCode("6970000000017"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.velmeria.health.ui.home.medicinal.MedicineInputSearchUI", next.getComponent().getClassName());
        // -1 as the default makes a missing extra fail the check.
        assertEquals(1, next.getIntExtra("cn.velmeria.health.ui.extra_key_enter_type", -1));
    }

    @Test
    public void aQrCodeTheServerDoesNotKnowShowsTheFailureDialog() throws Exception {
        openScanner(SweepUI.CODE_TYPE_URL);
        showToCamera(qrCode("NOT-A-KNOWN-CODE"));
        // The progress dialog (an AlertDialog too) shows while the server is asked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.measure_bind_gsm_device_failed_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aQrCodeTheServerKnowsOpensItsPageAndCloses() throws Exception {
        final SweepUI screen = openScanner(SweepUI.CODE_TYPE_URL);
        // A QR code the server knows maps to a page: its URL is the server's base URL plus
        // "/web/common/page/help", and the scanner finishes after starting the browser.
        showToCamera(qrCode("HEALTH-PAGE-HELP"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.velmeria.health.ui.common.webview.ShareBrowserUI", page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/common/page/help", page.getStringExtra("common_url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharingToWeChatWithoutItsAppSaysItIsNotInstalled() throws Exception {
        // The share Intent is built directly with the extras the share entry reads, WeChat as the
        // platform.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), UmengShareEntryUI.class)
                .putExtra("platform", UmengShareEntryUI.PLATFORM_WX).putExtra("title", "t").putExtra("content", "c")
                .putExtra("contentUrl", server.baseUrl() + "/web/common/article/101").putExtra("iconRes", R.raw.banner_share_pic);
        final UmengShareEntryUI entry = Robolectric.buildActivity(UmengShareEntryUI.class, share).setup().get();
        // The window is never drawn, so the pre-draw pass that makes the entry screen go on is
        // dispatched by hand.
        entry.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        waitFor(entry::isFinishing);
        // The not-installed text is formatted with WeChat's platform name and is the latest toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.umeng_platform_not_installed,
                RuntimeEnvironment.getApplication().getString(R.string.umeng_platform_weixin)),
                ShadowToast.getTextOfLatestToast());
    }
}
