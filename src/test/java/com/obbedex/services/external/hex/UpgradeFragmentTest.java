/*
 * Checks the self-update flow from end to end. StandInServer publishes version 99 with a random
 * 192 KiB package, and the app is launched through its two consent dialogs. The offered update is
 * then downloaded, paused, resumed and installed, or refused when the digest does not match. The
 * downloaded file, the server's recorded requests and the intents the app started serve as the
 * evidence. The @After hook withdraws the offer, so the next fresh process starts without one.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvotec.connector.AppDriver;
import com.obbedex.services.activity.MultiLaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import standin.server.StandInServer;

/** The channel's upgrade: other/check_update at init → UpgradeFragment → download, pause, resume, install. */
@RunWith(AppDriver.FreshProcess.class)
public class UpgradeFragmentTest {

    /**
     * 192 * 1024 = 196608 bytes, which is 0.1875 MiB and is shown as 0.19M; offered() fills the
     * array before each launch.
     */
    private final byte[] apk = new byte[192 * 1024];

    @After
    public void withdraw() {
        StandInServer.publishUpdate(0, null, null);
    }

    private AppDriver offered(String md5) {
        // A fixed seed gives the same bytes on every run, so the file comparison and the partial
        // lengths can be repeated.
        new Random(7).nextBytes(apk);
        AppDriver.serverUp();
        StandInServer.publishUpdate(99, apk, md5);
        AppDriver app = AppDriver.launch();
        for (int i = 0; i < 2; i++) { // the aggregator's consent, then the channel's privacy dialog
            assertTrue(app.runUntil(() -> app.texts().contains("同意"), 10000) && app.agree());
        }
        assertNotNull(app.await(MultiLaunchActivity.class));
        assertTrue(app.runUntil(() -> app.texts().contains("新版本 1.0.99"), 5000));
        assertTrue(app.texts().contains("安装包大小：0.19M"));
        return app;
    }

    private static File download() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk");
    }

    @Test
    public void theUpdateDownloadsPausesResumesAndInstalls() throws Exception {
        AppDriver app = offered(null);
        assertTrue(app.tap("立即更新"));
        assertTrue(app.runUntil(() -> app.texts().contains("暂停"), 10000));
        assertTrue(app.tap("暂停"));
        app.run(1000);
        assertTrue(app.texts().contains("继续"));
        // Pausing after the download has begun leaves a partial file, whose length must lie
        // strictly between empty and full.
        long part = download().length();
        assertTrue(part > 0 && part < apk.length);
        assertTrue(app.tap("继续"));
        assertTrue(app.runUntil(() -> app.texts().contains("安装"), 20000));
        assertArrayEquals(apk, Files.readAllBytes(download().toPath()));
        Map<?, ?> resumed = null; // the second request asked for the rest only
        // Only the last event carrying a download key is kept, which is the resumed request; its
        // from value must equal the bytes already on disk.
        for (Object e : StandInServer.events()) {
            resumed = e instanceof Map && ((Map<?, ?>) e).containsKey("download") ? (Map<?, ?>) e : resumed;
        }
        assertEquals(part, ((Number) resumed.get("from")).longValue());
        int before = installs(app);
        // Counted before the tap, so the tap's own intent shows up as exactly one more.
        assertTrue(before >= 1); // WorkService starts the install once the file is there
        assertTrue(app.tap("安装"));
        app.run(200);
        assertEquals(before + 1, installs(app));
    }

    @Test
    public void aFileThatFailsItsMd5IsNotInstalled() {
        AppDriver app = offered("0123456789abcdef0123456789abcdef");
        assertTrue(app.tap("立即更新"));
        assertTrue(app.runUntil(() -> app.texts().contains("重试"), 20000));
        assertTrue(app.texts().contains("下载失败：安装包校验失败"));
        // A failed check leaves no file behind that could be installed.
        assertFalse(download().exists());
        assertEquals(0, installs(app));
    }

    private static int installs(AppDriver app) {
        int n = 0;
        for (Intent i : app.started) {
            // Install intents are ACTION_VIEW with the APK MIME type; every other intent the app
            // starts is ignored.
            if (Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType())) {
                assertEquals("content://com.ixvotec.connector.mumusdk.upgrade.fileprovider/files/mumusdk_upgrade/mumu_sdk_upgrade.apk",
                        i.getData().toString()); // the installer reads it through the channel's file provider
                n++;
            }
        }
        return n;
    }
}
