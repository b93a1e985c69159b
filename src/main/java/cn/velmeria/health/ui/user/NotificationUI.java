/*
 * Refreshes notifications through NotificationManager each time the screen resumes, unless a
 * refresh is already running. It then parses the "msg" intent extra as JSON and opens a screen
 * chosen by its notice_type. The refreshing flag keeps onResume from starting a second refresh
 * while one is in flight. Routes that need an account go through checkLoginRequired, which starts
 * login the first time; on a later pass, if login is still needed, it returns to home instead. Any
 * exception from parsing or routing is caught in the refresh callback, which falls back to the
 * home tab and closes.
 */
package cn.velmeria.health.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.manager.msg.list.MsgItemManager;
import cn.velmeria.health.manager.push.notification.NotificationManager;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentDetailUI;
import cn.velmeria.health.ui.mine.events.EventBrowserUI;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordListUI;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知界面<p>
 * 
 */
public class NotificationUI extends BaseActivity{

    @HApplication.Manager
    private NotificationManager notificationManager;
    @HApplication.Manager
    private PesUserManager userManager;

    /**
     * True from the start of a refresh until its callback runs, so resuming mid-refresh does not
     * send a second request.
     */
    private boolean refreshing = false;
    /**
     * Set once login has been launched, so the next pass through checkLoginRequired closes this
     * screen instead of opening login again.
     */
    private boolean loginTriggered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from the login screen, so the whole dispatch repeats after
        // the user logs in.
        if (!refreshing) {
            loadNotification();
        }
    }

    private void loadNotification() {
        showIndeterminateProgressDialog();
        refreshing = true;
        notificationManager.refreshNotification(new OnResultListener<Void>() {
            @Override
            public void onResult(int code, Void aVoid) {
                // The result code is not checked, so dispatch runs whether or not the refresh
                // succeeded.
                dismissIndeterminateProgressDialog();
                refreshing = false;
                String msg = getIntent().getStringExtra("msg");
                try {
                    Logger.logFile("PUSH", "接收到服务器推送消息：" + msg);
                    dispatchNotification(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logFile("PUSH", "解析推送消息发生异常：" + e.getMessage());

                    // Home is launched only when the main activity is not already open, so a
                    // running main stack is not duplicated.
                    if (!isMainActivityOn())
                        TabHostAct.startActivity(getContext(), TabHostAct.INDEX_HOME);
                    finish();
                }
            }
        });
    }

    /**
     * 通知是否需要登录
     */
    private boolean checkLoginRequired() {

        // Returns true on both the first and the second pass while login is needed, and callers
        // skip their navigation in both cases.
        if (userManager.isNeedLogin()) {
            if (!loginTriggered) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
                loginTriggered = true;
            } else {
                if (!isMainActivityOn())
                    TabHostAct.startActivity(getContext(), TabHostAct.INDEX_HOME);
                finish();
            }
            return true;
        }

        return false;
    }

    private void dispatchNotification(String msg) throws JSONException {
        // Both "content" and "notice_type" are required; getString and getInt throw JSONException
        // when they are missing, and the exception reaches the catch in loadNotification.
        JSONObject jsonObject = new JSONObject(msg);
        String content = jsonObject.getString("content");
        int noticeType = jsonObject.getInt("notice_type");
        switch (noticeType) {
            case 201:
                CommonUtils.sendClickCount(1, content);

                ShareBrowserUI.startActivity(getActivity(),content);
                finish();
                break;
            case 301:
            case 303:
            case 304:
                // A non-numeric content throws NumberFormatException here, which the generic catch
                // in loadNotification also handles.
                int mid = Integer.parseInt(content);
                // 检查登录态，如果需要登录，继续执行逻辑，先登录
                if (!checkLoginRequired()) {
                    MsgDetailUI.startActivity(getActivity(), mid, true);
                    // 这些消息类型要将消息中心红点去掉
                    getManager(RedPointManager.class).setRedPointValue("key_msg", "false");
                    finish();
                }
                break;
            case 302:
                int eventId = Integer.parseInt(content);
                if (!checkLoginRequired()) {
                    CommonUtils.sendClickCount(4, String.valueOf(eventId));
                    getManager(MsgItemManager.class).updateSubUnReadCountOne(302);
                    // 这些消息类型要将消息中心红点去掉
                    getManager(RedPointManager.class).setRedPointValue("key_msg", "false");
                    EventBrowserUI.startActivity(getActivity(), eventId);
                    finish();
                }
                break;
            case 401:// 挂号通知
                if (!checkLoginRequired()) {
                    GZAppointmentDetailUI.startActivity(getActivity(), content);
                    finish();
                }
                break;
            case 402:
                // 内容须为数字，否则抛出异常
                Integer.parseInt(content);
                if (!checkLoginRequired()) {
                    Intent intent = new Intent(getContext(), CheckRecordListUI.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case 404:
            case 405:
            case 406:
                if (!checkLoginRequired()) {
                    // For these types the content is itself JSON, e.g. {"mid":"12"} gives midStr
                    // "12" and then message 12.
                    JSONObject jsonObj = new JSONObject(content);
                    String midStr = jsonObj.getString("mid");
                    if (!TextUtils.isEmpty(midStr)) {
                        int midInt = Integer.parseInt(midStr);
                        MsgDetailUI.startActivity(getActivity(), midInt);
                        finish();
                    } else {
                            // If mid is empty and the main activity is already open, nothing
                            // finishes, so this screen stays visible.
                            if (!isMainActivityOn()) {
                                TabHostAct.startActivity(getContext(), TabHostAct.INDEX_HOME);
                                finish();
                            }
                    }
                }
                break;
            case 407:
                if (!checkLoginRequired()) {
                    JSONObject jsonObj = new JSONObject(content);
                    // optInt returns 0 when "mid" is missing or not a number, so the detail screen
                    // opens with id 0 instead of throwing.
                    int messageId = jsonObj.optInt("mid"); // 消息ID
                    MsgDetailUI.startActivity(getActivity(), messageId);
                    finish();
                }
                break;
            case 408:
                // Unlike type 407, content is parsed before the login check, so malformed content
                // throws even when login is still needed.
                JSONObject jsonObj = new JSONObject(content);
                int messageId = jsonObj.optInt("mid"); // 消息ID

                    if (!checkLoginRequired()) {
                        MsgDetailUI.startActivity(getActivity(), messageId, true);
                        // 这里消息类型要将消息中心红点去掉
                        getManager(RedPointManager.class).setRedPointValue("key_msg", "false");
                        finish();
                    }

                break;
            default:
                returnToMainIfNeeded();
                break;
        }
    }

    // 主界面未打开时返回主界面
    private void returnToMainIfNeeded() {
        // When the main activity is already open this does nothing, and the notification screen is
        // not finished.
        if (!isMainActivityOn()) {
            TabHostAct.startActivity(getContext(), TabHostAct.INDEX_HOME);
            finish();
        }
    }
}
