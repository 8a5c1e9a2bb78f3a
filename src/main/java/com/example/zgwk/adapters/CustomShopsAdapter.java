/*
 * Lists shops. Each row shows the shop's thumbnail and name above a nested grid of that shop's
 * goods. Tapping the row opens StoreActivity with the shop id, and tapping a grid cell opens
 * GoodsDetailsActivity with that goods id; both ids are passed as string extras. The inner
 * GoodsAdapter binds the grid cells, and both adapters reuse inflated views through holders kept
 * in view tags.
 */
package com.example.zgwk.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.utils.imageLoader.ImgLoaderUtil;
import com.example.zgwk.view.CustomGirdView;

import java.util.List;

public class CustomShopsAdapter extends BaseAdapter {

    private Context context;
    private List<CartData.Data.DataList> dataList;

    public CustomShopsAdapter(Context context, List<CartData.Data.DataList> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holderView=null;

        if(convertView==null){
            holderView=new ViewHolder();
            // Inflated with a null parent, so the layout params of the row's root are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_list, null);
            holderView.ivClassify = (ImageView) convertView.findViewById(R.id.ivClassify);
            holderView.customGridGoods = (CustomGirdView) convertView.findViewById(R.id.customGridGoods);
            holderView.tvClassify_result = (TextView) convertView.findViewById(R.id.tvClassify_result);
            holderView.ll_item_store = (LinearLayout) convertView.findViewById(R.id.ll_item_store);

            convertView.setTag(holderView);
        }else {
            holderView= (ViewHolder) convertView.getTag();
        }

        final CartData.Data.DataList shop = dataList.get(position);
        // Listeners are set again on every bind so that a recycled row acts on the shop it now
        // shows.
        holderView.ll_item_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, StoreActivity.class);
                intent.putExtra("shopId", shop.getShopId() + "");
                context.startActivity(intent);
            }
        });
        holderView.tvClassify_result.setText(shop.getShopName());
        // The URL is the fixed image host followed by the shop's thumbnail path, and the two
        // numbers go to ImgLoaderUtil unchanged.
        ImgLoaderUtil.getBitmap(holderView.ivClassify,context,75,30,"http://image.mall-demo.example/" + shop.getShopThumbImage());

        // A new GoodsAdapter is built on every bind. The click listener reads this same goodsList,
        // so grid index i matches the cell that was tapped.
        final List<Goods> goodsList = dataList.get(position).getGoodsList();
        holderView.customGridGoods.setAdapter(new GoodsAdapter(goodsList));
        holderView.customGridGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goodsList.get(i).getGoodsId() + "");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Binds one shop's goods into the nested grid, using the outer adapter's context for inflation
     * and image loading.
     */
    class GoodsAdapter extends BaseAdapter{

        private List<Goods> goodsList;

        public GoodsAdapter(List<Goods> goodsList) {
            this.goodsList = goodsList;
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

            // Inside GoodsAdapter this name resolves to its own nested ViewHolder, not to the shop
            // row holder.
            ViewHolder holderView=null;

            if(view==null){
                holderView=new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_store_goods, null);
                holderView.iv_goods01 = (ImageView) view.findViewById(R.id.item_shop_goodsPic);
                holderView.tv_goods01 = (TextView) view.findViewById(R.id.item_shop_goodsPrice);
                view.setTag(holderView);
            }else {
                holderView= (ViewHolder) view.getTag();
            }

            final Goods good = goodsList.get(i);
            String imgUrl = "http://image.mall-demo.example/" + good.getUrl();
            // The price is concatenated as it is, without the Common.left2Num formatting that
            // CustomGoodsAdapter uses.
            holderView.tv_goods01.setText("￥"+good.getGoodsPrice());

            ImgLoaderUtil.getBitmap(holderView.iv_goods01,context,105,105,imgUrl);

            return view;
        }

        class ViewHolder {
            private ImageView iv_goods01;
            private TextView tv_goods01;
        }
    }

    /**
     * Holds the views of one shop row; customGridGoods gets a fresh adapter on each bind.
     */
    class ViewHolder {
        private ImageView ivClassify;
        private TextView tvClassify_result;
        private LinearLayout ll_item_store;
        private CustomGirdView customGridGoods;
    }

}
