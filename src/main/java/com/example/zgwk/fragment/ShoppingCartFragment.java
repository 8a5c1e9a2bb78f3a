/*
 * Shows a paged shopping cart as a list of shops, each drawing its goods through a nested adapter,
 * and keeps check states, totals and selected ids in fields that every handler shares. onResume
 * and the pull-to-refresh listener request cart pages. Replies come back through getIOAuthCallBack
 * (tagged) or getDataCallBack (refresh and load more), which replace listStore or add to
 * loadlistStore and rebuild CustomParentAdapter. Checkbox clicks go through checkedParentBox,
 * which fixes the shop and select-all states and then calls calcTotal to rebuild shopsId, goodsId
 * and the totals. A quantity change sends a request first, and the new amount is applied to info
 * only when the success reply arrives, so info and goodsCount must be set before each request.
 */
package com.example.zgwk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zgwk.R;
import com.example.zgwk.activity.LoginActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.CartData.Data.DataList;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Goods.SkuList;
import com.example.zgwk.pay.ConfirmOrderActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ConnNet;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IBtnCallListener;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.IsLogin;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.view.CustomListView;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cart screen listing shops, each with its goods. One bottom button either submits the checked
 * goods as an order or deletes them, depending on isOrderMode. Network replies arrive in
 * getIOAuthCallBack, and a five-character tag at the start of each reply picks the handler.
 */
public class ShoppingCartFragment extends ListFragment implements IOAuthCallBack,OnClickListener{
	/**
	 * Bottom button. Its text, and whether it orders or deletes, follow isOrderMode as set by
	 * setDeleteMode.
	 */
	Button btnConfirmPay;
	TextView tvEditShopCart;//编辑
	TextView tvAllCheckedCount,tvAllCheckedPay,textTotal,goToBuy;//合计、总价
	LinearLayout llCartTotalInfo;
	CheckBox cbCheckedAll;
	/**
	 * Set in onAttach by casting the host activity, so the host must implement IBtnCallListener or
	 * attaching throws ClassCastException.
	 */
	IBtnCallListener btnCallListener;
	/**
	 * dataCart holds the last tagged cart-list reply. data is reused for quantity and delete
	 * replies and is set to null after each one.
	 */
	CartData dataCart,data;
	/**
	 * pAdapter is rebuilt on every non-empty cart reply. cAdapter holds whichever ChildAdapter a
	 * shop row built last, and the shop checkbox click notifies that one.
	 */
	CustomParentAdapter pAdapter;
	ChildAdapter cAdapter;
	/**
	 * Filled from shared preferences on each onResume; only its token entry is read.
	 */
	Map<String, Object> mapToken=new HashMap<String, Object>();//存放token的容器
	/**
	 * Shared request parameters. Token and paging keys persist between calls, and quantity and
	 * delete keys (offSet, goodsCount, goodsSkuId, ids) are put into the same map, so later
	 * requests carry them as well.
	 */
	Map<String, String> map=new HashMap<String,String>();//创建map
	String token;
	private PullToRefreshLayout pull;
	/**
	 * Taken from the cart-list reply; onLoadMore compares the size of loadlistStore against it.
	 */
	private int totalRecord;
	/**
	 * True while a load-more request is pending and false for a pull refresh; getDataCallBack uses
	 * it to choose between merging and replacing.
	 */
	private boolean refreshOrLoad;

	/**
	 * Collects pages across load-more. When it is non-empty, select-all and delete work on it in
	 * place of listStore.
	 */
	List<DataList> loadlistStore=new ArrayList<DataList>();
	List<DataList> listStore=new ArrayList<DataList>();//最新数据
	List<DataList> listStoreToOrder=new ArrayList<DataList>();//选中
	/**
	 * The goods whose quantity change is waiting for a reply; the quantity handler in
	 * getIOAuthCallBack writes goodsCount into it.
	 */
	private Goods info;
	List<Goods> listGoods=new ArrayList<Goods>();
	/**
	 * Scratch value each child row overwrites with its own line price.
	 */
	double goodsPay=0;//单品总价
	/**
	 * shopCount and shopPay are filled by calcStoreAmount for one shop row at a time.
	 */
	int shopCount=0;//店铺总数量,shopPay店铺总价
	double shopPay=0;
	/**
	 * total and totalCount are recomputed from scratch by calcTotal.
	 */
	double total=0;//总计
	int totalCount=0;//总的件数
	/**
	 * Amount requested for info; applied only if the server replies with code 200.
	 */
	private int goodsCount=0;
	/**
	 * Both buffers are comma-terminated lists built by calcTotal with one entry per counted goods.
	 * For example, checked goods 5 and 7 of shop 3 give shopsId "3,3," and goodsId "5,7,".
	 */
	private StringBuffer shopsId=new StringBuffer();//选中商品所属的商家
	private StringBuffer goodsId=new StringBuffer();//存储商家选中的id
	/**
	 * True means the button submits an order; false means it deletes.
	 */
	private boolean isOrderMode=true;//编辑状态
	/**
	 * Page number for the next list request. onResume and refresh reset it to 1, and load-more
	 * increments it.
	 */
	private int count=1;
	
