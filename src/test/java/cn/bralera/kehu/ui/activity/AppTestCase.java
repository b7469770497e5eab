package cn.bralera.kehu.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.bralera.kehu.engine.Engine;
import cn.bralera.kehu.model.UserModel;
import cn.bralera.kehu.utils.GsonUtil;
import cn.bralera.kehu.utils.MD5;
import cn.bralera.kehu.utils.SPUtils;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import server.KehuServer;

/** The stub server in-process (kehu.server points at it before the app starts) and the steps tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static KehuServer server;
    static int users;
    static OkHttpClient failing;

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = KehuServer.start(0);
        }
        System.setProperty("kehu.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The app's calls as a server answers them that has no such page: HTTP 404. */
    static Engine notFound() {
        failing = new OkHttpClient();
        return new Retrofit.Builder().client(failing).baseUrl(server.baseUrl() + "missing/").build()
                .create(Engine.class);
    }

    /** Runs the main looper until the calls made through notFound() are answered and handled. */
    static void answered() throws Exception {
        waitFor("the answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failing.dispatcher().runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Location granted as a user would, and the device's GPS fix. */
    void fix(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The home screen with a fix at 郑州火车站, once the nearby drivers are shown. */
    MainActivity home() throws Exception {
        fix(34.7457, 113.6581);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("nearby drivers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mTVTipMsg.getText().toString().contains("司机");
            }
        });
        return main;
    }

    /** A user registered on the server as RegisterActivity does it, saved as logged in. */
    UserModel login() throws Exception {
        String mobile = String.format("1390000%04d", ++users);
        post("sendIdenCode", "code", "1234", "mobile", mobile,
                "key", MD5.getMessageDigest((mobile + "SIGN_SALT_PLACEHOLDER1234").getBytes()));
        JSONObject jo = post("register", "mobile", mobile, "pwd", "secret", "uname", "乘客" + users, "code", "1234",
                "key", MD5.getMessageDigest((mobile + "SIGN_SALT_PLACEHOLDER1234secret").getBytes()));
        UserModel user = GsonUtil.jsonToUserBean(jo.getString("result"));
        SPUtils.saveObject(app, "usermodel", user);
        return user;
    }

    /** A call to the server as a client would make it (the driver's app, or the checks of a test). */
    static JSONObject post(String call, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + "index.php/Api/Api/" + call)
                .post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
