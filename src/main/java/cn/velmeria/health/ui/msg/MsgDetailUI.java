/*
 * Runs the chat screen for one inquiry, whose id comes from the launching intent. It loads the
 * session, message history and inquiry details through the message manager's asynchronous lookups.
 * It keeps the bubble list in step with message, session and inquiry-info listener events. It
 * sends text, long text, images and video requests, and polls the doctor's state every ten seconds
 * on one handler. That handler also drives a once-per-second countdown to the inquiry's finish
 * time. Listeners registered in initListener and initData are removed in onDestroy, and the
 * notification manager's flags are switched off while the screen is resumed and back on when it
 * pauses, stops in the background or finishes.
 */
package cn.velmeria.health.ui.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.DoctorStateInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.OnEvaluateResultListener;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorDetailRequester;
import cn.velmeria.health.manager.executor.AsyncResult;
import cn.velmeria.health.manager.executor.MyAsyncTask;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgInquiryInfoCache;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.MsgNotificationManager;
import cn.velmeria.health.manager.msg.OnMsgInquiryInfoListener;
import cn.velmeria.health.manager.msg.OnMsgListener;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.list.MsgSessionManager;
import cn.velmeria.health.manager.msg.list.OnMsgSessionListener;
import cn.velmeria.health.manager.msg.sender.ImageMsgSender;
import cn.velmeria.health.manager.msg.sender.LongTextMsgSender;
import cn.velmeria.health.manager.msg.sender.TextMsgSender;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.health.manager.request.GetInquiryFinishTimeRequester;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.common.album.AlbumSelectUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.videodoctor.GZVideoDoctorWaitConnectUI;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateUI;
import cn.velmeria.health.ui.msg.bubble.BubbleContent;
import cn.velmeria.health.ui.msg.bubble.BubbleContentFactory;
import cn.velmeria.health.ui.msg.bubble.RecallBubble;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.FileUtil;
import cn.velmeria.health.util.common.MD5Utils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoadSize;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * The activity for a single inquiry chat. Most fields are filled asynchronously, so inquiryInfo,
 * doctorDetail, doctorStateInfo and msgSessionInfo can each still be null when a listener or click
 * handler first runs.
 */
public class MsgDetailUI extends SystemBarTintActivity {

    /**
     * Public doctor-state codes exposed by this class; the state checks in this class compare raw
     * numbers rather than these constants.
     */
    public static final int PES_DOCTOR_STATE_ONLINE = 0;
    public static final int PES_DOCTOR_STATE_OFFLINE = 1;
    public static final int PES_DOCTOR_STATE_BUSY = 2;

    public static final String INQUIRY_ID = "inquiry_id";
    private static final String ENTRY_TYPE = "entry_type";

    /**
     * Upper limit on how many pictures the album picker may return in one pick; it is passed to
     * AlbumSelectUI in startImageUI.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * Handler message codes: MSG_POLL_DOCTOR_STATE reruns pollDoctorState, and MSG_COUNTDOWN
     * advances the finish-time countdown. Both are cleared in onDestroy.
     */
    private static final int MSG_POLL_DOCTOR_STATE = 123;
    private static final int MSG_COUNTDOWN = 124;

    /**
     * Request code that onActivityResult matches, so only results from the album picker are
     * treated as image selections.
     */
    private static final int REQUEST_CODE_ALBUM = 9000;

    @FindViewById(R.id.message_name)
    private TextView nameText;
    @FindViewById(R.id.doctor_state)
    private TextView doctorStateText;
    @FindViewById(R.id.left_back_btn)
    private ImageView leftBackButton;
    @FindViewById(R.id.msg_detail_listView)
    private ListView msgListView;
    @FindViewById(R.id.message_input)
    private MessageInputView messageInput;
    @FindViewById(R.id.evalute_btn)
    private Button evaluateButton;

    @FindViewById(R.id.time_contain)
    private LinearLayout timeContainer;
    @FindViewById(R.id.time_drawable)
    private ImageView timeDrawable;
    @FindViewById(R.id.finish_time)
    private TextView finishTimeText;
    @FindViewById(R.id.stop_inquiry_view)
    private RelativeLayout stopInquiryView;
    @FindViewById(R.id.consult_again_btn)
    private Button consultAgainButton;

    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private SettingManager settingManager;
    @HApplication.Manager
    private MsgManager msgManager;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;

    private MessageDetailAdapter messageAdapter;

    private GZDoctorDetail doctorDetail;
    /**
     * Read from the intent in initData, defaulting to 0 when the extra is absent. It is used to
     * filter message events and to build per-inquiry storage paths.
     */
    private long inquiryId;

    private MsgSessionInfo msgSessionInfo;

    private DoctorStateInfo doctorStateInfo;

    /**
     * Stays null until the inquiry-info cache answers. The methods that read it either check for
     * null first (hasDoctor, updateEvaluateButton, the finish-time callback) or run only after it
     * has been set.
     */
    private TxImgInquiryInfo inquiryInfo;

    /**
     * Set while a finish-time request is in flight, so repeated triggers from session changes and
     * new messages start at most one request at a time.
     */
    private boolean isRequestingFinishTime;

