/*
 * Lists gift packs matching a search string passed in the "str" extra and opens the detail screen
 * for a tapped row. onCreate binds an adapter to the shared list before starting a background
 * thread that calls getGiftSearch. The reply reaches the handler on the main thread, which copies
 * a non-empty result into that same list and refreshes the adapter. Tapping a row passes the
 * gift's mk to GiftActivity under the "mk" key it reads.
 */
package com.renvovel.gamespirit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Gift;
import com.renvovel.gamespirit.httpservice.GiftHttpService;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.ArrayList;
import java.util.List;

public class GiftSearchActivity extends Activity implements View.OnClickListener{
	private ListView gift_search_listView;
	/**
	 * Backing rows shared by the adapter and the item click listener; it is refilled only in the
	 * handler, on the main thread.
	 */
	private List<Gift> list;
	private MyAdapter myAdapter;
	private String str;
	private String mk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_search);
		list = new ArrayList<Gift>();
		gift_search_listView = (ListView) findViewById(R.id.gift_search_listview);
		myAdapter = new MyAdapter();
		gift_search_listView.setAdapter(myAdapter);
		findViewById(R.id.gift_search_back).setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		mk = bundle.getString("mk");
		str = bundle.getString("str");
		initData();
		// The click reads list directly, because the adapter's getItem returns null.
		gift_search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("chyy","position  :  " +position);
				Gift gift = list.get(position);
				Intent intent = new Intent(GiftSearchActivity.this, GiftActivity.class);
				intent.putExtra("mk", gift.getMk());
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		new Thread() {
			public void run() {
				super.run();
				GiftHttpService giftHttpService = new GiftHttpService();
				giftHttpService.getGiftSearch(GiftSearchActivity.this, handler, str);
			};
		}.start();
		
	}
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:   //搜索
				List<Gift> templist = (List<Gift>) msg.obj;
				// An empty result leaves the list as it was, which at start is empty; only what 1
				// is handled.
				if(templist.size() > 0) {
					// Clearing and refilling the same instance keeps the adapter, which reads
					// list, in step; notifyDataSetChanged then redraws the rows.
					list.clear();
					list.addAll(templist);
					myAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_search_back:
			// Back starts MainActivity and then closes this screen.
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(GiftSearchActivity.this);
		}

		public int getCount() {
			return list.size();
		}
		/**
		 * No item object or stable id is provided; callers index list instead.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			// Rows are recycled: a new row inflates the layout once and keeps its views in a
			// ChildHolder tag, and a reused row takes them back from that tag.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = inflater.inflate(R.layout.item_exlistview_child, null);
				childHolder.childtitle = (TextView) convertView.findViewById(R.id.gift_title);
				childHolder.iconurl = (ImageView) convertView.findViewById(R.id.gift_game_img);
				childHolder.content = (TextView) convertView.findViewById(R.id.gift_bref);
				childHolder.restnum = (TextView) convertView.findViewById(R.id.gift_restnum);
				childHolder.gift_get = (ImageView) convertView.findViewById(R.id.gift_get);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			Gift gift = list.get(position);
			childHolder.childtitle.setText(gift.getTitle());
			// The placeholder for an empty icon URL also replaces the image a recycled row still
			// shows.
			if(!StringTools.isEmpty(gift.getIconurl())) 
			LoadImage.getSmailImage(GiftSearchActivity.this, gift.getIconurl(), childHolder.iconurl, 0);
			else childHolder.iconurl.setImageResource(R.drawable.loading_ago_two);
			childHolder.content.setText(gift.getContent());
			// Remaining is total minus sent: total 50 and sent 12 show 38/50. Both values must
			// parse as integers.
			int restnum = Integer.parseInt(gift.getTotle())-Integer.parseInt(gift.getSendcount());
			childHolder.restnum.setText("剩余数量："+restnum+"/"+gift.getTotle());
			// Zero or fewer left shows the "got" image. The button takes no clicks, so a tap on it
			// opens the row.
			if(restnum > 0) {
				childHolder.gift_get.setImageResource(R.drawable.gift_get_img);
			} else {
				childHolder.gift_get.setImageResource(R.drawable.gift_got_img);
				childHolder.gift_get.setClickable(false);
			}
			return convertView;
		}

	}
	/**
	 * Holds one row's views, so getView skips the lookups when a row is reused.
	 */
	static class ChildHolder {
		TextView childtitle,content,restnum;
		ImageView iconurl;
		ImageView gift_get;
	}
}
