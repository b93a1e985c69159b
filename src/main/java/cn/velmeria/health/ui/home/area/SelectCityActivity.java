/*
 * Shows the passed cities as a single-choice list, with the caller's current city pre-checked by
 * matching area codes. Picking a row returns that city with RESULT_OK and closes the screen;
 * leaving any other way sets no result. The city list and the current city both travel as
 * serializable intent extras under this class's keys.
 */
package cn.velmeria.health.ui.home.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.area.SelectCityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a city from the cities a list screen offers (request 1111); the chosen city
 * goes back under "key_info". Going back leaves the caller's city as it was.
 */
public class SelectCityActivity extends BaseActivity {
    private static final String KEY_CITY_LIST = "key_city_list";
    private static final String KEY_INFO = "key_info";

    private List<SelectCityInfo> cities;

    public static void startActivityForResult(Activity activity, ArrayList<SelectCityInfo> cities, SelectCityInfo selected) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.putExtra(KEY_CITY_LIST, cities);
        intent.putExtra(KEY_INFO, selected);
        // Callers recognise the result by request code 1111.
        activity.startActivityForResult(intent, 1111);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        HActionBar actionBar = (HActionBar) findViewById(R.id.select_city_actionbar);
        actionBar.setTitleText(R.string.select_city_title);
        // A missing list becomes an empty one, so the screen opens with no rows instead of
        // failing.
        cities = (List<SelectCityInfo>) getIntent().getSerializableExtra(KEY_CITY_LIST);
        if (cities == null) {
            cities = new ArrayList<>();
        }
        SelectCityInfo selected = (SelectCityInfo) getIntent().getSerializableExtra(KEY_INFO);
        List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < cities.size(); i++) {
            names.add(cities.get(i).getAdName());
            // Codes are compared instead of objects because the deserialized selection is a
            // different instance from the list entries. Each city's area code must be non-null
            // here, and if several cities match, the last one wins.
            if (selected != null && cities.get(i).getAdCode().equals(selected.getAdCode())) {
                checked = i;
            }
        }
        ListView listView = (ListView) findViewById(R.id.select_city_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // When no city matched, checked stays -1 and no row is pre-checked.
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes both names and cities, because names was built from cities in
                // the same order.
                data.putExtra(KEY_INFO, cities.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
