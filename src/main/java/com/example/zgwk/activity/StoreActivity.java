/*
 * Shop screen: onCreate reads shopId, takes back any restored pages by their "store" tags and
 * shows page 0. Radio changes go to showPage, which hides the other pages, adds or shows the
 * chosen one and records it in current. StoreShouYeFragment reports the shop through callbackFun1,
 * which fills the title and picture and sets the phone used by the call button.
 */
package com.example.zgwk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.fragment.StoreAboutUsFragment;
import com.example.zgwk.fragment.StoreAllFragment;
import com.example.zgwk.fragment.StoreShouYeFragment;
import com.example.zgwk.utils.ConnNet;
import com.example.zgwk.utils.FragmentCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * A shop: its home page, all its goods and its "about us" page in llFragments. Callers pass
 * "shopId" as a String or as an int. Each page is added the first time its tab is chosen and is
 * then only shown or hidden; the home page loads first, and "about us" reads the link it leaves.
 */
public class StoreActivity extends FragmentActivity implements FragmentCallBack,
        RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.tvhsopTitle)
    TextView tvShopTitle;
    @ViewInject(R.id.ivstorePic)
    ImageView ivstorePic;
    @ViewInject(R.id.radiogrouop)
    RadioGroup radioGroup;

    /**
     * String.valueOf turns an int extra 12 into "12"; a missing key gives the text "null", and
     * missing extras throw.
     */
    private String shopId;
    /**
     * null until callbackFun1 has run.
     */
    private String phone;
    private Fragment[] fragments = new Fragment[3];
    /**
     * -1 means no page is shown yet, so the first showPage(0) is not skipped; after recreation it
     * is -1 again, so restored pages are hidden and shown afresh.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_store);
        ViewUtils.inject(this);
        shopId = String.valueOf(getIntent().getExtras().get("shopId"));
        if (savedInstanceState != null) {
            // Without this, showPage would add second copies next to the fragments the manager
            // restored under the same tags.
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("store" + i);
            }
        }
        // Checked before the listener is attached, so this does not reach onCheckedChanged; the
        // page is shown by the call below.
        radioGroup.check(R.id.rb_store_shouye);
        radioGroup.setOnCheckedChangeListener(this);
        showPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_store_shouye:
                showPage(0);
                break;
            case R.id.rb_store_all:
                showPage(1);
                break;
            case R.id.rb_store_detail:
                showPage(2);
                break;
            default:
                break;
        }
    }

    private void showPage(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createPage(index);
            // Arguments are set only on a new page, before it is added; restored pages keep the
            // ones they were saved with.
            Bundle args = new Bundle();
            args.putString("shopId", shopId);
            fragments[index].setArguments(args);
            ft.add(R.id.llFragments, fragments[index], "store" + index);
        } else {
            ft.show(fragments[index]);
        }
        ft.commit();
        current = index;
    }

    private Fragment createPage(int index) {
        switch (index) {
            case 1:
                return new StoreAllFragment();
            case 2:
                return new StoreAboutUsFragment();
            default:
                return new StoreShouYeFragment();
        }
    }

    @OnClick(R.id.ivCallBoss)
    public void onClick(View v) {
        // Until the shop has loaded, phone is null and only the toast shows.
        if (phone != null) {
            ConnNet.showTel(this, phone);
        } else {
            Toast.makeText(this, "店家较懒未上传联系方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From StoreShouYeFragment once the shop is loaded: "shopInfo" holds phone, shop name and
     * picture path, in that order.
     */
    @Override
    public void callbackFun1(Bundle args_1) {
        // A missing array, or one with fewer than three entries, throws here.
        String[] shopInfo = args_1.getStringArray("shopInfo");
        phone = shopInfo[0];
        tvShopTitle.setText(shopInfo[1]);
        ImgLoaderUtil.getBitmap(ivstorePic, this, 75, 30, "http://image.mall.example/" + shopInfo[2]);
    }

    /**
     * Left empty; the shop data comes in through callbackFun1.
     */
    @Override
    public void callbackFun2(Bundle args_2) {

    }
}
