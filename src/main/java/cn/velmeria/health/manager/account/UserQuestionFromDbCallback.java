package cn.velmeria.health.manager.account;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.UserQuestionListManager;

import java.util.ArrayList;

/**
 * After a login the user's questions are read from the local database; when none are kept there
 * for this account, they are fetched from the server.
 */
class UserQuestionFromDbCallback implements UserQuestionListManager.OnGetUserQuestionCallback {
    private final PesLoginManager manager;

    UserQuestionFromDbCallback(PesLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGetUserQuestionStateChnaged(int ret, int innerType, ArrayList<QuestionInfo> ress) {
        if (ress == null || ress.isEmpty()) {
            UserQuestionListManager.getInstances().getUserQuestionFromNet("", 0, new UserQuestionListManager.OnGetUserQuestionCallback() {
                @Override
                public void onGetUserQuestionStateChnaged(int ret, int innerType, ArrayList<QuestionInfo> ress) {
                }
            });
        }
    }
}
