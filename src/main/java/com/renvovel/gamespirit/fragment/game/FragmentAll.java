/*
 * Shows a pull-to-refresh list of type-"2" games, filled from the local GameService store, where
 * each row also has a subscribe toggle. Network requests run on plain threads through
 * GameHttpService.getRecommand, which gets the handler and a RESULT_ code. The handler switches on
 * that code, reads a String from msg.obj and reloads rows from the store rather than from the
 * message, then stops the list's spinners. MyAdapter draws rows from the shared list, and
 * AttentionOnClickListener sends subscribe or cancel requests, writing the new state back to the
 * store and the row. The order matters: onCreateView creates the list and keeps the host,
 * onActivityCreated sets up the services and the list view, and later callbacks rely on both.
 */
package com.renvovel.gamespirit.fragment.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.GameActivity;
import com.renvovel.gamespirit.activity.LoginActivity;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.CollectHttpService;
import com.renvovel.gamespirit.httpservice.GameHttpService;
import com.renvovel.gamespirit.services.GameService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有游戏fragment
 */
public class FragmentAll extends Fragment implements XListView.IXListViewListener,View.OnClickListener {

	/** 全部游戏 */
	public static final String TYPE = "2";

	/** 请求结果 0：无数据 1：更新了数据 其他：请求异常 */
	public static final int RESULT_ONE = 1;
	/**
	 * msg.what codes passed to getRecommand; each handler case merges its reply into the rows in a
	 * different way.
	 */
	public static final int RESULT_REFRESH = 2;
	public static final int RESULT_LOADMORE = 3;
	private XListView xListView;
	private MyAdapter myAdapter;
	/**
	 * MyAdapter and the item listener read this field on every call, so reassigning it in
	 * initService is still seen by both.
	 */
	private List<Game> list;
	private View rootView;
	private ImageLoader imageLoader;
	// The host, kept for subscribe replies that may come after the fragment is detached.
	private FragmentActivity activity;
	/** 设置当前刷新页数*/
	public static Integer REFRESHPAGE = 1;
	/** 设置当前加载更多页数*/
	public static Integer LOADMOREPAGE = 1;
	// 数据库操作
	private Context context;
	private User user;
	private UserService userService;
	private GameService gameService;
	/**
	 * Passed unchanged to every request, so with no stored user the requests carry this initial
	 * value.
	 */
	private String uid = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_all, container, false);
		context = getActivity();
		activity = getActivity();
		// Starts empty; initService may replace it with stored games before the adapter is
		// attached.
		list = new ArrayList<Game>();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both steps need a host, for the services, the inflater and the network check.
		if (getActivity() != null) {
			// initService comes first so stored games are in the list when the adapter is
			// attached; a reply to the request it may start uses xListView and myAdapter, which
			// initXlistView sets.
			initService();
			initXlistView();
			
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化listview
	 */
	private void initXlistView() {
		myAdapter = new MyAdapter();
		xListView = (XListView) rootView.findViewById(R.id.xlist_game_all);
		/** 去掉listview 滑动阴影部分*/
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xListView.setAdapter(myAdapter);
		xListView.setDividerHeight(0);
		xListView.setXListViewListener(this);
		xListView.setFooterDividersEnabled(false);
		// The footer stays hidden and pull-to-load stays off until a handler case finds more than
		// three stored games.
		xListView.hiddenmFooterView();
		xListView.setPullLoadEnable(false);
		// The listener subtracts one from the position because the list view counts its header as
		// position 0.
		xListView.setOnItemClickListener(new XListViewOnItemListener());
	}
	
	// /////////////////////////数据库操作//////////////////////

	private void initService() {
		userService = new UserService(getActivity());
		gameService = new GameService(getActivity());
		user = userService.getUser();
		if (user != null) {
			// The user's mk is the id sent with every list request.
			uid = user.getMk();
		}
		
		// With an empty store and a connection, the first page is fetched with RESULT_ONE; with no
		// connection the list stays empty until a refresh. A non-empty store fills the rows from
		// getFirstGameList and sends no request.
		if (gameService.getGameList().size() == 0) {
			if(CheckNetWork.isConnectInternet(getActivity())){
				// The request runs off the UI thread, and its result comes back only through the
				// handler.
				new Thread() {
					
					@Override
					public void run() {
						super.run();
						GameHttpService gameHttpService = new GameHttpService();
						gameHttpService.getRecommand(getActivity(), handler,
								RESULT_ONE, REFRESHPAGE+"", uid,
								TYPE);
					}
				}.start();
			}
		} else {
			list = gameService.getFirstGameList();
		}
	}
	
	
	 /** 停止下拉刷新 上拉加载*/
   private void onLoad() {
       // Both spinners are stopped whichever gesture started, and every handler case and offline
       // path ends here.
       xListView.stopRefresh();
       xListView.stopLoadMore();
       xListView.setRefreshTime("刚刚");
   }
   
   @Override
   public void onResume() {
	   	super.onResume();
	   	//设置统计页面
	   	MobclickAgent.onPageStart("MainScreen");
	   	// Re-read the user, so a login made since the tab started subscribes and refreshes as that user.
	   	user = userService.getUser();
	   	if (user != null) {
	   		uid = user.getMk();
	   	}
	   	// The whole stored list replaces the rows, so changes stored while the tab was hidden
	   	// show; a null or empty result leaves the current rows.
	   	final List<Game> tempList = gameService.getGameList();
	   	if(tempList !=null && tempList.size()>0){
	   		list.clear();
	   		list.addAll(tempList);
	   		myAdapter.notifyDataSetChanged();
	   	}
   }
   @Override
   public void onPause() {
       super.onPause();
       MobclickAgent.onPageEnd("MainScreen");
   }

	@Override
	public void onRefresh() {
		if (getActivity() != null) {
			if(CheckNetWork.isConnectInternet(getActivity())){
				// Reset so the next load-more, which increments first, asks for page 2 again.
				LOADMOREPAGE = 1;
				new Thread() {
					
					@Override
					public void run() {
						super.run();
						GameHttpService gameHttpService = new GameHttpService();
						// Refresh always asks for REFRESHPAGE, which this class never changes from
						// 1.
						gameHttpService.getRecommand(getActivity(), handler,
								RESULT_REFRESH, REFRESHPAGE+"", uid,
								TYPE);
					}
				}.start();
			}else{
				// Offline, nothing is requested; the toast shows and the spinners are stopped so
				// the header does not keep spinning.
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			// With no host, only the spinners are stopped.
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
		
	}

	@Override
	public void onLoadMore() {
		if (getActivity() != null) {
			// Incremented before sending, so the request asks for the next page: from 1 it sends
			// "2".
			LOADMOREPAGE ++;
			if(CheckNetWork.isConnectInternet(getActivity())){
				new Thread() {
					
					@Override
					public void run() {
						super.run();
						GameHttpService gameHttpService = new GameHttpService();
						gameHttpService.getRecommand(getActivity(), handler,
								RESULT_LOADMORE, LOADMOREPAGE+"", uid,
								TYPE);
					}
				}.start();
			}else{
				// No request is sent, so the page goes back.
				LOADMOREPAGE --;
				DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_ONE:
				String result = (String) msg.obj;
				// Any result except "0" reloads the first stored page into the rows.
				if(!result.equals("0")){
					list.clear();
					list.addAll(gameService.getFirstGameList());
					myAdapter.notifyDataSetChanged();
				}
				//插入数据后删除重复
				gameService.delRepeat();
				// More than three stored games enables loading more: 3 keeps the footer hidden, 4
				// shows it; nothing here turns it off again.
				if(gameService.getGameList().size() > 3){
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				onLoad();
				break;
			case RESULT_REFRESH:
				String result1 = (String) msg.obj;
				if(!result1.equals("0")){
					// Only "1" reloads the rows; "0" and any other result leave them as they were,
					// with no message.
					if("1".equals(result1)){
						list.clear();
						list.addAll(gameService.getFirstGameList());
						myAdapter.notifyDataSetChanged();
					}
				}
				if(gameService.getGameList().size() > 3){
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				onLoad();
				break;
			case RESULT_LOADMORE:
				String moreResult = (String) msg.obj;
				// An empty page moves the counter back: if page 3 comes back "0", it returns to 2,
				// so the next pull asks for 3 again.
				if(moreResult.equals("0")){
					LOADMOREPAGE --;
					DialogUtils.shortToast(getActivity(), "无更多数据");
				}else if("1".equals(moreResult)){
					list.clear();
					list.addAll(gameService.getGameList());
					myAdapter.notifyDataSetChanged();
				}else{
					// A failed page is rolled back too, and the error shows on the footer instead
					// of in a toast.
					LOADMOREPAGE --;
					xListView.setLoadMore("网络异常，请稍后重试");
				}
				if(gameService.getGameList().size() > 3){
					xListView.showmFooterView();
					xListView.setPullLoadEnable(true);
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		
	}

	private class XListViewOnItemListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 判断position大小避免listview点击了标题栏position值改变会溢出
			if(position >= 1 && position <= list.size()){
				// Position 1 is the first game, index 0; the check above keeps the header and
				// footer out.
				Game game = list.get(position - 1);
				Intent intent = new Intent(getActivity(),GameActivity.class);
				// Passing the Game as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("game", game);
				startActivity(intent);
			}
		}
	}

	/**
	 * Caches one row's views in its tag, so a recycled row skips the findViewById calls.
	 */
	public static class HoldView {
		ImageView background_pic,icon_url,subscribe;
		TextView title,intro;
		TextView category_one,category_two,category_three,category_four;
	}

	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getActivity());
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
			HoldView holdView;
			// A new row is inflated and its views cached; a recycled row gets them back from its
			// tag.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = inflater.inflate(R.layout.item_game_recommand,
						null);
				holdView.background_pic = (ImageView) convertView
						.findViewById(R.id.bg_url);
				holdView.icon_url = (ImageView) convertView
						.findViewById(R.id.icon_url);
				holdView.title = (TextView) convertView
						.findViewById(R.id.game_title);
				holdView.intro = (TextView) convertView
						.findViewById(R.id.intro);
				holdView.subscribe = (ImageView) convertView.findViewById(R.id.subscribe);
				holdView.category_one =  (TextView) convertView
						.findViewById(R.id.category_one);
				holdView.category_two =  (TextView) convertView
						.findViewById(R.id.category_two);
				holdView.category_three =  (TextView) convertView
						.findViewById(R.id.category_three);
				holdView.category_four =  (TextView) convertView
						.findViewById(R.id.category_four);
				

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			Game game = list.get(position);
			if(!StringTools.isEmpty(game.getBackgroundpic())){
				LoadImage.getImage(getActivity(), game.getBackgroundpic(), holdView.background_pic);
			}
			if(!StringTools.isEmpty(game.getMarkpic())){
				LoadImage.getSmailImage(getActivity(),game.getMarkpic(), holdView.icon_url,0);
			}
			holdView.title.setText(game.getTitle());
			if(!StringTools.isEmpty(game.getIntro())){
				// Intros longer than 23 characters are cut: a 30-character intro shows its first
				// 23 and then "...".
				if(game.getIntro().length() > 23){
					holdView.intro.setText(game.getIntro().substring(0, 23)+"...");
				}else{
					holdView.intro.setText(game.getIntro());
				}
			}else{
				// An empty intro clears what a recycled row showed.
				holdView.intro.setText(game.getIntro());
			}
			if(!StringTools.isEmpty(game.getCategory())){
				// The last character is dropped as a trailing separator before splitting on
				// commas: "RPG,Action," gives ["RPG","Action"] and two tags.
				String[] categaryArr = game.getCategory().substring(0, game.getCategory().length()-1).split(",");
				// Each branch hides the unused tags so a recycled row does not keep another game's
				// tags.
				if(categaryArr.length == 1){
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					
					holdView.category_two.setVisibility(View.GONE);
					holdView.category_three.setVisibility(View.GONE);
					holdView.category_four.setVisibility(View.GONE);
				}else if(categaryArr.length == 2){
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_two.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setText(categaryArr[1]);
					
					holdView.category_three.setVisibility(View.GONE);
					holdView.category_four.setVisibility(View.GONE);
				}else if(categaryArr.length == 3){
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_two.setVisibility(View.VISIBLE);
					holdView.category_three.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setText(categaryArr[1]);
					holdView.category_three.setText(categaryArr[2]);
					
					holdView.category_four.setVisibility(View.GONE);
				}else if(categaryArr.length >= 4){
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_two.setVisibility(View.VISIBLE);
					holdView.category_three.setVisibility(View.VISIBLE);
					holdView.category_four.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setText(categaryArr[1]);
					holdView.category_three.setText(categaryArr[2]);
					holdView.category_four.setText(categaryArr[3]);
				}
			}
			/** 是否订阅 "1"订阅 其他没有订阅*/
			if ("1".equals(game.getIfsubscribe())) {
				// The icon and the listener's action are set together, so a click always asks for
				// the opposite of the state shown.
				holdView.subscribe.setImageResource(R.drawable.dingyue_cancle);
				holdView.subscribe.setOnClickListener(new AttentionOnClickListener(game, holdView.subscribe, "cancle"));
			} else {
				holdView.subscribe.setImageResource(R.drawable.dingyue_click_ago);
				holdView.subscribe.setOnClickListener(new AttentionOnClickListener(game, holdView.subscribe,"attention"));
			}
			return convertView;
		}
	}
	
	/**
	 * 订阅监听
	 * 
	 */
	private class AttentionOnClickListener implements View.OnClickListener {
		/**
		 * "cancle" sends a cancel request; any other value subscribes.
		 */
		String action;
		private Game game;
		private ImageView imageView;

		public AttentionOnClickListener(Game game, ImageView imageView,
				String action) {
			this.game = game;
			this.imageView = imageView;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// The user is read again on each click, so a login made since the row was drawn is
			// used.
			final User tempUser = new UserService(getActivity()).getUser();
			if (tempUser != null) {
				if (action.equals("cancle")) {// 取消订阅
					// The request runs on its own thread; the result is applied on the UI thread
					// through the activity kept in onCreateView.
					new Thread() {

						public void run() {
							super.run();
							final CollectHttpService httpService = new CollectHttpService();
							final String result = httpService.cancleAttention(activity,
									tempUser.getMk(), game.getMk(), "4");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if ("1".equals(result)) {
										// The stored copy, found by mk, gets the flag cleared and
										// its count lowered by one, "12" becoming "11", and is
										// written back.
										Game game1 = new GameService(activity)
												.getGameByMk(game.getMk());
										game1.setIfsubscribe("0");
										game1.setSubscribenum("" + (Integer.parseInt(game1.getSubscribenum()) - 1));
										new GameService(activity).updateGame(game1);
										// The row's own game too, which it is drawn from again.
										game.setIfsubscribe("0");
										imageView
												.setImageResource(R.drawable.dingyue_click_ago);
										// A new listener with the opposite action replaces this
										// one, so the next click subscribes again.
										imageView
												.setOnClickListener(new AttentionOnClickListener(
														game, imageView,
														"attention"));
									} else {
										// On failure the icon and listener stay as they were.
										DialogUtils.shortToast(activity,
												"取消订阅失败");
									}

								}
							});

						};

					}.start();
				} else {// 加入订阅
					new Thread() {

						public void run() {
							super.run();
							final CollectHttpService httpService = new CollectHttpService();
							final String result = httpService.attention(activity,
									tempUser.getMk(), game.getMk(), "4");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if ("1".equals(result)) {
										Game game1 = new GameService(activity)
												.getGameByMk(game.getMk());
										// The stored count goes up by one, "12" becoming "13",
										// along with the flag.
										game1.setIfsubscribe("1");
										int temp = Integer.parseInt(game1
												.getSubscribenum()) + 1;
										game1.setSubscribenum(temp + "");
										new GameService(activity).updateGame(game1);
										game.setIfsubscribe("1");
										imageView
												.setImageResource(R.drawable.dingyue_cancle);
										imageView
												.setOnClickListener(new AttentionOnClickListener(
														game, imageView,
														"cancle"));
									} else {
										DialogUtils.shortToast(activity, "订阅失败");
									}

								}
							});

						};

					}.start();
				}
			} else {
				// With no stored user, nothing is sent and the login prompt opens.
				initDialogIfLogin();
			}
		}

	}
	private void initDialogIfLogin() {
		// "取消" only dismisses; "确认" opens LoginActivity, and onResume later reads the new user.
		AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity()).setMessage("请先登录");
		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// LoginActivity receives "login" under "regist".
				intent.putExtra("regist", "login");
				startActivity(intent);
			}
		}).create().show();

	}
}
