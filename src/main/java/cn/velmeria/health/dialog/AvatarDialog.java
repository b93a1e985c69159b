/*
 * Bottom-anchored chooser with camera, phone photo and cancel rows, each reporting to its own
 * optional listener. Every constructor calls setupWindow, so the window animation, bottom gravity,
 * full-width fill and outside-touch cancel apply whatever theme is used. Views are looked up only
 * in onCreate, which runs on the first show, so setTip, the title setters and the visibility
 * methods need the dialog shown or created first. A click on any row notifies that row's listener
 * if one is set and then dismisses.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

public class AvatarDialog extends Dialog implements View.OnClickListener {

	private RelativeLayout cameraItem;
	private RelativeLayout phonePhotoItem;
	private TextView phonePhotoText;
	private TextView cameraText;
	private TextView cancelText;
	private TextView titleText;
	private OnPhonePhotoDialogClickListener phonePhotoDialogClickListener;
	private OnAvatarDialogCameraItemClickListener cameraItemClickListener;
	private OnAvatarDialogCancleListener cancleListener;
	
	public AvatarDialog(Context context) {
		super(context);
		setupWindow();
	}

	public AvatarDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setupWindow();
	}

	public AvatarDialog(Context context, int theme) {
		super(context, theme);
		setupWindow();
	}
	
	private void setupWindow() {
		Window window=this.getWindow();
		window.setWindowAnimations(R.style.dialogAniamtionstyle);
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatardialog);
		findViews();
		setClickListeners();
	}
	
	private void findViews(){
		cameraItem=(RelativeLayout)findViewById(R.id.avatardialog_camera);
		phonePhotoItem=(RelativeLayout)findViewById(R.id.avatardialog_phone_photo);
		cameraText=(TextView)findViewById(R.id.avatardialog_camera_tv);
		phonePhotoText=(TextView)findViewById(R.id.avatardialog_phone_photo_tv);
		cancelText=(TextView)findViewById(R.id.avatardialog_cancle);
		titleText=(TextView)findViewById(R.id.avaterdialog_title);
	}
	
	private void setClickListeners(){
		cameraItem.setOnClickListener(this);
		phonePhotoItem.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}
	
	/**
	 * A null or empty tip hides the title with INVISIBLE, so it still takes its space in the
	 * layout; returns this for chaining.
	 */
	public AvatarDialog setTip(String tip) {
		if (tip != null && !TextUtils.isEmpty(tip)) {
			titleText.setText(tip);
		} else {
			titleText.setVisibility(View.INVISIBLE);
		}
		return this;
	}
	
	/**
	 * Removes the camera row from the layout with GONE; no method here shows it again.
	 */
	public void hideCameraItem(){
		cameraItem.setVisibility(View.GONE);
	}
	
	/**
	 * Only makes the phone photo row visible; its starting visibility comes from the avatardialog
	 * layout.
	 */
	public void showPhonePhotoItem(){
		phonePhotoItem.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both overloads replace the camera row text and return this; the int form takes a string
	 * resource id.
	 */
	public AvatarDialog setCamearTitle(String title) {
		cameraText.setText(title);
		return this;
	}

	public AvatarDialog setCamearTitle(int resid) {
		cameraText.setText(resid);
		return this;
	}
	
	public AvatarDialog setPhonePhotoTitle(String title){
		phonePhotoText.setText(title);
		return this;
	}
	
	public AvatarDialog setPhonePhotoTitle(int resId){
		phonePhotoText.setText(resId);
		return this;
	}
	
	/**
	 * Callback interfaces for the three rows; each is optional, since onClick checks for null
	 * before calling it.
	 */
	public interface OnAvatarDialogCameraItemClickListener{
		void onAvatarDialogCameraItemClicked();
	}
	
	public interface OnAvatarDialogCancleListener{
		void onAvatarDialogCancle();
	}
	
	public interface OnPhonePhotoDialogClickListener{
		public void OnPhonePhotoDialogClickListener();
	}

	@Override
	public void onClick(View v) {
		// The listener is called before dismiss, so it runs while the dialog is still showing;
		// dismiss follows even when no listener is set.
		switch(v.getId()){
		case R.id.avatardialog_camera:
			if(cameraItemClickListener!=null){
				cameraItemClickListener.onAvatarDialogCameraItemClicked();
			}
			dismiss();
			break;
		case R.id.avatardialog_phone_photo:
			if(phonePhotoDialogClickListener!=null){
				phonePhotoDialogClickListener.OnPhonePhotoDialogClickListener();
			}
			dismiss();
			break;
		case R.id.avatardialog_cancle:
			if(cancleListener!=null){
				cancleListener.onAvatarDialogCancle();
			}
			dismiss();
			break;
		}
	}
	
	public void setOnAvatarDialogCameraItemClickListener(OnAvatarDialogCameraItemClickListener cameraItemClickListener){
		this.cameraItemClickListener=cameraItemClickListener;
	}
	
	public void setOnAvatarDialogCancleListener(OnAvatarDialogCancleListener cancleListener){
		this.cancleListener=cancleListener;
	}
	
	public void setPhonePhotoDialogClickListener(OnPhonePhotoDialogClickListener phonePhotoDialogClickListener){
		this.phonePhotoDialogClickListener=phonePhotoDialogClickListener;
	}
}
