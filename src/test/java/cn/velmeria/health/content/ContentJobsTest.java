/*
 * Sends the content requests straight to the StubServer without a screen, except for the knowledge
 * screen, which is built and read. listPage calls HWPKnowledgeManager.getKnowledgeList and waits
 * until its callback has put the JSON answer in an AtomicReference. The video test maps the second
 * item of the video column to a NewsInfo and sends ConsumptionRequester for it, expecting the
 * server's not-enough-points code.
 */
package cn.velmeria.health.content;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.manager.news.ConsumptionRequester;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.KnowledgeDetailUI;
import cn.velmeria.hwp.manager.HWPKnowledgeManager;
import cn.velmeria.hwp.util.HWPCallback;
import cn.velmeria.stub.server.ContentModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The content part against the stand-in: a paid video of the video column, listed through the
 * list request the news and knowledge pages send, is refused to a user without the points; the
 * knowledge screen's categories. (The news columns and their articles: HomeNewsFeedTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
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
    public void aPaidVideoIsRefusedWithoutEnoughPoints() throws Exception {
        // Index 1 is the second video of the column, the paid one costing 20 points.
        JSONObject video = listPage(ContentModule.COLUMN_VIDEO).getJSONArray("list").getJSONObject(1);
        NewsInfo news = JsonHelper.toObject(video, NewsInfo.class);
        assertEquals(20, news.getIntegral());
        // The callback fills the reference later; it stays null until the request has answered,
        // which the wait below relies on.
        final AtomicReference<Integer> code = new AtomicReference<>();
        new ConsumptionRequester(new OnResultListener<Integer>() {
            @Override
            public void onResult(int c, Integer integral) {
                code.set(c);
            }
        }, news).execute();
        waitFor(() -> code.get() != null);
        // Integer.valueOf makes both sides Integer, so assertEquals compares the boxed values.
        assertEquals(Integer.valueOf(ContentModule.NOT_ENOUGH_POINTS), code.get());
    }

    @Test
    public void theKnowledgeScreenShowsItsCategoriesInChinese() throws Exception {
        KnowledgeDetailUI knowledge = Robolectric.buildActivity(KnowledgeDetailUI.class).setup().get();
        // the first category's page lists its articles
        waitFor(() -> Screens.texts(knowledge).contains("什么是高血压"));
        // All five category names are shown once the first category's articles have loaded.
        assertTrue(Screens.texts(knowledge).containsAll(Arrays.asList("高血压", "糖尿病", "饮食", "运动", "睡眠")));
        knowledge.finish();
    }

    private JSONObject listPage(int forumId) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        // Asks for page 1 with 10 items of the given column, the other arguments empty.
        HWPKnowledgeManager.getKnowledgeList("", forumId, "", 1, 10, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                answer.set(data);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
