/*
 * Shows a settings menu whose rows open fixed web pages in WebViewActivity, open PersonalActivity,
 * or dial a service number. processLogic requests the hotline for the current user through
 * mEngine.getCharge and writes it into mTVServiceTel. The hotline row dials whatever text that
 * view currently shows, so it depends on the request having succeeded. Back finishes the screen.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.SPUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    /**
     * Clickable menu rows; each one is routed to onClick in setListener.
     */
    LinearLayout mLLPrice,mLLInsurance,mLLPartner,mLLLicence,mLLServiceTel,mLLPercent,mLLAbout;
    TextView mTVServiceTel;

    /**
     * Inflates activity_setting, binds the title bar and menu rows, and sets the title text.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        mIVBack=(ImageView)getViewById(R.id.back);
        mTVTitle=(TextView)getViewById(R.id.title);
        mTVTitle.setText("设置");
        mLLPrice=(LinearLayout)getViewById(R.id.setting_ll_price);
        mLLInsurance=(LinearLayout)getViewById(R.id.setting_ll_insurance);
        mLLPartner=(LinearLayout)getViewById(R.id.setting_ll_partner);
        mLLLicence=(LinearLayout)getViewById(R.id.setting_ll_licence);
        mLLServiceTel=(LinearLayout)getViewById(R.id.setting_ll_serviceTel);
        mTVServiceTel=(TextView)getViewById(R.id.setting_tv_tel);
        mLLPercent=(LinearLayout)getViewById(R.id.setting_ll_percent);
        mLLAbout=(LinearLayout)getViewById(R.id.setting_ll_about);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mLLPrice.setOnClickListener(this);
        mLLInsurance.setOnClickListener(this);
        mLLPartner.setOnClickListener(this);
        mLLLicence.setOnClickListener(this);
        mLLServiceTel.setOnClickListener(this);
        mLLPercent.setOnClickListener(this);
        mLLAbout.setOnClickListener(this);
    }

    /**
     * Requests the hotline using userModel's id. On status 200 it writes result.kf_tel into
     * mTVServiceTel; any other status shows a hotline error toast.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mEngine.getCharge(userModel.getUser_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str=response.body().string();
                    JSONObject jo=new JSONObject(str);
                    int status=jo.getInt("status");
                    String msg=jo.getString("msg");
                    if(status==200){
                        mTVServiceTel.setText(jo.getJSONObject("result").getString("kf_tel"));
                    }else{
                        showToast("获取客服热线异常");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Transport and HTTP failures are ignored here as well, so the hotline view is left
            // unchanged.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_ll_price:
                // The price page gets a query parameter only when userModel is set: "fid=" plus
                // the stored fid, or "-1" if none is stored. A stored fid of 12 gives "fid=12";
                // with no user the parameter stays empty.
                String param="";
                if(userModel!=null){
                    param="fid="+SPUtils.get(mApp,"fid","-1");
                }
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/price").putExtra("param",  param).putExtra("title", "价格表"));
                break;
            case R.id.setting_ll_insurance:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/insurance").putExtra("title", "保险"));
                break;
            case R.id.setting_ll_partner:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/explanation").putExtra("title", "合作伙伴说明"));
                break;
            case R.id.setting_ll_licence:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/rule_android").putExtra("title", "协议规则"));
                break;
            // Passes the currently displayed hotline text to callTel, so the number dialed is
            // whatever processLogic last wrote, if anything.
            case R.id.setting_ll_serviceTel:
                callTel(mTVServiceTel.getText().toString());
                break;
            // Opens the personal screen; FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing
            // instance in the task.
            case R.id.setting_ll_percent:
                startActivity(new Intent(mApp, PersonalActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.setting_ll_about:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/about").putExtra("title", "关于我们"));
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
