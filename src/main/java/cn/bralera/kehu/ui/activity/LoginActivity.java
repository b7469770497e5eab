/*
 * Login screen. login validates the phone number and password locally, then posts them through
 * Engine.login. On status 200 it saves the returned user under usermodel and finishes, so the
 * screen below picks up the user in its onResume. Other status codes become toasts. The register
 * button opens RegisterActivity, and mInstants points at the live screen from initView until
 * onDestroy.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.GsonUtil;
import cn.bralera.kehu.utils.SPUtils;
import cn.bralera.kehu.utils.Util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    public static LoginActivity mInstants;

    ImageView mIVBack;
    TextView mTVTitle;
    EditText mETTel;
    EditText mETPwd;
    TextView mTVLogin;
    TextView mTVReg;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // Cleared again in onDestroy.
        mInstants = this;
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("登录");
        mETTel = (EditText) getViewById(R.id.login_et_tel);
        mETPwd = (EditText) getViewById(R.id.login_et_pwd);
        mTVLogin = (TextView) getViewById(R.id.login_tv_login);
        mTVReg = (TextView) getViewById(R.id.login_tv_reg);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVLogin.setOnClickListener(this);
        mTVReg.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstants = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_login:
                login();
                break;
            case R.id.login_tv_reg:
                // REORDER_TO_FRONT brings an existing RegisterActivity forward instead of stacking
                // a second one.
                startActivity(new Intent(mApp, RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /*登录*/
    private void login() {
        String tel = mETTel.getText().toString().trim();
        String pwd = mETPwd.getText().toString().trim();
        // Checks run in order and stop at the first failure, moving focus to the offending field.
        // For example, an empty number is reported and the password is never checked.
        if (tel == null || tel.equals("")) {
            showToast("手机号码不能为空");
            mETTel.requestFocus();
        } else if (!Util.isMobileNO(tel)) {
            showToast("手机号码格式不正确");
            mETTel.requestFocus();
        } else if (pwd == null || pwd.equals("")) {
            showToast("密码不能为空");
            mETPwd.requestFocus();
        } else {
            mEngine.login(tel, pwd).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        // A non-2xx HTTP reply is handed to onFailure as an HttpException, so the
                        // JSON parsing below runs only for successful replies.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    try {
                        // string() reads the whole body at once. The JSON must contain an integer
                        // status and a msg, or getInt and getString throw.
                        String str = response.body().string();
                        JSONObject jo = new JSONObject(str);
                        int status = jo.getInt("status");
                        String msg = jo.getString("msg");
                        // 200 means success, 201 an unknown user and 202 a wrong password; any
                        // other code shows a generic login error.
                        if (status == 200) {
                            showToast("登录成功");
                            // Saving before finish is what lets the screen beneath read the new
                            // user in BaseActivity.onResume. The result value is taken as text and
                            // turned into a user object by GsonUtil.
                            SPUtils.saveObject(mApp, "usermodel", GsonUtil.jsonToUserBean(jo.getString("result")));
                            finish();
                        } else if (status == 201) {
                            showToast("用户不存在");
                        } else if (status == 202) {
                            showToast("密码错误");
                        } else {
                            showToast("登录异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }
}
