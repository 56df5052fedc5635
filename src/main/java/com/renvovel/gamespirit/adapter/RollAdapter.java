package com.renvovel.gamespirit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.ArrayList;

/**
 * Banner pictures for the gallery. The count is endless so the banners repeat; callers map a
 * position back to a banner with position % size. An empty list gives no items.
 */
public class RollAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imgList;

	public RollAdapter(Context context, ArrayList<String> imgList) {
		this.context = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position % imgList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		LoadImage.getImage(context, imgList.get(position % imgList.size()), imageView);
		return imageView;
	}
}
