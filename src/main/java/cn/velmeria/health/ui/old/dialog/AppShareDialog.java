package cn.velmeria.health.ui.old.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.ArticleShareAdapter;
import cn.velmeria.health.entity.AppShareInfo;
import cn.velmeria.health.ui.common.umengshare.UmengShareEntryUI;

/**
 * Bottom share sheet for sharing the app or a page with friends. Picking a platform calls
 * sendShare, which opens the share screen for it (subclasses may change the texts first); the
 * sheet closes either way. Title, content, content url and icon url must all be set, else only a
 * toast is shown. The icon is the raw resource iconRec, or the icon url when iconRec is -1.
 */
public class AppShareDialog extends Dialog {

	private Activity activity;
	protected String title;
	protected String content;
	protected String contentUrl;
	protected String iconUrl;
	protected int iconRec;

	private AppShareInfo[] shareInfos;

	public AppShareDialog(Activity activity) {
		super(activity, R.style.Translucent);
		this.activity = activity;
		shareInfos = new AppShareInfo[] {
				new AppShareInfo(1, R.drawable.find_article_share_sina, activity.getString(R.string.find_article_share_dialog_sina)),
				new AppShareInfo(2, R.drawable.find_article_share_weixin, activity.getString(R.string.find_article_share_dialog_weixin)),
				new AppShareInfo(4, R.drawable.find_article_share_weixin_friend, activity.getString(R.string.find_article_share_dialog_friend)),
				new AppShareInfo(3, R.drawable.find_article_share_qq, activity.getString(R.string.find_article_share_dialog_qq)),
				new AppShareInfo(5, R.drawable.find_article_share_qq_zone, activity.getString(R.string.find_article_share_dialog_qq_zone)),
		};
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconRec(int iconRec) {
		this.iconRec = iconRec;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_article_share);
		int[] icons = new int[shareInfos.length];
		String[] names = new String[shareInfos.length];
		for (int i = 0; i < shareInfos.length; i++) {
			icons[i] = shareInfos[i].getImageId();
			names[i] = shareInfos[i].getName();
		}
		GridView gridView = (GridView) findViewById(R.id.dialog_article_share_gr);
		gridView.setAdapter(new ArticleShareAdapter(icons, names, getContext()));
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendShare(shareInfos[position]);
				dismiss();
			}
		});
		findViewById(R.id.dialog_article_share_touch_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Opens the share screen for the platform with the dialog's texts.
	 */
	public void sendShare(AppShareInfo shareInfo) {
		if (content == null || title == null || contentUrl == null || iconUrl == null) {
			Toast.makeText(getContext(), R.string.miss_title_or_content_share_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (iconRec != -1) {
			UmengShareEntryUI.startActivity(activity, shareInfo.getType(), title, content, contentUrl, iconRec,
					UmengShareEntryUI.SHARE_TYPE_FRIEND);
		} else {
			UmengShareEntryUI.startActivity(activity, shareInfo.getType(), title, content, contentUrl, iconUrl,
					UmengShareEntryUI.SHARE_TYPE_FRIEND);
		}
	}
}
