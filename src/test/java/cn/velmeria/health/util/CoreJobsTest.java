/*
 * Runs on Robolectric with a fresh StubServer started before each test and stopped after it. The
 * single test writes a 400 x 300 picture on a MyAsyncTask background step into SdManager's temp
 * path, then reads the resulting file name back on the UI step. It then reloads the file with
 * sampling, crops it, and checks that SdManager.clear() deletes it.
 */
package cn.velmeria.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.executor.AsyncResult;
import cn.velmeria.health.manager.executor.MyAsyncTask;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The shared core's jobs: pictures are kept in the app's folders. (A screen's click statistics
 * reaching the server: MineEventsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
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
    public void aPictureSavedInTheBackgroundIsKeptInTheTempFolder() throws Exception {
        final Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        final String[] saved = new String[1];
        // runOnBackground does the saving and hands the path, or null when saveImage fails, to
        // runOnUIThread through the AsyncResult; only the UI step writes saved[0].
        new MyAsyncTask<String>() {
            @Override
            protected void runOnBackground(AsyncResult<String> result) {
                // Appending the current time in milliseconds to the temp folder path gives each
                // run its own file name.
                String file = HApplication.getInstance().getManager(SdManager.class).getTempPath() + System.currentTimeMillis();
                result.setData(BitmapUtils.saveImage(picture, file, 90) ? file : null);
            }

            @Override
            protected void runOnUIThread(AsyncResult<String> result) {
                saved[0] = result.getData();
            }
        }.execute();
        // saved[0] starts null and only becomes non-null once the UI step has run with a
        // successful save.
        waitFor(() -> saved[0] != null);
        assertTrue(new File(saved[0]).isFile());

        Bitmap back = BitmapUtils.decodeSampledFile(saved[0], 100, 100, Bitmap.Config.ARGB_8888);
        assertNotNull(back);
        // halved once: 200 x 150 still covers 100 x 100, a second halving would not
        assertEquals(200, back.getWidth());
        // The 200 x 150 sample is larger than 100 x 100 in both sides, so the crop only has to cut
        // it down and never scales it up.
        Bitmap square = BitmapUtils.cutBitmapNoAmplification(back, 100, 100);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());

        // clearing the app's folders removes the kept picture
        HApplication.getInstance().getManager(SdManager.class).clear();
        assertFalse(new File(saved[0]).exists());
    }

    /**
     * Delegates to Screens.waitFor, which polls the condition while replies and posted work arrive
     * on other threads.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
