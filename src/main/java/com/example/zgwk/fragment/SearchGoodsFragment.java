/*
 * Shows product or shop search results in one fragment, swapping a goods grid or a shop list into
 * a single frame. Other screens choose the mode through the shared StoreSearchResult store:
 * onCreateView clears its "good", "shops" and "type" entries, and onResume starts a goods search,
 * a shop search, a sidebar-filtered goods search or an unfiltered goods search, depending on which
 * entry was set. Every request is sent with the one parameter map, and its "pageNo", "sortCode"
 * and filter keys are rewritten before each call. getIOAuthCallBack treats responses prefixed
 * "2222:" as shops and the rest as goods. getDataCallBack uses goodsOrShop and refreshOrLoad to
 * replace the shown page or append to it.
 */
package com.example.zgwk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.adapters.CustomGoodsAdapter;
import com.example.zgwk.adapters.CustomShopsAdapter;
import com.example.zgwk.classify.ClassifyFirstActivity;
import com.example.zgwk.classify.SearchShowActivity;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Root;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.view.CustomGirdView;
import com.example.zgwk.view.CustomListView;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsFragment extends Fragment implements IOAuthCallBack, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    RadioGroup group;
    RequestParams params;

    CustomGirdView gvGoodsList;

    Button rbCheck;
    RadioButton rbPrice;
    RadioButton rbSeldCount;
    RadioButton rbZHPX;

    /**
     * Holds the latest page of goods parsed by either callback; onLoadMore folds it into
     * loadgoodsList.
     */
    List<Goods> goodsList;
    CustomGoodsAdapter adapter;
    CustomShopsAdapter shopAdapter;
    /**
     * Shared store through which other screens pass the search mode, the search text and the
     * sidebar filters.
     */
    StoreSearchResult result;
    private String goods;
    private String shop;
    /**
     * Server-side total, set only by getIOAuthCallBack; onLoadMore stops paging once loadgoodsList
     * reaches it.
     */
    private int goodsTotalCount;

    /**
     * Request parameters reused by every request, so a key stays until it is overwritten or
     * removed.
     */
    Map<String, String> map;

    List<CartData.Data.DataList> shopList = new ArrayList<CartData.Data.DataList>();
    CustomListView gvShopList;
    ImageView ivLoadFail;
    FrameLayout llGoodsOrShop;
    RelativeLayout llvisibleOrgone;
    TextView etSearch;
    ImageView imageTag;

    /**
     * Pages gathered so far during pull-to-refresh paging; this list, not goodsList, backs the
     * grid after a load more.
     */
    List<Goods> loadgoodsList = new ArrayList<Goods>();
    List<CartData.Data.DataList> loadshopList = new ArrayList<CartData.Data.DataList>();
    private String brandId;
    private String fir;
    private String sec;
    private int actCode = 0;


    /**
     * Price sort direction: true after a click that picked sortCode "2", false after one that
     * picked "3" or before any price click.
     */
    Boolean flag = false;

    private PullToRefreshLayout pull;

    /**
     * "0" comes from rbZHPX, "1" from rbSeldCount, and "2" and "3" alternate on price clicks.
     */
    private String sortCode = "0";
    /**
     * False for a refresh or a new first page, true for load more; getDataCallBack uses it to
     * replace or append and to pick which finish call to make.
     */
    private boolean refreshOrLoad;
    /**
     * Current page number, mirrored into "pageNo" each time it changes.
     */
    private int count = 1;
    private int shopsTotalCount;
    /**
     * 1 for goods, 2 for shops; selects the URL in MyListener and the parser in getDataCallBack.
     */
    private int goodsOrShop = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_goods, null);
        // Clearing the three mode keys means a first onResume falls through to the unfiltered
        // goods search unless another screen sets a key in between.
        result = StoreSearchResult.getInstance();
        result.putResult("good", null);
        result.putResult("shops", null);
        result.putResult("type", null);
        // init must run before onResume, because onResume writes to the map that init creates.
        init(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pull.setOnRefreshListener(new MyListener());
    }

    @Override
    public void onResume() {
        // Each branch shows its search from page 1 again, without the pages gathered before.
        count = 1;
        map.put("pageNo", "" + count);
        loadgoodsList = new ArrayList<Goods>();
        loadshopList = new ArrayList<CartData.Data.DataList>();
        // The entries are checked in order: good, then shops, then type, and the first one that is
        // not null wins.
        if (result.getResult("good") != null) {// 判断输入搜索条件是商铺还是商品，显示模糊搜索商品
            goodsOrShop = 1;
            llvisibleOrgone.setVisibility(View.VISIBLE);
            goods = (String) result.getResult("goods");
            etSearch.setText(goods);
            llGoodsOrShop.removeAllViews();
            llGoodsOrShop.addView(gvGoodsList);
            // clearCheck followed by setChecked makes onCheckedChanged fire for rbZHPX even if it
            // was already checked, and that handler sends the goods request with sortCode "0".
            group.clearCheck();
            rbZHPX.setChecked(true);
        } else if (result.getResult("shops") != null) {// 显示模糊搜索商铺
            goodsOrShop = 2;
            // Hides the sort bar, because the shop search has no sort options.
            llvisibleOrgone.setVisibility(View.GONE);
            llGoodsOrShop.removeAllViews();
            shop = (String) result.getResult("shop");
            etSearch.setText(shop);
            map.put("shopName", shop);
            // The "2222:" tag lets getIOAuthCallBack tell this shop response apart from goods
            // responses.
            new CustomOkHttps(getActivity(), map, this, "2222:")
                    .execute(SDKUtils.URL_SEARCH_SHOPS);
        } else if (result.getResult("type") != null) {// 侧边栏跳转的搜索
            initSlidingMenu();
            group.clearCheck();
            rbZHPX.setChecked(true);
        } else {// 全部，初始化页面
            llGoodsOrShop.removeAllViews();
            llGoodsOrShop.addView(gvGoodsList);
            // Sends the map as it stands; on a fresh fragment it holds only sortCode "0", pageNo
            // "1" and pageSize "16".
            new CustomOkHttps(getActivity(), map, this).execute(SDKUtils.URL_SEARCH_GOODS);
        }
        super.onResume();

    }

    private void initSlidingMenu() {
        // These fields are copied into the map by searchGoods, which runs once the caller sets
        // rbZHPX checked.
        goods = (String) result.getResult("name");
        etSearch.setText(goods);
        brandId = (String) result.getResult("brand");
        fir = (String) result.getResult("fir");
        sec = (String) result.getResult("sec");
        // "act" is optional. 0 means no activity filter and makes searchGoods drop the key.
        if (result.getResult("act") != null) {
            // The "act" entry must be stored as an Integer, or this cast fails.
            actCode = (Integer) result.getResult("act");
        } else {
            actCode = 0;
        }
        llvisibleOrgone.setVisibility(View.VISIBLE);
        llGoodsOrShop.removeAllViews();
        llGoodsOrShop.addView(gvGoodsList);
    }

    private void init(View view) {
        map = new HashMap<String, String>();
        llGoodsOrShop = (FrameLayout) view.findViewById(R.id.llSearchFragments);
        llvisibleOrgone = (RelativeLayout) view.findViewById(R.id.llvisibleOrGone);
        gvGoodsList = (CustomGirdView) view.findViewById(R.id.gvGoodsList);
        gvShopList = (CustomListView) view.findViewById(R.id.gvShopList);
        group = (RadioGroup) view.findViewById(R.id.rbGroup);
        rbCheck = (Button) view.findViewById(R.id.rbCheck);
        rbCheck.setOnClickListener(this);
        rbPrice = (RadioButton) view.findViewById(R.id.rbPrice);
        rbPrice.setOnClickListener(this);
        rbSeldCount = (RadioButton) view.findViewById(R.id.rbSeldCount);
        rbZHPX = (RadioButton) view.findViewById(R.id.rbZHPX);
        etSearch = (TextView) view.findViewById(R.id.etSearch);
        etSearch.setOnClickListener(this);
        ivLoadFail = (ImageView) view.findViewById(R.id.ivLodeFail);
        imageTag = (ImageView) view.findViewById(R.id.imagePriceTag);
        imageTag.setOnClickListener(this);
        group.setOnCheckedChangeListener(this);
        goodsList = new ArrayList<Goods>();
        map.put("sortCode", sortCode);
        map.put("pageNo", "1");
        map.put("pageSize", "16");

    }

    @Override
    public void getIOAuthCallBack(String result) {
        if (result != null) {
            // The prefix is passed to JsonUtil.parse as well, and substring(5) strips it before
            // totalCount is read from data.listInfo.
            if ((result.substring(0, 5)).equals("2222:")) {
                CartData data = JsonUtil.parse(result, CartData.class, getActivity(), "2222:");
                if (data != null && data.getMsg() == null) {
                    shopList = data.getData().getDataList();
                    try {
                        shopsTotalCount = new JSONObject(result.substring(5)).getJSONObject("data")
                                .getJSONObject("listInfo").getInt("totalCount");
                    } catch (JSONException e) {
                        // If totalCount is missing, only a toast shows and the shop list still
                        // displays.
                        Toast.makeText(getActivity(), "未搜到你想要的店铺", Toast.LENGTH_SHORT).show();
                    }
                    if (shopList != null && shopList.size() > 0) {
                        showShopList(shopList);
                        llGoodsOrShop.removeAllViews();
                        llGoodsOrShop.addView(gvShopList);
                        ivLoadFail.setVisibility(View.GONE);
                        gvShopList.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "未搜到你想要的店铺", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), "未搜到你想要的店铺", Toast.LENGTH_SHORT).show();
                    ivLoadFail.setVisibility(View.VISIBLE);
                    gvShopList.setVisibility(View.GONE);
                }
            } else {
                Root data = JsonUtil.parse(result, Root.class, getActivity(), null);
                if (data != null && data.getMsg() == null) {
                    // The first page goes into goodsList alone; onLoadMore later adds it to
                    // loadgoodsList before asking for page 2.
                    goodsList = data.getData().getDataList();
                    goodsTotalCount = data.getData().getListInfo().getTotalCount();
                    if (goodsList.size() >= 1) {
                        adapter = new CustomGoodsAdapter(getActivity(), goodsList, gvGoodsList);
                        gvGoodsList.setAdapter(adapter);
                        ivLoadFail.setVisibility(View.GONE);
                        gvGoodsList.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "未搜到你想要的商品", Toast.LENGTH_SHORT).show();
                        ivLoadFail.setVisibility(View.VISIBLE);
                        gvGoodsList.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "未搜到你想要的商品", Toast.LENGTH_SHORT).show();
                    gvGoodsList.setVisibility(View.GONE);
                    ivLoadFail.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null response hides the goods grid even in shop mode.
            gvGoodsList.setVisibility(View.GONE);
            ivLoadFail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Every click resets paging to page 1 and clears the gathered goods, including clicks that
        // only open another screen.
        count = 1;
        map.put("pageNo", "" + count);
        loadgoodsList.clear();
        switch (v.getId()) {
            case R.id.etSearch:// 跳转搜索界面
                Common.startActivty(getActivity(), SearchShowActivity.class);
                // The frame is emptied before leaving; onResume adds the right view again on
                // return.
                llGoodsOrShop.removeAllViews();
                break;
            case R.id.rbCheck:// 跳转分类界面
                Common.startActivty(getActivity(), ClassifyFirstActivity.class);
                break;
            case R.id.rbPrice:
                // Example: after another sort button, onCheckedChanged sets flag false, so the
                // first price click gives "2" and the next click gives "3".
                if (flag) {// 切换价格排序方向
                    imageTag.setImageResource(R.drawable.jiabiao_down);
                    flag = false;
                    sortCode = "3";
                } else {
                    flag = true;
                    imageTag.setImageResource(R.drawable.jiabiao);
                    sortCode = "2";
                }
                searchGoods();
                break;

            // The price tag image lands here too, so tapping it only resets paging and sends no
            // request.
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        count = 1;
        map.put("pageNo", "" + count);
        loadgoodsList.clear();
        // A sort change always counts as a new first page, not a load more.
        refreshOrLoad = false;
        switch (checkedId) {
            case R.id.rbZHPX:
                sortCode = "0";
                imageTag.setImageResource(R.drawable.price_key);
                searchGoods();
                break;
            case R.id.rbSeldCount:
                sortCode = "1";
                imageTag.setImageResource(R.drawable.price_key);
                searchGoods();
                break;
            case R.id.rbPrice:
                // The click handler runs next, picks sortCode "2" and sends the one request.
                flag = false;
                break;
            // clearCheck in onResume reports a checkedId of -1 and ends up here, so it sends no
            // request.
            default:
                break;
        }

    }

    /**
     * Copies the current filter fields into the map and removes the keys of null or zero fields,
     * so filters from an earlier search are not sent.
     */
    private void searchGoods() {
        map.put("sortCode", sortCode);
        if (goods != null) {
            map.put("goodsName", goods);
        } else {
            map.remove("goodsName");
        }
        if (brandId != null) {
            map.put("brand", brandId);
        } else {
            map.remove("brand");
        }
        if (actCode != 0) {
            map.put("act", "" + actCode);
        } else {
            map.remove("act");
        }
        // fir is sent only together with sec. With fir set and sec null, both keys are removed.
        if (sec != null) {
            map.put("fir", fir);
            map.put("sec", sec);
        } else {
            map.remove("fir");
            map.remove("sec");
        }
        new CustomOkHttps(getActivity(), map, this).execute(SDKUtils.URL_SEARCH_GOODS);
    }


    private void showShopList(List<CartData.Data.DataList> shops) {
        shopAdapter = new CustomShopsAdapter(getActivity(), shops);
        gvShopList.setAdapter(shopAdapter);
    }

    @Override
    public void getDataCallBack(String result) {

        if (goodsOrShop == 1) {
            Root data = JsonUtil.parse(result, Root.class, getActivity(), null);
            if (data != null && data.getMsg() == null) {
                goodsList = data.getData().getDataList();
                // Load more appends the new page; a refresh makes the page itself the shown list.
                if (refreshOrLoad) {
                    loadgoodsList.addAll(goodsList);
                    pull.loadmoreFinish(0);
                } else {
                    loadgoodsList = goodsList;
                    pull.refreshFinish(0);

                }
                if (loadgoodsList.size() >= 1) {
                    adapter = new CustomGoodsAdapter(getActivity(), loadgoodsList, gvGoodsList);
                    gvGoodsList.setAdapter(adapter);
                }
            } else {
                // Rolls back the page number, so the next load more asks for the same page again.
                count--;
                if (refreshOrLoad) {
                    pull.loadmoreFinish(1);
                } else {
                    pull.refreshFinish(1);
                }
            }
        } else {
            CartData data = JsonUtil.parse(result, CartData.class, getActivity(), null);
            if (data != null && data.getMsg() == null) {
                shopList = data.getData().getDataList();
                if (refreshOrLoad) {
                    loadshopList.addAll(shopList);
                    pull.loadmoreFinish(0);
                } else {
                    loadshopList = shopList;
                    pull.refreshFinish(0);
                }
                // The test is on the new page, but the adapter is given the full gathered list.
                if (shopList != null && shopList.size() > 0) {
                    showShopList(loadshopList);
                }
            } else {
                if (refreshOrLoad) {
                    pull.loadmoreFinish(1);
                    // Here count is rolled back only after a failed load more, not after a failed
                    // refresh.
                    count--;
                } else {
                    pull.refreshFinish(1);
                }
            }
        }

    }

    /**
     * Handles pull gestures: a refresh asks for page 1 again, and a load more asks for the next
     * page until the server total is reached.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            count = 1;
            refreshOrLoad = false;
            map.put("pageNo", "" + count);
            map.put("pageSize", "16");
            if (goodsOrShop == 1) {
                new CustomOkHttps(getActivity(), map, SearchGoodsFragment.this)
                        .pullOrRefresh(SDKUtils.URL_SEARCH_GOODS);
            } else {
                new CustomOkHttps(getActivity(), map, SearchGoodsFragment.this)
                        .pullOrRefresh(SDKUtils.URL_SEARCH_SHOPS);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            count++;
            refreshOrLoad = true;
            map.put("pageNo", "" + count);
            map.put("pageSize", "16");
            if (goodsOrShop == 1) {
                // Example: total 40 with 16 loaded gives a request for page 2; total 32 with 32
                // loaded ends paging with state 2.
                if (goodsTotalCount > loadgoodsList.size()) {
                    // After getIOAuthCallBack, loadgoodsList is empty and page 1 is only in
                    // goodsList, so it is added here before page 2 is appended.
                    if (!loadgoodsList.containsAll(goodsList)) {
                        loadgoodsList.addAll(goodsList);
                    }
                    new CustomOkHttps(getActivity(), map, SearchGoodsFragment.this)
                            .pullOrRefresh(SDKUtils.URL_SEARCH_GOODS);
                } else {
                    // 已加载全部数据
                    pull.loadmoreFinish(2);
                    // Resets the page so that the next gesture starts from page 1.
                    count = 1;
                    map.put("pageNo", "" + count);
                }
            } else {
                if (shopsTotalCount > loadshopList.size()) {
                    if (!loadshopList.containsAll(shopList)) {
                        loadshopList.addAll(shopList);
                    }
                    new CustomOkHttps(getActivity(), map, SearchGoodsFragment.this).pullOrRefresh(SDKUtils.URL_SEARCH_SHOPS);
                } else {
                    pull.loadmoreFinish(2);
                    count = 1;
                    map.put("pageNo", "" + count);
                }
            }
        }
    }

}
