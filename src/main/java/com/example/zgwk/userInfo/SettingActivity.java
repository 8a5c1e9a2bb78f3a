/*
 * Settings hub that opens the change-password and change-phone screens and handles logout. Logout
 * saves null through SpUtil and calls transferMsg(0) on the listener stored under
 * SDKUtils.TAG_FRAGMENT. It then closes the screen and ends the analytics profile session.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

//设置中心界面
public class SettingActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tvSetPassword)
    TextView tvSetPassword;
    @ViewInject(R.id.tvSetPhone)
    TextView tvSetPhone;
    @ViewInject(R.id.btnLogOut)
    TextView btnLogOut;

    private SpUtil spUtil;
    private IBtnCallListener iBtnCallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        spUtil = new SpUtil(this);

        tvSetPassword.setOnClickListener(this);
        tvSetPhone.setOnClickListener(this);
        // Fetched from the shared StoreSearchResult registry, so an IBtnCallListener must have
        // been stored under this tag before this screen opens; the logout branch needs it to be
        // non-null.
        iBtnCallListener = (IBtnCallListener) StoreSearchResult.getInstance().getResult(SDKUtils.TAG_FRAGMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //修改密码
            case R.id.tvSetPassword:
                Common.startActivty(this, RePswActivity.class);
                break;

            //变更绑定号码
            case R.id.tvSetPhone:
                Common.startActivty(this, AlterPhoneActivity.class);
                break;

            // Order matters here: the stored data is reset and the listener told before the screen
            // closes.
            case R.id.btnLogOut:
                Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                //注销后清空sp文件
                spUtil.saveDataToSharedPreferences(null);
                iBtnCallListener.transferMsg(0);
                finish();

                // finish only schedules the activity to close, so this analytics sign-off still
                // runs after it.
                MobclickAgent.onProfileSignOff();
                break;

            // Any other clicked view routed here closes the screen.
            default:
                finish();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }
}
