/*
 * Shows the details of one order and lets the user act on it. The order summary arrives in the
 * launching Intent. init sends token, order code and flag to the detail endpoint, and the reply
 * comes back through getIOAuthCallBack into changeData. Cancel and confirm requests pass the
 * "1111:" marker to CustomOkHttps, and changeData treats replies starting with that marker as
 * action results. Other replies are parsed as OrderData to fill status, countdown, address and the
 * shop list. ParentAdapter renders one row per shop, each nesting a ChildAdapter over that shop's
 * goods, and also fills the phone field the contact-seller button reads.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.entity.CartData.Data.DataList.Shop;
import com.example.zgwk.entity.Data;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Goods.SkuList;
import com.example.zgwk.entity.OrderData;
import com.example.zgwk.pay.PayMethodActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ConnNet;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.example.zgwk.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 * 
 */
public class OrderInfoActivity extends Activity implements IOAuthCallBack,
        OnClickListener {
    /**
     * Main order code taken from the Intent's Data object; it is shown on screen and sent with
     * every request.
     */
    private String orderCode;
    /**
     * Request parameters built once in init and reused unchanged by the cancel and confirm calls,
     * so init must run before those buttons work.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private Context context;
    private String token;
    private Map<String, Object> mapInfo = new HashMap<String, Object>();
    /**
     * Stays -1 until a successful detail reply; showStatus handles 0, 1, 2, 3 and 7.
     */
    private int status = -1;
    /**
     * Order summary received under the "orderCode" extra; it is forwarded unchanged to the payment
     * screen.
     */
    private Data pay;
    /**
     * Null until the detail reply is parsed, which is why the buy-again handler checks for null.
     */
    private List<Shop> listStore;
    /**
     * Overwritten each time a shop row is bound, so it holds the goods of the most recently bound
     * shop.
     */
    private List<Goods> listGoods;
    TextView oi_BuyAgin, oi_Cancle, oi_ConfirmReceived, oi_LinkSeller,
            oi_OrderCode, oi_Pay, oi_UserName, oi_address, oi_phone, oi_status,
            oi_time;
    CustomListView oi_lvOrder;
    LinearLayout oi_ll_status;
    /**
     * A null value from the server hides the countdown view instead of showing empty text.
     */
    private String timeRemain = null;
    /**
     * Taken from the Intent with -1 as the default when absent, and sent as a string parameter.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_info);
        context = OrderInfoActivity.this;
        // initView runs first because init writes the order code into oi_OrderCode.
        initView();
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar colour every time the screen comes back to the foreground.
        new ImmersedNotificationBar(OrderInfoActivity.this)
        .setStateBarColor(getResources().getColor(
                R.color.status_background));
    }
    private void initView() {
        oi_address = (TextView) findViewById(R.id.oi_address);
        oi_Cancle = (TextView) findViewById(R.id.oi_Cancle);
        oi_BuyAgin = (TextView) findViewById(R.id.oi_BuyAgin);
        oi_ConfirmReceived = (TextView) findViewById(R.id.oi_ConfirmReceived);
        oi_LinkSeller = (TextView) findViewById(R.id.oi_LinkSeller);
        oi_ll_status = (LinearLayout) findViewById(R.id.oi_ll_status);
        oi_OrderCode = (TextView) findViewById(R.id.oi_OrderCode);
        oi_Pay = (TextView) findViewById(R.id.oi_Pay);
        oi_phone = (TextView) findViewById(R.id.oi_phone);
        oi_status = (TextView) findViewById(R.id.oi_status);
        oi_UserName = (TextView) findViewById(R.id.oi_UserName);
        oi_time = (TextView) findViewById(R.id.oi_time);
        oi_lvOrder = (CustomListView) findViewById(R.id.oi_Order);
        // All five buttons share this activity as their listener; onClick dispatches on the view
        // id.
        oi_BuyAgin.setOnClickListener(OrderInfoActivity.this);
        oi_Cancle.setOnClickListener(OrderInfoActivity.this);
        oi_ConfirmReceived.setOnClickListener(OrderInfoActivity.this);
        oi_Pay.setOnClickListener(OrderInfoActivity.this);
        oi_LinkSeller.setOnClickListener(OrderInfoActivity.this);
    }

    private void init() {
        Intent intent = getIntent();
        // Precondition: the caller must put a Data object under this key, because getMainOrderCode
        // is called on it without a check.
        pay = (Data) intent.getSerializableExtra("orderCode");
        flag = intent.getIntExtra("flag", -1);
        orderCode = pay.getMainOrderCode();
        oi_OrderCode.setText(orderCode);
        // The token is read from shared preferences and cast to String for the request map.
        mapInfo = new SpUtil(OrderInfoActivity.this)
                .readDataFromSharedPreferences();
        token = (String) mapInfo.get("token");
        map.put("token", token);
        map.put("orderCode", orderCode);
        // flag is sent as a decimal string, so an absent extra is sent as "-1".
        map.put("flag", flag + "");
        // The reply arrives later through getIOAuthCallBack.
        new CustomOkHttps(OrderInfoActivity.this, map, this)
                .execute(SDKUtils.URL_ORDER_DETAIL);
    }
    /**
     * Routes a reply by its first five characters. For example, "1111:{"code":"200"}" is an action
     * result: the marker is stripped, the rest is parsed, and code 200 shows success and closes
     * the screen. Unmarked text is treated as an order-detail reply.
     */
    private void changeData(String result) {
        if (result.substring(0, 5).equals("1111:")) {
            try {
                JSONObject jsobj = new JSONObject(result.substring(5));
                String code = jsobj.getString("code");
                if (code.equals("200")) {
                    Toast.makeText(context, "成功", Toast.LENGTH_SHORT)
                                .show();
                    // Only success closes the screen; every failure keeps it open.
                    finish();
                        } else {
                    Toast.makeText(context, "失败", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                // A marked reply whose body is not valid JSON counts as a failure.
                Toast.makeText(context, "失败", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // A null parse result is skipped, so the screen keeps its current content.
            OrderData data = JsonUtil.parse(result,
                    OrderData.class, OrderInfoActivity.this, null);
            if (data != null) {
                // Views are updated only when msg is absent and code is "200"; any other reply
                // changes nothing.
                if (data.getMsg() == null && "200".equals(data.getCode())) {
                    status = data.getData().getStatus();
                    showStatus(status);
                    timeRemain = data.getData().getTimeRemain();
                    if (timeRemain == null) {
                        oi_time.setVisibility(View.GONE);
                    } else {
                        oi_time.setText(timeRemain);
                    }
                    addressInfo(data.getData().getOrderAddress());
                    listStore = data.getData().getShopList();
                    // The order total is turned into a string once and shown in every shop row.
                    oi_lvOrder.setAdapter(new ParentAdapter("" + data.getData().getOrderAmount()));
                }
            }
        }
    }

    /**
     * Left empty; this screen uses only getIOAuthCallBack.
     */
    @Override
    public void getDataCallBack(String result) {

    }

    @Override
    public void getIOAuthCallBack(String result) {
        // Null replies and replies of five characters or fewer are ignored, which also keeps
        // substring(0, 5) in changeData within bounds.
        if (result != null && result.length() > 5) {
            changeData(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.oi_LinkSeller://联系卖家
            // phone is set only while shop rows are bound, so it is null before the first render
            // and then holds the phone of the last bound shop.
            if (phone != null) {
                ConnNet.showTel(OrderInfoActivity.this, phone);
        } else {
                Toast.makeText(OrderInfoActivity.this, "店家较懒未上传联系方式", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.oi_BuyAgin://再次购买
            // Opens the details of the first goods item of the first shop only.
            if (listStore != null && listStore.size() > 0) {
                int goodsId = listStore.get(0).getGoodsList().get(0).getGoodsId();
                Common.startActivty(OrderInfoActivity.this, GoodsDetailsActivity.class, "goodsId", goodsId + "");
            }
            break;
        case R.id.oi_Cancle://取消订单
            // Uses the same map as the detail request (token, orderCode, flag). The "1111:" marker
            // sends the reply down the action branch of changeData.
            new CustomOkHttps(OrderInfoActivity.this, map,
                    OrderInfoActivity.this, "1111:")
                    .execute(SDKUtils.URL_ORDER_CANCLE);
            break;
        case R.id.oi_ConfirmReceived://确认收货
            new CustomOkHttps(OrderInfoActivity.this, map,
                    OrderInfoActivity.this, "1111:")
                    .execute(SDKUtils.URL_ORDER_CONFIRM);
            break;
        case R.id.oi_Pay://跳转支付方式页面
            Intent intent = new Intent(OrderInfoActivity.this,PayMethodActivity.class);
            // The order summary is forwarded under the key "1111:", so the payment screen must
            // read that same key.
            intent.putExtra("1111:", pay);
            startActivity(intent);
            break;
        default:
            // Any other clicked view id closes the screen.
            finish();
            break;
        }
    }
//根据状态更改底部按钮布局
    private void showStatus(int status) {
        // Status codes and bottom bar: 0 awaiting payment shows cancel, pay and contact seller; 1
        // and 7 hide the whole bar; 2 shipped shows only confirm; 3 completed shows only buy
        // again. Case 2 leaves buy again at its layout visibility, and unknown codes change
        // nothing but keep the status text from the layout.
        switch (status) {
        case 0:
            oi_status.setText("等待买家付款");
            oi_ll_status.setVisibility(View.VISIBLE);
            oi_Cancle.setVisibility(View.VISIBLE);
            oi_Pay.setVisibility(View.VISIBLE);
            oi_ConfirmReceived.setVisibility(View.GONE);
            oi_LinkSeller.setVisibility(View.VISIBLE);
            oi_BuyAgin.setVisibility(View.GONE);
            break;
        case 1:
            oi_status.setText("等待卖家发货");
            oi_ll_status.setVisibility(View.GONE);
            break;
        case 2:
            oi_status.setText("卖家已发货");
            oi_ll_status.setVisibility(View.VISIBLE);
            oi_Cancle.setVisibility(View.GONE);
            oi_Pay.setVisibility(View.GONE);
            oi_ConfirmReceived.setVisibility(View.VISIBLE);
            oi_LinkSeller.setVisibility(View.GONE);
            break;
        case 3:
            oi_status.setText("交易成功");
            oi_ll_status.setVisibility(View.VISIBLE);
            oi_BuyAgin.setVisibility(View.VISIBLE);
            oi_BuyAgin.setSelected(true);
            oi_Cancle.setVisibility(View.GONE);
            oi_Pay.setVisibility(View.GONE);
            oi_ConfirmReceived.setVisibility(View.GONE);
            oi_LinkSeller.setVisibility(View.GONE);
            break;
        case 7:
            oi_status.setText("交易关闭");
            oi_ll_status.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }
 //填写配送信息
    private void addressInfo(AddressList.Data.DataList address) {
        // Province, city, district and detail address are joined with no separator between them.
        oi_UserName.setText("收货人："+address.getConsignee());
        oi_phone.setText( address.getPhone());
        oi_address.setText("收货地址："+address.getProvinceName()+address.getCityName()+address.getDistrictName()+address.getDetailAddress());
    }
    //店铺列表适配器
    public class ParentAdapter extends BaseAdapter{
        /**
         * Already formatted as text by the caller; each row shows it unchanged.
         */
        private String orderAmount;

        public ParentAdapter(String orderAmount) {
            super();
            this.orderAmount = orderAmount;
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
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder = null;
            // Views are looked up and the fixed visibility setup is applied only when a row is
            // inflated; recycled rows get their holder back from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_parent, null);
                holder.cbStore = (CheckBox) view.findViewById(R.id.cbStore);
                holder.clvChild = (CustomListView) view
                        .findViewById(R.id.clvChild);
                holder.ivStorePhone = (ImageView) view
                        .findViewById(R.id.ivStorePhone);
                holder.tvMyOrder = (TextView) view.findViewById(R.id.tvMyOrder);
                holder.rlOrder = (RelativeLayout) view
                        .findViewById(R.id.rlOrder);
                holder.tvStore = (TextView) view.findViewById(R.id.itemStoreName);
                holder.tvRemark = (TextView) view.findViewById(R.id.tvRemark);
                holder.tvShopTotalCount = (TextView) view
                        .findViewById(R.id.tvShopTotalCount);
                holder.tvShopTotalPay = (TextView) view
                        .findViewById(R.id.tvShopTotalpay);
                holder.etNotifacation = (EditText) view
                        .findViewById(R.id.et_notification);
                holder.rlNotifacation = (RelativeLayout) view
                        .findViewById(R.id.rlNotifacation);
                holder.rlRemark = (RelativeLayout) view
                        .findViewById(R.id.rlRemark);
                holder.llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
                // Adapts the shared row layout for read-only display: it hides the checkbox, the
                // my-order label and llOrder, and shows the phone icon and the remark field.
                holder.rlOrder.setVisibility(View.VISIBLE);
                holder.llOrder.setVisibility(View.GONE);
                holder.ivStorePhone.setVisibility(View.VISIBLE);
                holder.tvMyOrder.setVisibility(View.GONE);
                holder.cbStore.setVisibility(View.GONE);
                holder.rlNotifacation.setVisibility(View.VISIBLE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Shop item = listStore.get(position);
            // Also overwrites the activity-wide listGoods on every bind.
            listGoods = item.getGoodsList();
            String storeName = item.getShopName();
            holder.tvStore.setText(storeName);
            // The listener is attached on every bind so a recycled row opens the shop it currently
            // shows.
            holder.tvStore.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int id = item.getShopId();
                    Intent intent = new Intent(context, StoreActivity.class);
                    intent.putExtra("shopId", id);
                    context.startActivity(intent);
                }
            });
            //商品适配器
            ChildAdapter cAdapter = new ChildAdapter(listGoods);
            holder.clvChild.setAdapter(cAdapter);
        // An invoice id of 0 hides the invoice row. Otherwise the row shows "title,content", for
        // example title A and content B give "A,B", and a null title gives empty text.
        if (item.getInvoiceId() == 0) {
                holder.rlRemark.setVisibility(View.GONE);
        } else {
                holder.rlRemark.setVisibility(View.VISIBLE);
                String title = item.getOrderInvoice().getTitle();
                String content = item.getOrderInvoice().getContent();
                holder.tvRemark.setText(title == null ?"" : title + "," + content);
            }
            // The remark field is made non-focusable and disabled so it is display-only; a null
            // remark shows placeholder text instead.
            holder.etNotifacation.setFocusable(false);
            holder.etNotifacation.setEnabled(false);
            holder.etNotifacation.setText(item.getRemark() != null ? item
                    .getRemark() : "无补充说明信息");
            // Overwrites the activity's phone field with each bound shop's phone, so the seller
            // button dials the last bound shop.
            phone = item.getPhone();
            holder.ivStorePhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the phone from this row's item at click time, independent of the
                    // shared field.
                    ConnNet.showTel(
                            context, item.getPhone());
                }
            });
            holder.tvShopTotalCount.setText("订单金额：");
            holder.tvShopTotalPay.setText("￥" + orderAmount);
            return view;
        }
        class ViewHolder {
            private CustomListView clvChild;
            private EditText etNotifacation;
            private ImageView ivStorePhone;
            private LinearLayout llOrder;
            private RelativeLayout rlNotifacation;
            private RelativeLayout rlOrder;
            private RelativeLayout rlRemark;
            private TextView tvMyOrder;
            private TextView tvRemark;
            private TextView tvShopTotalCount;
            private TextView tvShopTotalPay;
            private TextView tvStore;
            private CheckBox cbStore;
        }
    }

    /**
     * Filled only by ParentAdapter.getView and read by the contact-seller button.
     */
    private String phone;
//商品列表适配器
    class ChildAdapter extends BaseAdapter {
        /**
         * Goods of one shop, held by reference and not copied.
         */
        private List<Goods> list;

        public ChildAdapter(List<Goods> list) {
            super();
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int childPosition) {
            return list.get(childPosition);
        }
        @Override
        public long getItemId(int childPosition) {
            return childPosition;
        }
        @Override
        public View getView(final int childPosition, View childView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Same holder pattern as the shop rows: quantity editing and the checkbox are hidden
            // once at inflation, and the fixed quantity label is shown.
            if (childView == null) {
                viewHolder = new ViewHolder();
                childView = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_child, null);
                viewHolder.ivPicGoods = (ImageView) childView
                        .findViewById(R.id.ivPicGoods);
                viewHolder.ivDeng1 = (ImageView) childView
                        .findViewById(R.id.ivDeng1);
                viewHolder.cbChild = (CheckBox) childView
                        .findViewById(R.id.cbGoods);
                viewHolder.tvCanShu = (TextView) childView
                        .findViewById(R.id.tvCanShu);
                viewHolder.tvGoodsJs = (TextView) childView
                        .findViewById(R.id.tvGoodsJieShao);
                viewHolder.tvPrice = (TextView) childView
                        .findViewById(R.id.tvNowPrice);
                viewHolder.tvTotalPay = (TextView) childView
                        .findViewById(R.id.tvTotalPay);
                viewHolder.tvDiscount = (TextView) childView
                        .findViewById(R.id.tvPriceDiscount);
                viewHolder.orderBuyCount = (TextView) childView
                        .findViewById(R.id.orderBuyCount);
                viewHolder.llChangeCount = (LinearLayout) childView
                        .findViewById(R.id.llChangeCount);
                viewHolder.llChangeCount.setVisibility(View.GONE);
                viewHolder.cbChild.setVisibility(View.GONE);
                viewHolder.orderBuyCount.setVisibility(View.VISIBLE);
                childView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) childView.getTag();
            }
            Goods goodsInfo = list.get(childPosition);
            // Loads an 80x80 thumbnail from a fixed image host plus the item's relative url.
            ImgLoaderUtil.getBitmap(viewHolder.ivPicGoods, context, 80, 80,
                    "http://image.mall.example/" + goodsInfo.getUrl());
            viewHolder.tvGoodsJs.setText(goodsInfo.getGoodsName());
            List<SkuList> skuList = goodsInfo.getSkuList();
            // Builds "name:value" pairs joined by commas, for example colour:red and size:L give
            // "colour:red,size:L". The text is set on each loop pass after the trailing comma is
            // dropped, so the last pass holds the full string. A null sku list leaves the text
            // untouched.
            if (skuList != null) {
                StringBuffer sb = new StringBuffer();
                for (SkuList sku : skuList) {
                    sb.append(sku.getParameterName() + ":").append(
                            sku.getParameterValue() + ",");
                    viewHolder.tvCanShu.setText(sb.toString().substring(0,
                            sb.length() - 1));// 组装参数及参数值
                }
            }
            viewHolder.tvPrice.setText(goodsInfo.getDiscountPrice() + "");
            viewHolder.orderBuyCount.setText("X" + goodsInfo.getAmount());
            double discount = Common.changePriceByCount(goodsInfo,goodsInfo.getAmount());
            viewHolder.tvDiscount.setText(discount + "折");
            // Example: amount 2, price 50.0 and discount 8.0 give 2*50*8/10 = 80.0, which left2Num
            // then formats for display.
            double goodsPay = goodsInfo.getAmount()*goodsInfo.getDiscountPrice()*discount/10;
            viewHolder.tvTotalPay.setText("￥" + Common.left2Num(goodsPay));
            int goodsType = goodsInfo.getActivationType();
            // Activation types 1 and 2 show their own badge; any other type hides it but keeps its
            // space because INVISIBLE is used.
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
            return childView;
        }
        class ViewHolder {
            private CheckBox cbChild;
            private ImageView ivDeng1;
            private ImageView ivPicGoods;
            private LinearLayout llChangeCount;
            private TextView orderBuyCount;
            private TextView tvCanShu;
            private TextView tvDiscount;
            private TextView tvGoodsJs;
            private TextView tvPrice;
            private TextView tvTotalPay;
        }
    }

}