	public ShoppingCartFragment() {
		super();
	}
	
	/**
	 * Inflates the cart layout. init binds the widgets before setDeleteMode uses them, and then
	 * the pull-to-refresh listener is attached.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shopping_cart, null);
		init(v);
		// A new view shows the layout's ordering texts; show the mode isOrderMode still holds.
		setDeleteMode(!isOrderMode);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		pull=(PullToRefreshLayout)v.findViewById(R.id.refresh_view);
		pull.setOnRefreshListener(new MyListener());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		btnCallListener=(IBtnCallListener) activity;
	}
	
	/**
	 * 刷新界面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The token is read again on every resume. Without one, the login screen opens and no cart
		// request is sent.
		mapToken=new SpUtil(getActivity()).readDataFromSharedPreferences();
		token=(String) mapToken.get("token");
		if(IsLogin.isNotLoggedIn(token)){

			Common.startActivty(getActivity(), LoginActivity.class);
		}else{
			// The reloaded cart arrives unchecked, so select-all is cleared to match it.
			cbCheckedAll.setChecked(false);
			map.put("token", token);
			// Every resume reloads the cart from page 1, so the pages gathered before are dropped.
			count = 1;
			loadlistStore = new ArrayList<DataList>();
			map.put("pageNo", "1");
			map.put("pageSize", "6");
			if(token !=null && token.length() >0){
				// The reply comes to getIOAuthCallBack with this tag at its front, which selects
				// the cart-list branch.
				new CustomOkHttps(getActivity(), map, this,"1111:").execute(SDKUtils.URL_CARTLIST);
			}
			// Redraws the old adapter until the reply replaces it.
			if(pAdapter !=null){
				pAdapter.notifyDataSetChanged();
			}
		}
	}
	

	
	/**
	 * Binds the widgets and shows the current total and totalCount. Because these are fields,
	 * their values carry over when the view is created again.
	 */
	private void init(View v){
		goToBuy=(TextView)v.findViewById(R.id.goToBuy);
		goToBuy.setOnClickListener(this);
		cbCheckedAll=(CheckBox)v.findViewById(R.id.cbCheckedAll);
		btnConfirmPay=(Button)v.findViewById(R.id.btnConfirmPay);
		btnConfirmPay.setOnClickListener(this);
		tvAllCheckedCount=(TextView)v.findViewById(R.id.tvAllCheckedCount);
		tvAllCheckedPay=(TextView)v.findViewById(R.id.tvAllCheckedPay);
		tvEditShopCart=(TextView)v.findViewById(R.id.tvEditShopCart);//编辑
		tvEditShopCart.setOnClickListener(this);
		textTotal=(TextView)v.findViewById(R.id.textTotal);
		llCartTotalInfo=(LinearLayout)v.findViewById(R.id.llCartTotalInfo);
		tvAllCheckedPay.setText("￥"+Common.left2Num(total));
		tvAllCheckedCount.setText("共"+totalCount+"件");
	}
	
