/*
 * Loads one shop's home page, fills three goods grids, then hands shop details to the host.
 * onCreateView reads the "shopId" argument and sends it to the shop index address.
 * getIOAuthCallBack parses the reply, gives each grid its own CustomGoodsAdapter, and passes
 * phone, name and url to the host through fragmentCallBack, which onAttach sets before the view
 * exists.
 */
package com.example.zgwk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.activity.StoreActivity;
import com.example.zgwk.adapters.CustomGoodsAdapter;
import com.example.zgwk.entity.CartData;
import com.example.zgwk.entity.Goods;
import com.example.zgwk.entity.SotreDetail;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.FragmentCallBack;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.StoreSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreShouYeFragment extends Fragment implements IOAuthCallBack {
	private GridView gvStoreFir;
	private GridView gvStoreSec;
	private GridView gvStoreThi;

	private List<Goods> fir;
	private List<Goods> sec;
	private List<Goods> thi;
	private Map<String, String> map = new HashMap<String, String>();
	private CartData.Data.DataList.Shop shop;

	private FragmentCallBack fragmentCallBack = null;
	private String shopId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_shouye, null);
		shopId = getArguments().getString("shopId");
		init(view);
		map.put("shopId", shopId);
		// download data
		new CustomOkHttps(getActivity(), map, this)
				.execute(SDKUtils.URL_SHOP_INDEX);
		return view;
	}

	// 初始化界面id
	private void init(View view) {
		gvStoreFir = (GridView) view.findViewById(R.id.gvStoreFir);
		gvStoreSec = (GridView) view.findViewById(R.id.gvStoreSec);
		gvStoreThi = (GridView) view.findViewById(R.id.gvStoreThi);

		// These are empty lists until the reply arrives; the callback then replaces them with the
		// server's lists.
		fir = new ArrayList<Goods>();
		sec = new ArrayList<Goods>();
		thi = new ArrayList<Goods>();
	}

	@Override
	public void getIOAuthCallBack(String result) {
		if (result != null) {
			SotreDetail data = JsonUtil.parse(result, SotreDetail.class, getActivity(), null);
			if (data != null && data.getCode().equals("200")) {
				shop = data.getData().getShop();
				// Needs at least three entries in dataList; entries 0, 1 and 2 fill the first,
				// second and third grid.
				fir = data.getData().getDataList().get(0).getList();
				sec = data.getData().getDataList().get(1).getList();
				thi = data.getData().getDataList().get(2).getList();
				// 设置适配器
				gvStoreFir.setAdapter(new CustomGoodsAdapter(getActivity(),
						fir, gvStoreFir));

				gvStoreSec.setAdapter(new CustomGoodsAdapter(getActivity(),
						sec, gvStoreSec));

				gvStoreThi.setAdapter(new CustomGoodsAdapter(getActivity(),
						thi, gvStoreThi));

				Bundle bundle = new Bundle();
				// The shop's about-page address goes into the shared StoreSearchResult under
				// "url", while the bundle's array holds phone, shop name and url in that order.
				StoreSearchResult.getInstance().putResult("url", shop.getGetMobileAboutShop());
				bundle.putStringArray("shopInfo", new String[]{shop.getPhone(), shop.getShopName(), shop.getUrl()});
				// Reached only on code "200"; any other reply or a null result shows the failure
				// toast instead.
				fragmentCallBack.callbackFun1(bundle);
			}else {
				failMsg();
			}
		}else {
			failMsg();
		}
	}

	private void failMsg() {
		Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getDataCallBack(String result) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a StoreActivity; any other activity makes this cast throw
		// ClassCastException.
		fragmentCallBack = (StoreActivity) activity;

	}

}
