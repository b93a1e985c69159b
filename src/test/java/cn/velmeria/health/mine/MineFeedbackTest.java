/*
 * Drives the suggestion screen against a stub server. One test types text, returns a picture
 * through a faked album result, and sends through the action bar listener with index 2; MineModule
 * must then hold the feedback and its upload. Another test checks that whitespace-only text is
 * refused. The third registers the Pictures provider under the media authority so the album and
 * camera-roll screens list a generated PNG, then walks preview and tick. The third test's screens
 * are destroyed in a finally block even when an assertion fails.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.type;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.ui.common.album.AlbumSelectUI;
import cn.velmeria.health.ui.common.album.CameraRollUI;
import cn.velmeria.health.ui.common.album.PicturePreviewUI;
import cn.velmeria.health.ui.mine.helpandfeedback.HelpAndFeedBackUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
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
import java.util.ArrayList;
import java.util.List;

/** Help and feedback: a suggestion is sent, an empty one is refused, a picture of the album is previewed. */
@RunWith(RobolectricTestRunner.class)
public class MineFeedbackTest {
    private StubServer server;
    private MineModule mine;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        mine = server.module(MineModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSuggestionIsSentFromHelpAndFeedback() throws Exception {
        // the user's card (name) is kept locally once the profile was loaded
        UserPropertyManger.getInstance().getBusinessCard(user.uid, true, true, new UserPropertyManger.OnGetBusinessCardCallBack() {
            @Override
            public void onTimeout(int userId) {
            }

            @Override
            public void onGetBusinessCardStateChanged(int code, BusinessCard businessCard) {
            }
        });
        waitFor(() -> UserPropertyManger.getInstance().getBusinessCardFromLocal(user.uid) != null);
        HelpAndFeedBackUI help = open(mineTab(), R.id.mine_help_feedback);
        help.findViewById(R.id.activity_help_and_feed_back_feedback).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(SuggestionSendBackUI.class.getName(), next.getComponent().getClassName());

        SuggestionSendBackUI send = Robolectric.buildActivity(SuggestionSendBackUI.class, next).setup().get();
        type(send, R.id.m_suggestion_input, "测量记录页希望能按月查看");
        // a picture from the album: the add cell, the dialog's album item, the album's answer
        RecyclerView pictures = send.findViewById(R.id.pic_container_recycler_view);
        // The picture cells are laid out after setup, so the first cell may not exist yet.
        waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).findViewById(R.id.item_suggestion_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();
        // The album screen is never built here; its answer is delivered directly with
        // receiveResult.
        ShadowActivity.IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture().getPath());
        // The result carries a single path under key_img_select, the picture written by picture().
        shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("key_img_select", chosen));
        ((HActionBar.OnActionBarClickListener) send).onActionBarClickListener(2);

