/*
 * Sends requests to the getHwsUrl address as it stands, with no suffix, so the getUrlSuffix
 * override only reaches the base method, which throws if called.
 */
package cn.velmeria.health.old.task;

import cn.velmeria.hwp.config.HttpUrlConfig;

public abstract class HwsBaseRequester<Data> extends BaseHwpRequester<Data> {

    public HwsBaseRequester(OnResultListener<Data> listener) {
        super(listener);
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getHwsUrl();
    }

    @Override
    public String getUrlSuffix() {
        return super.getUrlSuffix();
    }
}
