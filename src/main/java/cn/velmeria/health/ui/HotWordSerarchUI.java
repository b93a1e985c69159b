/*
 * Landing screen for one hot-word search type: its title, colour and hint depend on the type, and
 * it lists that type's hot words as tappable chips. The words are first read from the local
 * database through DrugsManager. When the callback reports state 0, a network fetch is started
 * with this activity as the callback again, so the chips can be drawn twice. Tapping the input
 * area opens HotWordSearchInputUI with the same type.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.LineBreakLayout;
import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.manager.drugs.DrugsManager;

import java.util.ArrayList;

/** 热词搜索界面 */
public class HotWordSerarchUI extends BaseActivity implements View.OnClickListener, DrugsManager.OnGetHotWordsCallback {

    /** extras_key_hot_word_type    热词类型，取值同 HotWordSearchInputUI 的搜索类型 */
    public static final String EXTRAS_KEY_HOT_WORD_TYPE = "cn.velmeria.health.ui.extras_key_hot_word_type";

    private HActionBar actionBar;
    private RelativeLayout inputLayout;
    private TextView tipTextView;
    private LineBreakLayout hotWordContainer;

    /**
     * Replaced by the list from each successful callback; showHotWords draws from it.
     */
    ArrayList<HotWordInfo> hotWords;
    int hotWordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_word_search);

        initData();
        initViews();
        bindListeners();
        loadHotWords();
    }

    private void initData() {
        // Defaults to 3, the medicine search, when the extra is missing.
        hotWordType = getIntent().getIntExtra(EXTRAS_KEY_HOT_WORD_TYPE, 3);
        hotWords = new ArrayList<HotWordInfo>();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_hot_word_search_actionbar);
        inputLayout = (RelativeLayout) findViewById(R.id.activity_hot_word_search_input_layout);
        tipTextView = (TextView) findViewById(R.id.activity_hot_word_search_input_tiptv);
        hotWordContainer = (LineBreakLayout) findViewById(R.id.activity_hot_word_search_input_hotword_contener);

        // Type 3 gets the medicine title on a red bar; type 1 and every other value get a green
        // bar with their own title and hint.
        if (hotWordType == 3) {
            actionBar.setTitleText(getString(R.string.search_medicine_search));
            actionBar.setBackgroundResource(R.color.bg_bottom_tab_red);
            tipTextView.setText(getString(R.string.search_medicine_medicine_search_input_hint));
        } else if (hotWordType == 1) {
            actionBar.setTitleText(getString(R.string.ask_doctor_find_doctor));
            actionBar.setBackgroundResource(R.color.bg_bottom_tab_green);
            tipTextView.setText(getString(R.string.search_medicine_doctor_search_input_hint));
        } else {
            actionBar.setTitleText(getString(R.string.ask_doctor_problem_base));
            actionBar.setBackgroundResource(R.color.bg_bottom_tab_green);
            tipTextView.setText(getString(R.string.search_medicine_problem_search_input_hint));
        }
    }

    private void bindListeners() {
        inputLayout.setOnClickListener(this);
    }

    private void loadHotWords() {
        DrugsManager.getInstance().getHotWordsFromDB(hotWordType, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_hot_word_search_input_layout:
                Intent intent = new Intent(HotWordSerarchUI.this, HotWordSearchInputUI.class);
                intent.putExtra(HotWordSearchInputUI.EXTRA_KEY_HISTORY_TYPE, hotWordType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onGetHotWordsStateChanged(int errorCode, int state, ArrayList<HotWordInfo> data) {
        if (errorCode == 0){
            hotWords = data;
            showHotWords();
            if (state == 0){
                DrugsManager.getInstance().getHotWordsFromNet("", hotWordType, this);
            }
        }
    }

    private void showHotWords() {
        // Clearing first keeps the chips from piling up when the database result and the network
        // result both arrive.
        hotWordContainer.removeAllViews();
        for (int i = 0; i < hotWords.size(); i++) {
            TextView item = new TextView(HotWordSerarchUI.this);
            item.setBackgroundResource(R.drawable.bg_medicine_item);
            // Each chip shows the word's app text; its click listener gets this activity and the
            // index, which points into hotWords.
            item.setText(hotWords.get(i).getAppWord());
            item.setTextSize(14f);
            // 6.67 dip of padding on every side, converted to pixels.
            item.setPadding(dipToPx(6.67f), dipToPx(6.67f), dipToPx(6.67f), dipToPx(6.67f));
            item.setTextColor(Color.parseColor("#929292"));
            item.setOnClickListener(new HotWordClickListener(HotWordSerarchUI.this, i));
            hotWordContainer.addView(item);
        }
    }
}
