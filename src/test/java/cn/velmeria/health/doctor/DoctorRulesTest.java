/*
 * Robolectric tests of the rules in the doctors part: the ask screen refuses a blank, too short or
 * duration-less question, and a comment list with no comments shows only its empty-state footer.
 * setUp gives each test its own stub server and a newly signed-in user. tearDown closes the
 * screens opened through open, then stops the server. The refusal test reads each outcome from the
 * latest toast, then checks that the doctor module holds no topic for the user.
 */
package cn.velmeria.health.doctor;

import static cn.velmeria.health.doctor.DoctorTestSupport.ask;
import static cn.velmeria.health.doctor.DoctorTestSupport.closeOpened;
import static cn.velmeria.health.doctor.DoctorTestSupport.open;
import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.adapter.DoctorCommentListAdapter;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.DoctorModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the doctors part rests on: what a question must hold, and the empty comment state. */
@RunWith(RobolectricTestRunner.class)
public class DoctorRulesTest {
    private StubServer server;
    private DoctorModule doctors;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        doctors = server.module(DoctorModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        closeOpened();
        server.stop();
    }

    @Test
    public void anEmptyOrShortQuestionIsRefusedAndNothingIsSent() throws Exception {
        AskDoctorUI ui = open(Robolectric.buildActivity(AskDoctorUI.class));

        // A question of spaces alone gets the ask-for-content toast rather than the too-short one.
        ask(ui, "   ");
        assertEquals(ui.getString(R.string.ask_doctor_input_desc_content), ShadowToast.getTextOfLatestToast());

        // These four characters pass the empty check but get the too-short toast.
        ask(ui, "头疼三天");
        assertEquals(ui.getString(R.string.ask_doctor_desc_too_short_tip), ShadowToast.getTextOfLatestToast());

        // a question without the duration is refused too
        ((TextView) ui.findViewById(R.id.activity_ask_doctor_unseen_doctor_duration_input))
                .setText(ui.getString(R.string.ask_doctor_choice_duration));
        ((EditText) ui.findViewById(R.id.activity_ask_doctor_unseen_doctor_question_desc_input))
                .setText("最近一周经常头晕，早上起床时更明显");
        // 2 is the action bar's submit function, as the ask helper uses it; the duration field
        // still holds the choose-a-duration prompt, not a duration.
        ui.onActionBarClickListener(2);
        assertEquals(ui.getString(R.string.ask_doctor_choice_duration_tip), ShadowToast.getTextOfLatestToast());

        assertFalse(ui.isFinishing());
        // None of the three tries reached the server, so the doctor module has no topic for this
        // user.
        assertNull(doctors.lastTopicOf(String.valueOf(user.uid)));
    }

    @Test
    public void aDoctorWithNoCommentsShowsTheEmptyState() {
        DoctorCommentListAdapter adapter = new DoctorCommentListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<DoctorCommentInfo>(), true);
        // The list width and height are set before any row is asked for.
        adapter.setListWidth(480);
        adapter.setListHeight(800);
        // With no comments the count is one, the footer row alone.
        assertEquals(1, adapter.getCount());
        // the only row is the footer holding the empty-state layout with its tip
        ViewGroup footer = (ViewGroup) adapter.getContentView(0, null);
        assertNotNull(footer.findViewById(R.id.thread_text_footer_no_tip));
    }
}
