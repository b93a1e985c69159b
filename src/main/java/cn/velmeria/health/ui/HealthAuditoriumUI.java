/*
 * Shows a paged list of IVR entries. The first page loads in onCreate and later pages load when
 * the list asks for more. Each reply from IVRManager is appended to one shared list that the
 * adapter displays. Paging uses the lastTime and lastId cursor, which both start at "0" and are
 * replaced by each successful reply. The adapter owns an audio player, which is stopped and
 * released when the activity is destroyed.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.HealthAuditoriumListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.entity.IVRInfo;
import cn.velmeria.health.manager.IVRManager;

import java.util.ArrayList;

public class HealthAuditoriumUI extends BaseActivity implements OnLoadMoreListener, IVRManager.OnGetIVRListCallback {
    private final String TAG = HealthAuditoriumUI.class.getSimpleName();
    private PullRefreshView listView;

    private ArrayList<IVRInfo> ivrList;
    private HealthAuditoriumListAdapter listAdapter;

    /**
     * This cursor is sent with every request, and only a successful reply moves it forward.
     */
    private String lastId = "0";
    private String lastTime = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_ivr_list_ui);
        listView = (PullRefreshView) findViewById(R.id.master_ivr_list_plv);
        findViewById(R.id.master_ivr_list_hab);
        findViewById(R.id.load_more);
        findViewById(R.id.failed);
        findViewById(R.id.head);
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.master_ivr_list_header_view, null));
        listView.setOnLoadMoreListener(this);
        // Load more stays off until a reply reports that another page exists.
        listView.setLoadMoreEnable(false);
        ivrList = new ArrayList<IVRInfo>();
        listAdapter = new HealthAuditoriumListAdapter(this, ivrList);
        listView.setAdapter(listAdapter);

        loadIvrList();
    }

    private void loadIvrList() {
        // The first argument is always an empty string; only the cursor changes between calls.
        IVRManager.getInstance().getIVRList("", lastTime, lastId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listAdapter.getAudioPlayer().stop();
        listAdapter.getAudioPlayer().release();
    }

    /**
     * listview 加载更多回调
     */
    @Override
    public void onLoadMore(PullRefreshView view) {
        loadIvrList();
    }


    /**
     * 查询数据回调
     */
    @Override
    public void onGetIVRListStateChanged(int state, int hasnext, String lstTime, String lstId, ArrayList<IVRInfo> tempIvrList) {
        // On a non-zero state the list and cursor stay unchanged, so the next load-more sends the
        // same request again.
        if (state == 0) {
            lastId = lstId;
            lastTime = lstTime;
            ivrList.addAll(tempIvrList);
            listAdapter.setData(ivrList);
            listAdapter.notifyDataSetChanged();
            // A hasnext of 1 turns load more on; any other value turns it off.
            if (hasnext == 1) {
                listView.setLoadMoreEnable(true);
            } else {
                listView.setLoadMoreEnable(false);
            }
        }

        // Called on success and failure alike, to end the load-more state.
        listView.stopLoadMore();
    }


}
