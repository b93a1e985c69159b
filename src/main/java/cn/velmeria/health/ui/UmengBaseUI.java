/*
 * Base screen for Umeng social actions. onCreate shows a cancelable progress dialog over an empty
 * FrameLayout and registers InitPreDrawListener on it. initController builds the UMSocialService
 * for the subclass's tag, registers WeChat, WeChat Moments, QQ, QZone and Sina handlers, then
 * calls onInit. onActivityResult passes SSO authorization results to the handler registered for
 * that request code.
 */
package cn.velmeria.health.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public abstract class UmengBaseUI extends BaseActivity
{
	// UMENG 平台类型 - 枚举值
	public static final int PLATFORM_SINA = 1;
	/**
	 * UmengShareEntryUI maps these values to SHARE_MEDIA; any other value makes it throw.
	 */
	public static final int PLATFORM_WX = 2;
	public static final int PLATFORM_QQ = 3;
	public static final int PLATFORM_WX_CIRCLE = 4;
	public static final int PLATFORM_QZONE = 5;
	
	protected UMSocialService mController;
	private ProgressDialog loadingDialog;
	protected View rootView;

	/**
	 * Both WeChat handlers use this ID; the two QQ handlers share qqAppID and qqAppSecret.
	 */
	protected final String wxAppID = "YOUR_WX_APP_ID";
	protected final String qqAppID = "YOUR_QQ_APP_ID";
	protected final String qqAppSecret = "YOUR_QQ_APP_SECRET";
	protected String wxAppSecret = "YOUR_WX_APP_SECRET";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		rootView = new FrameLayout(this);
		setContentView(rootView);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.user_login_loading));
		loadingDialog.show();
		// Set after show, so a back press can dismiss the dialog and trigger
		// ProgressDismissListener.
		loadingDialog.setCancelable(true);
		loadingDialog.setOnDismissListener(new ProgressDismissListener(this));
		
		rootView.getViewTreeObserver().addOnPreDrawListener(new InitPreDrawListener(this));
	}
	
	/**
	 * 关闭当前UI
	 */
	@Override
	public void finish()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			// The listener is detached first so that dismissing during destroy doesn't run it.
			loadingDialog.setOnDismissListener(null);
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化控制器
	 */
	void initController() 
	{
		// 创建各大第三方平台服务，并进行初始化
		mController = UMServiceFactory.getUMSocialService(getUMSocialService());
		// mController must exist before addPlatforms, which sets the Sina handler on its config;
		// onInit runs last so subclasses see every handler.
		addPlatforms();
		onInit();
	}
	
	/**
	 * 添加各大第三方平台
	 */
	private void addPlatforms()
	{
		// 微信平台信息
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), wxAppID, wxAppSecret);
		wxHandler.addToSocialSDK();
		
		// 朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), wxAppID, wxAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// QQ平台信息
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(getActivity(), qqAppID, qqAppSecret);
		qqHandler.addToSocialSDK();
		
		// QQ空间
		QZoneSsoHandler qZoneHandler = new QZoneSsoHandler(getActivity(), qqAppID, qqAppSecret);
		qZoneHandler.addToSocialSDK();
		
		// 新浪微博信息
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		// Sina is attached through the controller's config, whereas the other four call
		// addToSocialSDK.
		mController.getConfig().setSsoHandler(sinaSsoHandler);
	}
	
	/**
	 * 第三方平台授权回调
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		//设置回调
		UMSsoHandler ssoHandler =
				mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
    }

	/**
	 * 获取UMENG服务TAG名称，由子类来设置 - UmengShareEntryUI设置"com.umeng.share"
	 * @return TAG
	 */
	abstract protected String getUMSocialService();

	/** 
	 * 子类初始化 - 子类在父类"addPlatforms"方法后添加各自自己的处理逻辑
	 */
	abstract protected void onInit();
}
