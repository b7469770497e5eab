/*
 * Title-only screen for driver sign-up, built on the shared title-only layout. Its one control,
 * back, closes the screen, and processLogic does nothing.
 */
package cn.bralera.kehu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;

public class EnrollActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_titleonly);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        // MyAccountActivity and MyOrderActivity set their own titles on this same layout.
        mTVTitle.setText("司机报名");
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
