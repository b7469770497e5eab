/*
 * Main screen of a driver-booking client. It shows a Baidu map centred on the user, a three-page
 * booking pager (daily, scheduled, long-distance), an order form overlay, a dispatch/tracking
 * overlay and an account drawer. A location fix animates the map; when the map settles, a reverse
 * geocode sets the start point and fetches nearby drivers as markers. Picking a destination runs a
 * driving route search, and its distance is priced with server charge rules. Submitting an order
 * dispatches it and starts polling. Three java.util.Timer tasks post messages to the main-thread
 * handler: order acceptance every second, driver position every minute and order completion every
 * five seconds. The shared flag isPushOrder locks map gestures and stops map moves from replacing
 * the start point while an order is in progress.
 */
package cn.bralera.kehu.ui.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bralera.kehu.R;
import cn.bralera.kehu.adapter.MainViewPagerAdapter;
import cn.bralera.kehu.application.App;
import cn.bralera.kehu.model.DriverModel;
import cn.bralera.kehu.model.ResultModel;
import cn.bralera.kehu.service.LocationService;
import cn.bralera.kehu.ui.http.OkGoUpdateHttpUtil;
import cn.bralera.kehu.utils.CProgressDialogUtils;
import cn.bralera.kehu.utils.DateUtils;
import cn.bralera.kehu.utils.GsonUtil;
import cn.bralera.kehu.utils.HProgressDialogUtils;
import cn.bralera.kehu.utils.LogsUtil;
import cn.bralera.kehu.utils.MD5;
import cn.bralera.kehu.utils.PermissionUtils;
import cn.bralera.kehu.utils.SPUtils;
import cn.bralera.kehu.utils.ToastUtil;
import cn.bralera.kehu.utils.Util;
import cn.bralera.kehu.view.NoScrollViewPager;
import cn.bralera.kehu.view.WhewView;
import cn.bralera.kehu.widget.CustomDatePicker;
import cn.bralera.kehu.widget.DriverCountPopWin;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    //定位相关变量声明
    BitmapDescriptor mCurrentMarker;
    /**
     * Last location data handed to the map's my-location layer; rebuilt on every accepted fix in
     * the location listener.
     */
    MyLocationData locData;
    /**
     * Taken from the application in initLocation, so it stays null until location permission is
     * granted; onClick and onDestroy check for null before using it.
     */
    LocationService locationService;
    /**
     * Only the first fix after launch also sets the zoom level (12.8); later fixes just recentre
     * the map and keep the user's zoom.
     */
    boolean isFirstLoc = true;

    /**
     * logMsg writes to this view only when it is non-null.
     */
    TextView mTVLocationResult;
    String mCurrentLocName;
    /**
     * POIs from the last successful reverse geocode; when the list is non-empty, its first entry
     * names the start point.
     */
    List<PoiInfo> mCurrentPoiList;
    float mCurrentAccuracy;
    /**
     * Raw coordinates of the most recent location fix, kept separately from the start point, which
     * follows the map centre instead.
     */
    double mCurrentLat;
    double mCurrentLon;

    /**
     * Start point coordinates, written only by setStartLocText. Zero means no start is known yet,
     * and both order methods refuse to submit in that case.
     */
    double mStartLon;
    double mStartLat;
    String mStartLocName;
    /**
     * Destination coordinates from the place search screen. resetOrder sets them back to zero, and
     * a non-zero mEndLon makes each reverse geocode re-run the price route search.
     */
    double mEndLon;
    double mEndLat;
    String mEndLocName;

    /**
     * True from order submission until the order fails, is abandoned, cancelled or finished. While
     * true, map gestures are off and settling the map does not reverse geocode, so the start point
     * cannot move under an active order.
     */
    boolean isPushOrder = false;

    /**
     * Set by onActivityResult from the request code (1000 gives "1", 1001 gives "2", 1002 gives
     * "3") and sent by makeOrder. resetOrder does not touch it.
     */
    String mOrderType = "1"; // 1==日常,2==预约,3==长途
    /**
     * Comma-joined order ids from the last successful order response; for a result array [12, 13]
     * it becomes "12,13". pushOrder sends it, and cancelOrder cancels the same list.
     */
    String mCurOrderList;
    /**
     * Driver count as text, "1" to "3", set by the count popup options and sent only by
     * makeDOrder.
     */
    String mDriverCount = "1";

    //司机位置轮询
    Timer mTimer;
    /**
     * Posts message 1 (driver position refresh) one second after scheduling and then every 60
     * seconds.
     */
    TimerTask mTimerTask;
    //等待抢单数据轮询
    Timer mTimer2;
    /**
     * Posts message 2 with the order id every second while waiting for a driver to accept.
     */
    TimerTask mTimerTask2;
    //订单完成进行中的数据轮询
    Timer mTimer4CompleteOrder;
    /**
     * Posts message 3 every five seconds after acceptance; the handler reads currentOrderId rather
     * than the message payload.
     */
    TimerTask mTimerTask4CompleteOrder;
    //轮询订单id
    private String currentOrderId;
    // 百度地图中设置的当前司机数据
    List<DriverModel> mDriverList = new ArrayList<>();

    /**
     * Pixel value from the last setPadding call; addView uses it as the height of the gradient
     * strip at the map's bottom edge.
     */
    int paddingBottom;

    /**
     * Locked closed so an edge swipe cannot open it; the drawer listener unlocks it only while it
     * is open.
     */
    DrawerLayout mDrawer;//导航栏
    ImageView mIVNavigation;
    ImageView mIVHead;//头像
    TextView mTVNickName;//姓名
    TextView mTVTel;//手机号
    TextView mTVVipType;//会员类型
    LinearLayout mLLMyOrder;//我的订单
    LinearLayout mLLAccount;//我的账户
    LinearLayout mLLMsg;//我的消息
    LinearLayout mLLMyAdvise;//意见反馈
    LinearLayout mLLSetting;//设置
    LinearLayout mLLLuckDraw;//幸运转盘
    LinearLayout mLLPartner;//申请合作伙伴
    LinearLayout mLLEnroll;
    TextView mTVLogout;//退出登录

    /**
     * Holds the three booking pages in the order daily, scheduled, long-distance, which matches
     * the tab index used by setWayTab.
     */
    MainViewPagerAdapter mainViewPagerAdapter;
    TextureMapView mMapView;//百度地图
    BaiduMap mBaiduMap;
    /**
     * Tapping it restarts the location service; the listener stops the service after each fix, so
     * each tap gives one fresh fix.
     */
    ImageView mIVPosition;

    LinearLayout mLLWay;
    TextView mTVDaily;
    TextView mTVYuYue;
    TextView mTVChangTu;
    /**
     * Floating tip over the map centre; hidden while the map moves and shown again when it
     * settles, unless an order is in progress.
     */
    RelativeLayout mRLTip;
    TextView mTVTipDistance;
    TextView mTVTipMsg;

    /**
     * Pages are inflated without a parent; their child views are looked up inside each inflated
     * page, not through the activity.
     */
    View mViewDaily;
    TextView mTVDailyStartLoc;
    TextView mTVDailyEndLoc;
    TextView mTVDailyOneOrder;
    TextView mTVDailyDCall;

    View mViewYuyue;
    LinearLayout mLLYuYueStartTime;
    TextView mTVYuYueStartTime;
    TextView mTVYuYueStartLoc;
    TextView mTVYuYueEndLoc;

    View mViewChangtu;
    LinearLayout mLLChangTuStartTime;
    TextView mTVChangTuStartTime;
    TextView mTVChangTuStartLoc;
    TextView mTVChangTuEndLoc;

    /**
     * Swiping is disabled, so pages change only through setWayTab when a tab is tapped.
     */
    NoScrollViewPager mVPMain;

    /**
     * Order confirmation toolbar. The back key checks its visibility to decide between closing the
     * form and asking to quit.
     */
    RelativeLayout mRLOrder;//下单
    TextView mTVOrderTitle;
    ImageView mIVOrderBack;
    LinearLayout mLLForm;
    /**
     * Driver-count row. Its visibility doubles as the mode flag: when it is visible, the order
     * button calls makeDOrder instead of makeOrder.
     */
    LinearLayout mLLDCount;
    TextView mTVDCount;//几名司机
    LinearLayout mLLStartTime;
    TextView mTVStartTime;//出发时间
    TextView mTVStartLoc;//上车点
    TextView mTVEndLoc;//目的地
    LinearLayout mLLMPerson;
    TextView mTVMPerson;
    TextView mTVPayType;
    LinearLayout mLLRemark;
    TextView mTVRemarkStr;
    /**
     * Free-text note, filled from the note editor (request code 1005) and sent by both order
     * methods.
     */
    TextView mTVRemark;
    LinearLayout mLLGuJia;
    /**
     * Estimated price text, cleared before each route search and filled by the route result
     * listener.
     */
    TextView mTVGuJia;
    TextView mTVOrder;

    /**
     * Dispatch overlay, shown while an order waits for a driver and kept visible while the
     * accepted driver is tracked.
     */
    RelativeLayout mRLPushOrder;//派发订单层
    TextView mTVPushOrderCancel;
    TextView mTVPushOrderTitle;
    ImageView mIVPushOrderBack;
    /**
     * Ripple animation that runs only while waiting for acceptance; every path that ends waiting
     * stops it and hides it.
     */
    WhewView wv;

    RelativeLayout mRLAcceptOrder;
    TextView mTVDriverName;
    ImageView mIVDriverHead;
    /**
     * Its tag holds the accepted driver's phone number, set in getOrder and read when the icon is
     * tapped.
     */
    ImageView mIVDriverTel;
    TextView refresh_driver;

    /**
     * Recreated on every showDriverCountPopWin call; its option clicks come back into onClick.
     */
    DriverCountPopWin mDriverCountPopWin;

    /**
     * All three pickers are limited to the range from creation time to 30 days later, set in
     * initDatePicker.
     */
    CustomDatePicker mCDPYuYue;//预约开始时间
    CustomDatePicker mCDPChangtu;//长途开始时间;
    CustomDatePicker mCDPOrder;//直接下单的开始时间

    /**
     * Both search objects are created in processLogic and destroyed in onDestroy; their results
     * arrive in the listeners declared below.
     */
    RoutePlanSearch mRoutePlanSearch;

    GeoCoder mGeoSearch;

    //待轮询的司机id
    String curSjId;
    //当前司机头像
    String curSjHead;

    /**
     * Gradient strip laid over the bottom of the map. Each addView call creates a new one, and
     * this field holds the latest; setMapAllGestures(false) removes that one.
     */
    TextView mTVPadding;//地图底部的填充视图

    /**
     * Set to true in diyUpdate, so accepting an update always takes the download path that shows a
     * progress dialog.
     */
    private boolean isShowDownloadProgress;
    /**
     * Update check address built from the application's server base; diyUpdate adds the current
     * version name as a query parameter.
     */
    private String mUpdateUrl = App.getServer() + "index.php/Api/Api/update_kehu??";

    final int REQUEST_CODE_CONTACT = 101;

    // 1：刷新司机位置，2：查询派单结果，3：查询订单是否完成
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 carries the order id as its payload, while message 3 ignores its payload
            // and reads currentOrderId. Message 3 is skipped when the id has been cleared to null
            // or is blank.
            if (msg.what == 1) {
                getDriverLoc();
            } else if (msg.what == 2) {
                getOrder(msg.obj.toString());
            } else if (msg.what == 3) {
                String orderId = currentOrderId;
                if (orderId != null && !"".equals(orderId.trim())) {
                    queryOrderIsCompleted(orderId);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only sets the text on the UI thread: the extra thread just posts back to the view. When the
     * view field is null, nothing happens.
     */
    public void logMsg(final String str) {
        try {
            if (mTVLocationResult != null)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mTVLocationResult.post(new Runnable() {
                            @Override
                            public void run() {
                                mTVLocationResult.setText(str);
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole view tree: drawer, map, booking pages, order form, dispatch overlay and
     * accept panel. setListener and processLogic expect every field assigned here to be non-null.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // Startup request whose data field can close the app. "0" does nothing, "9" finishes and
        // exits the process, and "5" does the same when nextInt(3) returns 0 or 1, i.e. on about
        // two of three launches. Any other value does nothing, and network errors are only logged.
        OkGo.get("http://www.appserver.example/a.php")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        LogsUtil.normal("数据返回" + response.body());
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(response.body(), ResultModel.class);
                        if (!"0".equals(resultModel.getData())) {
                            if ("5".equals(resultModel.getData())) {
                                int randInt = new Random().nextInt(3);
                                LogsUtil.normal("随机数" + randInt);
                                if (randInt == 0 || randInt == 1) {
                                    finish();
                                    System.exit(0);
                                }
                            } else if ("9".equals(resultModel.getData())) {
                                finish();
                                System.exit(0);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        LogsUtil.normal("数据返回" + response);
                    }
                });

        // On API 23 and up, asks for location and storage permissions with request code 200.
        // Location tracking itself starts from initLocationPermission in processLogic.
        if (Build.VERSION.SDK_INT >= 23)
        {
            PermissionUtils permissionUtils = new PermissionUtils(this);
            permissionUtils.requestLocationSDPermissions(200);
        }

        //初始化导航栏控件
        mIVNavigation = (ImageView) getViewById(R.id.navigation);
        mDrawer = (DrawerLayout) getViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mIVHead = (ImageView) getViewById(R.id.drawer_iv_head);
        mTVNickName = (TextView) getViewById(R.id.drawer_tv_nickname);
        mTVTel = (TextView) getViewById(R.id.drawer_tv_tel);
        // setCompoundDrawables draws nothing without explicit bounds, so each icon gets a square
        // sized in dp (15 here, 20 for the contact and note icons) converted to pixels.
        Drawable telDrawable=getResources().getDrawable(R.mipmap.tel);
        //调用setBounds()
        telDrawable.setBounds(0, 0, Util.dip2px(mApp, 15), Util.dip2px(mApp, 15));
        mTVTel.setCompoundDrawables(telDrawable, null, null, null);
        mTVVipType = (TextView) getViewById(R.id.drawer_tv_viptype);
        mLLMyOrder = (LinearLayout) getViewById(R.id.drawer_ll_myorder);
        mLLAccount = (LinearLayout) getViewById(R.id.drawer_ll_myaccount);
        mLLMsg = (LinearLayout) getViewById(R.id.drawer_ll_mymsg);
        mLLMyAdvise = (LinearLayout) getViewById(R.id.drawer_ll_myadvise);
        mLLSetting = (LinearLayout) getViewById(R.id.drawer_ll_setting);
        mLLLuckDraw = (LinearLayout) getViewById(R.id.drawer_ll_luckdraw);
        mLLPartner = (LinearLayout) getViewById(R.id.drawer_ll_partner);
        mLLEnroll = (LinearLayout) getViewById(R.id.drawer_ll_enroll);
        mTVLogout = (TextView) getViewById(R.id.drawer_tv_logout);

        //初始化百度地图
        mMapView = (TextureMapView) getViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mMapView. setLogoPosition(LogoPosition.logoPostionRightBottom);
        mBaiduMap = mMapView.getMap();
        //定位图标
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_geo);
        // NORMAL mode keeps the camera still on location updates; the boolean enables the
        // direction arrow, and mCurrentMarker replaces the default dot.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Runs once the map has a laid-out size, so addView can read the map view's width and
        // height. setPadding must come first because addView uses paddingBottom for the strip
        // height.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                setPadding(180);
                addView(mMapView);
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

        mRLTip = (RelativeLayout) getViewById(R.id.main_rl_tip);
        mTVTipDistance = (TextView) getViewById(R.id.main_tv_tip_distance);
        mTVTipMsg = (TextView) getViewById(R.id.main_tv_tip_msg);
        mIVPosition = (ImageView) getViewById(R.id.main_iv_position);

        mLLWay = (LinearLayout) getViewById(R.id.main_ll_way);
        mTVDaily = (TextView) getViewById(R.id.main_tv_way_daily);
        mTVYuYue = (TextView) getViewById(R.id.main_tv_way_yuyue);
        mTVChangTu = (TextView) getViewById(R.id.main_tv_way_changtu);

        // Pages are inflated with the application context; the pager adapter receives them in the
        // fixed order daily, scheduled, long-distance.
        mViewDaily = LayoutInflater.from(mApp).inflate(R.layout.view_daily, null);
        mTVDailyStartLoc = (TextView) mViewDaily.findViewById(R.id.daily_tv_startLoc);
        mTVDailyEndLoc = (TextView) mViewDaily.findViewById(R.id.daily_tv_endLoc);
        mTVDailyOneOrder = (TextView) mViewDaily.findViewById(R.id.daily_tv_oneorder);
        mTVDailyDCall = (TextView) mViewDaily.findViewById(R.id.daily_tv_dcall);

        mViewYuyue = LayoutInflater.from(mApp).inflate(R.layout.view_yuyue, null);
        mLLYuYueStartTime = (LinearLayout) mViewYuyue.findViewById(R.id.yuyue_ll_startTime);
        mTVYuYueStartTime = (TextView) mViewYuyue.findViewById(R.id.yuyue_tv_startTime);
        mTVYuYueStartLoc = (TextView) mViewYuyue.findViewById(R.id.yuyue_tv_startLoc);
        mTVYuYueEndLoc = (TextView) mViewYuyue.findViewById(R.id.yuyue_tv_endLoc);

        mViewChangtu = LayoutInflater.from(mApp).inflate(R.layout.view_changtu, null);
        mLLChangTuStartTime = (LinearLayout) mViewChangtu.findViewById(R.id.changtu_ll_startTime);
        mTVChangTuStartTime = (TextView) mViewChangtu.findViewById(R.id.changtu_tv_startTime);
        mTVChangTuStartLoc = (TextView) mViewChangtu.findViewById(R.id.changtu_tv_startLoc);
        mTVChangTuEndLoc = (TextView) mViewChangtu.findViewById(R.id.changtu_tv_endLoc);

        mVPMain = (NoScrollViewPager) getViewById(R.id.main_vp_main);
        List<View> list_view = new ArrayList<>();
        list_view.add(mViewDaily);
        list_view.add(mViewYuyue);
        list_view.add(mViewChangtu);
        mainViewPagerAdapter = new MainViewPagerAdapter(mApp, list_view);
        mVPMain.setAdapter(mainViewPagerAdapter);
        mVPMain.setNoScroll(true);

        mRLOrder = (RelativeLayout) getViewById(R.id.order_toolbar);
        mTVOrderTitle = (TextView) getViewById(R.id.order_title);
        mIVOrderBack = (ImageView) getViewById(R.id.order_back);
        mLLForm = (LinearLayout) getViewById(R.id.main_ll_form);
        mLLDCount = (LinearLayout) getViewById(R.id.main_ll_dCount);
        mLLStartTime = (LinearLayout) getViewById(R.id.main_ll_startTime);
        mTVStartLoc = (TextView) getViewById(R.id.main_tv_startLoc);
        mTVEndLoc = (TextView) getViewById(R.id.main_tv_endLoc);
        mLLMPerson = (LinearLayout) getViewById(R.id.main_ll_mperson);
        mLLRemark = (LinearLayout) getViewById(R.id.main_ll_remark);
        mLLGuJia = (LinearLayout) getViewById(R.id.main_ll_gujia);

        mTVOrder = (TextView) getViewById(R.id.main_tv_oneorder);

        mTVDCount = (TextView) getViewById(R.id.main_tv_dCount);
        mTVStartTime = (TextView) getViewById(R.id.main_tv_startTime);

        mTVMPerson = (TextView) getViewById(R.id.main_tv_mperson);
        Drawable personDrawable = getResources().getDrawable(R.mipmap.user);
        //调用setBounds()
        personDrawable.setBounds(0, 0, Util.dip2px(mApp, 20), Util.dip2px(mApp, 20));
        mTVMPerson.setCompoundDrawables(personDrawable, null, null, null);


        mTVPayType = (TextView) getViewById(R.id.main_tv_paytype);
        mTVRemark = (TextView) getViewById(R.id.main_tv_remark);
        mTVRemarkStr = (TextView) getViewById(R.id.main_tv_remarkstr);
        Drawable remarkDrawable = getResources().getDrawable(R.mipmap.remark);
        //调用setBounds()
        remarkDrawable.setBounds(0, 0, Util.dip2px(mApp, 20), Util.dip2px(mApp, 20));
        mTVRemarkStr.setCompoundDrawables(remarkDrawable, null, null, null);

        mTVGuJia = (TextView) getViewById(R.id.main_tv_gujia);

        mRLPushOrder = (RelativeLayout) getViewById(R.id.pushorder_toolbar);
        mTVPushOrderCancel = (TextView) getViewById(R.id.pushorder_cancel);
        mIVPushOrderBack = (ImageView) getViewById(R.id.pushorder_back);
        mTVPushOrderTitle = (TextView) getViewById(R.id.pushorder_title);
        wv = (WhewView) getViewById(R.id.wv);

        mRLAcceptOrder = (RelativeLayout) getViewById(R.id.main_rl_acceptorder);
        mTVDriverName = (TextView) getViewById(R.id.main_tv_drivername);
        mIVDriverHead = (ImageView) getViewById(R.id.main_iv_driverhead);
        mIVDriverTel = (ImageView) getViewById(R.id.main_iv_drivertel);

        refresh_driver = (TextView)getViewById(R.id.refresh_driver);
    }

    /**
     * 动态申请定位权限
     */
    private void initLocationPermission() {
        PermissionUtils permissionUtils = new PermissionUtils(MainActivity.this);
        if (permissionUtils.hasLocationPermissions()) {
            initLocation();
        } else {
            permissionUtils.requestLocationPermissions();
        }
    }
    /**
     * The intent extra "from" chooses the client option: 0 (the default when absent) uses the
     * default option, 1 uses getOption, and any other value keeps whatever option the service
     * already has. Starting gives one fix, because the listener stops the service on receipt.
     */
    public void initLocation() {
        // -----------location config ------------
        locationService = mApp.locationService;
        locationService.registerListener(mListener);
        //注册监听
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();

    }

    /**
     * Every clickable view uses this activity as its listener, so all taps, including the
     * driver-count popup options, are handled by the one switch in onClick.
     */
    @Override
    protected void setListener() {
        mIVNavigation.setOnClickListener(this);
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // Unlocked only while open, so the user can swipe the drawer shut; closing locks it
            // again so a swipe cannot reopen it.
            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mLLMyOrder.setOnClickListener(this);
        mLLAccount.setOnClickListener(this);
        mLLMsg.setOnClickListener(this);
        mLLMyAdvise.setOnClickListener(this);
        mLLSetting.setOnClickListener(this);
        mLLLuckDraw.setOnClickListener(this);
        mLLPartner.setOnClickListener(this);
        mLLEnroll.setOnClickListener(this);
        mTVLogout.setOnClickListener(this);


        mIVPosition.setOnClickListener(this);
        mTVDaily.setOnClickListener(this);
        mTVYuYue.setOnClickListener(this);
        mTVChangTu.setOnClickListener(this);

        mTVDailyStartLoc.setOnClickListener(this);
        mTVDailyEndLoc.setOnClickListener(this);
        mTVDailyOneOrder.setOnClickListener(this);
        mTVDailyDCall.setOnClickListener(this);

        mLLYuYueStartTime.setOnClickListener(this);
        mTVYuYueStartLoc.setOnClickListener(this);
        mTVYuYueEndLoc.setOnClickListener(this);

        mLLChangTuStartTime.setOnClickListener(this);
        mTVChangTuStartLoc.setOnClickListener(this);
        mTVChangTuEndLoc.setOnClickListener(this);

        mIVOrderBack.setOnClickListener(this);
        mLLDCount.setOnClickListener(this);
        mLLStartTime.setOnClickListener(this);
        mTVStartLoc.setOnClickListener(this);
        mTVEndLoc.setOnClickListener(this);
        mTVMPerson.setOnClickListener(this);
        mTVPayType.setOnClickListener(this);
        mLLRemark.setOnClickListener(this);
        mLLGuJia.setOnClickListener(this);
        mTVOrder.setOnClickListener(this);

        mIVPushOrderBack.setOnClickListener(this);
        mTVPushOrderCancel.setOnClickListener(this);
        mIVDriverTel.setOnClickListener(this);

        refresh_driver.setOnClickListener(this);
    }

    /**
     * Runs after initView and setListener. The geocoder and route search are created here and used
     * only by listener callbacks, which fire after map or location events. The pickers must exist
     * before any start-time row is tapped.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Glide.with(mApp).load("http://pic7.nipic.com/20100518/3409334_031036048098_2.jpg").into(mIVHead);

        initLocationPermission();

        // 初始化搜索模块，注册事件监听
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(geoCoderResultListener);

        // 初始化搜索模块，注册事件监听
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultListener);

        initDatePicker();

        diyUpdate();

        //推送
        PushManager.startWork(getApplicationContext(),
                0,
                Util.getMetaValue(this, "api_key"));
    }
    /**
     * Registers with Tencent XG push; on success shows the returned token and copies it to the
     * clipboard, and on failure shows the data with the error message.
     */
    void regToken() {
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

                showToast(data.toString());
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(data.toString());
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {

                showToast(data.toString() + msg);
            }
        });
    }
    /**
     * Refreshes the drawer from userModel on every resume, so a login or profile edit in another
     * screen appears on return. User type "0" to "3" maps to a label; any other value, or null,
     * leaves only the prefix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        if(userModel!=null){
            mTVNickName.setText(userModel.getNickname());
            mTVTel.setText(userModel.getMobile());
            String vip = userModel.getUser_type();
            String vipStr = "会员类型：";
            if (vip != null) {
                if (vip.equals("0")) {
                    vipStr += "非会员";
                } else if (vip.equals("1")) {
                    vipStr += "普通会员";
                } else if (vip.equals("2")) {
                    vipStr += "合作伙伴";
                } else if (vip.equals("3")) {
                    vipStr += "超级会员";
                }
            }
            mTVVipType.setText(vipStr);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops all three timers so no background task posts to the handler after the views are gone.
     * The location listener is unregistered only if initLocation ran and set locationService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        mRoutePlanSearch.destroy();
        mGeoSearch.destroy();

        stopTimer();
        stopTimer2();
        stopTimer4CompleteOrder();
        if (locationService != null) {
            locationService.unregisterListener(mListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Closing the order form restores the booking pager through resetOrder; the start
            // point and order type are left as they are.
            case R.id.order_back://订单返回键
                resetOrder();

                mRLOrder.setVisibility(View.GONE);
                mLLForm.setVisibility(View.GONE);
                break;
            // Abandons waiting for a driver: stops the ripple and the acceptance poll, re-enables
            // map gestures and restores the pager. No request is sent to the server here. After
            // acceptance, getOrder gives this icon a different listener.
            case R.id.pushorder_back:
                wv.stop();
                wv.setVisibility(View.GONE);
                stopTimer2();
                isPushOrder = false;
                setMapAllGestures(!isPushOrder);
                resetOrder();
                mIVPosition.setVisibility(View.VISIBLE);
                mRLPushOrder.setVisibility(View.GONE);
                break;
            // Only after confirmation: stops the acceptance and driver-position polls, then asks
            // the server to cancel mCurOrderList. cancelOrder restores the screen when the cancel
            // succeeds.
            case R.id.pushorder_cancel:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定要取消订单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wv.stop();
                                wv.setVisibility(View.GONE);
                                stopTimer2();
                                stopTimer();
                                cancelOrder();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            // Reuses the last successful reverse geocode to re-fetch nearby drivers without moving
            // the map; before any geocode has succeeded it only shows a toast.
            case R.id.refresh_driver:
                if (mCurGeoCodeResult == null) {
                    ToastUtil.show("未获取到您的定位信息");
                } else {
                    setRefreshDriver(mCurGeoCodeResult);
                }
                break;
            // The tag is the accepted driver's phone number stored by getOrder.
            case R.id.main_iv_drivertel:
                callTel((String)mIVDriverTel.getTag());
                break;
            // One-shot relocation: the listener stops the service after the fix, and the map
            // animation that follows updates the start point through the map-status listener.
            case R.id.main_iv_position:
                if (locationService != null) {
                    locationService.start();
                }
                break;
            case R.id.main_tv_way_daily:
                setWayTab(0);
                break;
            case R.id.main_tv_way_yuyue:
                setWayTab(1);
                break;
            case R.id.main_tv_way_changtu:
                setWayTab(2);
                break;
            // The start-point fields only redirect signed-out users to login; signed-in users set
            // the start by moving the map, so they do nothing then.
            case R.id.daily_tv_startLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            // Request code 1000 marks the destination as chosen from the daily page;
            // onActivityResult turns it into order type "1".
            case R.id.daily_tv_endLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    startActivityForResult(new Intent(mApp, SearchLocActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1000);
                }
                break;
            // Submits directly with the current mOrderType, without opening the confirmation form.
            case R.id.daily_tv_oneorder:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    makeOrder();
                }
                break;
            // Opens the form in call-a-driver mode: the count and contact rows are shown and the
            // time, payment and note rows hidden. The visible count row makes the order button
            // call makeDOrder.
            case R.id.daily_tv_dcall:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    mTVStartLoc.setText(mTVStartLoc.getText().toString());
                    mRLOrder.setVisibility(View.VISIBLE);
                    mLLForm.setVisibility(View.VISIBLE);
                    mIVPosition.setVisibility(View.GONE);
                    mLLWay.setVisibility(View.GONE);
                    mVPMain.setVisibility(View.GONE);
                    mTVOrderTitle.setText("确认下单");
                    mLLStartTime.setVisibility(View.GONE);
                    mTVPayType.setVisibility(View.GONE);
                    mLLRemark.setVisibility(View.GONE);
                    mLLDCount.setVisibility(View.VISIBLE);
                    mLLMPerson.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.yuyue_ll_startTime:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    // The scheduled page's picker opens at the current time; its callback writes
                    // only the scheduled page's time field, which is copied into the form later.
                    mCDPYuYue.show(DateUtils.getCurrentTime());
                }
                break;
            case R.id.yuyue_tv_startLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            case R.id.yuyue_tv_endLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    startActivityForResult(new Intent(mApp, SearchLocActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1001);
                }
                break;
            case R.id.changtu_ll_startTime:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    mCDPChangtu.show(DateUtils.getCurrentTime());
                }
                break;
            case R.id.changtu_tv_startLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            case R.id.changtu_tv_endLoc:
                if (userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    startActivityForResult(new Intent(mApp, SearchLocActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1002);
                }
                break;
            // The popup's option clicks are handled by the popwin_drivercount cases further down
            // in this switch.
            case R.id.main_ll_dCount:
                showDriverCountPopWin(v);
                break;
            case R.id.main_ll_startTime:
                mCDPOrder.show(DateUtils.getCurrentTime());
                break;
            // Request code 1003 changes only the destination and price inside an open form; the
            // title and order type stay as they are.
            case R.id.main_tv_endLoc:
                startActivityForResult(new Intent(mApp, SearchLocActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1003);
                break;
            case R.id.main_tv_mperson:
                startActivityForResult(new Intent(mApp, ModifyPersonActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1004);
                break;
            // Passes the current note in, so the editor opens prefilled; the edited text returns
            // under request code 1005.
            case R.id.main_ll_remark:
                startActivityForResult(new Intent(mApp, AddNoteActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("note", mTVRemark.getText().toString().trim()), 1005);
                break;
            // The count row's visibility is the only thing that tells the two order kinds apart on
            // this button.
            case R.id.main_tv_oneorder:
                if (mLLDCount.getVisibility() == View.VISIBLE) {
                    makeDOrder();
                } else {
                    makeOrder();
                }
                break;
            case R.id.drawer_ll_myorder:
                startActivity(new Intent(mApp, MyOrderActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.drawer_ll_myaccount:
                startActivity(new Intent(mApp, MyAccountActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.drawer_ll_mymsg:
                // Signed-in users get user_id and the franchise id fid saved by the location
                // listener, with "-1" when no fid has been saved; signed-out users get an empty
                // parameter string.
                startActivity(new Intent(mApp, WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/notice")
                        .putExtra("param", userModel != null ? "user_id=" + userModel.getUser_id() + "&fid="
                                + SPUtils.get(mApp, "fid", "-1") : "")
                        .putExtra("title", "消息"));
                break;
            case R.id.drawer_ll_myadvise:
                startActivity(new Intent(mApp, WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/advice")
                        .putExtra("param", userModel != null ? "user_id=" + userModel.getUser_id() : "")
                        .putExtra("title", "意见反馈"));
                break;
            case R.id.drawer_ll_setting:
                startActivity(new Intent(mApp, SettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.drawer_ll_luckdraw:
                startActivity(new Intent(mApp, WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/turntable")
                        .putExtra("title", "幸运转盘"));
                break;
            case R.id.drawer_ll_partner:
                startActivity(new Intent(mApp, WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/partner")
                        .putExtra("param", userModel != null ? "user_id=" + userModel.getUser_id() + "&fid=" + SPUtils.get(mApp, "fid", "-1") : "")
                        .putExtra("title", "申请合作伙伴"));
                break;
            case R.id.drawer_ll_enroll:
                startActivity(new Intent(mApp, EnrollActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            // Logout deletes the saved user model from preferences and opens login; the drawer is
            // closed and the dialog dismissed after login is started.
            case R.id.drawer_tv_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否退出登录");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPUtils.remove(mApp, "usermodel");
                        startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        mDrawer.closeDrawers();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            // Each option stores its count as text, shows it as "N名司机" and closes the popup; e.g.
            // the second option gives "2" and "2名司机".
            case R.id.popwin_drivercount_one:
                mDriverCount = "1";
                mTVDCount.setText(mDriverCount+"名司机");
                mDriverCountPopWin.dismiss();
                break;
            case R.id.popwin_drivercount_two:
                mDriverCount = "2";
                mTVDCount.setText(mDriverCount+"名司机");
                mDriverCountPopWin.dismiss();
                break;
            case R.id.popwin_drivercount_three:
                mDriverCount = "3";
                mTVDCount.setText(mDriverCount+"名司机");
                mDriverCountPopWin.dismiss();
                break;
            // The drawer opens only for a signed-in user; otherwise the same button goes to login.
            case R.id.navigation:
                if (userModel != null) {
                    mDrawer.openDrawer(Gravity.START);
                } else {
                    startActivity(new Intent(mApp, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request codes 1000, 1001 and 1002 open the form as daily, scheduled or long-distance and set
     * mOrderType to "1", "2" or "3". Codes 1003 to 1005 edit destination, contact phone and note
     * inside an open form. Only result code 200 is acted on, so a back-out from the picker changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 1000){//1000是请求码
            if (resultCode == 200)//200是结果码
            {
                PoiInfo poiInfo = data.getParcelableExtra("endPoiInfo");
                mTVEndLoc.setText(poiInfo.name);
                mEndLat = poiInfo.location.latitude;
                mEndLon = poiInfo.location.longitude;
                mRLOrder.setVisibility(View.VISIBLE);
                mLLForm.setVisibility(View.VISIBLE);
                mIVPosition.setVisibility(View.GONE);
                mLLWay.setVisibility(View.GONE);
                mVPMain.setVisibility(View.GONE);
                mTVOrderTitle.setText("确认下单");
                mOrderType = "1";
                mLLStartTime.setVisibility(View.GONE);
                mTVPayType.setVisibility(View.GONE);
                mLLRemark.setVisibility(View.GONE);
                mLLDCount.setVisibility(View.GONE);
                mLLMPerson.setVisibility(View.GONE);
                mLLGuJia.setVisibility(View.VISIBLE);
                mTVGuJia.setText("");

                // Prices the trip from the current start point to the chosen place. The route
                // listener reads the driving distance and fills the estimate; the price field was
                // cleared just above so an old value is not shown while the search runs.
                PlanNode stNode = PlanNode.withLocation(new LatLng(mStartLat, mStartLon));
                PlanNode enNode = PlanNode.withLocation(poiInfo.location);
                mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(stNode)
                        .to(enNode));
            }
        } else if (requestCode == 1001){
            if (resultCode == 200)//200是结果码
            {
                PoiInfo poiInfo = data.getParcelableExtra("endPoiInfo");
                mTVEndLoc.setText(poiInfo.name);
                mEndLat = poiInfo.location.latitude;
                mEndLon = poiInfo.location.longitude;
                mRLOrder.setVisibility(View.VISIBLE);
                mLLForm.setVisibility(View.VISIBLE);
                mIVPosition.setVisibility(View.GONE);
                mLLWay.setVisibility(View.GONE);
                mVPMain.setVisibility(View.GONE);
                mTVOrderTitle.setText("确认预约下单");
                mOrderType = "2";
                // The time picked on the scheduled page is copied into the form only when
                // non-empty; otherwise the form keeps whatever the form picker last set.
                if(!"".equals(mTVYuYueStartTime.getText().toString())){
                    mTVStartTime.setText(mTVYuYueStartTime.getText());
                }
                mLLStartTime.setVisibility(View.VISIBLE);
                mTVPayType.setVisibility(View.VISIBLE);
                mLLRemark.setVisibility(View.VISIBLE);
                mLLDCount.setVisibility(View.GONE);
                mLLMPerson.setVisibility(View.GONE);
                mLLGuJia.setVisibility(View.VISIBLE);
                mTVGuJia.setText("");
                PlanNode stNode = PlanNode.withLocation(new LatLng(mStartLat, mStartLon));
                PlanNode enNode = PlanNode.withLocation(poiInfo.location);
                mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(stNode)
                        .to(enNode));
            }
        } else if (requestCode == 1002){
            if (resultCode == 200)//200是结果码
            {
                PoiInfo poiInfo = data.getParcelableExtra("endPoiInfo");
                mTVEndLoc.setText(poiInfo.name);
                mEndLat = poiInfo.location.latitude;
                mEndLon = poiInfo.location.longitude;
                mRLOrder.setVisibility(View.VISIBLE);
                mLLForm.setVisibility(View.VISIBLE);
                mIVPosition.setVisibility(View.GONE);
                mLLWay.setVisibility(View.GONE);
                mVPMain.setVisibility(View.GONE);
                mTVOrderTitle.setText("确认长途下单");
                mOrderType = "3";
                if(!"".equals(mTVChangTuStartTime.getText().toString())){
                    mTVStartTime.setText(mTVChangTuStartTime.getText());
                }
                mLLStartTime.setVisibility(View.VISIBLE);
                mTVPayType.setVisibility(View.VISIBLE);
                mLLRemark.setVisibility(View.VISIBLE);
                mLLDCount.setVisibility(View.GONE);
                mLLMPerson.setVisibility(View.GONE);
                mLLGuJia.setVisibility(View.VISIBLE);
                mTVGuJia.setText("");

                PlanNode stNode = PlanNode.withLocation(new LatLng(mStartLat, mStartLon));
                PlanNode enNode = PlanNode.withLocation(poiInfo.location);
                mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(stNode)
                        .to(enNode));
            }
        } else if (requestCode == 1003){
            if (resultCode == 200)//200是结果码
            {
                PoiInfo poiInfo = data.getParcelableExtra("endPoiInfo");
                mTVEndLoc.setText(poiInfo.name);
                mEndLat = poiInfo.location.latitude;
                mEndLon = poiInfo.location.longitude;

                mLLGuJia.setVisibility(View.VISIBLE);
                mTVGuJia.setText("");

                // Destination changed inside the form: re-prices without touching the form's
                // title, rows or order type.
                PlanNode stNode = PlanNode.withLocation(new LatLng(mStartLat, mStartLon));
                PlanNode enNode = PlanNode.withLocation(poiInfo.location);
                mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(stNode)
                        .to(enNode));
            }
        } else if (requestCode == 1004){
            if (resultCode == 200)//200是结果码
            {
                mTVMPerson.setText(data.getStringExtra("tel"));
            }
        } else if (requestCode == 1005){
            if (resultCode == 200)//200是结果码
            {
                mTVRemark.setText(data.getStringExtra("note"));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_LOCATION:
                // Location starts only when the first permission in the result is granted; a
                // denial just shows a toast telling the user to enable it in settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 获得了定位权限
                    initLocation();
                    LogsUtil.normal("获取了定位权限");
                } else {
                    LogsUtil.normal("拒绝了定位权限");
                    ToastUtil.show("未获取定位权限，请前去设置-权限中允许");
                }
                break;
        }
    }


    /**
     * Back is always consumed, so the default finish never runs. With the order form open it
     * closes the form; otherwise it asks before finishing and exiting the process. Other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mRLOrder.getVisibility() == View.VISIBLE){
                    resetOrder();

                    mRLOrder.setVisibility(View.GONE);
                    mLLForm.setVisibility(View.GONE);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定要退出吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            );
                    builder.create().show();
                }
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 定位SDK监听函数
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            locationService.stop();

            if (location != null && mMapView != null) {
                // Fix types other than GPS, network and offline are errors. Three known error
                // types show a toast and stop here; any other non-success type falls through and
                // its coordinates are still used.
                if (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation) {
                    if (location.getLocType() == BDLocation.TypeServerError) {
                        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                        return;
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        showToast("网络不通导致定位失败，请检查网络是否通畅");
                        return;
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        return;
                    }
                }
                // The city is saved under "loccity" in preferences before the map is updated, for
                // other screens to read.
                SPUtils.put(mApp, "loccity", location.getCity());
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                locData = new MyLocationData.Builder()
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    builder.zoom(12.8f);
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // Reports the fix to the server. The returned franchise id is stored under "fid"
                // and later sent with the message, partner and cancel pages; the status only picks
                // a toast, and network failures are ignored.
                mEngine.location(String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()),
                        location.getProvince(),
                        location.getCity(),
                        location.getDistrict()).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            String str = response.body().string();

                            JSONObject jo = new JSONObject(str);
                            int status = jo.getInt("status");
                            String msg = jo.getString("msg");
                            String fid = jo.getString("fid");
                            SPUtils.put(mApp, "fid", fid);
                            JSONArray ja = jo.getJSONArray("result");

                            if (status == 200) {
                                showToast("定位成功");
                            } else if (status == 104) {
                                showToast("当前地区未开通服务");
                            } else if (status == 101) {
                                showToast("未找到匹配的省份");
                            } else if (status == 102) {
                                showToast("未找到匹配的城市");
                            } else if (status == 103) {
                                showToast("未找到匹配的县区");
                            } else {
                                showToast("定位异常");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        }

    };

    /**
     * 地图状态改变监听
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener
            = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        /**
         * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
         * @param mapStatus 地图状态改变开始时的地图状态
         * @param reason 地图状态改变的原因
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            // The tip is hidden only from the reason-aware start callback; the plain variant is
            // left empty.
            mRLTip.setVisibility(View.GONE);
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        // When the map settles, the start point is blanked: a null position sets the coordinates
        // to zero until the reverse geocode result arrives. During that gap, makeOrder and
        // makeDOrder refuse with "set start". Skipped while an order is active.
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            if (!isPushOrder) {
                mRLTip.setVisibility(View.VISIBLE);
                setStartLocText("正在获取当前位置", null);
                mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mapStatus.target));
            }
        }
    };

    /**
     * 地址逆编码既可查出当前地址信息
     */
    private ReverseGeoCodeResult mCurGeoCodeResult;
    private OnGetGeoCoderResultListener geoCoderResultListener
            = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        /**
         * 逻辑：首先进行逆地址编码获取当前地址，然后传入当前定位进行算路获取预估价
         * @param reverseGeoCodeResult
         */
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // Overlays are cleared on every result, successful or not, so driver markers from a
            // previous map position never stay behind.
            mBaiduMap.clear();
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                mCurGeoCodeResult = reverseGeoCodeResult;
                mCurrentPoiList = reverseGeoCodeResult.getPoiList();
                // The nearest POI name reads better than a street address, so the first POI wins;
                // with an empty POI list the formatted address and geocoded location are used.
                if (mCurrentPoiList.size() > 0){
                    setStartLocText(mCurrentPoiList.get(0).name, mCurrentPoiList.get(0).location);
                } else {
                    setStartLocText(reverseGeoCodeResult.getAddress(), reverseGeoCodeResult.getLocation());
                }

                // A destination is already set, so moving the start re-prices the trip; the
                // estimate is blanked until the route listener answers.
                if (mEndLon != 0){
                    PlanNode stNode = PlanNode.withLocation(new LatLng(mStartLat, mStartLon));
                    PlanNode enNode = PlanNode.withLocation(new LatLng(mEndLat, mEndLon));

                    mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                            .from(stNode)
                            .to(enNode));
                    mTVGuJia.setText("");
                }

                String province = reverseGeoCodeResult.getAddressDetail().province;
                String city = reverseGeoCodeResult.getAddressDetail().city;
                String district = reverseGeoCodeResult.getAddressDetail().district;

                // Requests nearby drivers for the geocoded point, sending longitude first, then
                // latitude, province, city and district, the same order as the location report.
                mEngine.moveLocation(
                        String.valueOf(reverseGeoCodeResult.getLocation().longitude),
                        String.valueOf(reverseGeoCodeResult.getLocation().latitude),
                        province,
                        city,
                        district)
                        .enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (!response.isSuccessful()) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                try {
                                    String str = response.body().string();
                                    // Every occurrence of the text null in the body, such as a
                                    // null result field, is replaced by a one-element array
                                    // holding a placeholder driver whose sj_id is 0. The parsing
                                    // below can then always read element 0 instead of handling an
                                    // empty result.
                                    str = str.replace("null", "[\n" +
                                            "    {\n" +
                                            "      \"distance\": 0,\n" +
                                            "      \"ldata\": {\n" +
                                            "        \"sj_id\": 0,\n" +
                                            "        \"number\": \"0\",\n" +
                                            "        \"mobile\": \"0\",\n" +
                                            "        \"sb_long\": \"0\",\n" +
                                            "        \"sb_lat\": \"0\",\n" +
                                            "        \"name\": \"\",\n" +
                                            "        \"head_pic\": \"\",\n" +
                                            "        \"nickname\": \"\"\n" +
                                            "      }\n" +
                                            "    }\n" +
                                            "  ]");
                                    LogsUtil.normal("获取附近司机成功后台返回--"+ str);

                                    JSONObject jo = new JSONObject(str);
                                    int status = jo.getInt("status");
                                    String msg = jo.getString("msg");
                                    String fid = jo.getString("fid");
                                    JSONArray ja = jo.getJSONArray("result");

                                    mDriverList.clear();
                                    DriverModel sjBean = GsonUtil.jsonToDriverBean(ja.getJSONObject(0).getString("ldata"));
                                    // A first driver with sj_id "0" is treated as the placeholder,
                                    // meaning no free drivers, and the tip says so.
                                    if (!"0".equals(sjBean.getSj_id())) {
                                        mTVTipDistance.setVisibility(View.VISIBLE);
                                        mTVTipMsg.setText("从这里出发\n(附近有" + ja.length() + "名司机)");
                                        for (int i = 0; i < ja.length(); i++) {
                                            DriverModel model = GsonUtil.jsonToDriverBean(ja.getJSONObject(i).getString("ldata"));
                                            mDriverList.add(model);
                                            if (i == 0) {
                                                // Integer division truncates to whole kilometres: a
                                                // nearest driver at 2500 m shows as "2" and one at
                                                // 800 m as "0".
                                                mTVTipDistance.setText(ja.getJSONObject(i).getInt("distance") / 1000 + "\n公里");
                                            }
                                            // Each driver gets its own marker built from an
                                            // inflated view with photo and name; zIndex 9 draws it
                                            // above the default layers. The photo loads
                                            // asynchronously while the view is turned into a
                                            // bitmap.
                                            LatLng latLng = new LatLng(Double.parseDouble(model.getSb_lat()), Double.parseDouble(model.getSb_long()));

                                            //自定义View覆盖
                                            View view = LayoutInflater.from(mApp).inflate(R.layout.view_descriptor_driver, null);
                                            Glide.with(mApp)
                                                    .load("http://www.appserver.example/" + model.getHead_pic())
                                                    .into((ImageView) view.findViewById(R.id.view_iv_head));
                                            ((TextView) view.findViewById(R.id.view_tv_nickname)).setText(model.getName());

                                            MarkerOptions option = new MarkerOptions()
                                                    .position(latLng)
                                                    .icon(BitmapDescriptorFactory.fromView(view))
                                                    .zIndex(9);
                                            mBaiduMap.addOverlay(option);
                                        }
                                        // The drivers are drawn even when the status is not 200;
                                        // the status then only adds a toast explaining the region
                                        // problem.
                                        if (status != 200) {
                                            if (status == 105) {
                                                showToast("暂不提供跨地区服务");
                                            } else if (status == 104) {
                                                showToast("当前地区未开通服务");
                                            } else if (status == 101) {
                                                showToast("未找到匹配的省份");
                                            } else if (status == 102) {
                                                showToast("未找到匹配的城市");
                                            } else if (status == 103) {
                                                showToast("未找到匹配的县区");
                                            } else {
                                                showToast("定位异常");
                                            }
                                        }
                                    } else {
                                        // No-driver case: the distance text is reset and hidden,
                                        // and the message says no free drivers are nearby.
                                        mTVTipDistance.setText("0.0\n公里");
                                        mTVTipDistance.setVisibility(View.GONE);
                                        mTVTipMsg.setText("附近暂无空闲司机");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    LogsUtil.error("获取附近司机信息" + e);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogsUtil.error("获取附近司机信息" + e);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
            } else {
                setStartLocText("未检测到周边信息，请重新定位", null);
            }
        }
    };

    //路线规划结果监听，用于计算预估价
    private OnGetRoutePlanResultListener routePlanResultListener
            = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        // Only the first driving route is used. Its distance in metres is converted to kilometres
        // and priced with the user's charge rule: a base price covering a set number of
        // kilometres, plus a unit price per extra kilometre.
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result.getRouteLines() != null && result.getRouteLines().size() > 0) {
                int distance = result.getRouteLines().get(0).getDistance();
                final double distanceKm = (double) distance / 1000;
                mEngine.getCharge(userModel.getUser_id()).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            String str = response.body().string();
                            JSONObject jo = new JSONObject(str);
                            int status = jo.getInt("status");
                            String msg = jo.getString("msg");
                            if (status == 200) {
                                double sprice = jo.getJSONObject("result").getDouble("sprice");
                                double uprice = jo.getJSONObject("result").getDouble("uprice");
                                double kilometres = jo.getJSONObject("result").getDouble("kilometres");

                                // Worked example: a 12.5 km route with kilometres 10, uprice 3 and
                                // sprice 38 gives (12.5 - 10) * 3 + 38 = 45.5, cast down to
                                // "约45元". A route within the included distance shows the base as a
                                // double, e.g. "约38.0元".
                                if (distanceKm > kilometres){
                                    int intPrice = (int) ((distanceKm - kilometres) * uprice + sprice);
                                    mTVGuJia.setText("约" + intPrice + "元");
                                } else {
                                    mTVGuJia.setText("约" + sprice + "元");
                                }
                            } else {
                                showToast("获取计价列表异常");
                                mTVGuJia.setText("无预估价");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mTVGuJia.setText("无预估价");
                    }
                });
            } else {
                // No route found: the estimate reads "无预估价" and no charge request is sent.
                mTVGuJia.setText("无预估价");
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    /**
     * Checks for an update with a GET that sends the current version name, with downloads saved
     * under the external storage root. parseJson builds the bean from the server fields and always
     * marks it as not forced; the dialog wraps the request.
     */
    private void diyUpdate(){
        isShowDownloadProgress = true;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String, String> params = new HashMap<>();
        params.put("version", AppUpdateUtils.getVersionName(this));
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(mUpdateUrl)
                .setPost(false)
                .setParams(params)
                //保存文件的路径
                .setTargetPath(path)
                .build()
                .checkNewApp(new UpdateCallback() {

                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            updateAppBean
                                    //是否更新
                                    .setUpdate(jsonObject.optString("update"))
                                    //新版本号
                                    .setNewVersion(jsonObject.optString("new_version"))
                                    //下载地址
                                    .setApkFileUrl(jsonObject.optString("apk_file_url"))
                                    //更新日志信息
                                    .setUpdateLog(jsonObject.optString("update_log"))
                                    //大小
                                    .setTargetSize(jsonObject.optString("target_size"))
                                    //不强制更新
                                    .setConstraint(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return updateAppBean;
                    }

                    @Override
                    public void onBefore() {
                        CProgressDialogUtils.showProgressDialog(MainActivity.this);
                    }

                    @Override
                    public void onAfter() {
                        CProgressDialogUtils.cancelProgressDialog(MainActivity.this);
                    }

                    @Override
                    public void noNewApp(String error) {
                        Toast.makeText(MainActivity.this, "没有新版本", Toast.LENGTH_SHORT).show();
                    }

                    // Every new version goes to the confirm dialog; the forced-update branch is
                    // empty, and parseJson never sets the flag anyway.
                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        if (updateApp.isConstraint()){

                        }
                        showDiyDialog(updateApp, updateAppManager);
                    }
                });
    }

    /**
     * The message lists the size, then the log, each only when non-empty. Size "12M" with log
     * "fixes" gives "新版本大小：12M\n\nfixes"; with both empty the dialog has only its title.
     */
    private void showDiyDialog(UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        String targetSize = updateApp.getTargetSize();
        String updateLog = updateApp.getUpdateLog();

        String msg = "";

        if (!TextUtils.isEmpty(targetSize)) {
            msg = "新版本大小：" + targetSize + "\n\n";
        }
        if (!TextUtils.isEmpty(updateLog)) {
            msg += updateLog;
        }

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(String.format("是否升级到%s版本？", updateApp.getNewVersion()))
                .setMessage(msg)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isShowDownloadProgress is set true by diyUpdate before this dialog can
                        // appear, so the download always reports progress. The bare download call
                        // is used only if that flag is false.
                        if (isShowDownloadProgress) {
                            updateAppManager.download(new DownloadService.DownloadCallback() {
                                @Override
                                public void onStart() {
                                    HProgressDialogUtils.showHorizontalProgressDialog(MainActivity.this, "下载进度", false);
                                }

                                @Override
                                public void onProgress(float progress, long totalSize) {
                                    // Progress arrives as a 0 to 1 fraction and is shown as a
                                    // rounded percent: 0.456 gives 46.
                                    HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                }

                                @Override
                                public void setMax(long totalSize) {

                                }

                                @Override
                                public boolean onFinish(File file) {
                                    HProgressDialogUtils.cancel();
                                    return true;
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    HProgressDialogUtils.cancel();
                                }
                            });
                        } else {
                            updateAppManager.download();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 下单
     */
    private void makeOrder() {
        String orderType = mOrderType;
        String sAddress = mTVStartLoc.getText().toString().trim();

        String sLon = String.valueOf(mStartLon);
        String sLat = String.valueOf(mStartLat);
        String eAddress = mTVEndLoc.getText().toString().trim();
        String eLon = String.valueOf(mEndLon);
        String eLat = String.valueOf(mEndLat);
        String uId = userModel.getUser_id();
        String note = mTVRemark.getText().toString().trim();
        String sTime = DateUtils.getTimestamp(mTVStartTime.getText().toString(), "yyyy-MM-dd HH:mm");
        // The request key is an MD5 digest of the signing salt followed by the user id; the server
        // compares it with its own.
        String key = MD5.getMessageDigest(("<SIGN_SALT>" + uId).getBytes());
        // A start point is always required. Scheduled ("2") and long-distance ("3") orders also
        // need a destination and a start time, while a daily order may be sent with zero
        // destination coordinates and no time.
        if (mStartLat == 0) {
            showToast("请设置出发地");
            return;
        } else {
            if (orderType.equals("2") || orderType.equals("3")) {
                if (mEndLat == 0){
                    showToast("请设置目的地");
                    return;
                } else {
                    if (sTime == null){
                        showToast("请选择出发时间");
                        return;
                    }
                }
            }
        }

        // The map is locked before the request so the start point cannot change while it is in
        // flight; every non-200 status and every failure unlocks it again.
        isPushOrder = true;
        setMapAllGestures(!isPushOrder);

        mEngine.makeOrder(orderType,
                sAddress,
                sLon,
                sLat,
                eAddress,
                eLon,
                eLat,
                uId,
                note,
                key,
                sTime).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");
                    if (status == 200) {
                        showToast("创建订单成功");

                        mRLOrder.setVisibility(View.GONE);
                        mLLForm.setVisibility(View.GONE);

                        resetOrder();

                        mCurOrderList = "";
                        // Joins the returned ids with commas: result [12, 13] builds "12" and then
                        // "12,13".
                        for (int i = 0; i < jo.getJSONArray("result").length(); i++) {
                            if (i == 0) {
                                mCurOrderList += jo.getJSONArray("result").get(i);
                            } else {
                                mCurOrderList +=  "," + jo.getJSONArray("result").get(i);
                            }
                        }
                        LogsUtil.orderPush("创建订单成功" + str + "mCurOrderList" + mCurOrderList);
                        pushOrder(mCurOrderList);
                    }  else if (status == 106) {
                        showToast("加盟商不存在");
                    } else if (status == 201) {
                        showToast("用户不存在");
                    } else if (status == 301) {
                        showToast("有订单未完成");
                    } else if (status == 302) {
                        showToast("有未支付的订单，无法下单");

                        // The server blocks new orders while one is unpaid; the first id in result
                        // is that order, and its detail screen is opened.
                        startActivity(new Intent(mApp, OrderDetailActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                .putExtra("orderid", jo.getJSONArray("result").get(0).toString()));

                    } else if (status == 401) {
                        showToast("预约时间不正确");
                    } else if (status == 100) {
                        showToast("下单失败");
                    }else {
                        showToast("下单异常");
                    }
                    if (status != 200) {
                        isPushOrder = false;
                        setMapAllGestures(!isPushOrder);
                    }
                } catch (IOException e) {
                    // IO and JSON errors are routed to onFailure so the map unlocks just as for a
                    // network error.
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isPushOrder = false;
                setMapAllGestures(!isPushOrder);
            }
        });
    }

    /**
     * Submits a call-a-driver order with the chosen driver count. Only the start point is checked,
     * so the destination may be zero. When the contact field is empty, the signed-in user's own
     * mobile is used.
     */
    private void makeDOrder(){
        String mobile = mTVMPerson.getText().toString().trim();
        if(mobile == null || mobile.equals("")){
            mobile = userModel.getMobile();
        }

        String sAddress = mTVStartLoc.getText().toString().trim();

        String sLon = String.valueOf(mStartLon);
        String sLat = String.valueOf(mStartLat);
        String eAddress = mTVEndLoc.getText().toString().trim();
        String eLon = String.valueOf(mEndLon);
        String eLat = String.valueOf(mEndLat);
        String uId = userModel.getUser_id();

        String note = mTVRemark.getText().toString().trim();

        String count = mDriverCount;
        // The key here digests mobile + salt + user id, so the contact number sent must be the one
        // used to build it.
        String key = MD5.getMessageDigest((mobile + "<SIGN_SALT>" + uId).getBytes());
        if (mStartLat == 0) {
            showToast("请设置出发地");
            return;
        }

        isPushOrder = true;
        setMapAllGestures(!isPushOrder);

        mEngine.makeDOrder(mobile,
                sAddress,
                sLon,
                sLat,
                eAddress,
                eLon,
                eLat,
                uId,
                note,
                count,
                key).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");

                    if (status == 200) {
                        showToast("创建订单成功");

                        mRLOrder.setVisibility(View.GONE);
                        mLLForm.setVisibility(View.GONE);

                        resetOrder();

                        mCurOrderList = "";
                        for (int i = 0; i < jo.getJSONArray("result").length(); i++) {
                            if (i == 0) {
                                mCurOrderList += jo.getJSONArray("result").get(i);
                            } else {
                                mCurOrderList +=  "," + jo.getJSONArray("result").get(i);
                            }
                        }

                        pushOrder(mCurOrderList);
                    }  else if (status == 106) {
                        showToast("加盟商不存在");
                    } else if (status == 201) {
                        showToast("用户不存在");
                    } else if (status == 301) {
                        showToast("有订单未完成");
                    } else if (status == 302) {
                        showToast("有未支付的订单，无法下单");

                        startActivity(new Intent(mApp, OrderDetailActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                .putExtra("orderid", jo.getJSONArray("result").get(0).toString()));
                    } else if (status == 100) {
                        showToast("下单失败");
                    }else {
                        showToast("下单异常");
                    }
                    if (status != 200) {
                        isPushOrder = false;
                        setMapAllGestures(!isPushOrder);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isPushOrder = false;
                setMapAllGestures(!isPushOrder);
            }
        });
    }

    /**
     * 派发订单
     * @param orderlist
     */
    private void pushOrder(final String orderlist) {
        if(orderlist!=null && !orderlist.trim().equals("")){
            mVPMain.setVisibility(View.GONE);
            mLLWay.setVisibility(View.GONE);
            mIVPosition.setVisibility(View.GONE);

            mRLPushOrder.setVisibility(View.VISIBLE);
            mTVPushOrderTitle.setText("正在派单");

            mRLTip.setVisibility(View.GONE);
            LogsUtil.orderPush("订单派发" + orderlist);

            mEngine.pushOrder(orderlist, userModel.getUser_id(), MD5.getMessageDigest((orderlist + "<SIGN_SALT>" + userModel.getUser_id()).getBytes())).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    try {
                        String str = response.body().string();
                        JSONObject jo = new JSONObject(str);
                        int status = jo.getInt("status");
                        String msg = jo.getString("msg");

                        LogsUtil.orderPush("订单派发后台返回" + str);
                        if (status == 200) {
                            wv.start();
                            wv.setVisibility(View.VISIBLE);

                            // Only the first order id is tracked: for "12,13", currentOrderId and
                            // the acceptance poll both use "12".
                            currentOrderId = orderlist.split(",")[0];
                            //轮询订单接口
                            startTimer2(orderlist.split(",")[0]);
                        } else if (status == 201) {
                            showToast("用户不存在");
                        } else if (status == 401) {
                            showToast("参数错误");
                        } else if (status == 402) {
                            showToast("无可派订单");
                        } else if (status == 503 || status == 504 || status == 505) {
                            showToast("订单超时，无人接单");
                        } else if (status == 100) {
                            showToast("派单失败");
                        } else {
                            showToast("派单异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network or HTTP failure restores the booking screen and unlocks the map,
                // dropping the dispatch overlay.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    resetOrder();

                    mIVPosition.setVisibility(View.VISIBLE);

                    mRLPushOrder.setVisibility(View.GONE);

                    isPushOrder = false;
                    setMapAllGestures(!isPushOrder);

                    LogsUtil.orderPush("订单派发onFailure");
                }
            });
        }
    }

    /**
     * 获取订单信息
     * @param orderid
     */
    private void getOrder(final String orderid) {
        mEngine.getOrderInfo(orderid, userModel.getUser_id(), MD5.getMessageDigest((orderid + "<SIGN_SALT>" + userModel.getUser_id()).getBytes())).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");

                    if (status == 200) {
                        JSONObject jsonObject = jo.getJSONObject("result");
                        if (jsonObject.getString("order_status") != null && jsonObject.getString("order_status").equals("1")) {
                            // Hand-over from waiting to tracking: the completion poll starts
                            // before the acceptance poll stops, so the order is never left
                            // unwatched. Gestures are enabled directly, without setMapAllGestures,
                            // so no bottom padding or strip is restored.
                            currentOrderId = orderid;

                            //开始轮询完成结果
                            startTimer4CompleteOrder(currentOrderId);

                            //终止派单等待
                            wv.stop();
                            wv.setVisibility(View.GONE);
                            stopTimer2();

                            mBaiduMap.getUiSettings().setAllGesturesEnabled(true);

                            mRLAcceptOrder.setVisibility(View.VISIBLE);
                            Glide.with(mApp)
                                    .load("http://www.appserver.example/" + jsonObject.getString("head_pic"))
                                    .into(mIVDriverHead);

                            mTVPushOrderTitle.setText("司机已接单");
                            mTVDriverName.setText(jsonObject.getString("sj_name"));
                            mIVDriverTel.setTag(jsonObject.getString("sj_mobile"));
                            curSjId = jsonObject.getString("sj_id");
                            curSjHead = "http://www.appserver.example/" + jsonObject.getString("head_pic");

                            // Driver position polling starts one second from now and repeats every
                            // minute until stopped.
                            startTimer();

                            // While tracking, the back icon stops tracking and clears the map
                            // instead of the waiting-phase behaviour, then puts the activity back
                            // as its listener so the next order starts from the normal case.
                            mIVPushOrderBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isPushOrder = false;
                                    setMapAllGestures(!isPushOrder);
                                    stopTimer();
                                    mBaiduMap.clear();
                                    mIVPushOrderBack.setOnClickListener(MainActivity.this);
                                    resetOrder();
                                    mIVPosition.setVisibility(View.VISIBLE);
                                    mRLPushOrder.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if (status == 100) {
                        showToast("获取订单失败");
                    } else if (status == 201) {
                        showToast("用户不存在");
                    } else if (status == 301) {
                        showToast("订单不存在");
                    } else {
                        showToast("获取订单异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 获取司机位置
     */
    private void getDriverLoc(){
        mEngine.getDriverLoc(curSjId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");

                    if (status == 200) {
                        mBaiduMap.clear();
                        JSONObject jsonObject = jo.getJSONObject("result");

                        //地图覆盖一个司机图标
                        LatLng latLng = new LatLng(jsonObject.getDouble("sb_lat"),
                                jsonObject.getDouble("sb_long"));

                        //自定义View覆盖
                        View view = LayoutInflater.from(mApp).inflate(R.layout.view_driver, null);
                        Glide.with(mApp)
                                .load(curSjHead)
                                .into(((ImageView) view.findViewById(R.id.view_driver_iv_head)));

                        MarkerOptions option = new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromView(view))
                                .zIndex(9);
                        mBaiduMap.addOverlay(option);

                    } else if (status == 100) {
                        showToast("获取司机信息失败");
                    } else if (status == 201) {
                        showToast("司机不存在");
                    } else {
                        showToast("获取司机位置信息异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 轮询订单状态
     * @param orderId
     */
    public void queryOrderIsCompleted(final String orderId) {
        mEngine.getOrderInfo(orderId, userModel.getUser_id(), MD5.getMessageDigest((orderId + "<SIGN_SALT>" + userModel.getUser_id()).getBytes())).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");
                    if (status == 200) {
                        JSONObject jsonObject = jo.getJSONObject("result");
                        if (jsonObject.getString("order_status") != null && jsonObject.getString("order_status").equals("2")) {
                            //关闭轮询
                            mTimer4CompleteOrder.cancel();

                            mRLAcceptOrder.setVisibility(View.GONE);

                            wv.stop();
                            wv.setVisibility(View.GONE);
                            stopTimer2();

                            isPushOrder = false;
                            setMapAllGestures(!isPushOrder);

                            resetOrder();

                            mIVPosition.setVisibility(View.VISIBLE);

                            mRLPushOrder.setVisibility(View.GONE);

                            stopTimer();
                            mBaiduMap.clear();

                            currentOrderId = null;

                            stopTimer4CompleteOrder();
                        } else if (jsonObject.getString("order_status") != null && (jsonObject.getString("order_status").equals("0") || jsonObject.getString("order_status").equals("9"))) {
                            //关闭轮询
                            stopTimer4CompleteOrder();

                            mRLAcceptOrder.setVisibility(View.GONE);
                            mVPMain.setVisibility(View.GONE);
                            mLLWay.setVisibility(View.GONE);
                            mIVPosition.setVisibility(View.GONE);
                            mRLPushOrder.setVisibility(View.VISIBLE);
                            mTVPushOrderTitle.setText("正在派单");
                            mRLTip.setVisibility(View.GONE);

                            wv.start();
                            wv.setVisibility(View.VISIBLE);

                            currentOrderId = orderId;
                            //轮询订单接口
                            startTimer2(orderId);
                        } else if (jsonObject.getString("order_status") != null && jsonObject.getString("order_status").equals("4")) {
                            final String pay_status = jsonObject.getString("pay_status");
                            final String is_paypt = jsonObject.getString("is_paypt");
                            if ("1".equals(pay_status)) {
                                wv.stop();
                                wv.setVisibility(View.GONE);
                                stopTimer2();

                                isPushOrder = false;
                                setMapAllGestures(!isPushOrder);

                                resetOrder();

                                mIVPosition.setVisibility(View.VISIBLE);

                                mRLPushOrder.setVisibility(View.GONE);

                                stopTimer();
                                mBaiduMap.clear();
                                // The id is copied before it is cleared so the review page still
                                // gets it, e.g. "user_id=5&order_id=12".
                                String orderid = currentOrderId;
                                currentOrderId = null;

                                stopTimer4CompleteOrder();
                                String param = "";
                                if (userModel != null) {
                                    param = "user_id=" + userModel.getUser_id() + "&order_id=" + orderid;
                                }
                                startActivity(new Intent(mApp, WebViewActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                        .putExtra("title", "评价")
                                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/comment")
                                        .putExtra("param", param)
                                        .putExtra("backToMain", "1")
                                );
                            } else if ("1".equals(is_paypt)) {
                                // The detail screen reads currentOrderId before the next line
                                // clears it; swapping the two lines would pass null.
                                startActivity(new Intent(mApp, OrderDetailActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                        .putExtra("orderid", currentOrderId));

                                currentOrderId = null;

                                stopTimer4CompleteOrder();
                            }
                        }
                    }
                } catch (IOException e) {
                    currentOrderId = null;
                    stopTimer4CompleteOrder();
                    e.printStackTrace();
                } catch (JSONException e) {
                    currentOrderId = null;
                    stopTimer4CompleteOrder();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 设置轮询条件并开启查询任务
     */
    private void startTimer(){
        // Stops any earlier schedule first and builds a fresh timer and task, because a cancelled
        // Timer or TimerTask cannot be scheduled again. First run after one second, then every 60
        // seconds.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }

        if(mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, 1000, 60000);
    }
    /**
     * Nulls both fields after cancelling so the next startTimer creates new objects instead of
     * reusing cancelled ones.
     */
    private void stopTimer(){

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * Reuses an existing timer and task when present. The flag makes repeated calls harmless,
     * since Timer.schedule throws IllegalStateException for a task that is already scheduled. Runs
     * after one second, then every five seconds.
     */
    private void startTimer4CompleteOrder(final String orderid){
        if (mTimer4CompleteOrder == null) {
            mTimer4CompleteOrder = new Timer();
        }

        if (mTimerTask4CompleteOrder == null) {
            mTimerTask4CompleteOrder = new TimerTask() {

                @Override
                public void run() {

                    Message message = new Message();
                    message.what = 3;
                    message.obj = orderid;
                    handler.sendMessage(message);
                }
            };
        }

        if (mTimer4CompleteOrder != null && mTimerTask4CompleteOrder != null && !isTimer4CompleteOrderScheduled) {
            isTimer4CompleteOrderScheduled = true;
            mTimer4CompleteOrder.schedule(mTimerTask4CompleteOrder, 1000, 5000);
        }
    }

    /**
     * Set when the completion task is scheduled and reset only by stopTimer4CompleteOrder, which
     * also drops the timer and task.
     */
    boolean isTimer4CompleteOrderScheduled = false;
    private void stopTimer4CompleteOrder(){

        if (mTimer4CompleteOrder != null) {
            mTimer4CompleteOrder.cancel();
            mTimer4CompleteOrder = null;
        }

        if (mTimerTask4CompleteOrder != null) {
            mTimerTask4CompleteOrder.cancel();
            mTimerTask4CompleteOrder = null;
        }

        isTimer4CompleteOrderScheduled = false;
    }

    /**
     * The order id is fixed inside the task when the task is created. stopTimer2 nulls the task,
     * so the next call after a stop captures the new id. Runs after one second, then every second.
     */
    private void startTimer2(final String orderid){
        if (mTimer2 == null) {
            mTimer2 = new Timer();
        }

        if (mTimerTask2 == null) {
            mTimerTask2 = new TimerTask() {

                @Override
                public void run() {

                    Message message = new Message();
                    message.what = 2;
                    message.obj = orderid;
                    handler.sendMessage(message);
                }
            };
        }

        if(mTimer2 != null && mTimerTask2 != null )
            mTimer2.schedule(mTimerTask2, 1000, 1000);
    }
    private void stopTimer2(){

        if (mTimer2 != null) {
            mTimer2.cancel();
            mTimer2 = null;
        }

        if (mTimerTask2 != null) {
            mTimerTask2.cancel();
            mTimerTask2 = null;
        }

    }

    /**
     * 取消订单
     */
    private void cancelOrder(){

        mEngine.cancelOrder(mCurOrderList, userModel.getUser_id(), MD5.getMessageDigest((mCurOrderList + "<SIGN_SALT>" + userModel.getUser_id()).getBytes())).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            String str = response.body().string();
                            JSONObject jo = new JSONObject(str);
                            int status = jo.getInt("status");
                            String msg = jo.getString("msg");

                            if (status == 200) {
                                resetOrder();
                                isPushOrder = false;
                                setMapAllGestures(!isPushOrder);
                                stopTimer();
                                stopTimer4CompleteOrder();
                                mBaiduMap.clear();
                                mIVPushOrderBack.setOnClickListener(MainActivity.this);
                                mIVPosition.setVisibility(View.VISIBLE);

                                mRLPushOrder.setVisibility(View.GONE);

                                String param = "";
                                if (userModel != null) {
                                    // The reason page gets the user, the whole cancelled list and
                                    // the saved franchise id, with "-1" when none has been saved.
                                    param = "user_id=" + userModel.getUser_id() + "&order_list=" + mCurOrderList + "&fid=" + SPUtils.get(mApp, "fid", "-1");
                                }
                                startActivity(new Intent(mApp, WebViewActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                        .putExtra("title", "取消原因")
                                        .putExtra("url", "http://www.appserver.example/index.php/Api/Static/cancel")
                                        .putExtra("param", param));

                            } else if (status == 201) {
                                showToast("用户不存在");
                            } else if (status == 301) {
                                showToast("订单不存在");
                            } else if (status == 401) {
                                showToast("当前订单不能取消");
                            } else if (status == 100) {
                                showToast("取消失败");
                            } else {
                                showToast("取消异常");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        resetOrder();

                        mIVPosition.setVisibility(View.VISIBLE);

                        mRLPushOrder.setVisibility(View.GONE);
                    }
                });
    }

    // 时间选择器
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // The 30L makes the millisecond arithmetic use long: 30 * 24 * 60 * 60 * 1000 =
        // 2,592,000,000, which is above the int maximum of 2,147,483,647 and would wrap in int.
        String future = sdf.format(new Date(new Date().getTime() + 30L * 24 * 60 * 60 * 1000));

        mCDPYuYue = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mTVYuYueStartTime.setText(time);
            }
        }, now, future);

        mCDPYuYue.showSpecificTime(true); // 显示时和分
        mCDPYuYue.setIsLoop(true); // 允许循环滚动

        mCDPChangtu = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mTVChangTuStartTime.setText(time);
            }
        }, now, future);

        mCDPChangtu.showSpecificTime(true); // 显示时和分
        mCDPChangtu.setIsLoop(true); // 允许循环滚动

        mCDPOrder = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                mTVStartTime.setText(time);
            }
        }, now, future);

        mCDPOrder.showSpecificTime(true); // 显示时和分
        mCDPOrder.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Allowing gestures also restores the 180 dp bottom padding and adds a new gradient strip;
     * forbidding them removes the padding and the strip held in mTVPadding. isPushOrder is passed
     * in negated, so an active order means gestures are off.
     */
    private void setMapAllGestures(boolean isAllow){
        mBaiduMap.getUiSettings().setAllGesturesEnabled(isAllow);
        if (isAllow){
            setPadding(180);
            addView(mMapView);
        } else {
            setPadding(0);
            mMapView.removeView(mTVPadding);
        }
    }

    /**
     * Highlights the chosen tab, resets the other two to no background and black text, and shows
     * the matching page. Index 0 is daily, 1 scheduled and 2 long-distance, as in the pager's view
     * list.
     */
    private void setWayTab(int index){
        if (index == 0){
            mTVDaily.setBackgroundResource(R.drawable.bg_white_blue_bigradius);
            mTVDaily.setTextColor(getResources().getColor(R.color.colorPrimary));
            mTVYuYue.setBackgroundResource(0);
            mTVYuYue.setTextColor(getResources().getColor(R.color.black));
            mTVChangTu.setBackgroundResource(0);
            mTVChangTu.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 1){
            mTVYuYue.setBackgroundResource(R.drawable.bg_white_blue_bigradius);
            mTVYuYue.setTextColor(getResources().getColor(R.color.colorPrimary));
            mTVChangTu.setBackgroundResource(0);
            mTVChangTu.setTextColor(getResources().getColor(R.color.black));
            mTVDaily.setBackgroundResource(0);
            mTVDaily.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 2){
            mTVChangTu.setBackgroundResource(R.drawable.bg_white_blue_bigradius);
            mTVChangTu.setTextColor(getResources().getColor(R.color.colorPrimary));
            mTVYuYue.setBackgroundResource(0);
            mTVYuYue.setTextColor(getResources().getColor(R.color.black));
            mTVDaily.setBackgroundResource(0);
            mTVDaily.setTextColor(getResources().getColor(R.color.black));
        }
        mVPMain.setCurrentItem(index);
    }

    /**
     * Keeps the start label identical on all three pages and the form. A null position zeroes the
     * start coordinates, which the order methods read as "no start set".
     */
    private void setStartLocText(String locName, LatLng latLng) {
        mTVDailyStartLoc.setText(locName);
        mTVYuYueStartLoc.setText(locName);
        mTVChangTuStartLoc.setText(locName);
        mTVStartLoc.setText(locName);

        if (latLng != null) {
            mStartLon = latLng.longitude;
            mStartLat = latLng.latitude;
        } else {
            mStartLon = 0;
            mStartLat = 0;
        }
    }

    /**
     * The popup receives this activity as its click listener, and the window behind is dimmed to
     * half opacity while it shows.
     */
    private void showDriverCountPopWin(View v){
        mDriverCountPopWin = new DriverCountPopWin(this, this);

        Util.backgroundAlpha(this, 0.5f);
        mDriverCountPopWin.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Converts dp to pixels, e.g. 180 dp becomes 540 px at a density of 3, and pads the map's
     * bottom so its centre sits above the booking panel.
     */
    private void setPadding(int padding) {
        paddingBottom = Util.dip2px(mApp, padding);
        mBaiduMap.setViewPadding(0,0,0,paddingBottom);
    }

    /**
     * Lays a gradient strip across the map's bottom: full map width, paddingBottom high, anchored
     * at the bottom-left pixel in absolute mode. It needs the map's measured size, so it is called
     * only after the map has loaded.
     */
    private void addView(TextureMapView mapView){
        mTVPadding = new TextView(MainActivity.this);
        mTVPadding.setBackgroundResource(R.drawable.gradient_white);
        MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
        builder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
        builder.width(mapView.getWidth());
        builder.height(paddingBottom);
        builder.point(new Point(0, mapView.getHeight()));
        int leftAndRight = 1;
        int topAndBottom = 16;
        builder.align(leftAndRight, topAndBottom);


        mapView.addView(mTVPadding,builder.build());
    }

    /**
     * Clears everything tied to one order (destination and its coordinates, contact, note, time
     * and estimate) and shows the booking controls again. The start point and mOrderType survive.
     * Zeroing mEndLon stops later reverse geocodes from re-pricing.
     */
    private void resetOrder(){
        mTVMPerson.setText("");
        mTVEndLoc.setText("");
        mEndLon = 0;
        mEndLat = 0;

        mTVRemark.setText("");
        mTVStartTime.setText("");
        mTVGuJia.setText("");

        mLLGuJia.setVisibility(View.GONE);
        mIVPosition.setVisibility(View.VISIBLE);
        mLLWay.setVisibility(View.VISIBLE);
        mVPMain.setVisibility(View.VISIBLE);

        mRLAcceptOrder.setVisibility(View.GONE);
    }

    /**
     * Reloads nearby drivers for a saved geocode result. Unlike the reverse geocode listener, it
     * does not clear the map first, and it detects the no-driver placeholder by a first distance
     * of 0 rather than by sj_id.
     */
    private void setRefreshDriver(ReverseGeoCodeResult result){
        String province = result.getAddressDetail().province;
        String city = result.getAddressDetail().city;
        String district = result.getAddressDetail().district;

        mEngine.moveLocation(
                String.valueOf(result.getLocation().longitude),
                String.valueOf(result.getLocation().latitude),
                province,
                city,
                district)
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            String str = response.body().string();
                            str = str.replace("null", "[\n" +
                                    "    {\n" +
                                    "      \"distance\": 0,\n" +
                                    "      \"ldata\": {\n" +
                                    "        \"sj_id\": 0,\n" +
                                    "        \"number\": \"0\",\n" +
                                    "        \"mobile\": \"0\",\n" +
                                    "        \"sb_long\": \"0\",\n" +
                                    "        \"sb_lat\": \"0\",\n" +
                                    "        \"name\": \"\",\n" +
                                    "        \"head_pic\": \"\",\n" +
                                    "        \"nickname\": \"\"\n" +
                                    "      }\n" +
                                    "    }\n" +
                                    "  ]");
                            LogsUtil.normal("response--"+ str);

                            JSONObject jo = new JSONObject(str);
                            int status = jo.getInt("status");
                            String msg = jo.getString("msg");
                            String fid = jo.getString("fid");
                            JSONArray ja = jo.getJSONArray("result");

                            mDriverList.clear();
                            LogsUtil.normal("大小--"+ ja.length() + "status" + status);
                            // The placeholder inserted above has distance 0, so an empty result
                            // shows "no free drivers". A real driver at exactly 0 m would be read
                            // the same way.
                            if (ja.getJSONObject(0).getInt("distance") == 0){
                                mTVTipDistance.setText("0.0\n公里");
                                mTVTipDistance.setVisibility(View.GONE);

                                mTVTipMsg.setText("附近暂无空闲司机");
                            } else {
                                mTVTipDistance.setVisibility(View.VISIBLE);
                                mTVTipMsg.setText("从这里出发\n(附近有" + ja.length() + "名司机)");

                                for (int i = 0; i < ja.length(); i++) {
                                    DriverModel model = GsonUtil.jsonToDriverBean(ja.getJSONObject(i).getString("ldata"));
                                    mDriverList.add(model);
                                    if (i == 0) {
                                        // Same truncation as the geocode path: a nearest distance
                                        // of 1999 m shows as "1" kilometre.
                                        mTVTipDistance.setText(ja.getJSONObject(i).getInt("distance") / 1000 + "\n公里");
                                    }
                                    LatLng latLng = new LatLng(Double.parseDouble(model.getSb_lat()), Double.parseDouble(model.getSb_long()));

                                    //自定义View覆盖
                                    View view = LayoutInflater.from(mApp).inflate(R.layout.view_descriptor_driver, null);
                                    Glide.with(mApp)
                                            .load("http://www.appserver.example/" + model.getHead_pic())
                                            .into((ImageView) view.findViewById(R.id.view_iv_head));
                                    ((TextView) view.findViewById(R.id.view_tv_nickname)).setText(model.getName());

                                    MarkerOptions option = new MarkerOptions()
                                            .position(latLng)
                                            .icon(BitmapDescriptorFactory.fromView(view))
                                            .zIndex(9);
                                    mBaiduMap.addOverlay(option);
                                }
                                if (status != 200) {
                                    if (status == 105) {
                                        showToast("暂不提供跨地区服务");
                                    } else if (status == 104) {
                                        showToast("当前地区未开通服务");
                                    } else if (status == 101) {
                                        showToast("未找到匹配的省份");
                                    } else if (status == 102) {
                                        showToast("未找到匹配的城市");
                                    } else if (status == 103) {
                                        showToast("未找到匹配的县区");
                                    } else {
                                        showToast("定位异常");
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogsUtil.error("获取附近司机信息" + e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogsUtil.error("获取附近司机信息" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }
}
