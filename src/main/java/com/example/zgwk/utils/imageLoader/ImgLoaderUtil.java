/*
 * Loads an image from a URL into an ImageView with Glide, resized to w by h. Memory caching stays
 * on, and the default goods drawable is shown when the load fails or the URL is null.
 */
package com.example.zgwk.utils.imageLoader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.zgwk.R;

/*
 * 封装图片加载类——依赖Glide
 */
public class ImgLoaderUtil {

	public static void getBitmap(ImageView ivPic,Context context,int w,int h,String url) 
    {	 
		Glide.with(context)
			 .load(url)
			 .skipMemoryCache(false) 
			 .error((context.getResources().getDrawable(R.drawable.default_goods)))
			 .fallback(context.getResources().getDrawable(R.drawable.default_goods))
			 .override(w, h)
			 .into(ivPic); 	
    }
	
}
