package cn.velmeria.health.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list the server gives out in pages: the items of the page and how many items the
 * whole list holds.
 */
public class ListData<T> {
    private int total;
    private List<T> datas;

    public ListData(int total, List<T> datas) {
        this.total = total;
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getDatas() {
        return datas;
    }
}
