package cn.velmeria.health.manager.account;

/**
 * The user's connection state with the PES server: online, offline, kicked off by a login
 * elsewhere, or forbidden (the account is blocked).
 */
public enum OnlineState {
    ONLINE,
    OFFLINE,
    KICKOFF,
    FORBIDDEN
}
