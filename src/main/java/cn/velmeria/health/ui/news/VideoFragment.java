/*
 * Turns the news list into a video list in which one shared player view is moved into whichever
 * row the user taps. A tap on a video area runs canPlay, which gates paid items on login, exchange
 * state and points, and every item on a wifi connection; each failed gate shows one dialog. A tap
 * on the detail area runs the same gate before opening the news page. Items that pass go through
 * playSelectedVideo, which may show the point tip and, for paid items, spends points through
 * ConsumptionRequester before startPlay attaches and starts the player. selectedItemView,
 * selectedPosition and webPosition remember the pending action so the wifi dialog's confirm button
 * can finish it, and attachedView marks where the player sits so stopVideo, pause and resume can
 * act on it.
 */
package cn.velmeria.health.ui.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.news.ConsumptionRequester;
import cn.velmeria.health.manager.news.NewsManager;
import cn.velmeria.health.ui.adapter.VideoAdapter;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.view.StateVideoView;
import cn.velmeria.health.view.listView.OnListViewMoveListener;
import cn.velmeria.health.old.task.OnResultListener;

public class VideoFragment extends NewsFragment {

    @HApplication.Manager
    PesUserManager userManager;

    /**
     * Marks "no row" in selectedPosition and webPosition.
     */
    private static final int NO_POSITION = -1;
    private StateVideoView videoView;
    private ProgressBar loadingBar;
    private MediaController mediaController;
    /**
     * Row view currently holding videoContainer, or null while the player is detached; stopVideo,
     * pausePlayback and resumePlayback do nothing while it is null.
     */
    private View attachedView;
    private View videoContainer;
    private View selectedItemView;
    private int selectedPosition = NO_POSITION;
    /**
     * Playback offset recorded by pausePlayback and sought to by resumePlayback.
     */
    private long savedPosition;
    private Dialog wifiDialog;
    private Dialog loginDialog;
    private Dialog pointsDialog;
    /**
     * Limits the login listener to one registration per fragment instance, because onCreateView
     * runs again whenever the view is recreated.
     */
    private boolean loginListenerAdded;
    /**
     * Row whose news page waits for the wifi dialog; NO_POSITION when a video waits instead.
     */
    private int webPosition = NO_POSITION;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super builds the list and calls the overridden initAdapter, so mAdapter is already a
        // VideoAdapter and mPullRefreshView exists before the player is set up.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent so it can be added to whichever row's screen is chosen later;
        // this one container serves every row.
        videoContainer = inflater.inflate(R.layout.view_video, null, false);
        videoView = (StateVideoView) videoContainer.findViewById(R.id.video_view);
        mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopVideo();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Errors are handled like completion: playback stops and the player leaves its
                // row.
                stopVideo();
                return false;
            }
        });
        loadingBar = (ProgressBar) videoContainer.findViewById(R.id.progressBar);
        mPullRefreshView.setOnListViewMoveListener(new OnListViewMoveListener() {
            @Override
            public void move(float heightChanged) {
                // Any list move larger than one unit in either direction hides the media
                // controller, while smaller jitter leaves it shown.
                if (heightChanged > 1 || heightChanged < -1) {
                    mediaController.hide();
                }
            }
        });
        if (!loginListenerAdded) {
            loginListenerAdded = true;
            userManager.addOnUserLoginStateListener(new OnUserLoginStateListener() {
                @Override
                public void onUserLogin() {
                    // A login reloads the list by starting a pull refresh.
                    mPullRefreshView.startPullRefresh();
                }

                @Override
                public void onUserLogout() {

                }
            });
        }
        return rootView;
    }

    @Override
    protected void initAdapter() {
        // The adapter gets the two tap listeners and a callback through which it can detach the
        // player with stopVideo.
        mAdapter = new VideoAdapter(getContext(), itemClickListener, detailClickListener, new VideoAdapter.StopVideoListener() {
            @Override
            public void stopVideo() {
                VideoFragment.this.stopVideo();
            }
        });
        mPullRefreshView.setAdapter(mAdapter);
    }

    private VideoAdapter.OnVideoItemClickListener itemClickListener = new VideoAdapter.OnVideoItemClickListener() {

        @Override
        public void onItemClick(View videoArea, int position) {
            // Without any connection only a toast shows; otherwise the tapped row is remembered
            // and webPosition cleared, so a later wifi confirm plays this video rather than
            // opening a page.
            if (!NetworkManager.hasNet()) {
                showToast(R.string.find_item_get_no_net);
            } else {
                selectedItemView = videoArea;
                selectedPosition = position;
                webPosition = NO_POSITION;
                // The play stats event is sent only when canPlay passes at once, not when playback
                // starts later from the wifi dialog.
                if (canPlay(position)) {
                    playSelectedVideo();
                    NewsInfo newsInfo = mAdapter.getItem(position);
                    UMMobClickManager statManager = HApplication.getInstance().getManager(UMMobClickManager.class);
                    statManager.onEvent("video_play", newsInfo.getTitle());
                }
            }
        }
    };

    private VideoAdapter.OnVideoItemClickListener detailClickListener = new VideoAdapter.OnVideoItemClickListener() {
        @Override
        public void onItemClick(View item, int position) {
            if (!NetworkManager.hasNet()) {
                showToast(R.string.find_item_get_no_net);
            } else {
                // openNewsWeb may only show a dialog, but the knowledge stats event is sent either
                // way.
                openNewsWeb(position);
                NewsInfo newsInfo = mAdapter.getItem(position);
                UMMobClickManager statManager = HApplication.getInstance().getManager(UMMobClickManager.class);
                statManager.onEvent("knowledge", newsInfo.getTitle());
            }
        }
    };

    private void openNewsWeb(int position) {
        // Any playing video is stopped and the row stored in webPosition first, so the wifi dialog
        // can open this page later; opening a page spends no points even for paid items.
        stopVideo();
        webPosition = position;
        if (canPlay(position)) {
            NewsInfo newsInfo = mAdapter.getItem(position);
            NewsManager newsManager = HApplication.getInstance().getManager(NewsManager.class);
            newsManager.goToNewsWeb(getContext(), newsInfo);
        }
    }

    private void playSelectedVideo() {
        // Does nothing before the player exists or while no row is selected.
        if (videoContainer == null || selectedPosition == NO_POSITION) return;
        NewsInfo newsInfo = mAdapter.getItem(selectedPosition);
        showIntegralTips(newsInfo);
        consumeIntegral(newsInfo);
    }

    private void startPlay(NewsInfo newsInfo) {
        attachVideoView();
        // The player moves into the selected row before the URI is set and playback started; the
        // loading-bar poll then runs until playback is seen.
        videoView.setVideoURI(Uri.parse(newsInfo.getVideoUrl()));
        videoView.start();
        scheduleProgressCheck();
    }

    private static final int UPDATA_VISIBILITY = 110;
    /**
     * Polls every 100 ms through scheduleProgressCheck: while the player is in state 3 but not yet
     * playing, the loading bar shows and another check is queued; once it plays, the bar hides and
     * polling stops, and any other state ends the loop without touching the bar.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only checked while the video view reports state 3
            if (videoView == null || videoView.state != 3) return;
            if (videoView.isPlaying()) {
                loadingBar.setVisibility(View.INVISIBLE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                scheduleProgressCheck();
            }
        }
    };

    private void scheduleProgressCheck() {
        progressHandler.sendEmptyMessageDelayed(UPDATA_VISIBILITY, 100);
    }

    private void showIntegralTips(NewsInfo newsInfo) {
        // The tip appears for any item not yet exchanged, before any points are spent, with the
        // item's integral in the text.
        if (isNotExchanged(newsInfo)) {
            showToast(getString(R.string.video_tips, newsInfo.getIntegral()));
        }
    }

    private void consumeIntegral(final NewsInfo newsInfo) {
        // Free items play at once; any other value sends a consumption request, even for an item
        // already exchanged, and the result code decides whether playback starts.
        if (newsInfo.getIntegral() == 0) {
            startPlay(newsInfo);
        } else {
            showIndeterminateProgressDialog();
            new ConsumptionRequester(new OnResultListener<Integer>() {
                @Override
                public void onResult(int code, Integer integral) {
                    dismissIndeterminateProgressDialog();
                    // -892 and -891 also allow playback
                    if (code == 0 || code == -892
                            || code == -891) {
                        startPlay(newsInfo);
                    }
                    // Only full success marks the item exchanged and stores the returned integral
                    // for the user, so later canPlay calls skip the points check for it.
                    if (code == 0) {
                        newsInfo.setExchangState(1);
                        userManager.setUserIntegral(integral);
                    }
                }
            }, newsInfo).execute();
        }
    }

    private void attachVideoView() {
        // A view can have only one parent, so the container leaves the previous row's screen
        // before it is added to the selected one.
        if (attachedView == null) {
            attachedView = selectedItemView;
        } else {
            ((VideoAdapter.ViewHolder) attachedView.getTag()).screen.removeView(videoContainer);
            attachedView = selectedItemView;
        }
        ((VideoAdapter.ViewHolder) attachedView.getTag()).screen.addView(videoContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden tab stops its video; the null checks in stopVideo cover calls that arrive
        // before the view exists.
        if (!isVisibleToUser) {
            stopVideo();
        }
    }

    private void stopVideo() {
        // Detaching clears attachedView and drops queued loading-bar checks, so the poll loop ends
        // with the player.
        if (videoView == null || attachedView == null) return;
        videoView.stopPlayback();
        ((VideoAdapter.ViewHolder) attachedView.getTag()).screen.removeView(videoContainer);
        attachedView = null;
        progressHandler.removeMessages(UPDATA_VISIBILITY);
    }

    @Override
    protected void loadFirstData() {
        super.loadFirstData();
        // A refresh replaces the rows, so the player is detached from its old row right after the
        // request is sent.
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    private void resumePlayback() {
        // Restarts any video still attached but not playing from the offset pausePlayback saved,
        // which also restarts one paused from the controller.
        if (videoView == null || attachedView == null || videoView.isPlaying()) return;
        videoView.seekTo((int) savedPosition);
        videoView.start();
    }

    private void pausePlayback() {
        // Only a playing video saves its offset and pauses; otherwise savedPosition keeps its
        // earlier value.
        if (videoView == null || attachedView == null || !videoView.isPlaying()) return;
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Returns true only when the last gate reached is a wifi connection, and every false result
     * has shown exactly one dialog. Example: a logged-in user with 15 points taps a 20-point item
     * not yet exchanged; the points dialog opens with 20 in its title and nothing plays.
     */
    private boolean canPlay(int position) {
        NewsInfo newsInfo = mAdapter.getItem(position);
        if (hasIntegral(newsInfo)) {
            if (isLoggedIn()) {
                if (isNotExchanged(newsInfo)) {
                    if (hasEnoughIntegral(newsInfo.getIntegral())) {
                        if (isWifi()) {
                            return true;
                        } else {
                            showWifiDialog();
                        }
                    } else {
                        showPointsDialog(newsInfo.getIntegral());
                    }
                } else {
                    if (isWifi()) {
                        return true;
                    } else {
                        showWifiDialog();
                    }
                }
            } else {
                // When the user is not logged in, the login dialog shows the item's cost before
                // points or network are checked.
                showLoginDialog(newsInfo.getIntegral());
            }
        } else {
            if (isWifi()) {
                return true;
            } else {
                showWifiDialog();
            }
        }
        return false;
    }

    private void showWifiDialog() {
        // Dialogs are built once and reused, so their button actions read the current fields at
        // the time of each tap.
        if (wifiDialog == null) {
            createWifiDialog();
        }
        wifiDialog.show();
    }

    private void showLoginDialog(int integral) {
        if (loginDialog == null) {
            createLoginDialog();
        }
        // The title is reset on every show so it carries the cost of the item just tapped.
        loginDialog.setTitle(getString(R.string.video_login, integral));
        loginDialog.show();
    }

    private void showPointsDialog(int integral) {
        if (pointsDialog == null) {
            createPointsDialog();
        }
        pointsDialog.setTitle(getString(R.string.poor_tips, integral));
        pointsDialog.show();
    }

    private void createWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wifi_title);
        builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Confirming opens the page remembered in webPosition, or else plays the row
                // remembered in selectedPosition, without repeating the wifi check.
                if (webPosition != NO_POSITION) {
                    NewsManager newsManager = HApplication.getInstance().getManager(NewsManager.class);
                    newsManager.goToNewsWeb(getContext(), mAdapter.getItem(webPosition));
                } else {
                    playSelectedVideo();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        wifiDialog = builder.create();
    }

    private void createLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // This unformatted title is replaced by showLoginDialog with the formatted cost each time
        // the dialog shows.
        builder.setTitle(R.string.video_login);
        builder.setPositiveButton(R.string.user_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ActivitySwitcher.triggerLogin(getContext(), -1);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        loginDialog = builder.create();
    }

    private void createPointsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.poor_tips);
        builder.setPositiveButton(R.string.make_money, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // When points are short, the confirm button leads to TaskCenterUI.
                startActivity(new Intent(getContext(), TaskCenterUI.class));
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        pointsDialog = builder.create();
    }

    private boolean hasIntegral(NewsInfo newsInfo) {
        // Any nonzero integral marks a paid item, which must pass the login and points gates.
        return newsInfo.getIntegral() != 0;
    }

    private boolean isLoggedIn() {
        return !userManager.isNeedLogin();
    }

    private boolean isWifi() {
        // Only the wifi type counts; every other connection type leads to the wifi dialog.
        return NetworkManager.getNetWorkType() == NetworkManager.NETWORK_TYPE_WIFI;
    }

    private boolean hasEnoughIntegral(int integral) {
        // Equal points are enough: a balance of 20 passes for a cost of 20.
        return userManager.getPesUserInfo().getIntegral() >= integral;
    }

    private boolean isNotExchanged(NewsInfo newsInfo) {
        // State 0 means not yet exchanged; consumeIntegral sets 1 after a successful spend.
        return newsInfo.getExchangState() == 0;
    }
}
