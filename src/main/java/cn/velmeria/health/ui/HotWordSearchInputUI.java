/*
 * Search-entry screen where the user types a search word or picks a saved one, then opens the
 * result list that matches the search type taken from the launching intent. onCreate reads the
 * type and that type's saved history, sets up the views and the history list, and starts a short
 * timer for the keyboard. Each keystroke switches the single action button between a cancel label
 * and a search label. A search moves the word to the front of the history, saves it through
 * SearchHistoryManager, opens the matching list screen and closes this one. Tapping a saved word
 * opens the same screens without reordering the history.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.SearchHistoryAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.SearchHistoryManager;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 搜索输入界面
 */
public class HotWordSearchInputUI extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, SearchHistoryAdapter.OnClearBtnClickListener, SearchHistoryAdapter.OnHistoryItemClickListener {

    /** extra_key_history_type		搜索类型, 1-在线问诊-找医生;  2-在线问诊-查问题;  3-药房; */
    public static final String EXTRA_KEY_HISTORY_TYPE = "cn.velmeria.health.ui.extra_key_history_type";


    private RelativeLayout rootLayout;  //根布局
    EditText inputEditText;             //用于输入搜索词的文本输入框
    private ListView historyList;
    private TextView searchTextView;
    /**
     * In-memory history for the current type; the adapter is built on this same list, and the
     * search, clear and item-click handlers all read or change it.
     */
    private ArrayList<String> searchHistory;
    private SearchHistoryAdapter historyAdapter;

