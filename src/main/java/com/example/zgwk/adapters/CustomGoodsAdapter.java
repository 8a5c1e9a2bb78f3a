/*
 * Binds a list of Goods to grid cells inflated from item_goods_list, reusing recycled cells
 * through a ViewHolder kept in each view's tag. Each bind sets the activity badge, the name, the
 * current price, a struck-through original price and a Glide-loaded picture, and points the
 * picture's click at the goods detail screen. The adapter is also a scroll listener. onScroll
 * records the first visible position and the visible count, and onScrollStateChanged compares them
 * with the position from the last load to decide when to call startLoadImages.
 */
package com.example.zgwk.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.utils.Common;

import java.util.List;

public class CustomGoodsAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

    private Context context;
    private List<Goods> goodsList;
    private GridView mGridView;
    /**
     * Both are overwritten on every onScroll call and read when scrolling stops. totalSeeItem
     * holds the visible row count, not the list size.
     */
    private int firstSeeItem;
    private int totalSeeItem;

    public CustomGoodsAdapter(Context context, List<Goods> goodsList, GridView mGridView) {
        this.context = context;
        this.goodsList = goodsList;
        this.mGridView = mGridView;
        // Field initializers run before the constructor body, so this false overrides the true
        // declared with the field further down.
        isFirstEnter = false;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holderView = null;

        if (view == null) {
            holderView = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
            holderView.ivPic=(ImageView) view.findViewById(R.id.ivGoodsPic);
            holderView.ivPicActivity = (ImageView) view.findViewById(R.id.ivpic_activity);
            holderView.tvOldPrice=(TextView) view.findViewById(R.id.tvGoodsOldPrice);
            holderView.tvPrice = (TextView) view.findViewById(R.id.itemGoodsPrice);
            holderView.tvGoodsDetails=(TextView) view.findViewById(R.id.tvGoodsDetail);


            // The holder is stored in the tag so that a recycled view skips inflation and
            // findViewById on later binds.
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }

        final Goods good = goodsList.get(i);

        // Types 1 and 2 each choose a badge drawable, and any other value hides the badge. Hiding
        // it matters because a recycled cell may still show the previous item's badge.
        if (good.getActivationType() == 1) {
            holderView.ivPicActivity.setVisibility(View.VISIBLE);
            holderView.ivPicActivity.setBackgroundResource(R.drawable.weipinhui_tu);
        } else if (good.getActivationType() == 2) {
            holderView.ivPicActivity.setVisibility(View.VISIBLE);
            holderView.ivPicActivity.setBackgroundResource(R.drawable.dengyigou_tu);
        } else {
            holderView.ivPicActivity.setVisibility(View.GONE);
        }

        holderView.tvGoodsDetails.setText(good.getGoodsName());
        holderView.tvPrice.setText("￥" + Common.left2Num(good.getMinPrice()));
        // When the goods price is 0, the text is cleared so that a recycled cell does not keep the
        // previous item's old price.
        if (good.getGoodsPrice() != 0) {
            holderView.tvOldPrice.setText("￥" + Common.left2Num(good.getGoodsPrice()));
            holderView.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//显示中划线
        } else {
            holderView.tvOldPrice.setText("");
        }

        String imgUrl = "http://image.mall-demo.example/" + good.getUrl();

        // Memory caching stays on, default_goods covers both loading and failure, and the bitmap
        // is resized to 168 by 168 before it goes into ivPic.
        Glide.with(context).load(imgUrl)
                 .skipMemoryCache(false)
                 .error(R.drawable.default_goods)
                 .placeholder(R.drawable.default_goods)
                 .override(168,168)
                 .into(holderView.ivPic);

        // The listener is replaced on every bind so a recycled cell opens the item it now shows. A
        // goodsId of 0 only shows a toast; any other id is passed as a string extra.
        holderView.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (good.getGoodsId() == 0) {
                    Toast.makeText(context, "抱歉，没有这个商品", Toast.LENGTH_SHORT).show();
                } else {
                    Common.startActivty(context, GoodsDetailsActivity.class, "goodsId", good.getGoodsId() + "");
                }
            }
        });
        return view;
    }

    //滑动是否为第一次进入标志
    private boolean isFirstEnter = true;
    private int orifirstItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        firstSeeItem = firstVisibleItem;
        totalSeeItem = visibleItemCount;
        // Runs at most once, on the first callback that has visible rows, and only while
        // isFirstEnter is true.
        if (isFirstEnter && visibleItemCount > 0) {
            orifirstItem = firstVisibleItem;
            startLoadImages(firstSeeItem, totalSeeItem);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling has stopped on a new first row. For example, after a load at
        // row 12, stopping again at row 12 does nothing.
        if (orifirstItem != firstSeeItem && scrollState ==  SCROLL_STATE_IDLE) {
            startLoadImages(firstSeeItem, totalSeeItem);
            orifirstItem = firstSeeItem;
        }

    }

    private void startLoadImages(int position, int countPosition) {}

    class ViewHolder {
        private ImageView ivPic;
        private ImageView ivPicActivity;
        private TextView tvOldPrice;
        private TextView tvPrice;
        private TextView tvGoodsDetails;
    }

}
