/*
 * Wraps one Baidu LocationClient configured with the default options at construction. Listeners
 * are registered and unregistered on that client. start and stop act only when the client is in
 * the opposite state, so repeated calls have no further effect.
 */
package cn.bralera.kehu.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务，封装百度 LocationClient
 */
public class LocationService {

    private LocationClient client;
    private LocationClientOption mDefaultOption;
    private LocationClientOption mOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        // A running client is stopped before the new option is applied. Nothing here restarts it,
        // so callers must call start again.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
    }

    /**
     * 默认参数：高精度、百度经纬度、单次定位、需要地址
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built on the first call and cached afterwards, so every caller receives the same object
        // and any change to it is shared.
        if (mDefaultOption == null) {
            mDefaultOption = new LocationClientOption();
            mDefaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mDefaultOption.setCoorType("bd09ll");
            mDefaultOption.setScanSpan(0);
            mDefaultOption.setIsNeedAddress(true);
            mDefaultOption.setOpenGps(true);
        }
        return mDefaultOption;
    }

    /**
     * 自定义参数，未设置时同默认参数
     */
    public LocationClientOption getOption() {
        // Until mOption is assigned elsewhere, this returns the shared default object itself, so
        // edits to the result also change the defaults.
        if (mOption == null) {
            mOption = getDefaultLocationClientOption();
        }
        return mOption;
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
