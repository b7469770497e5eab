/*
 * Runs a sign-up screen: the user requests an SMS verification code for a phone number, fills in
 * name, password twice and the other fields, then confirms an agreement popup before the account
 * is created. Clicks on the send-code, agreement, register and back views all arrive in onClick.
 * The register branch validates the input and opens the popup, and the popup's OK button calls
 * register(), which validates again and posts the form through mEngine. A shared TimeCount locks
 * the send-code view for 60 seconds after each request and is cancelled in onDestroy. On success
 * the returned user is stored under "usermodel", and this screen and any open LoginActivity are
 * finished.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.DensityUtil;
import cn.bralera.kehu.utils.GsonUtil;
import cn.bralera.kehu.utils.MD5;
import cn.bralera.kehu.utils.SPUtils;
import cn.bralera.kehu.utils.Util;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    /**
     * View fields stay null until initView assigns them, so setListener, onClick and register()
     * depend on initView having run first.
     */
    EditText mETTel;
    EditText mETUName;
    EditText mETPwd;
    EditText mETConfirmPwd;
    CheckBox mCBLic;
    TextView mTVLic;
    TextView mTVTitle;
    TextView mTVSendIdenCode;
    TextView mTVReg;
    ImageView mIVBack;
    EditText mETIdenCode;
    EditText mETZFB;

    /**
     * Holds the agreement popup so its button listeners can dismiss it; each call to
     * showNoticeDialog replaces it with a new instance.
     */
    PopupWindow pop;
    /*验证码倒计时，60s*/
    TimeCount time = new TimeCount(60000, 1000);

    /**
     * Inflates activity_reg, binds every view field and sets the title text.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reg);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("注册");
        mETTel = (EditText) getViewById(R.id.reg_et_tel);
        mETIdenCode = (EditText) getViewById(R.id.reg_et_idencode);
        mTVSendIdenCode = (TextView) getViewById(R.id.reg_tv_sendidencode);
        mETUName = (EditText) getViewById(R.id.reg_et_uname);
        mETPwd=(EditText)getViewById(R.id.reg_et_pwd);
        mETConfirmPwd = (EditText) getViewById(R.id.reg_et_confirmpwd);
        mETZFB = (EditText) getViewById(R.id.reg_et_zfb);
        mCBLic = (CheckBox) getViewById(R.id.reg_cb_lic);
        mTVLic = (TextView) getViewById(R.id.reg_tv_lic);
        mTVReg = (TextView) getViewById(R.id.reg_tv_reg);
    }

    /**
     * Routes the send-code, back, agreement and register views to this activity's onClick; the
     * text fields and checkbox get no listener.
     */
    @Override
    protected void setListener() {
        mTVSendIdenCode.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVLic.setOnClickListener(this);
        mTVReg.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    /**
     * Dispatches on view id; each branch ends with break, so exactly one action runs per click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_tv_sendidencode:
                /*获取验证码*/
                String tel=mETTel.getText().toString().trim();
                // An invalid number focuses the phone field and breaks out before the timer
                // starts, so no code is generated or sent.
                if(!Util.isMobileNO(tel)){
                    showToast("请填写正确手机号");
                    mETTel.requestFocus();
                    break;
                }
                // nextInt(9000) yields 0..8999, so adding 1000 gives a four-digit code: 0 becomes
                // 1000 and 8999 becomes 9999.
                String code=String.valueOf(new SecureRandom().nextInt(9000)+1000);
                // The countdown starts before the request is sent, so the send-code view stays
                // locked for the full 60 s even if the request then fails.
                time.start();
                // The last argument is an MD5 digest of the phone, a fixed string and the
                // generated code concatenated in that order, using getBytes() with the platform
                // default charset.
                mEngine.sendIdenCode(code,tel, MD5.getMessageDigest((tel+"SIGN_SALT_PLACEHOLDER"+code).getBytes())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Non-2xx replies are wrapped in HttpException and routed to onFailure, so
                        // HTTP errors and transport errors show the same toast.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            // The body must be JSON with an integer "status" and a string "msg";
                            // if either is missing, JSONException is only printed and no toast
                            // appears on this path.
                            String str=response.body().string();
                            JSONObject jo=new JSONObject(str);
                            int status=jo.getInt("status");
                            String msg=jo.getString("msg");
                            // Each known status gets its own message (200 sent, 106, 107, 100);
                            // any other code falls through to the generic error toast.
                            if(status==200){
                                showToast("验证码已发送");
                            }else if(status==106){
                                showToast("加盟商不存在");
                            }else if(status==107){
                                showToast("发送失败，请重新获取");
                            }else if(status==100){
                                showToast("获取失败");
                            }else{
                                showToast("获取异常");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showToast("获取失败");
                    }
                });
                break;
            case R.id.reg_tv_lic:
                // Opens the agreement page in WebViewActivity with flag 1;
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a new one.
                startActivity(new Intent(mApp, WebViewActivity.class).putExtra("flag",1).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.app-portal.example/index.php/Api/Static/rule_android").putExtra("title", "协议规则"));
                break;
            case R.id.reg_tv_reg:

                // Checks run in a fixed order: phone empty, phone format, password empty,
                // confirmation. The first failure shows its toast, focuses that field and stops.
                // Trimming means " abc" and "abc" count as equal.
                String tel1 = mETTel.getText().toString().trim();
                String pwd=mETPwd.getText().toString().trim();
                String confirmPwd=mETConfirmPwd.getText().toString().trim();
                if (tel1 == null || tel1.equals("")) {
                    showToast("手机号码不能为空");
                    mETTel.requestFocus();
                }else {
                    if (!Util.isMobileNO(tel1)) {
                        showToast("手机号码格式不正确");
                        mETTel.requestFocus();
                    }else {
                        if (pwd == null || pwd.equals("")) {
                            showToast("密码不能为空");
                            mETPwd.requestFocus();
                        }else {
                            // An empty confirmation is reported with the same mismatch toast; for
                            // example, pwd "abc" with confirm "abd" fails here.
                            if (confirmPwd == null || confirmPwd.equals("")|| !TextUtils.equals(pwd,confirmPwd)) {
                                showToast("两次密码不一致");
                                mETConfirmPwd.requestFocus();
                            }else {
                                // Passing every check only opens the agreement popup; the account
                                // is created only when the popup's OK button calls register().
                                showNoticeDialog();
                            }
                        }
                    }

                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /*注册*/
    private void register(){
        // Every field is read and validated again here, so the values sent are the ones present
        // when OK is tapped. The user name, code and the mETZFB text are sent even when empty.
        String tel = mETTel.getText().toString().trim();
        String uname=mETUName.getText().toString().trim();
        String pwd=mETPwd.getText().toString().trim();
        String confirmPwd=mETConfirmPwd.getText().toString().trim();
        String idenCode=mETIdenCode.getText().toString().trim();
        // The key is an MD5 digest of the phone, the fixed string, the entered code and the
        // password, in that order.
        String key= MD5.getMessageDigest((tel+"SIGN_SALT_PLACEHOLDER"+idenCode+pwd).getBytes());
        String alipay=mETZFB.getText().toString().trim();
        // The device token is the stored "channelid" value as text, or "-1" when nothing is
        // stored.
        String deviceToken=String.valueOf(SPUtils.get(mApp,"channelid","-1"));
        if (tel == null || tel.equals("")) {
            showToast("手机号码不能为空");
            mETTel.requestFocus();
        }else {
            if (!Util.isMobileNO(tel)) {
                showToast("手机号码格式不正确");
                mETTel.requestFocus();
            }else {
                if (pwd == null || pwd.equals("")) {
                    showToast("密码不能为空");
                    mETPwd.requestFocus();
                }else {
                    if (confirmPwd == null || confirmPwd.equals("")|| !TextUtils.equals(pwd,confirmPwd)) {
                        showToast("两次密码不一致");
                        mETConfirmPwd.requestFocus();
                    }else {
                        mEngine.register(tel, pwd, uname, idenCode, alipay, deviceToken, key).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (!response.isSuccessful()) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                try {
                                    String str = response.body().string();
                                    JSONObject jo = new JSONObject(str);
                                    int status = jo.getInt("status");
                                    String msg = jo.getString("msg");
                                    // On 200 the "result" object is converted to a user bean and
                                    // saved as "usermodel". This activity is then finished, along
                                    // with LoginActivity's static instance if one is set.
                                    if (status == 200) {
                                        showToast("注册成功");
                                        SPUtils.saveObject(mApp, "usermodel", GsonUtil.jsonToUserBean(jo.getString("result")));
                                        finish();
                                        if (LoginActivity.mInstants != null) {
                                            LoginActivity.mInstants.finish();
                                        }
                                    } else if (status == 101) {
                                        showToast("手机号与短信验证码不匹配");
                                    } else if (status == 102) {
                                        showToast("手机号已被注册");
                                    } else if (status == 106) {
                                        showToast("加盟商不存在");
                                    } else if (status == 201) {
                                        showToast("验证码已失效");
                                    } else if (status == 202) {
                                        showToast("验证码发送失败");
                                    } else if (status == 203) {
                                        showToast("验证码未发送");
                                    } else if (status == 205) {
                                        showToast("手机号已被注册");
                                    } else if (status == 100) {
                                        showToast("注册失败");
                                    } else {
                                        showToast("注册异常");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                }


                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                showToast("注册失败");
                            }
                        });
                    }
                }
            }

        }
    }
    /**
     * Dims the window to 0.7 alpha, then shows the agreement in a full-width popup that is 70% of
     * the screen tall: a 1920 px screen gives (int)(1920 * 0.7) = 1344 px.
     */
    public void showNoticeDialog() {
        setBackgroundAlpha(0.7f);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_agreement_tip, null);
        int popHeight = (int) (DensityUtil.getScreenHeight(this) * 0.7);

        pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, popHeight);
        pop.update();
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setTouchable(true);
        // Touches outside the popup do not dismiss it; its cancel and OK buttons dismiss it and
        // reset the window alpha to 1.
        pop.setOutsideTouchable(false);
        pop.setFocusable(false);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setAnimationStyle(R.style.toastdig);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView okTv = (TextView) view.findViewById(R.id.ok);
        // Loads the same agreement page as the license link, with JavaScript on and caching off; a
        // plain WebViewClient keeps link navigation inside this view.
        WebView agreementWebView = (WebView) view.findViewById(R.id.attr_descrip_tv);
        WebSettings settings = agreementWebView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        agreementWebView.setWebViewClient(new WebViewClient());
        agreementWebView.loadUrl("http://www.app-portal.example/index.php/Api/Static/rule_android");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundAlpha(1f);
                pop.dismiss();

            }
        });
        // OK restores the alpha and calls register(), which only queues an asynchronous request,
        // and then dismisses the popup. The popup closes even when register() rejects the input.
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundAlpha(1f);
                register();
                pop.dismiss();
            }
        });


    }

    /**
     * Cancelling the countdown stops further onTick and onFinish calls from writing to views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    /**
     * Sets the alpha of this whole window: 0.7 dims it behind the popup and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Countdown for the send-code view. Each tick disables it and shows the whole seconds left,
     * using integer division (45500 ms becomes "45s"). On finish the view is labelled for retry
     * and made clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            mTVSendIdenCode.setClickable(false);
            mTVSendIdenCode.setText(millisUntilFinished / 1000 + "s");
        }
        @Override
        public void onFinish() {
            mTVSendIdenCode.setText("重新获取");
            mTVSendIdenCode.setClickable(true);
        }
    }
}
