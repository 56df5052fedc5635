/*
 * Shows gift packs in a two-group expandable list whose group headers pin to the top while
 * scrolling. initData sets the two group titles locally and starts a background thread that asks
 * GiftHttpService for gifts, passing it the fragment's handler. When that handler gets a message
 * with what 1, it reads two lists from GiftService into childList, one per group, refreshes the
 * adapter and reopens both groups. groupList and childList are shared by the adapter, the
 * pinned-header callbacks and the click handler, so childList index i must line up with group i.
 */
package com.renvovel.gamespirit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.GiftActivity;
import com.renvovel.gamespirit.activity.GiftSearchActivity;
import com.renvovel.gamespirit.entity.Gift;
import com.renvovel.gamespirit.entity.GroupTitle;
import com.renvovel.gamespirit.httpservice.GiftHttpService;
import com.renvovel.gamespirit.services.GiftService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.exlvrefrest.PinnedHeaderExpandableListView;
import com.renvovel.gamespirit.util.exlvrefrest.PullToRefreshLayout;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own header-update, child-click, group-click and search-click listener, so every
 * callback reads the same groupList and childList that the adapter uses.
 */
public class GiftFragment extends Fragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener {

	private GiftService giftService;
	private PinnedHeaderExpandableListView expandableListView;
	private View rootView;
	private ImageView search;
	private EditText search_gift_content;

	/** 组次列表 */
	private ArrayList<GroupTitle> groupList;

	/**
	 * Child rows per group, with index 0 for the first group and 1 for the second. It stays empty
	 * until the handler fills it, and while it is empty the adapter reports zero children.
	 */
	private ArrayList<List<Gift>> childList;

