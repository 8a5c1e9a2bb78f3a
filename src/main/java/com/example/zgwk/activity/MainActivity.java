package com.example.zgwk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.zgwk.R;
import com.example.zgwk.fragment.FirstFragment;
import com.example.zgwk.fragment.SearchGoodsFragment;
import com.example.zgwk.fragment.ShoppingCartFragment;
import com.example.zgwk.userInfo.UserInfoFragment;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The launcher: four tabs (home, search, cart, me) in realtabcontent. Each fragment is created
 * once; switching detaches the old tab and attaches the new one, so the fragment object keeps its
 * fields while its view is rebuilt and only the shown tab is resumed.
 */
public class MainActivity extends FragmentActivity implements IBtnCallListener {

    @ViewInject(R.id.iv_menu_0)
    ImageView ivMenu0;
    @ViewInject(R.id.iv_menu_1)
    ImageView ivMenu1;
    @ViewInject(R.id.iv_menu_2)
    ImageView ivMenu2;
    @ViewInject(R.id.iv_menu_3)
    ImageView ivMenu3;

    private ImageView[] icons;
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        icons = new ImageView[]{ivMenu0, ivMenu1, ivMenu2, ivMenu3};
        if (savedInstanceState != null) {
            // The fragment manager has restored the tabs; reuse them instead of adding new ones.
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = fm.findFragmentByTag(tabTag(i));
            }
        }
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingActivity and PaySuccessActivity read this to switch tabs; it is put again on each
        // return, since the category filter's reset clears the shared map.
        StoreSearchResult.getInstance().putResult(SDKUtils.TAG_FRAGMENT, this);
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (StoreSearchResult.getInstance().getResult(SDKUtils.TAG_FRAGMENT) == this) {
            StoreSearchResult.getInstance().putResult(SDKUtils.TAG_FRAGMENT, null);
        }
    }

    @OnClick({R.id.ll_menu0, R.id.ll_menu1, R.id.ll_menu2, R.id.ll_menu3})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu0:
                showTab(0);
                break;
            case R.id.ll_menu1:
                showTab(1);
                break;
            case R.id.ll_menu2:
                showTab(2);
                break;
            case R.id.ll_menu3:
                showTab(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void transferMsg(int msg) {
        showTab(msg);
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                continue;
            }
            if (fragments[i] != null) {
                ft.detach(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            ft.add(R.id.realtabcontent, fragments[index], tabTag(index));
        } else {
            ft.attach(fragments[index]);
        }
        // Settings and the payment screen switch tabs while this activity is stopped.
        ft.commitAllowingStateLoss();
        for (int i = 0; i < icons.length; i++) {
            icons[i].setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new SearchGoodsFragment();
            case 2:
                return new ShoppingCartFragment();
            case 3:
                return new UserInfoFragment();
            default:
                return new FirstFragment();
        }
    }

    private String tabTag(int index) {
        return "tab" + index;
    }
}
