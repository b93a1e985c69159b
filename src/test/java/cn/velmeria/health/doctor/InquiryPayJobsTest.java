package cn.velmeria.health.doctor;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.doctor.DoctorTestSupport.closeOpened;
import static cn.velmeria.health.doctor.DoctorTestSupport.open;
import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.OnMsgListener;
import cn.velmeria.health.manager.msg.sender.TextMsgSender;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.doctor.TxImgInquiryPayUI;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.health.ui.mine.inquiry.TxImgInquiryDetailUI;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.pay.PayChannels;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.DoctorModule;
import cn.velmeria.stub.server.MessageModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picture-and-text inquiries: a doctor of the doctor list is asked with two pictures and the inquiry
 * waits unpaid until paid on its pay screen, its detail showing the pictures; an unpaid inquiry is
 * listed awaiting payment and is paid through its payment. A paid one sends its first message and
 * is listed going on.
 */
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
        closeOpened();
        server.stop();
    }

    /** Opens the activity the program started last. */
    private <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, next));
    }

    /** Waits until the activity the program started last is one of the given type. */
    private static void waitForStart(Class<? extends Activity> type) throws Exception {
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
        });
    }

    /**
     * Pays on the pay screen: the channel answers unpaid and the screen stays; after the channel's
     * notice that the money arrived it answers paid, the conversation opens and the user's first
     * message there is sent.
     */
    private void pay(TxImgInquiryPayUI pay, String orderNo) throws Exception {
        View button = pay.findViewById(R.id.inquiry_pay_ui_submit_btn);
        int toasts = ShadowToast.shownToastCount();
        afterTapGuard();
        button.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(pay.isFinishing());
        assertTrue(server.module(CoreModule.class).payOrder(orderNo));
        PayChannels.setNextPayResult(PayChannels.RESULT_PAID);
        afterTapGuard();
        button.performClick();
        waitForStart(MsgDetailUI.class);
        MsgDetailUI talk = next(MsgDetailUI.class);
        waitFor(() -> ((TextView) talk.findViewById(R.id.message_name)).length() > 0);
        ((EditText) talk.findViewById(R.id.msg_input_text)).setText("医生您好，血压160/100");
        talk.findViewById(R.id.msg_input_send).performClick();
        waitFor(() -> Screens.texts(talk).contains("医生您好，血压160/100") && !Screens.texts(talk).contains("发送中"));
        assertFalse(Screens.texts(talk).contains("发送失败"));
        assertEquals(1, server.module(MessageModule.class).messagesOf(Long.parseLong(orderNo)).size());
    }

    /** Waits out the pay button's guard: it takes no tap within 500 ms (real time) of the screen's start or last tap. */
    private static void afterTapGuard() throws Exception {
        long from = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - from >= 500);
    }

    /** The first row of 我的问诊's picture-text inquiries, read from the server. */
    private View firstRecord() throws Exception {
        InquiryListUI records = open(Robolectric.buildActivity(InquiryListUI.class));
        ListView rows = (ListView) records.findViewById(R.id.inquiry_record_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    @Test
    public void aListedDoctorIsAskedAndTheInquiryIsPaidOnItsPayScreen() throws Exception {
        // the patient the inquiry is for: the user's first family member, the default one
        AtomicInteger added = new AtomicInteger(-99);
        HApplication.getInstance().getManager(FamilyManager.class).createSimpleFamilyArchive(40, "张伟", 1, "1986-03-02",
                "", "", "", "520102198603020011", "13900001111", "贵州省", "贵阳市", "南明区", "中华南路1号",
                (code, info) -> added.set(code));
        waitFor(() -> added.get() != -99);
        assertEquals(0, added.get());

        // the doctor list, opened from the app's main screen as the inquiry pages open it
        Screens.grantStartPermissions();
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        GZDoctorListUI.startActivity(tabs, "", new InquiryFrom(tabs.getString(R.string.diseases_inquiry), "1.1"));
        GZDoctorListUI list = next(GZDoctorListUI.class);
        ListView listView = (ListView) list.findViewById(R.id.gz_doctor_list);
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView).performClick();

        GZDoctorDetailUI detail = next(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(detail).contains("赵志刚"));
        detail.findViewById(R.id.msg_inquiry_funcition).performClick();
        detail.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        // the tabs' location permission request is among the started intents already, so the wait is
        // for the screen itself: it starts once the doctor's inquiry state is back
        waitForStart(MsgInterviewUI.class);

        MsgInterviewUI ask = next(MsgInterviewUI.class);
        waitFor(() -> "张伟".contentEquals(((TextView) ask.findViewById(R.id.tv_patient_name)).getText()));
        ((EditText) ask.findViewById(R.id.et_input_content)).setText("头晕两天，早上起床时更明显，血压偏高");
        // two pictures from the album: the add cell, the dialog's album item, the album's answer
        RecyclerView pictures = ask.findViewById(R.id.recycler_view);
        waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).findViewById(R.id.item_interview_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(ask).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("one.png", Color.RED).getPath());
        chosen.add(picture("two.png", Color.BLUE).getPath());
        shadowOf(ask).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key_img_select", chosen));
        ((HActionBar) ask.findViewById(R.id.msg_interview_actionbar)).findViewWithTag(2).performClick();
        waitForStart(TxImgInquiryPayUI.class);

        TxImgInquiryPayUI pay = next(TxImgInquiryPayUI.class);
        waitFor(() -> pay.findViewById(R.id.inquiry_pay_ui_submit_btn).getVisibility() == View.VISIBLE);
        List<JSONObject> inquiries = server.module(MessageModule.class).inquiriesOf(String.valueOf(user.uid));
        assertEquals(1, inquiries.size());
        assertEquals("赵志刚", inquiries.get(0).getString("doc_name"));
        assertEquals(2, inquiries.get(0).getInt("pay_state"));
        // the pictures were uploaded to the file server, and the inquiry names them
        JSONArray names = inquiries.get(0).getJSONArray("patient_condition_img");
        assertEquals(2, names.length());
        for (int i = 0; i < names.length(); i++) {
            assertEquals(String.valueOf(user.uid), server.module(MineModule.class).upload(names.getString(i)).userId);
        }

        pay(pay, inquiries.get(0).getString("order_info"));

        // the inquiry's records row shows it going on; its detail shows both pictures, read back from the server
        View record = firstRecord();
        assertEquals("问诊中", ((TextView) record.findViewById(R.id.inquiry_state)).getText().toString());
        record.findViewById(R.id.inquiry_list_container).performClick();
        TxImgInquiryDetailUI shown = next(TxImgInquiryDetailUI.class);
        ViewGroup grid = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.inquiry_question_detail_images)).getChildAt(0);
        assertEquals(2, grid.getChildCount());
        // a downloaded picture fades in (a TransitionDrawable), or shows from the cache at once
        waitFor(() -> shown(grid.getChildAt(0)) && shown(grid.getChildAt(1)));
    }

    private static boolean shown(View picture) {
        Drawable d = ((AsyncImageView) picture).getDisplayDrawable();
        return d instanceof TransitionDrawable || d instanceof BitmapDrawable;
    }

    private static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void anUnpaidInquiryIsListedAndPaidThroughItsPayment() throws Exception {
        String inquiryId = doctors.startTxImgInquiry(String.valueOf(user.uid), "301", "头晕两天，血压偏高");

        View row = firstRecord();
        assertEquals("待支付", ((TextView) row.findViewById(R.id.inquiry_state)).getText().toString());
        assertEquals("赵志刚", ((TextView) row.findViewById(R.id.name)).getText().toString());
        View payButton = row.findViewById(R.id.to_pay_time_count_down);
        assertEquals(View.VISIBLE, payButton.getVisibility());

        payButton.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TxImgInquiryPayUI.class.getName(), next.getComponent().getClassName());
        TxImgInquiryPayUI pay = open(Robolectric.buildActivity(TxImgInquiryPayUI.class, next));
        // the pay button shows once the service fee rate is back
        waitFor(() -> pay.findViewById(R.id.inquiry_pay_ui_submit_btn).getVisibility() == View.VISIBLE);
        pay(pay, inquiryId);
        assertEquals("问诊中", ((TextView) firstRecord().findViewById(R.id.inquiry_state)).getText().toString());

        // the row opens the inquiry's detail, dated today (the inquiry times are in seconds)
        row.findViewById(R.id.inquiry_list_container).performClick();
        TxImgInquiryDetailUI detail = next(TxImgInquiryDetailUI.class);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertTrue(((TextView) detail.findViewById(R.id.inquiry_time)).getText().toString().contains(today));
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
