/*
 * Feeds a ViewPager from a fixed list of ready-made page views. When the pager asks for a
 * position, that view is added to the container; when the pager drops the page, it is removed. The
 * view itself is returned as the page key, so isViewFromObject can match pages by identity.
 */
package cn.bralera.kehu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> mViews;

    public MainViewPagerAdapter(Context context, List<View> views) {
        mContext = context;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        // Returning the same view that was added is what makes the identity check in
        // isViewFromObject succeed.
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
