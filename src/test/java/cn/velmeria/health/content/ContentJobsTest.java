package cn.velmeria.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.news.NewsTabInfo;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.manager.news.ConsumptionRequester;
import cn.velmeria.health.manager.news.GetNewsTabRequester;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.home.homesub.view.HomeFunctionView;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.hwp.manager.HWPKnowledgeManager;
import cn.velmeria.hwp.util.HWPCallback;
import cn.velmeria.stub.server.StubServer;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The content part against the stand-in: the news tabs come from the information server, and a
 * tab's (or a knowledge category's) article list and banners follow through the same list request
 * the news and knowledge pages send; a category with nothing in it answers an empty list; a paid
 * video is refused to a user without the points; the home page's news function opens an article,
 * whose picture the stand-in serves.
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
    public void newsTabsThenTheFirstTabsArticles() throws Exception {
        final AtomicReference<List<NewsTabInfo>> tabs = new AtomicReference<>();
        new GetNewsTabRequester(new OnResultListener<List<NewsTabInfo>>() {
            @Override
            public void onResult(int code, List<NewsTabInfo> result) {
                tabs.set(result);
            }
        }).execute();
        for (int i = 0; i < 50 && tabs.get() == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(tabs.get());
        assertEquals(3, tabs.get().size());
        assertEquals(1, tabs.get().get(0).getType());

        JSONObject page = listPage(tabs.get().get(0).getColumnId());
        assertEquals(0, page.getInt("code"));
        assertEquals(3, page.getInt("total"));
        assertEquals("Winter and your blood pressure", page.getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals(1, page.getJSONArray("banner").length());
    }

    @Test
    public void theHomeNewsFunctionOpensAnArticle() throws Exception {
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        HomeFunctionView functions = tabs.findViewById(R.id.home_function_view);
        for (int i = 0; i < 50 && functions.getChildCount() < 2; i++) {
            Screens.idle(100);
        }
        functions.getChildAt(1).performClick();
        Intent article = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ShareBrowserUI.class.getName(), article.getComponent().getClassName());
        ShareBrowserUI browser = Robolectric.buildActivity(ShareBrowserUI.class, article).setup().get();
        TextView title = browser.findViewById(R.id.share_browser_title);
        for (int i = 0; i < 50 && !"Winter and your blood pressure".contentEquals(title.getText()); i++) {
            Screens.idle(100);
        }
        assertEquals("Winter and your blood pressure", title.getText().toString());

        String picture = listPage(cn.velmeria.stub.server.ContentModule.COLUMN_NEWS).getJSONArray("list")
                .getJSONObject(0).getString("image_url");
        HttpURLConnection conn = (HttpURLConnection) new URL(picture).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertEquals("image/png", conn.getContentType());
    }

    @Test
    public void anEmptyCategoryListsNothing() throws Exception {
        JSONObject page = listPage(99);
        assertEquals(0, page.getInt("total"));
        assertEquals(0, page.getJSONArray("list").length());
        assertEquals(0, page.getJSONArray("banner").length());
    }

    @Test
    public void aPaidVideoIsRefusedWithoutEnoughPoints() throws Exception {
        JSONObject video = listPage(cn.velmeria.stub.server.ContentModule.COLUMN_VIDEO).getJSONArray("list").getJSONObject(1);
        NewsInfo news = JsonHelper.toObject(video, NewsInfo.class);
        assertEquals(20, news.getIntegral());
        final AtomicReference<Integer> code = new AtomicReference<>();
        new ConsumptionRequester(new OnResultListener<Integer>() {
            @Override
            public void onResult(int c, Integer integral) {
                code.set(c);
            }
        }, news).execute();
        for (int i = 0; i < 50 && code.get() == null; i++) {
            Screens.idle(100);
        }
        assertEquals(Integer.valueOf(cn.velmeria.stub.server.ContentModule.NOT_ENOUGH_POINTS), code.get());
    }

    private JSONObject listPage(int forumId) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        HWPKnowledgeManager.getKnowledgeList("", forumId, "", 1, 10, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                answer.set(data);
            }
        });
        for (int i = 0; i < 50 && answer.get() == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(answer.get());
        return answer.get();
    }
}
