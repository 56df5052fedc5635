/*
 * Adapts a list of CommunionDetail items to rows of the item_game_detail_communion layout. getView
 * inflates a row only when no recycled view is passed in, keeps its child views in a ViewHolder
 * set as the row's tag, and on reuse takes them back from that tag, so each row runs its lookups
 * once. Every call then rebinds the head image, recommend mark, title, time and reply count from
 * the item at that position, so nothing from the row's previous item stays visible. getCount
 * follows the size of the list reference handed to the constructor.
 */
package com.renvovel.gamespirit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.CircleImageView;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.List;

public class DetailCommuAdapter extends BaseAdapter {
	/**
	 * Raw list; getView casts each element to CommunionDetail, so an element of another type fails
	 * there with ClassCastException.
	 */
	private List list;
	private LayoutInflater inflater;
	private Context context;

	public DetailCommuAdapter(Context context, List list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold = null;
		if (convertView == null) {
			hold = new ViewHolder();
			// With a null root the inflater does not apply the layout attributes of the item's top
			// view.
			convertView = inflater.inflate(R.layout.item_game_detail_communion,
					null);
			hold.detail_communion_line = (LinearLayout) convertView
					.findViewById(R.id.detail_communion_line);
			hold.detail_communion_head = (CircleImageView) convertView
					.findViewById(R.id.detail_communion_head);
			hold.detail_communion_recommand = (ImageView) convertView
					.findViewById(R.id.detail_communion_recommand);
			hold.detail_communion_title = (TextView) convertView
					.findViewById(R.id.detail_communion_title);
			hold.detail_communion_time = (TextView) convertView
					.findViewById(R.id.detail_communion_time);
			hold.detail_communion_replynum = (TextView) convertView
					.findViewById(R.id.detail_communion_replynum);
			// The else branch relies on every recycled view having been built here with a
			// ViewHolder tag.
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		CommunionDetail c = (CommunionDetail) list.get(position);
		
		// The head image loads only when a picture URL is present. Otherwise the default head
		// replaces whatever image the reused view last showed.
		if (!(StringTools.isEmpty(c.getPictureurl()))) {
			LoadImage.getSmailImage(context, c.getPictureurl(),
					hold.detail_communion_head, 0);
		} else {
			hold.detail_communion_head.setImageResource(R.drawable.login_head);
		}
		// Only the exact string "1" shows the recommend mark; null or any other value hides it,
		// which also clears the mark a recycled row may still show.
		if ("1".equals(c.getTop())) {
			hold.detail_communion_recommand.setVisibility(View.VISIBLE);
		} else {
			hold.detail_communion_recommand.setVisibility(View.GONE);
		}
		hold.detail_communion_title.setText(c.getTitle());
		hold.detail_communion_time.setText(c.getUpdatetime());
		hold.detail_communion_replynum.setText(c.getReplycount());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; one holder is created per inflated row.
	 */
	static class ViewHolder {
		LinearLayout detail_communion_line;
		CircleImageView detail_communion_head;
		ImageView detail_communion_recommand;
		TextView detail_communion_title;
		TextView detail_communion_time;
		TextView detail_communion_replynum;
	}

}
