// Baidu location SDK stand-in (native, Android-only): the device; start() posts one BDLocation from
// LocationManager's last GPS fix, area from the nearest Gazetteer place (no fix: TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Gazetteer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * This stub delivers one location on the main looper from the last GPS fix and never reads the
     * stored option, unlike the Baidu SDK client, which keeps locating at the option's scan
     * interval when one is set.
     */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            Location fix;
            try {
                fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                fix = null;
            }
            BDLocation loc = new BDLocation();
            loc.locType = BDLocation.TypeCriteriaException;
            if (fix != null) {
                Gazetteer.Place p = Gazetteer.nearest(new LatLng(fix.getLatitude(), fix.getLongitude()));
                loc.locType = BDLocation.TypeGpsLocation;
                loc.latitude = fix.getLatitude();
                loc.longitude = fix.getLongitude();
                loc.province = p.province;
                loc.city = p.city;
                loc.district = p.district;
            }
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(loc);
        });
    }

    public void stop() {
        started = false;
    }
}
