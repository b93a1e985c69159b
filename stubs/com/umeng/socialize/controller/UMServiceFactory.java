// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.controller): hands out the
// share/sign-in service by its name. Not the vendor's code.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    /** One service a name, e.g. "com.umeng.share" and "com.umeng.login". */
    public static synchronized UMSocialService getUMSocialService(String name) {
        UMSocialService service = SERVICES.get(name);
        if (service == null) {
            service = new UMSocialService();
            SERVICES.put(name, service);
        }
        return service;
    }
}
