// Baidu search SDK stand-in (native, Android-only): Gazetteer places of a city matching a keyword, posted.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The city must equal a place's city exactly and the keyword must be a substring of its name
     * or address, unlike the SDK, which queries Baidu's place search.
     */
    public void searchInCity(PoiCitySearchOption option) {
        PoiResult r = new PoiResult();
        for (Gazetteer.Place p : Gazetteer.PLACES) {
            if (p.city.equals(option.city) && (p.name.contains(option.keyword) || p.address.contains(option.keyword))) {
                r.pois.add(p.toPoi());
            }
        }
        if (r.pois.isEmpty()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetPoiResult(r);
        });
    }

    public void destroy() {
        listener = null;
    }
}
