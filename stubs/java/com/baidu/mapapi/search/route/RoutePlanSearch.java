// Baidu search SDK stand-in (native, Android-only): driving distance = great-circle, posted to the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The one line carries a length only, unlike the SDK, whose driving lines come from Baidu's
     * route service with steps and a path.
     */
    public void drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult r = new DrivingRouteResult();
        r.lines.add(new DrivingRouteLine((int) Math.round(
                Gazetteer.distance(option.from.location, option.to.location))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(r);
        });
    }

    public void destroy() {
        listener = null;
    }
}
