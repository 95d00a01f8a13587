/*
 * Builds a fading ViewFlipper of ImageViews from a list of URLs; each image loads through the
 * shared image loader and reports its own index when tapped. setImageUrls stops flipping and
 * removes the previous images first, so it can be called again with new URLs. Automatic flipping
 * restarts only when there are at least two images.
 */
package com.app.rrzclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.app.rrzclient.callback.HomeClickListener;
import com.app.rrzclient.utils.ImageLoaderUtil;

/**
 * 首页广告图轮播: 每 4 秒换一张, 点击图片回调 imgClick(下标)。
 */
public class SlideShowView extends ViewFlipper {

	private HomeClickListener listener;

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(4000);
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
	}

	public void setHomeImgClickListener(HomeClickListener listener) {
		this.listener = listener;
	}

	public void setImageUrls(String[] urls) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < urls.length; i++) {
			// Each listener captures its own final copy of the index, since the loop variable
			// can't be captured.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.imgClick(position);
					}
				}
			});
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageLoaderUtil.imageLoader.displayImage(urls[i], imageView, ImageLoaderUtil.displayOptions);
		}
		// With one image, or none, the flipper stays still.
		if (urls.length > 1) {
			startFlipping();
		}
	}
}
