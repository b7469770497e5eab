/*
 * Shows one order. processLogic reads the orderid extra and calls getOrderInfo with a signed key.
 * On status 200 it fills the status, payment, driver and address fields from the result object;
 * 301 and 201 produce specific toasts. The screen expects a saved user, since processLogic reads
 * its id straight away.
 */
package cn.bralera.kehu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.MD5;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVStatus;
    TextView mTVPayStatus;
    TextView mTVDriver;
    TextView mTVAddress;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_orderdetail);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("订单详情");
        mTVStatus = (TextView) getViewById(R.id.orderdetail_tv_status);
        mTVPayStatus = (TextView) getViewById(R.id.orderdetail_tv_paystatus);
        mTVDriver = (TextView) getViewById(R.id.orderdetail_tv_driver);
        mTVAddress = (TextView) getViewById(R.id.orderdetail_tv_address);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        String orderid = getIntent().getStringExtra("orderid");
        // The key is the MD5 digest of the order id, the fixed string and the user id concatenated
        // in that order. Changing the order or any part changes the digest.
        mEngine.getOrderInfo(orderid, userModel.getUser_id(), MD5.getMessageDigest((orderid + "<SIGN_SALT>" + userModel.getUser_id()).getBytes())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // Non-2xx replies go to onFailure as an HttpException, so parsing runs only
                    // for successful replies.
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    String str = response.body().string();
                    JSONObject jo = new JSONObject(str);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");
                    if (status == 200) {
                        JSONObject result = jo.getJSONObject("result");
                        mTVStatus.setText(getStatusText(result.getString("order_status")));
                        // A pay_status of 1 reads as paid and anything else as unpaid. An is_paypt
                        // of 1 appends the pay-online request, so an unpaid order with is_paypt 1
                        // shows 未支付（请在线支付）.
                        String payStatus = "1".equals(result.getString("pay_status")) ? "已支付" : "未支付";
                        if ("1".equals(result.getString("is_paypt"))) {
                            payStatus = payStatus + "（请在线支付）";
                        }
                        mTVPayStatus.setText(payStatus);
                        String sjName = result.getString("sj_name");
                        // An empty driver name shows the no-driver text; otherwise the name and
                        // phone are joined with a space.
                        mTVDriver.setText(TextUtils.isEmpty(sjName) ? "暂无司机" : sjName + " " + result.getString("sj_mobile"));
                        // Start and end addresses are shown on one line, joined by an arrow.
                        mTVAddress.setText(result.getString("s_address") + " -> " + result.getString("e_address"));
                    } else if (status == 301) {
                        showToast("订单不存在");
                    } else if (status == 201) {
                        showToast("用户不存在");
                    } else {
                        showToast("获取订单异常");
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

    /*订单状态文字*/
    private String getStatusText(String orderStatus) {
        // Maps order_status codes to labels: 0 waiting, 1 accepted, 2 and 4 both completed, 3
        // cancelled and 9 being reassigned. Any other code, such as 5, is shown as the raw code.
        switch (orderStatus) {
            case "0":
                return "等待接单";
            case "1":
                return "司机已接单";
            case "2":
            case "4":
                return "已完成";
            case "3":
                return "已取消";
            case "9":
                return "重新派单中";
            default:
                return orderStatus;
        }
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
