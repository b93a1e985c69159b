package cn.velmeria.hwp.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every server URL comes from the one base address setting, which is persisted. */
@RunWith(RobolectricTestRunner.class)
public class HttpUrlConfigTest {

    @After
    public void reset() {
        HttpUrlConfig.setServerBase(HttpUrlConfig.DEFAULT_SERVER_BASE);
    }

    @Test
    public void urlsFollowTheSettingAndTheSettingIsPersisted() {
        Context context = ApplicationProvider.getApplicationContext();
        HttpUrlConfig.setServerBase(context, "http://127.0.0.1:4567/");

        assertEquals("http://127.0.0.1:4567/health", HttpUrlConfig.getServerUrl());
        assertEquals("http://127.0.0.1:4567/reg/mall/user/addr", HttpUrlConfig.getRegistrationBaseUrl("mall/user/addr"));
        assertEquals("http://127.0.0.1:4567/mall/art_exchange", HttpUrlConfig.getMallUrl() + "/art_exchange");
        assertEquals("http://127.0.0.1:4567/files/3002/5/a.png", HttpUrlConfig.getAvatarFileServerUrl() + "3002/5/a.png");

        // a new process starts from the default and reads the saved setting back
        HttpUrlConfig.setServerBase((String) null);
        assertEquals("http://127.0.0.1:8080/video", HttpUrlConfig.getVideoDoctorUrl());
        HttpUrlConfig.load(context);
        assertEquals("http://127.0.0.1:4567/ypt/drugs", HttpUrlConfig.getYptDrugsUrl());
    }
}
