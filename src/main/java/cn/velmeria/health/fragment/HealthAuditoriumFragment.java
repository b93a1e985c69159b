/*
 * Lists health-class audio items in a pull-to-load list and mirrors playback of the current item
 * in a seek bar with two time labels. Items come from IVRManager page by page: onCreate asks for
 * the first page and onLoadMore for later ones. onGetIVRListStateChanged appends each result and
 * stores the time and id cursor for the next request. The adapter reports playback through
 * OnAudioProgressListener callbacks that move the bar, and a user drag is passed to
 * HealthAuditoriumAudioManager on release. Playback state and the shown time are kept in fields,
 * so a rebuilt view can show the bar again.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.HealthAuditoriumListAdapter;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.IVRInfo;
import cn.velmeria.health.manager.HealthAuditoriumAudioManager;
import cn.velmeria.health.manager.IVRManager;
import cn.velmeria.health.ui.tab.FindFragment;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;

/**
 * IVR健康课堂
 */

public class HealthAuditoriumFragment extends BaseFragment implements HealthAuditoriumListAdapter.OnAudioProgressListener,OnLoadMoreListener,IVRManager.OnGetIVRListCallback{

    final String tag = HealthAuditoriumFragment.class.getSimpleName();

    SeekBar progressSeekBar;
    TextView rightCurrentText,leftCurrentText;
    RelativeLayout operateLayout;

    private PullRefreshView listView;
    private ProgressBar loadingBar;

    private ArrayList<IVRInfo> ivrList;
    /**
     * Paging cursor sent with each request; it starts at "0" and is replaced by the values from
     * each successful reply.
     */
    private String lastRequestId = "0";
    private String lastRequestTime = "0";
    /**
     * True until the first reply of any state. That reply replaces the list instead of appending
     * and hides the loading bar; later replies stop the load-more footer instead.
     */
    private boolean firstLoad = true;

    HealthAuditoriumListAdapter listAdapter;

    long lastPosition = 0L;
    /**
     * Last position, in milliseconds, that differed from the one before; onProgress compares
     * against it to spot a repeated position.
     */
    int lastProgress = 0;
    int bufferedLength;
    int secondaryProgress = 0;
    /**
     * True while the user drags the thumb; stops onProgress from nudging the bar under the finger.
     */
    boolean seekBarTouched = false;
    /**
     * Last length from onTotalLength, reapplied as the bar maximum on a new view; 0 before any
     * audio.
     */
    int totalLength = 0;

