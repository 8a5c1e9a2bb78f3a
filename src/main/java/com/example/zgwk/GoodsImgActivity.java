/*
 * Turns the picture views stored under "goodsImg" in the shared StoreSearchResult map into pages
 * of a ViewPager. onCreate first builds one new ImageView per stored view into list, each
 * finishing the activity on tap. Only then does it set an inline PagerAdapter that hands out those
 * prebuilt views by position.
 */
package com.example.zgwk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.example.zgwk.utils.StoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen goods pictures. GoodsDetailsActivity leaves its picture ImageViews under "goodsImg";
 * they belong to its own pager, so each page here is a new ImageView showing the same drawable. A
 * tap on a picture closes the screen.
 */
public class GoodsImgActivity extends Activity {

    private ViewPager vpGoodsPics;
    /**
     * Pages in display order, filled once in onCreate before the adapter is set; it stays empty
     * when nothing is stored under the key.
     */
    private List<ImageView> list = new ArrayList<ImageView>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_img);
        vpGoodsPics = (ViewPager) findViewById(R.id.vpGoodsPics);
        // The map returns Object, hence the unchecked cast; a null result leaves list empty and
        // the pager with zero pages.
        List<ImageView> goodsImg = (List<ImageView>) StoreSearchResult.getInstance().getResult("goodsImg");
        if (goodsImg != null) {
            for (ImageView source : goodsImg) {
                ImageView iv = new ImageView(this);
                Drawable drawable = source.getDrawable();
                // A Drawable sends its redraws to one view through its callback, so the new view
                // gets a copy made from the shared constant state; null and drawables without a
                // constant state are used as they are.
                if (drawable != null && drawable.getConstantState() != null) {
                    drawable = drawable.getConstantState().newDrawable();
                }
                iv.setImageDrawable(drawable);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                list.add(iv);
            }
        }
        vpGoodsPics.setAdapter(new PagerAdapter() {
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
                // A position always gets the same prebuilt view back, so destroyItem has to remove
                // it from the container first, because adding a view that still has a parent
                // throws.
                ImageView iv = list.get(position);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
