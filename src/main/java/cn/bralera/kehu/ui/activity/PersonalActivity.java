/*
 * Profile screen showing the saved user's nickname and mobile; tapping the nickname row opens
 * UpdateUserNickNameActivity. The text is filled in onResume, after BaseActivity.onResume has
 * reloaded userModel. A nickname saved under usermodel by the other screen therefore shows on
 * return.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralera.kehu.R;

public class PersonalActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    LinearLayout mLLNickName;
    TextView mTVNickName;
    TextView mTVMobile;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("个人资料");
        mLLNickName = (LinearLayout) getViewById(R.id.personal_ll_nickname);
        mTVNickName = (TextView) getViewById(R.id.personal_tv_nickname);
        mTVMobile = (TextView) getViewById(R.id.personal_tv_mobile);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mLLNickName.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume must run first, because it re-reads userModel; these lines read its
        // fields directly.
        mTVNickName.setText(userModel.getNickname());
        mTVMobile.setText(userModel.getMobile());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_ll_nickname:
                // REORDER_TO_FRONT reuses an existing nickname screen instead of stacking another.
                startActivity(new Intent(mApp, UpdateUserNickNameActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
