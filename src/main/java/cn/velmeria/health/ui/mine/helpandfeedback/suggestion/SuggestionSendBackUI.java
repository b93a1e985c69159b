/*
 * Collects a text suggestion or complaint of up to 140 characters and up to 9 pictures, then sends
 * it. Pictures come from the camera or the album, are held by SuggestionImageAdapter and are saved
 * across activity re-creation as plain paths. Submitting runs three asynchronous stages in order,
 * each starting from the callback of the one before: saveImagesToTemp writes a scaled copy of each
 * picture, uploadImageFiles uploads each copy for a photo id, and sendFeedback posts the text with
 * device details and the photo ids joined by "|". The two image stages work through the list one
 * item at a time by calling themselves again. A progress dialog stays open until one stage fails
 * or the request finishes.
 */
package cn.velmeria.health.ui.mine.helpandfeedback.suggestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.executor.AsyncResult;
import cn.velmeria.health.manager.executor.MyAsyncTask;
import cn.velmeria.health.manager.health39.FeedBackRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.common.album.AlbumSelectUI;
import cn.velmeria.health.ui.common.camera.CameraUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionImageAdapter.ImageInfo;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.FileUploader;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoadSize;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class SuggestionSendBackUI extends BaseActivity implements View.OnKeyListener, HActionBar.OnActionBarClickListener {
    /**
     * Both intent keys are read in initData. A missing inquiry id becomes "", and a missing type
     * becomes FEEDBACK_other.
     */
    public final static String KEY_COMPLAINT_INQUIRY_ID = "key_complaint_inquiry_id";
    public final static String KEY_FEEDBACK_TYPE = "key_feedback_type";
    /**
     * These are the values KEY_FEEDBACK_TYPE can carry. The chosen value is passed unchanged to
     * FeedBackRequester.
     */
    public final static int FEEDBACK_COMPLAINT = 1;   // 投诉
    public final static int FEEDBACK_other = 0; // 其他
    private final String TAG = SuggestionSendBackUI.class.getSimpleName();
    /**
     * The request codes are matched in onActivityResult to tell a single camera shot from an album
     * selection.
     */
    private final static int REQUEST_CODE_CAMERA = 0x7b;
    private final static int REQUEST_CODE_ALBUM = 0x7c;
    private final static String BUNDLE_KEY_LIST_IMAGE = "bundle_key_list_image";
    /**
     * Input longer than MAX_TEXT_LENGTH is cut back by textWatcher. MAX_IMAGE_COUNT caps the
     * adapter and limits how many pictures the album may return.
     */
    private final int MAX_TEXT_LENGTH = 140;
    private final int MAX_IMAGE_COUNT = 9;
    private final int IMAGE_COLUMN_COUNT = 4;
    @FindViewById(R.id.pic_container_recycler_view)
    private RecyclerView picRecyclerView;
    @FindViewById(R.id.m_suggestion_actionBar)
    private HActionBar m_actionBar;
    @FindViewById(R.id.m_suggestion_input)
    private EditText m_suggestion_input;
    private InputMethodManager inputMethodManager;
    /**
     * This holds the adapter's item list during a submission. The image stages set tempPath and
     * photoId on these items.
     */
    private List<ImageInfo> imageInfos;
    private SuggestionImageAdapter imageAdapter;
    @FindViewById(R.id.setting_feed_back_ui_all_layout)
    private LinearLayout m_all_layout;
    private UserExperienceReportInfo reportInfo; // 反馈体验
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private DBManager dbManager;
    @HApplication.Manager
    private UserPropertyManger userPropertyManager;
    @HApplication.Manager
    private SdManager sdManager;
    @FindViewById(R.id.tv_qq_group_tip)
    private TextView m_tvQqGroupTip;
    /**
     * Set to "" rather than null when the extra is missing.
     */
    private String complaintInquiryId; // 被投诉的问诊ID
    private int feedbackType; // 投诉还是意见反馈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before initData, which uses them and creates imageAdapter.
        // bindListeners and restoreImages come after, because both need the adapter to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback_ui);
        ViewInjecter.inject(this);
        initData();
        bindListeners();
        restoreImages(savedInstanceState);
    }

    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the root layout hides the soft keyboard that was opened for the input field.
            inputMethodManager.hideSoftInputFromWindow(m_suggestion_input.getWindowToken(), 0);
        }
    };

    /**
     * Rebuilds the picture list after re-creation from the paths saved in onSaveInstanceState.
     * Only imagePath is restored, so tempPath and photoId start empty and those pictures are
     * scaled and uploaded again on the next submit.
     */
    private void restoreImages(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        List<String> stringList = savedInstanceState.getStringArrayList(BUNDLE_KEY_LIST_IMAGE);
        if (stringList != null) {
            for (String str : stringList) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.isRemote = false;
                imageInfo.imagePath = str;
                imageAdapter.addItem(imageInfo);
            }

        }
    }

    private void initData() {
        complaintInquiryId = getIntent().getStringExtra(KEY_COMPLAINT_INQUIRY_ID);
        if (complaintInquiryId == null) {
            complaintInquiryId = "";
        }
        // Missing extras give FEEDBACK_other (0).
        feedbackType = getIntent().getIntExtra(KEY_FEEDBACK_TYPE, FEEDBACK_other);

        m_tvQqGroupTip.setVisibility(View.VISIBLE);
        imageInfos = new ArrayList<>();

        inputMethodManager = (InputMethodManager) m_suggestion_input.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        reportInfo = dbManager.getHealthDBHelper().getDBUserExperienceReport()
                .loadUserExperienceReportInfo(userManager.getUid());
        // The adapter is capped at MAX_IMAGE_COUNT pictures and laid out four per row.
        imageAdapter = new SuggestionImageAdapter(getContext(), MAX_IMAGE_COUNT);
        picRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), IMAGE_COLUMN_COUNT));
        picRecyclerView.setItemAnimator(new DefaultItemAnimator());
        picRecyclerView.setAdapter(imageAdapter);
    }

    private void bindListeners() {
        m_all_layout.setOnClickListener(hideKeyboardListener);
        m_suggestion_input.addTextChangedListener(textWatcher);
        m_suggestion_input.setOnKeyListener(this);
        m_actionBar.setOnActionBarClickListener(this);
        imageAdapter.setCallback(imageCallback);
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Input over the limit triggers a toast and, 200 ms later, is cut to the first 140
            // characters with the cursor at the end. The new text is exactly 140 characters long,
            // so the callback that setText fires again does not match this branch, and nothing
            // loops.
            if (editable.length() > MAX_TEXT_LENGTH) {
                showToast(getString(R.string.set_suggestion_out_of_txt_length_error));
                m_suggestion_input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_suggestion_input.setText(m_suggestion_input.getText().toString().substring(0, MAX_TEXT_LENGTH));
                        m_suggestion_input.setSelection(MAX_TEXT_LENGTH);
                    }
                }, 200);
            }
        }
    };

    @Override
    public boolean onActionBarClickListener(int id) {
        switch (id) {
            case 1:
                finish();
                break;
            case HActionBar.FUNCTION_RIGHT_TEXT:
                if (m_suggestion_input.getText().toString().trim().length() == 0) {
                    showToast(R.string.set_suggestion_text_empty);
                    break;
                } else {
                    submitFeedback();
                    break;
                }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only each item's imagePath is saved; upload progress is not kept. restoreImages reads
        // the list back.
        List<ImageInfo> imageInfoList = imageAdapter.getData();
        ArrayList<String> imagePathList = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfoList) {
            imagePathList.add(imageInfo.imagePath);
        }
        outState.putStringArrayList(BUNDLE_KEY_LIST_IMAGE, imagePathList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera returns one path under "extra_path", and the album returns a list under
            // "key_img_select". Each path is added as a local, not remote, item.
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("extra_path");
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.imagePath = imagePath;
                    imageInfo.isRemote = false;
                    imageAdapter.addItem(imageInfo);
                }
                break;
            case REQUEST_CODE_ALBUM:
                if (resultCode == RESULT_OK) {
                    List<String> imagePathList = data.getStringArrayListExtra("key_img_select");
                    // A null or empty album result ends the method here and adds nothing.
                    if (imagePathList == null || imagePathList.size() == 0) {
                        return;
                    }
                    for (String imagePath : imagePathList) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.imagePath = imagePath;
                        imageInfo.isRemote = false;
                        imageAdapter.addItem(imageInfo);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true for an Enter key-down consumes that event, so the input field does not
        // handle it.
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private SuggestionImageAdapter.Callback imageCallback = new SimpleSuggestionImageCallback() {
        @Override
        public void optionClick() {
            // The adapter reports a tap on its add option through this callback, which opens the
            // picture source dialog.
            showAvatarDialog();
        }
    };

    /**
     * 添加图片
     */
    private void showAvatarDialog() {
        final AvatarDialog avatarDialog = new AvatarDialog(this, R.style.avatardialogtheme);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.setOnAvatarDialogCameraItemClickListener(new AvatarDialog.OnAvatarDialogCameraItemClickListener() {
            @Override
            public void onAvatarDialogCameraItemClicked() {
                // The camera screen is started with 1 and REQUEST_CODE_CAMERA; its result arrives
                // in onActivityResult.
                CameraUI.startActivity(getActivity(), 1, REQUEST_CODE_CAMERA);
            }
        });
        // 打开手机照相簿
        avatarDialog.setPhonePhotoDialogClickListener(new AvatarDialog.OnPhonePhotoDialogClickListener() {
            @Override
            public void OnPhonePhotoDialogClickListener() {
                // The album may return only as many pictures as there are free slots. For example,
                // with 9 allowed and 3 held, up to 6 can be picked. When all 9 are used, nothing
                // opens.
                if (MAX_IMAGE_COUNT - imageAdapter.getPictureCount() > 0) {
                    AlbumSelectUI.startActivity(getActivity(), MAX_IMAGE_COUNT - imageAdapter.getPictureCount(), REQUEST_CODE_ALBUM);
                }
            }
        });
        avatarDialog.show();
        avatarDialog.setTip("");
        avatarDialog.showPhonePhotoItem();
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // A uid equal to 120 stops the submission with the no-network toast before any work
        // starts.
        if (userManager.getUid() == 120) {
            Toast.makeText(this, getString(R.string.net_nonet_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!"".equals(m_suggestion_input.getText().toString().trim())) {
            showIndeterminateProgressDialog();

            // The stages run in order: temp copies, then uploads, then the request. A failure in
            // any stage closes the progress dialog and shows the no-network toast, and the later
            // stages are skipped.
            imageInfos = imageAdapter.getData();
            saveImagesToTemp(new OnResultListener<Void>() {
                @Override
                public void onResult(int resultCode, Void extra) {
                    if (resultCode == 0) {
                        uploadImageFiles(new OnResultListener<Void>() {
                            @Override
                            public void onResult(int resultCode, Void extra) {
                                if (resultCode == 0) {
                                    final String phoneNumber = userManager.getPesUserInfo().getPhoneNum(); // 手机号码
                                    // The name field of the request comes from the business card
                                    // stored locally for this uid.
                                    BusinessCard businessCard = userPropertyManager.getBusinessCardFromLocal(userManager.getUid());
                                    String phoneType = Build.MODEL;  // 获取手机的型号
                                    String phoneVersion = Build.VERSION.RELEASE;
                                    // "7003" is passed in the feedbackId position of sendFeedback.
                                    String appid = "7003";
                                    String photoids = joinPhotoIds(imageInfos); // 拼接字符串
                                    sendFeedback(businessCard.getName(), phoneNumber, phoneType, "" + phoneVersion, appid, m_suggestion_input.getText().toString(), photoids);
                                } else {
                                    dismissIndeterminateProgressDialog();
                                    showToast(R.string.net_nonet_tip);
                                }
                            }
                        });
                    } else {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.net_nonet_tip);
                    }
                }
            });
        } else {
            showToast(getResources().getString(R.string.set_plese_input_your_suggestions));
        }
    }

    /**
     * 将尚未保存的图片缩放后逐张保存至临时目录
     */
    private void saveImagesToTemp(final OnResultListener<Void> listener) {
        // Finds the first item that has no tempPath yet. Each step fills in one item's tempPath
        // and then calls the method again, so an image list of n items takes n load-and-save steps
        // before the listener gets 0.
        ImageInfo imageInfo = null;
        for (ImageInfo imageInfoTemp : imageInfos) {
            if (TextUtils.isEmpty(imageInfoTemp.tempPath)) {
                imageInfo = imageInfoTemp;
                break;
            }
        }
        if (imageInfo == null) {
            // No items left, or an empty list, counts as success.
            listener.onResult(0, null);
        } else {
            final ImageInfo imageInfoRef = imageInfo;
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(imageInfo.imagePath);
            // The image is scaled to fit inside 1500 by 1500 pixels. The caches are turned off so
            // this large one-off bitmap is not kept in memory or on disk.
            builder.setImageLoadSize(new ImageLoadSize(1500, 1500, ImageScaleType.CENTER_INSIDE));
            builder.setMemoryCacheEnable(false);
            builder.setDiskCacheEnable(false);
            imageLoader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
                @Override
                public void onLoadFailed(String failMsg) {
                    logI(TAG, "load failed：" + failMsg);
                    listener.onResult(-1, null);
                }

                @Override
                public void onLoadSuccessful(ImageLoadListener.BitmapSource bitmapSource, final Bitmap bitmap) {
                    // 图片成功加载到内存中, 保存至本地临时目录
                    final String tempFilePath = sdManager.getTempPath() + System.currentTimeMillis();
                    new MyAsyncTask<Boolean>() {
                        @Override
                        protected void runOnBackground(AsyncResult<Boolean> result) {
                            // Writing the file happens on a background thread at quality 90. The
                            // result is handled on the UI thread, where the next image is started.
                            boolean isSuccess = BitmapUtils.saveImage(bitmap, tempFilePath, 90);
                            result.setData(isSuccess);
                        }

                        @Override
                        protected void runOnUIThread(AsyncResult<Boolean> result) {
                            boolean isSuccess = result.getData();
                            if (isSuccess) {
                                imageInfoRef.tempPath = tempFilePath;
                                saveImagesToTemp(listener);
                            } else {
                                logI(TAG, "BitmapUtils.saveImage() method save failed！！！");
                                listener.onResult(-1, null);
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * 上传图片
     */
    private void uploadImageFiles(final OnResultListener<Void> listener) {
        // Works like saveImagesToTemp, keyed on photoId: each step uploads the first item that has
        // no photoId, using the copy at its tempPath. This requires saveImagesToTemp to have
        // filled tempPath on every item first.
        ImageInfo imageInfo = null;
        for (ImageInfo imageInfoTemp : imageInfos) {
            if (TextUtils.isEmpty(imageInfoTemp.photoId)) {
                imageInfo = imageInfoTemp;
                break;
            }
        }
        if (imageInfo == null) {
            listener.onResult(0, null);
        } else {
            final ImageInfo imageInfoRef = imageInfo;
            File imageFile = new File(imageInfo.tempPath);
            new FileUploader(imageFile, new FileUploader.OnFileUploadListener() {
                @Override
                public void onUploadFinish(boolean isSuccess, @Nullable String cloud2id) {
                    // A null id counts as failure even when isSuccess is true, because without it
                    // the photo cannot be referenced in the request.
                    if (cloud2id == null) {
                        logI(TAG, "photoId is null!!!!!!");
                        listener.onResult(-1, null);
                        return;
                    }
                    if (isSuccess) {
                        imageInfoRef.photoId = cloud2id;
                        // 上传成功，上传下一张图
                        uploadImageFiles(listener);
                    } else {
                        listener.onResult(-1, null);
                    }
                }
            }).start();
        }
    }

    /**
     * 发送反馈
     *
     * @param name       姓名
     * @param mobile     手机号码
     * @param model      手机型号
     * @param os_ver     系统版本号
     * @param feedbackId 反馈ID
     * @param content    反馈内容
     */
    private void sendFeedback(String name, String mobile, String model, String os_ver, String feedbackId,
                              String content, String photoIds) {
        new FeedBackRequester(name, mobile, model, os_ver + "", feedbackId, content, photoIds, feedbackType, complaintInquiryId, new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String extra) {
                if (resultCode == 0) {
                    // On success the screen closes after the toast. On failure it stays open with
                    // its input and pictures, so the user can submit again.
                    dismissIndeterminateProgressDialog();
                    showToast(getResources().getString(R.string.set_your_suggestions_success_submit));
                    finish();
                } else {
                    dismissIndeterminateProgressDialog();
                    Toast.makeText(SuggestionSendBackUI.this,
                            getString(R.string.net_nonet_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * 以"|"拼接图片ID
     */
    private String joinPhotoIds(List<ImageInfo> strs) {
        // Joins the photo ids with "|" and drops the last separator. For example, ids "a" and "b"
        // give "a|b|", which is trimmed to "a|b". An empty list gives "".
        String strBuilder = "";
        if (strs.size() != 0) {
            for (ImageInfo id : strs) {
                strBuilder += id.photoId + "|";
            }
            strBuilder = strBuilder.substring(0, strBuilder.length() - 1);
        }
        return strBuilder;
    }
}
