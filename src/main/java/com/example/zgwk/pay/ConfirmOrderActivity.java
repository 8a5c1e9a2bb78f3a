/*
 * Order confirmation screen: it shows the cart selection with its item count and total, the
 * delivery address and per-shop invoice choices, then submits the order. The selection comes from
 * StoreSearchResult under "order". Two CustomOkHttps requests share one map and are told apart by
 * the tag prefix on the reply: "2222:" for the address and invoice list loaded at start, and
 * "1111:" for the submit. A successful submit opens PayMethodActivity and closes this screen.
 * Address picks come back through onActivityResult, and invoice choices are read again in
 * onRestart.
 */
package com.example.zgwk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.adapters.MyOrderAdapter;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Data;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.StringToJson;
import com.example.zgwk.userInfo.ShoppingAddressActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.MobileInfo;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.view.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends Activity implements IOAuthCallBack{

	@ViewInject(R.id.rlToUserAddressList)
	private RelativeLayout rlToUserAddressList;
	@ViewInject(R.id.order_UserName)
	private TextView order_UserName;
	@ViewInject(R.id.order_UserPhone)
	private TextView order_UserPhone;
	@ViewInject(R.id.order_UserAddress)
	private TextView order_UserAddress;
	//请选择地址
	@ViewInject(R.id.tvOrderAddress)
	private TextView tvOrderAddress;
	
	@ViewInject(R.id.tv_order_totleCount)
	private TextView totleCounts;
	@ViewInject(R.id.tv_order_totlePay)
	private TextView totlePay;
	
	@ViewInject(R.id.lvOrder)
	private CustomListView lvOrder;
	
	@ViewInject(R.id.btn_order_confirm)
	private Button btn_order_confirm;
	
	String orderAddressId;
	String skuCounts;
	String orderAmount;
	String token;
	
	/**
	 * Values read from SharedPreferences; only "token" is used here.
	 */
	private Map<String, Object> mapInfo = new HashMap<String, Object>();
	private List<AddressList.Data.InvoinceList> invoinceList;
	
	private AddressList.Data.DataList address;
	
	/**
	 * One request map serves both calls, so the submit also carries the shopIds put in at start.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Context  mContext;
	String shopRemarks = "[]";
	String shopsId = "";
	
	//用于去重属性
	private Set<StringToJson.SkuCounts> skuCountList = new HashSet<StringToJson.SkuCounts>();
	private List<StringToJson.ShopRemarks> shopRemarkList = new ArrayList<>();
	private Gson gson = new Gson();
	private StringToJson s2j = new StringToJson();
	/**
	 * Blocks repeat submits while a request is out. Set back to true when the server answers with a
	 * code other than 200 or with a reply that is not JSON.
	 */
	private boolean canSubmit = true;
	/**
	 * Extra from the starting intent; it is sent as "1" when it was "1", else as "0".
	 */
	private String flag;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_confirm_order);
		ViewUtils.inject(this);
		initView();	 
		
	}
	@Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from another screen; for each invoice entry, the result stored under
		// its shop id is applied and queued as a remark entry.
		if (invoinceList!=null && invoinceList.size()>0) {
			for (AddressList.Data.InvoinceList invo : invoinceList) {
				String result = (String) StoreSearchResult.getInstance().getResult(invo.getShopId()+"");
				if (result!=null) {
					invo.setOrderInvoiceType(result);
					String[] strings = result.split(":");
					// The text before the first colon is the first value. The part after it is the
					// second value only when there is exactly one colon: "a:b" gives a,b; "a"
					// gives a,null; "a:b:c" gives a,null. Entries pile up on each restart and are
					// merged later by calcRemark.
					StringToJson.ShopRemarks remark = s2j.new ShopRemarks(invo.getShopId(), strings[0],strings.length==2?strings[1]:null);
					shopRemarkList.add(remark);
				}
			}
		}
		// adapter stays null until the "2222:" reply has arrived.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	private MyOrderAdapter.ParentAdapter adapter;
	private List<CartData.Data.DataList> listStore;
	private void initView() {
		mContext = this;
		Intent intent = getIntent();
		shopsId = intent.getStringExtra("shopIds");
		flag = intent.getStringExtra("flag");
		// The cart selection must be put under "order" before this screen starts; calcTotal
		// iterates it.
		listStore = (List<CartData.Data.DataList>) StoreSearchResult.getInstance().getResult("order");
		
		mapInfo = new SpUtil(mContext).readDataFromSharedPreferences();
		token = (String) mapInfo.get("token");
		//计算商品数量和总价，用于页面显示
		calcTotal(listStore);
		map.put("token", token);
		map.put("shopIds", shopsId);
		// The reply comes back to getIOAuthCallBack prefixed with "2222:".
		new CustomOkHttps(mContext, map, this, "2222:").execute(SDKUtils.URL_ORDER_LIST);
	}
	
	@OnClick({R.id.rlToUserAddressList,R.id.btn_order_confirm})
	public void onClick(View view){
		
		switch (view.getId()) {
		case R.id.rlToUserAddressList:
			//选择地址之后的填充
			Intent intent = new Intent(this,ShoppingAddressActivity.class);
			startActivityForResult(intent, 1001);
			// Stores "order" under TAG_USER_ORDER after the address screen starts; the pick
			// returns with request code 1001.
			StoreSearchResult.getInstance().putResult(SDKUtils.TAG_USER_ORDER, "order");
			break;
		case R.id.btn_order_confirm:
			if(canSubmit){
				confirmOrder();
			}else{
				Toast.makeText(ConfirmOrderActivity.this, "订单已提交，请勿重复操作", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			finish();
			
		}
	}

	private void confirmOrder() {
		// Without an address nothing is sent and the button stays usable.
		if(orderAddressId==null){
			Toast.makeText(mContext, "请先选择收货地址", Toast.LENGTH_SHORT).show();
			canSubmit = true;
		}else{
			// Locked before sending, so a second tap shows the already-submitted toast; only a
			// failed reply unlocks it.
			canSubmit = false;
			//商品数量
			collectSkuCountsAndRemarks(listStore);
			skuCounts = gson.toJson(skuCountList);
			
			calcRemark(shopRemarkList);
			// mapRemark keeps entries from earlier submits, so a retry reuses and updates them.
			shopRemarks = gson.toJson(mapRemark.values());
			if(!"1".equals(flag))flag="0";
			map.put("deviceId", MobileInfo.getPhoneInfo(this));
			map.put("shopRemarks", shopRemarks);
			map.put("token", token);
			map.put("orderAddressId", orderAddressId);	 
			// orderAmount is the raw double text from calcTotal, e.g. "80.0", not the two-decimal
			// value shown by left2Num.
			map.put("orderAmount", orderAmount);
			map.put("skuCounts", skuCounts);
			map.put("flag", flag+"");
			new CustomOkHttps(mContext, map, this, "1111:").execute(SDKUtils.URL_ORDER_DOSUBMIT);
		}
		
	}
	
	//获取选中的地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			//获取address对象
			if(resultCode==RESULT_OK){
				// Only RESULT_OK replies are read; cancelling the address screen keeps the current
				// address.
				address = (AddressList.Data.DataList) data.getSerializableExtra("address");
				setAddressInfo(address);
			}
			break;

		default:
			break;
		}
		
	}

	@SuppressWarnings("static-access")
	@Override
	public void getIOAuthCallBack(String result) {
		if (result!=null) {
			// The first five characters are the request tag; a reply of five characters or fewer
			// is ignored.
			if (result.length()>5) {
				String tag = result.substring(0, 5);
				if ("1111:".equals(tag)) {					
					//得到返回成功的订单号
					JSONObject obj;
					try {
						obj = new JSONObject(result.substring(5));
						if (obj.getString("code").equals("200")) {
							JSONObject jsonObject = obj.getJSONObject("data");
							Data data = new Data(jsonObject.getString("mainOrderCode"),jsonObject.getString("orderAmount"));
							Intent intent = new Intent(mContext,PayMethodActivity.class);
							// PayMethodActivity gets the main order code and amount under the key
							// "1111:".
							intent.putExtra("1111:", data);
							mContext.startActivity(intent);
							finish();
						}else if(!obj.getString("code").equals("200")){
							Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							canSubmit = true;
						}
					} catch (JSONException e) {
						// A null body arrives here as "1111:null".
						e.printStackTrace();
						Toast.makeText(this, "提交订单失败", Toast.LENGTH_SHORT).show();
						canSubmit = true;
					}
				}else if("2222:".equals(tag)){
					// Parsed with the tag passed along; a null result leaves the address, invoices
					// and list empty.
					AddressList datas = JsonUtil.parse(result, AddressList.class, this, "2222:");
					if(datas!=null){
						invoinceList = datas.getData().getInvoinceList();
						address = datas.getData().getAddress();
						setAddressInfo(address);
						// The list needs both listStore and the invoice entries, so it is built
						// only here.
						adapter = new MyOrderAdapter(listStore, mContext, invoinceList).pAdapter;
						lvOrder.setAdapter(adapter);
					}
				}
			}
		}

	}
	
	/**
	 * Counts all of a shop's goods when the whole shop is checked, otherwise only its checked
	 * goods. Each line adds amount x price x discount / 10, so a discount of 10 leaves the price
	 * whole: 2 items at 50.0 with discount 8 add 2*50*8/10 = 80.
	 */
	private void calcTotal(List<CartData.Data.DataList> listStore) {
		double total = 0;
		int totalCount = 0;
		for (CartData.Data.DataList store : listStore) {
			for (int i = 0; i < store.getGoodsList().size(); i++) {
				Goods goods = store.getGoodsList().get(i);
				//修改商品数量后重新计算价格
				double discount = Common.changePriceByCount(goods, goods.getAmount());
					if (store.isChecked()) {
						total += goods.getAmount() * goods.getSkuPrice() * discount / 10;
						totalCount += goods.getAmount();
					} else {
						if (goods.isChecked()) {
							total += goods.getAmount() * goods.getSkuPrice() * discount / 10;
							totalCount += goods.getAmount();

						}
					}

				}

			}
		orderAmount = total+"";
		totleCounts.setText("共"+totalCount+"件，合计");
		totlePay.setText("￥"+Common.left2Num(total));
	}
	/**
	 * Same selection rule as calcTotal. The sku set is cleared each call, but shopRemarkList is
	 * only appended, one entry per selected item.
	 */
	private void collectSkuCountsAndRemarks(List<CartData.Data.DataList> listStore) {
		skuCountList.clear();
		for (CartData.Data.DataList store : listStore) {
			for (int i = 0; i < store.getGoodsList().size(); i++) {
				Goods goods = store.getGoodsList().get(i);
					if (store.isChecked()) {
						StringToJson.SkuCounts sku = s2j.new SkuCounts(goods.getGoodsSkuId(), goods.getAmount());
						skuCountList.add(sku);
						// The remark holds the shop's note, so a shop with several selected items
						// adds several entries with the same values, which calcRemark folds into
						// one.
						StringToJson.ShopRemarks shop = s2j.new ShopRemarks(store.getShopId(),store.getRemark());					
						shopRemarkList.add(shop);
					} else {
						if (goods.isChecked()) {
							StringToJson.SkuCounts sku = s2j.new SkuCounts(goods.getGoodsSkuId(), goods.getAmount());
							skuCountList.add(sku);
							StringToJson.ShopRemarks shop = s2j.new ShopRemarks(store.getShopId(),store.getRemark());
							shopRemarkList.add(shop);
						}
					}
			}	
		}
		s2j.setSkuCounts(skuCountList);
				
	}
	@SuppressLint("UseSparseArrays")
	Map<Integer, StringToJson.ShopRemarks> mapRemark = new HashMap<Integer, StringToJson.ShopRemarks>();
	/**
	 * Merges entries by shop id in list order. The first entry for a shop is kept as the map value
	 * and edited in place, and any later non-null content, remark or title overwrites its field.
	 * Example: an invoice entry from onRestart, then a note entry from collectSkuCountsAndRemarks,
	 * end as one object with the non-null fields of both, the later one winning where both set a
	 * field.
	 */
	private void calcRemark(List<StringToJson.ShopRemarks> shopRemarkList) {

		for (StringToJson.ShopRemarks remark : shopRemarkList) {
			if (mapRemark.containsKey(remark.getShopId())) {
				StringToJson.ShopRemarks remarks = mapRemark.get(remark.getShopId());
				if (remark.getContent()!=null) {
					remarks.setContent(remark.getContent());
				}
				if (remark.getRemark()!=null) {
					remarks.setRemark(remark.getRemark());
				}
				if (remark.getTitle()!=null) {
					remarks.setTitle(remark.getTitle());
				}
			} else {
				mapRemark.put(remark.getShopId(), remark);
			}
		}
	}

	@Override
	public void getDataCallBack(String result) {
	}
	
	private void setAddressInfo(AddressList.Data.DataList address) {
		// With no address or no consignee, only the choose-address prompt is shown and
		// orderAddressId keeps its old value, so confirmOrder still blocks if none was ever set.
		if(address==null||address.getConsignee()==null){
			tvOrderAddress.setVisibility(View.VISIBLE);
		}else{
			tvOrderAddress.setVisibility(View.GONE);
			order_UserAddress.setVisibility(View.VISIBLE);
			order_UserName.setVisibility(View.VISIBLE);
			order_UserPhone.setVisibility(View.VISIBLE);
			// District and detail address are joined without a space.
			order_UserAddress.setText(address.getProvinceName()+" "+address.getCityName()+" "+address.getDistrictName()+address.getDetailAddress());
			order_UserName.setText(address.getConsignee()==null?"请选择收获地址":address.getConsignee());
			order_UserPhone.setText(address.getPhone()==null?"":address.getPhone()+"");
			// This id becomes the orderAddressId sent on submit.
			orderAddressId = address.getId()+"";
		}
	}
}
