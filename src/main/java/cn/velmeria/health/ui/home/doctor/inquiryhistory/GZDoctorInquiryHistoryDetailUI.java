/*
 * Shows the messages of one past inquiry as a paged chat-style list and, when the intent carries a
 * doctor detail with IM inquiry enabled, offers a bottom bar for starting a new consultation with
 * that doctor. The static startActivity overloads pack the extras; onCreate reads them through
 * loadIntentData, closes at once if the inquiry id is empty, then initView builds the adapter and
 * starts a pull refresh. requestHistory fetches pages of PAGE_SIZE messages, and pageIndex records
 * the last page loaded so load-more asks for the next one. Tapping the bottom bar goes through
 * login, then a server check of the doctor's inquiry state, then opens MsgInterviewUI either
 * directly or after a confirming dialog.
 */
package cn.velmeria.health.ui.home.doctor.inquiryhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.manager.av.inquiry.CheckDoctorInquiryStateRequester;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.msg.MessageDetailAdapter;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.msg.bubble.BubbleContent;
import cn.velmeria.health.ui.msg.bubble.BubbleContentFactory;
import cn.velmeria.health.ui.old.dialog.InquiryTxDialog;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class GZDoctorInquiryHistoryDetailUI extends BaseActivity {

    /**
     * Extra key for an InquiryFrom parcelable; loadIntentData substitutes a default when it is
     * absent, and the value is later forwarded to MsgInterviewUI.
     */
    public static final String INQUIRY_FROM = "inquiry_from";
    /**
     * Extra key for the string read into gzDocTxInquiryFrom; only the overload taking a String
     * txFrom sets it.
     */
    public final static String GZ_DOC_TX_INQUIRY_FROM = "gz_doc_tx_inquiry_from";
    private static final String INQUIRY_ID_KEY = "inquiry_id";
    private static final String DOCTOR_DETAIL_KEY = "doctor_detail";
    private static final String DOCTOR_NAME_KEY = "doctor_name";
    private static final String SENDER_ID_KEY = "sender_id";
    private static final String IS_SELF_HISTORY_KEY = "is_self_history";
    @FindViewById(R.id.activity_doctor_inquiry_history_detail_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_doctor_inquiry_history_detail_list_view)
    private PullRefreshView listView;
    @FindViewById(R.id.activity_doctor_inquiry_history_detail_bottom_bar)
    private TextView bottomBar;
    /**
     * Required: loadIntentData rejects a null or empty id and the activity finishes.
     */
    private String inquiryId;
    @Nullable
    private GZDoctorDetail doctorDetail;//可能为空
    /**
     * Handed to MessageDetailAdapter; defaults to 0 when the extra is missing.
     */
    private int senderId;
    private MessageDetailAdapter adapter;
    @HApplication.Manager
    private GZDoctorManager doctorManager;
    @HApplication.Manager
    private PesUserManager userManager;
    /**
     * Used as the action bar title; replaced by the doctor detail's name whenever a detail is
     * present.
     */
    private String doctorName;
    private String gzDocTxInquiryFrom;
    private InquiryFrom inquiryFrom;
    /**
     * A page that comes back with exactly this many messages is the only signal that more pages
     * may exist.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Last page loaded successfully; it changes only on result code 0, so a failed load-more
     * retries the same next page.
     */
    private int pageIndex = 1;
    /**
     * When true, messages go straight to createBubbleContent with no type-101 image expansion.
     */
    private boolean selfHistory = false;

    /**
     * Opens a non-self history for a known doctor; inquiryFrom falls back to the default built in
     * loadIntentData.
     */
    public static void startActivity(Context context, String inquiryId, GZDoctorDetail doctorDetail, int senderId) {
        Intent intent = new Intent(context, GZDoctorInquiryHistoryDetailUI.class);
        intent.putExtra(INQUIRY_ID_KEY, inquiryId);
        intent.putExtra(DOCTOR_DETAIL_KEY, doctorDetail);
        intent.putExtra(SENDER_ID_KEY, senderId);
        intent.putExtra(IS_SELF_HISTORY_KEY, false);
        context.startActivity(intent);
    }

    /**
     * Opens without a doctor detail, so the bottom bar stays hidden, checkDoctorStateAndEnter
     * returns early, and the title comes from doctorName.
     */
    public static void startActivity(Context context, String inquiryId, String doctorName, int senderId, boolean isSelfHistory) {
        Intent intent = new Intent(context, GZDoctorInquiryHistoryDetailUI.class);
        intent.putExtra(INQUIRY_ID_KEY, inquiryId);
        intent.putExtra(DOCTOR_NAME_KEY, doctorName);
        intent.putExtra(SENDER_ID_KEY, senderId);
        intent.putExtra(IS_SELF_HISTORY_KEY, isSelfHistory);
        context.startActivity(intent);
    }

    /**
     * Like the first overload but with a caller-chosen InquiryFrom instead of the default.
     */
    public static void startActivity(Context context, String inquiryId, GZDoctorDetail doctorDetail, int senderId, InquiryFrom inquiryFrom) {
        Intent intent = new Intent(context, GZDoctorInquiryHistoryDetailUI.class);
        intent.putExtra(INQUIRY_ID_KEY, inquiryId);
        intent.putExtra(DOCTOR_DETAIL_KEY, doctorDetail);
        intent.putExtra(SENDER_ID_KEY, senderId);
        intent.putExtra(IS_SELF_HISTORY_KEY, false);
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        context.startActivity(intent);
    }

    /**
     * Like the first overload but also stores txFrom under GZ_DOC_TX_INQUIRY_FROM.
     */
    public static void startActivity(Context context, String inquiryId, GZDoctorDetail doctorDetail, int senderId, String txFrom) {
        Intent intent = new Intent(context, GZDoctorInquiryHistoryDetailUI.class);
        intent.putExtra(INQUIRY_ID_KEY, inquiryId);
        intent.putExtra(DOCTOR_DETAIL_KEY, doctorDetail);
        intent.putExtra(SENDER_ID_KEY, senderId);
        intent.putExtra(IS_SELF_HISTORY_KEY, false);
        intent.putExtra(GZ_DOC_TX_INQUIRY_FROM,txFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_inquiry_history_detail);
        ViewInjecter.inject(this);
        // Listeners and views are set up only for valid intent data; otherwise the screen closes
        // before any request is made.
        if (loadIntentData()) {
            bindListeners();
            initView();
        } else {
            finish();
        }
    }

    /**
     * Returns false only when the inquiry id is missing; every other extra is optional. It also
     * wires the list listeners, with load-more disabled until a full page arrives.
     */
    private boolean loadIntentData() {
        inquiryId = getIntent().getStringExtra(INQUIRY_ID_KEY);
        if (TextUtils.isEmpty(inquiryId)) {
            return false;
        }
        doctorName = getIntent().getStringExtra(DOCTOR_NAME_KEY);
        senderId = getIntent().getIntExtra(SENDER_ID_KEY, 0);

        doctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra(DOCTOR_DETAIL_KEY);

        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        // No InquiryFrom was passed, so a default with fixed label and version strings is used.
        if (inquiryFrom == null) {
            inquiryFrom = new InquiryFrom("\u75be\u75c5\u95ee\u533b", "1.1");
        }

        gzDocTxInquiryFrom = getIntent().getStringExtra(GZ_DOC_TX_INQUIRY_FROM);
        selfHistory = getIntent().getBooleanExtra(IS_SELF_HISTORY_KEY, false);
        // The detail's name wins over DOCTOR_NAME_KEY when both are supplied.
        if (doctorDetail != null) {
            doctorName = doctorDetail.getDocName();
        }

        listView.setOnPullRefreshListener(pullRefreshListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setPullRefreshEnable(true);
        listView.setLoadMoreEnable(false);
        return true;
    }

    private void bindListeners() {
        bottomBar.setOnClickListener(bottomBarClickListener);
    }

    private void initView() {
        actionBar.setTitleText(doctorName);
        // The bottom bar appears only for a detail whose IM inquiry flag is non-zero, with the IM
        // price shown to two digits.
        if (doctorDetail != null && doctorDetail.getIsImInquiry() != 0) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setText(getString(R.string.msg_inquiry_history_bottom_bar_tips, CommonUtils.getDoubleWithDigit(2, doctorDetail.getImPrice())));
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // Long clicks are disabled for these read-only history bubbles.
        adapter = new MessageDetailAdapter(getContext(), senderId, MessageDetailAdapter.MsgListState.CANNOT_LONG_CLICK);
        adapter.setInquiryId(inquiryId);
        listView.setAdapter(adapter);
        // requestHistory is called only from the list listeners, so page 1 is loaded through
        // pullRefreshListener.
        listView.startPullRefresh();
    }

    /**
     * Loads one page of messages. A refresh replaces the adapter data and an append adds to it;
     * the indicator that started the request is stopped whatever the result.
     */
    private void requestHistory(final boolean isRefresh, final int page) {
        doctorManager.getGZDoctorRelatedInquiryHistoryDetail(inquiryId, page, PAGE_SIZE, new OnResultListener<List<MsgInfo>>() {
            @Override
            public void onResult(int resultCode, List<MsgInfo> o) {
                if (resultCode == 0) {
                    pageIndex = page;
                    if (isRefresh) {
                        adapter.setData(buildBubbleContents(o));
                    } else {
                        adapter.addData(buildBubbleContents(o));
                    }
                    // For example, 10 messages on page 1 enable load-more, which then asks for
                    // page 2; 7 messages disable it.
                    listView.setLoadMoreEnable(o.size() == PAGE_SIZE);

                } else if (resultCode == -102) {
                    listView.setLoadMoreEnable(false);
                } else {
                    listView.setLoadMoreEnable(false);
                    showToast(R.string.net_error);
                }
                // Stopping the matching indicator on every result code keeps the list from staying
                // in a loading state.
                if (isRefresh) {
                    listView.stopPullRefresh();
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            requestHistory(true, 1);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView view) {
            requestHistory(false, pageIndex + 1);
        }
    };

    /**
     * Outside self history, each type-101 message with a non-empty "pl" array is followed by a
     * copy retyped to 2, so three messages with one such entry become four before bubble creation.
     */
    private List<BubbleContent> buildBubbleContents(List<MsgInfo> msgInfos) {
        if (selfHistory) {
            return BubbleContentFactory.createBubbleContent(msgInfos);
        }
        List<MsgInfo> list = new ArrayList<>();
        for (MsgInfo msgInfo : msgInfos) {
            list.add(msgInfo);
            // messages of type 101 carrying images get an extra picture message (type 2)
            if (msgInfo.getMsgType() == 101 &&
                    msgInfo.getMsgPayload().getJSONArray("pl").length() != 0) {
                MsgInfo imgDetail = new MsgInfo(msgInfo);
                imgDetail.setMsgType(2);
                list.add(imgDetail);
            }
        }
        return BubbleContentFactory.createInquiryHistoryBubble(list);
    }

    private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Users who must log in are sent to login instead; the check runs on the next tap.
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getContext(), -1);
            } else {
                checkDoctorStateAndEnter();
            }
        }
    };

    /**
     * Needs a doctor detail, so nothing happens without one. The progress dialog is dismissed in
     * the callback for every result.
     */
    private void checkDoctorStateAndEnter() {
        if (doctorDetail == null) {
            return;
        }

        showIndeterminateProgressDialog();
        new CheckDoctorInquiryStateRequester(Integer.parseInt(doctorDetail.getDoctorUid()), new OnResultListener<Integer>() {
            @Override
            public void onResult(int code, @CheckDoctorInquiryStateRequester.DocInquiryState Integer state) {
                dismissIndeterminateProgressDialog();
                if (code == 0) {
                    // Only state 0 lets the user continue; any other state shows a toast and opens
                    // nothing.
                    if (state.intValue() == 0) {
                        // An online doctor opens the interview at once; otherwise the dialog must
                        // be confirmed first. Each path logs its own event.
                        if (isDoctorOnline()) {
                            //可以继续问诊的医生
                            startInterviewUI();
                            getManager(UMMobClickManager.class).onEvent("doctor_inquiry_history_detail", "\u533b\u751f\u95ee\u8bca\u75c5\u4f8b\u8be6\u60c5 \u5728\u7ebf");
                        } else {
                            showInquiryTxDialog();
                            getManager(UMMobClickManager.class).onEvent("doctor_inquiry_history_detail", "\u533b\u751f\u95ee\u8bca\u75c5\u4f8b\u8be6\u60c5 \u79bb\u7ebf");
                        }
                    } else {
                        showToast(R.string.inquiry_doc_tx_doc_inquiry_stating);
                    }
                } else {
                    showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    /**
     * Online requires online state 0 and business state 0 or 101; for example, online state 0 with
     * business state 101 gives true, and business state 5 gives false.
     */
    private boolean isDoctorOnline() {
        if (doctorDetail == null) {
            return false;
        }

        return doctorDetail.getImOnlineState() == 0 && (doctorDetail.getImBusinessState() == 0 || doctorDetail.getImBusinessState() == 101);
    }

    /**
     * Doctor id and uid are parsed from strings into ints. The inquiry type is fixed at 3 and
     * inquiryFrom is forwarded.
     */
    private void startInterviewUI() {
        if (doctorDetail == null) {
            return;
        }

        Intent intent = new Intent(getContext(), MsgInterviewUI.class);
        intent.putExtra("key_doctor_id", Integer.parseInt(doctorDetail.getDocId()));
        intent.putExtra("key_doctor_uid", Integer.parseInt(doctorDetail.getDoctorUid()));
        intent.putExtra("key_doc_name", doctorDetail.getDocName());
        intent.putExtra("key_inquiry_type", 3);
        intent.putExtra("inquiry_from", inquiryFrom);
        startActivity(intent);
    }

    /**
     * The submit button closes the dialog, opens the interview and logs a click event.
     */
    private void showInquiryTxDialog() {
        InquiryTxDialog dialog = new InquiryTxDialog(getContext());
        dialog.show();
        dialog.setOnSubmitBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startInterviewUI();
                getManager(UMMobClickManager.class).onEvent("doctor_inquiry_history_detail", "\u533b\u751f\u95ee\u8bca\u75c5\u4f8b\u8be6\u60c5\u6309\u94ae");
            }
        });

    }

}
