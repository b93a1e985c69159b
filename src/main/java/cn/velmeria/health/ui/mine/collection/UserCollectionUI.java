/*
 * Presents three pages (doctor, drugs and knowledge) in a ViewPager, with a matching row of tab
 * labels above. The tags list fixes the page order and is handed to UserCollectionPagerAdapter.
 * selectTag is the one place that marks a tab selected and moves the pager. Tab clicks and page
 * swipes both pass through selectTag, so the highlighted tab and the visible page stay in step.
 * The action bar's back function closes the screen.
 */
package cn.velmeria.health.ui.mine.collection;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class UserCollectionUI extends BaseActivity {
    @FindViewById(R.id.activity_user_collection_view_pager)
    private ViewPager          viewPager;
    @FindViewById(R.id.activity_user_collection_list_actionbar)
    private HActionBar         actionBar;
    @FindViewById(R.id.activity_user_collection_doctor)
    private TextView           doctorTab;
    @FindViewById(R.id.activity_user_collection_drugstv)
    private TextView           drugsTab;
    @FindViewById(R.id.activity_user_collection_knowledgeBase)
    private TextView           knowledgeTab;

    /**
     * Order here is page order: TAG_DOCTOR is page 0, TAG_DRUGS page 1 and TAG_KNOWLEDGE page 2.
     * indexOfTag and the page listener both rely on these positions.
     */
    private List<String> tags = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection_new_ui);
        ViewInjecter.inject(this);
        initPager();
        bindListeners();
    }

    private void initPager(){
        tags.add("TAG_DOCTOR");
        tags.add("TAG_DRUGS");
        tags.add("TAG_KNOWLEDGE");
        UserCollectionPagerAdapter adapter = new UserCollectionPagerAdapter(getSupportFragmentManager(),tags);
        viewPager.setAdapter(adapter);
        // Runs before the page-change listener is added, so the initial doctor selection does not
        // pass through that listener.
        selectTag("TAG_DOCTOR");
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // A swipe maps the new position back to its tag, for example position 2 gives
                // TAG_KNOWLEDGE, so the tab highlight follows the page.
                selectTag(tags.get(position));
            }
        });
    }

    private void bindListeners(){
        doctorTab.setOnClickListener(doctorTabClickListener);
        drugsTab.setOnClickListener(drugsTabClickListener);
        knowledgeTab.setOnClickListener(knowledgeTabClickListener);
        actionBar.setOnActionBarClickListener(actionBarClickListener);
    }
    /**
     * Each case selects exactly one tab label, clears the other two, and moves the pager to that
     * tag's index in tags.
     */
    private void selectTag(String tag){
        switch (tag){
            case "TAG_DOCTOR":
                doctorTab.setSelected(true);
                drugsTab.setSelected(false);
                knowledgeTab.setSelected(false);
                viewPager.setCurrentItem(indexOfTag("TAG_DOCTOR"));
                break;
            case "TAG_DRUGS":
                doctorTab.setSelected(false);
                drugsTab.setSelected(true);
                knowledgeTab.setSelected(false);
                viewPager.setCurrentItem(indexOfTag("TAG_DRUGS"));
                break;
            case "TAG_KNOWLEDGE":
                doctorTab.setSelected(false);
                drugsTab.setSelected(false);
                knowledgeTab.setSelected(true);
                viewPager.setCurrentItem(indexOfTag("TAG_KNOWLEDGE"));
                break;
            // An unknown tag falls back to the doctor tab; indexOfTag("") matches nothing and
            // returns 0, the first page.
            default:
                doctorTab.setSelected(true);
                drugsTab.setSelected(false);
                knowledgeTab.setSelected(false);
                viewPager.setCurrentItem(indexOfTag(""));
                break;
        }
    }
    /**
     * Linear search over tags. A tag that is not in the list yields 0 rather than a negative
     * index, so setCurrentItem always gets a valid position.
     */
    private int indexOfTag(String tag){
        for (int i = 0; i < tags.size(); i++){
            if (tags.get(i).equals(tag)){
                return i;
            }
        }
        return 0;
    }

    private View.OnClickListener doctorTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTag("TAG_DOCTOR");
        }
    };
    private View.OnClickListener drugsTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTag("TAG_DRUGS");
        }
    };
    private View.OnClickListener knowledgeTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTag("TAG_KNOWLEDGE");
        }
    };

    private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int viewId) {
            // Only the back function finishes the activity; every id, back included, returns
            // false.
            if (viewId == HActionBar.FUNCTION_BACK){
                finish();
            }

            return false;
        }
    };
}
