package cn.velmeria.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.RelatedTopicListUI;
import cn.velmeria.health.ui.TopicDetailUI;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The topics job: the related-topic list shows the community's topics, and a tapped one opens with its detail. */
@RunWith(RobolectricTestRunner.class)
public class ContentTopicTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // the community's topics are listed to a signed-in user (a user's own topics are not)
        server.module(AccountModule.class).addUser("+8613900136001", "abc123");
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText("13900136001");
        ((EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            Screens.idle(100);
        }
        assertTrue(login.isFinishing());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aListedTopicOpensWithItsDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedTopicListUI.class)
                .putExtra(RelatedTopicListUI.EXTRAS_KEY_HOT_WORD_APP_NAME, "血压")
                .putExtra(RelatedTopicListUI.EXTRAS_KEY_HOT_WORD_NET_NAME, "血压");
        RelatedTopicListUI list = Robolectric.buildActivity(RelatedTopicListUI.class, intent).setup().get();
        ListView topics = (ListView) list.findViewById(R.id.activity_related_topic_list_medicine_list);
        for (int i = 0; i < 50 && topics.getAdapter().getCount() - topics.getHeaderViewsCount()
                - topics.getFooterViewsCount() < 1; i++) {
            Screens.idle(100);
        }
        assertTrue(topics.getAdapter().getCount() - topics.getHeaderViewsCount() - topics.getFooterViewsCount() >= 1);
        topics.performItemClick(null, 1, 0);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailUI.class.getName(), next.getComponent().getClassName());
        TopicDetailUI detail = Robolectric.buildActivity(TopicDetailUI.class, next).setup().get();
        View replies = detail.findViewById(R.id.activity_topic_detail_list);
        for (int i = 0; i < 50 && replies.getVisibility() != View.VISIBLE; i++) {
            Screens.idle(100);
        }
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertTrue(detail.findViewById(R.id.activity_topic_detail_empty_tip).getVisibility() != View.VISIBLE);
    }
}
