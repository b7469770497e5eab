/*
 * Destination picker built on Baidu POI search. The search button looks up the entered keyword
 * within the city stored under loccity. The result listener fills two parallel lists: the PoiInfo
 * objects and their display lines. Tapping a row returns that PoiInfo under endPoiInfo with result
 * code 200. The PoiSearch is created in processLogic and destroyed in onDestroy.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.SPUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchLocActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    EditText mETKeyword;
    TextView mTVSearch;
    ListView mLVResult;

    PoiSearch mPoiSearch;
    /**
     * Holds entries in the same order as the adapter, so one list position indexes both. The two
     * must be cleared and filled together.
     */
    List<PoiInfo> mPoiList = new ArrayList<>();
    ArrayAdapter<String> mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchloc);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("选择目的地");
        mETKeyword = (EditText) getViewById(R.id.search_et_keyword);
        mTVSearch = (TextView) getViewById(R.id.search_tv_search);
        mLVResult = (ListView) getViewById(R.id.search_lv_result);
        // The adapter starts with its own empty list, which later add and clear calls change.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mLVResult.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVSearch.setOnClickListener(this);
        mLVResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(200, new Intent().putExtra("endPoiInfo", mPoiList.get(position)));
                finish();
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Both lists are emptied before the error check, so a failed search shows a blank
                // list rather than old results.
                mPoiList.clear();
                mAdapter.clear();
                // Any code other than NO_ERROR shows the not-found toast and adds no rows.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("未找到相关地点");
                    return;
                }
                for (PoiInfo poiInfo : result.getAllPoi()) {
                    mPoiList.add(poiInfo);
                    // Each row shows the place name with its address on a second line.
                    mAdapter.add(poiInfo.name + "\n" + poiInfo.address);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // processLogic runs from onCreate, so the search object exists by the time this runs.
        mPoiSearch.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_tv_search:
                // String.valueOf turns the stored value into text. When no city has been saved,
                // the empty default is passed as the city.
                String city = String.valueOf(SPUtils.get(mApp, "loccity", ""));
                String keyword = mETKeyword.getText().toString().trim();
                mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword));
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
