/*
 * Fetches a doctor's expert detail with GetExpertDetail from the server started before the test.
 * It builds the Intent the offline-doctor screen reads from that detail's hospital, department and
 * doctor parts, and opens the screen. It then checks that the first shift row matches
 * RegistrationModule's schedule for the same shift id.
 */
package cn.velmeria.health.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.registration.ExpertDetail;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.manager.registration.GetExpertDetail;
import cn.velmeria.health.ui.home.registration.RegistrationOfflineDoctorDetailUI;
import cn.velmeria.stub.server.RegistrationModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A registration doctor's detail screen, opened with the Intent GZDoctorDetailUI builds from the
 * expert detail, shows the doctor's shifts from the stand-in with the places left.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorScheduleTest {
    /**
     * A fresh server is started for each test and stopped after it.
     */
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
    public void offlineDoctorShowsShiftsFromServer() throws Exception {
        final ExpertDetail[] detail = new ExpertDetail[1];
        // The callback stores into a one-element array because a lambda cannot assign a local. The
        // third id is the expert, as the schedule's expert_id check shows.
        new GetExpertDetail("1001", "2002", "3003", (code, d) -> detail[0] = d).execute();
        Screens.waitFor(() -> detail[0] != null);
        assertNotNull(detail[0]);
        // getOnLine returns 0 for this doctor, which is why the offline detail screen is the one
        // opened.
        assertEquals(0, detail[0].getExpertInfo().getOnLine());

        // As GZDoctorDetailUI.getExpertDetail opens the offline doctor's screen.
        Intent intent = new Intent();
        intent.putExtra("key_hospital_info", detail[0].getHospitalInfo());
        intent.putExtra("key_department_info", detail[0].getDeptInfo());
        intent.putExtra("key_doctor_info", detail[0].getExpertInfo());
        RegistrationOfflineDoctorDetailUI ui = Robolectric.buildActivity(RegistrationOfflineDoctorDetailUI.class, intent)
                .setup().get();
        ListView list = (ListView) ui.findViewById(R.id.registration_detail_lv);
        ListAdapter adapter = list.getAdapter();
        // getAdapter includes any header and footer views, so the wait ends only when at least one
        // shift row is past them.
        Screens.waitFor(() -> adapter.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int rows = adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertTrue("no shift rows", rows > 0);
        // Data rows start right after the headers. With one header, the first shift is at position
        // 1.
        ShiftCaseList shift = (ShiftCaseList) adapter.getItem(list.getHeaderViewsCount());
        // The server's own record for the shift's scid is read back to compare against what the
        // row holds.
        JSONObject schedule = server.module(RegistrationModule.class).schedule(shift.getScid());
        assertEquals("3003", schedule.getString("expert_id"));
        // The row's regTotal must equal the places left that the server reports for that shift.
        assertEquals(schedule.getInt("left"), shift.getRegTotal());
    }
}
