/*
 * Drives the app's shared screens end to end under Robolectric against a StubServer that setUp
 * starts and tearDown stops for each test: the bar code scanner, the in-app browser, the share
 * entry with its Weibo return, the Weibo sign-in, the crash screen and the picture browser.
 * Robolectric starts no activity, so each test builds the screen a user starts from, clicks a
 * control, uses started to pick the Intent that screen sent, and builds the next activity from
 * that Intent. Work the app does on other threads or against the server is awaited with
 * Screens.waitFor before anything is asserted. parcelled hands a screen its Intent as the system
 * would deliver it, and findWebView searches a view tree for the browser's WebView.
 */
package cn.velmeria.health.common;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.common.CommonTestSupport.barCode;
import static cn.velmeria.health.common.CommonTestSupport.showToCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.CommonPicBrowseUI;
import cn.velmeria.health.ui.TopicImgCutUI;
import cn.velmeria.health.ui.home.homesub.view.HomeFunctionView;
import cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI;
import cn.velmeria.health.ui.home.medicinal.MedicineSearchUI;
import cn.velmeria.health.ui.mine.score.IntegralDetailUI;
import cn.velmeria.health.ui.tab.TabHostAct;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The common screens' jobs against the stand-in server, each from the program screen that opens it
 * (the crash screen, which nothing opens, from the Intent it reads).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * A new server is started in each setUp and stopped in tearDown, so each test talks to its own
     * server instance.
     */
    private StubServer server;
    /**
     * The server's common module: the share test compares the screens with its articles and
     * article URLs.
     */
    private CommonModule common;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        common = server.module(CommonModule.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanningAMedicineBarCodeOpensItsDetail() throws Exception {
        // The permission is granted on the application's shadow before any screen starts, so the
        // scanner finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // From the start: the home tab's medicine search, then the scan icon of its bar.
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        // The click makes the home tab start the search screen; started then finds that Intent,
        // and the search screen is built from it with the extras the tab put in.
        tabs.findViewById(R.id.home_medicine_search).performClick();
        MedicineSearchUI search = Robolectric.buildActivity(MedicineSearchUI.class, started(tabs, MedicineSearchUI.class)).setup().get();
        ((HActionBar) search.findViewById(R.id.medicine_search_actionbar)).getRightButton().performClick();
        ActivityController<SweepUI> scan = Robolectric.buildActivity(SweepUI.class, started(search, SweepUI.class)).setup();
        SurfaceView preview = scan.get().findViewById(R.id.preview_view);
        // Robolectric never creates the SurfaceView's surface, so the callback is called by hand;
        // showToCamera then needs the camera that the scanner holds in CameraManager.
        scan.get().surfaceCreated(preview.getHolder());

        // One preview frame showing an EAN-13 code of these 13 digits; the scanner decodes it and
        // asks the server about the code.
        showToCamera(barCode("6901234567892"));

        // started keeps polling until the scanner has started the detail screen, which happens
        // only after the server has answered.
        Intent detail = started(scan.get(), MedicinalDetailsUI.class);
        DrugInstructionInfo info = (DrugInstructionInfo) detail
                .getSerializableExtra("cn.velmeria.health.ui.extra_key_druginstruction_info");
        // The id and the Chinese name come from the server's answer for this bar code, so they
        // show that the answer reached the detail screen's extra.
        assertEquals(20001, info.getId());
        assertEquals("阿莫西林胶囊", info.getNameCn());
        // The scanner finishes itself once it has handed the drug on.
        assertTrue(scan.get().isFinishing());
        // The scanner is paused before the test ends, as CommonRulesTest's tearDown does with each
        // scanner it opens.
        scan.pause();
    }

    @Test
    public void theBrowserOpensAPageOfTheServer() throws Exception {
        // The rules link of the points screen (which the market's points entry opens).
        IntegralDetailUI points = Robolectric.buildActivity(IntegralDetailUI.class).setup().get();
        // The rules button makes the points screen start the browser with the rules page's URL.
        points.findViewById(R.id.integral_detail_ruler_btn).performClick();
        BrowserUI browser = Robolectric.buildActivity(BrowserUI.class, started(points, BrowserUI.class)).setup().get();

        // The WebView is found by walking the decor view; the test has no view id for it.
        WebView webView = findWebView(browser.getWindow().getDecorView());
        // The shadow WebView only records the URL it was given; this URL is the server's base URL
        // plus the page path, so the browser built it from the server's address.
        assertEquals(server.baseUrl() + "/web/integral_ruler.html", shadowOf(webView).getLastLoadedUrl());
        // The page loaded: the web engine reports its title, which the bar shows.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "积分规则");
        assertTrue(Screens.texts(browser).contains("积分规则"));
        // the points screen's own list is answered (the user has none, or it failed) before the server stops
        waitFor(() -> points.findViewById(R.id.integral_detail_empty).getVisibility() == View.VISIBLE
                || points.findViewById(R.id.integral_detail_get_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSharedArticleReportsTheShareCancelled() throws Exception {
        // From the start: the home tab's news function opens its article in the share browser.
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        // The function view adds its items later, so the test waits for more than one child before
        // it clicks index 1, the second item.
        HomeFunctionView functions = tabs.findViewById(R.id.home_function_view);
        waitFor(() -> functions.getChildCount() > 1);
        functions.getChildAt(1).performClick();
        ShareBrowserUI browser = Robolectric.buildActivity(ShareBrowserUI.class, started(tabs, ShareBrowserUI.class)).setup().get();
        TextView title = browser.findViewById(R.id.share_browser_title);
        // The title is loaded with the article: the wait ends when it equals the title of the
        // server's article 1; contentEquals compares the String with the CharSequence the TextView
        // holds.
        waitFor(() -> common.articles.get(1).title.contentEquals(title.getText()));

        ((ImageButton) browser.findViewById(R.id.share_browser_share)).performClick();
        // The share button shows a dialog whose grid lists the platforms; position 0 is clicked
        // through its child view, which exists only once the grid has laid out.
        GridView platforms = (GridView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_article_share_gr);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);

        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(UmengShareEntryUI.class.getName(), share.getComponent().getClassName());
        // Position 0 of the grid stands for Sina Weibo; -1 as the default makes a missing extra
        // fail.
        assertEquals(UmengShareEntryUI.PLATFORM_SINA, share.getIntExtra("platform", -1));
        // The shared URL carries a query string: splitting at "?" keeps only the part before it,
        // so "…/article/1?x=y" is compared as "…/article/1".
        assertEquals(common.articleUrl(1), share.getStringExtra("contentUrl").split("\\?")[0]);
        UmengShareEntryUI entry = Robolectric.buildActivity(UmengShareEntryUI.class, share).setup().get();
        // Robolectric does not draw the window, so the pre-draw pass is dispatched by hand; only
        // after it does the entry screen start the next activity read below.
        entry.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        // Weibo's web page, left by the user, answers through the app's Weibo return screen.
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), back.getComponent().getClassName());
        // The Weibo return screen passes the answer on and finishes as soon as it is built.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, back).setup().get().isFinishing());
        // The entry screen ends later, once the cancelled share has reached it.
        waitFor(entry::isFinishing);
        // The cancelled share leaves the app's cancel text as the latest toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_cancel_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInWithWeiboWithoutItsAppIsCancelled() throws Exception {
        // nobody is signed in (an earlier test class may have left its user signed in)
        Screens.signOut();
        // The sign-in screen is built on its own; it needs no extras.
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        // Without the QQ and WeChat apps only Weibo's button shows; its web page, left by the user, cancels.
        assertEquals(View.GONE, login.findViewById(R.id.user_login_platform_qq).getVisibility());
        login.findViewById(R.id.user_login_platform_sina).performClick();
        // getNextStartedActivityForResult returns the Intent with its request code; the Intent is
        // kept to hand the result back below.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UmengSocialAuthUI.class.getName(), started.intent.getComponent().getClassName());

        UmengSocialAuthUI auth = Robolectric.buildActivity(UmengSocialAuthUI.class, started.intent).setup().get();
        // The pre-draw pass is dispatched by hand for the same reason as in the share test: the
        // window is never drawn.
        auth.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        waitFor(auth::isFinishing);
        // The cancelled sign-in ends the auth screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        // receiveResult matches the started Intent and calls the sign-in screen's onActivityResult
        // with the auth screen's code and data, as the system would.
        shadowOf(login).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // The sign-in screen stays, and nobody is signed in.
        assertFalse(login.isFinishing());
        // isNeedLogin true means no user session exists after the cancelled sign-in.
        assertTrue(HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin());
    }

    @Test
    public void theCrashScreenShowsACaughtException() {
        // A real stack trace is captured from a caught exception, so the screen gets the same text
        // a crash would give it.
        StringWriter trace = new StringWriter();
        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            e.printStackTrace(new PrintWriter(trace));
        }
        // The crash screen reads the trace from the "msg" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowExceptionUI.class)
                .putExtra("msg", trace.toString());
        ShowExceptionUI screen = Robolectric.buildActivity(ShowExceptionUI.class, intent).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.show_exception_view)).getText().toString();
        assertTrue(shown.contains("java.lang.NumberFormatException: For input string: \"not a number\""));
    }

    @Test
    public void thePictureBrowserShowsAndDeletesTheQuestionsPicture() throws Exception {
        // The question screen, given a picture from the album cut on the question picture screen.
        AskDoctorUI ask = Robolectric.buildActivity(AskDoctorUI.class).setup().get();
        // A 600 by 400 PNG in the cache directory is the picture the album hands back.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.png");
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup pics = ask.findViewById(R.id.activity_ask_doctor_pics_contener_layout);
        // The last child of the picture row is the add button; clicking it shows the dialog whose
        // album entry starts the picker.
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();
        Intent album = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The album's answer is RESULT_OK with the file's Uri as data; the question screen then
        // starts the cut screen for a result.
        shadowOf(ask).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutIntent = shadowOf(ask).getNextStartedActivityForResult().intent;
        TopicImgCutUI cut = Robolectric.buildActivity(TopicImgCutUI.class, cutIntent).setup().get();
        // The cut screen loads the picture on another thread, so the test waits until its view has
        // a drawable.
        waitFor(() -> ((ImageView) cut.findViewById(R.id.share_two)).getDrawable() != null);
        // Button 2 of the action bar saves the cut picture and sets result code 3 with the saved
        // file's path.
        cut.onActionBarClickListener(2);
        // The cut screen's result is handed back by hand with code 3, as the system would after
        // the cut screen finishes.
        shadowOf(ask).receiveResult(cutIntent, 3, shadowOf(cut).getResultIntent());
        File picture = new File(shadowOf(cut).getResultIntent().getStringExtra(TopicImgCutUI.EXTRA_DATA_IMG_SAVE_PATH));
        // Two children now: the picture and, after it, the add button.
        assertEquals(2, pics.getChildCount());
        // the question screen shows the picture once it is decoded (on a worker thread)
        waitFor(() -> ((ImageView) pics.getChildAt(0)).getDrawable() != null);

        pics.getChildAt(0).performClick();
        CommonPicBrowseUI browser = Robolectric.buildActivity(CommonPicBrowseUI.class,
                parcelled(started(ask, CommonPicBrowseUI.class))).setup().get();
        // "1/1" is the browser's position counter: picture one of one.
        Screens.waitFor(() -> Screens.texts(browser).contains("1/1"));

        // The top bar's right text button is found by its tag; clicking it deletes the shown
        // picture.
        browser.findViewById(R.id.layout_common_pic_browse_topbar).findViewWithTag(HActionBar.FUNCTION_RIGHT_TEXT).performClick();
        Screens.waitFor(browser::isFinishing);
        // The saved file at the path the cut screen returned is gone.
        assertFalse(picture.exists());
        // The question screen drops the picture too: only its add button is left.
        assertEquals(1, pics.getChildCount());
    }

    /** The next screen of the given kind the activity starts (screens also start other things). */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        Intent[] found = {null};
        waitFor(() -> {
            // Started activities are taken one by one; those with no component or of another class
            // are dropped, so they are gone from the queue afterwards too, and the loop stops at
            // the first match.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // Returning false makes waitFor poll again, which lets screens that start later still
            // be found.
            return found[0] != null;
        });
        return found[0];
    }

    /** The Intent as a new screen gets it from the system: a copy through a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The position is rewound to 0 after writing, or createFromParcel would read from the end
        // of the data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy is made before recycle hands the Parcel back to its pool.
        p.recycle();
        return copy;
    }

    /**
     * Depth-first search; returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
