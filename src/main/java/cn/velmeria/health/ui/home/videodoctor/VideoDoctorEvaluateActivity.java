/*
 * Lets the user rate a finished video consultation. The doctor's details arrive as a Parcelable
 * extra, and the user sets a star score, writes advice of up to 200 characters and taps tags.
 * Submit sends everything through VideoDoctorManager. Tags are fetched asynchronously at the end
 * of onCreate. After that, the advice text decides which tags are checked: tapping a tag edits the
 * text, and each text change re-derives every tag's state from it. Leaving by back or the action
 * bar goes through a confirm dialog, and finish plays a slide-out only when the screen was opened
 * with an animation.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.health39.EvaluateTagRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewAdapter;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.health.view.CommonTagView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature : 视频问诊评价界面
 */
public class VideoDoctorEvaluateActivity extends SystemBarTintActivity implements HActionBar.OnActionBarClickListener {
    /**
     * Extra key for the boolean that says the screen was launched with the bottom-in transition;
     * bindData reads it back into animated, which finish uses again.
     */
    private static final String ANIMATION_EXTRA_KEY = "key_animation";

    @FindViewById(R.id.activity_service_evaluate_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_service_evaluate_avatar)
    private AsyncImageView avatarView;
    @FindViewById(R.id.activity_service_evaluate_name)
    private TextView nameTv;
    @FindViewById(R.id.activity_service_evaluate_dept)
    private TextView deptTv;
    @FindViewById(R.id.activity_service_evaluate_call_time_length_ll)
    private LinearLayout callTimeLengthLayout;
    @FindViewById(R.id.activity_service_evaluate_call_time_length)
    private TextView callTimeLengthTv;
    @FindViewById(R.id.activity_service_evaluate_evaluated_state_rb)
    private RatingBar scoreRatingBar;
    @FindViewById(R.id.activity_service_evaluate_evaluated_advice_et)
    private EditText adviceEt;
    @FindViewById(R.id.activity_service_evaluate_evaluated_advice_size_tv)
    private TextView adviceSizeTv;
    @FindViewById(R.id.activity_service_evaluate_linear)
    private LinearLayout contentLayout;
    @FindViewById(R.id.evaluate_tag_view)
    private CommonTagView tagView;
    @FindViewById(R.id.activity_service_evaluate_scrollview)
    private ScrollView scrollView;
    @FindViewById(R.id.activity_service_evaluate_noname)
    private CheckableImageView noNameCheckView;
    @FindViewById(R.id.activity_service_evaluate_submit)
    private TextView submitTv;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;    //manager 管理类
    private DoctorEvaluateInfo doctorInfo;  //评价的医生信息
    /**
     * Advice limit: the counter turns red at this length, and longer text is cut back to exactly
     * this many characters.
     */
    private static final int ADVICE_MAX_LENGTH = 200;   //评价字数
    private List<TagViewInfo> tagList;
    private TagViewAdapter tagAdapter;
    private boolean animated;
    /**
     * inquiryId, docId and docType are copied from doctorInfo in bindData and sent unchanged on
     * submit; they stay null or 0 when the extra is missing.
     */
    private String inquiryId;
    private String docId;
    private int docType;

