/*
 * Shows the filter choices held in the StoreSearchResult singleton (goods name, brand name and
 * activity name) and lets the user change them. Each row opens ClassifySecondActivity with a
 * position of 0, 1 or 2. That screen and ClassifyLastActivity write the choices back into the
 * singleton, and onStart reads them again each time this screen becomes visible. Reset empties the
 * shared entries, and confirm stores a type marker and closes the screen.
 */
package com.example.zgwk.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.StoreSearchResult;

/**
 * 商品分类，查找品牌，活动界面
 */

public class ClassifyFirstActivity extends Activity {

    TextView tvClassifyAll;
    TextView tvClassifyAct;
    TextView tvClassifyBrand;
    ImageView ivBack;
    Button btnConfirm;
    Button btnReset;
    /**
     * Last chosen row: 0 is all categories, 1 is brand and 2 is activity. It is sent as the
     * "position" extra.
     */
    int position = 0;
    StoreSearchResult result;
    String brand;   //品牌
    String act;     //活动
    String goodsName;//商品名


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_classify);
        result = StoreSearchResult.getInstance();
        tvClassifyAll = (TextView) findViewById(R.id.tvClassifyAll);
        tvClassifyAct = (TextView) findViewById(R.id.tvClassifyact);
        tvClassifyBrand = (TextView) findViewById(R.id.tvClassifyBrand);
        // All three labels start hidden. onStart shows only the ones whose key holds a value.
        tvClassifyAct.setVisibility(View.GONE);
        tvClassifyAll.setVisibility(View.GONE);
        tvClassifyBrand.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Labels are only ever shown here, never hidden again. Hiding happens only on reset.
        brand = (String) result.getResult("brandName");
        if (brand != null) {
            tvClassifyBrand.setVisibility(View.VISIBLE);
            tvClassifyBrand.setText(brand);
        }
        act = (String) result.getResult("actName");
        if (act != null) {
            tvClassifyAct.setVisibility(View.VISIBLE);
            tvClassifyAct.setText(act);
        }
        goodsName = (String) result.getResult("name");
        if (goodsName != null) {
            tvClassifyAll.setVisibility(View.VISIBLE);
            tvClassifyAll.setText(goodsName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    /**
     * 页面切换跳转
     */
    private void init(int position) {
        Intent intent = new Intent(this, ClassifySecondActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Any view id not listed below, including the back arrow, also just finishes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlClassifyAll:
                position = 0;
                init(position);
                break;
            case R.id.rlClassifyBrand:
                position = 1;
                init(position);
                break;
            case R.id.rlClassifyAct:
                position = 2;
                init(position);
                break;
            case R.id.btn_reset:
                // INVISIBLE keeps the labels' space in the layout, unlike the GONE used in
                // onCreate.
                tvClassifyAll.setVisibility(View.INVISIBLE);
                tvClassifyAll.setText(null);
                tvClassifyAct.setVisibility(View.INVISIBLE);
                tvClassifyAct.setText(null);
                tvClassifyBrand.setVisibility(View.INVISIBLE);
                tvClassifyBrand.setText(null);
                // The static resultMap is cleared directly. After that, each listed key is written
                // as null through putResult.
                StoreSearchResult.resultMap.clear();
                result.putResult("name", null);
                result.putResult("brand", null);
                result.putResult("fir", null);
                result.putResult("sec", null);
                result.putResult("act", null);
                result.putResult("goods", null);
                result.putResult("shop", null);
                result.putResult("good", null);
                result.putResult("shops", null);
                break;
            case R.id.btn_confirm:
                // Confirm nulls "good" and "shops", which are the keys SearchShowActivity sets for
                // a keyword search, before closing.
                result.putResult("type", "type");
                result.putResult("good", null);
                result.putResult("shops", null);
                finish();
                break;
            case R.id.ivBackToSearch:
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
