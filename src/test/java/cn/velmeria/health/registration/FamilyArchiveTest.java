/*
 * Signs in a new user who has no family archive yet and reaches the registration order form
 * through OrderTestSupport. The patient field then opens the archive form, which is filled in and
 * saved, with a place chosen in the address picker. The test checks that CoreModule stored one
 * family entry for the user. It then hands the form's result back to the order form and waits for
 * the new name to appear there. Every controller opened is listed so that teardown can close it
 * before the server stops.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.open;
import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.ui.home.registration.RegistrationCreateFamilyArchiveUI;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A user with no family archive taps the order form's patient field: the registration archive form
 * opens, and the archive it creates is stored and becomes the order's patient.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyArchiveTest {
    private StubServer server;
    /**
     * Each activity controller the test opens is added here, so teardown can pause, stop and
     * destroy every one of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Signing out first makes the new user the only one signed in.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Activities are closed before the server stops, so nothing left open is still talking
            // to it.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void archiveCreatedFromTheOrderFormBecomesItsPatient() throws Exception {
        AccountModule.User user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // The helper opens each screen on the way to the order form and records its controller in
        // opened.
        FillRegistrationOrderUI fill = OrderTestSupport.orderFormFromTheDoctorList(opened);

        // No archive yet: the patient field opens the registration archive form.
        fill.findViewById(R.id.fill_registration_order_select_patient).performClick();
        // open takes the Intent the patient field started and builds the archive form from it.
        RegistrationCreateFamilyArchiveUI form = open(RegistrationCreateFamilyArchiveUI.class, opened);
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_name)).setText("李秀英");
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_idcard)).setText("520102199003071236");
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_tel)).setText("13912345678");
        form.findViewById(R.id.family_relationship_user_info_area).performClick();
        // The address picker is the latest dialog shown. Its province, city and area wheels fill
        // asynchronously, so finish is pressed only once each has a selection.
        AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !picker.province.getSelectedText().isEmpty() && !picker.city.getSelectedText().isEmpty()
                && !picker.area.getSelectedText().isEmpty());
        picker.finish.performClick();
        ((EditText) form.findViewById(R.id.family_relationship_user_info_detail_address)).setText("中山东路1号");
        form.findViewById(R.id.family_relationship_save_user_info).performClick();
        // The form finishes after the server has accepted the archive.
        waitFor(form::isFinishing);

        // Exactly one family entry exists for the user's uid, so a repeated save would fail here.
        List<JSONObject> family = server.module(CoreModule.class).familyOf(String.valueOf(user.uid));
        assertEquals(1, family.size());
        // Robolectric does not pass results between separately built activities, so the form's
        // result code and Intent are delivered to the order form by hand.
        shadowOf(fill).receiveResult(new Intent(fill, RegistrationCreateFamilyArchiveUI.class),
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The order form shows the new archive's name once it has handled the result.
        waitFor(() -> Screens.texts(fill).contains("李秀英"));
    }
}
