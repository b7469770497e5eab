/*
 * Robolectric tests of the update check that MainActivity runs at start against the in-process
 * server. When the server reports a newer version, a dialog offers it, and accepting it downloads
 * the APK behind a progress dialog. When the version is the same, a toast says there is no update
 * and only the loading dialog was shown.
 */
package cn.bralera.kehu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTestCase {

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Switched to 1.1 for this test only; the finally block restores 1.0 because the server is
        // static and shared by every test class.
        server.setLatestVersion("1.1");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("the update dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否升级到1.1版本？", shadowOf(offer).getTitle().toString());
            assertEquals("新版本大小：20K\n\nkehu 1.1", shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click's posted work show the progress dialog read next.
            shadowOf(Looper.getMainLooper()).idle();

            final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            final File apk = new File(Environment.getExternalStorageDirectory(), "kehu-1.1.apk");
            waitFor("the download", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !progress.isShowing();
                }
            });
            // The dialog closes at the end of the download, with progress at 100 and the whole
            // file on external storage.
            assertEquals(100, progress.getProgress());
            assertEquals(20020, apk.length());
        } finally {
            server.setLatestVersion("1.0");
        }
    }

    @Test
    public void sameVersionHasNoUpdate() throws Exception {
        // home() waits for the drivers, by which time the check has run.
        home();
        waitForToast("没有新版本");
        // only the loading dialog of the check was shown, and it is closed
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
