/*
 * Implements a medicine search dialog whose hint list follows the typed keyword after a short
 * pause. Each text change hides the list and schedules a task 500 ms later on a thread pool; the
 * task posts to a main-thread Handler only if the keyword is still current, and the handler shows
 * that keyword as the single hint. Pressing search or Enter, or tapping a hint, hands the
 * trimmed-non-empty input to MedicineSearchUI and hides the keyboard. The pool is shut down in
 * onStop and rebuilt in onStart, which drops any pending hint tasks.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicineSearchRealtimeHintAdapter;
import cn.velmeria.health.ui.MedicineSearchUI;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MedicineRealtimeSearchDialog extends Dialog implements View.OnClickListener {

		/**
		 * Replaced in onStart after onStop has shut it down, since a shut-down executor rejects
		 * new tasks.
		 */
		private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);
		
		private Context context;
		/**
		 * The no-argument Handler uses the looper of the thread that builds the dialog, so hint
		 * results reach the views on that thread; what 1 carries the keyword as obj.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case 1:
					if (msg.obj != null) {
						String text = msg.obj.toString();
						
						showHintResult(text);
					}
					break;
				}
			}
		};
		
		private InputMethodManager inputMethodManager;
		private String currentKeyword;
		private TextView cancelText;
		private AutoCompleteTextView inputText;
		private ImageView clearIcon;
		private ListView resultList;
		MedicineSearchRealtimeHintAdapter hintAdapter;
		private View transparentBg;
		private String unusedKeyword;

		private TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				onKeywordChanged(text.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		/**
		 * The search runs on the IME search action or an Enter key down; event may be null for IME
		 * actions, so it is checked first.
		 */
		private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search();
					return true;
				}
				return false;
			}
		};

		/**
		 * The layout and listeners are set here rather than in onCreate, so the views exist as
		 * soon as the dialog is built.
		 */
		public MedicineRealtimeSearchDialog(Context context, int themeResId) {
			super(context, themeResId);
			this.context = context;
			
			setContentView(R.layout.activity_medicine_realtime_search);
			initViews();
			setListeners();
		}

		@Override
		protected void onStart() {
			super.onStart();
			if (scheduler.isShutdown()) {
				scheduler = Executors.newScheduledThreadPool(10);
			}
		}

		@Override
		protected void onStop() {
			scheduler.shutdownNow();
			super.onStop();
		}
		
		private void initViews() {
			// 初始化view
			cancelText = (TextView) findViewById(R.id.simple_search_view_cancel);
			inputText = (AutoCompleteTextView) findViewById(R.id.simple_search_view_input);
			resultList = (ListView) findViewById(R.id.search_medicine_result_list);
			transparentBg = findViewById(R.id.search_medicine_result_transparent_bg);
			clearIcon = (ImageView) findViewById(R.id.simple_search_view_clear_input_icon);
			

		}
		
		private void setListeners() {
			hintAdapter = new MedicineSearchRealtimeHintAdapter(context
					);
			resultList.setAdapter(hintAdapter);

			// 设置listview item点击事件
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CharSequence text = inputText.getText();
					if (text != null && TextUtils.getTrimmedLength(text) > 0) {
						hideKeyboard();
						MedicineSearchUI.searchMedicineByKeyword(context, text.toString());
					}
				}
			});

			// 设置TextView点击事件
			cancelText.setOnClickListener(this);
			transparentBg.setOnClickListener(this);
			clearIcon.setOnClickListener(this);
			inputText.setOnClickListener(this);

			// 给TextView添加监听
			inputText.addTextChangedListener(textWatcher);
			inputText.setOnEditorActionListener(editorActionListener);
			
			inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Keeps the keyboard visible and resizes the window so the list stays above it.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				
				case R.id.search_medicine_result_transparent_bg:
					dismiss();
					break;
					
				case R.id.simple_search_view_cancel:
					dismiss();
					break;

				case R.id.simple_search_view_clear_input_icon:
					clearInputText();
					break;

				default:
					break;
			}
		}
		
		public void clearInputText() {
			inputText.setText(null);
		}

		/**
		 * Shows the keyword itself as the only hint row.
		 */
		final void showHintResult(String kwd) {
			ArrayList<String> list = new ArrayList<>();
			list.add(kwd);
			hintAdapter.setHintResult(list);
			resultList.setVisibility(View.VISIBLE);
		}

		/**
		 * The list is hidden on every change and shown again only by a later hint; empty text
		 * hides the clear icon and clears the hints.
		 */
		final void onKeywordChanged(String text) {
			currentKeyword = text;
			resultList.setVisibility(View.GONE);
			if (text == null || text.length() == 0) {
				clearIcon.setVisibility(View.GONE);
				hintAdapter.setHintResult(null);
			}
			else {
				clearIcon.setVisibility(View.VISIBLE);
				showSearchTip(text);
			}
		}

		final void search() {
			CharSequence charSequence = inputText.getText();
			if (charSequence != null && TextUtils.getTrimmedLength(charSequence) > 0) {
				hideKeyboard();
				MedicineSearchUI.searchMedicineByKeyword(getContext(), charSequence.toString());
			}
		}

		/**
		 * Debounces hints: typing "a" then "ab" within 500 ms schedules two tasks, but when the
		 * "a" task runs currentKeyword is "ab", so only the "ab" task posts a hint.
		 */
		private class SearchTipTask implements Runnable {
			String keyword;

			public SearchTipTask(String keyword) {
				this.keyword = keyword;
			}

			@Override
			public void run() {
				if (keyword != null && keyword.equals(currentKeyword))
					handler.sendMessage(handler.obtainMessage(1, keyword));
			}
		}
		public void showSearchTip(String keyword) {
			schedule(new SearchTipTask(keyword), 500);
		}
		public ScheduledFuture<?> schedule(Runnable runnable, long delay) {
			return scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
		}
		/**
		 * Only hides when a view has focus, then clears focus from the input.
		 */
		private void hideKeyboard() {
			if (inputMethodManager != null) {
				View view = getCurrentFocus();
				if (view != null) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputText.clearFocus();
				}
			}
		}
}