    /**
     * Set when an audio length arrives and cleared by onClickNext; decides whether a new view
     * shows the control bar.
     */
    boolean audioActive = false;
    /**
     * Time text saved by onDestroyView, along with which label held it.
     */
    private String savedTime;
    private boolean savedFromLeft = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested once per fragment instance, not once per view.
        requestIvrList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_health_auditorium,container,false);

        initView(view);
        bindListeners();

        // The control bar is restored only when audio is active and FindFragment.mId is not -2.
        // The saved time goes back into the label it came from, and the other label is cleared.
        if(FindFragment.mId == -2 || !audioActive){
            // 没有音频正在播放
        }else {
            if(operateLayout.getVisibility() == View.GONE){
                operateLayout.setVisibility(View.VISIBLE);
            }
            progressSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_audio_start_normal));
            if(savedFromLeft){
                leftCurrentText.setText(savedTime);
                rightCurrentText.setText("");
            }else {
                rightCurrentText.setText(savedTime);
                leftCurrentText.setText("");
            }
        }
        progressSeekBar.setMax(totalLength);

        setupAdapter();

        return view;
    }

    private void initView(View view){
        listView = (PullRefreshView) view.findViewById(R.id.health_auditorium_audiolist);
        progressSeekBar = (SeekBar) view.findViewById(R.id.audio_progress);
        rightCurrentText = (TextView) view.findViewById(R.id.audio_right_current);
        leftCurrentText = (TextView) view.findViewById(R.id.audio_left_current);
        operateLayout = (RelativeLayout) view.findViewById(R.id.health_auditorium_operate_layout);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);

        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);

        // A list kept from an earlier view means the loading bar is not shown again.
        if(ivrList == null){
            loadingBar.setVisibility(View.VISIBLE);
        }else {
            loadingBar.setVisibility(View.GONE);
        }

        addHeader();
    }

    private void addHeader(){
        View header = View.inflate(getContext(),R.layout.layout_health_auditorium_header,null);
        listView.addHeaderView(header);
    }

    private void bindListeners(){
        listView.setOnLoadMoreListener(this);
        // Load-more starts off and is enabled only when a reply says more pages exist.
        listView.setLoadMoreEnable(false);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds: 125400 gives 125 seconds, shown as "02:05".
                int seconds = (int)(progress / 1000.0f);
                if(seekBar.getId()==R.id.audio_progress){
                    leftCurrentText.setText(formatTime(seconds));
                    // Without active audio, the right label follows the drag too.
                    if(!audioActive){
                        rightCurrentText.setText(formatTime(seconds));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                seekBarTouched = false;
                if(seekBar.getId()==R.id.audio_progress){
                    // The seek is applied only on release, with the final position.
                    HealthAuditoriumAudioManager.setProgress(progress);
                }
            }
        });
    }

    private void setupAdapter(){
        // The list is kept across views, so a recreated view shows already fetched items through a
        // new adapter over the same list.
        if(ivrList == null){
            ivrList = new ArrayList<>();
        }

        listAdapter = new HealthAuditoriumListAdapter(getContext(),ivrList);
        listAdapter.setAudioProgressListener(this);
        listView.setAdapter(listAdapter);
    }

    private void requestIvrList(){
        IVRManager.getInstance().getIVRList("",lastRequestTime,lastRequestId,this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that list replies arriving without a view are ignored entirely, cursor
        // included.
        listView = null;

        // Saves the visible time text: the left label wins if it is non-empty, else the right one
        // is used.
        if(operateLayout.getVisibility() == View.VISIBLE){
            String leftCurrent = leftCurrentText.getText().toString();
            String rightCurrent = rightCurrentText.getText().toString();
            if(!leftCurrent.equals("")){
                savedFromLeft = true;
                savedTime = leftCurrent;
            }else {
                savedFromLeft = false;
                savedTime = rightCurrent;
            }
        }
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        requestIvrList();
    }

    @Override
    public void onGetIVRListStateChanged(int state, int hasMore, String lastTime, String lastId,ArrayList<IVRInfo> ivrList) {
        // listView is set in onCreateView, which also creates ivrList and listAdapter, so both
        // exist inside this branch.
        if(listView != null){
            if(state == 0){
                lastRequestId = lastId;
                lastRequestTime = lastTime;
                if(firstLoad){
                    this.ivrList.clear();
                }
                this.ivrList.addAll(ivrList);
                listAdapter.setData(this.ivrList);
                listAdapter.notifyDataSetChanged();
                // A hasMore of 1 is the only value that enables loading more.
                if(hasMore == 1){
                    listView.setLoadMoreEnable(true);
                }else {
                    listView.setLoadMoreEnable(false);
                }
            }
            // Runs for failures too, so a failed first load still hides the loading bar and a
            // failed later page still stops the footer.
            if(firstLoad){
                firstLoad = false;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }else {
                listView.stopLoadMore();
            }
        }
    }


    //音频播放的回调
    @Override
    public void onProgress(final int progress) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // On a repeated position with no drag in progress, the bar is drawn 50 ms ahead.
                // lastProgress is not moved, so repeats never push the bar more than one step.
                if(progress == lastProgress){
                    if(!seekBarTouched){
                        progressSeekBar.setProgress(progress+50);
                    }
                }else {
                    progressSeekBar.setProgress(progress);
                    lastProgress = progress;
                }
                progressSeekBar.setSecondaryProgress(secondaryProgress);

                // The right label shows the reported position, not the nudged one.
                rightCurrentText.setText(formatTime((int) (progress / 1000.0f)));
            }
        });
    }
    @Override
    public void onTotalLength(int totalLength) {
        Loger.log(tag,"音频的长度length"+totalLength);
        // Audio is marked active even when no view exists; the length is stored only when a bar is
        // present.
        audioActive = true;
        if(progressSeekBar != null){
            this.totalLength = totalLength;
            progressSeekBar.setMax(totalLength);
        }
    }
    @Override
    public void onSeekComplete() {
        Loger.log(tag,"onSeekComplete");
        if(progressSeekBar != null){
            // Seek completion switches the thumb to the pause drawable.
            progressSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_audio_pause_normal));
        }
    }
    @Override
    public void onBufferProgress(int progress) {
        // The buffer percent is scaled to the bar's maximum with integer division first: a max of
        // 183000 and 40 percent give 1830 × 40 = 73200.
        bufferedLength = progressSeekBar.getMax()/100*progress;
        progressSeekBar.setSecondaryProgress(bufferedLength);
    }
    @Override
    public void onClickNext() {
        // Marks audio inactive and hides the control bar, so a new view will not restore it.
        audioActive = false;
        if(operateLayout.getVisibility() == View.VISIBLE){
            operateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats seconds as two-digit minutes and seconds: 45 gives "00:45", 125 gives "02:05" and
     * 754 gives "12:34". Minutes are never wrapped into hours, so 3725 gives "62:05".
     */
    final String formatTime(int seconds){
        String result = "";
        int last = seconds % 60;
        if(seconds >= 60){ //1分钟
            int first = seconds / 60;
            if(first >= 10){ //10分钟
                if(last >= 10){
                    result = first + ":" + last;
                }else {
                    result = first + ":0" + last;
                }
            }else {
                if(last >= 10){
                    result = "0" + first + ":" + last;
                }else {
                    result = "0" + first + ":0" + last;
                }
            }
        }else {
            if(last >= 10){
                result = "00:" + last;
            }else {
                result = "00:0" + last;
            }
        }
        return result;
    }
}
