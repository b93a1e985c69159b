/*
 * Shows knowledge articles in a list, one row per KnowledgeItemInfo, with title, content, read
 * count, time and an image. newView inflates the row and stores a ViewHolder as its tag. bindView
 * reads the holder back and fills it straight from the item. Images go through AsyncImageView:
 * they are loaded from a local file named after the last URL segment, and a download handler
 * fetches the file when it is missing.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.ui.adapter.BaseListAdapter;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;

public class KnowledgeListItemAdapter extends BaseListAdapter<KnowledgeItemInfo> {
	public KnowledgeListItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, KnowledgeItemInfo data, ViewGroup parent) {
		// The layout is inflated without a parent, so the root gets no layout params from the
		// list.
		View convertView = View.inflate(getContext(), R.layout.adapter_knowledge_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.scanCount = (TextView) convertView.findViewById(R.id.scan_count);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.avatar = (AsyncImageView) convertView.findViewById(R.id.image_avatar);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View itemView, int position, KnowledgeItemInfo data) {
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.title.setText(data.getTitle());
		holder.content.setText(data.getContent());
		holder.scanCount.setText(String.valueOf(data.getReadCount()));
		// getTime is treated as seconds and scaled to milliseconds in long arithmetic for
		// DateUtils.
		holder.time.setText(DateUtils.millisecondToDate(data.getTime() * 1000L));
		loadAvatar(holder.avatar, data.getImageUrl());
	}

	private void loadAvatar(final AsyncImageView ivAvatar, String imgUrl) {

		if (!CommonUtils.isStringEmpty(imgUrl)) {
			String url = imgUrl;
			// 获取图片名称
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			String filePath = SdManager.getInstance().getKnowledgeImgPath();
			// The knowledge image directory and file name are concatenated directly, so the
			// directory string must end with a separator.
			AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(filePath + fileName);
			params.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.ic_knowledge_item_defaule_avatar));
			params.setLoadfailDrawable(mContext.getResources().getDrawable(R.drawable.ic_knowledge_item_defaule_avatar));
			params.setDiskCacheEnable(true);
			// The handler receives the remote URL together with the local name and directory, so
			// it can store the download where the loader looks for it.
			params.setDownloadHandler(new KnowledgeListImageDownloadHandler(this, url, fileName, filePath));
			ivAvatar.loadImage(params);
		} else {
			ivAvatar.setImageResources(R.drawable.ic_knowledge_item_defaule_avatar);
		}
	}

	public static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView scanCount;
		public TextView time;
		public AsyncImageView avatar;
	}
}
