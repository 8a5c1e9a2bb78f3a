/*
 * Shows the successful-payment result for one order. onCreate takes the order code string passed
 * by PayMethodActivity, shows it, and requests the order's delivery address using the saved login
 * token. getIOAuthCallBack fills the address, phone and consignee views from a "200" reply. It
 * reuses the activity_pay_result layout and changes only the headline text. onClick goes back home
 * and notifies a listener taken from StoreSearchResult, opens the order list, or closes the
 * screen.
 */
package com.example.zgwk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.MainActivity;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.userInfo.MyOrderActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends Activity implements IOAuthCallBack {
    @ViewInject(R.id.payResult)//支付结果
    private TextView payResult;

    @ViewInject(R.id.oi_status)
    private TextView oi_status;//订单号
    private String orderCode;//订单号
    @ViewInject(R.id.pay_address)
    private TextView pay_address;
    @ViewInject(R.id.pay_reciver)
    private TextView pay_reciver;
    @ViewInject(R.id.pay_phone)
    private TextView pay_phone;
    private IBtnCallListener iBtnCallListener;//强制显示订单全部订单
    private Map<String, String> map = new HashMap<String, String>();//请求参数
    private Map<String, Object> mapInfo;//本地保存的登录信息
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_result);
        ViewUtils.inject(this);
        // The listener must already be stored under SDKUtils.TAG_FRAGMENT, because it is cast here
        // and called from the home button; if the stored object has another type, the cast throws
        // ClassCastException.
        iBtnCallListener = (IBtnCallListener) StoreSearchResult.getInstance().getResult(SDKUtils.TAG_FRAGMENT);
        payResult.setText("支付成功！");
        // Unlike PayFailActivity, this extra is a plain string, which PayMethodActivity sends when
        // the status is "9000".
        orderCode = getIntent().getStringExtra("orderCode");//需要从上一个页面获得
        oi_status.setText(orderCode);//订单号
        mapInfo = new SpUtil(this).readDataFromSharedPreferences();//本地保存的登录信息
        token = (String) mapInfo.get("token");
        map.put("token", token);
        map.put("orderCode", orderCode);//需要从上一个页面获得
        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_GET_ADDRESS);//请求订单收货地址
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }
    /**
     * 简单的实现点击事件
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_successOrNot://返回首页
                Common.startActivty(this, MainActivity.class);
                finish();
                // finish does not end this method, so the listener still runs after MainActivity
                // has been started and this screen has been marked to close.
                iBtnCallListener.transferMsg(0);
                break;
            case R.id.check_order://查看订单
                Common.startActivty(this, MyOrderActivity.class);
                finish();
                break;
            // Any other clicked view closes the screen without notifying the listener.
            default:
                finish();
                break;
        }
    }

    @Override
    public void getDataCallBack(String data) {
    }

    @Override
    public void getIOAuthCallBack(String data) {
        try {
            // Null replies are ignored; a reply without "code" or "data" raises JSONException and
            // shows the toast.
            if (null != data) {
                JSONObject object = new JSONObject(data);
                String code = object.getString("code");
                if ("200".equals(code)) {
                    AddressList.Data.DataList address = JsonUtil.parse(object.getString("data"), AddressList.Data.DataList.class);
                    if (address != null){
                        pay_address.setText(address.getProvinceName() + address.getCityName() + address.getDistrictName() + address.getDetailAddress());
                        // getPhone takes priority over getTelPhone; if both are null the layout's
                        // phone text stays.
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