	private MyexpandableListAdapter myAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_gift, container, false);
		expandableListView = (PinnedHeaderExpandableListView) rootView
				.findViewById(R.id.expandablelist);
		// Both lists are created before initData and the adapter, since both of them read these
		// lists.
		groupList = new ArrayList<GroupTitle>();
		childList = new ArrayList<List<Gift>>();
		giftService = new GiftService(getActivity());

		search_gift_content = (EditText) rootView
				.findViewById(R.id.search_gift_content);
		search = (ImageView) rootView.findViewById(R.id.gift_search);

		search.setOnClickListener(this);
		// initData must run before the adapter is set, because getGroupCount reads the titles it
		// adds to groupList.
		initData();
		myAdapter = new MyexpandableListAdapter();
		expandableListView.setAdapter(myAdapter);
		// 展开两个group
		for (int i = 0; i < 2; i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnHeaderUpdateListener(this);
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnGroupClickListener(this, false);
		return rootView;
	}

	void initData() {
		// Clearing first keeps the list at two titles when onResume calls this again after
		// onCreateView.
		groupList.clear();
		GroupTitle group1 = new GroupTitle();
		group1.setTitle("推荐礼包");
		groupList.add(group1);

		GroupTitle group2 = new GroupTitle();
		group2.setTitle("热门礼包");
		groupList.add(group2);

		// The request runs off the calling thread; results come back through handler, which is
		// bound to the Looper of the thread that created the fragment.
		new Thread() {
			public void run() {
				super.run();
				GiftHttpService giftHttpService = new GiftHttpService();
				giftHttpService.getGift(getActivity(), handler, "");
			};
		}.start();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a fresh request every time the fragment resumes, including the first show right
		// after onCreateView.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View getPinnedHeader() {
		// Inflated without a parent, so the root's layout attributes are dropped; the params are
		// therefore set by hand here.
		View headerView = getActivity().getLayoutInflater()
				.inflate(R.layout.item_exlistview_group, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// The list passes the index of the group at the top, and its title is copied into the
		// single header view so the header tracks scrolling.
		GroupTitle firstVisibleGroup = (GroupTitle) myAdapter
				.getGroup(firstVisibleGroupPos);
		TextView textView = (TextView) headerView
				.findViewById(R.id.gift_group_tv);
		textView.setText(firstVisibleGroup.getTitle());
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The gift is looked up before the network check, so groupPosition and childPosition must
		// still match childList as the adapter showed it.
		Gift gift = childList.get(groupPosition).get(childPosition);
		if (CheckNetWork.isConnectInternet(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), GiftActivity.class);
			// Only the gift's mk value is handed to GiftActivity.
			intent.putExtra("mk", gift.getMk());
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
		}

		// Returning false leaves the click unconsumed, so the list still runs its default
		// child-click handling.
		return false;
	}

	/**
	 * The holders are cached in each row's tag so that recycled rows skip findViewById.
	 */
	static class GroupHolder {
		TextView groupTitle;
		ImageView group_img;
	}

	static class ChildHolder {
		TextView childtitle;
		ImageView iconurl;
		TextView content;
		TextView restnum;
		ImageView gift_get;
		ImageView gift_android;
		ImageView gift_apple;
	}

	/**
	 * 重写ExpandableListAdapter
	 */
	private class MyexpandableListAdapter extends BaseExpandableListAdapter {

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards the time before the handler fills childList; once filled, it must hold a list
			// for every group index or get throws.
			return childList.size() > 0 ? childList.get(groupPosition).size()
					: 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, and hasStableIds returns false, so the list does not rely
			// on ids surviving data changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupHolder groupHolder = null;
			// A null convertView means there is no recycled row; otherwise the holder stored in
			// its tag is reused.
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(
						R.layout.item_exlistview_group, null);
				groupHolder.groupTitle = (TextView) convertView
						.findViewById(R.id.gift_group_tv);
				groupHolder.group_img = (ImageView) convertView
						.findViewById(R.id.gift_group_img);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			GroupTitle group = groupList.get(groupPosition);
			groupHolder.groupTitle.setText(group.getTitle());

			// Group 0 gets the recommended icon, and any other index gets the hot icon.
			if (groupPosition != 0) {
				groupHolder.group_img.setImageResource(R.drawable.gift_hot);
			} else {
				groupHolder.group_img
						.setImageResource(R.drawable.gift_recomend);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = inflater.inflate(R.layout.item_exlistview_child,
						null);
				childHolder.childtitle = (TextView) convertView
						.findViewById(R.id.gift_title);
				childHolder.iconurl = (ImageView) convertView
						.findViewById(R.id.gift_game_img);
				childHolder.content = (TextView) convertView
						.findViewById(R.id.gift_bref);
				childHolder.restnum = (TextView) convertView
						.findViewById(R.id.gift_restnum);
				childHolder.gift_get = (ImageView) convertView
						.findViewById(R.id.gift_get);
				childHolder.gift_android = (ImageView) convertView
						.findViewById(R.id.gift_android);
				childHolder.gift_apple = (ImageView) convertView
						.findViewById(R.id.gift_apple);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			Gift gift = childList.get(groupPosition).get(childPosition);

			childHolder.childtitle.setText(gift.getTitle());
			// An empty icon URL shows a local placeholder instead of starting a load.
			if (!StringTools.isEmpty(gift.getIconurl())) {
				LoadImage.getSmailImage(getActivity(), gift.getIconurl(),
						childHolder.iconurl, 0);
			} else {
				childHolder.iconurl.setImageResource(R.drawable.loading_ago_two);
			}
			childHolder.content.setText(gift.getContent());
			// Example: totle "100" and sendcount "30" give 70, shown as 剩余数量：70/100. Both fields
			// must be decimal integer strings, or Integer.parseInt throws NumberFormatException.
			int restnum = (Integer.parseInt(gift.getTotle()) - Integer
					.parseInt(gift.getSendcount()));
			childHolder.restnum.setText("剩余数量：" + restnum + "/"
					+ gift.getTotle());

			// When the remaining count is zero or negative, the row shows the got image. The
			// button takes no clicks, so a tap on it opens the row.
			if (restnum > 0) {
				childHolder.gift_get.setImageResource(R.drawable.gift_get_img);
			} else {
				childHolder.gift_get.setImageResource(R.drawable.gift_got_img);
				childHolder.gift_get.setClickable(false);
			}
			
			// Type 1 shows only the Android badge, 2 only the Apple badge and 3 both.
			if ("1".equals(gift.getType())) {
				childHolder.gift_android.setVisibility(View.VISIBLE);
				childHolder.gift_apple.setVisibility(View.GONE);
			} else if ("2".equals(gift.getType())) {
				childHolder.gift_android.setVisibility(View.GONE);
				childHolder.gift_apple.setVisibility(View.VISIBLE);
			} else if ("3".equals(gift.getType())) {
				childHolder.gift_android.setVisibility(View.VISIBLE);
				childHolder.gift_apple.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Returning true consumes every group click, so tapping a header never collapses or expands a
	 * group.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

	/**
	 * Both callbacks only finish the pull gesture after 3000 ms with SUCCEED; neither reloads data.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// new Handler() binds to the calling thread's Looper, so onRefresh and onLoadMore must
			// be called on a thread that has one, such as the main thread.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_search:// 搜索
			// A blank search box does nothing; otherwise the text goes to GiftSearchActivity under
			// the key str.
			if (!StringTools.isEmpty(search_gift_content.getText().toString())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GiftSearchActivity.class);
				intent.putExtra("str", search_gift_content.getText().toString());
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Created as a field, so it uses the Looper of the thread that constructed the fragment, and
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Gift> tempList = giftService.getGiftListByStatus("1");
				// When the status "1" list is empty, childList and the view stay as they were, so
				// an empty load keeps the previous rows.
				if (tempList.size() > 0) {
					childList.clear();
					// The order matters: the status "1" list fills group 0 and the list from the
					// no-argument query fills group 1.
					childList.add(tempList);
					List<Gift> temp2 = giftService.getGiftListByStatus();
					childList.add(temp2);
					myAdapter.notifyDataSetChanged();
					// The groups are expanded again after the notify so the newly filled children
					// show.
					for (int i = 0; i < 2; i++) {
						expandableListView.expandGroup(i);
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
