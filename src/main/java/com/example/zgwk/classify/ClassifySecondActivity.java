/*
 * Shows the second-level list for one of three filter groups, chosen by the incoming "position"
 * extra: 0 is all categories, 1 is brands and 2 is activities. The category JSON comes from the
 * "goodsFilter" entry of StoreSearchResult when it is present. Otherwise AppJsonFileReader reads
 * it on a background AsyncTask. In both cases putClassify fills the list. A tap in group 0 opens
 * ClassifyLastActivity with the same JSON. A tap in group 1 or 2 writes the chosen id and name
 * into StoreSearchResult and finishes.
 */
package com.example.zgwk.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.entity.Classify;
import com.example.zgwk.utils.AppJsonFileReader;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.StoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类界面
 */

public class ClassifySecondActivity extends Activity {
    ImageView ivBack;
    LinearLayout llVisibleOrGone;
    TextView tvTitle;
    Classify classify;
    List<Classify.Data> dataList;
    List<Classify.Data.FirstType> firstTypeList;
    List<String> listStr = new ArrayList<String>();
    ListView lv;
    int position;
    StoreSearchResult result;
    private ClassifyAdapter adapter;
    private String jsonStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_classify_second);
        // Defaults to 4 when the extra is absent. getInfo sets firstTypeList only for positions 0,
        // 1 and 2.
        position = getIntent().getIntExtra("position", 4);
        result = StoreSearchResult.getInstance();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    /**
     * 分类
     */
    private void getInfo(int position) {
        // The Data entry index equals the position. For example, position 1 reads dataList.get(1),
        // the brand group.
        switch (position) {
            case 0: //全部分类
                firstTypeList = dataList.get(0).getList();
                break;
            case 1: //查找品牌
                firstTypeList = dataList.get(1).getList();
                break;
            case 2://查找活动
                firstTypeList = dataList.get(2).getList();
                break;
        }
    }

    /**
     * 初始化
     */

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lv = (ListView) findViewById(R.id.lv_first_classify);
        ivBack = (ImageView) findViewById(R.id.ivBackToSearch);

        //查看缓存
        jsonStr = (String) StoreSearchResult.getInstance().getResult("goodsFilter");
        if (jsonStr == null) { //无缓存，读取Json文件
            // Reading and parsing the file run off the main thread. The views are touched only in
            // onPostExecute, which runs on the main thread.
            new AsyncTask<String, Void, Classify>() {
                @Override
                protected Classify doInBackground(String... arg0) {
                    // The text is kept in the field because a tap in group 0 forwards it to
                    // ClassifyLastActivity as "jsonStr".
                    jsonStr = AppJsonFileReader.getJson(ClassifySecondActivity.this);
                    classify = JsonUtil.parse(jsonStr,Classify.class);
                    return classify;
                }
                @Override
                protected void onPostExecute(Classify classify) {
                    putClassify(classify);
                }
            }.execute();
        } else { //存在缓存,直接显示界面
            classify = JsonUtil.parse(jsonStr,Classify.class);
            putClassify(classify);
        }
    }

    /**
     * Needs init to have looked up tvTitle and lv first, because it sets the title and attaches
     * the adapter and listener here.
     */
    private void putClassify(Classify classify){
        dataList = classify.getData().getDataList();
        // The title is the name of the Data entry at the same index as the position.
        String title = dataList.get(position).getName();
        tvTitle.setText(title);
        getInfo(position);
        // listStr is appended to without being cleared. This is correct only because putClassify
        // runs once per onCreate.
        for (int i = 0; i < firstTypeList.size(); i++) {
            listStr.add(firstTypeList.get(i).getName());
        }

        // Only the all-categories group builds its adapter with the false flag.
        if (position == 0) {
            adapter = new ClassifyAdapter(listStr, false, this);
        } else {
            adapter = new ClassifyAdapter(listStr, true, this);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // index is sent as "second" and indexes the FirstType list of Data entry 0 in
                // ClassifyLastActivity.
                if (position == 0) { //全部分类点击跳转到三级分类界面
                    Intent intent
 = new Intent(ClassifySecondActivity.this, ClassifyLastActivity.class);
                    intent.putExtra("seconds", firstTypeList.get(index).getName());
                    intent.putExtra("second", index);
                    intent.putExtra("jsonStr", jsonStr);
                    startActivity(intent);

                } else if(position == 1){ //查询品牌
                    // The brand id is stored as a string. The activity id below is stored as
                    // whatever value getId returns.
                    result.putResult("brand", ""+firstTypeList.get(index).getId());
                    result.putResult("brandName",firstTypeList.get(index).getName());
                    finish();
                }else {                     //查询活动
                    result.putResult("act", firstTypeList.get(index).getId());
                    result.putResult("actName",firstTypeList.get(index).getName());
                    finish();
                }
            }
        });
    }

    /**
     * Every click bound to this method just closes the screen.
     */
    public void onClick(View v){
        finish();
    }
}
