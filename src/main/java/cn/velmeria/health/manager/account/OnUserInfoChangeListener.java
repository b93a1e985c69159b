package cn.velmeria.health.manager.account;

/**
 * Told by PesUserManager when the signed-in user's info changes: a phone bound, the VIP info or
 * the integral (points) balance.
 */
public interface OnUserInfoChangeListener {

    void onUserBindPhone();

    void onUserVipInfoChange();

    void onUserIntegralChange(int integral);

    /**
     * Does nothing on every change; screens override only the changes they show.
     */
    class SimpleOnUserInfoChangeListener implements OnUserInfoChangeListener {
        @Override
        public void onUserBindPhone() {
        }

        @Override
        public void onUserVipInfoChange() {
        }

        @Override
        public void onUserIntegralChange(int integral) {
        }
    }
}
