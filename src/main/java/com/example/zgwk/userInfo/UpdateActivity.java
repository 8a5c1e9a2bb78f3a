/*
 * Shows the about and update screen: the back icon closes it, and the update entry compares the
 * installed version with a fixed latest version through Common.isNeedUpdate, then reports the
 * result in a toast. Both clicks are bound by xUtils from the @OnClick annotation when
 * ViewUtils.inject runs in onCreate.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//关于软件更新的界面
public class UpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Named ivBack but injected from the view with id ivFeedbackToMy, which onClick treats as the
     * back control.
     */
    @ViewInject(R.id.ivFeedbackToMy)
    ImageView ivBack;
    @ViewInject(R.id.updataApp)
    TextView updataApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @Override
    @OnClick({R.id.ivFeedbackToMy, R.id.updataApp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivFeedbackToMy:
                finish();
                break;
            case R.id.updataApp:
                // isNeedUpdate reads the installed version from the package info and compares it
                // with this fixed string, the newest version this screen knows of.
                String latestVersion="1.0";
               // Either outcome only shows a toast; nothing is downloaded or opened here.
               boolean isUpdata= Common.isNeedUpdate(this,latestVersion);
                if (!isUpdata){
                    Toast.makeText(this, "当前版本已是最新版本", Toast.LENGTH_SHORT).show();
                }else{
                    //需要更新
                    Toast.makeText(this, "需要更新", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
