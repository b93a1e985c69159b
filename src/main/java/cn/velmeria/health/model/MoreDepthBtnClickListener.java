package cn.velmeria.health.model;

/**
 * Told when a report page's "more depth" button is clicked, with the report type of the page.
 */
public interface MoreDepthBtnClickListener {
    void onMoreDepthBtnClicked(int enterType);
}
