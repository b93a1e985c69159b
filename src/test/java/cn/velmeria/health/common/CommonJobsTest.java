package cn.velmeria.health.common;

import static cn.velmeria.health.common.CommonTestSupport.barCode;
import static cn.velmeria.health.common.CommonTestSupport.showToCamera;
import static cn.velmeria.health.common.CommonTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.CommonPicBrowseUI;
import cn.velmeria.health.ui.PictureCutUI;
import cn.velmeria.health.util.AlbumUtils;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.ui.common.ShowExceptionUI;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.ui.common.umengshare.UmengShareEntryUI;
import cn.velmeria.health.ui.common.umengshare.UmengSocialAuthUI;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.wxapi.WBShareActivity;
import cn.velmeria.stub.server.CommonModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Scanner;

/** The common screens' jobs, each from the Intent the program sends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    private StubServer server;
    private CommonModule common;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        common = server.module(CommonModule.class);
        // A fresh process has no screens listening for app-wide messages; screens that earlier
        // test classes left open (never destroyed) would otherwise still get them.
        java.lang.reflect.Field listeners = MessageSender.class.getDeclaredField("handlers");
        listeners.setAccessible(true);
        synchronized (listeners.get(null)) {
            ((java.util.Map<?, ?>) listeners.get(null)).clear();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanningAMedicineBarCodeOpensItsDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweepUI.class)
                .putExtra("cn.velmeria.health.ui.extra_key_code_type", 0);
        ActivityController<SweepUI> scan = Robolectric.buildActivity(SweepUI.class, intent).setup();
        SurfaceView preview = scan.get().findViewById(R.id.preview_view);
        scan.get().surfaceCreated(preview.getHolder());

        showToCamera(barCode("6901234567892"));

        waitFor(() -> shadowOf(scan.get()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals("cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI", detail.getComponent().getClassName());
        DrugInstructionInfo info = (DrugInstructionInfo) detail
                .getSerializableExtra("cn.velmeria.health.ui.extra_key_druginstruction_info");
        assertEquals(20001, info.getId());
        assertEquals("阿莫西林胶囊", info.getNameCn());
        assertTrue(scan.get().isFinishing());
        scan.pause();
    }

    @Test
    public void theBrowserOpensAPageOfTheServer() throws Exception {
        String url = common.pageUrl("help");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserUI.class)
                .putExtra(BrowserUI.URL_NAME, url).putExtra(BrowserUI.TITLE, "使用帮助");
        BrowserUI browser = Robolectric.buildActivity(BrowserUI.class, intent).setup().get();

        android.webkit.WebView webView = findWebView(browser.getWindow().getDecorView());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<title>使用帮助</title>"));
        // The page loaded: the web engine reports its title, which the bar shows.
        String pageTitle = page.replaceFirst("(?s).*<title>(.*?)</title>.*", "$1");
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, pageTitle);
        assertTrue(Screens.texts(browser).contains("使用帮助"));
    }

    @Test
    public void aSharedArticleReportsTheShareCancelled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBrowserUI.class)
                .putExtra(ShareBrowserUI.ARTICLE_ID, "101");
        ShareBrowserUI browser = Robolectric.buildActivity(ShareBrowserUI.class, intent).setup().get();
        TextView title = browser.findViewById(R.id.share_browser_title);
        waitFor(() -> "春季过敏如何预防".contentEquals(title.getText()));

        ((ImageButton) browser.findViewById(R.id.share_browser_share)).performClick();
        GridView platforms = (GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_article_share_gr);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);

        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(UmengShareEntryUI.class.getName(), share.getComponent().getClassName());
        assertEquals(UmengShareEntryUI.PLATFORM_SINA, share.getIntExtra("platform", -1));
        assertEquals(common.articleUrl(101), share.getStringExtra("contentUrl").split("\\?")[0]);
        UmengShareEntryUI entry = Robolectric.buildActivity(UmengShareEntryUI.class, share).setup().get();
        entry.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        // Weibo's web page, left by the user, answers through the app's Weibo return screen.
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, back).setup().get().isFinishing());
        waitFor(entry::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_cancel_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInWithQqWithoutItsAppReportsALoginError() throws Exception {
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        login.findViewById(R.id.user_login_platform_qq).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UmengSocialAuthUI.class.getName(), started.intent.getComponent().getClassName());

        UmengSocialAuthUI auth = Robolectric.buildActivity(UmengSocialAuthUI.class, started.intent).setup().get();
        auth.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        waitFor(auth::isFinishing);
        shadowOf(login).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCrashScreenShowsACaughtException() {
        StringWriter trace = new StringWriter();
        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            e.printStackTrace(new PrintWriter(trace));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowExceptionUI.class)
                .putExtra("msg", trace.toString());
        ShowExceptionUI screen = Robolectric.buildActivity(ShowExceptionUI.class, intent).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.show_exception_view)).getText().toString();
        assertTrue(shown.contains("java.lang.NumberFormatException: For input string: \"not a number\""));
    }

    @Test
    public void thePictureBrowserShowsAndDeletesTheUsersPictures() throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        java.io.File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 3; i++) {
            java.io.File f = new java.io.File(dir, "pic" + i + ".png");
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPicBrowseUI.class)
                .putStringArrayListExtra("picpaths", paths).putExtra("defaultindex", 1)
                .putExtra(CommonPicBrowseUI.EXTRA_DATA_IS_SHOW_DELETE, true);
        CommonPicBrowseUI browser = Robolectric.buildActivity(CommonPicBrowseUI.class, intent).setup().get();
        Screens.idle(300);
        assertTrue(Screens.texts(browser).contains("2/3"));

        // The screen may hold the very list the Intent carried, so the shown picture is noted first.
        java.io.File shown = new java.io.File(paths.get(1));
        browser.onActionBarClickListener(2);
        Screens.idle(300);
        assertFalse(shown.exists());
        assertEquals(2, browser.getPicCount());
        assertTrue(Screens.texts(browser).contains("2/2"));
    }

    @Test
    public void theCropScreenReturnsTheCutPicture() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlbumUtils.startPhotoZoom(photo.getPath(), caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PictureCutUI.class.getName(), intent.getComponent().getClassName());

        PictureCutUI cut = Robolectric.buildActivity(PictureCutUI.class, intent).setup().get();
        waitFor(() -> ((android.widget.ImageView) cut.findViewById(R.id.share_two)).getDrawable() != null);
        Screens.idle(100);
        cut.onActionBarClickListener(2);

        assertTrue(cut.isFinishing());
        assertEquals(3, shadowOf(cut).getResultCode());
        byte[] jpeg = shadowOf(cut).getResultIntent().getByteArrayExtra("data");
        assertTrue(jpeg != null && jpeg.length > 0);
    }

    private static android.webkit.WebView findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
