/*
 * Fixes every request to the getVideoDoctorUrl address; both overrides are final, so subclasses
 * cannot change it, and calling getUrlSuffix still throws through the base method.
 */
package cn.velmeria.health.old.task;

import cn.velmeria.hwp.config.HttpUrlConfig;

public abstract class InquiryBaseRequester<Data> extends BaseHwpRequester<Data> {

    public InquiryBaseRequester(OnResultListener<Data> listener) {
        super(listener);
    }

    @Override
    public final String getServerUrl() {
        return HttpUrlConfig.getVideoDoctorUrl();
    }

    @Override
    public final String getUrlSuffix() {
        return super.getUrlSuffix();
    }
}
