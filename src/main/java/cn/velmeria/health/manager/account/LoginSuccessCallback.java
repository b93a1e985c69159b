package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.util.handler.HHandlerProxy;

/**
 * Finishes a login once the user's card is loaded: the logged-in work runs and the waiting
 * callbacks hear of success.
 */
class LoginSuccessCallback implements UserPropertyManger.OnGetBusinessCardCallBack {
    private final RegAndLoginManager manager;
    private final HMaster masterInfo;
    private final int clientVersion;
    private final int lowVersion;
    private final byte nvPromptMode;
    private final int onlineState;

    LoginSuccessCallback(RegAndLoginManager manager, HMaster masterInfo, int clientVersion, int lowVersion,
                         byte nvPromptMode, int onlineState) {
        this.manager = manager;
        this.masterInfo = masterInfo;
        this.clientVersion = clientVersion;
        this.lowVersion = lowVersion;
        this.nvPromptMode = nvPromptMode;
        this.onlineState = onlineState;
    }

    @Override
    public void onTimeout(int userId) {
    }

    @Override
    public void onGetBusinessCardStateChanged(int code, BusinessCard businessCard) {
        if (code == 0) {
            RegAndLoginManager.doLoginSuccessOperate(masterInfo, clientVersion, lowVersion, nvPromptMode);
            notifyCallbacks(manager, RegAndLoginManager.ACTION_TYPE_LOGIN, 0);
        }
    }

    /**
     * Tells every waiting callback of the action's end on the UI thread (0 success, else the
     * error's message), then empties the list.
     */
    static void notifyCallbacks(final RegAndLoginManager manager, final int actionType, final int code) {
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < manager.callbacks.size(); i++) {
                    if (code == 0) {
                        manager.callbacks.get(i).responseSuccess(actionType, null);
                    } else {
                        manager.callbacks.get(i).responseFail(actionType, manager.getErrorMessage(code));
                    }
                }
                manager.callbacks.clear();
            }
        });
    }
}
