/*
 * Drives the add-visiting-person screens under Robolectric against a StubServer, with a newly
 * added user signed in before each test. Every activity is started through open(), which records
 * its controller so tearDown can pause, stop and destroy it before it stops the server. fill()
 * types the form fields and presses submit. The first test walks selector, then manage, then add,
 * catching each started intent and opening it by hand, and finally feeds the manage screen's
 * result back to the selector. The other two tests check that a bad ID card is refused and what
 * the address picker selects.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.ui.patient.AddVisitingPerson;
import cn.velmeria.health.ui.patient.OptionalPatientManageUI;
import cn.velmeria.health.ui.patient.OptionalPatientUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.RegistrationModule;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Visiting persons: adding one from the order form's patient selector stores it for the user; a bad ID card is refused. */
@RunWith(RobolectricTestRunner.class)
public class VisitingPersonTest {
    private StubServer server;
    private AccountModule.User user;
    /**
     * These are the controllers of every activity a test opened; they are kept so each one can be
     * taken down in tearDown, in the order opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Signing out first means the new user's sign-in starts from the guest state and not from
        // a user left over from an earlier test.
        Screens.signOut();
        // Clearing the static manager keeps this test from reusing a PatientManager created under
        // an earlier test's sign-in.
        PatientManager.mManager = null;
        user = server.module(AccountModule.class).addUser("+8613900136001", "abc123");
        Screens.signIn("13900136001", "abc123");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; without an intent, Robolectric builds a default
        // one for the activity class.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type).setup() : Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Sets the address text directly, without the picker, and returns the form so the caller can
     * chain on it.
     */
    private AddVisitingPerson fill(AddVisitingPerson form, String idCard) {
        ((EditText) form.findViewById(R.id.activity_add_visiting_person_input_name)).setText("张三丰");
        ((EditText) form.findViewById(R.id.activity_add_visiting_person_input_identity_card)).setText(idCard);
        ((TextView) form.findViewById(R.id.activity_add_visiting_person_input_address)).setText("贵州贵阳市南明区");
        ((EditText) form.findViewById(R.id.activity_add_visiting_person_input_phones)).setText("13900136001");
        // Submit checks the fields first; only input that passes is sent to the server, and the
        // form finishes after the server answers.
        form.findViewById(R.id.activity_add_visiting_person_submit).performClick();
        return form;
    }

    /**
     * The order form's patient selector (the plain Intent AppointmentInfo sends) -> 管理 -> 添加: the
     * person added is stored for the user, listed by the selector and handed back to the form.
     */
    @Test
    public void addedFromTheOrderFormsPatientSelector() throws Exception {
        OptionalPatientUI selector = open(OptionalPatientUI.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionalPatientUI.class));
        selector.findViewById(R.id.activity_optional_patient_list_actionbar).findViewWithTag(2).performClick();
        // The selector opens the manage screen for a result, so its intent is kept and used again
        // later to deliver that result.
        Intent toManage = shadowOf(selector).getNextStartedActivityForResult().intent;
        OptionalPatientManageUI manage = open(OptionalPatientManageUI.class, toManage);
        manage.findViewById(R.id.activity_optional_patient_list_actionbar).findViewWithTag(2).performClick();
        // The manage screen starts the add form with a plain start, so this reads the ordinary
        // started-activity queue.
        Intent toAdd = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddVisitingPerson.class.getName(), toAdd.getComponent().getClassName());

        AddVisitingPerson form = fill(open(AddVisitingPerson.class, toAdd), "520102199003071236");
        // The form finishes only after the server has stored the person, so the test waits for
        // that before it reads the store.
        waitFor(form::isFinishing);
        RegistrationModule reg = server.module(RegistrationModule.class);
        // The server keeps persons keyed by the user's uid as a string.
        List<JSONObject> stored = reg.patientsOf(String.valueOf(user.uid));
        assertEquals(1, stored.size());
        assertEquals("张三丰", stored.get(0).getString("patient_name"));
        // The only person stored for the user is marked as the default.
        assertEquals(1, stored.get(0).getInt("is_default"));
        ListView managed = manage.findViewById(R.id.optional_patient_list);
        // The manage screen reloads its list after the add, so the test waits until it shows the
        // single entry.
        waitFor(() -> managed.getAdapter().getCount() == 1);

        // Back from the manage screen; the selector lists the person and hands them to the form.
        manage.findViewById(R.id.activity_optional_patient_list_actionbar).findViewWithTag(8).performClick();
        // Robolectric does not pass results between activities by itself, so the manage screen's
        // result code and intent are delivered to the selector under the original request intent.
        shadowOf(selector).receiveResult(toManage, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        ListView choices = selector.findViewById(R.id.optional_patient_list);
        waitFor(() -> choices.getAdapter().getCount() == 1);
        // The click uses a null view at position 0; the selector then finishes at once with result
        // code 2 and the chosen person as a parcelable extra.
        choices.performItemClick(null, 0, 0);
        assertTrue(selector.isFinishing());
        assertEquals(2, shadowOf(selector).getResultCode());
        PatientInfo chosen = shadowOf(selector).getResultIntent()
                .getParcelableExtra("appointmentinfo_patient_info");
        assertEquals("张三丰", chosen.getName());
    }

    @Test
    public void idCardFailingTheCheckIsRefused() throws Exception {
        // This ID card differs from the accepted one only in its last character; the check runs
        // before any request, which is why the store is asserted empty without waiting.
        AddVisitingPerson form = fill(open(AddVisitingPerson.class, null), "520102199003071235");
        assertEquals(form.getString(R.string.activity_add_visiting_person_illegal_idcard_tip),
                ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(server.module(RegistrationModule.class).patientsOf(String.valueOf(user.uid)).isEmpty());
    }

    @Test
    public void addressPickerShowsTheStandInsTree() throws Exception {
        AddVisitingPerson form = open(AddVisitingPerson.class, null);
        form.findViewById(R.id.activity_add_visiting_person_input_address).performClick();
        // Clicking the address field shows the picker as a dialog, so it is read back as the
        // latest dialog.
        AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        // The picker sends its province, city and area requests at once and they answer in any order.
        waitFor(() -> !picker.province.getSelectedText().isEmpty() && !picker.city.getSelectedText().isEmpty()
                && !picker.area.getSelectedText().isEmpty());
        assertEquals("南明区", picker.area.getSelectedText());
        assertEquals("贵州", picker.province.getSelectedText());
        assertEquals("贵阳市", picker.city.getSelectedText());
        // Finish writes province, city and area into the field joined with no separator.
        picker.finish.performClick();
        assertEquals("贵州贵阳市南明区",
                ((TextView) form.findViewById(R.id.activity_add_visiting_person_input_address)).getText().toString());
    }
}
