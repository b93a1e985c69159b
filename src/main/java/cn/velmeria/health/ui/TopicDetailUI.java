/*
 * Shows one doctor-consultation topic: a list header with the asker's details, description and
 * photos, a list of doctor replies through DoctorReplayListAdapter, and a footer with related
 * questions and a "solution useless" button. onCreate reads the topic id, clears any pending
 * new-reply marker, builds the views and adapter, then starts three independent requests: the
 * question lookup, the topic details and the VIP info. The question and topic callbacks can return
 * in either order, so both read the shared isMyTopic and topicInfo fields and the own-topic views
 * appear whichever one finishes last. The adapter's accept and ask-again callbacks start dialogs
 * and requests whose limits come from VIP info and per-user preference counters.
 */
package cn.velmeria.health.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.DoctorReplayListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.AdvancedAskTipDialog;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.DoctorReplyInfo;
import cn.velmeria.health.entity.InquireInfo;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.entity.TopicImgInfo;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UserVIPManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.NetWorkUtils;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;

/**
 * 话题详情页
 */
public class TopicDetailUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, DoctorReplayListAdapter.OnAcceptBtnClickListener, DoctorReplayListAdapter.OnAskAgainBtnClickListener, UserVIPManager.OnQueryVIPInfoCallback, DoctorManager.OnGetQuestionCallback, DoctorManager.OnGetTopicCallback {
    private final String TAG = TopicDetailUI.class.getSimpleName();

    /** 数据key，话题id */
    public static final String EXTRA_DATA_KEY_TID = "cn.velmeria.health.ui.extra_data_key_tid";
    /** 数据key，是否为我的话题 */
    public static final String EXTRA_DATA_KEY_IS_MY_TOPIC = "cn.velmeria.health.ui.extra_data_key_is_my_topic";

    /** actionBar */
    private HActionBar actionBar;
    /** 空提示文本控件 */
    private TextView emptyTipText;
    /** listview */
    private ListView listView;
    /** 话题类型文本控件 */
    private TextView topicTypeText;
    /** 高级提问图标控件 */
    ImageView advanceTopicIcon;
    /** 性别，年龄文本控件 */
    private TextView sexAgeText;
    /** 提问时间文本控件 */
    private TextView dateText;
    /** 问题描述文本控件 */
    private TextView topicDescText;
    /** 就医状态文本控件 */
    private TextView seeDoctorStateText;
    /** 病程 */
    private RelativeLayout durationLayout;
    private TextView durationText;
    /** 诊断 */
    private RelativeLayout diagnosisLayout;
    private TextView diagnosisText;
    /** 图片列表 */
    private LinearLayout topicPicList;
    /** 无采纳 */
    private RelativeLayout noSolutionLayout;
    private TextView noSolutionTipText;
    private RelativeLayout useAdvancedAskLayout;
    private TextView residueDegreeText;
    private TextView useAdvancedAskTipText;
    /** 相关问答列表 */
    LinearLayout relatedQaaList;
    private RelativeLayout solutionUserlessLayout;
    /** 解决方案无用按钮 */
    Button solutionUserlessBtn;
    /** 更多按钮 */
    private Button moreBtn;
    /** 再次提问输入框 */
    private LinearLayout askAgainSendLayout;
    EditText askAgainInput;
    /** 再次提问发送按钮 */
    private Button askAgainSendBtn;

    /** 高级提问提示对话框 */
    private AdvancedAskTipDialog advancedAskTipDialog;
    /** 进度条对话框 */
    private CustomProgressDialog progressDialog;

    /** 解决方案列表适配器 */
    DoctorReplayListAdapter replyAdapter;
    /** 解决方案列表 */
    ArrayList<DoctorReplyInfo> doctorReplies;

    /** 话题id */
    int topicId;
    /**
     * Format string read in initIntentData and filled with the remaining advanced-question count,
     * first with 0 in initHeaderView and later with the real number when VIP info arrives.
     */
    private String residueDegreeFormat;
    /** 是否是我的话题 */
    private boolean isMyTopic = false;
    /** 是否正在再次提问，默认为false */
    boolean isAskingAgain = false;
    /** 是否正在采纳 */
    boolean isAccepting = false;
    /** 已点击的再次提问索引 */
    int askAgainIndex = 0;

