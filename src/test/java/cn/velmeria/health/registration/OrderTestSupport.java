package cn.velmeria.health.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.registration.GetQueueShiftCaseList;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Signing in, adding the person to book for, and finding a free queue slot, as the app does. */
final class OrderTestSupport {
    /** The shipped hospital, department and queue doctor of the stand-in. */
    static final String HOSPITAL = "1001";
    static final String DEPT = "2001";
    static final String QUEUE_EXPERT = "3001";
    private static int next = 5000;

    private OrderTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static AccountModule.User signInNewUser(AccountModule accounts) throws Exception {
        String phone;
        synchronized (OrderTestSupport.class) {
            phone = "1390014" + (next++);
        }
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor(login::isFinishing);
        return user;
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
        info.setIsDefault(1);
        AtomicReference<Integer> code = new AtomicReference<>();
        FamilyManager family = HApplication.getInstance().getManager(FamilyManager.class);
        family.changeFamilyMember(info, FamilyManager.CHANGE_MODE_ADD, (c, added) -> code.set(c));
        waitFor(() -> code.get() != null);
        assertEquals(0, (int) code.get());
        return family.getDefaultFamilyMember();
    }

    /** The first free queue slot of the queue doctor in the coming week (the app's request). */
    static QueueShiftCaseList freeQueueSlot() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < 8; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            AtomicReference<List<QueueShiftCaseList>> got = new AtomicReference<>();
            new GetQueueShiftCaseList(day.format(c.getTime()), HOSPITAL, "P" + QUEUE_EXPERT, QUEUE_EXPERT, DEPT, "",
                    (code, list) -> got.set(list)).execute();
            waitFor(() -> got.get() != null);
            for (QueueShiftCaseList shift : got.get()) {
                if (shift.getState() == 0) {
                    return shift;
                }
            }
        }
        fail("no free queue slot");
        return null;
    }
}