    //评价文本改变监听
    private TextWatcher adviceTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Over-long text is not cut at once: a toast shows, and 200 ms later the text is
            // trimmed to its first 200 characters with the cursor at the end. The re-check inside
            // the Runnable skips trimming if the user has deleted enough in the meantime. The
            // setText there runs this watcher again, which then sees length 200 and posts nothing.
            if (s.length() > ADVICE_MAX_LENGTH) {
                showToast(getString(R.string.service_evaluate_input_length_tips));
                adviceEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adviceEt.getText().length() > ADVICE_MAX_LENGTH) {
                            adviceEt.setText(adviceEt.getText().toString().substring(0, ADVICE_MAX_LENGTH));
                            adviceEt.setSelection(ADVICE_MAX_LENGTH);
                        }
                    }
                }, 200);
            }
            // Re-marks the tags after every edit, including the edits made by tag clicks. It is
            // skipped until tags have loaded, which keeps updateTagStatus from reading index 0 of
            // an empty list.
            if (tagList.size() > 0) {
                updateTagStatus();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length is read from the EditText, and the colour switches at exactly 200: 199 keeps
            // the normal colour, and 200 or more shows red.
            int length = adviceEt.getText().length();
            if (length < ADVICE_MAX_LENGTH) {
                adviceSizeTv.setTextColor(getResources().getColor(R.color.service_evaluate_advice));
            } else {
                adviceSizeTv.setTextColor(Color.RED);
            }
            adviceSizeTv.setText(String.format(getResources().getString(R.string.service_evaluate_advice_size), length));
        }
    };

    //提交评价
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A score of 0 blocks submission. Empty advice is replaced by a fixed string resource,
            // so the request always carries text. Result 0 shows success and closes the screen;
            // any other code keeps it open so the user can submit again.
            if (checkScoreSet()) {
                showIndeterminateProgressDialog();
                String adviceText = getAdviceText();
                if (TextUtils.isEmpty(adviceText)) {
                    adviceText = getString(R.string.service_evaluate_advice_nothing);
                }
                // The anonymous type sent is 2 when the anonymous box is checked and 1 otherwise;
                // the score is the truncated integer rating.
                videoDoctorManager.addForDoctorComment(adviceText, inquiryId,
                        getScore(), docId, docType, getAnonymousType(), new VideoDoctorManager.OnResultListener() {
                            @Override
                            public void onResult(int result) {
                                dismissIndeterminateProgressDialog();
                                if (result == 0) {
                                    showToast(getString(R.string.service_evaluate_advice_success));
                                    finish();
                                } else {
                                    showToast(getString(R.string.service_evaluate_advice_failed));
                                }
                            }
                        });
            }
        }
    };

    /**
     * 打开评价页面
     *
     * @param context 上下文
     * @param info    医生信息
     */
    public static void startActivity(Context context, DoctorEvaluateInfo info, boolean animation) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDoctorEvaluateActivity.class);
        intent.putExtra("KEY_DOCTOR_EVALUATE", info);
        intent.putExtra(ANIMATION_EXTRA_KEY, animation);
        context.startActivity(intent);
        // The context must be an Activity: it is cast after starting, whether or not animation is
        // requested. The transition is overridden right after startActivity so that it applies to
        // this launch.
        Activity activity = (Activity) context;
        if (animation) {
            activity.overridePendingTransition(R.anim.move_bottom_in_avtivity, R.anim.fade_out_activity);
        }
    }

    /**
     * Order matters: injection must come before bindData touches views, and bindData creates
     * tagList and tagAdapter, which the text watcher and the requestTags callback both use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_service_evaluate_update);
        ViewInjecter.inject(this);
        bindData();
        bindListeners();
        requestTags();
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        doctorInfo = getIntent().getParcelableExtra("KEY_DOCTOR_EVALUATE");
        animated = getIntent().getBooleanExtra(ANIMATION_EXTRA_KEY, false);
        // Only a non-animated launch gets the ordinary back icon; an animated launch keeps the
        // action bar's layout default.
        if (!animated) {
            actionBar.setLeftSrc(ContextCompat.getDrawable(getContext(), R.drawable.back_bg_selector));
        }
        // Without the extra the header stays empty, but the defaults and the tag adapter below are
        // still set up.
        if (doctorInfo != null) {
            CommonUtils.showAvatar(avatarView, doctorInfo.getAvatarUrl());
            // The call-duration row is hidden when the doctor type is 3; seconds are formatted by
            // DateUtils.
            callTimeLengthLayout.setVisibility(doctorInfo.getDocType() == 3 ? View.GONE : View.VISIBLE);
            callTimeLengthTv.setText(DateUtils.getTimeDurationBySecond(doctorInfo.getSeconds()));
            nameTv.setText(doctorInfo.getName());
            // The department and title line appears only for inquiry type 1.
            if (doctorInfo.getInquiryType() == 1) {
                deptTv.setVisibility(View.VISIBLE);
                deptTv.setText(getString(R.string.video_doctor_detail_dept_title, doctorInfo.getDept(), doctorInfo.getTitle()));
            } else {
                deptTv.setVisibility(View.GONE);
            }
            adviceSizeTv.setText(String.format(getResources().getString(R.string.service_evaluate_advice_size), 0));
            inquiryId = doctorInfo.getInquiryId();
            docType = doctorInfo.getDocType();
            docId = doctorInfo.getDocId();
        }
        // The defaults are five stars with anonymous checked, so an untouched form can be
        // submitted as is.
        scoreRatingBar.setRating(5);
        noNameCheckView.setChecked(true);
        // This one list instance is shared by the adapter, requestTags and updateTagStatus, and it
        // is refilled in place rather than replaced.
        tagList = new ArrayList<>();
        tagAdapter = new TagViewAdapter(getContext(), tagList);
        tagAdapter.setOnTagClickListener(new TagViewAdapter.OnTagClickListener() {
            @Override
            public void addTag(View tagView, int position, TagViewInfo tagViewInfo) {
                try {
                    int selectionStart = adviceEt.getSelectionStart();
                    int selectionEnd = adviceEt.getSelectionEnd();
                    String currentTextStr = getAdviceText();
                    String tagName = tagViewInfo.getTagName();
                    String addCurrentTextStr = currentTextStr.substring(0, selectionStart) + tagName + "\u3001" + currentTextStr.substring(selectionEnd, currentTextStr.length());
                    int cursorIndex = currentTextStr.substring(0, selectionStart).concat(tagName + "\u3001").length();
                    adviceEt.setText(addCurrentTextStr);
                    adviceEt.setSelection(cursorIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void removeTag(View tagView, int position, TagViewInfo tagViewInfo) {
                String currentTextStr = getAdviceText();
                String removeCurrentTextStr = currentTextStr.replace(tagViewInfo.getTagName() + "\u3001", "");
                adviceEt.setText(removeCurrentTextStr);
                adviceEt.setSelection(getAdviceText().length());
            }
        });
        tagView.setAdapter(tagAdapter);
    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        actionBar.setOnActionBarClickListener(this);
        adviceEt.addTextChangedListener(adviceTextWatcher);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(VideoDoctorEvaluateActivity.this);
            }
        });
        submitTv.setOnClickListener(submitClickListener);
    }

    /**
     * 获取评价标签
     */
    private void requestTags() {
        // Only a successful, non-empty result refills the list and makes the tag view visible; a
        // failure or an empty list leaves the tag view as it is.
        new EvaluateTagRequester(new OnResultListener<List<TagViewInfo>>() {
            @Override
            public void onResult(int resultCode, List<TagViewInfo> tagListTemp) {
                if (resultCode == 0 && tagListTemp != null) {
                    if (tagListTemp.size() == 0) return;
                    tagList.clear();
                    tagList.addAll(tagListTemp);
                    tagAdapter.changeList(tagList);
                    tagView.setAdapter(tagAdapter);
                    tagView.setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }

    /**
     * 根据当前文本更新评价标签状态
     */
    private void updateTagStatus() {
        // A tag counts as selected only when the text holds its name followed by "、". Typing "X"
        // alone leaves tag X unchecked, and typing "X、" checks it.
        List<TagViewInfo> selectedTagList = new ArrayList<>();
        for (TagViewInfo tagViewInfo : tagList) {
            if (getAdviceText().contains(tagViewInfo.getTagName() + "\u3001")) {
                TagViewInfo selectedTagViewInfo = new TagViewInfo();
                selectedTagViewInfo.setTagName(tagViewInfo.getTagName());
                selectedTagViewInfo.setStatus(TagViewInfo.TAG_STATUS_CHECKED);
                selectedTagList.add(selectedTagViewInfo);
            }
        }
        // Needs at least one tag, which the caller guarantees, because get(0) runs before the exit
        // test. Each tag is reset to unchecked and then takes the checked status if it has a
        // match; the loop breaks after the last index.
        for (int i = 0; ; i++) {
            tagList.get(i).setStatus(TagViewInfo.TAG_STATUS_UNCHECKED);
            for (TagViewInfo selectedTagInfo : selectedTagList) {
                if (tagList.get(i).getTagName().equals(selectedTagInfo.getTagName())) {
                    tagList.get(i).setStatus(selectedTagInfo.getStatus());
                }
            }
            if (i >= (tagList.size() - 1)) {
                break;
            }
        }
        // The adapter is set again so the tag view redraws with the new states.
        tagAdapter.changeList(tagList);
        tagView.setAdapter(tagAdapter);
    }

    /**
     * 获取文本框内容
     */
    private String getAdviceText() {
        return adviceEt.getText().toString();
    }

    /**
     * 获取评价等级
     */
    private int getScore() {
        // The cast truncates: 3.5 stars gives 3, and 0.5 gives 0, which checkScoreSet rejects.
        return (int) scoreRatingBar.getRating();
    }

    /**
     * 获取评价匿名类型
     */
    private int getAnonymousType() {
        return noNameCheckView.isChecked() ? 2 : 1;
    }

    @Override
    public boolean onActionBarClickListener(int action) {
        if (action == HActionBar.FUNCTION_BACK) {
            showGiveUpDialog();
        }
        return false;
    }

    /**
     * 检查评价等级
     */
    private boolean checkScoreSet() {
        if (getScore() == 0) {
            showToast(R.string.service_evaluate_score_can_not_null);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    @Override
    public void finish() {
        // The exit slide runs after super.finish on every close path, including successful submit
        // and the dialog's confirm. It only runs when the launch used the matching bottom-in
        // transition.
        super.finish();
        if (animated) {
            overridePendingTransition(0, R.anim.move_bottom_out_activity);
        }
    }

    /**
     * 显示放弃未评论框
     */
    public void showGiveUpDialog() {
        // The negative button only closes the dialog. The positive button closes it and finishes
        // the screen without submitting anything.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.video_doctor_evaluate_give_up_tips))
                .setMessage(getString(R.string.video_doctor_evaluate_give_up_title))
                .setNegativeButton(getString(R.string.video_doctor_evaluate_give_up_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.video_doctor_evaluate_give_up_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        }).create().show();
    }
}
