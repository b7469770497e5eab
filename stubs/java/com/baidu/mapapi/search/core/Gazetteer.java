// Data for the Baidu search and location stand-ins (the SDKs are native, Android-only; not an SDK class):
// the known places and haversine distances in metres.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Gazetteer {
    public static final class Place {
        public final String name, address, province, city, district;
        public final LatLng location;

        Place(String name, String address, double lat, double lng, String province, String city, String district) {
            this.name = name;
            this.address = address;
            this.location = new LatLng(lat, lng);
            this.province = province;
            this.city = city;
            this.district = district;
        }

        public PoiInfo toPoi() {
            PoiInfo p = new PoiInfo();
            p.name = name;
            p.address = address;
            p.province = province;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    public static final List<Place> PLACES = Arrays.asList(
            new Place("郑州火车站", "二七区二马路82号", 34.7457, 113.6581, "河南省", "郑州市", "二七区"),
            new Place("二七纪念塔", "二七区二七广场", 34.7537, 113.6655, "河南省", "郑州市", "二七区"),
            new Place("河南博物院", "金水区农业路8号", 34.7881, 113.6740, "河南省", "郑州市", "金水区"),
            new Place("郑州东站", "金水区心怡路", 34.7579, 113.7785, "河南省", "郑州市", "金水区"),
            new Place("新郑国际机场", "新郑市迎宾大道", 34.5197, 113.8409, "河南省", "郑州市", "新郑市"),
            new Place("天安门", "东城区东长安街", 39.9087, 116.3975, "北京市", "北京市", "东城区"),
            new Place("北京西站", "丰台区莲花池东路118号", 39.8950, 116.3216, "北京市", "北京市", "丰台区"),
            new Place("北京南站", "丰台区永外大街车站路12号", 39.8652, 116.3786, "北京市", "北京市", "丰台区"));

    private Gazetteer() {
    }

    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static List<Place> near(LatLng point, double radius) {
        List<Place> list = new ArrayList<>();
        for (Place p : PLACES) {
            if (distance(point, p.location) <= radius) list.add(p);
        }
        list.sort((x, y) -> Double.compare(distance(point, x.location), distance(point, y.location)));
        return list;
    }

    public static Place nearest(LatLng point) {
        return near(point, Double.MAX_VALUE).get(0);
    }
}
