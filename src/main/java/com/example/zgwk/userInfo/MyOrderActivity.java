/*
 * Shows the signed-in user's orders as a paged list filtered by order status, and lets the user
 * pay, cancel, confirm receipt, call the seller, buy again, or open goods and shops from each
 * order. Every request shares one map of token, page, page size and, when set, status and order
 * code, and is sent through CustomOkHttps with this activity as the callback. Plain list requests
 * and the cancel and confirm requests, which carry a five-character tag, are handled in
 * getIOAuthCallBack, which parses a CartData and rebuilds the list. Pull-to-refresh and load-more
 * are finished in getDataCallBack, which uses refreshOrLoad to tell them apart.
 * CustomParentAdapter draws one row per order with its action buttons and nests a ChildAdapter
 * that lists that order's goods.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.CartData.Data.DataList;
import com.example.zgwk.entity.Data;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.Goods.SkuList;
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
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends Activity implements IOAuthCallBack, OnClickListener {

    /**
     * Reply parsed last by getIOAuthCallBack; each branch sets it back to null once handled, so it
     * holds nothing between replies.
     */
    private CartData data;
    @ViewInject(R.id.lvOrderAll)
    private ListView lvOrderAll;
    /**
     * Preferences read once in onCreate; only the "token" entry is used.
     */
    private Map<String, Object> mapToken;
    private String token;
    /**
     * Replaced by a new adapter on every list reply rather than updated in place.
     */
    private CustomParentAdapter pAdapter;
    @ViewInject(R.id.orderAll)
    private RadioButton orderAll;
    @ViewInject(R.id.orderChag)
    private RadioButton orderChag;
    @ViewInject(R.id.orderSend)
    private RadioButton orderSend;
    @ViewInject(R.id.orderRecieve)
    private RadioButton orderRecieve;
    @ViewInject(R.id.orderSuccess)
    private RadioButton orderSuccess;
    @ViewInject(R.id.orderShutdwon)
    private RadioButton orderShutdwon;
    private RelativeLayout rlOrder;
    private ImageView ivStorePhone;
    private TextView tvMyOrder;
    private PullToRefreshLayout pull;
    /**
     * Every order shown so far across pages; onLoadMore compares its size with totalRecord, and
     * getDataCallBack appends each further page to it.
     */
    private List<DataList> loadlistStore = new ArrayList<DataList>();
    /**
     * Request parameters shared by every call. Entries stay until overwritten or removed, so a
     * later list request still carries the last status filter.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Orders from the latest reply only, not the pages accumulated before it.
     */
    private List<DataList> listStore = new ArrayList<DataList>();
    /**
     * Goods of the row that CustomParentAdapter drew last; it is overwritten on each bind.
     */
    List<Goods> listGoods = new ArrayList<Goods>();
    private ChildAdapter cAdapter;
    /**
     * 所有商品总支付金额
     */
    double total = 0;
    /**
     * 单个商品+相应数量的总支付金额
     */
    double goodsPay = 0;
    /**
     * 单个店铺所有商品总数
     */
    int shopCount = 0;
    /**
     * 单个店铺所有商品价格总和
     */
    double shopPay = 0;
    /**
     * 所选中商品总数
     */
    int totalCount = 0;
    /**
     * Status filter chosen by the tabs: -1 means all, and then no status is sent. Otherwise it is
     * 0, 1, 2, 3 or 7, the same codes CustomParentAdapter labels as awaiting payment, awaiting
     * shipment, shipped, completed and closed.
     */
    private int status = -1;
    /**
     * Set when a goods row is clicked: 0 for an unpaid order, 1 otherwise. It is passed to
     * OrderInfoActivity under "flag".
     */
    private int flag = -1;
    /**
     * Page number of the last list request, starting at 1.
     */
    private int count = 1;
    /**
     * Total order count the server reported for the current filter; load-more stops once
     * loadlistStore reaches it.
     */
    private int totalRecord = 0;
    /**
     * True when the pending pullOrRefresh request is a load-more and false for a refresh;
     * getDataCallBack reads it to choose between appending and replacing, and to pick which finish
     * call to make.
     */
    private boolean refreshOrLoad;
    @ViewInject(R.id.Orderempty)
    private ImageView orderEmpty;
    @ViewInject(R.id.rgMyOrder)
    private RadioGroup rgMyOrder;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_order);
        ViewUtils.inject(this);
        // Matches status -1, the unfiltered request sent just below.
        orderAll.setChecked(true);
        // 获取token
        mapToken = new SpUtil(this).readDataFromSharedPreferences();
        token = (String) mapToken.get("token");
        map.put("token", token);
        map.put("pageNo", "1");
        // Pages hold six orders; onRefresh and onLoadMore send the same size, so the page count
        // stays in step with the totalRecord check.
        map.put("pageSize", "6");
        // 加载数据
        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_CENTERLIST);
        initView();
    }


    private void initView() {
        pull = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pull.setOnRefreshListener(new MyListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied each time the activity comes to the front.
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @Override
    protected void onRestart() {
        // 重新请求订单列表
        count = 1;
        // Coming back to this screen reloads page 1 with the status filter still in map, so
        // changes made on other screens show up.
        map.put("pageNo", "" + count);
        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_CENTERLIST);
        super.onRestart();
    }

    /**
     * The tabs and orderLinkSeller are bound here by annotation; the other row buttons reach this
     * same method because CustomParentAdapter registers the activity as their listener. Each order
     * action returns early; only the tabs fall through to the list request at the end.
     */
    @OnClick({R.id.orderAll, R.id.orderChag, R.id.orderSend, R.id.orderRecieve, R.id.orderSuccess,
            R.id.orderShutdwon, R.id.orderLinkSeller})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderAll:
                status = -1;
                // With no status key, the server is asked for orders of every state.
                map.remove("status");
                break;
            case R.id.orderChag:
                status = 0;
                break;
            case R.id.orderSend:
                status = 1;
                break;
            case R.id.orderRecieve:
                status = 2;
                break;
            case R.id.orderSuccess:
                status = 3;
                break;
            case R.id.orderShutdwon:
                status = 7;
                break;
            case R.id.orderLinkSeller:
                // CustomParentAdapter sets the shop phone as the tag on every bind; it is null
                // when the order has none.
                String tel = (String) v.getTag();
                if (tel != null) {
                    ConnNet.showTel(this, tel);
                } else {
                    Toast.makeText(this, "店家较懒未上传联系方式", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.buyArgin:

                // This needs a non-empty listStore. The goods id is taken from the first goods of
                // the clicked row's order.
                if (listStore != null && listStore.size() > 0) {
                    int gid = ((DataList) lvOrderAll.getItemAtPosition(lvOrderAll.getPositionForView(v))).getGoodsSkuList().get(0).getGoodsId();
                    Common.startActivty(this, GoodsDetailsActivity.class, "goodsId", "" + gid);
                }
                return;
            case R.id.orderConfirmReceived: {
                // The order code is stored in the same shared map, and the "2222:" tag lets
                // getIOAuthCallBack recognise the reply.
                String orderCode = (String) v.getTag();
                map.put("orderCode", orderCode);
                // 确认收货成功后刷新界面
                new CustomOkHttps(MyOrderActivity.this, map, MyOrderActivity.this, "2222:")
                        .execute(SDKUtils.URL_ORDER_CONFIRM);
            }
                return;
            case R.id.orderCancle: {
                // The tag is the row's order code, set on every bind; "1111:" marks the reply as a
                // cancel result.
                String orderCode = (String) v.getTag();
                map.put("orderCode", orderCode);
                // 取消订单后刷新界面
                new CustomOkHttps(MyOrderActivity.this, map, MyOrderActivity.this, "1111:")
                        .execute(SDKUtils.URL_ORDER_CANCLE);
            }
                return;

            case R.id.orderPay: {
                // The tag holds the row's order code and its amount as text.
                Data orderData = (Data) v.getTag();
                Intent i = new Intent(this, PayMethodActivity.class);
                i.putExtra("1111:", orderData);
                startActivity(i);
            }
                return;
            default:
                // 回退
                finish();
                return;
        }
        // A tab's list starts again at page 1. map is shared by every list request.
        count = 1;
        map.put("pageNo", "" + count);
        // Only a specific status is written; for All the key was removed above. For example,
        // tapping orderSend leaves status "1" and pageNo "1" in map.
        if (status != -1)
            map.put("status", "" + status);

        new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_CENTERLIST);
    }

    @Override
    public void getIOAuthCallBack(String result) {
        // 判断result是否为空
        if (result == null || result.length() <= 5) {
            lvOrderAll.setVisibility(View.GONE);
            orderEmpty.setVisibility(View.VISIBLE);
        } else {
            // The first five characters select the branch: "1111:" is a cancel result, "2222:" is
            // a confirm result, and anything else is a list.
            String head = result.substring(0, 5);
            // 取消订单
            if ("1111:".equals(head)) {
                // 解析数据
                data = JsonUtil.parse(result, CartData.class, MyOrderActivity.this,
                        "1111:");
                // 判断数据是否解析成功
                if (data == null || data.getMsg() != null) {
                    Toast.makeText(MyOrderActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyOrderActivity.this, "成功取消订单", Toast.LENGTH_SHORT).show();
                    // 重新加载数据
                    count = 1;
                    map.put("pageNo", "" + count);
                    new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_CENTERLIST);
                }
                data = null;
            } else if ("2222:".equals(head)) {
                // 确认收货
                data = JsonUtil.parse(result, CartData.class, MyOrderActivity.this,
                        "2222:");
                // A failed confirm shows nothing and leaves the list unchanged.
                if (data != null && data.getMsg() == null) {
                    Toast.makeText(MyOrderActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    // 重新加载数据
                    count = 1;
                    map.put("pageNo", "" + count);
                    new CustomOkHttps(this, map, this).execute(SDKUtils.URL_ORDER_CENTERLIST);
                }
                data = null;

            } else {
                data = JsonUtil.parse(result, CartData.class, MyOrderActivity.this, null);
                // 数据错误信息提示为空
                // 并且当前返回的可用记录数大于0才显示列表
                if (data != null && data.getMsg() == null && data.getData().getTotalRecord() > 0) {
                    listStore = data.getData().getDataList();
                    // As after a refresh, load-more checks and appends to the list shown here.
                    loadlistStore = listStore;
                    totalRecord=data.getData().getTotalRecord();
                    pAdapter = new CustomParentAdapter(listStore);

                    lvOrderAll.setAdapter(pAdapter);
                    lvOrderAll.setVisibility(View.VISIBLE);
                    orderEmpty.setVisibility(View.GONE);
                } else {
                    // The server's message, if any, is shown before switching to the empty image.
                    if (data != null && data.getMsg() != null)
                        Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
                    lvOrderAll.setVisibility(View.GONE);
                    orderEmpty.setVisibility(View.VISIBLE);
                }
                data = null;
            }
        }
    }

    /**
     * Lists the goods of one order. It keeps the parent order code, the amount as text and the
     * order status so that a row click can open the right order.
     */
    class ChildAdapter extends BaseAdapter {
        private List<Goods> list;
        private String parentCode;
        private String orderAmount;
        private int status;

        public ChildAdapter(List<Goods> list, String parentCode, String orderAmount, int status) {
            this.list = list;
            this.parentCode = parentCode;
            this.orderAmount = orderAmount;
            this.status = status;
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
        public View getView(final int childPosition, View convertView, ViewGroup parent) {
            ViewHolder cHolder;
            if (convertView == null) {
                cHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.item_chat_child, null);
                cHolder.ivPicGoods = (ImageView) convertView.findViewById(R.id.ivPicGoods);
                cHolder.ivDeng1 = (ImageView) convertView.findViewById(R.id.ivDeng1);
                cHolder.cbChild = (CheckBox) convertView.findViewById(R.id.cbGoods);
                cHolder.tvCanShu = (TextView) convertView.findViewById(R.id.tvCanShu);
                cHolder.tvGoodsJs = (TextView) convertView.findViewById(R.id.tvGoodsJieShao);
                cHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvNowPrice);
                cHolder.tvTotalPay = (TextView) convertView.findViewById(R.id.tvTotalPay);
                cHolder.tvDiscount = (TextView) convertView.findViewById(R.id.tvPriceDiscount);
                cHolder.orderBuyCount = (TextView) convertView.findViewById(R.id.orderBuyCount);
                cHolder.llChangeCount = (LinearLayout) convertView.findViewById(R.id.llChangeCount);
                // Quantity controls are hidden; only a fixed "X n" count is shown.
                cHolder.llChangeCount.setVisibility(View.GONE);
                cHolder.orderBuyCount.setVisibility(View.VISIBLE);
                convertView.setTag(cHolder);
            } else {
                cHolder = (ViewHolder) convertView.getTag();
            }
            // 获取每个子goods实例
            final Goods goodsInfo = list.get(childPosition);
            // The listener is set again on each bind, so a recycled view opens the goods it now
            // shows.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
                    // Unpaid orders (status 0) open under the parent order code with flag 0; any
                    // other status opens under the goods' own order code with flag 1. Both carry
                    // the parent's amount.
                    if (status == 0) {
                        flag = 0;
                        // 传订单号，总金额
                        Data order = new Data(parentCode, orderAmount);
                        i.putExtra("orderCode", order);
                    } else {
                        flag = 1;
                        Data order = new Data(goodsInfo.getOrderCode(), orderAmount);
                        i.putExtra("orderCode", order);
                    }
                    i.putExtra("flag", flag);
                    startActivity(i);
                }
            });
            // 调用图片加载类传入图片
            ImgLoaderUtil.getBitmap(cHolder.ivPicGoods, MyOrderActivity.this, 80, 80,
                    "http://image.shop.example/" + goodsInfo.getUrl());
            cHolder.ivPicGoods.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Common.startActivty(MyOrderActivity.this, GoodsDetailsActivity.class, "goodsId",
                            "" + goodsInfo.getGoodsId());
                }
            });
            // 填充每个商品的不同数据
            cHolder.tvGoodsJs.setText(goodsInfo.getGoodsName());
            // 获取每个商品的参数
            List<SkuList> skuList = goodsInfo.getSkuList();
            // Cleared first because a recycled view keeps its earlier text; goods without
            // parameters show blank.
            cHolder.tvCanShu.setText("");
            if (skuList != null) {
                StringBuffer sb = new StringBuffer();
                for (SkuList sku : skuList) {
                    sb.append(sku.getParameterName() + ":").append(sku.getParameterValue() + ",");
                    // The text is rewritten on each pass without the trailing comma. For example,
                    // two parameters give "color:red,size:L".
                    cHolder.tvCanShu.setText(sb.toString().substring(0, sb.length() - 1));
                }
            }
            // 根据商品当前数量和折扣率改变商品的显示定价
            cHolder.tvDiscount.setText(Common.changePriceByCount(goodsInfo, goodsInfo.getAmount()) + "折");
            cHolder.tvPrice.setText("" + goodsInfo.getProductPrice());
            // 显示当前商品的数量
            cHolder.orderBuyCount.setText("X" + goodsInfo.getAmount());
            // 当前商品的总体支付金额
            goodsPay = goodsInfo.getDiscountAmount();
            cHolder.tvTotalPay.setText("￥" + goodsPay);
            // 显示活动图片类型
            int activationType = goodsInfo.getActivationType();
            // Types 1 and 2 show their badge. Any other type is INVISIBLE, so the badge's space is
            // kept.
            switch (activationType) {
                case 1:
                    cHolder.ivDeng1.setVisibility(View.VISIBLE);
                    cHolder.ivDeng1.setBackgroundResource(R.drawable.weipinhui_biao);
                    break;
                case 2:
                    cHolder.ivDeng1.setVisibility(View.VISIBLE);
                    cHolder.ivDeng1.setBackgroundResource(R.drawable.dengyigou_biao);
                    break;
                default:
                    cHolder.ivDeng1.setVisibility(View.INVISIBLE);
                    break;
            }
            // Rows are not selectable in this list.
            cHolder.cbChild.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            private ImageView ivPicGoods;
            private CheckBox cbChild;
            private TextView tvGoodsJs;
            private TextView tvCanShu;
            private TextView tvPrice;
            private TextView tvDiscount;
            private TextView tvTotalPay;
            private ImageView ivDeng1;
            private TextView orderBuyCount;
            private LinearLayout llChangeCount;
        }

    }

    /**
     * Sums the selected goods: a checked store counts all its goods, otherwise only its checked
     * goods count. Each adds skuPrice × amount × discount / 10, with discount on a ten-point
     * scale. For example, price 50, amount 2 and discount 8 add 80 to total and 2 to totalCount.
     * Both totals are reset first, so repeated calls do not accumulate.
     */
    public void calcTotal(List<DataList> listStore) {
        total = 0;
        totalCount = 0;
        for (DataList store : listStore) {
            List<Goods> listGoods = store.getGoodsList();
            for (int i = 0; i < listGoods.size(); i++) {
                // 单独计算被选中商品的总价格
                Goods goodsInfo = listGoods.get(i);
                if (store.isChecked()) {
                    total += goodsInfo.getSkuPrice() * goodsInfo.getAmount() * goodsInfo.getDiscount() / 10;
                    totalCount += goodsInfo.getAmount();
                } else {
                    if (goodsInfo.isChecked()) {
                        total += goodsInfo.getSkuPrice() * goodsInfo.getAmount() * goodsInfo.getDiscount() / 10;
                        totalCount += goodsInfo.getAmount();
                    }

                }

            }
        }
    }

    /********
     * 一级列表适配器
     *
     ********/
    class CustomParentAdapter extends BaseAdapter {
        /**
         * The list passed in hides the activity field of the same name; getDataCallBack passes the
         * accumulated loadlistStore.
         */
        private List<DataList> listStore;

        public CustomParentAdapter(List<DataList> listStore) {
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
        public View getView(int parentPosition, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.item_chat_parent, null);
                viewHolder.cbStore = (CheckBox) convertView.findViewById(R.id.cbStore);
                viewHolder.clvChild = (CustomListView) convertView.findViewById(R.id.clvChild);
                viewHolder.tvStoreTotalCount = (TextView) convertView.findViewById(R.id.tvShopTotalCount);
                viewHolder.tvStoreTotalPay = (TextView) convertView.findViewById(R.id.tvShopTotalpay);
                // Per-shop totals are not shown for orders.
                viewHolder.tvStoreTotalCount.setVisibility(View.GONE);
                viewHolder.tvStoreTotalPay.setVisibility(View.GONE);
                viewHolder.orderRecevied = (TextView) convertView.findViewById(R.id.orderConfirmReceived);
                viewHolder.orderPay = (TextView) convertView.findViewById(R.id.orderPay);
                viewHolder.orderCancle = (TextView) convertView.findViewById(R.id.orderCancle);
                viewHolder.orderLinkSeller = (TextView) convertView.findViewById(R.id.orderLinkSeller);
                viewHolder.buyArgin = (TextView) convertView.findViewById(R.id.buyArgin);
                // Listeners are set once, when the view is inflated; the data each button needs
                // arrives through tags set further down on every bind.
                viewHolder.buyArgin.setOnClickListener(MyOrderActivity.this);
                viewHolder.orderPay.setOnClickListener(MyOrderActivity.this);
                viewHolder.orderCancle.setOnClickListener(MyOrderActivity.this);
                viewHolder.orderLinkSeller.setOnClickListener(MyOrderActivity.this);
                viewHolder.orderRecevied.setOnClickListener(MyOrderActivity.this);
                viewHolder.tvStore = (TextView) convertView.findViewById(R.id.itemStoreName);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Looked up on every bind and stored in activity fields, so those fields hold the
            // views of the row drawn last.
            ivStorePhone = (ImageView) convertView.findViewById(R.id.ivStorePhone);
            tvMyOrder = (TextView) convertView.findViewById(R.id.tvMyOrder);
            rlOrder = (RelativeLayout) convertView.findViewById(R.id.rlOrder);
            rlOrder.setVisibility(View.VISIBLE);
            ivStorePhone.setVisibility(View.GONE);
            tvMyOrder.setVisibility(View.VISIBLE);
            final DataList item = listStore.get(parentPosition);
            String tel = item.getPhone();
            // Maps order status to label and buttons: 0 shows pay and cancel, plus contact when a
            // phone exists; 1 shows contact; 2 shows confirm receipt; 3 shows buy again; 7 shows
            // none.
            switch (item.getStatus()) {
                case 0:
                    tvMyOrder.setText("等待买家付款");
                    viewHolder.orderPay.setVisibility(View.VISIBLE);
                    viewHolder.orderCancle.setVisibility(View.VISIBLE);
                    if (tel != null)
                        viewHolder.orderLinkSeller.setVisibility(View.VISIBLE);
                    else
                        viewHolder.orderLinkSeller.setVisibility(View.GONE);
                    viewHolder.orderRecevied.setVisibility(View.GONE);
                    viewHolder.buyArgin.setVisibility(View.GONE);
                    break;
                case 1:
                    tvMyOrder.setText("等待卖家发货");
                    viewHolder.orderPay.setVisibility(View.GONE);
                    viewHolder.orderCancle.setVisibility(View.GONE);
                    // Shown even when tel is null; onClick then shows a toast instead of calling.
                    viewHolder.orderLinkSeller.setVisibility(View.VISIBLE);
                    viewHolder.orderRecevied.setVisibility(View.GONE);
                    viewHolder.buyArgin.setVisibility(View.GONE);
                    break;
                case 2:
                    tvMyOrder.setText("卖家已发货");
                    viewHolder.orderPay.setVisibility(View.GONE);
                    viewHolder.orderCancle.setVisibility(View.GONE);
                    viewHolder.orderLinkSeller.setVisibility(View.GONE);
                    viewHolder.orderRecevied.setVisibility(View.VISIBLE);
                    viewHolder.buyArgin.setVisibility(View.GONE);
                    break;
                case 3:
                    tvMyOrder.setText("交易成功");
                    viewHolder.orderPay.setVisibility(View.GONE);
                    viewHolder.orderCancle.setVisibility(View.GONE);
                    viewHolder.orderLinkSeller.setVisibility(View.GONE);
                    viewHolder.orderRecevied.setVisibility(View.GONE);
                    viewHolder.buyArgin.setVisibility(View.VISIBLE);
                    viewHolder.buyArgin.setSelected(true);
                    break;
                case 7:
                    tvMyOrder.setText("交易关闭");
                    viewHolder.orderPay.setVisibility(View.GONE);
                    viewHolder.orderCancle.setVisibility(View.GONE);
                    viewHolder.orderLinkSeller.setVisibility(View.GONE);
                    viewHolder.orderRecevied.setVisibility(View.GONE);
                    viewHolder.buyArgin.setVisibility(View.GONE);
                    break;

            }
            viewHolder.orderLinkSeller.setTag(tel);
            //店铺
            String storeName = item.getOrderCodeOrShopName();
            if (storeName != null) {
                viewHolder.tvStore.setText(storeName);
                // Opens the shop screen with its id as an int extra under "shopId".
                viewHolder.tvStore.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sId = item.getShopId();
                        Intent i = new Intent(MyOrderActivity.this, StoreActivity.class);
                        i.putExtra("shopId", sId);
                        startActivity(i);
                    }
                });
            }
            listGoods = item.getGoodsSkuList();
            if (listGoods != null && listGoods.size() > 0) {
                // A new child adapter is made on each bind, with the order code, the amount as
                // text and the status.
                cAdapter = new ChildAdapter(listGoods, item.getOrderCode(), "" + item.getOrderAmount(),
                        item.getStatus());
                viewHolder.clvChild.setAdapter(cAdapter);
                // Confirm receipt uses the first goods' order code; unpaid orders skip this
                // because their confirm button is hidden.
                if (item.getStatus() != 0)
                    viewHolder.orderRecevied.setTag(listGoods.get(0).getOrderCode());
            }
            viewHolder.cbStore.setVisibility(View.GONE);
            // 取消订单,需要orderCode
            String orderCode = item.getOrderCode();
            viewHolder.orderCancle.setTag(orderCode);
            // 支付,需要orderCode和支付总金额
            double orderAmount = item.getOrderAmount();
            // The amount becomes text, so 128.5 is sent as "128.5" to PayMethodActivity through
            // the pay button's tag.
            Data orderInfo = new Data(orderCode, "" + orderAmount);
            viewHolder.orderPay.setTag(orderInfo);

            return convertView;
        }

        class ViewHolder {
            private CheckBox cbStore;
            private CustomListView clvChild;
            private TextView tvStore;
            private TextView tvStoreTotalCount;
            private TextView tvStoreTotalPay;
            private TextView orderPay;
            private TextView orderCancle;
            private TextView orderLinkSeller;
            private TextView orderRecevied;
            private TextView buyArgin;

        }
    }

    public class MyListener implements OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always starts again at page 1 and replaces the list.
            count = 1;
            refreshOrLoad = false;
            map.put("pageNo", "" + count);
            map.put("pageSize", "6");
            new CustomOkHttps(MyOrderActivity.this, map, MyOrderActivity.this)
                    .pullOrRefresh(SDKUtils.URL_ORDER_CENTERLIST);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 已加载全部记录
            if (loadlistStore.size() >= totalRecord) {
                // Code 2 is used here when everything is loaded; getDataCallBack uses 0 for
                // success and 1 for failure.
                pull.loadmoreFinish(2);
                return;
            }
            // The page is advanced before the request; getDataCallBack steps back if the load
            // fails.
            count += 1;
            refreshOrLoad = true;
            map.put("pageNo", "" + count);
            map.put("pageSize", "6");
            new CustomOkHttps(MyOrderActivity.this, map, MyOrderActivity.this)
                    .pullOrRefresh(SDKUtils.URL_ORDER_CENTERLIST);
        }

    }

    @Override
    public void getDataCallBack(String result) {
        CartData data = JsonUtil.parse(result, CartData.class, MyOrderActivity.this, null);
        // A reply with no order list counts as a failure.
        if (data != null && data.getData().getDataList() != null) {
            listStore = data.getData().getDataList();
            totalRecord = data.getData().getTotalRecord();
            if (refreshOrLoad) {
                pull.loadmoreFinish(0);
                // The new page is appended to the orders already shown.
                loadlistStore.addAll(listStore);
            } else {
                // A refresh replaces the accumulated list with page 1, so the next load-more
                // appends to this list.
                loadlistStore = listStore;
                pull.refreshFinish(0);
            }
            // The adapter is rebuilt only when there is something to show; otherwise the previous
            // adapter stays.
            if (loadlistStore != null && loadlistStore.size() > 0 && data.getData().getTotalRecord() > 0) {
                pAdapter = new CustomParentAdapter(loadlistStore);
                lvOrderAll.setAdapter(pAdapter);
            }
        } else {
            if (refreshOrLoad) {
                // Steps back so that the next load-more asks for the same page again.
                count -= 1;
                pull.loadmoreFinish(1);
            } else {
                pull.refreshFinish(1);
            }
        }

    }
}
