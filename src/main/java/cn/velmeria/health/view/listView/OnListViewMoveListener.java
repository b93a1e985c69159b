package cn.velmeria.health.view.listView;

/**
 * Told how far a finger moved the list between two touch-move events (positive: down).
 */
public interface OnListViewMoveListener {
    void move(float heightChanged);
}
