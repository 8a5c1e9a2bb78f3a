/*
 * User centre tab in which each entry opens a matching activity, and the shipping-address entry
 * also clears the order flag so that screen opens in plain list mode. Each time the view is
 * created it reads the stored token and, if IsLogin reports no login, starts LoginActivity. It
 * still builds and returns the view, so the tab remains behind the login screen.
 */
package com.example.zgwk.userInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.IsLogin;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;

import java.util.HashMap;
import java.util.Map;

//用户中心页面
public class UserInfoFragment extends Fragment implements View.OnClickListener {


    private TextView tvUserMessage;
    private TextView tvUserAddress;
    private TextView tvUserOrder;
    private TextView tvUserSet;
    private TextView tvFeedback;
    private TextView tvAboutApp;

    /**
     * Replaced by the map read in onCreateView; the initial empty map is never read.
     */
    private Map<String, Object> mapToken = new HashMap<>();
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //判断是否是第一次登陆     读取本地文件
        SpUtil spUtil = new SpUtil(getActivity());
        mapToken = spUtil.readDataFromSharedPreferences();
        token = (String) mapToken.get("token");
        // The check runs on every onCreateView, so returning to this tab after its view was
        // destroyed checks again; clicks on the entries are not checked.
        if (IsLogin.isNotLoggedIn(token)) {

            //直接跳转到登陆界面
            Common.startActivty(getActivity(), LoginActivity.class);
        }

        // Inflated after the login check, whether or not LoginActivity was started.
        View view = inflater.inflate(R.layout.fragment_userinfo, null);

        init(view);
        return view;
    }

    /**
     * Each entry's click goes to onClick below, which tells the entries apart by view id.
     */
    private void init(View view) {
        //我的订单
        tvUserOrder = (TextView) view.findViewById(R.id.tvUserOrder);
        tvUserOrder.setOnClickListener(this);
        // 完善资料
        tvUserMessage = (TextView) view.findViewById(R.id.tvUserMessage);
        tvUserMessage.setOnClickListener(this);

        //收货地址
        tvUserAddress = (TextView) view.findViewById(R.id.tvUserAddress);
        tvUserAddress.setOnClickListener(this);

        //设置中心
        tvUserSet = (TextView) view.findViewById(R.id.tvSet);
        tvUserSet.setOnClickListener(this);

        //意见反馈
        tvFeedback = (TextView) view.findViewById(R.id.tvFeedback);
        tvFeedback.setOnClickListener(this);

        //关于软件
        tvAboutApp = (TextView) view.findViewById(R.id.tvAboutApp);
        tvAboutApp.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //我的订单
            case R.id.tvUserOrder:
                Common.startActivty(getActivity(), MyOrderActivity.class);
                break;

            //完善资料
            case R.id.tvUserMessage:
                Common.startActivty(getActivity(), EditUserInfoActivity.class);
                break;


            //收获地址
            case R.id.tvUserAddress:
                // The new activity's onCreate runs only after this click handler returns, so the
                // null stored on the next line is what ShoppingAddressActivity reads as its flag,
                // turning off the pick-and-return behaviour.
                Common.startActivty(getActivity(), ShoppingAddressActivity.class);
                //清空id为"USERORORDER"的值，表明是从个人中心跳转到ShoppingAddressActivity
                StoreSearchResult.getInstance().putResult(SDKUtils.TAG_USER_ORDER, null);
                break;


            //设置中心
            case R.id.tvSet:
                Common.startActivty(getActivity(), SettingActivity.class);
                break;

            //意见反馈
            case R.id.tvFeedback:
                Common.startActivty(getActivity(), FeedbackActivity.class);
                break;

            //关于软件
            case R.id.tvAboutApp:
                Common.startActivty(getActivity(), UpdateActivity.class);
                break;

            default:
                break;
        }

    }
}
