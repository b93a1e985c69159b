/*
 * Shows a translucent share sheet with a grid of five share targets and passes the chosen one to
 * the share entry activity. Callers set the title, content, link and icon URL, and can also set an
 * icon resource, before they call show. The first show runs onCreate, which inflates the layout,
 * fills the grid from the parallel shareLabels and shareIcons arrays, and attaches the item and
 * backdrop listeners. share turns a grid position into a platform code and launches the share
 * activity only when all four strings are set. It closes the sheet in either case.
 */
package cn.velmeria.health.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.ArticleShareAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.ui.common.umengshare.UmengShareEntryUI;

import com.nineoldandroids.animation.ObjectAnimator;

public class ArticleShareDialog extends Dialog {

	private GridView gridView;
	private Activity activity;
	private View touchArea;
	private LinearLayout touchLayout;
	private String title;
	private String content;
	private String contentUrl;
	private String iconUrl;
	/**
	 * Drawable resource for the share icon; when it is not -1 it is sent instead of iconUrl. As an
	 * int field it starts at 0, so the resource branch is taken unless -1 is set.
	 */
	private int iconRec;
	AdapterView.OnItemClickListener itemClickListener = new ArticleShareItemClickListener(this);
	/**
	 * Grid labels by position; each index must match the icon at the same index in shareIcons and
	 * the case with the same number in share. Field initializers run after the Dialog constructor,
	 * so getContext is already usable here.
	 */
	private String[] shareLabels = new String[] {
			getContext().getString(R.string.find_article_share_dialog_sina),
			getContext().getString(R.string.find_article_share_dialog_weixin),
			getContext().getString(R.string.find_article_share_dialog_friend),
			getContext().getString(R.string.find_article_share_dialog_qq),
			getContext().getString(R.string.find_article_share_dialog_qq_zone)
	};
	private int[] shareIcons = new int[] {
			R.drawable.find_article_share_sina,
			R.drawable.find_article_share_weixin,
			R.drawable.find_article_share_weixin_friend,
			R.drawable.find_article_share_qq,
			R.drawable.find_article_share_qq_zone,
	};

	public ArticleShareDialog(Activity activity) {
		super(activity, R.style.Translucent);
		this.activity = activity;
	}

	public int getIconRec() {
		return iconRec;
	}

	public void setIconRec(int iconRec) {
		this.iconRec = iconRec;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_article_share);
		findViews();
		bindListeners();
		ArticleShareAdapter articleShareAdapter = new ArticleShareAdapter(shareIcons,
				shareLabels, getContext());
		gridView.setAdapter(articleShareAdapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(itemClickListener);

	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.dialog_article_share_gr);
		touchArea = findViewById(R.id.dialog_article_share_touch_area);
		touchLayout = (LinearLayout) findViewById(R.id.dialog_article_share_touch_liner);
	}

	private void bindListeners() {
		touchArea.setOnClickListener(new ShareBackdropClickListener(this));
	}

	/**
	 * Visible only within this package. An index outside 0..4 keeps the starting code 3. For
	 * example, index 2, the third grid cell, maps to code 4.
	 */
	final void share(int index) {
		/**
		 * 分享平台 1：新浪微博 2：微信 3：QQ 4：微信好友 5：QQ空间
		 */
		int shareType = 3;
		switch (index) {
		case 0:
			shareType = 1;
			break;
		case 1:
			shareType = 2;
			break;
		case 2:
			shareType = 4;
			break;
		case 3:
			shareType = 3;
			break;
		case 4:
			shareType = 5;
			break;
		}
		// iconUrl must be non-null even when iconRec is the value that gets sent.
		if (content != null && title != null && contentUrl != null
				&& iconUrl != null) {
			if (iconRec != -1) {
				UmengShareEntryUI.startActivity(activity, shareType, title,
						content, contentUrl, iconRec, UmengShareEntryUI.SHARE_TYPE_ARTICLE);
			} else {
				UmengShareEntryUI.startActivity(activity, shareType, title,
						content, contentUrl, iconUrl, UmengShareEntryUI.SHARE_TYPE_ARTICLE);
			}
		}else{
			Toast.makeText(getContext(), R.string.miss_title_or_content_share_tip, Toast.LENGTH_SHORT).show();
		}
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show because touchLayout and touchArea are found in onCreate, which the
		// first show triggers; before that they are null. The panel slides up from 135 dp below
		// its place over 300 ms while the backdrop fades to 0.8 alpha.
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(touchLayout,
				"translationY", BaseActivity.dipToPx(135.0F), 0).setDuration(300);
		contentAnimator.setInterpolator(new LinearInterpolator());
		contentAnimator.start();
		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(touchArea, "alpha",
				0, 0.8F).setDuration(300);
		bgAnimator.start();
	}

}