        // The screen finishes itself once the send has completed.
        waitFor(send::isFinishing);
        List<JSONObject> sent = mine.feedbackOf(user.uid);
        assertEquals(1, sent.size());
        assertEquals("测量记录页希望能按月查看", sent.get(0).getString("content"));
        // The upload is found through the photo_ids of the stored feedback, and it must belong to
        // this user and contain bytes.
        MineModule.Upload upload = mine.upload(sent.get(0).getString("photo_ids"));
        assertEquals(String.valueOf(user.uid), upload.userId);
        assertTrue(upload.bytes.length > 0);
    }

    @Test
    public void anEmptySuggestionIsRefused() throws Exception {
        SuggestionSendBackUI send = Robolectric.buildActivity(SuggestionSendBackUI.class).setup().get();
        // Three spaces are used, so whitespace-only text must count as empty.
        type(send, R.id.m_suggestion_input, "   ");
        ((HActionBar.OnActionBarClickListener) send).onActionBarClickListener(2);

        // No wait is needed: the refusal toast is shown at once, without a server call.
        assertEquals(send.getString(R.string.set_suggestion_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(mine.feedbackOf(user.uid).isEmpty());
    }

    /** The device's picture library as MediaStore lists it: the pictures put here. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the test and the provider instance that Robolectric creates share one list;
         * the test clears it before use.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row has two values, the path and the file's modification time in seconds (5000
            // ms becomes 5). MatrixCursor requires a row's length to match its column count, so
            // the caller's projection is expected to name exactly two columns.
            MatrixCursor rows = new MatrixCursor(projection);
            for (String path : paths) {
                rows.addRow(new Object[] {path, new File(path).lastModified() / 1000});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same image type, since the library holds only PNG files.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing; the library only answers queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureOfTheCameraRollIsPreviewedAndTickedFromTheSuggestion() throws Exception {
        // Cleared first because the static list would otherwise keep paths from an earlier test.
        Pictures.paths.clear();
        Pictures.paths.add(picture().getPath());
        // Registering under the media authority makes MediaStore queries reach this provider.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // Storage permission is granted, so the album screens are not blocked from reading the
        // library.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<ActivityController<?>> opened = new ArrayList<>();
        try {
            ActivityController<SuggestionSendBackUI> send = Robolectric.buildActivity(SuggestionSendBackUI.class);
            opened.add(send);
            RecyclerView pictures = send.setup().get().findViewById(R.id.pic_container_recycler_view);
            waitFor(() -> pictures.getChildCount() > 0);
            pictures.getChildAt(0).findViewById(R.id.item_suggestion_image).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();

            // The chain of screens is built from each screen's started-for-result Intent: from the
            // suggestion screen to the album, then to the camera roll.
            ActivityController<AlbumSelectUI> album = Robolectric.buildActivity(AlbumSelectUI.class,
                    shadowOf(send.get()).getNextStartedActivityForResult().intent);
            opened.add(album);
            ActivityController<CameraRollUI> roll = Robolectric.buildActivity(CameraRollUI.class,
                    shadowOf(album.setup().get()).getNextStartedActivityForResult().intent);
            opened.add(roll);
            ((GridView) roll.setup().get().findViewById(R.id.camera_roll_gridView)).performItemClick(null, 0, 0);

            Intent toPreview = shadowOf(roll.get()).getNextStartedActivityForResult().intent;
            ActivityController<PicturePreviewUI> preview = Robolectric.buildActivity(PicturePreviewUI.class, toPreview);
            opened.add(preview);
            ViewPager pager = preview.setup().get().findViewById(R.id.picture_preview_ViewPager);
            waitFor(() -> pager.getChildCount() == 1);
            // The width 40 matches the bitmap that picture() creates, so the previewed image is
            // the test's file.
            assertEquals(40, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());
            // "1/1" shows the first picture out of one.
            assertTrue(Screens.texts(preview.get()).contains("1/1"));

            // the preview's check mark ticks and unticks the picture; back, the roll shows the tick
            HActionBar bar = preview.get().findViewById(R.id.picture_preview_title_container);
            View tick = bar.getRightButton();
            assertTrue(tick.isShown() && bar.getLeftButton().isShown());
            // Three taps leave the picture ticked: selected, unselected, then selected again.
            tick.performClick();
            assertTrue(tick.isSelected());
            tick.performClick();
            assertFalse(tick.isSelected());
            tick.performClick();
            bar.getLeftButton().performClick();
            // The preview's result is handed to the roll by hand, because separately built
            // activities do not deliver results to each other.
            shadowOf(roll.get()).receiveResult(toPreview, shadowOf(preview.get()).getResultCode(),
                    shadowOf(preview.get()).getResultIntent());
            GridView grid = roll.get().findViewById(R.id.camera_roll_gridView);
            waitFor(() -> grid.getChildCount() > 0);
            ImageView check = grid.getChildAt(0).findViewById(R.id.item_camera_roll_check);
            // After the result, the roll's cell must show a selected check mark with a drawable.
            assertTrue(check.isSelected() && check.getDrawable() != null);
        } finally {
            for (ActivityController<?> screen : opened) {
                screen.destroy();
            }
        }
    }

    private static File picture() throws Exception {
        // A 40×30 red PNG is written to shot.png in the cache directory. Every call overwrites
        // that same file and returns it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
