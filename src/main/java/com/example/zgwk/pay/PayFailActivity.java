/*
 * Shows the failed-payment result for one order and offers to pay it again. onCreate reads the
 * order object passed by PayMethodActivity, shows its main order code, and sends the saved login
 * token plus that code to the order-address endpoint. getIOAuthCallBack then fills the address,
 * phone and consignee views from the reply. initView sets failure text and colours on the
 * activity_pay_result layout, which PaySuccessActivity also uses. onClick either sends the same
 * order object back to PayMethodActivity for another attempt, opens the order list, or just closes
 * the screen.
 */
package com.example.zgwk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.entity.Data;
import com.example.zgwk.userInfo.MyOrderActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFailActivity extends Activity implements IOAuthCallBack {
    @ViewInject(R.id.payResult)//支付结果
    private TextView payResult;
    @ViewInject(R.id.pay_successOrNot)//重新支付
    private TextView pay_successOrNot;
    @ViewInject(R.id.oi_status)
    private TextView oi_status;//订单号
    private String orderCode;//订单号
    @ViewInject(R.id.pay_address)
    private TextView pay_address;
    @ViewInject(R.id.pay_reciver)
    private TextView pay_reciver;
    @ViewInject(R.id.pay_phone)
    private TextView pay_phone;

    private Map<String, String> map = new HashMap<String, String>();//请求参数
    private Map<String, Object> mapInfo;//本地保存的登录信息
    private String token;
    private Data data;//订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_result);
        ViewUtils.inject(this);
        // The extra named "orderCode" holds the whole serialized Data order, not just the code;
        // PayMethodActivity puts it there for every status other than "9000".
        data = (Data) getIntent().getSerializableExtra("orderCode");
        orderCode = data.getMainOrderCode();//需要从上一个页面获得
        oi_status.setText(orderCode);//订单号
        mapInfo = new SpUtil(this).readDataFromSharedPreferences();//本地保存的登录信息
        token = (String) mapInfo.get("token");
        // map is filled before CustomOkHttps is built with it below, so both parameters are
        // present when the request starts.
        map.put("token", token);
        map.put("orderCode", orderCode);//需要从上一个页面获得
        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_GET_ADDRESS);//请求订单收货地址
        // initView touches only the headline and retry button, and the address reply touches only
        // the address, phone and consignee views, so running it after the request was started
        // causes no overlap.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    private void initView() {
        payResult.setText("支付失败！");
        payResult.setTextColor(getResources().getColor(R.color.fail_order));
        pay_successOrNot.setText(R.string.repay_order);
        pay_successOrNot.setTextColor(getResources().getColor(R.color.tv_Red));
        pay_successOrNot.setSelected(true);
    }

    /**
     * 简单的实现点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_successOrNot://重新支付order
                Intent intent = new Intent(this, PayMethodActivity.class);
                // "1111:" is the key PayMethodActivity.onCreate reads, so the same Data object
                // makes a round trip: it arrives here under "orderCode" and goes back under
                // "1111:".
                intent.putExtra("1111:", data);
                this.startActivity(intent);
                finish();
                break;
            case R.id.check_order://查看订单
                Common.startActivty(this, MyOrderActivity.class);
                finish();
                break;
            // Any other clicked view just closes the screen.
            default:
                finish();
                break;
        }
    }

    @Override
    public void getDataCallBack(String result) {
    }

    @Override
    public void getIOAuthCallBack(String result) {
        try {
            // A null reply is ignored with no message; a reply without "code" or "data" throws
            // JSONException and shows the connection-failure toast.
            if (null != result) {
                JSONObject object = new JSONObject(result);
                String code = object.getString("code");
                // code is compared as the string "200"; any other value leaves the address views
                // as they are.
                if ("200".equals(code)) {
                    AddressList.Data.DataList address = JsonUtil.parse(object.getString("data"), AddressList.Data.DataList.class);
                    if (address != null) {
                        pay_address.setText(address.getProvinceName() + address.getCityName() + address.getDistrictName() + address.getDetailAddress());
                        // getPhone takes priority over getTelPhone; if both are null the phone
                        // view keeps its layout text.
                        if (address.getPhone() != null) {
                            pay_phone.setText(address.getPhone());
                        } else if (address.getTelPhone() != null) {
                            pay_phone.setText(address.getTelPhone());
                        }
                        pay_reciver.setText("收货人：" + address.getConsignee());
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, "服务器连接失败", Toast.LENGTH_SHORT).show();
        }
    }
}