	@Override
	public void onClick(View v) {
		// Handles the edit toggle, the browse link and the bottom button, matched by view id.
		switch (v.getId()) {
		case R.id.tvEditShopCart://编辑
			// Passing the current isOrderMode flips the mode: true enters delete mode.
			setDeleteMode(isOrderMode);
			break;
		case R.id.goToBuy://去逛逛
			// Passes the value 1 to the host activity through IBtnCallListener.
			btnCallListener.transferMsg(1);
			break;
		case R.id.btnConfirmPay://提交订单
			if(isOrderMode){
				// Only calcTotal fills shopsId, so it is empty when no goods was counted on the
				// last recalculation.
				if(shopsId.length() <1){
					Toast.makeText(getActivity(), "请至少选中一个商品", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// calcTotal rebuilds shopsId first. checkedGoods then removes the unchecked goods
				// from listStore itself, so afterwards listStore holds only the goods being
				// ordered.
				calcTotal(listStore);//先计算总价
				checkedGoods(listStore);//再去判断选中的商品	
				Intent intent=new Intent(getActivity(), ConfirmOrderActivity.class);
				// The ordered shops travel through the StoreSearchResult singleton under the key
				// order, not inside the intent.
				StoreSearchResult.getInstance().putResult("order", listStoreToOrder);
				// Repeated shop ids collapse here; for example, "3,3,8," becomes "3, 8".
				intent.putExtra("shopIds", removeDuplicates(shopsId.toString().trim()));
				intent.putExtra("flag", "1");
				startActivity(intent);
				// listStore now holds only the ordered goods, so it is emptied and the selection
				// display is reset. The next onResume reloads the full cart.
				listStore.clear();
				cbCheckedAll.setChecked(false);
				tvAllCheckedPay.setText("￥0.00");
				tvAllCheckedCount.setText("共0件");
				shopsId.setLength(0);
				goodsId.setLength(0);
			}else{
				if(goodsId.length() < 1){
					Toast.makeText(getActivity(), "请至少选中一个商品", Toast.LENGTH_SHORT).show();
					break;
				}
				// When select-all is checked, the local list is emptied at once instead of being
				// pruned after the reply.
				if(cbCheckedAll.isChecked()){//如果全部选中
					listStore.clear();
				}
				// ids holds the counted goodsSkuIds without repeats, so "5,7,5," is sent as "5,
				// 7". The reply returns under the delete tag.
				map.put("ids", removeDuplicates(goodsId.toString().trim()));
				new CustomOkHttps(getActivity(), map, this, "3333:").execute(SDKUtils.URL_CARTREMOVE);//删除网络请求
				// The id buffers are cleared before the reply arrives. removeGoods later works
				// from the checked flags, not from these ids.
				goodsId.setLength(0);
				shopsId.setLength(0);
			}
			break;
		}		
	}
	

	/**
	 * 编辑状态切换
	 * @param deleteMode true表示进入编辑状态
	 */
	private void setDeleteMode(boolean deleteMode){
		// Delete mode hides the totals row, because the button then removes goods rather than
		// pricing them.
		if(deleteMode){//表示正在编辑
			tvEditShopCart.setText("完成");
			textTotal.setVisibility(View.GONE);
			llCartTotalInfo.setVisibility(View.GONE);
			btnConfirmPay.setText("删除");
			// isOrderMode is set only here, so callers switch modes by passing its current value.
			isOrderMode=false;
		}else{
			tvEditShopCart.setText("编辑");
			textTotal.setVisibility(View.VISIBLE);
			llCartTotalInfo.setVisibility(View.VISIBLE);
			btnConfirmPay.setText("提交订单");
			isOrderMode=true;
		}
	}
	@Override
	public void getIOAuthCallBack(String result) {//网路请求回调
		// A reply of five characters or fewer has nothing after its tag and is ignored. The tag is
		// the first five characters; for example, "1111:{...}" gives "1111:".
		if(result != null && result.length() > 5){
		String tag=result.substring(0, 5);
			if("1111:".equals(tag)){
				dataCart=JsonUtil.parse(result, CartData.class,getActivity(),"1111:");
				// Only a reply with a non-null list replaces listStore; otherwise the cart on
				// screen stays as it is.
				if(dataCart != null && dataCart.getData().getDataList() != null){
					listStore=dataCart.getData().getDataList();
					// The reloaded goods come unchecked, so the ids and totals of earlier checks go.
					calcTotal(listStore);
					totalRecord = dataCart.getData().getTotalRecord();
					// An empty cart leaves the old adapter attached and registers no select-all
					// listener.
					if(listStore != null && listStore.size() > 0 && dataCart.getData().getTotalRecord() > 0){//展示购物车店铺列表
						pAdapter=new CustomParentAdapter(listStore);
						setListAdapter(pAdapter);
						// Registered again on every non-empty reply, replacing the previous
						// listener.
						cbCheckedAll.setOnClickListener(new OnClickListener() {//全选、取消全选
							@Override
							public void onClick(View v) {
								boolean checked=cbCheckedAll.isChecked();
								cbCheckedAll.setChecked(checked);
								//上拉加载过则使用累计的数据
								if(loadlistStore.size() > 0){
									listStore = loadlistStore;
								}
								// Sets every shop and every goods to the new state of the
								// select-all box.
								for (DataList dataList : listStore) {
									dataList.setChecked(checked);
									List<Goods> list= dataList.getGoodsList();
									for (Goods goods : list) {
										goods.setChecked(checked);
									}
								}
								// Works out the shop flags again, redraws the list and recomputes
								// the totals.
								checkedParentBox();//刷新操作
							}
						});
					}
				}
			}else if("2222:".equals(tag)){//加减
				data=JsonUtil.parse(result, CartData.class,getActivity(),"2222:");
				if(data !=null && data.getCode().equals("200")){//请求成功
					// The new amount is applied only after the server confirms it. The discount is
					// worked out for the new count, and priceAmount is count × price × discount /
					// 10; for example, 3 × 20.0 × 9 / 10 = 54.0.
					double discount= Common.changePriceByCount(info, goodsCount);
					info.setDiscount(discount);
					info.setAmount(goodsCount);
					info.setPriceAmount(goodsCount*info.getSkuPrice()*discount/10);//商品总价
					// Totals are recomputed because the amount of a goods that may be checked has
					// changed.
					calcTotal(listStore);
					pAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), "数据更新失败", Toast.LENGTH_SHORT).show();
				}
				data = null ;
			}else if("3333:".equals(tag)){
				data=JsonUtil.parse(result, CartData.class,getActivity(),"3333:");
				if(data !=null && data.getCode().equals("200")){//删除成功
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					// After load-more, the deletion is applied to the gathered pages.
					if(loadlistStore.size() > 0){
						listStore= loadlistStore;
					}
					// removeGoods removes whatever is still flagged as checked, so the flags must
					// not change between the request and its reply.
					removeGoods(listStore);//先移除选中的商品
					pAdapter.notifyDataSetChanged();
					// Calling removeAll with the list itself empties listStoreToOrder.
					listStoreToOrder.removeAll(listStoreToOrder);
					tvAllCheckedPay.setText("￥0.00");
					tvAllCheckedCount.setText("共0件");
				}else{
					Toast.makeText(getActivity(), "订单删除失败", Toast.LENGTH_SHORT).show();
				}
				data = null ;
			}
		}
	}
	/**
	 * 商品删除
	 * @param listStore 店铺-商品容器
	 */
	public void removeGoods(List<DataList> listStore){
		// Removal happens only in delete mode (isOrderMode false). A checked shop goes as a whole; j--
		// then break moves on to the next shop at the same index. Otherwise each checked goods is
		// removed, and i-- keeps the next one from being skipped.
		for(int j=0;j<listStore.size();j++){//店铺listStore.size()
			DataList dataList=listStore.get(j);//店铺
			for(int i=0;i<dataList.getGoodsList().size();i++){//商品dataList.getGoodsList().size()
				Goods cart = dataList.getGoodsList().get(i);//一个店铺的商品
				if(dataList.isChecked()){//移除店铺
					if(!isOrderMode && listStore.size() >0){//剩余不为空
						listStore.remove(j);//移除店铺
						j--;
						break;
					}
				}else{//移除单个商品
					if(cart.isChecked()){//商品
						if(!isOrderMode && listStore.size() >0){
							listStore.get(j).getGoodsList().remove(i);
							i--;
						}
					}
				}
			}		
		}
		// The selection display returns to zero once the checked goods are removed.
		cbCheckedAll.setChecked(false);
		tvAllCheckedPay.setText("￥0.00");
		tvAllCheckedCount.setText("共0件");
	}
	
