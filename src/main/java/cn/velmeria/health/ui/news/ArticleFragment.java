/*
 * Shows a news column with the article adapter, reusing the list, banner and paging logic of
 * NewsFragment.
 */
package cn.velmeria.health.ui.news;

import cn.velmeria.health.ui.adapter.NewsAdapter;

public class ArticleFragment extends NewsFragment {
    @Override
    protected void initAdapter() {
        mAdapter = new NewsAdapter(getContext());
        mPullRefreshView.setAdapter(mAdapter);
    }
}
