package com.example.zgwk;

import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.GridView;

import com.example.zgwk.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app in its host, Robolectric, against the store server from stubs/,
 * and prints what the home screen shows. Left out of the test run; start it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StoreTestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banner = (ViewPager) main.findViewById(R.id.vpaaa);
        GridView goods = (GridView) main.findViewById(R.id.gvTuiJianGoods);
        StoreTestSupport.waitFor("the home page", () -> banner.getAdapter() != null
                && goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        System.out.println("== zgwk home screen ==");
        System.out.println("banner pictures: " + banner.getAdapter().getCount());
        print("recommended shops", (GridView) main.findViewById(R.id.gvTJShop));
        print("goods types", (GridView) main.findViewById(R.id.gvGoodsType));
        print("recommended goods", goods);
    }

    private static void print(String title, GridView grid) {
        System.out.println(title + ":");
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println("  " + String.join("  ", StoreTestSupport.texts(adapter.getView(i, null, grid))));
        }
    }
}
