/*
 * Shared helpers for the registration tests. They create and sign in a unique user on the stub
 * server, wait for screens the app starts and open them, add a default family member through the
 * app's FamilyManager, and fetch a free queue slot with the app's own request. open adds each
 * controller to a list owned by the caller so the test can tear the screens down, and
 * orderFormFromTheDoctorList chains open calls from the tab host to the order form. Every wait
 * polls its condition through Screens.waitFor.
 */
package cn.velmeria.health.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.registration.GetQueueShiftCaseList;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Signing in, adding the person to book for, and finding a free queue slot, as the app does. */
final class OrderTestSupport {
    /** The shipped hospital, department and queue doctor of the stand-in. */
    static final String HOSPITAL = "1001";
    /**
     * The IDs passed to the queue-shift request in freeQueueSlot.
     */
    static final String DEPT = "2001";
    static final String QUEUE_EXPERT = "3001";
    /**
     * Phone suffix counter, starting at 5000 and raised by one per signed-in user.
     */
    private static int next = 5000;

    private OrderTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    static AccountModule.User signInNewUser(AccountModule accounts) throws Exception {
        String phone;
        // The class lock keeps concurrent callers from taking the same suffix.
        synchronized (OrderTestSupport.class) {
            // Each call appends the next counter value, so no two users in one run share a phone
            // number.
            phone = "1390014" + (next++);
        }
        // The server stores the account with the +86 prefix, while sign-in below uses the bare
        // number.
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        return user;
    }

    /** Waits for the program to start a screen of the given type and returns its Intent. */
    static Intent started(Class<?> type) throws Exception {
        // AtomicReference lets the polling lambda hand its match out to the return below.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // Each getNextStartedActivity call consumes one recorded Intent; the loop stops at the
            // first match, and non-matching Intents read before it are dropped.
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null && found.get() == null;
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            // When no match has been recorded yet, waitFor calls the lambda again.
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for the program to start a screen of the given type, and opens it (closed by the test with the others). */
    static <T extends Activity> T open(Class<T> type, List<ActivityController<?>> opened) throws Exception {
        // setup runs create, start and resume on the screen built from the awaited Intent.
        ActivityController<T> c = Robolectric.buildActivity(type, started(type)).setup();
        // Registered before returning, so the caller's teardown destroys this screen even if a
        // later step fails.
        opened.add(c);
        return c.get();
    }

    /**
     * From the inquiry tab's find-a-doctor entry (InquiryRefFragment): the first doctor's detail, its
     * registration button, and the queue doctor's first free slot; returns the order form it opens.
     */
    static FillRegistrationOrderUI orderFormFromTheDoctorList(List<ActivityController<?>> opened) throws Exception {
        // Permissions are granted before the tab host is created.
        Screens.grantStartPermissions();
        ActivityController<TabHostAct> tabHost = Robolectric.buildActivity(TabHostAct.class).setup();
        opened.add(tabHost);
        TabHostAct tabs = tabHost.get();
        // Started from the tab host with an InquiryFrom built from a string resource, as the
        // inquiry tab's entry does; open then picks up the resulting Intent.
        GZDoctorListUI.startActivity(tabs, null, new InquiryFrom(tabs.getString(R.string.diseases_inquiry), "1.1"));
        GZDoctorListUI doctors = open(GZDoctorListUI.class, opened);
        ListView doctorList = doctors.findViewById(R.id.gz_doctor_list);
        // The position of the first data row, after any header views.
        int row = doctorList.getHeaderViewsCount();
        // The adapter count includes headers and footers, so it must exceed both for at least one
        // doctor row to exist.
        waitFor(() -> doctorList.getAdapter() != null && doctorList.getAdapter().getCount() > row + doctorList.getFooterViewsCount());
        doctorList.getAdapter().getView(row, null, doctorList).performClick();
        GZDoctorDetailUI doctor = open(GZDoctorDetailUI.class, opened);
        // The detail has loaded once the doctor's name appears among the screen's texts.
        waitFor(() -> Screens.texts(doctor).contains("赵志刚"));
        doctor.findViewById(R.id.registration_funcition).performClick();
        // The bottom bar click is what starts the queue doctor screen awaited next.
        doctor.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        RegistrationQueueDoctorDetailUI doctorUi = open(RegistrationQueueDoctorDetailUI.class, opened);
        ListView shifts = doctorUi.findViewById(R.id.registration_detail_lv);
        int first = shifts.getHeaderViewsCount();
        waitFor(() -> shifts.getAdapter().getCount() > first + shifts.getFooterViewsCount());
        // The book button of the first shift row opens the order form.
        shifts.getAdapter().getView(first, null, shifts).findViewById(R.id.item_registration_shift_book).performClick();
        return open(FillRegistrationOrderUI.class, opened);
    }

    /** Adds an adult family member (the default person to book for) through the app's manager. */
    static PatientInfo addPerson(String name, String idCard) throws Exception {
        PatientInfo info = new PatientInfo();
        info.setName(name);
        info.setIdCard(idCard);
        info.setPhone("13900140000");
        info.setSex(0);
        info.setProCityArea("贵州_贵阳市_南明区");
        info.setAddress("中山东路1号");
        // Marked as default, which is the member read back below.
        info.setIsDefault(1);
        AtomicReference<Integer> code = new AtomicReference<>();
        FamilyManager family = HApplication.getInstance().getManager(FamilyManager.class);
        // The callback's code is polled below; a null code means no answer has arrived yet.
        family.changeFamilyMember(info, FamilyManager.CHANGE_MODE_ADD, (c, added) -> code.set(c));
        waitFor(() -> code.get() != null);
        // The helper requires code 0 and fails the test on any other result.
        assertEquals(0, (int) code.get());
        // Returns the manager's default member rather than the local object.
        return family.getDefaultFamilyMember();
    }

    /** The first free queue slot of the queue doctor in the coming week (the app's request). */
    static QueueShiftCaseList freeQueueSlot() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // i runs from 0 to 7: today and the following seven days, one request per day.
        for (int i = 0; i < 8; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            AtomicReference<List<QueueShiftCaseList>> got = new AtomicReference<>();
            // The doctor argument is the expert ID with a "P" prefix, followed by the plain ID and
            // the department.
            new GetQueueShiftCaseList(day.format(c.getTime()), HOSPITAL, "P" + QUEUE_EXPERT, QUEUE_EXPERT, DEPT, "",
                    (code, list) -> got.set(list)).execute();
            waitFor(() -> got.get() != null);
            for (QueueShiftCaseList shift : got.get()) {
                // Only a shift with state 0 counts as free; the first such shift found is
                // returned.
                if (shift.getState() == 0) {
                    return shift;
                }
            }
        }
        // fail throws, so the null return is never reached.
        fail("no free queue slot");
        return null;
    }
}
