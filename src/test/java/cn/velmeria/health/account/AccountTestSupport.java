package cn.velmeria.health.account;

import cn.velmeria.health.Screens;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

/** The stand-in server for the account tests, and new phone numbers. */
final class AccountTestSupport {
    static StubServer server;
    static AccountModule accounts;

    private AccountTestSupport() {
    }

    static void startServer() throws Exception {
        server = Screens.startServer();
        accounts = server.module(AccountModule.class);
    }

    static void stopServer() {
        server.stop();
    }

    private static int next = 1000;

    /** A phone number no other test used, as typed into the screens (11 digits). */
    static synchronized String newPhone() {
        return "1380013" + (next++);
    }
}