    /** 话题详情数据 */
    private AppTopicInfo topicInfo;
    /** VIP用户信息 */
    private UserVIPInfo userVipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // initIntentData must run first: initHeaderView formats residueDegreeFormat and
        // initAdapter passes topicId to the adapter. The three loads start only after the adapter
        // exists because their callbacks write to replyAdapter.
        initIntentData();
        initViews();
        initListeners();
        initAdapter();
        loadQuestion();
        loadTopic();
        loadVipInfo();
        registerVipReceiver();
    }

    /**
     * 初始化Intent传入的数据
     */
    private void initIntentData(){
        // A missing extra gives 0, which is then used as the topic id in every request and
        // preference key below.
        topicId = getIntent().getIntExtra(EXTRA_DATA_KEY_TID, 0);
        residueDegreeFormat = getString(R.string.ask_doctor_use_residue_degree);

        // The per-topic flag is cleared at once, so the messages and counter update below run only
        // on the first open after the flag was set.
        if(HealthPreferences.getBooleanValue("topic_is_new_reply_" + topicId, false)){
            HealthPreferences.setBooleanValue("topic_is_new_reply_" + topicId, false);
            MessageSender.sendEmptyMessage(9);
            Message message = new Message();
            message.what = 15;
            message.arg1 = topicId;
            MessageSender.sendMessage(message);

            // The per-user unread counter drops by one; only when the stored value was 1 (now 0)
            // is the zero-count broadcast sent, e.g. 3 becomes 2 with no broadcast, 1 becomes 0
            // and broadcasts.
            int uid = PesLoginManager.getInstance().getUid();
            int count = HealthPreferences.getIntValue("new_doctor_reply_unread_count_" + uid, 0);
            HealthPreferences.setIntValue("new_doctor_reply_unread_count_" + uid, count-1);
            if(count == 1){
                Intent updateIntent = new Intent("com.health.action.action.update.new.reply.num");
                updateIntent.putExtra("unread_num", 0);
                sendBroadcast(updateIntent);
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews(){
        actionBar = (HActionBar)findViewById(R.id.activity_topic_detail_actionbar);
        emptyTipText = (TextView)findViewById(R.id.activity_topic_detail_empty_tip);
        listView = (ListView)findViewById(R.id.activity_topic_detail_list);
        // A null divider with zero height leaves reply rows with no separator lines.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        askAgainSendLayout = (LinearLayout)findViewById(R.id.activity_topic_detail_ask_again_send_layout);
        askAgainInput = (EditText)findViewById(R.id.activity_topic_detail_ask_again_send_inputet);
        askAgainSendBtn = (Button)findViewById(R.id.activity_topic_detail_ask_again_sendbtn);

        // Header and footer are added here, before initAdapter calls setAdapter, since older
        // ListView versions reject addHeaderView after an adapter is set.
        initHeaderView();
        initFooterView();
    }

    /**
     * 初始化头部view
     */
    private void initHeaderView(){
        View headerView = getLayoutInflater().inflate(R.layout.layout_topic_detail_header, null);

        topicTypeText = (TextView)headerView.findViewById(R.id.activity_topic_detail_topic_typetv);
        advanceTopicIcon = (ImageView)headerView.findViewById(R.id.activity_topic_detail_advance_topic_icon);
        sexAgeText = (TextView)headerView.findViewById(R.id.activity_topic_detail_sex_age);
        dateText = (TextView)headerView.findViewById(R.id.activity_topic_detail_date);
        topicDescText = (TextView)headerView.findViewById(R.id.activity_topic_detail_topic_desc);
        seeDoctorStateText = (TextView)headerView.findViewById(R.id.activity_topic_detail_see_doctor_statetv);
        durationLayout = (RelativeLayout)headerView.findViewById(R.id.activity_topic_detail_duration_layout);
        durationText = (TextView)headerView.findViewById(R.id.activity_topic_detail_durationtv);
        diagnosisLayout = (RelativeLayout)headerView.findViewById(R.id.activity_topic_detail_diagnosis_layout);
        diagnosisText = (TextView)headerView.findViewById(R.id.activity_topic_detail_diagnosistv);
        topicPicList = (LinearLayout)headerView.findViewById(R.id.activity_topic_detail_topic_pic_list);

        noSolutionLayout = (RelativeLayout)headerView.findViewById(R.id.activity_topic_detail_no_solution_layout);
        noSolutionTipText = (TextView)headerView.findViewById(R.id.activity_topic_detail_no_solution_tiptv);
        useAdvancedAskTipText = (TextView)headerView.findViewById(R.id.activity_topic_detail_use_advance_ask_tiptv);
        useAdvancedAskLayout = (RelativeLayout)headerView.findViewById(R.id.activity_topic_detail_use_advanced_asklayout);
        residueDegreeText = (TextView)headerView.findViewById(R.id.activity_add_topic_success_residue_degreetv);

        // Shows a count of 0 until OnQueryVIPInfoChange supplies the real value.
        residueDegreeText.setText(String.format(residueDegreeFormat, 0));
        listView.addHeaderView(headerView);
    }

    /**
     * 初始化尾部
     */
    private void initFooterView(){
        View footerView = getLayoutInflater().inflate(R.layout.layout_topic_detail_footer, null);

        relatedQaaList = (LinearLayout)footerView.findViewById(R.id.activity_topic_detail_related_qaa_list);
        solutionUserlessLayout = (RelativeLayout)footerView.findViewById(R.id.activity_topic_detail_solution_userless_layout);
        solutionUserlessBtn = (Button)footerView.findViewById(R.id.activity_topic_detail_solution_userlessbtn);
        moreBtn = (Button)footerView.findViewById(R.id.activity_topic_detail_morebtn);
        listView.addFooterView(footerView);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter(){
        doctorReplies = new ArrayList<DoctorReplyInfo>();
        // The adapter starts on this empty list; onGetTopicStateChanged later swaps in the
        // server's replies through setData.
        replyAdapter = new DoctorReplayListAdapter(this, doctorReplies, topicId);
        replyAdapter.setOnAcceptBtnClickListener(this);
        replyAdapter.setOnAskAgainBtnClickListener(this);
        listView.setAdapter(replyAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners(){
        moreBtn.setOnClickListener(this);
        askAgainSendBtn.setOnClickListener(this);
        // The touch listener on the list hides the ask-again bar whenever the user touches the
        // replies.
        listView.setOnTouchListener(this);
        useAdvancedAskLayout.setOnClickListener(this);
        solutionUserlessBtn.setOnClickListener(this);
    }

    /**
     * 通过话题ID获取问答信息
     */
    private void loadQuestion(){
        // The result goes to onGetQuestionStateChanged, which treats a non-null question as
        // meaning the topic is the current user's.
        DoctorManager.getInstance().getQuestionByTid(topicId, this);
    }

    /**
     * 获取话题详情数据
     */
    private void loadTopic(){
        DoctorManager.getInstance().getTopic("", topicId, this);
    }

    /**
     *  获取vip用户信息
     */
    final void loadVipInfo(){
        // The returned userVipInfo decides whether the advanced-ask tap sends a question and how
        // many ask-agains are allowed.
        UserVIPManager.getInstance().queryVIPInfo(this);
    }

    /**
     * 注册VIP信息重载广播，用于更新用户VIP信息
     */
    private void registerVipReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.health.action.reload.vip.info");
        // Registered once here and unregistered in onDestroy, so each onCreate pairs with exactly
        // one unregister.
        registerReceiver(vipReloadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(vipReloadReceiver);
    }

    @Override
    public void onGetTopicStateChanged(int retCode, AppTopicInfo topicInfo, String retMsg) {
        // The action bar's progress function is removed whatever the result, so it never stays
        // after the request finishes.
        if(actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)){
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }

        // Only retCode 1 with a non-null topic fills the page; any other code, or 1 with a null
        // topic, shows the empty tip and the server message.
        if(retCode == 1){
            if(topicInfo != null){
                listView.setVisibility(View.VISIBLE);
                this.topicInfo = topicInfo;
                // topicInfo must be assigned first because loadRelatedTopics and fillTopicInfo
                // both read the field.
                loadRelatedTopics();
                fillTopicInfo();

                // This local list shadows the field; assigning it to this.doctorReplies matters
                // because submitAskAgain reads reply ids from the field by askAgainIndex.
                ArrayList<DoctorReplyInfo> doctorReplies = topicInfo.getDoctorReply();
                if(doctorReplies != null && doctorReplies.size() > 0){
                    this.doctorReplies = doctorReplies;
                    replyAdapter.setData(this.doctorReplies);
                    replyAdapter.notifyDataSetChanged();

                    // isMyTopic is only set by the question callback; if that result arrives
                    // after this one, it applies the own-topic branches itself.
                    if(isMyTopic){
                        solutionUserlessLayout.setVisibility(View.VISIBLE);

                        // Only topic states 1 and 3 leave the "useless" button active; every other
                        // state disables it and greys its text.
                        if(!(topicInfo.getState() == 1 || topicInfo.getState() == 3)){
                            solutionUserlessBtn.setEnabled(false);
                            solutionUserlessBtn.setTextColor(Color.parseColor("#dddddd"));
                        }
                    }
                }else{
                    // With no replies the useless-solution footer is hidden and the no-solution
                    // header block shown instead.
                    solutionUserlessLayout.setVisibility(View.GONE);
                    noSolutionLayout.setVisibility(View.VISIBLE);

                    // The advanced-ask offer appears only for the user's own topic when it is not
                    // already type 1, the advanced type marked in fillTopicInfo.
                    if(this.topicInfo.getTypeId() != 1 && isMyTopic){
                        useAdvancedAskTipText.setVisibility(View.VISIBLE);
                        useAdvancedAskLayout.setVisibility(View.VISIBLE);
                    }

                    if(isMyTopic){
                        noSolutionTipText.setText(getString(R.string.ask_doctor_my_topic_no_solution));
                    }else{
                        noSolutionTipText.setText(getString(R.string.ask_doctor_other_topic_no_solution));
                    }
                }
                // The adapter receives the topic state even when there are no replies.
                replyAdapter.setTopicState(topicInfo.getState());
            }else{
                emptyTipText.setVisibility(View.VISIBLE);
                showToast(retMsg);
            }
        }else{
            emptyTipText.setVisibility(View.VISIBLE);
            showToast(retMsg);
        }
    }

    /**
     * 填充头部的话题信息
     */
    private void fillTopicInfo(){
        if(topicInfo.getTypeId() == 1){// 高级提问
            advanceTopicIcon.setVisibility(View.VISIBLE);
        }

        // Builds "(sex age)": sex 1 gives the male string and any other value the female one; an
        // age "30" gets the years-of-age text appended, while an age that already contains that
        // text is left as is.
        StringBuffer buffer = new StringBuffer("(");

        if(topicInfo.getSex() == 1){
            buffer.append(getString(R.string.sex_male));
        }else{
            buffer.append(getString(R.string.sex_female));
        }
        buffer.append(" ");
        buffer.append(topicInfo.getAge());
        if(!topicInfo.getAge().contains(getString(R.string.years_of_age))){
            buffer.append(getString(R.string.years_of_age));
        }
        buffer.append(")");
        sexAgeText.setText(buffer.toString());
        dateText.setText(topicInfo.getCreateOn());

        // isTreat 0 shows "no" and every other value "yes".
        String seeDoctorState = getString(R.string.yes);
        if(topicInfo.getIsTreat() == 0){// 没有就医过
            seeDoctorState = getString(R.string.no);
        }
        seeDoctorStateText.setText(seeDoctorState);
        topicDescText.setText(topicInfo.getMainBody());

        // isTreat 1 shows the diagnosis row; every other value, 0 included, shows the duration row
        // instead.
        if(topicInfo.getIsTreat() == 1){//就过医
            durationLayout.setVisibility(View.GONE);
            diagnosisLayout.setVisibility(View.VISIBLE);
            // A null or empty result hides only the text; the diagnosis row itself stays visible.
            if(topicInfo.getTreatResult() != null && !"".equals(topicInfo.getTreatResult())){
                diagnosisText.setText(topicInfo.getTreatResult());
            }else{
                diagnosisText.setVisibility(View.GONE);
            }
        }else{
            diagnosisLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
            durationText.setText(topicInfo.getDuration());
        }

        fillTopicImages();
    }

    /**
     * 填充话题图片列表
     */
    private void fillTopicImages(){
        ArrayList<TopicImgInfo> imgInfos = topicInfo.getTopicImgInfos();
        if(imgInfos != null && imgInfos.size() > 0){
            // Paths are the topic image folder plus the index ("…0", "…1"), the same strings
            // loadTopicImage uses as cache keys and download targets, so the click listener opens
            // the downloaded files.
            ArrayList<String> imgFilePaths = new ArrayList<String>();
            for(int i=0; i < imgInfos.size(); i++){
                imgFilePaths.add(SdManager.getInstance().getTopicImgPath(topicInfo.getTopicId())+i);
            }

            for (int i = 0; i < imgInfos.size(); i++) {
                AsyncImageView imageView = new AsyncImageView(this);
                // Images are 56.67dp squares with a 6.67dp spacer between them and none after the
                // last, so three images add five child views.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(dipToPx(56.67f), dipToPx(56.67f)));
                loadTopicImage(imageView, imgInfos.get(i), i);
                topicPicList.addView(imageView);

                if(i != imgInfos.size()-1){
                    View view = new View(this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(dipToPx(6.67f), dipToPx(56.67f)));
                    topicPicList.addView(view);
                }

                // Each listener gets the full path list plus its own index, so the viewer can open
                // at the tapped image.
                imageView.setOnClickListener(new TopicImageClickListener(this, imgFilePaths, i));
            }
        }else{
            // Without images the strip is hidden rather than left empty.
            topicPicList.setVisibility(View.GONE);
        }
    }

    /**
     * 加载话题图片
     * @param imageView 图片控件
     * @param imgInfo 图片信息
     * @param index 图片索引
     */
    private void loadTopicImage(AsyncImageView imageView, TopicImgInfo imgInfo, int index){
        String url = imgInfo.getImgUrl();
        // A null, empty or literal "null" url skips downloading and shows the default picture.
        if(url != null && !"".equals(url) && !"null".equals(url)){
            String fileName = "" + index;
            String savePath = SdManager.getInstance().getTopicImgPath(topicInfo.getTopicId());
            // The cache key equals the file path built in fillTopicImages; the "_top" suffix is
            // added to it and disk caching is off, so the download handler's file in savePath is
            // the stored copy.
            String cacheKey = savePath + fileName;
            AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(cacheKey);
            params.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
            params.setLoadfailDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
            params.setImgProcesser(new TopicImageProcesser(this));
            params.setCacheKeySuffix("_top");
            params.setDiskCacheEnable(false);// 不保存到磁盘缓存
            params.setDownloadHandler(new TopicImageDownloadHandler(this, url, fileName, savePath));
            imageView.loadImage(params);
        }else{
            imageView.setImageResources(R.drawable.ic_default_pic);
        }
    }

    /**
     * 加载相关问答
     */
    private void loadRelatedTopics(){
        // Uses the topic's main body as the query text; results go to RelatedTopicListCallback,
        // which holds this activity.
        DoctorManager.getInstance().getRelatedTopicList("", topicInfo.getMainBody(), 1, 3, new RelatedTopicListCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_topic_detail_ask_again_sendbtn:// 提交再次提问
                submitAskAgain();
                break;
            case R.id.activity_topic_detail_solution_userlessbtn:
                // Enter type 2 opens the add-topic-success screen, and openAddTopicSuccess
                // finishes this screen.
                openAddTopicSuccess(2);
                break;
            case R.id.activity_topic_detail_morebtn:
                // Both hot-word extras carry the topic's main body, with enter type 0.
                Intent intent = new Intent(this, RelatedTopicListUI.class);
                intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", topicInfo.getMainBody());
                intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", topicInfo.getMainBody());
                intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", 0);
                startActivity(intent);
                break;
            case R.id.activity_topic_detail_use_advanced_asklayout:
                // Sends only when VIP info has loaded and its advanced-question count is non-zero;
                // otherwise, including before VIP info arrives, the tip dialog explains the
                // feature.
                if(userVipInfo != null && userVipInfo.getAdvQuestionNumber() != 0){//有高级提问机会
                    sendAdvanceQuestion();
                }else{
                    showAdvancedAskTip();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list still scroll and handle clicks after the input bar is
        // hidden.
        if(askAgainSendLayout.getVisibility() == View.VISIBLE){
            CommonUtils.hideSoftPad(this);
            askAgainSendLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open ask-again bar and consumes the key; a second back reaches the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && askAgainSendLayout.getVisibility() == View.VISIBLE){
            CommonUtils.hideSoftPad(this);
            askAgainSendLayout.setVisibility(View.GONE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示高级提问提示对话框
     */
    private void showAdvancedAskTip(){
        // Created on first use and reused for later taps.
        if(advancedAskTipDialog == null){
            advancedAskTipDialog = new AdvancedAskTipDialog(this);
        }
        advancedAskTipDialog.show();
    }

    /**
     * 高级提问
     */
    private void sendAdvanceQuestion(){
        showProgressDialog();
        // The progress dialog is shown before the request so the user sees it until the callback
        // arrives.
        DoctorManager.getInstance().advanceQuestion(topicId, new TopicDetailAdvanceQuestionCallback(this));
    }

    /**
     * 打开发布话题成功界面
     * @param enterType 进入类型
     */
    private void openAddTopicSuccess(int enterType){
        // finish() after starting the next screen removes this one from the back stack.
        Intent intent = new Intent(this, AddTopicSuccessUI.class);
        intent.putExtra("cn.velmeria.health.ui.extra_data_docotor_id", topicInfo.getMemberId());
        intent.putExtra("cn.velmeria.health.ui.extra_data_topic_desc", topicInfo.getMainBody());
        intent.putExtra("cn.velmeria.health.ui.extra_data_topic_id", topicId);
        intent.putExtra("cn.velmeria.health.ui.extra_enter_type", enterType);
        startActivity(intent);
        finish();
    }

    /**
     * 提交再次提问
     */
    private void submitAskAgain(){
        // isAskingAgain is set only once a request is actually sent, so repeated taps while it is
        // pending do nothing.
        if(!isAskingAgain){
            CommonUtils.hideSoftPad(this);
            askAgainSendLayout.setVisibility(View.GONE);

            String content = askAgainInput.getText().toString().trim();
            // The trimmed text needs at least 10 characters; "  headache  " trims to 8 and only
            // shows the too-short toast.
            if(!"".equals(content) && content.length() >= 10){
                showProgressDialog();
                isAskingAgain = true;
                String localIp = NetWorkUtils.getLocalIpAddress(this);
                // The reply id comes from the reply chosen in onAskAgainBtnClicked through
                // askAgainIndex; AskAgainCallback receives the sent content.
                DoctorManager.getInstance().askAgain(topicId, doctorReplies.get(askAgainIndex).getReplyId(), content, localIp, new AskAgainCallback(this, content));
            }else{
                showToast(getString(R.string.ask_doctor_desc_too_short));
            }
        }
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog(){
        // Created lazily with an empty message and reused for every later request.
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("");
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    final void dismissProgressDialog(){
        // Cancels only while the activity is alive and the dialog is showing; it is
        // package-visible, so code in this package outside the class can call it.
        if(!isActivityDestroyed() && progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    /** 重新加载VIP信息 */
    private BroadcastReceiver vipReloadReceiver = new VipInfoReloadReceiver(this);

    @Override
    public void OnQueryVIPInfoChange(UserVIPInfo userVipInfo) {
        // A null result is ignored and the last known VIP info and count stay in place.
        if(userVipInfo != null){
            this.userVipInfo = userVipInfo;
            residueDegreeText.setText(String.format(residueDegreeFormat, userVipInfo.getAdvQuestionNumber()));
        }
    }

    @Override
    public void onGetQuestionStateChanged(QuestionInfo question) {
        // A non-null question marks the topic as the user's; if topicInfo already arrived,
        // showMyTopicViews applies what onGetTopicStateChanged skipped, otherwise that callback
        // handles it.
        if(question != null){
            isMyTopic = true;
            replyAdapter.setIsMyTopic(true);
            topicTypeText.setText(getString(R.string.ask_doctor_my_topic));
            if(topicInfo != null){
                showMyTopicViews();
            }
        }else{
            topicTypeText.setText(getString(R.string.ask_doctor_other_topic));
        }
    }

    /**
     * Shows the own-topic views when the topic loaded before the question result.
     */
    private void showMyTopicViews(){
        // Mirrors the own-topic branches of onGetTopicStateChanged, so both places must change
        // together.
        ArrayList<DoctorReplyInfo> replies = topicInfo.getDoctorReply();
        if(replies != null && replies.size() > 0){
            solutionUserlessLayout.setVisibility(View.VISIBLE);
            if(!(topicInfo.getState() == 1 || topicInfo.getState() == 3)){
                solutionUserlessBtn.setEnabled(false);
                solutionUserlessBtn.setTextColor(Color.parseColor("#dddddd"));
            }
        }else{
            if(topicInfo.getTypeId() != 1){
                useAdvancedAskTipText.setVisibility(View.VISIBLE);
                useAdvancedAskLayout.setVisibility(View.VISIBLE);
            }
            noSolutionTipText.setText(getString(R.string.ask_doctor_my_topic_no_solution));
        }
    }

    @Override
    public void onAskAgainBtnClicked(int index) {
        // Counts this reply's inquiries of type 1; for inquiry types [1, 2, 1] askAgainCount is 2.
        ArrayList<InquireInfo> inquireInfos = topicInfo.getDoctorReply().get(index).getInquires();

        int askAgainCount = 0;
        for(int i=0; i < inquireInfos.size(); i++){
            if(inquireInfos.get(i).getTypeId() == 1){
                askAgainCount++;
            }
        }

        // Without VIP info or membership (is VIP 0), the user may ask again once per reply.
        if(userVipInfo == null || userVipInfo.getIsVIP() != 0){// 普通用户只允许提问一次
            // In this branch one existing type-1 inquiry on the reply already blocks another.
            if(askAgainCount > 0){
                showToast(R.string.ask_doctor_ask_again_num_not_enough_tip);
                return;
            }
        }else if(userVipInfo.getQuestionAddNumber() == askAgainCount){// vip用户加问次数已用完
            showToast(R.string.ask_doctor_ask_again_num_not_enough_tip);
            return;
        }

        // The input bar opens with the keyboard, and the index is stored for submitAskAgain.
        askAgainSendLayout.setVisibility(View.VISIBLE);
        CommonUtils.showSoftInput(this, askAgainInput);
        askAgainIndex = index;
    }

    @Override
    public void onAcceptBtnClicked(final int index) {
        // isAccepting is set in appraiseReply, so no second dialog opens while an accept request
        // is pending.
        if(!isAccepting){
            // Under the daily limit the confirm dialog's positive button passes the reply index to
            // AcceptConfirmClickListener; over it, only an informational dialog appears.
            if(checkAcceptLimit()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.ask_doctor_is_accept_this_solution));
                builder.setMessage(getString(R.string.ask_doctor_is_accept_this_solution_tip));
                builder.setNegativeButton(getString(R.string.cancle), new AcceptCancelClickListener(this));
                builder.setPositiveButton(getString(R.string.ask_doctor_accept), new AcceptConfirmClickListener(this, index));
                builder.create();
                builder.show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ask_doctor_no_accept_num);
                builder.setMessage(R.string.ask_doctor_no_accept_num_tip);
                builder.setNegativeButton(R.string.ask_doctor_i_see, new AcceptNoticeClickListener(this));
                builder.create();
                builder.show();
            }
        }
    }

    /**
     * 检测是否超过每天5次限制
     * @return true，表示没超过；false表示超过
     */
    private boolean checkAcceptLimit(){
        // The last-accept time and count are kept per uid. A new day later than the stored time
        // resets the time to now and the count to 0; otherwise a count of 5 or more refuses, e.g.
        // 4 allows and 5 refuses. This method never raises the count itself.
        long lastDate = HealthPreferences.getLongValue("last_accept_doctor_reply_time_"+PesLoginManager.getInstance().getUid(), 0L);
        if(!DateUtils.isSameDay(lastDate, System.currentTimeMillis()) && System.currentTimeMillis() > lastDate){
            HealthPreferences.setLongValue("last_accept_doctor_reply_time_"+PesLoginManager.getInstance().getUid(), System.currentTimeMillis());
            HealthPreferences.setIntValue("accept_doctor_reply_num_"+PesLoginManager.getInstance().getUid(), 0);
        }else{// 同一天
            int count = HealthPreferences.getIntValue("accept_doctor_reply_num_"+PesLoginManager.getInstance().getUid(), 0);
            if(count >= 5){
                return false;
            }
        }
        return true;
    }

    /**
     * 采纳
     * @param index 回复索引
     */
    final void appraiseReply(int index){
        // The flag and progress dialog are set before the request so the accept dialog can't start
        // a second one.
        isAccepting = true;
        showProgressDialog();

        // The reply comes from topicInfo's list at the same index the adapter reported, and
        // AppraiseCallback receives that index.
        DoctorReplyInfo replyInfo = topicInfo.getDoctorReply().get(index);
        DoctorManager.getInstance().appraise(topicId, replyInfo.getReplyId(), replyInfo.getMemberId(), replyInfo.getRealName(), replyInfo.getMainBody(), new AppraiseCallback(this, index));
    }
}
