/*
 * Lists the third-level categories under one second-level entry of the all-categories group and
 * records the one the user picks as the goods filter. ClassifySecondActivity passes in the list
 * index ("second"), the title ("seconds") and the raw JSON ("jsonStr"). This screen parses the
 * JSON again. On a tap it stores the name, the parent id and the item's own id in
 * StoreSearchResult, then starts ClassifyFirstActivity.
 */
package com.example.zgwk.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.entity.Classify;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.StoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品二级分类结果界面
 */

public class ClassifyLastActivity extends Activity {

    private TextView tvTitle;
    private ListView lvLastClassify;
    private List<String> lightNames = new ArrayList<String>();
    private ClassifyAdapter adapter;
    private int position;
    private String jsonStr;
    private String title;
    private Classify classify;
    private List<Classify.LastType> lastClassifyList;
    private StoreSearchResult result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_classify_last);
        result = StoreSearchResult.getInstance();
        Intent intent = getIntent();
        // Defaults to 999 when the extra is absent. The value is used directly as a list index
        // when the JSON is read.
        position = intent.getIntExtra("second",999);
        title = intent.getStringExtra("seconds");
        jsonStr = intent.getStringExtra("jsonStr");
        tvTitle = (TextView) findViewById(R.id.tvLastClassifyTitle);
        tvTitle.setText(title);
        lvLastClassify = (ListView) findViewById(R.id.lvLastClassify);
        lvLastClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The index matches both lightNames and lastClassifyList because both lists are
                // filled in the same order. Ids are turned into strings by concatenating them with
                // an empty string, so a parent id of 12 is stored as "12".
                result.putResult("name", lightNames.get(index));
                result.putResult("fir",""+lastClassifyList.get(index).getParentId());
                result.putResult("sec", ""+ lastClassifyList.get(index).getId());
                Common.startActivty(ClassifyLastActivity.this, ClassifyFirstActivity.class);
            }
        });
        // Data entry 0 is always read here, the same all-categories group that
        // ClassifySecondActivity shows for position 0.
        classify = JsonUtil.parse(jsonStr,Classify.class);
        //classify json结构：classify->Data[]->FirstType[]->LastType[]
        lastClassifyList = classify.getData().getDataList().get(0).getList().get(position).getList();

        for (int i = 0; i < lastClassifyList.size(); i++) {
            lightNames.add(lastClassifyList.get(i).getName());
        }
        // Brand and activity lists in ClassifySecondActivity also pass true; only its
        // all-categories list passes false.
        adapter = new ClassifyAdapter(lightNames, true, this);
        lvLastClassify.setAdapter(adapter);
    }



    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    /**
     * Every click bound to this method just closes the screen.
     */
    public void onClick(View v){
        finish();
    }
}
