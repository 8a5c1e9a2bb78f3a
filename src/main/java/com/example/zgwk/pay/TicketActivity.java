/*
 * Collects a bill head and bill content for one shop and hands them back through the shared
 * StoreSearchResult store. onCreate reads the shop id from the "ticket" extra. The confirm button
 * stores the two texts under that id and closes the screen; any other button closes it without
 * storing anything.
 */
package com.example.zgwk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TicketActivity extends Activity {
    @ViewInject(R.id.etBillHead)
    private TextView etBillHead;
    @ViewInject(R.id.etBillContent)
    private TextView etBillContent;
    @ViewInject(R.id.tvBillType)
    private TextView tvBillType;


    private String shopId;
    private String billHead;
    private String billContent;

    /**
     * 继承Activity类重写的第一个方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ticket);
        ViewUtils.inject(this);
        // shopId becomes the key that onClick stores under; it is null if the extra is missing.
        shopId = getIntent().getStringExtra("ticket");//店铺id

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
        if (v.getId() == R.id.btnConfirmTicket) {
            billHead = etBillHead.getText().toString();
            billContent = etBillContent.getText().toString();
            // Both fields are joined with a colon, so head "Head" and content "Text" are stored as
            // "Head:Text".
            StoreSearchResult.getInstance().putResult(shopId, billHead +":"+ billContent);
            finish();
        } else {
            finish();
        }

    }

}
