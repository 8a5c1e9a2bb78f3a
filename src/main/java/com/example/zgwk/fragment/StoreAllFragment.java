/*
 * Shows all goods of one shop in a grid, sorted by the checked tab, with pull-to-refresh and
 * page-by-page loading. sortGoods and MyListener send the shared map (shopId, pageSize 16, pageNo,
 * sortCode) through CustomOkHttps, with this fragment as the callback. getIOAuthCallBack shows a
 * fresh result, while getDataCallBack merges pages into loadGoodsList and closes the pull layout.
 * A tab change or a price tap resets the page to 1 and empties loadGoodsList before it sends a
 * request.
 */
package com.example.zgwk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.adapters.CustomGoodsAdapter;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Root;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.view.CustomGirdView;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAllFragment extends Fragment implements IOAuthCallBack,View.OnClickListener {

	@ViewInject(value = R.id.myGoodsList)
	private CustomGirdView myGoodsList;
	private CustomGoodsAdapter adapter;

	@ViewInject(R.id.rgShopGroup)
	private RadioGroup rgShopGroup;

	@ViewInject(value = R.id.rbSeldCount)
	private RadioButton rbSeldCount;
	@ViewInject(R.id.rbPriceSplit)
	private RadioButton rbPriceSplit;
	@ViewInject(R.id.rbShopFirst)
	private RadioButton rbShopFirst;

	// 价格处的标
	@ViewInject(value = R.id.priceTag)
	private ImageView priceTag;

	private String shopId;
	private List<Goods> goodsList;

	/**
	 * 0 for the default tab, 1 for sell count, 2 or 3 for the two price directions.
	 */
	private int sortCode = 0;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * When true, the next price tap asks for sortCode 3; when false, it asks for 2.
	 */
	boolean flag = false;
	private PullToRefreshLayout pull;
	// 判断是加载还是刷新
	private boolean refreshOrLoad;
	/**
	 * Current pageNo; a failed load-more decrements it so the next pull retries the same page.
	 */
	private int count = 1;
	private List<Goods> loadGoodsList = new ArrayList<Goods>();
	private int totalCount = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_all, null);
		ViewUtils.inject(this, view);
		shopId = getArguments().getString("shopId");
		map.put("shopId", "" + shopId);
		// The first request goes out without a pageNo; one is added only by a tab change, a price
		// tap or a pull.
		map.put("pageSize", "16");
		// 网络请求
		sortGoods(sortCode);
		// 设置点击事件
		rgShopGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int id) {
						count = 1;
						map.put("pageNo", "" + count);
						loadGoodsList.clear();
						switch (id) {
						case R.id.rbShopFirst:
							sortCode = 0;
							priceTag.setImageResource(R.drawable.price_key);
							break;
						case R.id.rbShopSellCount:
							sortCode = 1;
							priceTag.setImageResource(R.drawable.price_key);
							break;
						// Only flag is set here. CompoundButton runs this listener before the
						// click listener, so onClick sees flag true, picks sortCode 3 on the
						// first tap of the price tab and sends the one request.
						case R.id.rbPriceSplit:
							flag = true;
							return;
						default:
							break;
						}
						// 发送网路请求
						sortGoods(sortCode);
					}
				});
		// Tapping the already-checked price tab fires no checked-change, so this listener flips
		// the direction on repeat taps: 3, then 2, then 3.
		rbPriceSplit.setOnClickListener(this);
		initView(view);
		return view;
	}

	private void initView(View view) {
		pull = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        pull.setOnRefreshListener(new MyListener());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			Root data = JsonUtil.parse(result, Root.class);
			// totalCount is refreshed only here. loadGoodsList is not touched, so onLoadMore folds
			// this page in later; an empty page keeps the old adapter on screen.
			if (data.getCode().equals("200")) {
				totalCount = data.getData().getListInfo().getTotalCount();
				goodsList = data.getData().getDataList();
				if (goodsList != null && goodsList.size() > 0) {
					adapter = new CustomGoodsAdapter(getActivity(), goodsList,
							myGoodsList);
					myGoodsList.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		count = 1;
		map.put("pageNo","1");
		loadGoodsList.clear();
		if (v.getId() == R.id.rbPriceSplit) {
			if (flag) {
				priceTag.setImageResource(R.drawable.jiabiao_down);
				flag = false;
				sortCode = 3;
			} else {
				flag = true;
				priceTag.setImageResource(R.drawable.jiabiao);
				sortCode = 2;
			}
			sortGoods(sortCode);
		}
	}

	private void sortGoods(int sortCode) {
		// Kept in the shared map, so later refreshes and loads reuse the current sort.
		map.put("sortCode", "" + sortCode);
		new CustomOkHttps(getActivity(), map, this)
				.execute(SDKUtils.URL_SHOP_ALLGOODS);
	}

	@Override
	public void getDataCallBack(String result) {
		if (result != null) {
			Root data = JsonUtil
					.parse(result, Root.class, getActivity(), null);
			if (data != null && data.getCode().equals("200")) {
				goodsList = data.getData().getDataList();
				if(refreshOrLoad){
					loadGoodsList.addAll(goodsList);
					pull.loadmoreFinish(0);
				}else{
					// loadGoodsList becomes the page list itself, not a copy.
					loadGoodsList = goodsList;
					pull.refreshFinish(0);
				}
				if (loadGoodsList.size() >= 1) {
					adapter = new CustomGoodsAdapter(getActivity(), loadGoodsList,
							myGoodsList);
					myGoodsList.setAdapter(adapter);
				}
			} else {
				// For a non-200 or unparsable reply the pull closes with 1, and a failed load-more
				// takes back its page increment.
				if(refreshOrLoad){
					pull.loadmoreFinish(1);
					count--;
				}else{
					pull.refreshFinish(1);
				}
			}
		} else {
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			if(refreshOrLoad){
				pull.loadmoreFinish(1);
				count--;
			}else{
				pull.refreshFinish(1);
			}
		}
	}

	// 下拉刷新、上拉加载监听器
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		
        /**
         * Refresh restarts at page 1; sortCode stays as last set.
         */
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {            
        	refreshOrLoad = false;
        	count = 1;
			map.put("pageNo", "" + count);              
    		new CustomOkHttps(getActivity(), map, StoreAllFragment.this)
    				.pullOrRefresh(SDKUtils.URL_SHOP_ALLGOODS);            
        }
        
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {       
        	// Example with totalCount 40: after the first page loadGoodsList is empty, so its 16
        	// items are added and page 2 is requested, giving 32; the next pull gets page 3,
        	// giving 40; the pull after that closes with 2.
        	count++;
        	refreshOrLoad = true;
        	map.put("pageNo", "" + count);        
        	if (loadGoodsList.size() < totalCount) {
        		// Adds the current page unless it is already present by Goods equality, which
        		// covers a first page shown by getIOAuthCallBack.
        		if(!loadGoodsList.containsAll(goodsList)){
        			loadGoodsList.addAll(goodsList);
        		}
        		new CustomOkHttps(getActivity(), map, StoreAllFragment.this)
				.pullOrRefresh(SDKUtils.URL_SHOP_ALLGOODS);        
        	} else {
        		// 数据加载完毕
        		pull.loadmoreFinish(2);
        	}
        }
    }

	

}
