// Baidu search SDK stand-in (native, Android-only): reverse geocoding on the Gazetteer, posted to the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only places within 10 km give a result, and only those within 3 km become POIs, unlike the
     * SDK, which asks Baidu's geocoding service.
     */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.location = option.location;
        List<Gazetteer.Place> near = Gazetteer.near(option.location, 10000);
        if (near.isEmpty()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            Gazetteer.Place p = near.get(0);
            r.address = p.address;
            r.detail.province = p.province;
            r.detail.city = p.city;
            r.detail.district = p.district;
            for (Gazetteer.Place q : near) {
                if (Gazetteer.distance(option.location, q.location) <= 3000) r.poiList.add(q.toPoi());
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(r);
        });
    }

    public void destroy() {
        listener = null;
    }
}