    /* 历史词的类型等同于热词的类型  */
    private int historyType;          //用于区分搜索类型   >>>    1-在线问诊-找医生;  2-在线问诊-查问题;  3-药房;
    /**
     * Raw length of the current input, kept up to date by onTextChanged and read by
     * updateSearchButtonText.
     */
    private int inputLength;
    /**
     * Cancelled in onDestroy so the delayed keyboard task is dropped if the screen closes within
     * the 200 ms delay.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_input);

        // initData must run first: initViews picks the hint from historyType, and
        // setupHistoryAdapter needs searchHistory.
        initData();
        initViews();
        setupHistoryAdapter();
        bindListeners();
        // inputLength is still 0 here, so the button starts with the cancel label.
        updateSearchButtonText();

    }

    private void initData() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_search_input_activitys);
        // A missing extra gives 0, which matches no branch that sets a target screen in onClick or
        // onHistoryItemClicked.
        historyType = getIntent().getIntExtra(EXTRA_KEY_HISTORY_TYPE, 0);
        searchHistory = SearchHistoryManager.getInstance().getSearchHistory(historyType);
    }

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.activity_search_input_inputet);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        // Types 3 and 1 get their own hints; any other value, 2 included, gets the problem-search
        // hint.
        if (historyType == 3){
            inputEditText.setHint(R.string.search_medicine_medicine_search_input_hint);
        } else if (historyType == 1){
            inputEditText.setHint(R.string.search_medicine_doctor_search_input_hint);
        } else {
            inputEditText.setHint(R.string.search_medicine_problem_search_input_hint);
        }
        scheduleShowKeyboard();
        searchTextView = (TextView) findViewById(R.id.activity_search_input_searchtv);
        historyList = (ListView) findViewById(R.id.activity_search_input_history_list);
        historyList.setDivider(null);
        historyList.setDividerHeight(0);
    }

    private void setupHistoryAdapter() {
        historyAdapter = new SearchHistoryAdapter(this, searchHistory);
        historyAdapter.setOnClearBtnClickListener(this);
        historyAdapter.setOnHistoryItemClickListener(this);
        historyList.setAdapter(historyAdapter);
    }

    private void bindListeners() {
        searchTextView.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        rootLayout.setOnTouchListener(this);
    }

    private void scheduleShowKeyboard() {
        timer = new Timer();
        timer.schedule(new ShowKeyboardTask(this),200);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This counts raw characters, so input of only spaces counts as non-empty. onClick
        // checks the trimmed text instead.
        inputLength = s.toString().length();
        updateSearchButtonText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Empty input makes the button a cancel button, and onClick then only finishes; any text turns
     * it into a search button.
     */
    private void updateSearchButtonText() {
        if (inputLength == 0 ) {
            searchTextView.setText(R.string.cancle);
        }else {
            searchTextView.setText(R.string.search_medicinal_search);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_input_searchtv:       //点了 搜索/取消键

                // Trimmed, so input made only of spaces just closes the screen, even though the
                // button shows the search label.
                if (inputEditText.getText().toString().trim().length() != 0) {                     //输入框不为 0 时会走跟历史词有关的逻辑, 为0时直接走finish();

                    /* 搜索/取消键的点击事件  --  更新历史词列表 */
                    String keyStr = inputEditText.getText().toString().trim();
                    if (!searchHistory.contains(keyStr)) {                      //没有,则添加
                        searchHistory.add(0, keyStr);
                        // The list in memory keeps every entry, but only the first three are
                        // saved. For example, with [a, b, c] a search for d makes [d, a, b, c] and
                        // saves [d, a, b].
                        if (searchHistory.size() > 3) {                         //大于3，则只保存前3个
                            ArrayList<String> tempList = new ArrayList<String>(searchHistory.subList(0, 3));
                            SearchHistoryManager.getInstance().addSearchHistory(historyType, tempList);
                        } else{
                            SearchHistoryManager.getInstance().addSearchHistory(historyType, searchHistory);
                        }
                    } else {                                                     //有则移到最前
                        // Removing by value and adding again moves an existing word to the front,
                        // so it is never stored twice. For example, [a, b, c] with a search for c
                        // becomes [c, a, b].
                        searchHistory.remove(searchHistory.get(searchHistory.indexOf(keyStr)));
                        searchHistory.add(0, keyStr);
                        SearchHistoryManager.getInstance().addSearchHistory(historyType, searchHistory);
                    }
                    Intent intent = new Intent();
                    // Type 3 opens the medicine list, type 1 the doctor list, and type 2 the
                    // related-topic list with an entry type of 1. In each case the same word is
                    // sent under both the app-name key and the net-name key.
                    if (historyType == 3){
                        intent.setClass(HotWordSearchInputUI.this, MedicineListUI.class);
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", keyStr);
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", keyStr);
                    } else if (historyType == 1){
                        intent.setClass(HotWordSearchInputUI.this, DoctorListUI.class);
                        intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", keyStr);
                        intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", keyStr);
                    } else if (historyType == 2){
                        intent.setClass(HotWordSearchInputUI.this, RelatedTopicListUI.class);
                        intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", keyStr);
                        intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", keyStr);
                        intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", 1);
                    }
                    startActivity(intent);
                }
                // Runs in every case, so this screen never stays behind the result screen.
                finish();
                break;
        }
    }

    @Override
    public void onClearBtnClicked() {                                           //清空历史记录

        searchHistory.clear();
        // The adapter is given the emptied list again before it is redrawn, and the empty list is
        // then saved for this type.
        historyAdapter.setData(searchHistory);
        historyAdapter.notifyDataSetChanged();
        SearchHistoryManager.getInstance().addSearchHistory(historyType, searchHistory);
    }

    @Override
    public void onHistoryItemClicked(int position) {
        Intent intent = new Intent();

        if (historyType == 3){
            intent.setClass(HotWordSearchInputUI.this, MedicineListUI.class);
            intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", searchHistory.get(position));
            intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", searchHistory.get(position));
        } else if (historyType == 1){
            intent.setClass(HotWordSearchInputUI.this, DoctorListUI.class);
            intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", searchHistory.get(position));
            intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", searchHistory.get(position));
        } else if (historyType == 2){
            intent.setClass(HotWordSearchInputUI.this, RelatedTopicListUI.class);
            intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", searchHistory.get(position));
            intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", searchHistory.get(position));
            intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", 1);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        finish();
        return false;
    }
}
