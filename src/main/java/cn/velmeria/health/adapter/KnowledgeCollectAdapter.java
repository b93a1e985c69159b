/*
 * Lists a user's saved knowledge articles. Each row is filled from an in-memory map first, then
 * from the local database, and otherwise by asking KnowledgeManager for the article, with the
 * row's holder handed to a callback. bindView records the row's UserCollectionInfo on the holder,
 * and fillHolder returns early once the holder has been bound to another item. The collect label,
 * colour and the article's collection flag all come from collectedIds, which is set through
 * setCollectData. addCollect and removeCollect send add and delete requests through
 * UserCollectionManager, passing the adapter, article and holder to their callbacks.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.KnowledgeManager;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.ui.adapter.BaseListAdapter;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeCollectAdapter extends BaseListAdapter<UserCollectionInfo> {

	/**
	 * Articles read from the local database, stored under info.getId() and looked up in bindView
	 * by the collection's getCollectId().
	 */
	Map<Integer, KnowledgeItemInfo> knowledgeCache = new HashMap<>();

	/**
	 * Only the presence of a key, an article id, is tested here, so an article counts as collected
	 * whenever its id is a key.
	 */
	SparseArray<Integer> collectedIds = new SparseArray<>();

	public KnowledgeCollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, UserCollectionInfo data, ViewGroup parent) {
		// Each row gets its own ViewHolder stored as the view's tag, which bindView reads back
		// instead of searching the layout again.
		View convertView = View.inflate(getContext(), R.layout.adapter_knowledge_collect_item, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.scanCount = (TextView) convertView.findViewById(R.id.scan_count);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.avatar = (AsyncImageView) convertView.findViewById(R.id.image_avatar);
		holder.txtFrom = (TextView) convertView.findViewById(R.id.txt_from);
		holder.collect = (TextView) convertView.findViewById(R.id.collect_tv);
		holder.contain = (LinearLayout) convertView.findViewById(R.id.contain_layout);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View itemView, int position, UserCollectionInfo data) {
		ViewHolder holder = (ViewHolder) itemView.getTag();
		// The holder remembers which collection item currently owns this view, so results that
		// arrive later can be matched against it by reference.
		holder.boundData = data;
		if (knowledgeCache.containsKey(data.getCollectId())) {
			fillHolder(holder, knowledgeCache.get(data.getCollectId()), data);
		} else {
			KnowledgeItemInfo info = DBManager.getInstance().getHealthDBHelper().getDbKnowledgeCollection()
					.getKnowledgeCollectionByContentId(data.getCollectId(), data.getUserId());
			if (info != null) { // 从本地数据库加载资讯
				knowledgeCache.put(info.getId(), info);
				fillHolder(holder, info, data);
			} else { // 从服务端加载资讯
				// Nothing is cached on this path. The row is cleared, and it and its holder are
				// handed to the callback instead.
				holder.title.setText("");
				holder.content.setText("");
				holder.scanCount.setText("");
				holder.time.setText("");
				holder.collect.setText("");
				loadAvatar(holder.avatar, null);
				// Listeners are removed so that taps on a blanked, recycled row cannot act on the
				// article that was bound to it before.
				holder.collect.setOnClickListener(null);
				holder.contain.setOnClickListener(null);
				KnowledgeManager.getInstances().getKnowledgeInfo(data.getCollectId(), new KnowledgeCollectInfoCallback(this, data, holder));
			}

		}
	}

	final void fillHolder(ViewHolder holder, KnowledgeItemInfo info, UserCollectionInfo data) {
		// Compares by reference, not by equals. For example, a view is bound to item A and its
		// request is pending, then the view is rebound to item B. When A's result arrives,
		// boundData is B, so the method returns without touching the view.
		if (holder.boundData != data) {
			return;
		}
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		
		holder.scanCount.setText(String.valueOf(info.getReadCount()));
		// The long literal makes the seconds-to-milliseconds multiplication run in long
		// arithmetic, so large second counts cannot overflow int.
		holder.time.setText(DateUtils.millisecondToDate(info.getTime() * 1000L));
		loadAvatar(holder.avatar, info.getImageUrl());
		// setCollectData may store any reference, so null is handled here as "nothing collected".
		if (collectedIds != null && collectedIds.indexOfKey(info.getId()) >= 0) {
			holder.collect.setText(R.string.search_medicine_cancle_collect);
			holder.collect.setTextColor(mContext.getResources().getColor(R.color.bg_bottom_tab_green));
			// The article's flag is rewritten from collectedIds on every fill, so the listeners
			// created below see the same state the label shows.
			info.setIsCollection(1);
		} else {
			holder.collect.setText(R.string.search_medicine_collect);
			holder.collect.setTextColor(mContext.getResources().getColor(R.color.bg_text_color_normal));
			info.setIsCollection(0);
		}

		// New listeners are created on each fill, tied to this adapter, this article and this
		// holder.
		holder.collect.setOnClickListener(new KnowledgeCollectClickListener(this, info, holder));
		holder.contain.setOnClickListener(new KnowledgeCollectItemClickListener(this, info));
	}

	private void addCollect(ViewHolder holder, KnowledgeItemInfo info) {
		UserCollectionManager.getInstances().addCollcet(info.getId(), UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_KNOWLEDGE, new KnowledgeAddCollectCallback(this, info, holder));
	}

	final void removeCollect(ViewHolder holder, KnowledgeItemInfo info) {
		UserCollectionManager.getInstances().deleteCollect(info.getId(), UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_KNOWLEDGE, new KnowledgeDeleteCollectCallback(this, info, holder));
	}

	private void loadAvatar(final AsyncImageView ivAvatar, String imgUrl) {

		if (!CommonUtils.isStringEmpty(imgUrl)) {
			String url = imgUrl;
			// 获取图片名称
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			String filePath = SdManager.getInstance().getKnowledgeImgPath();
			// The directory and file name are joined without a separator, so the knowledge image
			// path is expected to end with one.
			AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(filePath + fileName);
			params.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.ic_knowledge_item_defaule_avatar));
			params.setLoadfailDrawable(mContext.getResources().getDrawable(R.drawable.ic_knowledge_item_defaule_avatar));
			params.setDiskCacheEnable(true);
			params.setDownloadHandler(new KnowledgeCollectImageDownloadHandler(this, url, fileName, filePath));
			ivAvatar.loadImage(params);
		} else {
			ivAvatar.setImageResources(R.drawable.ic_knowledge_item_defaule_avatar);
		}
	}

	/**
	 * Only replaces the reference and does not refresh rows; labels change the next time rows are
	 * bound.
	 */
	public void setCollectData(SparseArray<Integer> collectedIds) {
		this.collectedIds = collectedIds;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView txtFrom;
		public TextView scanCount;
		public TextView time;
		public TextView collect;
		public AsyncImageView avatar;
		public LinearLayout contain;
		public UserCollectionInfo boundData;

	}

}
