/*
 * Publishes an app update on StandInServer, launches the game and checks the dialog that the
 * aggregator's init shows for it. publish reads the build's resource package, starts the server
 * and registers version 2.0.0 with a level, a message and the bytes if asked. The tests show level
 * 2 offered with no way to defer and level 1 with a later button, while an update without bytes is
 * not offered. The forced path is followed through the download into the cache dir and on to the
 * install intent.
 */
package com.evvanor.common.service.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvotec.connector.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.server.StandInServer;

/** The app update that the aggregator's init asks for, against a version published on the stand-in server. */
@RunWith(AppDriver.FreshProcess.class)
public class UpdaterManagerTest {

    /** A package to publish: the resource apk that the build makes (it has this app's manifest). */
    private static final String APK = "target/resources.ap_";

    @After
    public void clear() {
        // A null version and no package, so the next test starts with no update on offer.
        StandInServer.setAppUpdate(null, 0, null, null);
    }

    @Test
    public void aForcedUpdateDownloadsThePackageAndInstallsIt() throws Exception {
        byte[] apk = publish(2, "修复已知问题", true);
        AppDriver app = AppDriver.launchGame();
        assertTrue(app.runUntil(() -> app.texts().contains("修复已知问题"), 10000));
        assertTrue(app.texts().contains("立即更新"));
        assertFalse(app.texts().contains("稍后更新")); // forced: no way round it
        assertTrue(app.tap("立即更新"));
        // Waits until the last started intent is an install: ACTION_VIEW with the package-archive
        // MIME type.
        assertTrue(app.runUntil(() -> !app.started.isEmpty() && isInstall(app.started.get(app.started.size() - 1)), 15000));
        Intent install = app.started.get(app.started.size() - 1);
        // The package is handed out through the file provider from the cache dir, named after the
        // version.
        assertEquals("content://com.ixvotec.connector.fileprovider/cache/2.0.0.apk", install.getDataString());
        // The install intent must carry the read grant for its content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded file must be byte for byte the package that was published.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.top().getCacheDir(), "2.0.0.apk").toPath()));
        assertFalse(app.texts().contains("下载提示")); // the progress dialog is gone
    }

    @Test
    public void anOptionalUpdateCanWait() throws Exception {
        publish(1, "新增活动玩法", true);
        AppDriver app = AppDriver.launchGame();
        assertTrue(app.runUntil(() -> app.texts().contains("新增活动玩法"), 10000));
        assertTrue(app.tap("稍后更新"));
        app.run(2000);
        assertFalse(app.texts().contains("新增活动玩法"));
        assertFalse(app.started.stream().anyMatch(UpdaterManagerTest::isInstall));
        // Deferring must not even start the download: no file lands in the cache.
        assertFalse(new File(app.top().getCacheDir(), "2.0.0.apk").exists());
    }

    @Test
    public void anUpdateWithoutAPackageToDownloadIsNotOffered() throws Exception {
        publish(2, "修复已知问题", false);
        AppDriver app = AppDriver.launchGame();
        // A fixed wait rather than polling, because the check is that nothing appears.
        app.run(3000);
        assertFalse(app.texts().contains("修复已知问题"));
        assertFalse(app.texts().contains("立即更新"));
    }

    private static byte[] publish(int level, String msg, boolean withPackage) throws Exception {
        // The bytes are returned so a test can compare them with the downloaded file.
        byte[] apk = Files.readAllBytes(Paths.get(APK));
        AppDriver.serverUp();
        StandInServer.setAppUpdate("2.0.0", level, msg, withPackage ? apk : null);
        return apk;
    }

    private static boolean isInstall(Intent i) {
        // Matches on action and MIME type only, not on the URI.
        return Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType());
    }
}
