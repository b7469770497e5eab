/*
 * Screen for entering a passenger's phone number. Confirm returns the trimmed number under the tel
 * extra with result code 200, but only when Util.isMobileNO accepts it. Otherwise it shows a toast
 * and stays open. Back closes the screen without setting a result.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.Util;

public class ModifyPersonActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVEvent;
    EditText mETTel;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modifyperson);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("乘车人");
        mTVEvent = (TextView) getViewById(R.id.event);
        mTVEvent.setText("确定");
        mTVEvent.setVisibility(View.VISIBLE);
        // The field starts empty; no current number is read from the intent.
        mETTel = (EditText) getViewById(R.id.modifyperson_et_tel);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVEvent.setOnClickListener(this);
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
            case R.id.event:
                String tel = mETTel.getText().toString().trim();
                // The same trimmed text that passes the check is what gets returned, so
                // surrounding spaces never reach the caller.
                if (Util.isMobileNO(tel)) {
                    setResult(200, new Intent().putExtra("tel", tel));
                    finish();
                } else {
                    showToast("请填写正确手机号");
                }
                break;
            default:
                break;
        }
    }
}
