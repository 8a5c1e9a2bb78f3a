/*
 * Lets the user pay one order through the Alipay SDK, then opens the success or failure screen.
 * onCreate reads the order object under "1111:", shows its amount and prepares the payment request
 * parameters, which a tap on llToPay sends to the order-pay endpoint. getIOAuthCallBack passes the
 * returned pay string to a blocking PayTask on a new thread and posts the raw result to mHandler.
 * mHandler reads the status and starts PaySuccessActivity with the order code string, or
 * PayFailActivity with the whole order object.
 */
package com.example.zgwk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.zgwk.R;
import com.example.zgwk.entity.Data;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.PayResult;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodActivity extends Activity implements IOAuthCallBack {

    private TextView payAmount;
    private Map<String, String> map = new HashMap<String, String>();//请求参数
    private Map<String, Object> mapInfo = new HashMap<String, Object>();//本地保存的登录信息


    private String orderCode;//订单号
    private Data data;

    /**
     * Marks messages coming from the payment thread, so handleMessage can tell them apart from any
     * other message posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    // Only "9000" counts as success. Every other status, including the pending
                    // "8000", goes to the failure page.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功

                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        // PaySuccessActivity reads this as a plain string extra, while
                        // PayFailActivity gets the full Data object.
                        Common.startActivty(PayMethodActivity.this, PaySuccessActivity.class, "orderCode", orderCode);
                        finish();
                    } else {// 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Intent intent = new Intent(PayMethodActivity.this, PayFailActivity.class);
                        intent.putExtra("orderCode", data);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_pay_method);
        payAmount = (TextView) findViewById(R.id.payAmount);

        // 获取上页面传递的数据
        data = (Data) getIntent().getSerializableExtra("1111:");
        orderCode = data.getMainOrderCode();//需要从上一个页面获得
        String amount=data.getOrderAmount();
        // A missing amount becomes "0.0", so parseDouble gets a number and the request sends "0.0"
        // as the amount.
        if(amount==null){
            amount="0.0";
        }
        payAmount.setText("￥"+ Common.left2Num(Double.parseDouble(amount)));//订单金额
        mapInfo = new SpUtil(this).readDataFromSharedPreferences();//本地保存的登录信息
        String token = (String) mapInfo.get("token");
        map.put("token", token);
        map.put("amount", amount);//需要从上一个页面获得
        map.put("orderNo", orderCode);//需要从上一个页面获得
        // The map is sent only when llToPay is clicked, so every tap sends these same values.
        map.put("platformType", "1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    /**
     * 简单的实现点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        if (v.getId() == R.id.llToPay) {//去支付
            // Each tap starts a new request, and each "200" reply to it starts a new payment
            // thread in getIOAuthCallBack.
            new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_PAY);
        } else {
            finish();
        }
    }

    @Override
    public void getDataCallBack(String result) {
    }

    @Override
    public void getIOAuthCallBack(String data) {
        try {
            if (null != data) {
                JSONObject object = new JSONObject(data);
                String code = object.getString("code");
                // Only code "200" goes on to payment; other codes show nothing, and a missing key
                // shows the "失败" toast.
                if ("200".equals(code)) {
                    // data holds the order string that the server built for the SDK, and it goes
                    // to PayTask unchanged.
                    final String payInfo = object.getString("data");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayMethodActivity.this);
                            // pay blocks until the Alipay flow ends, then returns the raw result
                            // string that PayResult parses.
                            String result = alipay.pay(payInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Posting to mHandler sends the result back to the main thread, where
                            // the activity switch and finish in handleMessage run.
                            mHandler.sendMessage(msg);
                        }

                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

        } catch (JSONException e) {
            Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
        }

    }

}
