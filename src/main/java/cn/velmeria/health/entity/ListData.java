package cn.velmeria.health.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a list the server gives out in pages: the items of the page and how many items the
 * whole list holds.
 */
public class ListData<T> {
    private int total;
    private List<T> datas;
    /** Values the server sends beside the page (e.g. a link), by name. */
    private final Map<String, String> extras = new HashMap<>();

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

    public void putStringExtra(String name, String value) {
        extras.put(name, value);
    }

    /** The extra under this name, or null. */
    public String getStringExtra(String name) {
        return extras.get(name);
    }

    public void putIntExtra(String name, int value) {
        extras.put(name, String.valueOf(value));
    }

    /** The number under this name, or 0. */
    public int getIntExtra(String name) {
        String value = extras.get(name);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
