/*
 * Base fragment for collection list screens. onCreate marks the first entry; onCreateView inflates
 * a shared layout with a pull-refresh list, injects annotated fields from it, then calls the
 * subclass's initView. The handler hooks are empty for subclasses to override.
 */
package cn.velmeria.health.ui.mine.collection.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.listView.PullRefreshView;

public abstract class CollectionFragment extends BaseFragment {
	public static final String TAG_KNOWLEDGE = "TAG_KNOWLEDGE";
	public static final String TAG_DOCTOR = "TAG_DOCTOR";
	public static final String TAG_DRUGS = "TAG_DRUGS";
	public static final String TAG_KEY = "tag_key";

	@FindViewById(R.id.activity_user_collection_list)
	public PullRefreshView pullRefreshView;

	public boolean isFirstEntry;
	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only here, so it is true each time the instance is created; the subclass clears it
		// after its first load.
		isFirstEntry = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collection, container, false);
		// Injection must run before initView so pullRefreshView is non-null when subclasses
		// configure it.
		ViewInjecter.inject(CollectionFragment.this, rootView);
		initView();
		return rootView;
	}

	public abstract void initView();

	public void addHandlerMsg() {
	}

	public void removeHandlerMsg() {
	}
}
