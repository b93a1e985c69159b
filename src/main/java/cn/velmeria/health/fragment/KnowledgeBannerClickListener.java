package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.customView.FindImageCycleView;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;

/** A tap on a banner of the knowledge list opens the banner's article. */
class KnowledgeBannerClickListener implements FindImageCycleView.ImageCycleViewListener {
	private final KnowledgeItemListView fragment;

	KnowledgeBannerClickListener(KnowledgeItemListView fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onImageClick(int position, View imageView) {
		KnowledgeItemInfo info = fragment.banners.get(position);
		// The program's browser loads the article (and its collect state) by id.
		ShareBrowserUI.startActivity(fragment.getActivity(), String.valueOf(info.getId()));
	}
}
