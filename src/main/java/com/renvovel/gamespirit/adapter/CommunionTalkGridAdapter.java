/*
 * Feeds a grid one image cell per URL in a fixed array. Count and items come straight from the
 * array, and getView reuses a recycled ImageView when the grid offers one, then asks LoadImage to
 * fill it with that position's URL.
 */
package com.renvovel.gamespirit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvovel.gamespirit.util.image.LoadImage;

/**
 * Thumbnails of a community post's pictures, one square-cropped cell per URL.
 */
public class CommunionTalkGridAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;

	public CommunionTalkGridAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast has no check, so the grid may only hand back views this adapter made.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 80 dp in pixels: at density 2.0 the cell is 160 px tall, and its width fills the
			// column.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}
		// Runs for new and recycled cells alike, so a reused view is given the image for its new
		// position.
		LoadImage.getImage(context, urls[position], imageView);
		return imageView;
	}
}
