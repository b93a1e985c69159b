package cn.velmeria.health.manager.account;

/**
 * Told when a user has signed in and when the user has signed out.
 */
public interface OnUserLoginStateListener {
    void onUserLogin();

    void onUserLogout();
}
