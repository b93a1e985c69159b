/*
 * Builds a doctor profile header. The constructor inflates a fixed layout and caches its child
 * views, and initDoctorInfo later fills them from a DoctorInfo and wires the collect and ask
 * buttons. The two-argument constructor also asks UserCollectionManager for the user's doctor
 * collections (type 1), passing a CollectedDoctorsCallback built with this header. initDoctorInfo
 * must run before addCollect, cancelCollect or loadAvatar, because they read the stored
 * doctorInfo. Add and cancel requests go through the same manager with type 1, and their callbacks
 * also get this header.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UserCollectionManager;

public class DoctorDetailHeader extends LinearLayout {
	private View headerView;
	Context context;
	private AsyncImageView avatarImage;
	private TextView nameText;
	private TextView onlineStateText;
	private TextView keshiNameText;
	private TextView clinicalTitleText;
	private TextView goodAtText;
	private RatingBar ratingBar;
	TextView collectText;
	private TextView askQuestionText;
	DoctorInfo doctorInfo;
	/**
	 * Only keys are read here: a doctor counts as collected when their member id is a key, and the
	 * values are never used in this file.
	 */
	SparseArray<Integer> collectedIds=new SparseArray<Integer>();

	/**
	 * Unlike the two-argument constructor, this one requests no collected doctors, so collectedIds
	 * stays empty unless it is filled elsewhere, and every doctor then shows the collect label.
	 */
	public DoctorDetailHeader(Context context) {
		super(context);
		this.context=context;
		// 初始化View
		initViews(context);
	}

	public DoctorDetailHeader(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// The request is made before the views exist; the collect label is set from collectedIds
		// only when initDoctorInfo runs, so it reflects whatever ids are present at that moment.
		getUserCollectData();
		initViews(context);

	}

	/**
	 * Reads collections of type 1, doctors, from the database. The result goes to an
	 * CollectedDoctorsCallback built with this header.
	 */
	public void getUserCollectData() {
		int favorite_type=1;//收藏类型为医生收藏
		UserCollectionManager manager=UserCollectionManager.getInstances();
		manager.getUserCollectionFromDB(favorite_type, new CollectedDoctorsCallback(this));

	}

	private void initViews(Context context) {

		// Inflating with a null parent drops the layout root's layout_ attributes; the view is
		// then added with this LinearLayout's default params.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.layout_doctor_detail_header, null);
		avatarImage = (AsyncImageView) headerView
				.findViewById(R.id.layout_doctor_detail_header_avatar);
		nameText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_name);
		onlineStateText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_online_state);

		keshiNameText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_keshiname);
		clinicalTitleText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_clinicaltitle);

		collectText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_collecttv);

		askQuestionText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_ask_questiontv);
		goodAtText = (TextView) headerView
				.findViewById(R.id.layout_doctor_detail_header_goodat);
		ratingBar = (RatingBar) headerView
				.findViewById(R.id.layout_doctor_detail_header_ratingbar);

		addView(headerView);

	}
	/**
	 * A null argument leaves every view and the stored doctor untouched. Otherwise the doctor is
	 * stored for the later avatar and collect calls, and then texts, badge, rating and avatar are
	 * filled.
	 */
	public void initDoctorInfo(DoctorInfo doctorInfo) {
		if(doctorInfo!=null){
		this.doctorInfo=doctorInfo;
		nameText.setText(doctorInfo.getDoctorName());
		String onlineState =
				context.getString(R.string.ask_doctor_online);
		int onlineStateResId = R.drawable.bg_doctor_online;
		// Only the string "1" counts as online; any other value switches both the label and the
		// badge drawable to offline.
		if (!doctorInfo.getOnline().equals("1")) {
			onlineState =
					context.getString(R.string.ask_doctor_offline);
			onlineStateResId = R.drawable.bg_doctor_offline;
		}
		onlineStateText.setText(onlineState);
		onlineStateText.setBackgroundResource(onlineStateResId);
		keshiNameText.setText(doctorInfo.getKeshiName());
		clinicalTitleText
		.setText(doctorInfo.getClinicalTitle());
		goodAtText
		.setText(context
				.getText(R.string.ask_doctor_good_at)
				+ doctorInfo.getGoodAt());
		// Satisfaction is applied as raw progress, not as a star rating, so it is read against the
		// bar's maximum from the layout.
		ratingBar.setProgress(doctorInfo.getSatisfaction());

		loadAvatar();

		// Collected doctors get green text and the cancel label; all others get normal text and
		// the collect label.
		if (collectedIds!=null&&collectedIds.indexOfKey(doctorInfo.getMemberId())>=0) {
			collectText.setTextColor(context.getResources().getColor(
					R.color.bg_bottom_tab_green));
			collectText
			.setText(R.string.search_medicine_cancle_collect);
		} else if (collectedIds!=null&&collectedIds.indexOfKey(doctorInfo.getMemberId())<0) {
			collectText
			.setTextColor(context.getResources().getColor(
					R.color.bg_text_color_normal));
			collectText.setText(R.string.ask_doctor_collect);
		}
		// The listeners are replaced on every call, and each one receives this header rather than
		// the doctor.
		collectText.setOnClickListener(new DoctorCollectClickListener(this));
		askQuestionText.setOnClickListener(new AskClickListener(this));
		}
	}

	private void loadAvatar() {
		String photoUrl = doctorInfo.getDoctorPic();
		// Null, an empty string and the literal text "null" all count as no photo and show the
		// default avatar without starting any load.
		if (photoUrl == null || "".equals(photoUrl) || "null".equals(photoUrl)) {
			avatarImage.setImageResources(R.drawable.defaule_avatar);
			return;
		}
		// The local name is the part after the last slash, e.g. "a/b/c.png" gives "c.png"; with no
		// slash, lastIndexOf returns -1, so the whole string is kept.
		String fileName = photoUrl.substring(photoUrl.lastIndexOf("/") +1, photoUrl.length());
		String doctorAvatarPath = SdManager.getInstance().getDoctorAvatarPath();
		String filePath = doctorAvatarPath + fileName;
		AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(filePath);
		params.setLoadingDrawable(getResources().getDrawable(R.drawable.defaule_avatar));
		params.setLoadfailDrawable(getResources().getDrawable(R.drawable.defaule_avatar));
		params.setImgProcesser(new DoctorAvatarProcessor(this));
		params.setCacheKeySuffix("_doc");
		// Disk caching is off for avatars. The download handler gets the remote URL together with
		// the file name and folder that make up filePath.
		params.setDiskCacheEnable(false);
		params.setDownloadHandler(new DoctorAvatarDownloadHandler(this, photoUrl, fileName, doctorAvatarPath));
		avatarImage.loadImage(params);
	}

	/*
	 * 添加收藏医生
	 */
	final void addCollect() {
		int favorite_type=1;//收藏类型1：收藏医生
		UserCollectionManager manager=UserCollectionManager.getInstances();
		// Uses the stored doctor's member id, so this method fails if initDoctorInfo has not
		// stored a doctor yet.
		manager.addCollcet(doctorInfo.getMemberId(), favorite_type, new AddCollectCallback(this));
	}
	/*
	 * 删除收藏医生
	 */

	final void cancelCollect() {
		int favorite_type = 1;// 收藏类型1：收藏医生
		UserCollectionManager manager = UserCollectionManager.getInstances();
		manager.deleteCollect(doctorInfo.getMemberId(), favorite_type, new CancelCollectCallback(
				this));
	}
}
