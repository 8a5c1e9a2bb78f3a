/*
 * Shows a paged grid of goods from the search endpoint, filtered by an act value chosen from the
 * screen title. The first request goes through execute and answers in getIOAuthCallBack.
 * Pull-to-refresh and load-more go through pullOrRefresh and answer in getDataCallBack. MyListener
 * and the callbacks share map, count and refreshOrLoad: the listener sets refreshOrLoad before
 * sending, and the callback reads it to pick which pull animation to end and whether to replace or
 * extend loadGoodsList.
 */
package com.example.zgwk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.adapters.CustomGoodsAdapter;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Root;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.view.CustomGirdView;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Goods_DOrWActivity extends Activity implements IOAuthCallBack {
	private String title;
	private TextView actTitle;
	private CustomGoodsAdapter adapter;  //适配器
	/**
	 * Reused by every request, so act stays set while pageNo and pageSize are overwritten for each
	 * page.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private CustomGirdView gvGoodsList; //商品列表
	private List<Goods> goodsList; // 未加载完的商品
	private List<Goods> loadGoodsList = new ArrayList<Goods>(); //已加载完的商品
	private PullToRefreshLayout pull;
	/**
	 * Filled only from the first response. Load-more compares it with loadGoodsList.size() to
	 * decide whether more pages exist.
	 */
	int totalCount; //总数量
	/**
	 * True for load-more, false for refresh.
	 */
	private boolean refreshOrLoad; //刷新 or 加载
	/**
	 * Last page number asked for: 1 after a refresh, and raised by each load-more.
	 */
	private int count = 1; //计数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods__dor_w);
		title = getIntent().getStringExtra("title");
		actTitle = (TextView) findViewById(R.id.actTitle);
		actTitle.setText(title);
		
		// The title picks the "act" filter, 1 or 2; any other title sends no filter.
		if("尾品会".equals(title)){
			map.put("act", "1");
		}else if("灯1购".equals(title)){
			map.put("act", "2");
		}else{
			map.clear();
		}
		initView();
		// The first request carries only the act filter (or nothing), with no pageNo or pageSize.
		new CustomOkHttps(Goods_DOrWActivity.this, map,Goods_DOrWActivity.this).execute(SDKUtils.URL_SEARCH_GOODS);
		gvGoodsList = (CustomGirdView) findViewById(R.id.gvActGoods);
		goodsList = new ArrayList<Goods>();
		gvGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes loadGoodsList, so that list must stay in the same order as
				// the list the grid shows.
				int id = loadGoodsList.get(position).getGoodsId();
				Common.startActivty(Goods_DOrWActivity.this, GoodsDetailsActivity.class, 
						"goodsId", id+"");
			}
		});
	}
	private void initView() {
		pull = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		pull.setOnRefreshListener(new MyListener());
	}
	@Override
	protected void onResume() {
		super.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
	}

	public void onClick(View v) {
		finish();
	}
	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			Root roots = JsonUtil.parse(result, Root.class,Goods_DOrWActivity.this, null);
			if (roots != null) {
				if (roots.getCode().equals("200")) {
					goodsList = roots.getData().getDataList();
					totalCount = roots.getData().getListInfo().getTotalCount();
					// An empty first page builds no adapter, so the grid stays empty.
					if (goodsList.size() >= 1) {
						adapter = new CustomGoodsAdapter( this,
								goodsList, gvGoodsList);
						gvGoodsList.setAdapter(adapter);
						// loadGoodsList starts empty, so after this it holds the same items as the
						// grid.
						loadGoodsList.addAll(goodsList);
					}
				}
			}
		} else {
			Toast.makeText(Goods_DOrWActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void getDataCallBack(String result) {
		
		// The animation is ended before any parsing, so it also stops when the result is null or
		// the code is not 200.
		if(refreshOrLoad){
			pull.loadmoreFinish(0);
		}else{
			pull.refreshFinish(0);
		}
		if (result != null) {
			Root roots = JsonUtil.parse(result, Root.class,
					Goods_DOrWActivity.this, null);
			if (roots != null) {
				if (roots.getCode().equals("200")) {
					goodsList = roots.getData().getDataList();
					if(refreshOrLoad){
						loadGoodsList.addAll(goodsList);
					}else{
						// A refresh drops all earlier pages and keeps only the newly fetched first
						// page.
						loadGoodsList = goodsList;
					}
					// The grid always shows loadGoodsList, even when a refresh leaves it empty.
					adapter = new CustomGoodsAdapter( this,
							loadGoodsList, gvGoodsList);
					gvGoodsList.setAdapter(adapter);
				}
			}
		} else {
			Toast.makeText(Goods_DOrWActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			refreshOrLoad = false;
			// Resetting count to 1 makes the next load-more ask for page 2.
			count = 1;
			map.put("pageNo", "1");
			map.put("pageSize", "16");
			new CustomOkHttps(Goods_DOrWActivity.this, map, Goods_DOrWActivity.this).pullOrRefresh(SDKUtils.URL_SEARCH_GOODS);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			count++;
			refreshOrLoad = true;
			// Example: with totalCount 40, load-more at 16 and 32 loaded items requests pages 2
			// and 3; at 40 items the check fails.
			if (totalCount > loadGoodsList.size()) {
				map.put("pageNo", count + "");
				map.put("pageSize", "16");
				new CustomOkHttps(Goods_DOrWActivity.this, map, Goods_DOrWActivity.this).pullOrRefresh(SDKUtils.URL_SEARCH_GOODS);
			} else {
				// everything is loaded already
				pull.loadmoreFinish(2);
			}
		}
	}
}
