/*
 * Shares a title, text, link and image to one platform through Umeng. Callers use either
 * startActivity overload, which checks the arguments and packs them into the intent. When
 * UmengBaseUI calls onInit, the extras are read and the client check picks a path; shareContent
 * then builds the platform's content object and calls directShare with SharePostListener. For
 * WeChat and Moments, onResume with awaitingReturn set sends a delayed message to
 * DelayedFinishCallback.
 */
package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.velmeria.health.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareEntryUI extends UmengBaseUI
{
	private int platform;
	/**
	 * onResume reads this flag; it starts false, so the first resume schedules nothing.
	 */
	boolean awaitingReturn = false;									//标记是否已启动第三方软件
	private SocializeListeners.SnsPostListener postListener = new SharePostListener(this);
	private Handler delayHandler = new Handler(
			new DelayedFinishCallback(this));

	/**
	 * 分享系统入口
	 * @param context ：上下文
	 * @param platform ：所分享到的平台，1为微博，2为微信好友，4为微信朋友圈，5为空间, 3为QQ
	 * @param tilte ： 分享的标题
	 * @param content : 分享的内容
	 * @param contentUrl ：内容需要点击跳转的链接地址
	 */
	public static void startActivity(Activity context,int platform, String tilte, String content, String contentUrl, String imageUrl)
	{
		// Every text argument and the image URL must be non-null; the platform is not checked
		// here, and an unknown value fails later in toSharePlatform.
		if(content == null || tilte == null || contentUrl == null || imageUrl == null)
			throw new NullPointerException("content == null || title == null || contentUrl == null || iconUrl == null");

		Intent intent = new Intent(context, UmengShareEntryUI.class);
		intent.putExtra("platform", platform);
		intent.putExtra("title", tilte);
		intent.putExtra("content", content);
		intent.putExtra("contentUrl", contentUrl);
		intent.putExtra("iconUrl", imageUrl);

		context.startActivity(intent);
	}
	
	/**
	 * Same as the other overload, but the image is a resource ID passed as iconRes, and no image
	 * URL is sent.
	 */
	public static void startActivity(Activity context,int platform, String tilte, String content, String contentUrl, int imageBitmap)
	{
		if(content == null || tilte == null || contentUrl == null)
			throw new NullPointerException("content == null || title == null || contentUrl == null");

		Intent intent = new Intent(context, UmengShareEntryUI.class);
		intent.putExtra("platform", platform);
		intent.putExtra("title", tilte);
		intent.putExtra("content", content);
		intent.putExtra("contentUrl", contentUrl);
		intent.putExtra("iconRes", imageBitmap);

		context.startActivity(intent);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Only WeChat and Moments get the 1500 ms delayed message; other platforms schedule
		// nothing here.
		if(awaitingReturn && (platform == PLATFORM_WX || platform == PLATFORM_WX_CIRCLE))
			delayHandler.sendEmptyMessageDelayed(0, 1500);			//微信延迟结束
	}
	
	// 把UMENG平台枚举类型转为其相关类型
	private SHARE_MEDIA toSharePlatform(int platform)
	{
		SHARE_MEDIA toPlatform;
		// Any other value, including the -1 default of onInit, throws IllegalArgumentException.
		if(platform == PLATFORM_SINA)
			toPlatform = SHARE_MEDIA.SINA;
		else if(platform == PLATFORM_WX)
			toPlatform = SHARE_MEDIA.WEIXIN;
		else if(platform == PLATFORM_QQ)
			toPlatform = SHARE_MEDIA.QQ;
		else if(platform == PLATFORM_WX_CIRCLE)
			toPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
		else if(platform == PLATFORM_QZONE)
			toPlatform = SHARE_MEDIA.QZONE;
		else 
			throw new IllegalArgumentException("请传入要登录的平台！");
		return toPlatform;
	}

	@Override
	protected String getUMSocialService()
	{
		return "com.umeng.share";
	}
	
	// 是否安装了对应平台应用程序
	private boolean isPlatformInstalled(int platform)
	{
		// Looks up the handler by the platform's request code; this depends on addPlatforms having
		// registered it.
		return mController.getConfig().getSsoHandler(toSharePlatform(platform).getReqCode()).isClientInstalled();
	}

	@Override
	protected void onInit() 
	{
		// Returns at once if the screen is already finishing, before any extra is read.
		if(isActivityFinished()) return;

		// 接收传过来的参数
		platform = getIntent().getIntExtra("platform", -1);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String contentUrl = getIntent().getStringExtra("contentUrl");
		String iconUrl = getIntent().getStringExtra("iconUrl");
		int iconRes = getIntent().getIntExtra("iconRes", -1);

		mController.getConfig().closeToast();						//关闭平台自带提示

		// Without the client, WeChat and Moments stop with a toast; Sina shares and keeps the
		// screen open; QQ and QZone share and finish at once.
		if (!isPlatformInstalled(platform))							//如果该平台尚未安装
		{
			if(platform == PLATFORM_WX || platform == PLATFORM_WX_CIRCLE)
			{
				showToast(getString(R.string.umeng_platform_not_installed, getString(R.string.umeng_platform_weixin)));// 仅微信做提示，其他平台继续分享
				finish();
			}
			else if(platform == PLATFORM_SINA)
			{
				// Registered before sharing so ShareAuthListener is in place before directShare
				// starts.
				ShareAuthListener authListener = new ShareAuthListener(this);
				mController.registerListener(authListener);
				shareContent(platform, title, content, contentUrl, iconUrl, iconRes);
			}
			else
			{
				shareContent(platform, title, content, contentUrl, iconUrl, iconRes);
				finish();
			}
		} 
		else 
		{
			shareContent(platform, title, content, contentUrl, iconUrl, iconRes);
		}
	}
	
	private void shareContent(int platform, String title, String content, String contentUrl, String iconUrl, int iconRes)
	{
		// 生成图像
		UMImage image;
		// A non-empty URL is used before the resource ID; with neither, sharing throws.
		if(!TextUtils.isEmpty(iconUrl)) 
			image = new UMImage(getActivity(), iconUrl);
		else if(iconRes != -1)
			image = new UMImage(getActivity(), iconRes);
		else throw new RuntimeException("iconUrl == null || iconRes == -1");
		
		// 创建各个平台对应的分享内容对象
		BaseShareContent weixinContent;
		if (platform == UmengShareEntryUI.PLATFORM_SINA) 
		{
			weixinContent = new SinaShareContent();
			// Sina gets the link appended to the text. Example: "Hi" becomes "Hi (" + contentUrl +
			// ")".
			content += " (" + contentUrl + ")";
		} 
		else if(platform == UmengShareEntryUI.PLATFORM_WX)
		{
			weixinContent = new WeiXinShareContent();
		}
		else if(platform == UmengShareEntryUI.PLATFORM_WX_CIRCLE)
		{
			weixinContent = new CircleShareContent();
		}
		else if(platform == UmengShareEntryUI.PLATFORM_QQ)
		{
			weixinContent = new QQShareContent();
		}
		else if(platform == UmengShareEntryUI.PLATFORM_QZONE)
		{
			weixinContent = new QZoneShareContent();
		}
		else
		{
			throw new IllegalArgumentException("不支持的分享平台");
		}

		weixinContent.setShareContent(content);						//设置分享内容
		weixinContent.setTargetUrl(contentUrl);						// 设置点击跳转的链接
		
		weixinContent.setTitle(title);
		weixinContent.setShareImage(image);
		mController.setShareMedia(weixinContent);
		// Content must be set on the controller first, since directShare sends whatever media the
		// controller holds; the result goes to postListener.
		mController.directShare(this, toSharePlatform(platform), postListener);
	}
}
