/*
 * Shows a bottom popup where the user picks one SKU of a goods item and a quantity, then confirms,
 * buys or adds it to the purchase order. The constructor inflates the layout, and initData fills a
 * header grid with the parameter keys and a list with one row per SKU. Each row holds a grid of
 * that SKU's parameter values. Tapping any value selects the whole row: it sets skuPicked,
 * parentSelected, skuGoods and leftCount, and refreshes the image, price and stock text. The
 * buttons in onClick then check the quantity against leftCount. They either post an add-to-cart
 * request, answered in getIOAuthCallBack, or store the SKU in StoreSearchResult through addToSc
 * and notify the listener.
 */
package com.example.zgwk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.GoodsDetailData;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public class BabyPopWindow implements PopupWindow.OnDismissListener, View.OnClickListener, IOAuthCallBack{

	private final int ADDORREDUCE=1;

	private Context context;
	private PopupWindow popupWindow;
	private Goods goodsInfo;
	
	private TextView pop_leftCount;
	private ImageView pop_add;
	private ImageView pop_reduce;
	private EditText pop_num;
	private ImageView pop_del;
	/**
	 * Stock of the SKU whose value was last tapped. Only the value click handler sets it, so it
	 * stays 0 until a pick is made.
	 */
	private int leftCount=0;
	
	private ListView lvParams;
	private CustomParentAdapter pAdapter;
	private ChildAdapter cAdapter;
	/**
	 * Parameter key names used as the header grid's columns. initData fills it once, in the order
	 * of paramsList.
	 */
	private List<String> keys=new ArrayList<>();
	private List<Goods.SkuParamKeyValues> paramsList;
	/**
	 * Rows are highlighted only when skuPicked is true and parentSelected equals the row position.
	 */
	boolean skuPicked=false;
	/**
	 * Index of the SKU row last picked, or -1 for none. Every action button refuses to go on while
	 * it is -1, and pop_del resets it.
	 */
	int parentSelected=-1;
	private CustomGirdView cusGvParams;
	private List<Goods.GoodsSkuList> goodsSkuList;
	private ImageView ivPic;
	/**
	 * SKU that the buttons act on. Before any pick it is the first SKU, or an empty GoodsSkuList
	 * when the goods has none, so pop_add checks the stock of that default.
	 */
	private Goods.GoodsSkuList skuGoods;
	private TextView tvPrice;
	private TextView tvTitle;
	
	private Button btnConfirm;
	private Button btnBuy;
	private Button btnAddToSC;
	private LinearLayout llisConfirm;
	
	private int shopId;
	private String token;

	/**
	 * initData must run after the list, grid and image views are found, because it sets adapters
	 * on them and loads into ivPic. The quantity starts at "1".
	 */
	public BabyPopWindow(Context context,Goods goodsInfo) {
		this.context=context;
		this.goodsInfo=goodsInfo;
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_popwindow, null);

		lvParams=  view.findViewById(R.id.lvParams);
		ivPic=view.findViewById(R.id.iv_adapter_grid_pic);
		tvPrice=view.findViewById(R.id.item_tvGoodsPrice);
		tvTitle=view.findViewById(R.id.item_tvTitle);
		pop_leftCount=view.findViewById(R.id.pop_leftCount);
		btnConfirm = view.findViewById(R.id.btnConfirmw);	
		btnBuy = view.findViewById(R.id.btnBuyw);
		btnAddToSC = view.findViewById(R.id.btnAddToSCw);
		llisConfirm = view.findViewById(R.id.llisConfirm);
		cusGvParams = view.findViewById(R.id.cusGvParams);
		
		initData();		

		pop_add=view.findViewById(R.id.pop_add);
		pop_reduce=view.findViewById(R.id.pop_reduce);
		pop_num=view.findViewById(R.id.pop_num);
		pop_del=view.findViewById(R.id.pop_del);
		
		pop_num.setText("1");
		pop_add.setOnClickListener(this);
		pop_reduce.setOnClickListener(this);
		pop_del.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnAddToSC.setOnClickListener(this);
		
		// 构造一个PopupWindow
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		// ColorDrawable(0) gives the popup a fully transparent background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);	
		// Outside taps are off until showAsDropDown turns them on after the popup is shown.
		popupWindow.setOutsideTouchable(false);
	}
	
	
	private void initData() {		
		goodsSkuList = goodsInfo.getGoodsSkuList();
		//判断goodsSkuList是否有值，若没有，那么就要通过new GoodsSkuList()给skuGoods赋默认值
		if(goodsSkuList.size()>0) {
			skuGoods=goodsSkuList.get(0);
		}else {
			// The qualified form goodsInfo.new is required because GoodsSkuList is an inner class
			// of Goods and needs an enclosing instance.
			skuGoods=goodsInfo.new GoodsSkuList();
		}		
		//加载图片
		ImgLoaderUtil.getBitmap(ivPic, context,80,80,"http://img.example/"+goodsInfo.getUrl());
		
		//拿到所有的parameterKey
		paramsList=goodsInfo.getSkuParamKeyValues();	
		pAdapter=new CustomParentAdapter(goodsSkuList);
		lvParams.setAdapter(pAdapter);
		lvParams.setEnabled(true);
		
		// The header gets one column per key, for example keys "color" and "size" give two
		// columns. Each SKU row's value grid sets its own column count.
		for(int i=0;i<paramsList.size();i++) {
			String key=paramsList.get(i).getSkuParamKey();
			keys.add(key);
		}
		// The header grid is disabled so its key cells don't react to taps.
		cusGvParams.setEnabled(false);
		cusGvParams.setNumColumns(keys.size());
		cusGvParams.setAdapter(new ArrayAdapter<>(context,R.layout.item_goods_params_parent, R.id.item_tvParamsParent,keys));	
	}
	
	
	// 回调接口，提供点击事件并获取确认订单界面的数据
	public interface OnItemOkClickListener {
		/**
		 * Called after the popup closes through pop_del or a successful addToSc. toConfirmOrder is
		 * called only after a successful buy.
		 */
		void onClickOKPop();
		void toConfirmOrder();
	}
	
	
	// 回调接口
	private OnItemOkClickListener listener;
	/**
	 * Must be set before the user taps anything, since onClick and addToSc call the listener
	 * directly.
	 */
	public void setOnItemOkClickListener(OnItemOkClickListener listener) {
		this.listener = listener;
	}

	
	@Override
	public void onDismiss() {
	}
	
	
	/**
	 * Despite the name, it shows the popup at the bottom of the parent's window. The tag "params"
	 * shows only the single confirm button, while any other tag, null included, shows the buy and
	 * add row.
	 */
	public void showAsDropDown(View parent, String tag) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		// 由tag决定不同的控件显示
		if(tag != null && tag.equals("params")) {
			btnConfirm.setVisibility(View.VISIBLE);
			llisConfirm.setVisibility(View.GONE);
		} else {
			btnConfirm.setVisibility(View.GONE);
			llisConfirm.setVisibility(View.VISIBLE);
		}
		
	}

	public void dissmiss() {
		popupWindow.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// The quantity is re-read from the text box on every click. Empty text becomes "0" and is
		// written back, so reduce only toasts and add counts up from 0.
		String count=pop_num.getText().toString();
		if(count==null||count.length()==0) {
			count="0";
			pop_num.setText(count);
		}

		switch(v.getId()){
			case R.id.pop_del:
				// Clears the pick so a new value tap is needed before any action. skuGoods and
				// leftCount keep their last values.
				parentSelected=-1;
				listener.onClickOKPop();
				dissmiss();
				break;
			case R.id.pop_reduce:
				// The quantity never drops below 1: "2" becomes "1", and "1" shows the
				// minimum-quantity toast.
				if(Integer.parseInt(count)>1) {
					count=""+(Integer.valueOf(count)-1);
					pop_num.setText(count);//把点击效果重新赋值给pop_num
				}else {
					Toast.makeText(context,"购买数量最少为1",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.pop_add:
				// Capped by the stock of the current skuGoods: with stock 3, "3" stays 3 and shows
				// the over-stock toast.
				if(Integer.parseInt(count)<skuGoods.getInventoryCount()) {
					count=""+(Integer.valueOf(count)+1);
					pop_num.setText(count);//把点击效果重新赋值给pop_num
				}else {
					Toast.makeText(context,"选择数量超过库存",Toast.LENGTH_SHORT).show();
				}
				break;
			// The checks run in order: a pick exists, the stock is not zero, and the quantity does
			// not exceed the stock. A zero quantity passes here and is refused by addToSc.
			case R.id.btnConfirmw:
				if(parentSelected != -1) {
					if(leftCount ==0) {
						Toast.makeText(context,"库存为0",Toast.LENGTH_SHORT).show();
						break;
					}
					if(leftCount < Integer.parseInt(count)) {
						Toast.makeText(context,"库存仅为"+leftCount,Toast.LENGTH_SHORT).show();
					} else {
						addToSc(count);
					}
				} else {
					Toast.makeText(context,"请先选择商品参数",Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.btnAddToSCw:
				if(parentSelected != -1) {
					// Unlike confirm, this button refuses a zero quantity before checking stock.
					// With leftCount 5 and count "7", it toasts that only 5 are left.
					if(count.equals("0")) {
						Toast.makeText(context,"购买数量不能为空",Toast.LENGTH_SHORT).show();
						break;
					}
					if(leftCount ==0) {
						Toast.makeText(context,"库存为0",Toast.LENGTH_SHORT).show();
						break;
					}
					if(leftCount < Integer.parseInt(count)) {
						Toast.makeText(context,"库存仅为"+leftCount,Toast.LENGTH_SHORT).show();
					} else {
						// 请求服务端加入采购单接口
						Map<String,String> map=new HashMap<>();
						shopId = goodsInfo.getShops().getShopId();
						token = (String) new SpUtil(context).readDataFromSharedPreferences().get("token");
						map.put("token", token);
						map.put("shopId", ""+shopId);
						map.put("goodsSkuId", ""+skuGoods.getId());
						map.put("goodsCount", ""+pop_num.getText());
						new CustomOkHttps(context,map,this).execute(SDKUtils.URL_ADD2CART);
						addToSc(count);
					}
				} else {
					Toast.makeText(context,"请先选择商品参数",Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.btnBuyw:
				// On success addToSc already dismisses the popup and calls onClickOKPop, so the
				// listener gets onClickOKPop first and then toConfirmOrder.
				if(parentSelected != -1) {
					if(leftCount ==0) {
						Toast.makeText(context,"库存为0",Toast.LENGTH_SHORT).show();
						break;
					}
					if(leftCount < Integer.parseInt(count)) {
						Toast.makeText(context,"库存仅为"+leftCount,Toast.LENGTH_SHORT).show();
					} else if(Integer.parseInt(count) == 0) {
						Toast.makeText(context,"购买数量不能为空",Toast.LENGTH_SHORT).show();
					} else {
						addToSc(count);
						//跳转到确认订单
						listener.toConfirmOrder();
						dissmiss();
					}
				} else {
					Toast.makeText(context,"请先选择商品参数",Toast.LENGTH_SHORT).show();
				}

				
				break;
			default:
				listener.onClickOKPop();
				dissmiss();
				break;
			}
	}
	
	
	// 接口回调-商品加入采购单
	@Override
	public void getIOAuthCallBack(String result) {
		// Success is only a parsed result whose code is "200". A null parse result or any other
		// code shows the failure toast.
		GoodsDetailData data = JsonUtil.parse(result, GoodsDetailData.class, context, null);
		if(data != null &&  data.getCode().equals("200")) {
			Toast.makeText(context, "已加入采购单", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "加入采购单失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getDataCallBack(String result) {

	}


	/**
	 * Writes the quantity into skuGoods and publishes it under "goodsSku" in the StoreSearchResult
	 * singleton for other screens. The popup is dismissed before the listener is told. A zero
	 * quantity only toasts and leaves the popup open.
	 */
	private void addToSc(String count) {
		if(Integer.parseInt(count) == 0) {
			Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
		} else {
			skuGoods.setAmount(Integer.parseInt(count));
			StoreSearchResult.getInstance().putResult("goodsSku",skuGoods);
			dissmiss();
			listener.onClickOKPop();
		}		
		
	}
	
	
	// 遍历父级的二级列表
	class CustomParentAdapter extends BaseAdapter{

		/**
		 * One row per SKU. Each row shows that SKU's parameter values and a check image that is
		 * visible only on the picked row.
		 */
		private List<Goods.GoodsSkuList> listParent;
		
		
		public CustomParentAdapter(List<Goods.GoodsSkuList> listParent) {
			this.listParent=listParent;
		}
		
		@Override
		public int getCount() {
			return listParent.size();
		}
		@Override
		public Object getItem(int position) {
			return listParent.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int parentPosition, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_goods_params_child, null);
				viewHolder.gvParent=convertView.findViewById(R.id.item_gvParamsChild);
				viewHolder.cbGoodsParams=convertView.findViewById(R.id.cbGoodsParams);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			//找到父位置的sku的参数value的集合parent
			Goods.GoodsSkuList parent=listParent.get(parentPosition);
			//拿到这个List<GoodsSkuList>listParent里每一个父类型的数据，再拿到sku里面的GoodsSkuParameterList数据，里面有所有的key和value
			List<Goods.GoodsSkuList.GoodsSkuParameterList> pList = parent.getGoodsSkuParameterList();
			//拿到父类型的孩子属性，就是属性的值
			List<String> values=new ArrayList<>();			
			for(int i=0;i<pList.size();i++) {
				//拿到values的值
				String value=pList.get(i).getParameterValue();
				values.add(value);
			}			
			//创建二级列表的adapter，用values每遍历一个，遍历values放到ChildAdapter里面去
			viewHolder.gvParent.setNumColumns(values.size());
			cAdapter=new ChildAdapter(values,parentPosition);
			viewHolder.gvParent.setAdapter(cAdapter);
			
			// Both branches set the visibility because a recycled row would otherwise keep the
			// previous row's check mark.
			if(skuPicked&&parentSelected==parentPosition) {
				viewHolder.cbGoodsParams.setVisibility(View.VISIBLE);
			}else {
				viewHolder.cbGoodsParams.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		
		class ViewHolder{
			private CustomGirdView gvParent;
			private ImageView cbGoodsParams;
		}
		
	}
	
	
	// 遍历键参数、值参数的二级列表
	class ChildAdapter extends BaseAdapter{

		private List<String> values;
		private int parentPosition;
		
		/**
		 * parentPosition is kept so that tapping any single value selects the whole SKU row it
		 * belongs to.
		 */
		public ChildAdapter(List<String> values,int parentPosition) {
			this.values=values;
			this.parentPosition=parentPosition;
		}
		
		@Override
		public int getCount() {
			return values.size();
		}
		@Override
		public Object getItem(int childPosition) {
			return values.get(childPosition);
		}
		@Override
		public long getItemId(int childPosition) {
			return childPosition;
		}
		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int childPosition, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(convertView==null) {
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_goods_params_parent, null);
				viewHolder.params=convertView.findViewById(R.id.item_tvParamsParent);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}

			viewHolder.params.setText(""+values.get(childPosition));
			
			// Both colors are set explicitly so recycled cells don't keep another row's highlight.
			if(skuPicked&&parentSelected==parentPosition) {
				viewHolder.params.setTextColor(BabyPopWindow.this.context.getResources().getColor(R.color.status_background));
			}else {
				viewHolder.params.setTextColor(BabyPopWindow.this.context.getResources().getColor(R.color.bg_Gray));
			}

			viewHolder.params.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// notifyDataSetChanged redraws every row, which clears the old row's check and
					// colors and highlights the new one. For example, tapping a value in row 2
					// sets parentSelected to 2 and skuGoods to goodsSkuList.get(2).
					skuPicked=true;
					parentSelected=parentPosition;
					pAdapter.notifyDataSetChanged();					
					
					//当前点击的父级项
					skuGoods=goodsSkuList.get(parentPosition);
					String url=skuGoods.getUrl();
					//点击对应图片修改
					ImgLoaderUtil.getBitmap(ivPic, context,80,80,"http://img.example/"+url);				
					tvTitle.setText(""+goodsInfo.getGoodsName());				
					tvPrice.setText("￥"+Common.left2Num(skuGoods.getSkuPrice()));
					//点击对应商品库存修改
					leftCount=skuGoods.getInventoryCount();
					pop_leftCount.setText("库存："+leftCount);

				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView params;
		}
		
	}

	
}
