/*
 * Builds the home page: a self-turning banner, recommended shops, goods-type tabs and recommended
 * goods, each fed by its own request. onCreateView first looks in the StoreSearchResult cache and
 * requests only the sections that are missing. getIOAuthCallBack picks the section by the
 * five-character tag at the front of each result, caches the parsed object and hands it to a show
 * method that rebuilds that section's adapter. The click listeners read the same lists the show
 * methods assign, and picking a type reloads only the goods. A Handler turns the banner every 5
 * seconds while the page is resumed and not being dragged.
 */
package com.example.zgwk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zgwk.Goods_DOrWActivity;
import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.adapters.CustomGoodsAdapter;
import com.example.zgwk.adapters.CustomImageAdapter;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Root;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.example.zgwk.view.CustomGirdView;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstFragment extends Fragment implements View.OnClickListener,IOAuthCallBack{

	/**
	 * Code of the goods type last clicked; the initial "0" is never put into map, so requests
	 * carry no code until a type is picked.
	 */
	String code = "0";

	@ViewInject(R.id.tvLookMore)
	TextView tvLookMore;
	
	CustomImageAdapter adapter;//广告适配器
	CustomGoodsAdapter goodsAdapter;//商品适配器
	
	@ViewInject(R.id.vpaaa)
	ViewPager vpBanner;
	
	@ViewInject(R.id.llPoints)
	LinearLayout llPoint;//图片滚动的点
	/**
	 * Stays null until the first banner is built, which is how onResume tells whether there is a
	 * banner to restart.
	 */
	List<ImageView> bannerViews;//装广告图片容器
	
	@ViewInject(R.id.gvTJShop)
	CustomGirdView gvTJShop;//推荐的店铺控件
	
	@ViewInject(R.id.gvGoodsType)
	CustomGirdView gvGoodsType;//商品类型控件
	TypeAdapter typeAdapter;//商品类型适配器
	
	@ViewInject(R.id.gvTuiJianGoods)
	CustomGirdView gvTuiJianGoods;//推荐的商品控件
	
	IBtnCallListener btnCallListener;
	/**
	 * Shared result cache; values put here under the FIRST_ keys let a recreated view skip its
	 * requests.
	 */
	private StoreSearchResult instance;
	private CartData data;
	private Root home;
	private Root goods;
	private CustomAdapter shopAdapter;
	/**
	 * Each of these lists is replaced wholesale by the show methods, and the grid click listeners
	 * index them by position, so they must stay the lists the current adapters were built from.
	 */
	List<CartData.Data.DataList> dataList = new ArrayList<CartData.Data.DataList>();
	List<Goods> goodsList = new ArrayList<Goods>();//推荐的商品集合
	List<CartData.Data.DataList.Shop> shopList = new ArrayList<CartData.Data.DataList.Shop>();//推荐的店铺集合
	List<Root.Data.ParametersList> params = new ArrayList<>();//商品类型
	/**
	 * Image paths collected by initBanner and emptied again by init once the page views are made.
	 */
	List<String> imgs = new ArrayList<String>();
	List<Integer> colors = new ArrayList<>();
	/**
	 * Request parameters handed to every CustomOkHttps made here; once a type is clicked its code
	 * stays in the map and goes along with later banner, home and refresh requests too.
	 */
	Map<String, String> map = new HashMap<String, String>();
	
	@ViewInject(R.id.ivDYG)
	ImageView ivDYG;//灯1购
	@ViewInject(R.id.ivWPH)
	ImageView ivWPH;//尾品会
	
	private PullToRefreshLayout pull;
	
	/**
	 * Page whose dot is currently highlighted; onPageSelected resets this dot before moving it to
	 * the new page.
	 */
	private int prePosition = 0;
	/**
	 * Index of the highlighted goods type; TypeAdapter compares each row position with it, so the
	 * first type is highlighted until another is clicked.
	 */
	private int selectedType = 0;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first,null);
		// Fills the @ViewInject fields from view; the listener calls below depend on it running
		// first.
		ViewUtils.inject(this, view);
		
		instance = StoreSearchResult.getInstance();
		
		ivDYG.setOnClickListener(this);
		ivWPH.setOnClickListener(this);
		tvLookMore.setOnClickListener(this);
		
		initView(view);
		
		// 获取广告图片
		data = (CartData) instance.getResult("FIRST_BANNER");
		if (data==null) {
			new CustomOkHttps(getActivity(), map, this,"1111:").execute(SDKUtils.URL_SHOUYE_BANNER);
		}else{
			showBanner(data);
		}
		
		// 获取店铺、商品类型
		home = (Root) instance.getResult("FIRST_SHOPS");
		if (home == null) {
			new CustomOkHttps(getActivity(), map, this,"2222:").execute(SDKUtils.URL_SHOUYE_HOME);
		}else{
			showShops(home);
		}
		// 获取商品
		goods = (Root) instance.getResult("FIRST_GOODS");
		if (goods == null) {
			new CustomOkHttps(getActivity(), map, this,"3333:").execute(SDKUtils.URL_SHOUYE_GOODS);
		}else {
			showGoods(goods);
		}
		
		// 店铺点击事件
		gvTJShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on shopList still being the list the grid adapter was built on, so the
				// position maps to the same shop that was tapped.
				int shopId = shopList.get(position).getShopId();
				Common.startActivty(getActivity(), StoreActivity.class, "shopId", ""+shopId);
			}
		});
		// 商品类型点击事件
		gvGoodsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// selectedType is set before notifyDataSetChanged so the redraw highlights the new
				// type at once; the goods grid itself changes only when the 3333: reply arrives.
				selectedType = index;
				code = params.get(index).getCode();
				map.put("code", code);
				new CustomOkHttps(getActivity(), map, FirstFragment.this,"3333:").execute(SDKUtils.URL_SHOUYE_GOODS);
				typeAdapter.notifyDataSetChanged();//更新适配器
			}
		});
		
		// 商品点击时间
		gvTuiJianGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int goodsId = goodsList.get(position).getGoodsId();
				Common.startActivty(getActivity(), GoodsDetailsActivity.class,"goodsId",""+goodsId);
			}
		});
		
		return view;
	}

	

	private void initView(View view) {
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// Pull-down calls onRefresh, which reloads all three sections; pull-up calls onLoadMore.
		pull.setOnRefreshListener(new MyListener());
	}
	
	private void initBanner(){
		for (int i = 0; i < dataList.size(); i++) { 
			imgs.add(dataList.get(i).getUrl());
		}
		init();
	}
	
	private void init(){
		// A fresh view list each time, so a refresh replaces the pages instead of adding to them.
		bannerViews = new ArrayList<ImageView>();
		for (int i = 0; i < imgs.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			// Each path is joined to the image host prefix and loaded at 500 by 360; FIT_XY then
			// stretches it to fill the page.
			ImgLoaderUtil.getBitmap(iv, getActivity(), 500, 360, "http://image.shop.example/"+imgs.get(i));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerViews.add(iv);
		}
		// Emptied so the next initBanner starts from only the new dataList paths instead of
		// appending to these.
		imgs.clear();
		
		adapter = new CustomImageAdapter(bannerViews, dataList, getActivity());
		vpBanner.setAdapter(adapter);
		// Removing first keeps a single turning chain when the banner is rebuilt, for example
		// after a pull-down refresh.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
		//ViewPager滑动监听
		vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Needs a dot in llPoint for every page index; the newly selected dot turns orange
				// and the previous one goes back to plain.
				llPoint.getChildAt(index).setBackgroundResource(R.drawable.banner_roll_orange);
				llPoint.getChildAt(prePosition).setBackgroundResource(R.drawable.banner_roll);                           
				prePosition = index;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is the ViewPager dragging state and 0 is idle; the settling state 2
				// leaves isPause as it is, so auto-turning resumes only when the pager comes to
				// rest.
				if (state == 1) {
					isPause = true;
				}else if (state == 0) {
					isPause = false;
				}
			}
		});
		
		// Builds the dots after the pages exist, highlighting the one at prePosition.
		Common.initPoints(bannerViews,llPoint,getActivity(),prePosition);
			
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement IBtnCallListener, or this cast throws
		// ClassCastException on attach.
		btnCallListener = (IBtnCallListener) activity; 
		super.onAttach(activity);
	}



	@Override
	public void onResume() {
		super.onResume();
		// The banner turns only while the page is shown: onPause stops it, this starts it again.
		if (bannerViews != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 5000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivWPH:
			Common.startActivty(getActivity(), Goods_DOrWActivity.class, "title","尾品会");
			break;
		case R.id.ivDYG:
			Common.startActivty(getActivity(), Goods_DOrWActivity.class, "title","灯1购");
			break;
		case R.id.tvLookMore:
			// Sends the host message 1, the same message getDataCallBack sends.
			btnCallListener.transferMsg(1);
		default:
			break;
		}
	}
	
	
	@Override
	public void getIOAuthCallBack(String result) {
		// The first five characters of result are matched against the tag given to the request,
		// such as "2222:", so each reply reaches its own section; result must therefore be at
		// least five characters long.
		String tag = result.substring(0, 5);
		if ("1111:".equals(tag) ) {//获取广告图片
		   // Parsed, then cached before display, so a recreated view can draw this section without
		   // a new request.
		   data = JsonUtil.parse(result, CartData.class, getActivity(), "1111:");
			instance.putResult("FIRST_BANNER", data);
			
		   showBanner(data);
			
		}else if ("2222:".equals(tag)) {//获取推荐的店铺和商品类型
			home = JsonUtil.parse(result, Root.class, getActivity(), "2222:");
			instance.putResult("FIRST_SHOPS", home);
			
			showShops(home);
			
		}else if ("3333:".equals(tag)) {//获取推荐的商品
			// Ends the pull-down header for any goods reply, including ones started by
			// onCreateView or by a type click.
			pull.refreshFinish(0);//头部刷新完成
			goods = JsonUtil.parse(result, Root.class, getActivity(), "3333:");
			instance.putResult("FIRST_GOODS", goods);
			
			showGoods(goods);
			
		}
	}



	/**
	 * 显示广告图片
	 * @param data
	 */
	private void showBanner(CartData data){
		if (data!=null) {
			// data.getData() must not be null; an empty or missing list leaves the banner unbuilt
			// and the turning Runnable unscheduled.
			dataList = data.getData().getDataList();
			if (dataList!=null &&dataList.size()>0) {
				initBanner();
			}
		}
	}
	/**
	 * 显示推荐的店铺和商品类型
	 * @param home
	 */
	private void showShops(Root home){
		if (home!=null) {
			// The types are replaced and shown only when the shop list is present, so a reply
			// without shops leaves the old types in place.
			shopList = home.getData().getShopList();
			if (shopList!=null) {
				shopAdapter = new CustomAdapter(getActivity(), shopList);
				gvTJShop.setAdapter(shopAdapter);
				
				 params = home.getData().getParametersList();
				typeAdapter = new TypeAdapter(params);
				gvGoodsType.setAdapter(typeAdapter);
			}
		}
	}
	/**
	 * 显示推荐的商品
	 * @param goods
	 */
	private void showGoods(Root goods){
		if (goods!=null) {
			// A null goods list keeps the previous goods adapter in place.
			goodsList = goods.getData().getDataList();
			if (goodsList!=null) {
				goodsAdapter = new CustomGoodsAdapter(getActivity(),goodsList,gvTuiJianGoods);
				gvTuiJianGoods.setAdapter(goodsAdapter);
			}
		}
	}
	
	
	@Override
	public void getDataCallBack(String result) {
		// Ends the pull-up footer, then sends the host message 1, as the look-more link does.
		pull.loadmoreFinish(0);
		btnCallListener.transferMsg(1);
	}
	
	/**  
     * 每5秒钟切换一张图片  
     */  
	  
	private Handler handler = new Handler();  
	 /**
	  * Turns the banner one page; it runs only after init has built bannerViews, since init,
	  * onResume and run itself are the only places that post it.
	  */
	 private Runnable runnable = new Runnable() {  
         @Override  
         public void run() {  
        	 int count = bannerViews.size();
                 // With one page or none nothing is rescheduled, so the chain stops until init or
                 // onResume posts it again.
                 if (count > 1) {
                 	// Rescheduled before switching pages, so the interval stays 5 s whatever the
                 	// switch costs, and also while the user drags, when the turn is skipped. The
                 	// switch itself is not animated.
                 	handler.postDelayed(runnable, 5000);
                 	if (!isPause) {
                 		// Wraps around: with 3 pages and page 2 showing, (2 + 1) % 3 gives 0, back
                 		// to the first page.
                 		int index = (vpBanner.getCurrentItem() + 1) % count;
                 		vpBanner.setCurrentItem(index, false); //切换到下一张
                 	}
                 }
         }  
     };  
	 /**
	  * True while the user drags the pager, set by onPageScrollStateChanged; run skips the turn
	  * but keeps its schedule.
	  */
	 private boolean isPause = false;
	
	
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// All three sections are requested again regardless of the cache; each reply
			// overwrites its cache entry, and the goods reply ends the header.
			new CustomOkHttps(getActivity(), map, FirstFragment.this,"1111:").execute(SDKUtils.URL_SHOUYE_BANNER);
			new CustomOkHttps(getActivity(), map, FirstFragment.this,"2222:").execute(SDKUtils.URL_SHOUYE_HOME);
			new CustomOkHttps(getActivity(), map, FirstFragment.this,"3333:").execute(SDKUtils.URL_SHOUYE_GOODS);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			new CustomOkHttps(getActivity(), map, FirstFragment.this).pullOrRefresh(SDKUtils.URL_SHOUYE_GOODS);
			
		}
		
	}
	
	/**
	 *自定义适配器 首页店铺列表适配器 
	 */
	class CustomAdapter extends BaseAdapter{

		/**
		 * Holds the list passed in rather than reading the fragment's shopList, so a later
		 * reassignment there does not change this adapter.
		 */
		private Context context;
		private List<CartData.Data.DataList.Shop> shopList;
		
		public CustomAdapter(Context context,
				List<CartData.Data.DataList.Shop> shopList) {
			this.context = context;
			this.shopList = shopList;
		}

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = null;
			// Inflates a row only when no recycled view is offered; recycled rows carry their
			// ViewHolder in the tag, which saves the findViewById calls.
			if (convertView == null) {
				holderView = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shouye_store_list,null);
				holderView.ivPic = (ImageView) convertView.findViewById(R.id.item_shop_pic);
				holderView.tvShopDesc = (TextView) convertView.findViewById(R.id.item_shop_desc);
				holderView.tvShopName = (TextView) convertView.findViewById(R.id.item_shop_name);
				convertView.setTag(holderView);
			}else {
				holderView = (ViewHolder) convertView.getTag();
			}
			
			CartData.Data.DataList.Shop shop = shopList.get(position);
			holderView.tvShopDesc.setText(shop.getShopDesc());
			holderView.tvShopName.setText(shop.getShopName());
			String imgUrl = shop.getPath();
			// The shop image is loaded at 120 by 80 from the host prefix plus the shop's path.
			ImgLoaderUtil.getBitmap(holderView.ivPic, context, 120, 80,"http://image.shop.example/"+imgUrl);
			
			return convertView;
		}
		
		class ViewHolder{
			private ImageView ivPic;//店面图片
			private TextView tvShopDesc;//店面描述
			private TextView tvShopName;//店面名称
		}
		
	}
	
	/**
	 * 商品类型适配器
	 */
	class TypeAdapter extends BaseAdapter{
		
		/**
		 * Shows the goods types. The selected one is drawn by selectedType.
		 */
		private List<Root.Data.ParametersList> list;
		
		public TypeAdapter(List<Root.Data.ParametersList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView==null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shouye_type_list, null);
				viewHolder.tvType = (TextView) convertView.findViewById(R.id.item_goods_type);
			
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Root.Data.ParametersList parametersList = list.get(position);
			viewHolder.tvType.setText(parametersList.getParameter());
			
			// getColor must give hex digits without the hash, for example "FF6600" becoming
			// #FF6600; any text Color.parseColor rejects throws IllegalArgumentException.
			int color = Color.parseColor("#"+parametersList.getColor());
			colors.add(color);
			viewHolder.tvType.setTextColor(color);
			// The selected row is marked selected and its text turned white; other rows keep the
			// parsed color and are unselected, which matters because rows are recycled.
			if (position == selectedType) {
				viewHolder.tvType.setSelected(true);
				viewHolder.tvType.setTextColor(Color.WHITE);
			}else {
				viewHolder.tvType.setSelected(false);
			}
			return convertView;
		}
		
		class ViewHolder{
			private TextView tvType;
		}
		
	}
}
