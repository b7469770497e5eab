// Baidu search SDK stand-in (native, Android-only): places near the point, nearest first, and its area.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    final List<PoiInfo> poiList = new ArrayList<>();
    final AddressComponent detail = new AddressComponent();
    String address;
    LatLng location;

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }
}