	/**
	 * 判断商家并存储所有选中的商品
	 * @param listStore   商家商品存储的容器
	 */
	public void checkedGoods(List<DataList> listStore){
		listStoreToOrder.removeAll(listStoreToOrder);//提交前先清空要传递的集合容器内容
		// Prunes listStore in place. Each unchecked goods leaves its shop, with i-- so the next
		// one is not skipped, and a shop left with no goods is dropped, with j--. For example,
		// shop A [x checked, y not] and shop B [z not] leave only A [x].
		for(int j=0;j<listStore.size();j++){//店铺
			DataList dataList=listStore.get(j);//店铺
			for(int i=0;i<dataList.getGoodsList().size();i++){//商品
				Goods cart = dataList.getGoodsList().get(i);//一个店铺的商品
					if(!cart.isChecked()){
						dataList.getGoodsList().remove(cart);
						i--;
					}
					
				}
				if(dataList.getGoodsList().size() ==0){
					listStore.remove(dataList);
					j--;
				}
		}
		// listStoreToOrder ends up holding the same shop objects as the pruned listStore.
		listStoreToOrder.addAll(listStore);
	}
	
	/**
	 * 计算总价、总数量，并更新界面数据
	 * @param listStore 店铺、商品容器
	 */
	public void calcTotal(List<DataList> listStore){
		// Rebuilds the totals and both id buffers from the checked flags. It must run after any
		// flag change and before shopsId or goodsId is read.
		total=0;//总价
		totalCount=0;//总数量
		shopsId.setLength(0);//记录前重置
		goodsId.setLength(0);
		for(int j=0;j<listStore.size();j++){//店铺
			DataList dataList=listStore.get(j);//店铺
			for(int i=0;i<dataList.getGoodsList().size();i++){//商品
				Goods cart = dataList.getGoodsList().get(i);//一个店铺的商品
				// The discount counts in tenths. An amount of 2 at price 50.0 with discount 8 adds
				// 2 × 50.0 × 8 / 10 = 80.0 to the total.
				double discount= Common.changePriceByCount(cart, cart.getAmount());
				// A checked shop counts all of its goods, even those whose own flag is unchecked;
				// otherwise only checked goods count. Each goods counted adds its shop id again,
				// which is why shop ids repeat.
				if(dataList.isChecked()){
					total+=cart.getAmount()*cart.getSkuPrice()*discount/10;//商品总价
					totalCount+=cart.getAmount();
					shopsId.append(dataList.getShopId()+",");
					goodsId.append(cart.getGoodsSkuId()+",");
				}else{
					if(cart.isChecked()){
						goodsId.append(cart.getGoodsSkuId()+",");
						shopsId.append(dataList.getShopId()+",");
						total+=cart.getAmount()*cart.getSkuPrice()*discount/10;//商品总价
						totalCount+=cart.getAmount();
					}
				}
			}			
		}
		tvAllCheckedPay.setText("￥"+Common.left2Num(total));
		tvAllCheckedCount.setText("共"+totalCount+"件");
	}
	//店铺checkbox刷新
	private void checkedParentBox(){
		// flag counts the shops that are checked or become checked in this pass. When it equals
		// the number of shops, select-all is checked.
		int flag=0;
		int goodsCount=0;
		for(int i=0;i<listStore.size();i++){
			// An unchecked shop clears select-all, and it becomes checked when all of its goods
			// are checked, for example 3 of 3. A shop with no goods also becomes checked, since 0
			// equals 0.
			if(!listStore.get(i).isChecked()){//查看商家的选中状态
					cbCheckedAll.setChecked(false);
					List<Goods> lg=listStore.get(i).getGoodsList();
					for (Goods goods : lg) {
						if(goods.isChecked()){
							goodsCount++;
						}
					}
					if(goodsCount==lg.size()){
						listStore.get(i).setChecked(true);
						flag++;
					}
					goodsCount = 0;
			}else{
				flag++;
			}
		}
		
		if(flag==listStore.size()){//商家check都选中了
			cbCheckedAll.setChecked(true);
		}
		// Redraws the rows first; calcTotal then rebuilds the ids and totals from the flags just
		// fixed.
		pAdapter.notifyDataSetChanged();
		calcTotal(listStore);//最后计算下
	}
	/**
	 * 从字符串中去重
	 */
	public String removeDuplicates(String oldStr) {
		// split drops the empty item after the final comma. Items keep the order of their first
		// appearance, and List.toString joins them with ", ", so "5,7,5," gives "5, 7".
		String items[] = oldStr.split(",");
		ArrayList list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (list.contains(items[i])) {
			} else {
				list.add(items[i]);
			}
		}
		return list.toString().replace("[", "").replace("]", "").trim();
	}
	
	
	//计算店铺的总件数、总金额
	private void calcStoreAmount(List<Goods> listGoods){
			// Adds into shopCount and shopPay without resetting them, so getView zeroes them
			// around each call. Every goods counts here, checked or not.
			for (int i = 0; i < listGoods.size(); i++) {
				shopCount+=listGoods.get(i).getAmount();
				double discount= Common.changePriceByCount(listGoods.get(i), listGoods.get(i).getAmount());
				shopPay += listGoods.get(i).getAmount()*listGoods.get(i).getSkuPrice()*discount/10;
			}
	}
	//商品数量+，-类
	class ChildAdapter extends BaseAdapter{
		/**
		 * One shop's goods. The checkbox listener reassigns this list from listStore at
		 * parentPosition.
		 */
		private List<Goods> list;
		/**
		 * Index of this shop in the fragment's listStore.
		 */
		private int parentPosition;
		
		public ChildAdapter(List<Goods> list, int parentPosition) {
			super();
			this.list = list;
			this.parentPosition = parentPosition;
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
		public View getView(final int childPosition,View view,ViewGroup arg2) {
			ViewHolder viewHolder;
			// Rows are reused, so every widget value and listener below is set again on each bind.
			if(view == null){
				viewHolder=new ViewHolder();
				view=LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_child, null);
				viewHolder.btnDown=(ImageView)view.findViewById(R.id.btnDown);
				viewHolder.btnUp=(ImageView)view.findViewById(R.id.btnUp);
				viewHolder.ivPicGoods=(ImageView)view.findViewById(R.id.ivPicGoods);
				viewHolder.ivDeng1=(ImageView)view.findViewById(R.id.ivDeng1);
				viewHolder.cbChild=(CheckBox)view.findViewById(R.id.cbGoods);
				viewHolder.tvCanShu=(TextView)view.findViewById(R.id.tvCanShu);
				viewHolder.tvGoodsJs=(TextView)view.findViewById(R.id.tvGoodsJieShao);
				viewHolder.tvPrice=(TextView)view.findViewById(R.id.tvNowPrice);
				viewHolder.tvTotalPay=(TextView)view.findViewById(R.id.tvTotalPay);
				viewHolder.tvDiscount=(TextView)view.findViewById(R.id.tvPriceDiscount);
				viewHolder.etGoodsCount=(EditText)view.findViewById(R.id.etGoodsCount);
				view.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			// The click handlers below capture goodsInfo and childPosition for this bind.
			final Goods goodsInfo=list.get(childPosition);
			String imgUrl = "http://images.shop.example/"+goodsInfo.getUrl();
			Glide.with(getActivity()).load(imgUrl).error(R.drawable.default_goods)
			.placeholder(R.drawable.default_goods).skipMemoryCache(false).override(80, 80).into(viewHolder.ivPicGoods);
			viewHolder.tvGoodsJs.setText(goodsInfo.getGoodsName());
			List<SkuList> skuList = goodsInfo.getSkuList();
			// Joins the parameters as name:value pairs and drops the final comma, giving for
			// example color:red,size:L.
			if(skuList != null ){
				StringBuffer sb = new StringBuffer();
				for (SkuList skuLists : skuList) {
					sb.append(skuLists.getParameterName()+":").append(skuLists.getParameterValue()+",");
					viewHolder.tvCanShu.setText(sb.toString().substring(0, sb.length()-1));
				}
			}
			viewHolder.tvPrice.setText(""+goodsInfo.getSkuPrice());
			viewHolder.etGoodsCount.setText(""+goodsInfo.getAmount());
			// The discount is recomputed from the current amount on every bind and stored back
			// into the goods.
			double discount= Common.changePriceByCount(goodsInfo, goodsInfo.getAmount());//梯度折扣
			goodsInfo.setDiscount(discount);//折扣
			viewHolder.tvDiscount.setText(goodsInfo.getDiscount()+"折");
			goodsPay=goodsInfo.getAmount()*goodsInfo.getSkuPrice()*discount/10;//单品总价
			viewHolder.tvTotalPay.setText("￥"+Common.left2Num(goodsPay));//单品总价

			// Types 1 and 2 show a badge image; any other value hides it.
			int goodsType=goodsInfo.getActivationType();//商品类型
			switch (goodsType) {
			case 1:
				viewHolder.ivDeng1.setVisibility(View.VISIBLE);
				viewHolder.ivDeng1.setBackgroundResource(R.drawable.weipinhui_biao);
				break;
			case 2:
				viewHolder.ivDeng1.setVisibility(View.VISIBLE);
				viewHolder.ivDeng1.setBackgroundResource(R.drawable.dengyigou_biao);
				break;
			default:
				viewHolder.ivDeng1.setVisibility(View.INVISIBLE);
				break;
			}

			// The stock count at bind time caps both the plus button and the quantity dialog.
			final int leftCount=goodsInfo.getInventoryCount();
			viewHolder.btnUp.setOnClickListener(new OnClickListener() {//加
				
				@Override
				public void onClick(View v) {
					// info and goodsCount record the change that is waiting. The fragment applies
					// them when the quantity reply comes back.
					info=list.get(childPosition);//记录当前是哪个商品
					goodsCount=info.getAmount();
					// At or above the stock count, nothing is sent.
					if(goodsCount >= leftCount){
						Toast.makeText(getActivity(), "已经是最大库存", Toast.LENGTH_SHORT).show();
					}
					else{
						goodsCount++;
					
						map.put("offSet", "01");
						map.put("goodsCount", goodsCount+"");
						map.put("goodsSkuId", info.getGoodsSkuId()+"");
						new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this,"2222:").execute(SDKUtils.URL_ADD_OR_REDUCE);
					}
				}
			});
			
			viewHolder.btnDown.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					info=list.get(childPosition);//记录当前是哪个商品
					goodsCount=info.getAmount();
					// An amount of 1 is the minimum; nothing is sent.
					if(goodsCount == 1){
						Toast.makeText(getActivity(), "购买数量最少为1", Toast.LENGTH_SHORT).show();
					}
					else{
						goodsCount--;

					map.put("offSet", "-1");
					map.put("goodsCount", goodsCount+"");
					map.put("goodsSkuId", info.getGoodsSkuId()+"");
					new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this,"2222:").execute(SDKUtils.URL_ADD_OR_REDUCE);
					}
				}
			});

			// The position tag lets the click listener find its goods.
			viewHolder.cbChild.setTag(childPosition);
			viewHolder.cbChild.setChecked(goodsInfo.isChecked());
			viewHolder.cbChild.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					boolean flag=false;//记录商品状态
					// The new state is the opposite of the goods' current flag.
					if(!goodsInfo.isChecked()){
						flag=true;
					}else{
						flag=false;
					}
					// Reads the goods through listStore at parentPosition, so listStore must be in
					// the same shop order as the adapter.
					list=listStore.get(parentPosition).getGoodsList();
					list.get((Integer)v.getTag()).setChecked(flag);
					// Unchecking any goods unchecks its shop. Checking is left to
					// checkedParentBox, which checks the shop once all of its goods are checked.
					if(!flag){//表示退去子内选中的
						listStore.get(parentPosition).setChecked(false);
					}
					checkedParentBox();
					
				}
			});
			viewHolder.etGoodsCount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The fragment field counts starts at the current amount and is changed by the
					// dialog's plus and minus buttons.
					counts=goodsInfo.getAmount();
					final DialogView dv=new DialogView();
					View dialogAlert = LayoutInflater.from(getActivity()).inflate(R.layout.change_goods_count, null);
					dv.changNum_confirm=(TextView)dialogAlert.findViewById(R.id.changeNum_confirm);
					dv.changNum_quite=(TextView)dialogAlert.findViewById(R.id.changNum_quite);
					dv.edit_add=(ImageView)dialogAlert.findViewById(R.id.edit_add);
					dv.edit_reduce=(ImageView)dialogAlert.findViewById(R.id.edit_reduce);
					dv.edit_amount=(EditText)dialogAlert.findViewById(R.id.edit_amount);
					final AlertDialog dialog=new AlertDialog.Builder(getActivity())
							.setView(dialogAlert).create();
					// The soft keyboard opens together with the dialog.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					dv.edit_amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,KeyEvent keyEvent) {
							dv.edit_amount.setCursorVisible(true);
							String str=dv.edit_amount.getText().toString();
							// Empty input counts as 1.
							if(str == null || str.length() == 0){
								str="1";
							}
							int editCounts=Integer.parseInt(str);
							if(editCounts < 1){
								Toast.makeText(getActivity(), "购买数量最少为1", Toast.LENGTH_SHORT).show();							
							}else{
								// A count above the stock count keeps the dialog open and sends
								// nothing.
								if(editCounts > leftCount){
									Toast.makeText(getActivity(), "所选数量超出库存", Toast.LENGTH_SHORT).show();
								}else{
									dialog.dismiss();
									info=list.get(childPosition);//记录当前是哪个商品
									goodsCount=editCounts;
									// In this path offSet carries the typed count; goodsCount
									// holds the amount applied to info on success.
									map.put("offSet", editCounts+"");
									map.put("goodsSkuId", info.getGoodsSkuId()+"");
									new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this,"2222:").execute(SDKUtils.URL_ADD_OR_REDUCE);
								}
								
							}
							// The check runs for any editor action, but only the Done action is
							// reported as consumed.
							if(actionId == EditorInfo.IME_ACTION_DONE)
				            {
				                return true;
				            }
				            return false;
						}
					});
					
					dv.edit_amount.setText(""+counts);
					dv.edit_amount.setSelection((""+counts).length());
					
					dv.changNum_quite.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					// Runs the same checks as the keyboard action, so typing and confirming behave
					// the same.
					dv.changNum_confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dv.edit_amount.setCursorVisible(true);
							String str=dv.edit_amount.getText().toString();
							if(str == null || str.length() == 0){
								str="1";
							}
							int editCounts=Integer.parseInt(str);
							if(editCounts < 1){
								Toast.makeText(getActivity(), "购买数量最少为1", Toast.LENGTH_SHORT).show();							
							}else{
								if(editCounts > leftCount){
									Toast.makeText(getActivity(), "所选数量超出库存", Toast.LENGTH_SHORT).show();
								}else{
									dialog.dismiss();
									info=list.get(childPosition);//记录当前是哪个商品
									goodsCount=editCounts;
									map.put("offSet", editCounts+"");
									map.put("goodsSkuId", info.getGoodsSkuId()+"");
									new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this,"2222:").execute(SDKUtils.URL_ADD_OR_REDUCE);
								}
								
							}
						}
					});
					
					dv.edit_add.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String text=dv.edit_amount.getText().toString();
							if(text != null && text.length() >0){
								counts=Integer.parseInt(text);
							}else{
								counts=1;
							}
							// Steps up only below the stock count; for example, with a stock of 5
							// and 5 shown, the toast appears instead.
							if(counts < leftCount){
								counts++;
								dv.edit_amount.setText(""+counts);
								dv.edit_amount.setSelection((""+counts).length());
							}else{
								Toast.makeText(getActivity(), "所选数量超出库存", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					dv.edit_reduce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String text=dv.edit_amount.getText().toString();
							if(text != null && text.length() >0){
								counts=Integer.parseInt(text);
							}else{
								counts=1;
							}
							// Steps down only above 1, so the field never shows a count below 1
							// through this button.
							if(counts > 1){
								counts--;
								dv.edit_amount.setText(""+counts);
								dv.edit_amount.setSelection((""+counts).length());
							}else{
								Toast.makeText(getActivity(), "购买数量最少为1", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					dialog.show();
				}
			});

			return view;
		}
		
		class ViewHolder{
			private ImageView ivPicGoods,ivDeng1,btnDown,btnUp;
			private CheckBox cbChild;
			private EditText etGoodsCount;
			private TextView tvCanShu,tvGoodsJs,tvDiscount,tvPrice,tvTotalPay;
		}
	}
	
	//修改数量对话框中的商品数量
	int counts=0;
	/**
	 * Holds the quantity dialog's widgets so its listeners can reach them.
	 */
	class DialogView{
		private TextView changNum_confirm,changNum_quite;
		private ImageView edit_add,edit_reduce;
		private EditText edit_amount;
	}
	/**
	 * Draws one row per shop from the list handed in, which is the same list object as listStore
	 * or loadlistStore when the adapter is created.
	 */
	class CustomParentAdapter extends BaseAdapter{
		private List<DataList> listStore;
		
		public CustomParentAdapter(List<DataList> listStore) {
			super();
			this.listStore = listStore;
		}

		@Override
		public int getCount() {
			return listStore.size();
		}

		@Override
		public Object getItem(int position) {
			return listStore.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int parentPosition, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(view ==null){
				viewHolder=new ViewHolder();
				view=LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_parent, null);
				viewHolder.cbStore=(CheckBox)view.findViewById(R.id.cbStore);
				viewHolder.clvChild=(CustomListView)view.findViewById(R.id.clvChild);
				viewHolder.ivStorePhone=(ImageView)view.findViewById(R.id.ivStorePhone);
				viewHolder.tvStore=(TextView)view.findViewById(R.id.itemStoreName);
				viewHolder.tvShopTotalCount=(TextView)view.findViewById(R.id.tvShopTotalCount);
				viewHolder.tvShopTotalPay=(TextView)view.findViewById(R.id.tvShopTotalpay);
				view.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			// The listeners below capture this shop object.
			final DataList item=listStore.get(parentPosition);
			
			// calcStoreAmount adds into these fields, so they are zeroed before this shop and
			// again after its totals are shown.
			shopCount=0;
			shopPay=0;
			
			String storeName=item.getShopName();
			viewHolder.tvStore.setText(storeName);
			viewHolder.tvStore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id =item.getShopId();
					Intent intent=new Intent(getActivity(), StoreActivity.class);
					// The shop id is passed to the store screen as a string.
					intent.putExtra("shopId", ""+id);
					startActivity(intent);
				}
			});
			// Each bind builds a new ChildAdapter for this shop and stores it in cAdapter, and the
			// shop's list in listGoods.
			listGoods=item.getGoodsList();
			if(listGoods!=null){
				cAdapter=new ChildAdapter(listGoods,parentPosition);
				viewHolder.clvChild.setAdapter(cAdapter);// 商品列表设置适配器
				//计算店铺总数量及总金额
				calcStoreAmount(listGoods);
			}
			viewHolder.cbStore.setTag(parentPosition);
			viewHolder.cbStore.setChecked(item.isChecked());
			// Sets the shop and all of its goods to one new state. checkedParentBox then
			// recomputes select-all and the totals.
			viewHolder.cbStore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					int tag=(Integer)view.getTag();
					boolean storeChecked=false;
					if(!item.isChecked()){
						storeChecked=true;
					}else{
						storeChecked=false;
					}
					listStore.get(tag).setChecked(storeChecked);
					for (int i = 0; i < listStore.get(tag).getGoodsList().size(); i++) {
						listStore.get(tag).getGoodsList().get(i).setChecked(storeChecked);
					}
					checkedParentBox();
					cAdapter.notifyDataSetChanged();
				}
			});
			// A null phone shows a toast instead of starting a call.
			final String phone=item.getPhone();
			viewHolder.ivStorePhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(phone != null){
					ConnNet.showTel(getActivity(), phone);
					}else{
						Toast.makeText(getActivity(), "店家较懒未上传联系方式", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// These totals cover all of the shop's goods, checked or not.
			viewHolder.tvShopTotalCount.setText("共"+shopCount+"件"+"，合计");
			viewHolder.tvShopTotalPay.setText("￥"+Common.left2Num(shopPay));
			shopCount = 0;//显示完置零
			shopPay = 0;
			return view;
		}
		
		class ViewHolder{
			private ImageView ivStorePhone;
			private CustomListView clvChild;
			private CheckBox cbStore;
			private TextView tvStore,tvShopTotalCount,tvShopTotalPay;
		}
	}
	/**
	 * Handles refresh and load-more replies, which carry no tag; refreshOrLoad tells which request
	 * the reply answers.
	 */
	@Override
	public void getDataCallBack(String result) {
		CartData parse = JsonUtil.parse(result, CartData.class,getActivity(),null);
		if(parse != null && parse.getData().getDataList() != null){
			listStore=parse.getData().getDataList();
			if(refreshOrLoad){//加载更多
				// Load-more adds the page to loadlistStore and makes that the list on screen.
				// checkedParentBox then works out the shop states over it.
				pull.loadmoreFinish(0);
				loadlistStore.addAll(listStore);
				listStore = loadlistStore;
				checkedParentBox();//每加载一次就刷新
			}else{//下拉刷新
				pull.refreshFinish(0);
				// Refresh makes loadlistStore the same list object as the new page, so later pages
				// are added to it.
				loadlistStore = listStore;
				// The refreshed goods come unchecked, so the ids and totals of earlier checks go.
				calcTotal(listStore);
			}
			// The adapter is rebuilt over loadlistStore only when it has rows and the reply
			// reports records.
			if(loadlistStore != null && loadlistStore.size() > 0 && parse.getData().getTotalRecord() > 0){//展示购物车店铺列表
				pAdapter=new CustomParentAdapter(loadlistStore);
				setListAdapter(pAdapter);
			}
		}else{
			if(refreshOrLoad){//加载更多
				// The finish call gets 0 after a parsed reply and 1 otherwise.
				pull.loadmoreFinish(1);
			}else{
				pull.refreshFinish(1);
			}
		}
	}
	
	/**
	 * Pulling down reloads page 1; pulling up asks for the page after count.
	 */
	public class MyListener implements OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The refreshed page arrives unchecked, so select-all is cleared.
			cbCheckedAll.setChecked(false);
			refreshOrLoad = false;
			count = 1;
			map.put("pageNo", ""+count);
			map.put("pageSize", "6");
			// pullOrRefresh sends its reply to getDataCallBack, not to the tagged handler.
			new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this).pullOrRefresh(SDKUtils.URL_CARTLIST);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			count++;
			refreshOrLoad = true;
			map.put("pageNo", ""+count);
			map.put("pageSize", "6");
			// Requests another page only while loadlistStore holds fewer entries than totalRecord.
			if(loadlistStore.size() < totalRecord ){
				// Adds the shops on screen to loadlistStore if they are not there yet, for example
				// right after the tagged first load.
				if(!loadlistStore.containsAll(listStore)){
					loadlistStore.addAll(listStore);
				}
				new CustomOkHttps(getActivity(), map, ShoppingCartFragment.this).pullOrRefresh(SDKUtils.URL_CARTLIST);
			}else{
				// When no more pages remain, the layout is finished with 2 and count returns to 1.
				pull.loadmoreFinish(2);
				count = 1;
			}
			
		}
	}
}
