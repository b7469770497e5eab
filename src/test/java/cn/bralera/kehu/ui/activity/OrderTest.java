/*
 * Robolectric tests of placing and following orders from MainActivity. Each test logs in a fresh
 * user on the in-process server and starts the home screen with a fix. It then drives the
 * activity's views and the screens it starts for results (search, note, person), handing their
 * results back by hand. The driver's side is played by posting reportOrder or pushOrder straight
 * to the server. Each stage of an order is observed through the visibility of three views: the
 * dispatch view wv, the push-order panel and the accept panel. The helpers at the end wrap those
 * waits, the searches, the time picker and signed order lookups.
 */
package cn.bralera.kehu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.bralera.kehu.R;
import cn.bralera.kehu.model.UserModel;
import cn.bralera.kehu.utils.MD5;

import com.baidu.mapapi.map.MarkerOptions;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {

    @Test
    public void destinationSearchGivesTheFareFromTheTariff() throws Exception {
        login();
        MainActivity main = home();
        pick(main, main.mTVDailyEndLoc, "博物院");
        assertEquals("确认下单", main.mTVOrderTitle.getText().toString());
        assertEquals("河南博物院", main.mTVEndLoc.getText().toString());
        // 4.9 km, within the 5 km of the starting price
        assertEquals("约20.0元", fare(main));

        // 30.2 km: 20 + (30.187 - 5) * 3
        pick(main, main.mTVEndLoc, "机场");
        assertEquals("新郑国际机场", main.mTVEndLoc.getText().toString());
        assertEquals("约95元", fare(main));

        // This search is only started to check the toast; its result is never handed back, so the
        // form keeps the airport.
        main.mTVEndLoc.performClick();
        SearchLocActivity search = Robolectric.buildActivity(SearchLocActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        search.mETKeyword.setText("天安门");
        search.mTVSearch.performClick();
        waitForToast("未找到相关地点");
    }

    @Test
    public void dailyOrderIsDispatchedAcceptedFollowedAndEnded() throws Exception {
        // A one-tap daily order: dispatched() waits for wv and accepted() for the accept panel.
        final MainActivity main = loggedInHome();
        main.mTVDailyOneOrder.performClick();
        dispatched(main);
        assertTrue(ShadowToast.showedToast("创建订单成功"));
        assertEquals("正在派单", main.mTVPushOrderTitle.getText().toString());
        accepted(main);
        assertEquals("司机已接单", main.mTVPushOrderTitle.getText().toString());
        assertEquals("张师傅", main.mTVDriverName.getText().toString());
        // Once a driver has accepted, the dispatch view is hidden again.
        assertEquals(View.GONE, main.wv.getVisibility());
        main.mIVDriverTel.performClick();
        // Tapping the driver's phone starts a dial intent built from the driver's mobile.
        assertEquals("tel:13800000011", shadowOf(app).getNextStartedActivity().getDataString());

        // Following the order replaces the nearby-driver markers with exactly one marker for the
        // driver.
        waitFor("the driver on the map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mBaiduMap.getOverlays().size() == 1;
            }
        });
        MarkerOptions driver = (MarkerOptions) main.mBaiduMap.getOverlays().get(0);
        assertEquals(34.75, driver.getPosition().latitude, 1e-9);
        assertEquals(113.66, driver.getPosition().longitude, 1e-9);
        // A second order while one is open is refused with a toast.
        main.mTVDailyOneOrder.performClick();
        waitForToast("有订单未完成");

        // Status 2, reported as the driver's app would, ends the order: both panels close, the
        // marker is removed and the pager returns.
        post("reportOrder", "order_id", main.mCurOrderList, "order_status", "2");
        ended(main);
        assertTrue(main.mBaiduMap.getOverlays().isEmpty());
        assertEquals(View.VISIBLE, main.mVPMain.getVisibility());
    }

    @Test
    public void releasedOrderIsDispatchedAgainAndFollowedToTheEnd() throws Exception {
        UserModel user = login();
        final MainActivity main = home();
        main.mTVDailyOneOrder.performClick();
        dispatched(main);
        // two lookups of the dispatch poll, both before the first answer, find the driver
        Thread.sleep(2500);
        accepted(main);

        final String id = main.mCurOrderList;
        // Status 0 releases the order; the app goes back to dispatching, so wv shows again and the
        // accept panel hides.
        post("reportOrder", "order_id", id, "order_status", "0");
        waitFor("dispatching again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.wv.getVisibility() == View.VISIBLE && main.mRLAcceptOrder.getVisibility() == View.GONE;
            }
        });
        assertEquals("正在派单", main.mTVPushOrderTitle.getText().toString());
        // The same id is pushed again, signed like order() with MD5 of id, salt and user id.
        post("pushOrder", "order_list", id, "user_id", user.getUser_id(),
                "key", MD5.getMessageDigest((id + "<SIGN_SALT>" + user.getUser_id()).getBytes()));
        accepted(main);
        post("reportOrder", "order_id", id, "order_status", "2");
        ended(main);
    }

    @Test
    public void noDriverNearMeansNothingToDispatch() throws Exception {
        login();
        // A fix with no free driver nearby, per the tip asserted below.
        fix(34.5197, 113.8409);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the tip", HomeTest.tipSet(main));
        assertEquals("附近暂无空闲司机", main.mTVTipMsg.getText().toString());
        main.mTVDailyOneOrder.performClick();
        // With no driver there is nothing to dispatch, so wv stays hidden.
        waitForToast("无可派订单");
        assertEquals(View.GONE, main.wv.getVisibility());
    }

    @Test
    public void reservationNeedsAFutureTimeAndTakesTheRemark() throws Exception {
        UserModel user = login();
        MainActivity main = home();
        // long-distance: the time picked on the page reaches the form; the current minute is past
        main.mTVChangTu.performClick();
        main.mLLChangTuStartTime.performClick();
        // choose(0) confirms the picker's current time, a minute that is already past when the
        // order is sent, so the order is refused below.
        choose(0);
        String now = main.mTVChangTuStartTime.getText().toString();
        // The form shows the time as yyyy-MM-dd HH:mm.
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        pick(main, main.mTVChangTuEndLoc, "机场");
        assertEquals("确认长途下单", main.mTVOrderTitle.getText().toString());
        assertEquals(now, main.mTVStartTime.getText().toString());
        main.mTVOrder.performClick();
        waitForToast("预约时间不正确");
        main.mIVOrderBack.performClick();
        assertEquals(View.GONE, main.mLLForm.getVisibility());

        // reservation: no time, then tomorrow and a remark
        main.mTVYuYue.performClick();
        pick(main, main.mTVYuYueEndLoc, "博物院");
        assertEquals("确认预约下单", main.mTVOrderTitle.getText().toString());
        main.mTVOrder.performClick();
        // A reservation without a start time is refused before anything is sent.
        assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
        main.mLLStartTime.performClick();
        // One day later is in the future, so this time is accepted.
        choose(1);
        assertNotEquals("", main.mTVStartTime.getText().toString());
        main.mLLRemark.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, request.intent).setup().get();
        note.mETNote.setText("有两个孩子");
        note.mTVEvent.performClick();
        // The note screen's result is handed back by hand, as MainActivity would receive it from
        // the system.
        shadowOf(main).receiveResult(request.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("有两个孩子", main.mTVRemark.getText().toString());
        main.mTVOrder.performClick();
        dispatched(main);
        JSONObject order = order(user, main.mCurOrderList);
        // Read back from the server: order_type "2" and the remark as typed.
        assertEquals("2", order.getString("order_type"));
        assertEquals("有两个孩子", order.getString("note"));

        // cancelled while dispatching: the reason page gets the order list
        main.mTVPushOrderCancel.performClick();
        // Confirming the cancel dialog cancels the order and opens the reason page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent reason = started(WebViewActivity.class);
        assertEquals("取消原因", reason.getStringExtra("title"));
        assertEquals("user_id=" + user.getUser_id() + "&order_list=" + main.mCurOrderList + "&fid=1",
                reason.getStringExtra("param"));
        // After the cancel, the server holds order_status "3" and the push panel is closed.
        assertEquals("3", order(user, main.mCurOrderList).getString("order_status"));
        assertEquals(View.GONE, main.mRLPushOrder.getVisibility());
    }

    @Test
    public void orderForSomeoneElseTakesOneDriverEach() throws Exception {
        UserModel user = login();
        MainActivity main = home();
        main.mTVDailyDCall.performClick();
        assertEquals(View.VISIBLE, main.mLLMPerson.getVisibility());
        main.mLLDCount.performClick();
        // The window is dimmed to alpha 0.5 while the driver-count popup is open and restored to 1
        // after a choice.
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0.01);
        main.mDriverCountPopWin.getContentView().findViewById(R.id.popwin_drivercount_two).performClick();
        assertEquals("2名司机", main.mTVDCount.getText().toString());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01);

        main.mTVMPerson.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ModifyPersonActivity person = Robolectric.buildActivity(ModifyPersonActivity.class, request.intent)
                .setup().get();
        // Seven digits are refused with a toast; the eleven-digit number below is accepted.
        person.mETTel.setText("1371234");
        person.mTVEvent.performClick();
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        person.mETTel.setText("13712345678");
        person.mTVEvent.performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(person).getResultCode(),
                shadowOf(person).getResultIntent());
        assertEquals("13712345678", main.mTVMPerson.getText().toString());

        main.mTVOrder.performClick();
        dispatched(main);
        // With two drivers the app creates two orders, and mCurOrderList holds their ids separated
        // by a comma.
        String[] ids = main.mCurOrderList.split(",");
        assertEquals(2, ids.length);
        JSONObject first = order(user, ids[0]);
        JSONObject second = order(user, ids[1]);
        // The second order carries the other person's mobile and status "1", and the two orders
        // have different sj_id values.
        assertEquals("13712345678", second.getString("mobile"));
        assertEquals("1", second.getString("order_status"));
        assertNotEquals(first.getString("sj_id"), second.getString("sj_id"));
        accepted(main);
        // Each order is ended on its own; ended() passes only once both panels are gone.
        for (String id : ids) {
            post("reportOrder", "order_id", id, "order_status", "2");
        }
        ended(main);
    }

    @Test
    public void endedOrderIsPaidOrShownAndAnUnpaidOneBlocksTheNext() throws Exception {
        UserModel user = login();
        MainActivity main = home();
        main.mTVDailyOneOrder.performClick();
        accepted(main);
        String paid = main.mCurOrderList;
        // Status 4 with pay_status 1 ends a paid order, and the app opens the comment page for
        // that order id.
        post("reportOrder", "order_id", paid, "order_status", "4", "pay_status", "1");
        Intent comment = started(WebViewActivity.class);
        assertEquals("评价", comment.getStringExtra("title"));
        assertEquals("user_id=" + user.getUser_id() + "&order_id=" + paid, comment.getStringExtra("param"));
        assertEquals(View.GONE, main.mRLPushOrder.getVisibility());

        main.mTVDailyOneOrder.performClick();
        // Waits for a new id, so that accepted() below cannot pass on the state left by the paid
        // order.
        waitFor("the next order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !paid.equals(main.mCurOrderList);
            }
        });
        accepted(main);
        final String unpaid = main.mCurOrderList;
        // Status 4 with pay_status 0 and is_paypt 1 ends an unpaid order, and the app opens its
        // detail screen instead.
        post("reportOrder", "order_id", unpaid, "order_status", "4", "pay_status", "0", "is_paypt", "1");
        Intent detail = started(OrderDetailActivity.class);
        assertEquals(unpaid, detail.getStringExtra("orderid"));
        final OrderDetailActivity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitFor("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.mTVStatus.getText().length() > 0;
            }
        });
        assertEquals("已完成", shown.mTVStatus.getText().toString());
        assertEquals("未支付（请在线支付）", shown.mTVPayStatus.getText().toString());
        // The detail screen, built from that intent, loads the order itself; the wait is for its
        // status text.
        assertEquals("张师傅 13800000011", shown.mTVDriver.getText().toString());

        // While an order is unpaid, a new order is refused and the detail of the unpaid order is
        // opened again.
        main.mTVDailyOneOrder.performClick();
        waitForToast("有未支付的订单，无法下单");
        assertEquals(unpaid, started(OrderDetailActivity.class).getStringExtra("orderid"));
    }

    MainActivity loggedInHome() throws Exception {
        login();
        return home();
    }

    /** Picks the first hit of the destination search that the view opens, as MainActivity receives it. */
    void pick(MainActivity main, View endLoc, String keyword) throws Exception {
        endLoc.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        final SearchLocActivity search = Robolectric.buildActivity(SearchLocActivity.class, request.intent)
                .setup().get();
        search.mETKeyword.setText(keyword);
        search.mTVSearch.performClick();
        waitFor("hits", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.mLVResult.getCount() > 0;
            }
        });
        // The item click is made with no view and id 0, as only the position is used to choose the
        // hit.
        search.mLVResult.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
    }

    /**
     * Waits until the fare text is set, then returns it, such as "约20.0元".
     */
    String fare(final MainActivity main) throws Exception {
        waitFor("the fare", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mTVGuJia.getText().length() > 0;
            }
        });
        return main.mTVGuJia.getText().toString();
    }

    /** Confirms the time picker's shown time, days later. */
    static void choose(int days) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker day = firstPicker(dialog.getWindow().getDecorView());
        day.setValue(day.getValue() + days);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first NumberPicker or null. The loop
     * condition also checks for ViewGroup, so a leaf that is not a picker ends at once.
     */
    static NumberPicker firstPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker picker = firstPicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    /**
     * An accepted order shows the accept panel.
     */
    static void accepted(final MainActivity main) throws Exception {
        waitFor("a driver", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mRLAcceptOrder.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * An order has ended once both the accept and push panels are gone.
     */
    static void ended(final MainActivity main) throws Exception {
        waitFor("the end of the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mRLAcceptOrder.getVisibility() == View.GONE
                        && main.mRLPushOrder.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Dispatch is under way while wv is visible.
     */
    static void dispatched(final MainActivity main) throws Exception {
        waitFor("dispatching", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.wv.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The next screen of this type that the app starts. */
    Intent started(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null;
                     i = shadowOf(app).getNextStartedActivity()) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Looks up an order on the server as the app does, signed with MD5 of the id, the salt and the
     * user id, and returns its "result" object.
     */
    static JSONObject order(UserModel user, String id) throws Exception {
        return post("getOrderInfo", "order_id", id, "user_id", user.getUser_id(),
                "key", MD5.getMessageDigest((id + "<SIGN_SALT>" + user.getUser_id()).getBytes())).getJSONObject("result");
    }
}
