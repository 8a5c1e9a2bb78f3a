/*
 * Shows one product's detail page and lets the user add it to the cart or buy it at once. onCreate
 * reads the saved token and posts the goods id to the goods endpoint, and the reply arrives in
 * getIOAuthCallBack. That reply fills the price, discount-tier, delivery and shop views, builds
 * the spec pop window and the image pager, and loads the detail web page. The pop window reports a
 * chosen SKU through the shared StoreSearchResult store under "goodsSku", which onClickOKPop and
 * toConfirmOrder read back. buyNow hands a one-item order to ConfirmOrderActivity through the same
 * store under "order".
 */
package com.example.zgwk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zgwk.GoodsImgActivity;
import com.example.zgwk.R;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.GoodsDetailData;
import com.example.zgwk.pay.ConfirmOrderActivity;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.ConnNet;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.IsLogin;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.example.zgwk.view.BabyPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailsActivity extends FragmentActivity implements BabyPopWindow.OnItemOkClickListener, View.OnClickListener, IOAuthCallBack {

    /**
     * Not filled anywhere in this class; init only clears it.
     */
    List<Bitmap> listBm = new ArrayList<>();
    /**
     * Image views that back the picture pager; init rebuilds them and also publishes them under
     * "goodsImg".
     */
    List<ImageView> list = new ArrayList<>();
    List<String> imgs = new ArrayList<>();
    /**
     * Header images from the last goods reply, kept so onRestart can rebuild the pager.
     */
    private List<Goods.HeadImgs> headImgs;
    /**
     * Relative paths of the detail and parameter pages, appended to the web host in initFragment.
     */
    private String detailUrl, argUrl;
    @ViewInject(R.id.tvDiscountPriceInfo)
    private TextView tvDiscountPriceInfo;
    private TextView tvGoodsName, tvShopName, tvSoldCount, tvGoodsParams, tvPsfwEntity, tvGoodsPrice;
    @ViewInject(R.id.tvMinPrice)
    private TextView tvMinPrice;
    @ViewInject(R.id.tvMinPriceRange)
    private TextView tvMinPriceRange;
    @ViewInject(R.id.tvMidPrice)
    private TextView tvMidPrice;
    @ViewInject(R.id.tvMidPriceRange)
    private TextView tvMidPriceRange;
    @ViewInject(R.id.tvMaxPrice)
    private TextView tvMaxPrice;
    @ViewInject(R.id.tvMaxPriceRange)
    private TextView tvMaxPriceRange;
    private ImageView ivPsfw, goodsAct_fail, ivShopIcon;
    private BabyPopWindow popWindow;
    LinearLayout llPoint;
    LinearLayout llGoodsParams;
    private ImgLoaderUtil imgLoder;
    private Goods.GoodsSkuList skuGoods;
    /**
     * goodsParams stays null until the user confirms a SKU in the pop window, and the cart and buy
     * buttons check it to decide between opening the window and acting.
     */
    private String goodsParams, tel, token;
    Button btnContactSeller, btnBuy, btnAddToSC, btnEnterStore;
    ViewPager vpGoodsPic;
    ArrayList<Fragment> fragmentList;
    RadioGroup rgGoodsCheckes;
    RadioButton rbGoodsParams, rbGoodsDetail;
    @ViewInject(R.id.webGoods)
    private WebView webGoods;
    /**
     * Taken from the goods reply and used by the enter-store button and the cart request, so it is
     * 0 until that reply arrives.
     */
    private int shopId;
    private String goodsId;
    /**
     * Holds -1 until the goods reply is parsed; only 20 keeps the cart and buy buttons enabled.
     */
    private int status = -1;
    /**
     * Index of the highlighted pager dot, needed so the next page change can reset it.
     */
    private int prePosition = 0;
    private Map<String, Object> mapToken = new HashMap<>();
    private boolean deliveryCollapsed = true;
    private LinearLayout all_choice_layout = null;
    //存储用户选择的商品所有规格属性
    private List<Goods.SkuList> skuList = new ArrayList<>();

    /**
     * Request parameters: created in onCreate with goodsId and later extended for the cart
     * request, so that request also carries goodsId.
     */
    Map<String, String> map;
    /**
     * Last successful goods reply; buyNow reads the name, discounts and shop from it, so it must
     * be set before a purchase.
     */
    private GoodsDetailData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because every findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fields marked for injection are also assigned with findViewById in initView, after
        // the layout exists.
        ViewUtils.inject(this);

        setContentView(R.layout.activity_goods_details);
        mapToken = new SpUtil(this).readDataFromSharedPreferences();
        // token may be null when nobody is logged in; the cart and buy buttons check it before
        // every request.
        token = (String) mapToken.get("token");

        goodsId = getIntent().getStringExtra("goodsId");

        initView();

        btnEnterStore = (Button) findViewById(R.id.btnEnterStore);
        btnEnterStore.setOnClickListener(this);

        map = new HashMap<>();
        map.put("goodsId", "" + goodsId);

        // Asynchronous; the reply arrives in getIOAuthCallBack, and until then popWindow, data and
        // skuGoods stay null.
        new CustomOkHttps(this, map, this)
                .execute(SDKUtils.URL_GOODS);

    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login started from the buttons below comes back here, so the token is read again.
        mapToken = new SpUtil(this).readDataFromSharedPreferences();
        token = (String) mapToken.get("token");
        //设置状态栏颜色
        new ImmersedNotificationBar(this)
                .setStateBarColor(getResources().getColor(R.color.status_background));
    }

    @Override
    protected void onRestart() {
        // Rebuilds the pager views when the activity comes back to the front, but only after a
        // goods reply has supplied images.
        if (headImgs != null)
            init(headImgs);
        super.onRestart();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvGoodsPrice = (TextView) findViewById(R.id.tvGoodPrice);
        tvMaxPrice = (TextView) findViewById(R.id.tvMaxPrice);
        tvMaxPriceRange = (TextView) findViewById(R.id.tvMaxPriceRange);
        tvMidPrice = (TextView) findViewById(R.id.tvMidPrice);
        tvMidPriceRange = (TextView) findViewById(R.id.tvMidPriceRange);
        tvMinPrice = (TextView) findViewById(R.id.tvMinPrice);
        tvMinPriceRange = (TextView) findViewById(R.id.tvMinPriceRange);
        tvDiscountPriceInfo = (TextView) findViewById(R.id.tvDiscountPriceInfo);
        btnContactSeller = (Button) findViewById(R.id.btnContactSeller);
        all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);
        llGoodsParams = (LinearLayout) findViewById(R.id.llGoodsParams);
        goodsAct_fail = (ImageView) findViewById(R.id.goodsAct_fail);
        tvPsfwEntity = (TextView) findViewById(R.id.tvPsfwEntity);
        ivPsfw = (ImageView) findViewById(R.id.ivPeiSong);
        tvGoodsName = (TextView) findViewById(R.id.tvGoodIntro);
        //获取已售
        tvSoldCount = (TextView) findViewById(R.id.tvSeldCount);
        ivShopIcon = (ImageView) findViewById(R.id.ivStorePic);
        tvShopName = (TextView) findViewById(R.id.tvGoods_shopTitle);

        btnAddToSC = (Button) findViewById(R.id.btnAddToSC);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        tvGoodsParams = (TextView) findViewById(R.id.tvGoodsParams);
        // Listeners are set here for the static views; btnEnterStore is wired separately in
        // onCreate.
        llGoodsParams.setOnClickListener(this);
        btnContactSeller.setOnClickListener(this);
        ivPsfw.setOnClickListener(this);
        btnAddToSC.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

        llPoint = (LinearLayout) findViewById(R.id.llPoint);
        vpGoodsPic = (ViewPager) findViewById(R.id.vpGoodsPic);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //商品参数
            case R.id.llGoodsParams:
                // The dimming layer is shown even when popWindow is still null, which happens
                // before the goods reply arrives.
                setBackgroundBlack(all_choice_layout, 0);
                if (popWindow != null) {
                    popWindow.showAsDropDown(v, "params");
                }
                break;
            case R.id.ivPeiSong:
                // deliveryCollapsed is true while the delivery text is collapsed to one line; each click
                // switches the line mode and the arrow icon together, then flips deliveryCollapsed.
                if (deliveryCollapsed) {
                    ivPsfw.setImageResource(R.drawable.shangla);
                    tvPsfwEntity.setSingleLine(!deliveryCollapsed);
                    deliveryCollapsed = !deliveryCollapsed;
                } else {
                    ivPsfw.setImageResource(R.drawable.xiala);
                    tvPsfwEntity.setSingleLine(!deliveryCollapsed);
                    deliveryCollapsed = !deliveryCollapsed;
                }
                break;
            case R.id.btnContactSeller:
                ConnNet.showTel(this, tel);
                break;
            case R.id.btnEnterStore:
                Common.startActivty(this, StoreActivity.class, "shopId", "" + shopId);
                break;
            case R.id.btnAddToSC:

                if
 (IsLogin.isNotLoggedIn(token)) {
                    Common.startActivty(this, LoginActivity.class);
                } else {
                    // With no SKU confirmed yet, the spec window opens instead, and the user
                    // finishes the choice there.
                    if (goodsParams == null) {
                        setBackgroundBlack(all_choice_layout, 0);
                        if (popWindow != null) {
                            popWindow.showAsDropDown(v, goodsParams);
                        }
                    } else {
                        map.put("token", token);
                        map.put("shopId", "" + shopId);
                        // skuGoods is set in onClickOKPop; a non-null goodsParams means getParams
                        // has already run on it.
                        map.put("goodsSkuId", "" + skuGoods.getId());
                        map.put("goodsCount", "" + skuGoods.getAmount());

                        // The extra "2222:" argument matches the five-character prefix that
                        // getIOAuthCallBack uses to tell cart replies from the goods reply.
                        new CustomOkHttps(GoodsDetailsActivity.this, map, this, "2222:").execute(SDKUtils.URL_ADD2CART);
                    }
                }
                break;
            case R.id.btnBuy:
                if (IsLogin.isNotLoggedIn(token)) {
                    Common.startActivty(this, LoginActivity.class);
                } else {
                    // Same gate as the cart button: no confirmed SKU opens the spec window,
                    // otherwise the purchase goes straight on.
                    if (goodsParams == null) {
                        setBackgroundBlack(all_choice_layout, 0);
                        if (popWindow != null) {
                            popWindow.showAsDropDown(v, goodsParams);
                        }
                    } else {
                        buyNow();
                    }
                }
                break;
        }
    }

    /**
     * 立即购买
     */
    public void buyNow() {
        //立即购买
        String goodsUrl = skuGoods.getUrl();
        double skuPrice = skuGoods.getSkuPrice();
        int amount = skuGoods.getAmount();
        int goodsSkuId = skuGoods.getId();
        String goodsName = data.getData().getGoodsName();
        List<Goods.DiscountList> discount = data.getData().getDiscountList();
        int activationType = data.getData().getActivationType();
        int sellerShopId = data.getData().getShops().getShopId();
        String shopName = data.getData().getShops().getShopName();
        String phone = data.getData().getShops().getShopTel();

        List<CartData.Data.DataList> dataList = new ArrayList<>();
        // The order list has one shop entry that holds exactly one goods entry, the form
        // ConfirmOrderActivity reads back from the store.
        CartData.Data.DataList shops = new CartData().new Data().new DataList();
        shops.setShopId(sellerShopId);
        shops.setShopName(shopName);
        shops.setPhone(phone);

        List<Goods> goodsList = new ArrayList<>();
        Goods goods = new Goods();
        goods.setGoodsSkuId(goodsSkuId);
        goods.setUrl(goodsUrl);
        goods.setGoodsName(goodsName);
        goods.setActivationType(activationType);
        goods.setDiscountList(discount);
        goods.setSkuPrice(skuPrice);
        // skuList collects the parameters gathered by getParams.
        goods.setSkuList(skuList);
        goods.setAmount(amount);
        // The int amount is widened to double, so 3 units at 12.5 give a total of 37.5.
        double totalMoney = amount * skuPrice;
        goods.setPriceAmount(totalMoney);
        goods.setChecked(true);

        goodsList.add(goods);
        shops.setGoodsList(goodsList);
        dataList.add(shops);

        // Replaces any earlier entry under "order"; the confirm screen finds the order by this key
        // and not through the intent.
        StoreSearchResult.getInstance().putResult("order", dataList);

        //跳转提交订单
        Intent buyNowIntent = new Intent(this, ConfirmOrderActivity.class);
        buyNowIntent.putExtra("shopIds", sellerShopId + "");
        startActivity(buyNowIntent);
    }


    /**
     * 返回数据并解析
     *
     * @param result
     */
    @Override
    public void getIOAuthCallBack(String result) {
        // A null result means the request failed, and the same busy message as a failed parse is
        // shown.
        if (result != null) {
            //判断是否已加入采购单
            String tag = result.substring(0, 5);
            if ("2222:".equals(tag)) {
                // This local data only holds the cart reply and leaves the data field that buyNow
                // reads untouched.
                GoodsDetailData data = JsonUtil
                        .parse(result, GoodsDetailData.class, this, "2222:");
                if (data != null && data.getCode().equals("200")) {
                    Toast.makeText(this, "已加入采购单", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "加入采购单失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                data = JsonUtil.parse(result, GoodsDetailData.class, this, null);

                if (data != null && "200".equals(data.getCode())) {
                    status = data.getData().getStatus();
                    // Any status other than 20 disables both buttons, greys them and shows the
                    // failure badge over the product.
                    if (status != 20) {
                        goodsAct_fail.setVisibility(View.VISIBLE);
                        btnAddToSC.setEnabled(false);
                        btnAddToSC.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light));
                        btnAddToSC.setTextColor(getResources().getColor(R.color.bg_White));
                        btnBuy.setEnabled(false);
                        btnBuy.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                        btnBuy.setTextColor(getResources().getColor(R.color.bg_White));
                        goodsAct_fail.setImageDrawable(getResources().getDrawable(R.drawable.failure));
                    } else {
                        btnAddToSC.setEnabled(true);
                        btnBuy.setEnabled(true);
                        // For an active product, activation type 1 or 2 picks a promotion badge
                        // and other types hide the badge.
                        if (data.getData().getActivationType() == 1) {
                            goodsAct_fail.setVisibility(View.VISIBLE);
                            goodsAct_fail.setImageDrawable(getResources().getDrawable(R.drawable.weipinhui_hong));
                        } else if (data.getData().getActivationType() == 2) {
                            goodsAct_fail.setVisibility(View.VISIBLE);
                            goodsAct_fail.setImageDrawable(getResources().getDrawable(R.drawable.dengyigou_red));
                        } else {
                            goodsAct_fail.setVisibility(View.GONE);
                        }
                    }

                    setGoodsInfo(data.getData());

                    // The pop window is created only here, so spec clicks before a successful
                    // reply do nothing but dim the page.
                    popWindow = new BabyPopWindow(this, data.getData());
                    popWindow.setOnItemOkClickListener(this);

                    headImgs = data.getData().getHeadImgs();
                    if (headImgs != null) {
                        init(headImgs);
                    }
                    detailUrl = data.getData().getDetailUrl();
                    argUrl = data.getData().getArgUrl();
                    initFragment();

                    tel = data.getData().getShops().getShopTel();
                    tvShopName.setText(data.getData().getShops().getShopName());
                    shopId = data.getData().getShops().getShopId();
                    String url = data.getData().getShops().getShopThumbImage();
                    // The shop thumbnail path from the reply is relative and is prefixed with the
                    // image host.
                    ImgLoaderUtil.getBitmap(ivShopIcon, this, 75, 30, "http://image.mall.example/" + url);

                } else {
                    Toast.makeText(this, "服务器正在堵车，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "服务器正在堵车，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 商品信息的设置
     *
     * @param goods
     */
    private void setGoodsInfo(Goods goods) {
        //商品单价
        String price = "￥";
        // Equal bounds show one price, otherwise a range: a minimum of 10 and a maximum of 15 give
        // "￥" + left2Num(10) + "-" + left2Num(15).
        if (goods.getMaxPrice() == goods.getMinPrice()) {
            price += Common.left2Num(goods.getMinPrice());
        } else {
            price += Common.left2Num(goods.getMinPrice()) + "-" + Common.left2Num(goods.getMaxPrice());
        }
        tvGoodsPrice.setText(price);
        //折扣价
        List<Goods.DiscountList> discountList = goods.getDiscountList();


        // A discount list with a size other than 3 fills no tier views and sets no discount text;
        // only an empty or missing list shows "none".
        if (discountList != null && discountList.size() >= 1) {
            if (discountList.size() == 3) {
                for (int i = 0; i < discountList.size(); i++) {
                    int begin = discountList.get(i).getBeginCount();
                    int end = discountList.get(i).getEndCount();
                    double discount = discountList.get(i).getDiscount();
                    // The discount counts in tenths of the highest price: a maximum price of 50
                    // with discount 8 gives 50 * 8 / 10 = 40.
                    double discountPrice = goods.getMaxPrice() * discount / 10.00;
                    // Tiers map by position: the first entry shows its end count ("10以下" for an
                    // end of 10), the second shows begin-end, and the third shows its begin count.
                    switch (i) {
                        case 0:
                            tvMaxPrice.setText("￥" + Common.left2Num(discountPrice));
                            tvMaxPriceRange.setText("购买范围：" + end + "以下");
                            break;
                        case 1:
                            tvMidPrice.setText("￥" + Common.left2Num(discountPrice));
                            tvMidPriceRange.setText("购买范围：" + begin + "-" + end);
                            break;
                        case 2:
                            tvMinPrice.setText("￥" + Common.left2Num(discountPrice));
                            tvMinPriceRange.setText("购买范围：" + begin + "以上");
                            break;
                    }
                }
            }
        } else {
            tvDiscountPriceInfo.setText("折扣价：无");
        }

        tvGoodsName.setText(goods.getGoodsName());

        List<Goods.SendScope> sendScopeList = goods.getSendScopeList();
        // Address names are joined with a full-width comma and no trailing separator, so A, B, C
        // become "A，B，C"; an empty or missing list shows the nationwide text.
        if (sendScopeList != null && sendScopeList.size() != 0) {
            StringBuffer bf = new StringBuffer();
            for (int i = 0; i < sendScopeList.size(); i++) {
                if (i == sendScopeList.size() - 1) {
                    bf.append(sendScopeList.get(i).getAddressName());
                } else {
                    bf.append(sendScopeList.get(i).getAddressName() + "，");
                }
            }
            tvPsfwEntity.setText(bf.toString());
        } else {
            tvPsfwEntity.setText("全国");
        }
        tvSoldCount.setText("已售" + goods.getSalesCount());
    }

    private void init(List<Goods.HeadImgs> headImgs) {
        // Both lists are cleared first, so onRestart can call this again without adding the images
        // twice.
        list.clear();
        listBm.clear();
        for (int i = 0; i < headImgs.size(); i++) {
            ImageView iv = new ImageView(this);
            // Every page opens the same large-image screen, which can find the views under the
            // "goodsImg" key.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看商品大图
                    Common.startActivty(GoodsDetailsActivity.this, GoodsImgActivity.class);
                }
            });
            Glide.with(this)
                    .load("http://image.mall.example/" + headImgs.get(i).getUrl())
                    .skipMemoryCache(false)
                    .into(iv);
            list.add(iv);
        }

        StoreSearchResult.getInstance().putResult("goodsImg", list);

        // Pages are the prebuilt ImageViews themselves, so instantiateItem just attaches the view
        // for the position and destroyItem detaches it.
        vpGoodsPic.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = list.get(position);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }
        });

        vpGoodsPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The new dot is highlighted before the old one is reset, and prePosition is
                // updated last; updating it first would leave the previous dot highlighted.
                llPoint.getChildAt(position)
                        .setBackgroundResource(R.drawable.banner_roll_orange);
                llPoint.getChildAt(prePosition)
                        .setBackgroundResource(R.drawable.banner_roll);
                prePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the dot row from the image count and highlights prePosition, so llPoint has a
        // child for each page that onPageSelected indexes.
        Common.initPoints(list, llPoint, this, prePosition);
    }

    /**
     * 商品详情与参数网页的切换
     */
    private void initFragment() {
        rgGoodsCheckes = (RadioGroup) findViewById(R.id.rgGoodsCheckes);
        webGoods = (WebView) findViewById(R.id.webGoods);
        rbGoodsDetail = (RadioButton) findViewById(R.id.rbGoodsDetaile);
        rbGoodsParams = (RadioButton) findViewById(R.id.rbGoodsParams);
        // The detail page loads first; the radio group then switches between the detail and
        // parameter pages by checked id.
        Common.lookWebView(webGoods, "http://www.mall.example/p" + detailUrl);
        rgGoodsCheckes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the detail button loads the parameter page.
                if (checkedId == R.id.rbGoodsDetaile) {
                    Common.lookWebView(webGoods, "http://www.mall.example/p" + detailUrl);
                } else {
                    Common.lookWebView(webGoods, "http://www.mall.example/p" + argUrl);
                }
            }
        });
    }

    /**
     * 0 shows the view behind the pop window, 1 hides it; any other value of i leaves it as it is.
     */
    public void setBackgroundBlack(View v, int i) {
        switch (i) {
            case 0:
                v.setVisibility(View.VISIBLE);
                break;
            case 1:
                v.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClickOKPop() {
        // Hides the dim layer opened with the pop window before the choice is read.
        setBackgroundBlack(all_choice_layout, 1);
        // The pop window leaves the chosen SKU in the shared store; a null result keeps the
        // earlier choice and its text.
        skuGoods = (Goods.GoodsSkuList) StoreSearchResult.getInstance().getResult("goodsSku");
        if (skuGoods != null) {
            getParams(skuGoods);
        }
    }

    public void getParams(Goods.GoodsSkuList skuGoods) {
        // Joins parameters as name:value with commas, so colour red and size L give
        // "colour:red,size:L", and sets goodsParams only at the last item.
        StringBuffer param = new StringBuffer();
        List<Goods.GoodsSkuList.GoodsSkuParameterList> parameterList = skuGoods.getGoodsSkuParameterList();
        for (int i = 0; i < parameterList.size(); i++) {
            // Each parameter is also appended to skuList, which buyNow attaches to the order.
            Goods.SkuList sku = new Goods().new SkuList();
            sku.setParameterName(parameterList.get(i).getParameterName());
            sku.setParameterValue(parameterList.get(i).getParameterValue());
            skuList.add(sku);
            if (i == parameterList.size() - 1) {
                param.append(parameterList.get(i).getParameterName() + ":" + parameterList.get(i).getParameterValue());
                goodsParams = param.toString();
                tvGoodsParams.setText(goodsParams);
            } else {
                param.append(parameterList.get(i).getParameterName() + ":" + parameterList.get(i).getParameterValue() + ",");
            }
        }
    }

    @Override
    public void toConfirmOrder() {
        // Goes straight to buyNow without getParams, so the SKU must already sit in the store
        // under "goodsSku".
        skuGoods = (Goods.GoodsSkuList) StoreSearchResult.getInstance().getResult("goodsSku");
        buyNow();

    }

    @Override
    public void getDataCallBack(String result) {

    }
}
