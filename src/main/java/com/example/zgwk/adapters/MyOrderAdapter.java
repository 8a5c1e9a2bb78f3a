/*
 * Shows an order's goods grouped by shop: the outer ParentAdapter draws one row per shop, and each
 * shop row nests a ChildAdapter that draws that shop's goods. A shop row opens the shop page from
 * its name, shows the matching invoice type, opens the invoice page, shows the seller's phone in a
 * dialog and writes the typed order remark back into the shop's entry of listStore. Goods rows
 * show picture, parameters, unit price, quantity, discount, line total and an activity badge.
 * calcTotal is separate: callers run it to rebuild total and totalCount from the check state of
 * shops and goods.
 */
package com.example.zgwk.adapters;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.entity.CartData.Data.DataList;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Goods.SkuList;
import com.example.zgwk.entity.StringToJson;
import com.example.zgwk.pay.TicketActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.example.zgwk.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter {
	List<StringToJson.ShopRemarks> listRemark = new ArrayList<>();
	/**
	 * Held by reference, not copied, so remark edits made through the row watchers land in the
	 * caller's list.
	 */
	private List<DataList> listStore;
	private List<AddressList.Data.InvoinceList> invoinceList;
	private List<Goods> listGoods = new ArrayList<Goods>();
	private Context context;
	public ParentAdapter pAdapter;
	private ChildAdapter cAdapter;
	/**
	 * total and totalCount are rebuilt by calcTotal; goodsPay holds the line total of the last
	 * bound goods row.
	 */
	double total = 0.0;
	double goodsPay = 0.0;
	int shopCount = 0;
	double shopPay = 0.0;
	int totalCount = 0;
	private TextView tvMyOrder;
	private RelativeLayout rlOrder;

	public MyOrderAdapter(List<DataList> listStore, Context context,
			List<AddressList.Data.InvoinceList> invoinceList) {
		this.listStore = listStore;
		this.context = context;
		this.invoinceList = invoinceList;
		// Created once here and public so the caller can attach it to its list view; it reads
		// listStore and invoinceList from this outer object.
		pAdapter = new ParentAdapter();
	}

	/**
	 * Adds price times amount times discount over 10 for every goods of a checked shop, or for
	 * each checked goods of an unchecked shop. For example, price 50, amount 2 and discount 8 add
	 * 50*2*8/10 = 80 to total and 2 to totalCount. Both fields are zeroed first, so repeated calls
	 * do not pile up.
	 */
	public void calcTotal(List<DataList> listStore) {
		this.total = 0.0;
		this.totalCount = 0;
		for (DataList dataList : listStore) {
			for (int i = 0; i < dataList.getGoodsList().size(); i++) {
				Goods goods = dataList.getGoodsList().get(i);
				double discount = Common.changePriceByCount(goods,
						goods.getAmount());
				if (dataList.isChecked()) {
					this.total += goods.getSkuPrice() * goods.getAmount()
							* discount / 10;
					this.totalCount += goods.getAmount();
				} else {
					if (goods.isChecked()) {
						this.total += goods.getSkuPrice() * goods.getAmount()
								* discount / 10;
						this.totalCount += goods.getAmount();
					}
				}
			}
		}
	}

	/**
	 * The shop rows; positions map straight to listStore indexes.
	 */
	public class ParentAdapter extends BaseAdapter {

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
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_chat_parent, null);
				holder.cbStore = (CheckBox) view.findViewById(R.id.cbStore);
				holder.clvChild = (CustomListView) view
						.findViewById(R.id.clvChild);
				// These two views are kept in adapter fields rather than in the holder, so they
				// point at the most recently inflated row; they are used only while it is inflated.
				holder.ivStorePhone = (ImageView) view.findViewById(R.id.ivStorePhone);
				tvMyOrder = (TextView) view.findViewById(R.id.tvMyOrder);
				rlOrder = (RelativeLayout) view.findViewById(R.id.rlOrder);
				holder.tvStore = (TextView) view
						.findViewById(R.id.itemStoreName);
				holder.tvRemark = (TextView) view.findViewById(R.id.tvRemark);
				holder.tvShopTotalCount = (TextView) view
						.findViewById(R.id.tvShopTotalCount);
				holder.tvShopTotalPay = (TextView) view
						.findViewById(R.id.tvShopTotalpay);
				holder.etNotifacation = (EditText) view
						.findViewById(R.id.et_notification);
				holder.rlNotifacation = (RelativeLayout) view.findViewById(R.id.rlNotifacation);
				holder.rlRemark = (RelativeLayout) view.findViewById(R.id.rlRemark);
				holder.llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
				
				// These visibilities are set only when a row is inflated, so recycled rows keep
				// the same order layout: checkbox and llOrder hidden, phone icon and remark box
				// shown.
				rlOrder.setVisibility(View.VISIBLE);
				holder.llOrder.setVisibility(View.GONE);
				holder.ivStorePhone.setVisibility(View.VISIBLE);
				tvMyOrder.setVisibility(View.GONE);
				holder.cbStore.setVisibility(View.GONE);
				holder.rlNotifacation.setVisibility(View.VISIBLE);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// dataList is captured by the listeners below, so each bind wires them to the shop now
			// shown, even on a recycled row.
			DataList dataList = listStore.get(parentPosition);
			// listGoods is reassigned on every bind and ends up holding the goods of the last
			// bound shop.
			listGoods = dataList.getGoodsList();
			String storeName = dataList.getShopName();
			holder.tvStore.setText(storeName);
			holder.tvStore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//进入店铺的页面
					int shopId = dataList.getShopId();
					Intent intent = new Intent(context,StoreActivity.class);
					// shopId is sent as an int extra here, while the goods id below is sent as a
					// String.
					intent.putExtra("shopId", shopId);
					context.startActivity(intent);
					
				}
			});
			// A new child adapter is built on every bind; cAdapter keeps only the newest one.
			cAdapter = new ChildAdapter(listGoods);
			holder.clvChild.setAdapter(cAdapter);
			//发票
			if(invoinceList != null && invoinceList.size() > 0){
				// Scans invoices for this shop: on a match the remark area shows its invoice type
				// and the scan stops; each non-matching entry before a match hides it. With a null
				// or empty list the visibility is left as it was.
				for(int i = 0; i < invoinceList.size();i++){
					if(invoinceList.get(i).getShopId() == dataList.getShopId()){
						holder.rlRemark.setVisibility(View.VISIBLE);
						holder.tvRemark.setText(invoinceList.get(i).getOrderInvoiceType());
						break;
					}else{
						holder.rlRemark.setVisibility(View.GONE);
					}
				}
			}
			holder.rlRemark.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 点击发票 进入发票页面
					Common.startActivty(context, TicketActivity.class, "ticket", dataList.getShopId()+"");
				}
			});
			holder.etNotifacation.setFocusable(true);
			holder.etNotifacation.setEnabled(true);
			//订单备注
			final EditText et = (EditText) holder.etNotifacation;
			// A reused row drops the watcher of the shop it showed before and shows this shop's remark.
			holder.etNotifacation.removeTextChangedListener(holder.watcher);
			holder.etNotifacation.setText(dataList.getRemark());
			// Added after setText so filling in the stored remark does not fire this watcher; from
			// then on each keystroke stores the whole text as the remark of the shop at
			// parentPosition.
			holder.etNotifacation.addTextChangedListener(holder.watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					String notifacation = et.getText().toString();
					if (notifacation != null) {
						listStore.get(parentPosition)
								.setRemark(notifacation);

					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			//联系卖家
			final String phone = dataList.getPhone();
			// Shows the phone string captured at bind time as the dialog message.
			holder.ivStorePhone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new Builder(context).setTitle("联系方式").setMessage(phone)
							.create().show();
				}
			});
			holder.clvChild.setOnItemClickListener(new OnItemClickListener() {



				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//点击子项 进入商品详情页
					int goodsId = dataList.getGoodsList().get(position).getGoodsId();
					Intent intent = new Intent(context,GoodsDetailsActivity.class);
					intent.putExtra("goodsId", goodsId + "");
					context.startActivity(intent);
				}
			});
			// 商品总价及数目
			for (int i = 0; i < listGoods.size(); i++) {
				Goods goods = listGoods.get(i);
				double discount = goods.getDiscount();
				if (discount == 0) {
					discount = 10;
				}
				total += goods.getSkuPrice() * goods.getAmount() * discount / 10;
				totalCount += goods.getAmount();
			}
			


			total = 0.0;
			totalCount = 0;
			return view;
		}

		/**
		 * watcher keeps the listener now attached to the remark field so the next bind can remove
		 * it before reusing the row.
		 */
		class ViewHolder {
			private CheckBox cbStore;
			private ImageView ivStorePhone;
			private TextView tvStore, tvRemark;
			private TextView etNotifacation;
			private TextWatcher watcher;
			private CustomListView clvChild;
			private TextView tvShopTotalCount, tvShopTotalPay;
			private RelativeLayout rlNotifacation,rlRemark;
			private LinearLayout llOrder;
		}

	}

	/**
	 * Draws the goods of one shop; the list is the shop's own goods list, held by reference.
	 */
	class ChildAdapter extends BaseAdapter {
		private List<Goods> list;

		public ChildAdapter(List<Goods> list) {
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
		public View getView(final int childPosition, View convertView,
				ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_chat_child, null);
				viewHolder.ivPicGoods = (ImageView) convertView
						.findViewById(R.id.ivPicGoods);
				viewHolder.ivDeng1 = (ImageView) convertView
						.findViewById(R.id.ivDeng1);
				viewHolder.cbChild = (CheckBox) convertView
						.findViewById(R.id.cbGoods);
				viewHolder.tvCanShu = (TextView) convertView
						.findViewById(R.id.tvCanShu);
				viewHolder.tvGoodsJs = (TextView) convertView
						.findViewById(R.id.tvGoodsJieShao);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvNowPrice);
				viewHolder.tvTotalPay = (TextView) convertView
						.findViewById(R.id.tvTotalPay);
				viewHolder.tvDiscount = (TextView) convertView
						.findViewById(R.id.tvPriceDiscount);
				viewHolder.orderBuyCount = (TextView) convertView.findViewById(R.id.orderBuyCount);
				viewHolder.llChangeCount = (LinearLayout) convertView.findViewById(R.id.llChangeCount);
				// Quantity controls and checkbox are hidden at inflation, and the read-only "X
				// count" label is shown instead.
				viewHolder.llChangeCount.setVisibility(View.GONE);
				viewHolder.cbChild.setVisibility(View.GONE);
				
				viewHolder.orderBuyCount.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Goods childTemp = list.get(childPosition);
			
			// Loads an 80 by 80 picture from the image host plus the goods' relative URL.
			ImgLoaderUtil.getBitmap(viewHolder.ivPicGoods, context, 80, 80,
					"http://image.shop.example/" + childTemp.getUrl());

			viewHolder.tvGoodsJs.setText(childTemp.getGoodsName());
			
			//商品属性
			List<SkuList> sku = childTemp.getSkuList();
			// Cleared first so a recycled row never shows the previous goods' parameters.
			viewHolder.tvCanShu.setText("");
			if (sku != null) {
				StringBuffer sb = new StringBuffer();
				// Builds text such as "Color:Red,Size:L," and drops the last comma. The text is
				// set on every pass, so what stays after the loop lists all parameters. When the
				// list is null or empty, the text stays cleared.
				for (SkuList skuList : sku) {
					sb.append(skuList.getParameterName() + ":").append(skuList.getParameterValue() + ",");
					viewHolder.tvCanShu.setText(sb.toString().substring(0, sb.length() - 1));
				}

			}
			//金额
			viewHolder.tvPrice.setText("" + Common.left2Num(childTemp.getSkuPrice()));
			//数量
			viewHolder.orderBuyCount.setText("X"+ childTemp.getAmount());
			// The discount is on a scale of ten: price 30, amount 3 and discount 9.5 give
			// 3*30*9.5/10 = 85.5 as the line total, and the label reads "9.5折".
			double discount = Common.changePriceByCount(childTemp, childTemp.getAmount());
			viewHolder.tvDiscount.setText(discount + "折");
			goodsPay = childTemp.getAmount() * childTemp.getSkuPrice()
					* discount / 10;
			viewHolder.tvTotalPay.setText("￥" + Common.left2Num(goodsPay));

			int goodsType = childTemp.getActivationType();
			// Type 1 and type 2 each show their own badge; any other type hides it with INVISIBLE,
			// which keeps its space. Visibility is set on every bind so a recycled row does not
			// keep an old badge.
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

			return convertView;
		}

		class ViewHolder {
			private ImageView ivPicGoods;
			private ImageView ivDeng1;
			private CheckBox cbChild;
			private TextView tvCanShu, tvGoodsJs, tvPrice, tvDiscount,
					tvTotalPay,orderBuyCount;
            private LinearLayout llChangeCount;
		}
	}

}
