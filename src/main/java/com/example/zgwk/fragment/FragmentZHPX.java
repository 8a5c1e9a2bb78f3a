/*
 * Inflates a layout whose store picture opens GoodsDetailsActivity when tapped, with no extras
 * passed. Unlike the other fragments here it extends the platform android.app.Fragment rather than
 * the support one, so a platform fragment manager must host it.
 */
package com.example.zgwk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zgwk.R;
import com.example.zgwk.activity.GoodsDetailsActivity;
import com.example.zgwk.utils.Common;

public class FragmentZHPX extends Fragment{
	ImageView ivStorePic;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhpx, null);
		ivStorePic = (ImageView) view.findViewById(R.id.ivStorePic);
		ivStorePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Common.startActivty(getActivity(), GoodsDetailsActivity.class);
			}
		});
		return view;

	}
}
