/*
 * Checks two server-side booking rules by driving the app's managers against a StubServer. Before
 * each test, setUp starts the server, signs in a new user, adds one patient and takes a free queue
 * slot; book() then orders that slot through RegistrationManager. Both tests assert on the
 * server's remaining count for the slot, read by left(): one booking brings it to 0 and a
 * cancellation brings it back to 1. Each manager call answers through a callback, so every step
 * waits with waitFor before it asserts, and tearDown stops the server so the next test gets a new
 * one.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.entity.registration.OnlineOrderInfo;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.Screens;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.RegistrationModule;
import cn.velmeria.stub.server.RegistrationOrderModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Booking rules: a full slot cannot be booked; a cancelled order cannot be cancelled again. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationOrderRulesTest {
    private StubServer server;
    private PatientInfo person;
    private QueueShiftCaseList slot;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        person = OrderTestSupport.addPerson("张三丰", "520102199003071236");
        slot = OrderTestSupport.freeQueueSlot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Books the queue slot for the person as the order screen does (pay at the hospital). */
    private int[] book(String[] orderId) throws Exception {
        OnlineOrderInfo order = new OnlineOrderInfo();
        order.setOsid(String.valueOf(slot.getId()));
        order.setHospitalId(OrderTestSupport.HOSPITAL);
        order.setPatientId(String.valueOf(person.getId()));
        order.setProCode(slot.getProCode());
        // The server takes the visit time as the slot's date and scheduling joined by a comma.
        order.setRegistDt(slot.getDate() + "," + slot.getScheduling());
        order.setPayWay(2);
        order.setDocId(OrderTestSupport.QUEUE_EXPERT);
        order.setCheckItems("[]");
        // The callback may run on another thread, so its result goes into an AtomicReference that
        // the waiting thread can read; orderId[0] is set only when a detail comes back, so a
        // refused booking leaves it null.
        AtomicReference<int[]> result = new AtomicReference<>();
        RegistrationManager.getInstance().submitOnlineOrderInfo(order, 0, "", (code, msg, detail) -> {
            if (detail != null) {
                orderId[0] = detail.getOrderId();
            }
            result.set(new int[]{code});
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private int left() {
        // optInt returns 0 when the schedule has no "left" key, so a missing key reads the same as
        // a full slot.
        return server.module(RegistrationModule.class).schedule(String.valueOf(slot.getId())).optInt("left");
    }

    @Test
    public void fullSlotIsRefused() throws Exception {
        String[] first = new String[1];
        // The first booking takes the slot's last place, so the remaining count drops to 0.
        assertEquals(0, book(first)[0]);
        assertEquals(0, left());
        String[] second = new String[1];
        // With 0 places left, the second booking is answered with SLOT_FULL and no order ID.
        assertEquals(RegistrationOrderModule.SLOT_FULL, book(second)[0]);
        assertEquals(null, second[0]);
    }

    @Test
    public void cancellingACancelledOrderIsRefused() throws Exception {
        String[] id = new String[1];
        assertEquals(0, book(id)[0]);
        assertNotNull(id[0]);
        // PayOrderManager comes from the application's manager registry, not from a static
        // getInstance like RegistrationManager.
        PayOrderManager orders = HApplication.getInstance().getManager(PayOrderManager.class);
        AtomicReference<Integer> code = new AtomicReference<>();
        orders.cancelOrder(id[0], (c, msg) -> code.set(c));
        waitFor(() -> code.get() != null);
        assertEquals(0, (int) code.get());
        // A successful cancel gives the place back: the count goes from 0 to 1.
        assertEquals(1, left());

        // The code is reset so that the next waitFor waits for the second answer instead of seeing
        // the first one.
        code.set(null);
        orders.cancelOrder(id[0], (c, msg) -> code.set(c));
        waitFor(() -> code.get() != null);
        assertEquals(RegistrationOrderModule.ALREADY_CANCELLED, (int) code.get());
        // The refused second cancel must not return the place again, so the count stays at 1 and
        // does not reach 2.
        assertEquals(1, left());
        AtomicReference<GZOrderDetail> detail = new AtomicReference<>();
        // The order detail is read back to confirm that the refused cancel left the stored state
        // as cancelled.
        orders.getOrderDetail(id[0], (c, d) -> detail.set(d));
        waitFor(() -> detail.get() != null);
        assertEquals(PayOrderManager.ORDER_STATE_CANCELED, detail.get().getOrderState());
    }
}