    /**
     * finishTimeMillis is an absolute wall-clock deadline, and remainingMillis is recomputed from
     * it on each countdown tick. hasFinishTime is false when the server reports no deadline (-1);
     * onNewMsg checks it before asking for a finish time again.
     */
    private long finishTimeMillis;
    private long remainingMillis;
    private boolean hasFinishTime;

    /**
     * Input-bar callbacks. Text is routed by length, images go through the album picker, and video
     * is gated on connectivity.
     */
    MessageInputView.OnMessageInputListener messageInputListener = new MessageInputView.OnMessageInputListener() {

        @Override
        public void onSendText(String msgContent) {
            // Text longer than 500 characters is written to a file and sent as a long-text
            // message; for example, 501 characters takes the file path, while exactly 500 is sent
            // as plain text.
            if (msgContent.length() > 500) {
                startSendLongText(msgContent);
            } else {
                startSendText(msgContent);
            }
        }

        @Override
        public void onSendImage() {
            startImageUI();
        }

        @Override
        public void onVideo() {
            final PesUserManager pesUserManager = HApplication.getInstance().getManager(PesUserManager.class);
            // Refuses to start a video call while the account is not ONLINE and shows the
            // network-error toast instead.
            if (pesUserManager.getOnlineState() != OnlineState.ONLINE) {
                ((BaseActivity)getContext()).showToast(R.string.net_error);
                return;
            }
            // Off Wi-Fi the user must confirm in a dialog before startVideo runs; cancelling does
            // nothing. On Wi-Fi the call starts at once.
            if (!CommonUtils.isWifi(getContext())) {
                String title = getContext().getString(R.string.video_not_wifi_title);
                String contentText = getContext().getString(R.string.video_not_wifi_tip);
                String cancelText = getContext().getString(R.string.video_not_wifi_cancel);
                String confirmText = getContext().getString(R.string.video_not_wifi_continue);
                CommonUtils.showSureDialog(getContext(), title, contentText, confirmText, cancelText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startVideo();
                    }
                });
            } else {
                startVideo();
            }
        }
    };

    /**
     * Marks the current inquiry as commented when an evaluation result arrives for it. The state
     * argument is not inspected, so any result for this inquiry disables the evaluate button.
     */
    OnEvaluateResultListener evaluateResultListener = new OnEvaluateResultListener() {

        @Override
        public void onEvaluateResultChange(int state, String inquiryId) {
            // The listener passes the id as a string. It is parsed to a Long and unboxed so the
            // comparison with the long field is numeric, and a non-numeric id would throw.
            if (Long.valueOf(inquiryId) == MsgDetailUI.this.inquiryId) {
                MsgDetailUI.this.inquiryInfo.setHadComment(1);
                updateEvaluateButton(MsgDetailUI.this.inquiryInfo);
            }
        }
    };

    /**
     * Single handler shared by the doctor-state poll and the countdown. Both branches ignore
     * messages once the activity is destroyed, and unknown codes return false so they are not
     * consumed.
     */
    private Handler pollHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_POLL_DOCTOR_STATE && !isActivityDestroyed()) {
                pollDoctorState();
                return true;
            } else if (msg.what == MSG_COUNTDOWN && !isActivityDestroyed()) {
                // Each tick recomputes the remaining time from the wall clock rather than
                // subtracting a second, so a late message does not make the countdown drift.
                remainingMillis = finishTimeMillis - System.currentTimeMillis();
                // Integer division means any remainder under one second counts as finished; for
                // example, 999 ms gives 0 and switches to the finished state without scheduling
                // another tick.
                if (remainingMillis / 1000 <= 0) {
                    showFinishedState();
                    pollHandler.removeMessages(MSG_COUNTDOWN);
                } else {
                    updateCountdownText();
                    pollHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
                return true;
            }
            return false;
        }
    });


    /**
     * Reacts to session updates. Only changes to this screen's inquiry replace msgSessionInfo and
     * refresh the input area; the delete and new-session events are ignored.
     */
    OnMsgSessionListener msgSessionListener = new OnMsgSessionListener() {

        @Override
        public void onDelSessionInfo(long inquiryId) {

        }

        @Override
        public void onNewSessionInfo(MsgSessionInfo msgSessionInfo) {

        }

        @Override
        public void onMsgSessionInfoChange(MsgSessionInfo msgSessionInfo) {
            if (MsgDetailUI.this.msgSessionInfo != null
                    && MsgDetailUI.this.msgSessionInfo.getInquiryId() == msgSessionInfo.getInquiryId()) {
                MsgDetailUI.this.msgSessionInfo = msgSessionInfo;
                refreshInquiryState();
                // Inquiry state 1 is treated as closed. The countdown value is zeroed, the
                // finished label and end dialog are shown once inquiry info is known, and the
                // adapter stops offering recall.
                if (msgSessionInfo.getInquiryState() == 1) {
                    remainingMillis = 0;
                    if (inquiryInfo != null) {
                        showFinishedState();
                        showInquiryEndDialog();
                    }
                    messageAdapter.setCanRecall(false);
                }
            }
            // Runs for every session change, including other inquiries; the isRequestingFinishTime
            // flag keeps this to one request in flight.
            requestFinishTime();
        }
    };

    /**
     * Applies message events to the bubble list. New messages and changes are filtered by inquiry
     * id, while deletions are matched by local id only.
     */
    OnMsgListener msgListener = new OnMsgListener() {

        @Override
        public void onNewMsg(MsgInfo info) {
            if (info.getInquiryId() == inquiryId) {
                messageAdapter.addToLast(BubbleContentFactory.createBubbleContent(info));
                // Only the user's own messages force a jump to the bottom; incoming ones rely on
                // the list's transcript mode, which the scroll listener switches depending on
                // whether the last item is visible.
                if (info.getSenderId() == getUid()) {
                    scrollToBottom();
                }
                // The first qualifying message from the other side while no deadline is known
                // triggers a finish-time request, since the server may only set a deadline once
                // the conversation has started.
                if (!hasFinishTime && shouldNotifyMsg(info)) {
                    requestFinishTime();
                }
            }
        }

        @Override
        public void onMsgInfoChange(MsgInfo info) {
            if (info.getInquiryId() != inquiryId) {
                return;
            }

            // Finds the bubble with the same local id and either swaps it for a recall bubble or
            // updates it in place.
            for (int i = 0; i < messageAdapter.getData().size(); i++) {
                BubbleContent bubbleContent = (BubbleContent) messageAdapter.getItem(i);
                if (info.getLocalId() != bubbleContent.getMsgInfo().getLocalId()) {
                    continue;
                }
                // A message that has just been recalled is shown as a recall bubble instead
                int isRecall = info.getMsgPayload().getInt("isr");
                int localIsRecall = bubbleContent.getMsgInfo().getMsgPayload().getInt("isr");
                if (isRecall == 1 && isRecall != localIsRecall) {
                    messageAdapter.deleteData(i);
                    messageAdapter.addToPosition(i, new RecallBubble(info));
                } else {
                    // Any other change, including an already-recalled message being updated again,
                    // keeps the existing bubble and only refreshes its data.
                    bubbleContent.setMsgInfo(info);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            }

            for (BubbleContent bubbleContent : MsgDetailUI.this.messageAdapter.getData()) {
                if (info.getLocalId() == bubbleContent.getMsgInfo().getLocalId()) {
                    bubbleContent.setMsgInfo(info);
                    messageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Removes only the first bubble whose local id matches and then stops scanning.
        @Override
        public void onDeleteMsg(MsgInfo info) {
            for (int i = 0; i < messageAdapter.getCount(); i++) {
                BubbleContent bubbleContent = (BubbleContent) messageAdapter.getItem(i);
                if (info.getLocalId() == bubbleContent.getMsgInfo().getLocalId()) {
                    messageAdapter.deleteData(i);
                    break;
                }
            }
        }
    };

    /**
     * Forwards cache updates of inquiry details into setInquiryInfo, which refreshes the title,
     * buttons and timer.
     */
    OnMsgInquiryInfoListener inquiryInfoListener = new OnMsgInquiryInfoListener() {
        @Override
        public void onMsgInquiryChange(TxImgInquiryInfo inquiryInfo) {
            setInquiryInfo(inquiryInfo);
        }
    };

    /**
     * True when the screen was opened with the entry flag. Together with isMainActivityOn it
     * decides whether back simply closes the screen or goes to the main tabs.
     */
    private boolean isFromEntry = false;

    public static void startActivity(Context context, long inquiryId) {
        startActivity(context, inquiryId, false);
    }

    /**
     * Packs the inquiry id and the entry flag as extras that initData reads back; the two-argument
     * overload passes false.
     */
    public static void startActivity(Context context, long inquiryId, boolean isFromEntry) {
        Intent intent = new Intent();
        intent.putExtra(INQUIRY_ID, inquiryId);
        intent.putExtra(ENTRY_TYPE, isFromEntry);
        intent.setClass(context, MsgDetailUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        ViewInjecter.inject(this);
        initListener();
        initData();
    }

    /**
     * Fetches the seconds left until the inquiry ends and starts the countdown. For example, a
     * reply of 90 sets finishTimeMillis to now plus 90000 ms, and the first tick shows 00:01:30.
     */
    private void requestFinishTime() {
        // Drops the call while a previous request has not answered; the flag is cleared in the
        // result callback whatever the result code.
        if (isRequestingFinishTime) {
            return;
        }
        isRequestingFinishTime = true;
        GetInquiryFinishTimeRequester requester = new GetInquiryFinishTimeRequester(inquiryId, new OnResultListener<Integer>() {

            @Override
            public void onResult(int resultCode, Integer remainingTime) {
                isRequestingFinishTime = false;
                // Results are applied only on success and only once inquiry info is loaded,
                // because the finished label and countdown text both read the inquiry type.
                if (resultCode == 0 && inquiryInfo != null) {
                    // -1 means the server has no deadline for this inquiry, so the timer row is
                    // hidden.
                    hasFinishTime = remainingTime != -1;
                    finishTimeMillis = System.currentTimeMillis() + remainingTime * 1000;
                    if (!hasFinishTime) {
                        timeContainer.setVisibility(View.GONE);
                    } else {
                        // A reply of 0 means the time is already up, so the finished label is
                        // shown directly without starting the countdown.
                        if (remainingTime == 0) {
                            showFinishedState();
                        } else {
                            timeContainer.setVisibility(View.VISIBLE);
                            timeDrawable.setVisibility(View.VISIBLE);
                            pollHandler.sendEmptyMessage(MSG_COUNTDOWN);
                        }
                    }
                }
            }
        });
        requester.inquiryId = inquiryId;
        requester.execute();
    }

    /**
     * Reads the intent extras, installs the adapter, and then chains the asynchronous loads. The
     * session is fetched first, and only when it exists are the message history and inquiry info
     * requested.
     */
    public void initData() {
        inquiryId = getIntent().getLongExtra(INQUIRY_ID, 0);
        isFromEntry = getIntent().getBooleanExtra(ENTRY_TYPE, false);

        // The adapter is given the current user id, and recall is enabled until the session is
        // seen as closed.
        messageAdapter = new MessageDetailAdapter(MsgDetailUI.this, getUid());
        messageAdapter.setCanRecall(true);
        msgListView.setAdapter(messageAdapter);

        final MsgSessionManager msgSessionManager = msgManager.getMsgSessionManager();
        // A missing session means there is nothing to show, so the activity closes itself.
        msgSessionManager.getMsgSessionInfo(inquiryId, new OnResultListener<MsgSessionInfo>() {

            @Override
            public void onResult(int ret, MsgSessionInfo msgSessionInfo) {
                if (msgSessionInfo == null) {
                    finish();
                    return;
                }

                MsgDetailUI.this.msgSessionInfo = msgSessionInfo;
                refreshInquiryState();

                // Replaces the list with bubbles built from the stored messages and scrolls to the
                // newest one. A non-zero result leaves the list empty.
                msgManager.getMsgByInquiryId(inquiryId, new OnResultListener<List<MsgInfo>>() {

                    @Override
                    public void onResult(int ret, List<MsgInfo> list) {
                        if (ret == 0) {
                            messageAdapter.setData(BubbleContentFactory.createBubbleContent(list));
                            messageAdapter.setInquiryId("" + MsgDetailUI.this.msgSessionInfo.getInquiryId());
                            scrollToBottom();
                        }
                    }
                });

                // Doctor polling starts only after inquiry info is known, because pollDoctorState
                // needs the doctor id from it.
                msgManager.getMsgInquiryInfoCache().getMsgInquiryInfo(inquiryId, new MsgInquiryInfoCache.OnGetMsgInquiryInfoCacheListener() {
                    @Override
                    public void onGetMsgInquiryInfoCache(long id, @Nullable TxImgInquiryInfo inquiryInfo) {
                        if (inquiryInfo != null) {
                            setInquiryInfo(inquiryInfo);
                            pollDoctorState();
                        }
                    }
                });

            }

        });

        // Registered after the lookups are started; it is removed again in onDestroy.
        msgSessionManager.addOnMsgSessionListener(msgSessionListener);

        // While the screen is open, incoming messages for this inquiry do not raise the unread
        // count, and the existing count is reset to zero. onDestroy re-enables counting.
        msgSessionManager.disableUnreadAdd(inquiryId);
        msgSessionManager.updateUnreadCount(inquiryId, 0);
    }

    /**
     * Shows an end-of-inquiry dialog at most once per inquiry. It is skipped when the list is
     * empty, or when the list holds any qualifying message from the other side.
     */
    private void showInquiryEndDialog() {
        if (messageAdapter.getData().size() == 0) {
            return;
        }

        boolean shouldNotify = false;
        for (BubbleContent bubbleContent : messageAdapter.getData()) {
            if (shouldNotifyMsg(bubbleContent.getMsgInfo())) {
                shouldNotify = true;
                break;
            }
        }

        // The flag is stored under an MD5 of the setting key prefix plus the inquiry id. Once a
        // value is saved, later calls find it non-empty and do not show the dialog again.
        String inquiryIdValue = String.valueOf(inquiryId);
        String key = MD5Utils.MD5(SettingKey.KEY_MSG_DIALOG_TIP + inquiryIdValue);
        if (!shouldNotify && TextUtils.isEmpty(settingManager.getSetting(key, ""))) {
            settingManager.putSetting(key, inquiryIdValue);
            CommonUtils.hideSoftInput(getActivity());
            // Inquiry type picks the dialog: 3 shows an information-only tip, 2 offers a new
            // registration, and any other type offers a new inquiry through the doctor list.
            if (inquiryInfo.getInquiryType() == 3) {
                showVipTipDialog();
            } else if (inquiryInfo.getInquiryType() == 2) {
                showAgainRegistrationDialog();
            } else {
                showAgainInquiryDialog();
            }
        }
    }

    private void showAgainInquiryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.msg_dialog_title);
        builder.setMessage(R.string.msg_dialog_msg);
        builder.setPositiveButton(R.string.msg_dialog_positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InquiryFrom inquiryFrom =
                        new InquiryFrom(getString(R.string.from_code_need_again_inquiry), "1.30");
                GZDoctorListUI.startActivity(getContext(), "", inquiryFrom);
            }
        });
        builder.setNegativeButton(R.string.msg_dialog_negative_btn,null);
        builder.create().show();
    }

    private void showAgainRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.msg_dialog_title);
        builder.setMessage(R.string.msg_dialog_registration_tip);
        builder.setPositiveButton(R.string.msg_dialog_positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InquiryFrom from = new InquiryFrom(getString(R.string.from_code_need_again_reg), "2.10");
                MsgInterviewUI.startActivity(MsgDetailUI.this, from);
            }
        });
        builder.setNegativeButton(R.string.msg_dialog_negative_btn,null);
        builder.create().show();
    }

    private void showVipTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.msg_dialog_title);
        builder.setMessage(R.string.msg_dialog_vip_tip);
        builder.setPositiveButton(R.string.clinic_pay_order_payment_timeout_roger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Wires the back button, input bar, message listener, list scrolling, inquiry-info listener
     * and evaluation listener. The listeners registered here are removed in onDestroy.
     */
    public void initListener() {
        leftBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: the screen only closes normally when it was opened from
                // an entry point and the main activity is still running; otherwise the main tabs
                // are opened.
                if (isFromEntry && isMainActivityOn()) {
                    finish();
                } else {
                    gotoMain();
                }
            }
        });

        messageInput.setOnMessageInputListener(messageInputListener);

        msgManager.addOnMsgListener(msgListener);

        // The list starts in always-scroll mode so the initial load and new items stick to the
        // bottom.
        msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // After scrolling stops the mode goes back to normal, so new messages do not yank
                // the user away from what they are reading.
                if (scrollState == SCROLL_STATE_IDLE) {
                    msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                } else {
                    CommonUtils.hideSoftInput(MsgDetailUI.this);
                    // While scrolling, auto-scroll is kept on only if the last item is visible.
                    // Scrolling also hides the soft keyboard.
                    if (messageAdapter.getCount() - 1 == msgListView.getLastVisiblePosition()) {
                        msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        msgManager.getMsgInquiryInfoCache().addMsgInquiryListener(inquiryInfoListener);

        videoDoctorManager.addEvaluateResultListener(evaluateResultListener);

    }


    /**
     * Opens the tab host on index 2. CLEAR_TOP drops any activities above an existing tab host,
     * and NEW_TASK is added because the intent is built against the application context.
     */
    public void gotoMain() {
        Intent intent = new Intent(getApplication(),TabHostAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_INDEX", 2);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (isFromEntry && isMainActivityOn()) {
            super.onBackPressed();
        } else {
            gotoMain();
        }
    }

    /**
     * Unregisters every listener and clears both handler codes, so no poll or countdown tick runs
     * against the destroyed views. It also re-enables unread counting for this inquiry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getManager(MsgManager.class).removeOnMsgListener(msgListener);
        msgManager.getMsgSessionManager().enableUnreadAdd(inquiryId);
        msgManager.getMsgSessionManager().removeOnMsgSessionListener(msgSessionListener);
        pollHandler.removeMessages(MSG_POLL_DOCTOR_STATE);
        pollHandler.removeMessages(MSG_COUNTDOWN);

        msgManager.getMsgInquiryInfoCache().removeInquiryListener(inquiryInfoListener);

        videoDoctorManager.removeEvaluateResultListener(evaluateResultListener);
    }

    /**
     * Turns message notifications back on as soon as the screen finishes, not waiting for
     * onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        getManager(MsgNotificationManager.class).showMessageNotificationEnable = true;
        getManager(MsgNotificationManager.class).setShouldShowInnerNotification(true);
    }

    public void startSendText(String text) {
        new TextMsgSender(msgSessionInfo.getInquiryId(), text).start();
    }

    /**
     * Stores the full text in the inquiry's text folder under a file named from the MD5 of the
     * current time. The sender gets that file name and the first 300 characters; callers only send
     * text longer than 500 characters, so the substring is always in range.
     */
    public void startSendLongText(String text) {
        String txtFileName = MD5Utils.MD5("" + System.currentTimeMillis());
        FileUtil.saveTextFile(text, getManager(SdManager.class).getSmsTxtPath(inquiryId) + txtFileName);
        new LongTextMsgSender(inquiryId, txtFileName, text.substring(0, 300)).start();
    }

    public void startImageUI() {
        AlbumSelectUI.startActivity(getActivity(), MAX_IMAGE_COUNT,REQUEST_CODE_ALBUM);
    }

    /**
     * Asks the server for a video room for this inquiry's doctor while a progress dialog is shown.
     * Nothing happens when no doctor is assigned.
     */
    public void startVideo() {
        if (!hasDoctor()) {
            return;
        }
        showIndeterminateProgressDialog();
        new GzAddOrDeleteVideoTask(inquiryInfo.getDocId(), 1, -1, "", "" + msgSessionInfo.getInquiryId(), "", new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String roomId) {
                dismissIndeterminateProgressDialog();
                // On success the returned room id is parsed as an int and passed, with the last
                // loaded doctor detail, to the waiting screen.
                if (resultCode == 0) {
                    GZVideoDoctorWaitConnectUI.startActivity(getContext(), doctorDetail, Integer.parseInt(roomId));
                } else if (resultCode == -10001) {
                    CommonUtils.showVersionUpdateDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (resultCode == -2006) {
                    showToast(R.string.the_doctor_offline);
                } else {
                    showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    /**
     * Only a successful album result is handled. Each selected path under the "key_img_select"
     * extra is sent as its own image message, in the order returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            List<String> imgSelectList = data.getStringArrayListExtra("key_img_select");
            for (String imgPath : imgSelectList) {
                startSendImage(imgPath);
            }
        }
    }

    /**
     * Copies the chosen picture into the inquiry's image folder under a random 32-character name
     * (a UUID without hyphens) and sends that name once the copy is saved.
     */
    public void startSendImage(String path) {
        final String outPutImageName = UUID.randomUUID().toString().replace("-", "");
        String imgCacheFolder = getManager(SdManager.class).getSmsImgPath(inquiryId);

        // A .nomedia file in the folder keeps Android's media scanner from listing these copies in
        // galleries. The folder path is concatenated directly, so it must end with a separator.
        File noMedia = new File(imgCacheFolder + ".nomedia");
        if (!noMedia.exists()) {
            noMedia.getParentFile().mkdirs();
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        saveImageFromPath(path, imgCacheFolder + outPutImageName, new OnResultListener<Void>() {
            @Override
            public void onResult(int resultCode, Void data) {
                if (resultCode == 0) {
                    // Only the file name is passed to the sender, not the full path; a failed save
                    // sends nothing.
                    new ImageMsgSender(msgSessionInfo.getInquiryId(), outPutImageName).start();
                }
            }
        });
    }

    /**
     * Guarded because an empty adapter would give position -1.
     */
    private void scrollToBottom() {
        if (messageAdapter.getCount() > 0) {
            msgListView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Refreshes both doctor lookups and schedules itself again in ten seconds, so polling
     * continues until onDestroy clears the message.
     */
    private void pollDoctorState() {
        getDoctorMsgOnlineState();
        requestDoctorDetail();
        pollHandler.sendEmptyMessageDelayed(MSG_POLL_DOCTOR_STATE, 10000);
    }

    public void getDoctorMsgOnlineState() {
        if (!hasDoctor()) {
            return;
        }
        // The doctor id is held as a string and parsed to an Integer here; the result updates the
        // online badge only when the query succeeds.
        getManager(MsgManager.class).queryDoctorState(Integer.valueOf(inquiryInfo.getDocId()),
                new OnResultListener<DoctorStateInfo>() {

                    @Override
                    public void onResult(int ret, DoctorStateInfo data) {
                        if (ret == 0) {
                            doctorStateInfo = data;
                            refreshDoctorMessageState();
                        }
                    }
                });
    }

    /**
     * Fetches the doctor's profile, which isDoctorVideoOnline uses and startVideo passes to the
     * waiting screen. Failed or empty replies keep the previous detail.
     */
    private void requestDoctorDetail() {
        if (!hasDoctor()) {
            return;
        }
        new GZDoctorDetailRequester(new OnResultListener<GZDoctorDetail>() {
            @Override
            public void onResult(int resultCode, GZDoctorDetail doctorDetail) {
                if (resultCode == 0 && doctorDetail != null) {
                    MsgDetailUI.this.doctorDetail = doctorDetail;
                    refreshVideoBtnState();
                }
            }
        }, inquiryInfo.getDocId()).execute();
    }

    /**
     * Inquiry state 0 shows the input bar and hides the ended panel, and any other state does the
     * reverse. The video button is refreshed either way.
     */
    private void refreshInquiryState() {
        if (msgSessionInfo != null) {
            messageInput.setVisibility(msgSessionInfo.getInquiryState() == 0
                    ? View.VISIBLE : View.GONE);
            stopInquiryView.setVisibility(msgSessionInfo.getInquiryState() == 0
                    ? View.GONE : View.VISIBLE);
        }
        refreshVideoBtnState();
    }

    /**
     * Enables the input bar's video action only while isDoctorVideoOnline holds, so it updates
     * whenever the doctor detail or session state is refreshed.
     */
    public void refreshVideoBtnState() {
        messageInput.setVideoEnable(isDoctorVideoOnline());
    }

    /**
     * The badge stays hidden until the first successful state query, and is then shown as online
     * or offline.
     */
    public void refreshDoctorMessageState() {
        if (isDoctorMessageStateOnline()) {
            doctorStateText.setText(R.string.ask_doctor_online);
            doctorStateText.setBackgroundResource(R.drawable.bg_message_online_state);
        } else {
            doctorStateText.setText(R.string.ask_doctor_offline);
            doctorStateText.setBackgroundResource(R.drawable.bg_message_offline_state);
        }
        doctorStateText.setVisibility(View.VISIBLE);
    }

    /**
     * True only when a doctor detail is loaded, its online state is 2 or 3, the inquiry type is 1
     * and the referral-only flag is not 1. It reads inquiryInfo, which is always set before
     * doctorDetail can be.
     */
    public boolean isDoctorVideoOnline() {
        if (doctorDetail == null) {
            return false;
        }
        return (doctorDetail.getOnlineState() == 3
                || doctorDetail.getOnlineState() == 2)
                && inquiryInfo.getInquiryType() == 1
                && doctorDetail.getReferralOnly() != 1;
    }

    /**
     * Online means online state 0 together with a business state of 0 or 101; no data yet counts
     * as offline.
     */
    public boolean isDoctorMessageStateOnline() {
        if (doctorStateInfo == null) {
            return false;
        }
        return doctorStateInfo.getOnlineState() == 0
                && (doctorStateInfo.getBusinesstate() == 0 || doctorStateInfo.getBusinesstate() == 101);
    }

    /**
     * Starts a follow-up consultation. Type 1 inquiries reopen the same doctor's page when a
     * doctor is assigned, and other types go to the registration form.
     */
    @OnClick(R.id.consult_again_btn)
    public void onConsultAgainClick(View v) {
        InquiryFrom inquiryFrom =
                new InquiryFrom(getString(R.string.inquiry_from_message_again_inquiry), "1.16");
        if (inquiryInfo.getInquiryType() == 1) {
            if (hasDoctor()) {
                GZDoctorDetailUI.startActivity(getContext(), inquiryInfo.getDocId(), "", inquiryFrom);
            }
        } else {
            inquiryFrom.setFrom(getString(R.string.inquiry_from_message_again_registration));
            inquiryFrom.setFromCode("2.8");
            // The copy is stripped of all doctor fields and the condition text, with the doctor id
            // set to "0", so the registration form starts without a doctor while keeping the other
            // inquiry data.
            TxImgInquiryInfo previousInquiry = inquiryInfo.clone();
            previousInquiry.setDocUserId("0");
            previousInquiry.setDocFace("");
            previousInquiry.setDocDepartment("");
            previousInquiry.setDocId("0");
            previousInquiry.setDocName("");
            previousInquiry.setPatientCondition("");
            MsgInterviewUI.startActivity(getContext(), previousInquiry, MsgInterviewUI.TYPE_REGISTRATION_INQUIRY, inquiryFrom);
        }
    }

    /**
     * Opens the evaluation screen for the inquiry's doctor. It does nothing without a network,
     * before inquiry info is loaded, or when a comment already exists.
     */
    @OnClick(R.id.evalute_btn)
    public void onEvaluteClick(View v) {
        if (!NetworkManager.hasNet()) {
            showToast(R.string.net_error);
            return;
        }
        if (inquiryInfo == null || inquiryInfo.getHadComment() == 1) {
            return;
        }
        DoctorEvaluateInfo evaluateInfo = new DoctorEvaluateInfo();
        evaluateInfo.setDocId(String.valueOf(inquiryInfo.getDocId()));
        // The doc type is fixed at 3 for evaluations started from this screen, and the ids are
        // passed as strings.
        evaluateInfo.setDocType(3);
        evaluateInfo.setInquiryId(String.valueOf(inquiryInfo.getInquiryId()));
        evaluateInfo.setAvatarUrl(inquiryInfo.getDocFace());
        evaluateInfo.setDept(inquiryInfo.getDocDepartment());
        evaluateInfo.setTitle(inquiryInfo.getJobTitle());
        evaluateInfo.setName(inquiryInfo.getDocName());
        evaluateInfo.setInquiryType(inquiryInfo.getInquiryType());
        VideoDoctorEvaluateUI.startActivity(getContext(), evaluateInfo, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // System message notifications are re-enabled only when the whole app has gone to the
        // background, not when another screen of the app covers this one.
        if (!isAppOnForeground()) {
            getManager(MsgNotificationManager.class).showMessageNotificationEnable = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getManager(MsgNotificationManager.class).setShouldShowInnerNotification(true);
    }

    /**
     * While this screen is visible both notification paths are turned off and pending message
     * notifications are cleared; onPause turns the in-app one back on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getManager(MsgNotificationManager.class).showMessageNotificationEnable = false;
        getManager(MsgNotificationManager.class).setShouldShowInnerNotification(false);
        getManager(MsgNotificationManager.class).cancelMessageNotification();
    }

    /**
     * Formats the remaining time as HH:MM:SS. For example, 3725 s gives 01:02:05, 125 s gives
     * 00:02:05 and 45 s gives 00:00:45. The label wording then depends on inquiry type 1 or other.
     */
    private void updateCountdownText() {
        long remainingSeconds = remainingMillis / 1000;
        String countDownText;

        // Hours take the quotient by 3600, and minutes and seconds are taken from the remainder.
        if (remainingSeconds >= 3600) {
            finishTimeText.setText(getString(R.string.msg_finish_time_hour, (int) (remainingSeconds / 3600)));
            int hour = (int) (remainingSeconds / 3600);
            int min = (int) (remainingSeconds % 3600) / 60;
            int second = (int) (remainingSeconds % 3600) % 60;
            countDownText = String.format("%02d:%02d:%02d", hour, min, second);
        } else if (remainingSeconds >= 60 && remainingSeconds < 3600) {
            int min = (int) (remainingSeconds / 60);
            int second = (int) (remainingSeconds % 60);
            countDownText =  String.format("%02d:%02d:%02d", 0, min, second);
        } else {
            countDownText =  String.format("%02d:%02d:%02d", 0, 0, remainingSeconds);
        }
        if (inquiryInfo.getInquiryType() == 1) {
            finishTimeText.setText(getString(R.string.msg_finish_time_count, countDownText));
        } else {
            finishTimeText.setText(getString(R.string.msg_ask_finish_time_count, countDownText));
        }
    }

    /**
     * A doctor id of "0" means no doctor is assigned yet. This check guards every call that needs
     * a real doctor id.
     */
    private boolean hasDoctor() {
        return inquiryInfo != null && !inquiryInfo.getDocId().equals("0");
    }

    /**
     * Stores inquiry details and updates the title, buttons, timer row and evaluate button to
     * match. It is called from the initial cache load and from every cache change.
     */
    private void setInquiryInfo(@Nullable TxImgInquiryInfo inquiryInfo) {
        this.inquiryInfo = inquiryInfo;
        if (inquiryInfo == null) {
            return;
        }
        // Type 3 hides the follow-up button and re-centers the evaluate button at 142x36 dp with 8
        // dp vertical margins; other types label the follow-up button by type.
        if (inquiryInfo.getInquiryType() == 3) {
            consultAgainButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dipToPx(142f), dipToPx(36f));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, dipToPx(8f), 0, dipToPx(8f));
            evaluateButton.setLayoutParams(layoutParams);
        } else {
            consultAgainButton.setVisibility(View.VISIBLE);
            consultAgainButton.setText(getString(inquiryInfo.getInquiryType() == 1 ? R.string.inquiry_replay
                    : R.string.inquiry_replay_registration));
        }
        // Without an assigned doctor the title shows a waiting tip and the timer row is hidden,
        // because there is no deadline yet.
        if (inquiryInfo.getDocId().equals("0")) {
            if (inquiryInfo.getInquiryType() == 3) {
                nameText.setText(R.string.msg_vip_distribute_doctor_tip);
            } else {
                nameText.setText(R.string.msg_distribute_doctor_tip);
            }
            timeContainer.setVisibility(View.GONE);
        } else {
            nameText.setText(inquiryInfo.getDocName());
            // An already closed session shows the finished label and possibly the end dialog; an
            // open one asks the server for the deadline.
            if (msgSessionInfo != null && msgSessionInfo.getInquiryState() == 1) {
                showFinishedState();
                showInquiryEndDialog();
            } else {
                requestFinishTime();
            }
        }
        // For a closed, uncommented inquiry the details are fetched again from the web so the
        // evaluate button reflects any comment made elsewhere. A null reply keeps the previous
        // info and leaves the button unchanged.
        if (msgSessionInfo != null && msgSessionInfo.getInquiryState() == 1 && inquiryInfo.getHadComment() == 0) {
            msgManager.getMsgInquiryInfoCache().doFromWeb(Long.parseLong(inquiryInfo.getInquiryId()), new MsgInquiryInfoCache.OnGetMsgInquiryInfoCacheListener() {
                @Override
                public void onGetMsgInquiryInfoCache(long id, @Nullable TxImgInquiryInfo inquiryInfo) {
                    if (inquiryInfo != null) {
                        MsgDetailUI.this.inquiryInfo = inquiryInfo;
                    }
                    updateEvaluateButton(inquiryInfo);
                }
            });
        } else {
            updateEvaluateButton(inquiryInfo);
        }
    }

    /**
     * Shows the timer row with its icon hidden and the ended label, worded by inquiry type. It
     * needs inquiryInfo to be set.
     */
    private void showFinishedState() {
        timeContainer.setVisibility(View.VISIBLE);
        timeDrawable.setVisibility(View.GONE);
        if (inquiryInfo.getInquiryType() == 1) {
            finishTimeText.setText(R.string.msg_have_finish);
        } else {
            finishTimeText.setText(R.string.msg_ask_have_finish);
        }
    }
    /**
     * Decodes the image off the loader's caches, then writes it as a file on a background thread
     * and reports 0 or -1 through the listener on the UI thread. The data argument is always null.
     */
    private void saveImageFromPath(String path, final String targetPath,final OnResultListener listener) {
        ImageLoader loader = ImageLoader.getInstance();

        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(path);
        // Large pictures are decoded to fit within 2000x2000 while keeping their aspect ratio,
        // which limits the size of the sent file.
        builder.setImageLoadSize(new ImageLoadSize(2000, 2000, ImageScaleType.CENTER_INSIDE));
        builder.setMemoryCacheEnable(false);
        builder.setDiskCacheEnable(false);
        loader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadFailed(final String uri) {
                listener.onResult(-1,null);
            }

            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource bitmapSource, final Bitmap bitmap) {
                new MyAsyncTask<String>(){
                    @Override
                    protected void runOnBackground(AsyncResult<String> asyncResult) {

                        // Saves at quality 90; a false return becomes a null result, which is
                        // reported as failure.
                        if(BitmapUtils.saveImage(bitmap, targetPath, 90)){
                            asyncResult.setData(targetPath);
                        }else{
                            asyncResult.setData(null);
                        }
                    }

                    @Override
                    protected void runOnUIThread(AsyncResult<String> asyncResult) {
                        if(asyncResult.getData()!=null){
                            listener.onResult(0, null );
                        }else{
                            listener.onResult(-1,null);
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Message types 1, 2, 3, 4 and 8 count only when they were not sent by the current user. This
     * decides both the finish-time request in onNewMsg and the suppression of the end dialog.
     */
    private boolean shouldNotifyMsg(MsgInfo msgInfo) {
        return (msgInfo.getMsgType() == 2
                || msgInfo.getMsgType() == 1
                || msgInfo.getMsgType() == 3
                || msgInfo.getMsgType() == 4
                || msgInfo.getMsgType() == 8)
                && msgInfo.getSenderId() != pesUserManager.getUid();
    }

    /**
     * Disables the button and shows the already-evaluated label when a comment exists, and
     * otherwise enables it; null info leaves it as it was.
     */
    private void updateEvaluateButton(@Nullable TxImgInquiryInfo inquiryInfo) {
        if (inquiryInfo == null) {
            return;
        }
        if (inquiryInfo.getHadComment() == 1) {
            evaluateButton.setEnabled(false);
            evaluateButton.setText(R.string.inquiry_yet_evaluate);
        } else {
            evaluateButton.setEnabled(true);
            evaluateButton.setText(R.string.inquiry_evalute_doctor);
        }
    }
}
