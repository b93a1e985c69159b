/*
 * Lets a user write a question for a doctor: sex, age, whether they have already seen a doctor
 * (with a diagnosis, or else how long the symptoms have lasted), a description and up to three
 * photos. onCreate reads the intent extras and the locally stored business card, then builds the
 * views and listeners. Photos come back from the camera or album through onActivityResult and a
 * crop step, then addPicPath inserts a thumbnail before the trailing add button and decodes the
 * image in the background. submitTopic validates the fields and hands them to
 * DoctorManager.addTopic. picPaths, picCount and the child order of picsContainerLayout must stay
 * aligned, because thumbnail view ids serve as indexes into picPaths.
 */
package cn.velmeria.health.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.picker.SimpleStringPickerAdapter;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.dialog.DialogFactory;
import cn.velmeria.health.dialog.DialogItem;
import cn.velmeria.health.dialog.HealthOnePickerDialog;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.AvatarManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.util.AlbumUtils;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.NetWorkUtils;
import cn.velmeria.health.util.PhotoCollectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click, touch and action-bar listener, so every tappable view routes through
 * onClick or onActionBarClickListener.
 */
public class AskDoctorUI extends SystemBarTintActivity implements
		View.OnClickListener, View.OnTouchListener, HActionBar.OnActionBarClickListerner {
	private final String TAG = AskDoctorUI.class.getSimpleName();
	public static final String EXTRA_DATA_DOCTOR_ID = "cn.velmeria.health.ui.extra_data_doctor_id";
	public static final String EXTRA_DATA_DRUG_NAME = "cn.velmeria.health.ui.extra_data_drug_name";

	/**
	 * Thumbnails carry ids equal to their position (0 to 2), so this id lets onClick tell the add
	 * button apart from them.
	 */
	private static final int PIC_ADD_VIEW_ID = 0x1f0000;

	/**
	 * When picCount reaches this cap, the add button is taken out of the container. Deleting a
	 * picture puts it back.
	 */
	private static final int MAX_PIC_COUNT = 3;

	private HActionBar actionBar;
	private ScrollView scrollView;
	TextView sexTv, ageTv;
	private TextView seenYesTv, seenNoTv;
	TextView unseenDurationTv;
	private RelativeLayout seenDoctorLayout, unseenDoctorLayout;
	private EditText seenDiagnosisInput, seenDescInput, unseenDescInput;
	private LinearLayout picsContainerLayout;
	private ImageView addPicView;

	/**
	 * Pixel sizes converted from dp in initData. picSize is both the thumbnail edge and the decode
	 * target.
	 */
	private int picSize, picMargin;
	private CustomProgressDialog uploadingDialog;
	private int picCount;
	private BusinessCard businessCard;
	/**
	 * Both are copied from the business card. birthdayValue feeds the age shown in ageTv and stays
	 * 0 when no card exists.
	 */
	private int birthdayRaw, birthdayValue;
	private String birthdayText;
	private String ipAddress;
	private ArrayList<DialogItem> dialogItems;
	int doctorId;
	private String drugName;
	private final int initialOne = 1, initialZero = 0;
	/**
	 * Decides which input layout submitTopic reads. seenDoctorFlag holds the same choice and is
	 * the value sent. Both start at 0, the not-seen branch.
	 */
	private int seenDoctorChoice = initialZero;// 0 未看过医生 1已看过医生
	private int birthYear = 1990;
	private int birthMonth = 1;
	private int birthDay = 1;
	private int seenDoctorFlag = 0;// [1已经就医的 0未就医情况]
	private static final String GIF_SUFFIX_LOWER = ".gif";
	private static final String GIF_SUFFIX_UPPER = ".GIF";
	/**
	 * The order matches the thumbnail order in the container, so a view's index is also its
	 * position in this list.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * 1 is shown as male and 2 as female; the value is sent unchanged in addTopic.
	 */
	int sex = initialOne;
	/**
	 * Set just before the upload starts. While it is true, onClick ignores taps and submitTopic
	 * does nothing.
	 */
	boolean submitting = false;
	/**
	 * Eleven month entries followed by 120 year entries, 131 in total. Index 11 is the first year
	 * entry.
	 */
	String[] ageOptions;
	boolean loaded = false;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 删除图片，arg1 为图片索引
		case 10:
			// Thumbnails fill positions 0 to picCount-1 and the add button comes last, so arg1
			// indexes both the container and picPaths.
			picsContainerLayout.removeViewAt(msg.arg1);
			// At the cap the add button had been removed; it is appended again at the end.
			if (picCount == MAX_PIC_COUNT) {
				picsContainerLayout.addView(addPicView);
			}
			picPaths.remove(msg.arg1);
			picCount--;
			// Renumbers the remaining thumbnails so their ids match their positions again. For
			// example, deleting index 0 of three leaves the former ids 1 and 2 as 0 and 1.
			for (int i = 0; i < picsContainerLayout.getChildCount(); i++) {
				View child = picsContainerLayout.getChildAt(i);
				if (child != addPicView) {
					child.setId(i);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_doctor);
		// initData must run first: initViews reads sex, birthdayValue and drugName, which it sets.
		initData();
		initViews();
		bindListeners();
		registerMessages();
	}

	private void initData() {
		// Falls back to 0 when the caller gives no doctor id.
		doctorId = getIntent().getIntExtra(EXTRA_DATA_DOCTOR_ID, 0);
		drugName = getIntent().getStringExtra(EXTRA_DATA_DRUG_NAME);
		// The card may be null. In that case sex stays 1 and birthdayValue stays 0.
		businessCard = UserPropertyManger.getInstance()
				.getBusinessCardFromLocal(
						PesLoginManager.getInstance().getUid());

		if (businessCard != null) {
			// Gender 0, or none set (-1), maps to sex 1, shown as male; any other value maps to 2.
			if (businessCard.getGender() <= 0) {
				sex = 1;
			} else {
				sex = 2;
			}

			birthdayRaw = businessCard.getBirthday();
			birthdayValue = birthdayRaw;
			birthdayText = birthdayValue + "";
		}

		ipAddress = NetWorkUtils.getLocalIpAddress(this);
		picSize = dipToPx(60.0f);
		picMargin = dipToPx(6.67f);

		String month = getString(R.string.ask_doctor_month);
		// The age list runs from 1 to 11 months, then from 1 to 120 years, each entry with its
		// unit text appended.
		int older = 120;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= 11; i++) {
			list.add(i + month);
		}
		String years = getString(R.string.years_of_age);
		for (int i = 1; i <= older; i++) {
			list.add(i + years);
		}
		ageOptions = list.toArray(new String[list.size()]);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_ask_doctor_actionbar);
		scrollView = (ScrollView) findViewById(R.id.activity_ask_doctor_contener_sv);

		sexTv = (TextView) findViewById(R.id.activity_ask_doctor_sextv);
		ageTv = (TextView) findViewById(R.id.activity_ask_doctor_agetv);
		seenYesTv = (TextView) findViewById(R.id.activity_ask_doctor_seen_doctor_choice_yestv);
		seenNoTv = (TextView) findViewById(R.id.activity_ask_doctor_seen_doctor_choice_notv);

		unseenDurationTv = (TextView) findViewById(R.id.activity_ask_doctor_unseen_doctor_duration_input);

		seenDoctorLayout = (RelativeLayout) findViewById(R.id.activity_ask_doctor_seen_doctor_layout);
		unseenDoctorLayout = (RelativeLayout) findViewById(R.id.activity_ask_doctor_unseen_doctor_layout);

		seenDiagnosisInput = (EditText) findViewById(R.id.activity_ask_doctor_seen_doctor_diagnosis_input);
		seenDescInput = (EditText) findViewById(R.id.activity_ask_doctor_seen_doctor_question_desc_input);
		unseenDescInput = (EditText) findViewById(R.id.activity_ask_doctor_unseen_doctor_question_desc_input);

		picsContainerLayout = (LinearLayout) findViewById(R.id.activity_ask_doctor_pics_contener_layout);
		// At first the add button is the only child; thumbnails are later inserted in front of it.
		addPicView = createAddPicView();
		picsContainerLayout.addView(addPicView);

		if (sex == 1) {
			sexTv.setText(getString(R.string.sex_male));
		} else {
			sexTv.setText(getString(R.string.sex_female));
		}
		// The age is derived from the stored birthday. This displayed text is what submitTopic
		// later sends as the age.
		ageTv.setText(DateUtils.getAge(this, birthdayValue + "")
				+ getString(R.string.years_of_age));

		// The drug name is put into both description boxes, so it is present whichever branch the
		// user picks.
		if (drugName != null) {
			seenDescInput.setText(drugName);
			unseenDescInput.setText(drugName);
		}
	}

	private void bindListeners() {
		sexTv.setOnClickListener(this);
		ageTv.setOnClickListener(this);
		seenYesTv.setOnClickListener(this);
		seenNoTv.setOnClickListener(this);
		unseenDurationTv.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
		// Touching the scroll area hides the keyboard. onTouch returns false, so scrolling still
		// works.
		scrollView.setOnTouchListener(this);
	}

	private void registerMessages() {
		// Subscribes to message 10 so that handleMessage receives picture deletions.
		registMessage(10);
	}

	private final ImageView createAddPicView() {
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				dipToPx(60.0f), dipToPx(60.0f)));
		view.setImageResource(R.drawable.bg_ask_add_pic);
		view.setId(PIC_ADD_VIEW_ID);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Remembers whether the last image came from the camera (1) or the album (2), so a cancelled
	 * crop can reopen the same source.
	 */
	private int picSource;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result: the photo at the fixed temp path is sent to cropping, with output to a
		// timestamped file under the topic image temp folder.
		case 1:
			if (resultCode == RESULT_OK) {
				picSource = 1;
				AlbumUtils.startTopicImgZoom(Environment
						.getExternalStorageDirectory() + "/img_master_temp",
						SdManager.getInstance().getTopicImgPath() + "temp/"
								+ System.currentTimeMillis(), this);
			}
			break;

		case 2:
			// An album result needs the returned URI, so null data is ignored.
			if (data != null && resultCode == RESULT_OK) {
				picSource = 2;
				AlbumUtils.startTopicImgZoom(
						AlbumUtils.getDirFromAlbumUri(data.getData()),
						SdManager.getInstance().getTopicImgPath() + "temp/"
								+ System.currentTimeMillis(), this);
			}
			break;
		// Crop result. Its path comes back in an extra and goes to addPicPath.
		case 3:
			// 裁剪未返回结果时重新打开图片来源
			if (data == null) {
				if (picSource == 1)
					AlbumUtils.openCamera(this, 1);
				else if (picSource == 2)
					AlbumUtils.openAlbum(this, 2);
				// Cleared after reopening. The next camera or album result sets it again.
				picSource = -1;
				break;
			}
			if (data.getExtras() != null) {
				String zoomResultName = data.getStringExtra("cn.velmeria.health.ui.extra_data_img_save_path");
				addPicPath(zoomResultName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加图片路径
	 * 
	 * @param picPath
	 */
	private void addPicPath(String picPath) {
		if (TextUtils.isEmpty(picPath)) {
			return;
		}

		// A duplicate path, or a new path once three pictures exist, is dropped without a message.
		if (picCount >= MAX_PIC_COUNT || picPaths.contains(picPath)) {
			return;
		}

		// Only exact lower-case or upper-case .gif suffixes are rejected.
		if (picPath.endsWith(GIF_SUFFIX_LOWER)
				|| picPath.endsWith(GIF_SUFFIX_UPPER)) {
			showToast(R.string.ask_doctor_not_support_file);
			return;
		}

		// The slot just before the add button. The button is always last while fewer than three
		// pictures exist: with one thumbnail plus the button, childCount is 2, so the new view
		// goes to index 1.
		int picViewIndex = picsContainerLayout.getChildCount() - 1;
		ImageView picView = createPicView();
		picView.setId(picViewIndex);
		// The tag lets the decode task check that the view still belongs to this path before
		// setting the bitmap.
		picView.setTag(picPath);
		picView.setBackgroundResource(R.drawable.bg_ask_pic);
		// Decoding starts before the view is inserted; the bitmap is applied later on the UI
		// thread.
		new PicDecodeTask(picView, picPath).execute();
		picsContainerLayout.addView(picView, picViewIndex);
		picPaths.add(picPath);
		picCount++;
		// May remove the add button if this picture reached the cap.
		onPicViewAdded(picView);
	}

	private ImageView createPicView() {
		ImageView view = new ImageView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(picSize, picSize));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setOnClickListener(this);
		view.setBackgroundResource(R.drawable.ic_default_pic);

		// The first thumbnail sits flush left; later ones get picMargin. The first child being the
		// add button means no thumbnail exists yet.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.leftMargin = picsContainerLayout.getChildAt(0) != addPicView ? picMargin
				: 0;
		return view;
	}

	/**
	 * Decodes, rotates and rounds one picture off the UI thread, then places it in its ImageView.
	 */
	private class PicDecodeTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView imageView;
		private String picPath;

		public PicDecodeTask(ImageView imageView, String picPath) {
			this.imageView = imageView;
			this.picPath = picPath;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadRoundedBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyBitmap(result);
		}

		protected Bitmap loadRoundedBitmap(Void... params) {
			// Reads the EXIF rotation first so the decoded bitmap can be turned upright.
			int degree = PhotoCollectUtils.getPictureExifDegree(picPath);
			Bitmap bitmap = decodeSampledBitmap(picPath);
			if (degree != 0) {
				bitmap = BitmapUtils.rotate(bitmap, degree);
			}
			// Corner radius 12 for the rounded thumbnail.
			bitmap = AvatarManager.getInstance().getRoundedCornerBitmap(bitmap,
					12);
			return bitmap;
		}

		protected void applyBitmap(Bitmap bitmap) {
			// The bitmap may be null if the file was missing or decoding ran out of memory.
			if (picPath.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private Bitmap decodeSampledBitmap(String filePath) {
		Bitmap bitmap = null;
		File file = new File(filePath);
		// Returns null for a missing path or a directory.
		if (!file.exists() || !file.isFile())
			return bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;

		// This pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(filePath, options);
		// 按长边与短边之比放大采样上限
		float ratio = (float) options.outWidth / options.outHeight;
		// The long side is scaled by the aspect ratio. Example: a 4000x3000 image with picSize 120
		// gives a ratio of 1.33 and a longSide of 160, so the budget passed on is 160 × 120 =
		// 19200 pixels.
		int longSide = (int) ((ratio < 1.0f ? 1.0f / ratio : ratio) * picSize);
		options.inSampleSize = BitmapUtils.computeSampleSize(options, picSize,
				longSide * picSize);
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private void onPicViewAdded(View picView) {
		ImageView addPicView = this.addPicView;
		// Once the third picture is in, the add button is removed.
		if (picsContainerLayout.getChildCount() > MAX_PIC_COUNT
				|| picCount == MAX_PIC_COUNT) {
			picsContainerLayout.removeView(addPicView);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addPicView
					.getLayoutParams();
			// Otherwise the add button gets its left gap once, the first time a thumbnail comes
			// before it.
			if (params.leftMargin == 0) {
				params.leftMargin = picMargin;
				addPicView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored while an upload is in progress.
		if (!submitting) {
			switch (v.getId()) {
			case PIC_ADD_VIEW_ID:
				showSelectPicDialog();
				break;

			case R.id.activity_ask_doctor_sextv:
				showSexDialog();
				break;

			case R.id.activity_ask_doctor_agetv:
				showAgePicker();
				break;

			case R.id.activity_ask_doctor_seen_doctor_choice_yestv:
				// Acts only when the choice actually changes: it swaps the highlighted option and
				// which input layout is visible.
				if (seenDoctorChoice == 0) {
					seenDoctorFlag = 1;
					seenNoTv.setBackgroundColor(Color.WHITE);
					seenYesTv
							.setBackgroundResource(R.drawable.bg_ask_doctor_choice_whether_seen);
					unseenDoctorLayout.setVisibility(View.GONE);
					seenDoctorLayout.setVisibility(View.VISIBLE);
					seenDoctorChoice = 1;

				}
				break;

			case R.id.activity_ask_doctor_seen_doctor_choice_notv:
				if (seenDoctorChoice == 1) {
					seenDoctorFlag	= 0;
					seenYesTv.setBackgroundColor(Color.WHITE);
					seenNoTv.setBackgroundResource(R.drawable.bg_ask_doctor_choice_whether_seen);
					unseenDoctorLayout.setVisibility(View.VISIBLE);
					seenDoctorLayout.setVisibility(View.GONE);
					seenDoctorChoice = 0;
				}
				break;
			case R.id.activity_ask_doctor_unseen_doctor_duration_input:
				showDurationPicker();
				break;
			// Any unmatched id is a thumbnail whose id equals its position, so the browser opens
			// at that picture with deletion enabled.
			default:
				Intent intent = new Intent(this, CommonPicBrowseUI.class);
				intent.putStringArrayListExtra("picpaths",
						picPaths);
				intent.putExtra("defaultindex", v.getId());
				intent.putExtra("cn.velmeria.health.ui.extra_data_is_show_delete", true);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.hideSoftInput(this);
		return false;
	}

	@Override
	public boolean onActionBarClickListener(int actionId) {
		switch (actionId) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;

		case HActionBar.FUNCTION_RIGHT_TEXT:
			submitTopic();
			break;
		default:
			break;
		}
		// Returns false for every action.
		return false;
	}

	private void submitTopic() {
		if (!submitting) {
			String desc = "";
			String clinicResult = "";
			int visitedStatus = 0;
			if (seenDoctorChoice == 1) {
				clinicResult = seenDiagnosisInput.getText().toString().trim();
				// The diagnosis must have at least 2 characters after trimming.
				if (clinicResult.length() < 2) {
					showToast(R.string.ask_doctor_diagnosis_too_short_tip);
					return;
				}
				desc = seenDescInput.getText().toString().trim();
			} else {
				// durationToCode returns 0 for the prompt text, meaning no duration has been
				// picked yet.
				visitedStatus = durationToCode(unseenDurationTv.getText()
						.toString());
				if (visitedStatus == 0) {
					showToast(R.string.ask_doctor_choice_duration_tip);
					return;
				}
				desc = unseenDescInput.getText().toString().trim();
			}

			if (desc.length() == 0) {
				showToast(R.string.ask_doctor_input_desc_content);
			} else if (desc.length() < 10) { // 最小字数10
				showToast(R.string.ask_doctor_desc_too_short_tip);
			} else {
				String age = ageTv.getText().toString();
				String ext = "";
				// ext holds only user_id, or is "{}" when there is no business card.
				JSONObject object = new JSONObject();
				try {
					if (businessCard != null) {
						object.put("user_id", businessCard.getUserId());
					}
				} catch (JSONException e) {
					submitting = false;
					e.printStackTrace();
				}
				ext = object.toString();

				String[] paths = picPaths.toArray(new String[picPaths.size()]);

				// Set before the request so repeated taps cannot submit twice. The callback
				// receives desc.
				submitting = true;
				showUploadingDialog();
				DoctorManager
						.getInstance()
						.addTopic(
								seenDoctorFlag, desc, sex, age, picCount,
								doctorId, ipAddress, paths, clinicResult,
								visitedStatus, ext,
								new SubmitTopicCallback(this, desc));
			}
		}

	}

	/**
	 * @see 选择月龄
	 */
	private void showAgePicker() {
		HealthOnePickerDialog mHealthOnePickerDialog;
		mHealthOnePickerDialog = new HealthOnePickerDialog(this);
		mHealthOnePickerDialog.setOnePickerCancleBtnClickListener(
				new AgeCancelListener(this), ageTv.getText().toString());
		mHealthOnePickerDialog
				.setOnePickerSaveBtnClickListener(new AgeSaveListener(this));
		mHealthOnePickerDialog.setPickerTitle(R.string.ask_doctor_age);
		SimpleStringPickerAdapter mSimpleStringPickerAdapter = new SimpleStringPickerAdapter(
				ageOptions);
		mHealthOnePickerDialog
				.setStringPickerAdapter(mSimpleStringPickerAdapter);
		// Index 45 comes after the 11 month entries, so it selects the 35-years entry. The picker
		// does not sync with the age already shown.
		int defAge = 45;
		mHealthOnePickerDialog.setCurrentItem(defAge);
		mHealthOnePickerDialog
				.setOnStringPickerItemChangeListener(new AgeChangeListener(
						this, mHealthOnePickerDialog));
		mHealthOnePickerDialog.show();
	}

	/**
	 * @see 选择时长弹出框
	 */
	private void showDurationPicker() {
		// Text colour is set as soon as the picker opens.
		unseenDurationTv.setTextColor(Color.parseColor("#555555"));
		// The order of this array must match the indexes used in selectDurationItem and the codes
		// in durationToCode.
		String[] mDurationOptions = {
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_twenty_four_hours),
				getResources().getString(
						R.string.ask_doctor_unseen_doctor_continu_time_one_week),
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_one_month),
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_three_month),
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_one_year),
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_above_one_year),
				getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_dimness) };
		HealthOnePickerDialog mHealthOnePickerDialog;
		mHealthOnePickerDialog = new HealthOnePickerDialog(this);
		// Captures the field text before selectDurationItem may replace it.
		mHealthOnePickerDialog.setOnePickerCancleBtnClickListener(
				new DurationCancelListener(this), unseenDurationTv.getText()
						.toString());
		mHealthOnePickerDialog
				.setOnePickerSaveBtnClickListener(new DurationSaveListener(
						this));
		mHealthOnePickerDialog.setTitle(R.string.ask_doctor_choice_duration);
		SimpleStringPickerAdapter mSimpleStringPickerAdapter = new SimpleStringPickerAdapter(
				mDurationOptions);
		mHealthOnePickerDialog
				.setStringPickerAdapter(mSimpleStringPickerAdapter);
		selectDurationItem(mHealthOnePickerDialog);
		mHealthOnePickerDialog
				.setOnStringPickerItemChangeListener(new DurationChangeListener(
						this, mHealthOnePickerDialog, mDurationOptions));
		mHealthOnePickerDialog.show();
	}

	/**
	 * @see 使时长选择器跟当前时长同步
	 * @param mHealthOnePickerDialog
	 */
	private void selectDurationItem(HealthOnePickerDialog mHealthOnePickerDialog) {
		// The prompt text, or three months, preselects index 3 and writes the three-month text
		// into the field right away.
		if (getResources().getString(R.string.ask_doctor_choice_duration)
				.equals(unseenDurationTv.getText())
				|| getResources()
						.getString(
								R.string.ask_doctor_unseen_doctor_continu_time_three_month)
						.equals(unseenDurationTv.getText())) {
			unseenDurationTv
					.setText(getResources()
							.getString(
									R.string.ask_doctor_unseen_doctor_continu_time_three_month));
			mHealthOnePickerDialog.setCurrentItem(3);
		} else {
			if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_twenty_four_hours)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(0);
			} else if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_one_week)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(1);
			} else if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_one_month)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(2);
			} else if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_one_year)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(4);
			} else if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_above_one_year)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(5);
			} else if (getResources()
					.getString(
							R.string.ask_doctor_unseen_doctor_continu_time_dimness)
					.equals(unseenDurationTv.getText())) {
				mHealthOnePickerDialog.setCurrentItem(6);
			}
		}
	}

	/**
	 * @see 性别选择弹出框
	 */
	private void showSexDialog() {
		// The list is rebuilt on each open, with one colour entry per item.
		dialogItems = new ArrayList<DialogItem>();
		dialogItems.clear();
		dialogItems.add(new MaleDialogItem(this, R.string.sex_male,
				R.layout.custom_dialog_normal));
		dialogItems.add(new FemaleDialogItem(this, R.string.sex_female,
				R.layout.custom_dialog_normal));
		dialogItems.add(new CancelDialogItem(this, R.string.cancle,
				R.layout.custom_dialog_cancel));
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < dialogItems.size(); i++) {
			colors.add(R.color.color_custormdialog_fontcolor_blue);
		}
		Dialog dialog = DialogFactory.createCustomDialog(this, dialogItems,
				colors);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void showSelectPicDialog() {
		AvatarDialog mAvatarDialog = new AvatarDialog(AskDoctorUI.this,
				R.style.avatardialogtheme);
		mAvatarDialog.setCanceledOnTouchOutside(true);
		mAvatarDialog.setOnAvatarDialogCameraItemClickListener(new AvatarCameraClickListener(
				this));
		mAvatarDialog
				.setPhonePhotoDialogClickListener(new AvatarPhonePhotoClickListener(
						this));
		mAvatarDialog.setOnAvatarDialogCancleListener(new AvatarCancelListener(
				this));
		mAvatarDialog.show();
		// The tip and the photo item are set after show().
		mAvatarDialog.setTip("");
		mAvatarDialog.showPhonePhotoItem();
	}

	/**
	 * @see 将时间转为Int代码
	 * @param unit
	 * @return int
	 */
	private int durationToCode(String unit) {
		// Maps the displayed duration text to a numeric code. Three months maps to 41, which sits
		// between 4 and 5. Any other text, including the prompt, maps to 0.
		if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_twenty_four_hours))) {
			return 2;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_one_week))) {
			return 3;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_one_month))) {
			return 4;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_three_month))) {
			return 41;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_one_year))) {
			return 5;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_above_one_year))) {
			return 6;
		} else if (unit
				.equals(getString(R.string.ask_doctor_unseen_doctor_continu_time_dimness))) {
			return 7;
		} else {
			return 0;
		}
	}

	public void showUploadingDialog() {
		// Created once, then reused on later submissions.
		if (uploadingDialog == null) {
			uploadingDialog = CustomProgressDialog.createDialog(this);
			uploadingDialog.setMessage("");
		}
		uploadingDialog.show();

	}

	public void dismissUploadingDialog() {
		// Returns early once the activity is destroyed, so the dialog is not touched after its
		// window is gone.
		if (isActivityDestroyed())
			return;
		
		if (uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.cancel();
		}
	}
}
