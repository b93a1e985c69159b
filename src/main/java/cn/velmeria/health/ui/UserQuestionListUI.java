/*
 * Lists the user's asked questions, first from the local store and, when that is empty, from the
 * network, showing at most ten rows at first. onCreate wires views and listeners, registers
 * message 15 and calls loadQuestions. loadQuestions shows an empty layout when there is no
 * connection and otherwise asks UserQuestionListManager for stored questions. Results come back to
 * onGetUserQuestionStateChnaged, which builds a fresh adapter, fills displayList and turns on load
 * more when more than ten questions exist. Message 15 removes one entry from the adapter, and
 * onLoadMore schedules a LoadMoreTask two seconds later.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.UserQuestionAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.UserQuestionListManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

public class UserQuestionListUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner,
		OnLoadMoreListener, UserQuestionListManager.OnGetUserQuestionCallback {

	public static final String TAG = "UserQuestionListUI";
	private HActionBar actionBar;
	private Button askDoctorButton;

	private LinearLayout emptyLayout;

	PullRefreshView listView;

	UserQuestionAdapter adapter;

	/**
	 * questionList holds everything received; displayList holds the slice handed to the adapter.
	 */
	ArrayList<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
	ArrayList<QuestionInfo> displayList = new ArrayList<QuestionInfo>();

	int totalCount;

	int pageIndex = 0;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 15:
			// msg.arg1 names the entry that removeAppTopic drops, and the list then redraws.
			adapter.removeAppTopic(msg.arg1);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_question_list);
		initViews();
		bindListeners();
		registerMessages();
		loadQuestions();
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_user_question_list_actionbar);
		emptyLayout = (LinearLayout) findViewById(R.id.activity_user_question_list_not_exist_tip_layout);
		listView = (PullRefreshView) findViewById(R.id.activity_user_question_list_medicine_list);
		askDoctorButton = (Button) findViewById(R.id.activity_user_question_ask_doctor_btn);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	private void registerMessages() {
		registMessage(15);
	}

	private void loadQuestions() {
		// Without a connection nothing is requested, not even from the local store, and the empty
		// layout is shown.
		if (!NetworkManager.hasNet()) {
			if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
				actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
			}
			showToast(R.string.net_nonet_tip);
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			UserQuestionListManager.getInstances().getUserQuestionFromDb(this);
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void initAdapter() {
		adapter = new UserQuestionAdapter(getActivity(), displayList);
		listView.setAdapter(adapter);
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListerner(this);
		askDoctorButton.setOnClickListener(this);
		listView.setOnLoadMoreListener(this);
		// Load more starts off and is turned on in the result callback only when more than ten
		// questions exist.
		listView.setLoadMoreEnable(false);
	}

	@Override
	public boolean onActionBarClickListener(int viewId) {
		switch (viewId) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onGetUserQuestionStateChnaged(int resultCode, int resultSource, ArrayList<QuestionInfo> questionInfos) {
		if (null != questionInfos && questionInfos.size() > 0) {
			if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
				actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
			}
			// A new adapter is created and attached on each non-empty result.
			initAdapter();
			questionList = questionInfos;
			totalCount = questionList.size();
			// Example: 23 questions give displayList as a copy of items 0 to 9, while 7 questions
			// make displayList the same object as questionList.
			if (totalCount <= 10) {
				displayList = questionList;
				// 初始化界面数据
				adapter.setData(displayList);
			} else {
				displayList = new ArrayList<QuestionInfo>(questionList.subList(0, 10));
				// 初始化界面数据
				adapter.setData(displayList);
			}
		} else {
			// If nothing is shown yet, an empty result with source 0 triggers a network request
			// that returns to this method; an empty result from any other source shows the empty
			// layout and enables the ask button.
			if (questionList.size() == 0) {
				if (resultSource == 0) {
					UserQuestionListManager.getInstances().getUserQuestionFromNet("", 0, this);
				} else {
					if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
						actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
					}
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					askDoctorButton.setEnabled(true);
				}
			} else {
				// Questions are already on screen, so an empty answer only shows the no-network
				// toast and keeps them.
				showToast(R.string.net_nonet_tip);
			}
		}
		if (questionList.size() > 10) {
			listView.setLoadMoreEnable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_question_ask_doctor_btn: {
			Intent intent = new Intent(UserQuestionListUI.this, AskDoctorUI.class);
			if (null != intent) {
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoadMore(PullRefreshView listView) {
		// Defers loading by 2000 ms through HHandlerProxy; the work is done in LoadMoreTask, which
		// receives this screen.
		HHandlerProxy.postDelayed(new LoadMoreTask(this), 2000);
	}

}
