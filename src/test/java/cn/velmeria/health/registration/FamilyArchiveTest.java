package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.registration.RegistrationCreateFamilyArchiveUI;
import cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A user with no family archive taps the order form's patient field: the registration archive form
 * opens, and the archive it creates is stored and becomes the order's patient.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyArchiveTest {
    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // A user an earlier test signed in signs out first (the manager is one for the process).
        if (!PesLoginManager.getInstance().isGuest()) {
            final boolean[] done = {false};
            PesLoginManager.getInstance().logout((code, unused) -> done[0] = true);
            waitFor(() -> done[0]);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Waits for the program to start a screen of the given type, and opens it. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null && found.get() == null;
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, found.get()).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void archiveCreatedFromTheOrderFormBecomesItsPatient() throws Exception {
        AccountModule.User user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        Screens.grantStartPermissions();
        ActivityController<TabHostAct> tabHost = Robolectric.buildActivity(TabHostAct.class).setup();
        opened.add(tabHost);
        TabHostAct tabs = tabHost.get();
        GZDoctorListUI.startActivity(tabs, null, new InquiryFrom(tabs.getString(R.string.diseases_inquiry), "1.1"));
        GZDoctorListUI doctors = open(GZDoctorListUI.class);
        ListView doctorList = doctors.findViewById(R.id.gz_doctor_list);
        int row = doctorList.getHeaderViewsCount();
        waitFor(() -> doctorList.getAdapter() != null && doctorList.getAdapter().getCount() > row + doctorList.getFooterViewsCount());
        doctorList.getAdapter().getView(row, null, doctorList).performClick();
        GZDoctorDetailUI doctor = open(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(doctor).contains("赵志刚"));
        doctor.findViewById(R.id.registration_funcition).performClick();
        doctor.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        RegistrationQueueDoctorDetailUI doctorUi = open(RegistrationQueueDoctorDetailUI.class);
        ListView shifts = doctorUi.findViewById(R.id.registration_detail_lv);
        int first = shifts.getHeaderViewsCount();
        waitFor(() -> shifts.getAdapter().getCount() > first + shifts.getFooterViewsCount());
        shifts.getAdapter().getView(first, null, shifts).findViewById(R.id.item_registration_shift_book).performClick();
        FillRegistrationOrderUI fill = open(FillRegistrationOrderUI.class);

        // No archive yet: the patient field opens the registration archive form.
        fill.findViewById(R.id.fill_registration_order_select_patient).performClick();
        RegistrationCreateFamilyArchiveUI form = open(RegistrationCreateFamilyArchiveUI.class);
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_name)).setText("李秀英");
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_idcard)).setText("520102199003071236");
        ((EditText) form.findViewById(R.id.Registration_create_archive_adult_tel)).setText("13912345678");
        form.findViewById(R.id.family_relationship_user_info_area).performClick();
        AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !picker.province.getSelectedText().isEmpty() && !picker.city.getSelectedText().isEmpty()
                && !picker.area.getSelectedText().isEmpty());
        picker.finish.performClick();
        ((EditText) form.findViewById(R.id.family_relationship_user_info_detail_address)).setText("中山东路1号");
        form.findViewById(R.id.family_relationship_save_user_info).performClick();
        waitFor(form::isFinishing);

        List<JSONObject> family = server.module(CoreModule.class).familyOf(String.valueOf(user.uid));
        assertEquals(1, family.size());
        shadowOf(fill).receiveResult(new Intent(fill, RegistrationCreateFamilyArchiveUI.class),
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> Screens.texts(fill).contains("李秀英"));
    }
}
