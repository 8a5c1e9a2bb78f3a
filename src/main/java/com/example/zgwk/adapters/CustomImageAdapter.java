/*
 * Supplies a ViewPager with a fixed list of banner ImageViews, adding each one to the container
 * when it is instantiated and removing it on destroy. Clicking a banner reads the CartData entry
 * at the same position and opens a screen chosen by that entry's type, passing its link URL as an
 * extra. The adapter's own onClick opens GoodsImgActivity only when no banner data was given.
 */
package com.example.zgwk.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zgwk.AgreementActivity;
import com.example.zgwk.GoodsImgActivity;
import com.example.zgwk.Goods_DOrWActivity;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.utils.Common;

import java.util.LinkedList;
import java.util.List;

public class CustomImageAdapter extends PagerAdapter implements View.OnClickListener {

    private List<ImageView> mViews = new LinkedList<>();
    private Context context;
    private List<ImageView> imgList;
    private List<CartData.Data.DataList> list;

    public CustomImageAdapter(List<ImageView> imgList, List<CartData.Data.DataList> list, Context context) {
        this.list = list;
        this.context = context;
        this.imgList = imgList;
    }

    //实现首尾互相结合方法
    private List<ImageView> bannerList(List<ImageView> list) {
        if (list != null) {
            list.add(0, list.get(list.size() - 1));
            if (list.size() > 2) {

                list.add(list.size(), list.get(1));
            }
        }
        return list;
    }

    //获取数量
    @Override
    public int getCount() {
        return imgList.size();
    }

    //view是否来自object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //初始化条目
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same position indexes both imgList and list, so list needs an entry for every image
        // position.
        final ImageView ivPic = imgList.get(position);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerImgOnclick(list,position);
            }
        });
        container.addView(ivPic);
        return ivPic;
    }

    /**
     * 销毁
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view by position from imgList, which is the same view that instantiateItem
        // added.
        container.removeView(imgList.get(position));
    }
    /**
     * 广告条点击事件
     */
    private void bannerImgOnclick(List<CartData.Data.DataList> list,int position) {
        CartData.Data.DataList imgInfo = list.get(position);
        String linkUrl = imgInfo.getLinkUrl();
        switch (imgInfo.getType()) {
            //查看详情
            case 1:
                Common.startActivty(context, AgreementActivity.class,"first", linkUrl);
                break;
            //跳转至特卖厅
            case 2:
                // Only the link values "1" and "2" open the sale screen, each with its own title;
                // any other value does nothing.
                if ("1".equals(linkUrl)) {
                    Common.startActivty(context, Goods_DOrWActivity.class, "title", "尾品会");
                } else if ("2".equals(linkUrl)) {
                    Common.startActivty(context, Goods_DOrWActivity.class, "title", "灯1购");
                }
                break;
            //商品详情
            case 3:
                Common.startActivty(context, GoodsDetailsActivity.class, "goodsId", linkUrl);
                break;
            //店铺详情
            case 4:
                Common.startActivty(context, StoreActivity.class, "shopId", linkUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (list == null) {
            Common.startActivty(context, GoodsImgActivity.class);
        }
    }
}
