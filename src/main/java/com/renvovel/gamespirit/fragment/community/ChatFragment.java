/*
 * Shows a pull-to-refresh list of chat posts (request type "4") for the filter id, with a spinner
 * overlay while loading. Requests run on background threads through CommunionHttpService, which
 * reports back to the handler with a what code and a status string. On status "1" the handler does
 * not read rows from the message; it reloads them from the local CommunionService store into
 * communionList. The adapter shares that same list object, so clear/addAll followed by
 * notifyDataSetChanged refreshes the screen. The fragment fills the list from local data first and
 * goes to the network only when that store is empty or a refresh is requested.
 */
package com.renvovel.gamespirit.fragment.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.adapter.CommunionTalkGridAdapter;
import com.renvovel.gamespirit.entity.Communion;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CommunionHttpService;
import com.renvovel.gamespirit.services.CommunionService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Becomes true only once onCreateView has created the views, so setUserVisibleHint can tell
	 * whether the views and adapter exist yet.
	 */
	private boolean UPDATA_MARK = false; // 标记是否更新过。
	private List<Communion> communionList;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private Animation animation;
	private LinearLayout loading_commu_relative_friend;
	private ImageView loading_commu_img_friend;
	private TextView loading_commu_tv_friend;
	private XListView xListView;
	private CommunionService communionService;
	/**
	 * These page counters are static, so every instance of this class shares them. This class only
	 * reads REFRESHPAGE, so both the first load and each pull-refresh ask for that page.
	 */
	public static Integer REFRESHPAGE = 1;
	public static Integer LOADMOREPAGE = 1;
	/**
	 * Message what codes. Each one tells the handler which request finished and how to treat its
	 * status.
	 */
	public static final int RESULT_ONE = 1;
	public static final int RESULT_REFRESH = 2;
	public static final int RESULT_LOADMORE = 3;
	/**
	 * Sent as the type argument of every request from this fragment.
	 */
	public static final String TYPE = "4";
	private String uid = "0";// uid是0的时候代表未登录
	/**
	 * Filter passed both to the requests and to getCommunionFindFriendList. It starts empty and is
	 * changed only through onResume(String).
	 */
	private String id = "";
	private CommunionChatAdapter myAdapter;
	private View rootView;// 根视图
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's Looper, and the
	 * list and views are changed there rather than on the worker threads. msg.obj is a status
	 * string: "1" means data, "0" means none, and anything else is a failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_ONE:
				communionService.delRepeat();// 首次加载，清除表中重复数据
				String result_one = (String) msg.obj;
				if ("1".equals(result_one)) {
					loading_commu_relative_friend.setVisibility(View.GONE);
					loading_commu_img_friend.clearAnimation();
					List<Communion> tempList = communionService
							.getCommunionFindFriendList(id);
					// On "1" with an empty store, the overlay is hidden but the list keeps its old
					// rows.
					if (tempList.size() > 0) {
						communionList.clear();
						communionList.addAll(tempList);
						String new_blogid = sharedPreferencesHelper
								.getValue("pub_blog_id");
						int position = 0;
						myAdapter.notifyDataSetChanged();
						// Jumps to the row whose mk matches the stored "pub_blog_id". The last
						// match wins, and with no match the list stays at the top. The key is
						// emptied by the list that shows the post, so the jump happens only once;
						// "updatepub" with it, as every list reloads after a publish until one shows the post.
						if (!StringTools.isEmpty(new_blogid)) {
							for (int i = 0; i < tempList.size(); i++) {
								Communion communion = tempList.get(i);
								if (new_blogid.equals(communion.getMk())) {
									position = i;
									sharedPreferencesHelper.putValue("pub_blog_id", "");
									sharedPreferencesHelper.putValue("updatepub", "updatepub_ago");
								}
							}
							xListView.setSelection(position + 1);// 0 is the pull header
						}
					}
				} else if ("0".equals(result_one)) {
					loading_commu_img_friend.clearAnimation();
					loading_commu_img_friend.setClickable(true);
					loading_commu_tv_friend.setText("暂无数据");
				} else {
					loading_commu_img_friend.clearAnimation();
					loading_commu_img_friend.setClickable(true);
					loading_commu_tv_friend.setText("加载失败，请重试");
				}
				// Runs for every status, so the pull header and footer stop spinning even after a
				// failure.
				onLoad();
				break;
			case RESULT_REFRESH:
				String result_refresh = (String) msg.obj;
				if ("1".equals(result_refresh)) {
					List<Communion> tempList = communionService
							.getCommunionFindFriendList(id);
					// Refresh replaces the whole list with what the store now holds, and it
					// ignores both "0" and failure.
					communionList.clear();
					communionList.addAll(tempList);
					myAdapter.notifyDataSetChanged();
				} else if ("0".equals(result_refresh)) {
				} else {
				}
				onLoad();
				break;
			case RESULT_LOADMORE:
				String result = (String) msg.obj;
				if ("1".equals(result)) {
					List<Communion> tempList = communionService
							.getCommunionFindFriendList(id);
					// Load-more also rebuilds the full list from the store instead of appending
					// one page, so the list grows only as far as the store has grown.
					communionList.clear();
					communionList.addAll(tempList);
					myAdapter.notifyDataSetChanged();
				} else {
					// Undoes the increment made in onLoadMore, so the next try asks for the same
					// page. For example, a failed request for page 3 sets the counter back to 2.
					// Only "0" shows a toast; other failures stay silent.
					LOADMOREPAGE = LOADMOREPAGE - 1;
					if ("0".equals(result)) {
						DialogUtils.shortToast(getActivity(), "无更多数据");
					}

				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Clearing and notifying first keeps stale rows from showing under the overlay while
		// updateData runs.
		if (isVisibleToUser && UPDATA_MARK) {// 如果又更新过，则点击时重新赋值，并去数据库中拿当前id的数据。
			communionList.clear();
			myAdapter.notifyDataSetChanged();
			loading_commu_relative_friend.setVisibility(View.VISIBLE);
			sharedPreferencesHelper = new SharedPreferencesHelper(
					getActivity(), "gameSpirit");
			initLoading();
			updateData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_communion_findfriend,
				container, false);
		if (getActivity() != null) {
			communionList = new ArrayList<Communion>();
			communionService = new CommunionService(getActivity());
			init();
			initLoading();
			// Local data first: any stored rows are shown at once, and the network is tried only
			// when the store is empty.
			if (communionService.getCommunionFindFriendList(id).size() > 0) {
				loading_commu_relative_friend.setVisibility(View.GONE);
				loading_commu_img_friend.clearAnimation();
				communionList.clear();
				communionList.addAll(communionService
						.getCommunionFindFriendList(id));
				myAdapter.notifyDataSetChanged();
			} else if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_commu_img_friend.clearAnimation();
				loading_commu_img_friend.setClickable(true);
				loading_commu_tv_friend.setText("网络异常，请稍后重试");
			}
			UPDATA_MARK = true;
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Asks for page REFRESHPAGE with the current uid and id; the result arrives at the handler as
	 * RESULT_ONE.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				super.run();
				CommunionHttpService communionHttpService = new CommunionHttpService();
				communionHttpService.getCommunion(getActivity(), handler,
						RESULT_ONE, REFRESHPAGE + "", uid, TYPE, id);
			};
		}.start();

	}

	/**
	 * Shows the overlay with a spinning image that cannot be clicked. Failure paths make it
	 * clickable again, so a tap sends a retry through onClick.
	 */
	private void initLoading() {
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_commu_relative_friend.setVisibility(View.VISIBLE);
		loading_commu_img_friend.startAnimation(animation);
		loading_commu_img_friend.setClickable(false);
		loading_commu_tv_friend.setText("努力加载中...");
		loading_commu_img_friend.setOnClickListener(this);
	}

	/**
	 * Must run before initLoading, which uses the three loading views found here. The adapter
	 * receives the same communionList object that the handler later fills.
	 */
	private void init() {
		loading_commu_relative_friend = (LinearLayout) rootView
				.findViewById(R.id.loading_llayout);
		loading_commu_img_friend = (ImageView) rootView
				.findViewById(R.id.loading_img);
		loading_commu_tv_friend = (TextView) rootView
				.findViewById(R.id.loading_tv);
		myAdapter = new CommunionChatAdapter(getActivity(),
				communionList);
		xListView = (XListView) rootView
				.findViewById(R.id.communion_findfriend_listview);
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉滚动到边缘时的发光效果
		xListView.setAdapter(myAdapter);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new XListViewOnItemListener());

	}

	/**
	 * Ends both pull animations and sets the refresh-time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * A "pub_success" flag in "updatepub" triggers a full reload. The RESULT_ONE branch changes
	 * that flag once it finds the published post. The "hasnews" value chooses which drawable the
	 * activity's tab_rb_e button shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		if (getActivity() != null) {
			sharedPreferencesHelper = new SharedPreferencesHelper(
					getActivity(), "gameSpirit");
			String point = sharedPreferencesHelper.getValue("hasnews");
			String updatepub = sharedPreferencesHelper.getValue("updatepub");
			if (!StringTools.isEmpty(updatepub)) {
				if ("pub_success".equals(updatepub)) {// 当发布信息成功的时候，进行的刷新操作
					initData();
				}
			}
			RadioButton radioButton = (RadioButton) getActivity()
					.findViewById(R.id.tab_rb_e);
			if ("1".equals(point)) {
				radioButton.setCompoundDrawables(null, null, null,
						LoadImage.getDrawable(getActivity(),
								R.drawable.selector_tab_my2));
			} else {
				radioButton.setCompoundDrawables(null, null, null,
						LoadImage.getDrawable(getActivity(),
								R.drawable.selector_tab_my));
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(),
				"gameSpirit");
		CommunionService communionService = new CommunionService(getActivity());
		List<Communion> tempList = communionService
				.getCommunionFindFriendList(id);
		if (tempList.size() > 0) {
			loading_commu_img_friend.clearAnimation();
			communionList.clear();
			communionList.addAll(tempList);
			myAdapter.notifyDataSetChanged();
			loading_commu_relative_friend.setVisibility(View.GONE);
		} else {
			initLoading();
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_commu_img_friend.clearAnimation();
				loading_commu_img_friend.setClickable(true);
				loading_commu_tv_friend.setText("网络异常，请稍后重试");
			}
		}

	}

	/**
	 * Not a lifecycle callback: it switches the filter id and reloads. While the fragment is
	 * detached it only stores the id, and onCreateView then uses it.
	 */
	public void onResume(String id) {
		this.id = id;
		if (getActivity() != null) {
			updateData();
		}
	}

	/**
	 * 闲聊列表适配器
	 */
	public class CommunionChatAdapter extends BaseAdapter {

		private Context context;// 上下文对象
		/**
		 * The same list object as the fragment's communionList, so changes made there show up
		 * after notifyDataSetChanged.
		 */
		private List<Communion> communionList;// 数据源
		private LayoutInflater inflater;// 用于创建View

		/**
		 * 
		 * 创建一个构造
		 * 
		 * @param context
		 *            上下文对象
		 * 
		 * @param communionList
		 *            数据对象
		 */
		public CommunionChatAdapter(Context context,
				List<Communion> communionList) {
			super();
			this.context = context;
			this.communionList = communionList;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * 
		 * 获取数据大小
		 * 
		 * @return int 返回list的大小
		 */
		public int getCount() {
			return communionList.size();
		}

		/**
		 * 
		 * 未提供数据项，始终返回null
		 */
		public Object getItem(int position) {

			// The item click listener reads communionList directly, so nothing depends on this
			// returning an item.
			return null;
		}

		/**
		 * 
		 * 未提供数据项的id，始终返回0
		 */
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * 
		 * 获取View视图，根据是否热门及图片数量设置显示样式
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Row views are recycled, so each holder is built once per inflated view and then
			// reused through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 加载布局
				convertView = inflater.inflate(
						R.layout.item_communion_friend_photo, null);
				viewHolder.communion_head_photo = (ImageView) convertView
						.findViewById(R.id.communion_head_photo);// 用户头像
				viewHolder.commnion_one_photo = (ImageView) convertView
						.findViewById(R.id.commnion_one_photo);// 一张图片
				viewHolder.communion_nickname = (TextView) convertView
						.findViewById(R.id.communion_nickname);// 用户昵称
				viewHolder.communion_time = (TextView) convertView
						.findViewById(R.id.communion_time);// 更新时间
				viewHolder.communion_reply_num = (TextView) convertView
						.findViewById(R.id.communion_reply_num);// 回复数量
				viewHolder.communion_title = (TextView) convertView
						.findViewById(R.id.communion_title);// 标题
				viewHolder.communion_brief = (TextView) convertView
						.findViewById(R.id.communion_brief);// 内容
				viewHolder.communion_gridView = (GridView) convertView
						.findViewById(R.id.communion_gridView);// 图片数组
				viewHolder.hot_blog = (ImageView) convertView
						.findViewById(R.id.hot_blog);// 热门标志
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Communion communion = communionList.get(position);// 从数据源中拿出一个数据对象

			// 判断是否是热门帖子
			String top = communion.getTop();
			// Every branch sets visibility both ways, so a recycled row never keeps the hot badge
			// or images of the post it showed before.
			if ("1".equals(top)) {// 热门帖子
				viewHolder.hot_blog.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hot_blog.setVisibility(View.GONE);
			}
			if (!StringTools.isEmpty(communion.getUserpicture())) {
				LoadImage.getImage(context, communion.getUserpicture(),
						viewHolder.communion_head_photo);// 头像
			} else {
				viewHolder.communion_head_photo
						.setImageResource(R.drawable.login_head);// 头像
			}
			viewHolder.communion_nickname.setText(communion.getNickname());// 昵称
			viewHolder.communion_time.setText(communion.getUpdatetime());// 时间
			viewHolder.communion_reply_num.setText(communion.getReplycount());// 回复次数
			viewHolder.communion_title.setText(communion.getTitle());// 标题
			viewHolder.communion_brief.setText(communion.getIntro());// 内容
			if (!StringTools.isEmpty(communion.getImglist())) {// 有图片的情况
				// The last character is dropped before splitting, which treats it as a trailing
				// separator. "a.jpg,b.jpg," becomes "a.jpg,b.jpg", giving two entries and the
				// grid; "a.jpg," gives one entry and the single image view.
				String[] arrpic = communion.getImglist()
						.substring(0, communion.getImglist().length() - 1)
						.split(",");
				if (arrpic.length == 1) {// 有一个图片的情况
					viewHolder.commnion_one_photo.setVisibility(View.VISIBLE);
					viewHolder.communion_gridView.setVisibility(View.GONE);
					LoadImage.getImage(context, arrpic[0],
							viewHolder.commnion_one_photo);
				} else {// 不止一张图，采用gridView的方式
					viewHolder.commnion_one_photo.setVisibility(View.GONE);
					viewHolder.communion_gridView.setVisibility(View.VISIBLE);
					// Each bind builds a new grid adapter for the current row's picture array.
					viewHolder.communion_gridView
							.setAdapter(new CommunionTalkGridAdapter(context,
									arrpic));
				}
			} else {
				viewHolder.commnion_one_photo.setVisibility(View.GONE);
				viewHolder.communion_gridView.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 
		 * 创建内部类存储控件
		 */

		class ViewHolder {
			ImageView communion_head_photo; // 头像
			ImageView commnion_one_photo; // 一张图片时
			TextView communion_nickname;// 昵称
			TextView communion_time;// 时间
			TextView communion_reply_num;// 回复数量
			TextView communion_title;// 标题
			TextView communion_brief;// 内容简介
			GridView communion_gridView;// 图片列表
			ImageView hot_blog;// 热门标志
		}
	}

	@Override
	public void onClick(View v) {
		// Only the overlay image is handled here, and it can be tapped only after a load has
		// failed.
		switch (v.getId()) {
		case R.id.loading_img:
			loading_commu_img_friend.startAnimation(animation);
			loading_commu_img_friend.setClickable(false);
			loading_commu_tv_friend.setText("努力加载中...");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				initData();
			} else {
				loading_commu_img_friend.clearAnimation();
				loading_commu_img_friend.setClickable(true);
				loading_commu_tv_friend.setText("网络异常，请稍后重试");
			}
			break;
		}

	}

	/**
	 * Reloads uid from the stored user on every refresh and resets load-more to page 1. When
	 * offline or detached, it only stops the pull animation.
	 */
	@Override
	public void onRefresh() {
		if (getActivity() != null) {
			User user = new UserService(getActivity()).getUser();
			if (user != null) {
				uid = user.getMk();
			}
			if (CheckNetWork.isConnectInternet(getActivity())) {
				LOADMOREPAGE = 1;
				new Thread() {
					public void run() {
						super.run();
						CommunionHttpService httpService = new CommunionHttpService();
						httpService.getCommunion(getActivity(), handler,
								RESULT_REFRESH, REFRESHPAGE + "", uid, TYPE, id);
					};
				}.start();
			} else {
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (getActivity() != null) {
			User user = new UserService(getActivity()).getUser();
			if (user != null) {
				uid = user.getMk();
			}

			// Incremented before the thread starts, and the thread reads the static field when it
			// runs. For example, going from 1 to 2 asks for page 2; if offline, the counter goes
			// straight back to 1.
			LOADMOREPAGE = LOADMOREPAGE + 1;
			if (CheckNetWork.isConnectInternet(getActivity())) {
				new Thread() {
					public void run() {
						super.run();
						CommunionHttpService httpService = new CommunionHttpService();
						httpService.getCommunion(getActivity(), handler,
								RESULT_LOADMORE, LOADMOREPAGE + "", uid, TYPE,
								id);
					};
				}.start();
			} else {
				LOADMOREPAGE = LOADMOREPAGE - 1;
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	/**
	 * 获取ItemListView监听
	 */
	private class XListViewOnItemListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			if (CheckNetWork.isConnectInternet(getActivity())) {
				// Positions are treated as one-based: position 1 maps to communionList index 0.
				// When offline only the network toast shows.
				if (position <= communionList.size()) {// 点击了一个视图项目，对其进行其它操作
					Communion communion = communionList.get(position - 1);
					Intent intent = new Intent(getActivity(),
							CommunionDetailActivity.class);
					// The detail screen receives the whole Communion plus its type and mk as "id",
					// with the chat title.
					intent.putExtra("communion", communion);
					intent.putExtra("title", "闲聊");
					intent.putExtra("type", communion.getType());
					intent.putExtra("id", communion.getMk());
					startActivity(intent);
				}
			} else {
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
			}
		}
	}
}
