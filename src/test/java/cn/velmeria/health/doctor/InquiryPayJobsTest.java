package cn.velmeria.health.doctor;

import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static cn.velmeria.health.doctor.DoctorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.OnMsgListener;
import cn.velmeria.health.manager.msg.sender.TextMsgSender;
import cn.velmeria.health.ui.home.doctor.TxImgInquiryPayUI;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.DoctorModule;
import cn.velmeria.stub.server.MessageModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Picture-and-text inquiry records: an unpaid inquiry is listed awaiting payment and opens its payment. */
@RunWith(RobolectricTestRunner.class)
public class InquiryPayJobsTest {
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
        server.stop();
    }

    @Test
    public void anUnpaidInquiryIsListedAndOpensItsPayment() throws Exception {
        doctors.startTxImgInquiry(String.valueOf(user.uid), "301", "头晕两天，血压偏高");

        InquiryListUI list = Robolectric.buildActivity(InquiryListUI.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.inquiry_record_list);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > listView.getHeaderViewsCount());
        ListAdapter adapter = listView.getAdapter();
        View row = adapter.getView(listView.getHeaderViewsCount(), null, listView);
        assertEquals(list.getString(R.string.inquiry_record_inquiry_state_before),
                ((TextView) row.findViewById(R.id.inquiry_state)).getText().toString());
        assertEquals("赵志刚", ((TextView) row.findViewById(R.id.name)).getText().toString());
        View payButton = row.findViewById(R.id.to_pay_time_count_down);
        assertEquals(View.VISIBLE, payButton.getVisibility());

        payButton.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TxImgInquiryPayUI.class.getName(), next.getComponent().getClassName());
        TxImgInquiryPayUI pay = Robolectric.buildActivity(TxImgInquiryPayUI.class, next).setup().get();
        // the pay button shows once the service fee rate is back; the inquiry stays unpaid
        waitFor(() -> pay.findViewById(R.id.inquiry_pay_ui_submit_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnpaidInquiryCannotBeWrittenToUntilPaid() throws Exception {
        String inquiryId = doctors.startTxImgInquiry(String.valueOf(user.uid), "301", "咳嗽一周");
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);
        final AtomicReference<MsgInfo> changed = new AtomicReference<>();
        msgManager.addOnMsgListener(new OnMsgListener() {
            @Override
            public void onNewMsg(MsgInfo info) {
            }

            @Override
            public void onMsgInfoChange(MsgInfo info) {
                changed.set(info);
            }

            @Override
            public void onDeleteMsg(MsgInfo info) {
            }
        });
        new TextMsgSender(Long.parseLong(inquiryId), "医生您好").start();
        waitFor(() -> changed.get() != null);
        assertEquals(MsgInfo.STATE_FAILED, changed.get().getSendState());

        doctors.payInquiry(inquiryId);
        changed.set(null);
        new TextMsgSender(Long.parseLong(inquiryId), "医生您好").start();
        waitFor(() -> changed.get() != null);
        assertEquals(MsgInfo.STATE_SENT, changed.get().getSendState());
        assertTrue(server.module(MessageModule.class).messagesOf(Long.parseLong(inquiryId)).size() == 1);
    }
}
