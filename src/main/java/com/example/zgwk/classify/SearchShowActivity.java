/*
 * Takes a search keyword and stores it in StoreSearchResult as either a shop search or a goods
 * search, then closes. A toggle image switches between the two modes. Each click raises
 * clickCount, and its parity decides both the mode and the image shown. Both the keyboard's search
 * action and the search text call choice, which writes the keys for the current mode and clears
 * the other mode's marker.
 */
package com.example.zgwk.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.StoreSearchResult;

/**
 * 搜索结果页面
 */

public class SearchShowActivity extends Activity implements View.OnClickListener {

    ImageView ivBackToSearch, ivGoods_Store;
    TextView tvSearch;
    ListView storeList;
    /**
     * Count of mode-toggle clicks. choiceGoodsOrStore(clickCount) gives 0 for store search and 1
     * for goods search, so starting at 0 means store search.

     */
    int clickCount = 0;
    /**
     * Row position of the last tapped storeList item.
     */
    int storeId = 0;
    EditText etSearchResult;
    LinearLayout llStoreList;
    String goodsKeyWord;

    StoreSearchResult result;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_show);
        // Inflated with no parent so that init can attach this activity as the click handler of
        // its ll_item_store layout.
        View view = LayoutInflater.from(this).inflate(R.layout.item_store_list,null);
        result = StoreSearchResult.getInstance();
        init(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    /**
     * 初始化
     */
    private void init(View view) {
        ivBackToSearch = (ImageView) findViewById(R.id.ivBackToSearch);
        ivGoods_Store = (ImageView) findViewById(R.id.ivGoods_Store);
        tvSearch = (TextView) findViewById(R.id.tvSearchGS);
        etSearchResult = (EditText) findViewById(R.id.etSearchResult);
        etSearchResult.requestFocus();
        etSearchResult.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false lets the editor also run its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goodsKeyWord = etSearchResult.getText().toString();
                    choice();
                }
                return false;
            }
        });
        storeList = (ListView) findViewById(R.id.lv_store_list);
        ivBackToSearch.setOnClickListener(this);
        ivGoods_Store.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                storeId = position;
            }
        });
        llStoreList = (LinearLayout) view.findViewById(R.id.ll_item_store);
        llStoreList.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyword is read on every click before the switch, so choice always uses the current
        // text.
        goodsKeyWord = etSearchResult.getText().toString();
        switch (view.getId()) {
            case R.id.ivBackToSearch:
                finish();
                break;
            case R.id.ivGoods_Store:
                clickCount++;
                // The toggle's layout params are reset to wrap content on every click, so its size
                // follows the new background drawable.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ivGoods_Store.setLayoutParams(params);
                // Worked example: after one click the count is 1, which gives 1 and the goods
                // image. A second click makes the count 2, which gives 0 and the shop image.
                if (choiceGoodsOrStore(clickCount) == 1) {
                    ivGoods_Store.setBackgroundResource(R.drawable.goods);
                } else {
                    ivGoods_Store.setBackgroundResource(R.drawable.shop);
                }
                break;
            case R.id.tvSearchGS:
                choice();
                break;
            case R.id.ll_item_store:
                Intent intent = new Intent(this,StoreActivity.class);
                intent.putExtra("storeName",1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 确定搜索的是商品还是店铺
     */
    private void choice() {
        // Shop mode stores the marker "shops" and puts the keyword under "shop". Goods mode stores
        // the marker "good" and puts the keyword under "goods". Each branch nulls the other mode's
        // marker, so after this call only one marker is set.
        if (choiceGoodsOrStore(clickCount) == 0) {
            result.putResult("shops", "shops");
            result.putResult("shop",goodsKeyWord);
            result.putResult("good",null);
        } else {
            result.putResult("shops", null);
            result.putResult("good","good");
            result.putResult("goods",goodsKeyWord);
        }
        finish();
    }

    /**
     * Returns 0 for even counts and 1 for odd counts. For example, three clicks give 1, which is
     * goods mode.
     */
    private int choiceGoodsOrStore(int count) {
        return count % 2;
    }


    class CustomBaseAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            return null;
        }

    }
}
