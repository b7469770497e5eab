/*
 * Application subclass that builds the shared services once at process start: a location service,
 * the map SDK, the OkGo client and a Retrofit proxy of Engine. Activities reach these through the
 * public fields or the static instance.
 */
package cn.bralera.kehu.application;

import android.app.Application;

import cn.bralera.kehu.engine.Engine;
import cn.bralera.kehu.service.LocationService;

import com.baidu.mapapi.SDKInitializer;
import com.lzy.okgo.OkGo;

import retrofit2.Retrofit;

public class App extends Application {

    private static App instance;

    public LocationService locationService;
    public Engine mEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //定位服务
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
        OkGo.getInstance().init(this);
        // Retrofit requires the base URL to end with a slash. Every Engine endpoint therefore
        // resolves under the server address plus index.php/Api/Api/.
        mEngine = new Retrofit.Builder()
                .baseUrl(getServer() + "index.php/Api/Api/")
                .build()
                .create(Engine.class);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 服务器地址，由系统属性 kehu.server 设置
     */
    public static String getServer() {
        return System.getProperty("kehu.server", "http://www.appserver.example/");
    }
}
