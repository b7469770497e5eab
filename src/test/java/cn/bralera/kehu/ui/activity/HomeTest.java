/*
 * Robolectric tests of the home screen against the in-process server of AppTestCase. A GPS fix set
 * on the shadow LocationManager reaches MainActivity, which shows the start point, a tip with the
 * nearby driver count and one map marker per driver. The tests also cover what changes when the
 * fix is missing, refused or in a city the server does not serve. They check that a guest is sent
 * to login, that the way tabs switch the pager and that the back key unwinds. tipSet is shared
 * with OrderTest to wait for the tip text.
 */
package cn.bralera.kehu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import cn.bralera.kehu.R;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    @Test
    public void fixShowsStartPointAndNearbyDrivers() throws Exception {
        // home() grants location, fixes at 34.7457, 113.6581 and returns only once the tip
        // mentions drivers, so the assertions below see the first answer.
        MainActivity main = home();
        waitForToast("定位成功");
        assertEquals("郑州火车站", main.mTVDailyStartLoc.getText().toString());
        assertEquals("从这里出发\n(附近有3名司机)", main.mTVTipMsg.getText().toString());
        // Three overlays, one per nearby driver; each latitude must fall within 0.02 of 34.75, so
        // every marker lies close to the fix.
        assertEquals(3, main.mBaiduMap.getOverlays().size());
        for (OverlayOptions marker : main.mBaiduMap.getOverlays()) {
            assertEquals(34.75, ((MarkerOptions) marker).getPosition().latitude, 0.02);
        }

        main.refresh_driver.performClick();
        // Clearing the tip first lets tipSet tell the refreshed text from the old one; without it
        // the wait would pass at once on the stale text.
        main.mTVTipMsg.setText("");
        waitFor("refreshed drivers", tipSet(main));
        assertEquals("从这里出发\n(附近有3名司机)", main.mTVTipMsg.getText().toString());

        // an error page is no answer: the drivers stay as shown
        main.mEngine = notFound();
        // notFound() routes every call to a "missing/" path of the server, so each gets HTTP 404;
        // answered() waits until that client has no running call, then idles the looper so the
        // callbacks run.
        main.refresh_driver.performClick();
        answered();
        // The tip is unchanged, so a 404 answer neither clears nor replaces the driver count.
        assertEquals("从这里出发\n(附近有3名司机)", main.mTVTipMsg.getText().toString());
    }

    @Test
    public void unservedCityHasNoDriversAndNoMarker() throws Exception {
        // The assertions below show the server has no service for this fix, which resolves to 天安门.
        fix(39.9087, 116.3975);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("当前地区未开通服务");
        // The tip can be set after the toast, hence the separate wait.
        waitFor("the tip", tipSet(main));
        assertEquals("天安门", main.mTVDailyStartLoc.getText().toString());
        assertEquals("附近暂无空闲司机", main.mTVTipMsg.getText().toString());
        // With no drivers, the distance line is hidden and no marker is drawn.
        assertEquals(View.GONE, main.mTVTipDistance.getVisibility());
        assertTrue(main.mBaiduMap.getOverlays().isEmpty());
    }

    @Test
    public void withoutFixRefreshAsksForLocation() throws Exception {
        // No fix() and no granted permission, so the activity asks for location with request code
        // 201.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(201, shadowOf(main).getLastRequestedPermission().requestCode);
        main.refresh_driver.performClick();
        assertEquals("未获取到您的定位信息", ShadowToast.getTextOfLatestToast());
        // The denial is delivered by hand, as if the user refused the system prompt.
        main.onRequestPermissionsResult(201, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获取定位权限，请前去设置-权限中允许", ShadowToast.getTextOfLatestToast());
        // No assertion follows; this click only has to complete without an exception when there is
        // no location.
        main.mIVPosition.performClick();
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        MainActivity main = home();
        // With no saved user, each of these actions must open LoginActivity.
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start.
        for (View action : new View[]{main.mIVNavigation, main.mTVDailyEndLoc, main.mTVDailyOneOrder,
                main.mTVDailyDCall, main.mLLYuYueStartTime, main.mTVChangTuEndLoc}) {
            action.performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Being sent to login never opens the order form.
        assertEquals(View.GONE, main.mLLForm.getVisibility());
    }

    @Test
    public void wayTabsSwitchThePage() throws Exception {
        MainActivity main = home();
        int blue = main.getResources().getColor(R.color.colorPrimary);
        main.mTVChangTu.performClick();
        // Pager index 2 is long-distance and 1 is reservation; only the selected tab takes the
        // primary colour.
        assertEquals(2, main.mVPMain.getCurrentItem());
        assertEquals(blue, main.mTVChangTu.getCurrentTextColor());
        assertNotEquals(blue, main.mTVDaily.getCurrentTextColor());
        main.mTVYuYue.performClick();
        assertEquals(1, main.mVPMain.getCurrentItem());
        assertEquals(blue, main.mTVYuYue.getCurrentTextColor());
        assertNotEquals(blue, main.mTVChangTu.getCurrentTextColor());
    }

    @Test
    public void backClosesTheFormThenAsksToExit() throws Exception {
        // The user is saved before the activity starts, so the call button opens the form instead
        // of login.
        login();
        MainActivity main = home();
        main.mTVDailyDCall.performClick();
        assertEquals(View.VISIBLE, main.mLLForm.getVisibility());
        // The first back press only closes the form and brings the pager back; the second shows
        // the exit question.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, main.mLLForm.getVisibility());
        assertEquals(View.VISIBLE, main.mVPMain.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
    }

    /**
     * True once the tip has any text, which is why callers clear it before a refresh.
     */
    static Callable<Boolean> tipSet(final MainActivity main) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mTVTipMsg.getText().length() > 0;
            }
        };
    }
}
