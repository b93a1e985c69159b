/*
 * Shows a paged list of topics fetched through DoctorManager for a hot word passed in the
 * launching Intent, and opens TopicDetailUI when a row is tapped. onCreate reads the extras,
 * builds the views, wires the listeners and the adapter, then requests the first page. Each later
 * page is requested from onLoadMore. Results arrive in onGetRelatedTopicListStateChanged, which
 * appends to the shared topicList, advances pageIndex and decides whether load-more stays enabled.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.RelatedTopicListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;

public class RelatedTopicListUI extends BaseActivity implements AdapterView.OnItemClickListener,OnLoadMoreListener,DoctorManager.OnGetRelatedTopicListCallback{
	public static final String EXTRA_KEY_ENTER_TYPE = "cn.velmeria.health.ui.extra_key_enter_type";
	public static final String EXTRAS_KEY_HOT_WORD_NET_NAME = "cn.velmeria.health.ui.extras_key_hot_word_net_name";
	public static final String EXTRAS_KEY_HOT_WORD_APP_NAME = "cn.velmeria.health.ui.extras_key_hot_word_app_name";
	public static final int ENTER_TYPE_RELATED_TOPIC = 0;
	public static final int ENTER_TYPE_QUESTION_STORE = 1;
	
	
	private HActionBar actionBar;
	private PullRefreshView topicListView;
	private TextView emptyTipView;
	private RelatedTopicListAdapter topicAdapter;
	private ArrayList<RelatedTopicInfo> topicList;
	private int enterType;
	private String hotWordNetName;
	private String hotWordAppName;
	
	/**
	 * One-based page number sent with each request. It advances only after a successful response,
	 * so after a failed response the next load-more asks for the same page again.
	 */
	private int pageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_topic_list);
		loadIntentExtras();
		initViews();
		setListeners();
		initAdapter();
		// topicList and topicAdapter must exist before this call, because the response callback
		// appends to topicList and notifies topicAdapter.
		requestTopics();
	}

	private void loadIntentExtras(){
		hotWordAppName = this.getIntent().getStringExtra(EXTRAS_KEY_HOT_WORD_APP_NAME);
		hotWordNetName = this.getIntent().getStringExtra(EXTRAS_KEY_HOT_WORD_NET_NAME);
		// Without this extra, the screen runs in related-topic mode.
		enterType = this.getIntent().getIntExtra(EXTRA_KEY_ENTER_TYPE, ENTER_TYPE_RELATED_TOPIC);
		
	}
	private void initViews(){
		actionBar = (HActionBar) findViewById(R.id.activity_related_topic_list_actionbar);
		topicListView = (PullRefreshView) findViewById(R.id.activity_related_topic_list_medicine_list);
		topicListView.setDivider(null);
		topicListView.setDividerHeight(0);
		emptyTipView = (TextView) findViewById(R.id.activity_related_topic_list_not_exist_tip);
		
		// Any other enter type, such as ENTER_TYPE_QUESTION_STORE, titles the bar with the
		// app-side hot word name instead of the fixed string resource.
		if(enterType == ENTER_TYPE_RELATED_TOPIC){
			actionBar.setTitleText(getString(R.string.ask_doctor_related_topic));
		}else{
			actionBar.setTitleText(hotWordAppName);
		}
	}
	
	private void setListeners(){
		topicListView.setOnLoadMoreListener(this);
		// Load-more starts off; the response callback turns it on only when a full page arrives.
		topicListView.setLoadMoreEnable(false);
		topicListView.setOnItemClickListener(this);
	}
	
	private void initAdapter(){
		topicList = new ArrayList<RelatedTopicInfo>();
		topicAdapter = new RelatedTopicListAdapter(this,topicList);
		topicListView.setAdapter(topicAdapter);
	}
	
	private void requestTopics(){
		// Asks for up to 10 topics at pageIndex for hotWordNetName, with this activity as the
		// callback.
		DoctorManager.getInstance().getRelatedTopicList("", hotWordNetName,pageIndex,10,this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore(PullRefreshView pullRefreshView) {
		requestTopics();
	}

	@Override
	public void onGetRelatedTopicListStateChanged(int errcode,
			ArrayList<RelatedTopicInfo> topicList) {
		// An errcode of 1 is handled as success. Any other code only stops the loading footer and
		// shows the empty tip if nothing has been loaded yet.
		if(errcode == 1){
			// A page shorter than the page size of 10 ends paging. For example, 7 items disable
			// load-more, while exactly 10 keep it on.
			if(topicList.size() == 0 || topicList.size() < 10){
				topicListView.setLoadMoreEnable(false);
			}else{
				topicListView.setLoadMoreEnable(true);
			}
			
			pageIndex++;
			// The parameter shadows the field, so this.topicList is the accumulated list and
			// topicList is the page just received.
			this.topicList.addAll(topicList);
			topicAdapter.setData(this.topicList);
			topicAdapter.notifyDataSetChanged();
			topicListView.stopLoadMore();
			// The empty tip is shown only when the accumulated list is still empty after the
			// response.
			if(this.topicList.size() == 0){
				emptyTipView.setVisibility(View.VISIBLE);
			}
		}else{
			topicListView.stopLoadMore();
			if(this.topicList.size() == 0){
				emptyTipView.setVisibility(View.VISIBLE);
			}
		}
		// The progress function is removed from the action bar after both successful and failed
		// responses.
		if(actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)){
			actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TopicDetailUI.class);
		// The tapped position is reduced by one before indexing, so position 1 opens the first
		// loaded topic. Its id is passed under the detail screen's tid extra key.
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_tid", topicList.get(position - 1).getTopicId());
		startActivity(intent);
	}

}
