/*
 * Knowledge screen with a row of category titles that scrolls sideways above a ViewPager holding
 * one list fragment per title. The titles come from a string array resource; fragment i is built
 * with category number i + 1. Each grid column is one sixth of the screen width, so six titles
 * fill the screen and more need horizontal scrolling. Title clicks and page changes go to separate
 * listener objects that are given this activity.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.KnowledgeTitleAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.fragment.KnowledgeItemListView;
import cn.velmeria.health.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class KnowledgeDetailUI extends BaseActivity {

	private HActionBar actionBar;
	HorizontalScrollView		titleScrollView;		//知识界面title的scrollView
	GridView					titleGridView;			//标题集合  GridView
	KnowledgeTitleAdapter		titleAdapter;			//标题的Adapter
	
	ViewPager					viewPager;
	
	int screenWidth;

	/**
	 * Starts at 0, which matches the first page shown in setupViewPager.
	 */
	int selectedIndex = 0;
	protected Fragment[] mFragments;
	protected FragmentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_detail);
		
		initViews();
		// initViews must run first, because the grid layout uses screenWidth.
		initTitleAndPager();
		bindListeners();
	}

	private void initViews() {
		actionBar = findView(R.id.knowledge_header);
		titleScrollView = findView(R.id.knowledge_title_scroll_view);
		titleGridView = findView(R.id.knowledge_title_gridview);
		viewPager = findView(R.id.knowledge_viewPager);
		
		screenWidth = CommonUtils.getScreenWidth();
	}
	
	private void initTitleAndPager(){
		// The title grid runs before the pager because it creates mFragments.
		setupTitleGrid();
		setupViewPager();
	}

	private void setupTitleGrid() {
		List<String> list = Arrays.asList(getResources().getStringArray(R.array.knowledge_title_list));    // 通过 asList 将 String[] 转 List<String>

		// 添加Fragments对象
		mFragments = new Fragment[list.size()];
		for (int i = 0; i <list.size(); i++) {
			// Numbers start at 1, so the first title is category 1.
			mFragments[i]= KnowledgeItemListView.newInstance(i + 1);
		}

		titleGridView.setNumColumns(list.size());
		// Integer widths: on a 1080 px screen each column is 180 px, and eight titles make a 1440
		// px grid, wider than the screen, inside the scroll view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				list.size() * (screenWidth / 6), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleGridView.setLayoutParams(params);
		titleGridView.setColumnWidth(screenWidth / 6);
		titleAdapter = new KnowledgeTitleAdapter(getContext());
		titleAdapter.changeItems(list);
		titleGridView.setAdapter(titleAdapter);
	}
	
	private void setupViewPager() {
		mAdapter = new KnowledgePagerAdapter(this, getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);
	}
	
	private void bindListeners() {
		titleGridView.setOnItemClickListener(new KnowledgeTitleClickListener(KnowledgeDetailUI.this));
		viewPager.setOnPageChangeListener(new KnowledgePageChangeListener(KnowledgeDetailUI.this));
	}
}
