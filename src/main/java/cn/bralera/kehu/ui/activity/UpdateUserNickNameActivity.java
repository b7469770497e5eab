/*
 * Lets the user change their nickname. The save action in the title bar sends the trimmed text
 * through mEngine.updateUserInfo with the current user's id. On status 200 it updates the
 * in-memory userModel, saves it under "usermodel" and closes the screen. Other statuses, HTTP
 * errors and unreadable replies each end in a toast and leave the screen open.
 */
package cn.bralera.kehu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class UpdateUserNickNameActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVEvent;
    EditText mETNickName;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_udtnickname);
        mIVBack=(ImageView)getViewById(R.id.back);
        mTVTitle=(TextView)getViewById(R.id.title);
        mTVTitle.setText("修改昵称");
        // The title bar's action view is labelled save and made visible here; its click is handled
        // in onClick's event branch.
        mTVEvent=(TextView)getViewById(R.id.event);
        mTVEvent.setText("保存");
        mTVEvent.setVisibility(View.VISIBLE);
        mETNickName=(EditText)getViewById(R.id.udtnickname_et_nickname);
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
                // The text is trimmed but not checked, so an empty nickname is sent as is. It is
                // final so the callback can write it into userModel.
                final String nickname=mETNickName.getText().toString().trim();
                // Passes the nickname, an empty second argument and the current user's id;
                // userModel must be set or this call throws.
                mEngine.updateUserInfo(nickname,"",userModel.getUser_id()).enqueue(new Callback<ResponseBody>() {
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
                            // userModel is changed only after the server confirms with 200, then
                            // persisted so the stored "usermodel" copy matches before the screen
                            // closes.
                            if(status==200){
                                showToast("修改成功");
                                userModel.setNickname(nickname);
                                SPUtils.saveObject(mApp,"usermodel",userModel);
                                finish();
                            }else if(status==201){
                                showToast("用户不存在");
                            }else if(status==100){
                                showToast("请求失败");
                            }else{
                                showToast("请求异常");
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
                        showToast("请求失败");
                    }
                });

                break;
            default:
                break;
        }
    }
}
