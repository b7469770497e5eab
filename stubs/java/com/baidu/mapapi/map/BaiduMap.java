// Baidu map SDK stand-in (native, Android-only): records my-location, overlays, status, padding;
// animateMapStatus reports start and finish to the status listener on the main looper.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private int[] padding = new int[4];
    OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        int REASON_API_ANIMATION = 2;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Always returns a plain Overlay in this stub, unlike the SDK, which returns the matching
     * subtype, such as a Marker for MarkerOptions.
     */
    public Overlay addOverlay(OverlayOptions options) {
        overlays.add(options);
        return new Overlay();
    }

    public void clear() {
        overlays.clear();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * The jump is immediate, and the listener gets only start and finish with no onMapStatusChange
     * calls in between, unlike the SDK, which animates over time and reports each step.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        final MapStatus next = new MapStatus(s.target != null ? s.target : status.target,
                Float.isNaN(s.zoom) ? status.zoom : s.zoom);
        status = next;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (statusListener == null) return;
            statusListener.onMapStatusChangeStart(next, OnMapStatusChangeListener.REASON_API_ANIMATION);
            statusListener.onMapStatusChangeFinish(next);
        });
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }
}
