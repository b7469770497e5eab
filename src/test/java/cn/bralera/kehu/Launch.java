/*
 * Runs the app under Robolectric against an in-process stub server and prints what happens rather
 * than asserting anything. Before the activity starts, the server is running, its address is in
 * the kehu.server property, location is granted and a last-known GPS fix exists. The launcher
 * activity is then built, and the main looper is pumped while each new toast is echoed. Pumping
 * stops once the home tip has mentioned drivers for about a second, or after ten seconds. Finally
 * the visible text of the home screen is printed.
 */
package cn.bralera.kehu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.KehuServer;

/**
 * Starts the app as a phone would (not a test; see README): the stub server in-process on a free port,
 * kehu.server pointed at it, location granted, a GPS fix at 郑州火车站, the launcher activity from the
 * manifest; then prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startServer() {
        KehuServer server = KehuServer.start(0);
        // Set in a @BeforeClass method, so the property is in place before any activity is built.
        System.setProperty("kehu.server", server.baseUrl());
        System.out.println("stub server: " + server.baseUrl());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so the app's permission checks pass without a
        // system dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.7457);
        fix.setLongitude(113.6581);
        // The LocationManager shadow hands back this fix as the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Resolves the launcher activity from the manifest instead of naming a class. setup() then
        // takes it through create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TextView tip = home.findViewById(R.id.main_tv_tip_msg);
        Toast seen = null;
        long shown = 0;
        // Before the tip appears, the loop ends at the ten-second deadline. Afterwards it ends one
        // second after the tip appeared, capped by that deadline; e.g. a tip seen at 3.2 s stops
        // the loop at about 4.2 s.
        long deadline = System.currentTimeMillis() + 10000;
        // until the drivers' tip is in, then a second more for what arrives after it
        while (System.currentTimeMillis() < (shown == 0 ? deadline : Math.min(deadline, shown + 1000))) {
            // Runs everything posted to the main looper; the 10 ms sleep below gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            // Compared by identity, so each newly shown toast is printed once even when its text
            // repeats.
            if (ShadowToast.getLatestToast() != seen) {
                seen = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (shown == 0 && tip.getText().toString().contains("司机")) {
                shown = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        System.out.println("home screen:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Skips hidden views and their whole subtree; isShown is also false when any ancestor is
        // hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each text view prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
