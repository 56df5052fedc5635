/*
 * Shows a pull-to-refresh list of recommended games and lets the user subscribe to or unsubscribe
 * from each game. GameService supplies the list from the local store, and GameHttpService fetches
 * pages on worker threads. A fetch reports back through the handler under one of the RESULT_
 * codes; the handler then reloads the shared list from GameService, notifies the adapter and stops
 * the list's indicators. The Android lifecycle drives the order: onCreateView inflates rootView,
 * onActivityCreated builds the services and list and then the XListView, and onResume reloads the
 * list from the store.
 */
package com.renvovel.gamespirit.fragment.game;

import android.app.AlertDialog;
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
 * 主页面——游戏页面——游戏推荐
 */
public class FragmentRecommand extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	// The host, kept for subscribe replies that may come after the fragment is detached.
	private FragmentActivity activity;
	private View rootView;// 缓存Fragment view
	private XListView xListView;
	private MyAdapter myAdapter;
	/**
	 * The games on screen; MyAdapter reads this field on each call, so replacing or refilling it
	 * and then notifying the adapter is enough to redraw.
	 */
	private List<Game> list;
	private UserService userService;
	private GameService gameService;
	private ImageLoader imageLoader;
	private User user;
	/**
	 * Sent as the user argument of every recommend request; it stays "0" until a stored user is
	 * found.
	 */
	private String uid = "0";
	public  final static String RECOMMAND = "1";
	/**
	 * Values of Message.what that tell the handler which request finished.
	 */
	public static final int RESULT_ONE = 1;
	public static final int RESULT_REFRESH = 2;
	public static final int RESULT_LOADMORE = 3;
	/**
	 * Static, so both page counters are shared by every instance and outlive a recreated fragment;
	 * REFRESHPAGE is read but never changed in this class.
	 */
	public static Integer REFRESHPAGE = 1;
	public static Integer LOADMOREPAGE = 1;
	/**
	 * The handler is bound to the looper of the thread that builds the fragment, so results posted
	 * from worker threads change list and views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_ONE:
				String result=(String)msg.obj;
				// Only "1" reloads the first-page list; "0" and any other value keep the current
				// rows but still stop the indicators.
				if (!result.equals("0")) {
					if ("1".equals(result)) {
						list.clear();
						list.addAll(gameService.getFirstRecommandGameList());
						myAdapter.notifyDataSetChanged();
					} 
				} 
				// With more than three stored games the footer is shown, and turning pull-to-load
				// off hides it again: the tab has no more to load.
				if (gameService.getRecommandGameList().size()>3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(false);
				}
				onLoad();
				break;
			case RESULT_REFRESH:
				String resultRefresh=(String)msg.obj;
				// Unlike the first load, any value other than "0" counts as success and reloads
				// from getRecommandGameListFirst.
				if (resultRefresh.equals("0")) {
					DialogUtils.shortToast(getActivity(),"网络异常，请稍后重试");
				} else{
					//给变list赋值
					list.clear();
					list.addAll(gameService.getRecommandGameListFirst());
					myAdapter.notifyDataSetChanged();
				}
				if (gameService.getRecommandGameList().size()>3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(false);
				}
				onLoad();
				break;
			case RESULT_LOADMORE:
				String loadMoreResult=(String)msg.obj;
				// Worked example: the page is 2 and the reply is "0", so the page drops back to 1
				// and the next pull asks for page 2 again. A reply that is neither "0" nor "1"
				// rolls the page back in the same way but shows the network toast instead.
				if (loadMoreResult.equals("0")) {
					LOADMOREPAGE=LOADMOREPAGE-1;
					DialogUtils.shortToast(getActivity(),"无更多数据");
				} else{
					if ("1".equals(loadMoreResult)) {
						list.clear();
						list.addAll(gameService.getRecommandGameList());
						myAdapter.notifyDataSetChanged();
					} else {
						LOADMOREPAGE=LOADMOREPAGE-1;
						DialogUtils.shortToast(getActivity(),"网络异常，请稍后重试");
					}
				}
				if (gameService.getRecommandGameList().size()>3) {
					xListView.showmFooterView();
					xListView.setPullLoadEnable(false);
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps the host activity in a field before returning the view, for callbacks that run later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		rootView = inflater.inflate(R.layout.frg_recommand, container, false);
		return rootView;
	}
	/**
	 * 调用onCreateView方法之后便来到这个这个
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without an activity neither step runs. initService must come first: it creates list, and
		// the adapter's getCount reads list as soon as the adapter is attached in initXlistView.
		if (this.getActivity() == null) {
			return;
		} else {
			//初始化服务
			initService();
			//初始化xlistview
			initXlistView();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		initData();
	}
	
	private void initData() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/**页统计*/
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		// Re-read the user, so a login made since the tab started subscribes and refreshes as that user.
		user = userService.getUser();
		if (user != null) {
			uid = user.getMk();
		}
		// An empty store leaves the rows already on screen unchanged.
		List<Game> tempList = gameService.getRecommandGameList();
		if (tempList!=null&&tempList.size()>0) {
			list.clear();
			list.addAll(tempList);
			myAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化Xlistview相关，给Xlistview设置适配器并初始化点击事件
	 * 注意这里调用了setPullLoadEnable(false)和hiddenmFooterView()
	 */
	private void initXlistView() {
		// Both pulling to load and the footer start off here; only the handler shows the footer,
		// and only once more than three games are stored.
		myAdapter = new MyAdapter();
		xListView = (XListView) rootView.findViewById(R.id.xlist_game_recommand);
		xListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xListView.setAdapter(myAdapter);
		xListView.setDividerHeight(0);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new XListViewOnItemListener());
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullLoadEnable(false);// 底部
		xListView.hiddenmFooterView();// 更新时没有待加载的显示
	}
	
	/**
	 * 初始化xlistview点击事件
	 *
	 */
	private class XListViewOnItemListener implements AdapterView.OnItemClickListener{

		/**
		 * 注意主要有上下啦两个headview 和footview，所以点击positon要-1
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The refresh header takes position 0, so tapping the first game gives position 1,
			// which maps to list.get(0). Positions outside 1 through list.size(), such as the
			// header or the footer, are ignored.
			if (position>=1&&position<=list.size()) {
				Game game=list.get(position-1);
				Intent intent =new Intent(getActivity(), GameActivity.class);
				intent.putExtra("game", game);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * 服务初始化
	 */
	private void initService() {
		// Creates the services and list, then starts a fetch of page REFRESHPAGE only when the
		// store is empty and a connection exists. Offline with an empty store nothing is fetched,
		// and the list stays empty until a pull to refresh.
		userService = new UserService(getActivity());
		gameService = new GameService(getActivity());
		user = userService.getUser();
		if (user!=null) {
			uid=user.getMk();
		}
		list = new ArrayList<Game>();
		// The result comes back as RESULT_ONE, which the handler can only process after
		// onActivityCreated returns, so xListView already exists by then.
		if (gameService.getRecommandGameList().size()==0) {
			if (CheckNetWork.isConnectInternet(getActivity())) {
				new Thread(){
					@Override
					public void run() {
						super.run();
						//如果数据库中没缓存，从网络拿取数据
						GameHttpService gameHttpService=new GameHttpService();
						//给线程转第一页
						gameHttpService.getRecommand(getActivity(),handler,RESULT_ONE,""+REFRESHPAGE, uid, RECOMMAND);
					}
				}.start();
			}
		} else {
			//如果数据库中有缓存，从数据库拿取数据
			list=gameService.getRecommandGameList();
		}
		
	}
	
	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops both the refresh and the load-more indicators, because the handler calls this
		// method whichever request ended.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// With no activity, or no connection, no request is sent and the indicators are stopped
		// straight away, so the spinner does not hang.
		if (this.getActivity()!=null) {
			if (CheckNetWork.isConnectInternet(getActivity())) {
				//下拉刷新，加载更多页数归1
				LOADMOREPAGE=1;
				new Thread(){
					@Override
					public void run() {
						super.run();
						GameHttpService gameHttpService=new GameHttpService();
						gameHttpService.getRecommand(getActivity(),handler, RESULT_REFRESH,""+REFRESHPAGE, uid, RECOMMAND);
					}
				}.start();
			} else {
				DialogUtils.shortToast(getActivity(),"网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
		
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (this.getActivity()!=null) {
			// The page is advanced before the request is sent. Worked example: 1 becomes 2 and "2"
			// is sent; every failure path, here or in the handler, subtracts it back.
			LOADMOREPAGE=LOADMOREPAGE+1;
			if (CheckNetWork.isConnectInternet(getActivity())) {
				new Thread(){
					@Override
					public void run() {
						super.run();
						GameHttpService gameHttpService=new GameHttpService();
						gameHttpService.getRecommand(getActivity(),handler, RESULT_LOADMORE,""+LOADMOREPAGE, uid, RECOMMAND);
					}
				}.start();
			} else {
				// No request is sent, so the page goes back.
				LOADMOREPAGE=LOADMOREPAGE-1;
				DialogUtils.shortToast(getActivity(),"网络异常，请稍后重试");
				myAdapter.notifyDataSetChanged();
				onLoad();
			}
		} else {
			myAdapter.notifyDataSetChanged();
			onLoad();
		}
		
	}
	
	/**
	 * 设置自定义适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MyAdapter(){
			inflater=LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns no item and id 0; the click listener reads list directly by position instead.
		 */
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
			// Inflates a row only when there is nothing to recycle, and keeps its child views in a
			// HoldView tag so findViewById runs once per inflated row.
			HoldView holdView;
			if (convertView == null) {
				holdView=new HoldView();
				convertView=inflater.inflate(R.layout.item_game_recommand, null);
				holdView.background_pic=(ImageView) convertView.findViewById(R.id.bg_url);
				holdView.icon_url=(ImageView) convertView.findViewById(R.id.icon_url);
				holdView.title=(TextView) convertView.findViewById(R.id.game_title);
				holdView.intro=(TextView) convertView.findViewById(R.id.intro);
				holdView.subscribe=(ImageView) convertView.findViewById(R.id.subscribe);
				holdView.category_one=(TextView) convertView.findViewById(R.id.category_one);
				holdView.category_two=(TextView) convertView.findViewById(R.id.category_two);
				holdView.category_three=(TextView) convertView.findViewById(R.id.category_three);
				holdView.category_four=(TextView) convertView.findViewById(R.id.category_four);
				
				convertView.setTag(holdView);
			} else {
				holdView=(HoldView) convertView.getTag();
			}
			Game game=list.get(position);
			//设置游戏背景图片
			if (!StringTools.isEmpty(game.getBackgroundpic())) {
				LoadImage.getImage(getActivity(), game.getBackgroundpic(), holdView.background_pic);
			}
			//设置游戏icon预览图预览
			if (!StringTools.isEmpty(game.getMarkpic())) {
				LoadImage.getSmailImage(getActivity(), game.getMarkpic(), holdView.icon_url,0);
			}
			//设置游戏名称
			holdView.title.setText(game.getTitle());
			//设置游戏描述信息
			if (!StringTools.isEmpty(game.getIntro())) {
				// Worked example: a 30-character intro is cut to its first 23 characters plus
				// "...", which leaves 26 shown.
				if (game.getIntro().length()>23) {
					holdView.intro.setText(game.getIntro().substring(0, 23)+"...");
				} else {
					holdView.intro.setText(game.getIntro());
				}
			} else {
				// An empty intro clears what a recycled row showed.
				holdView.intro.setText(game.getIntro());
			}
			//设置游戏分类标签
			if (!StringTools.isEmpty(game.getCategory())) {
				/**
				 * 后台给的数据最后会有一个","，只能用切割的方式截掉，否则产生一个空字符
				 */
				String[] categaryArr=game.getCategory().substring(0, game.getCategory().length()-1).split(",");
				//一个标签的时候只显示第一个标签
				if (categaryArr.length==1) {
					// Worked example: "RPG,Action," loses its last character, splits into two
					// tags, and fills tags one and two while hiding three and four.
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setVisibility(View.GONE);
					holdView.category_three.setVisibility(View.GONE);
					holdView.category_four.setVisibility(View.GONE);
				} else if (categaryArr.length==2) {//两个标签的时候显示1,2标签
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_two.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setText(categaryArr[1]);
					holdView.category_three.setVisibility(View.GONE);
					holdView.category_four.setVisibility(View.GONE);
				} else if (categaryArr.length==3){
					holdView.category_one.setVisibility(View.VISIBLE);
					holdView.category_two.setVisibility(View.VISIBLE);
					holdView.category_three.setVisibility(View.VISIBLE);
					holdView.category_one.setText(categaryArr[0]);
					holdView.category_two.setText(categaryArr[1]);
					holdView.category_three.setText(categaryArr[2]);
					holdView.category_four.setVisibility(View.GONE);
				} else if (categaryArr.length>=4) {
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
			//设置游戏订阅或者取消订阅
			if ("1".equals(game.getIfsubscribe())) {
				holdView.subscribe.setImageResource(R.drawable.dingyue_cancle);
				holdView.subscribe.setOnClickListener(new AttentionOnClickListener(game,holdView.subscribe,"cancle"));
			} else {
				holdView.subscribe.setImageResource(R.drawable.dingyue_click_ago);
				holdView.subscribe.setOnClickListener(new AttentionOnClickListener(game,holdView.subscribe,"attention"));
			}
			return convertView;
		}
		
	}
	/**
	 * Toggles one game's subscription. action "attention" subscribes and any other value
	 * unsubscribes. It holds the row's Game and icon so that, on success, it can swap itself for a
	 * listener with the opposite action.
	 */
	private class AttentionOnClickListener implements View.OnClickListener{
		private Game game;
		private ImageView subscribe_img;
		private String action;
		TextView intro;
		public AttentionOnClickListener(Game game, ImageView subscribe,
				String action) {
			this.game=game;
			this.subscribe_img=subscribe;
			this.action=action;
		}
		@Override
		public void onClick(View v) {
			
			// The user is read again on each click, so a login made after the row was drawn
			// counts; with no user, the login dialog is shown instead.
			final User tempUser = new UserService(getActivity()).getUser();
			if (tempUser != null) {
				if (CheckNetWork.isConnectInternet(getActivity())) {
					if (action.equals("attention")) {
						// 订阅
						new Thread() {
							@Override
							public void run() {
								super.run();
								CollectHttpService httpService = new CollectHttpService();
								// Runs on a worker thread; its result is handed to the UI thread
								// through the activity field, so the store and the icon are
								// updated there.
								final String result = httpService.attention(
										activity, tempUser.getMk(),
										game.getMk(), "4");
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On "1" the stored copy, looked up by mk, is updated. Any
										// other reply only shows a toast and leaves the icon and
										// listener as they were.
										if ("1".equals(result)) {
											// 更新本地数据库
											Game game1 = new GameService(
													activity)
													.getGameByMk(game.getMk());
											game1.setIfsubscribe("1");
											// 更新游戏订阅量
											int temp = Integer.parseInt(game1.getSubscribenum()) + 1;
											game1.setSubscribenum("" + temp);
											new GameService(activity)
													.updateGame(game1);
											// The row's own game too, which it is drawn from again.
											game.setIfsubscribe("1");
											// 更新UI
											subscribe_img
													.setImageResource(R.drawable.dingyue_cancle);
											// Replaces this listener, so the next tap on the same
											// icon unsubscribes.
											subscribe_img
													.setOnClickListener(new AttentionOnClickListener(
															game,
															subscribe_img,
															"cancle"));
										} else {
											// 订阅失败，弹框提示
											DialogUtils.shortToast(
													activity, "订阅失败");
										}
									}
								});

							}
						}.start();

					} else {
						// 取消订阅
						subscribe_img
								.setImageResource(R.drawable.dingyue_click_ago);
						// The icon already shows "not subscribed" before the request is sent; a
						// failed reply puts the subscribed icon back, and the listener is not
						// changed.
						new Thread() {
							@Override
							public void run() {
								super.run();
								CollectHttpService httpService = new CollectHttpService();
								final String result = httpService.cancleAttention(
										activity, tempUser.getMk(), game.getMk(), "4");
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if ("1".equals(result)) {
											// 更新本地数据库
											Game game1 = new GameService(
													activity)
													.getGameByMk(game.getMk());
											game1.setIfsubscribe("0");
											// Worked example: a count of "13" becomes "12".
											game1.setSubscribenum("" + (Integer.parseInt(game1.getSubscribenum()) - 1));
											new GameService(activity)
													.updateGame(game1);
											game.setIfsubscribe("0");
											// 更新UI
											subscribe_img
													.setImageResource(R.drawable.dingyue_click_ago);
											subscribe_img
													.setOnClickListener(new AttentionOnClickListener(
															game,
															subscribe_img,
															"attention"));
										} else {
											// 取消订阅失败，弹框提示；图标回到已订阅
											subscribe_img
													.setImageResource(R.drawable.dingyue_cancle);
											DialogUtils.shortToast(
													activity, "取消订阅失败");
										}
									}
								});
							}
						}.start();
					}
				} else {
					DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
				}
			} else {
				initDialogIfLogin();
			}
			
		}
		
	}
	
	/**
	 * Holds one row's child views, and is stored as that row's tag.
	 */
	public static class HoldView{
		ImageView background_pic;//背景图
		ImageView icon_url;// 游戏项目图标
		TextView title;// 游戏的标题
		TextView intro;// 描述
		ImageView subscribe;// 订阅
		TextView category_one;//游戏的一个标签
		TextView category_two;//游戏的一个标签
		TextView category_three;//游戏的一个标签
		TextView category_four;//游戏的一个标签
	}
	/**
	 * 未登录弹出提示框
	 */
		private void initDialogIfLogin() {
			// Built and shown at once. Cancel only closes the dialog; confirm opens the login
			// screen.
			AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity())
					.setMessage("请先登录");

			buidler.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							// The "regist" extra set to "login" is passed to LoginActivity with
							// the intent.
							intent.putExtra("regist", "login");
							startActivity(intent);
						}
					}).create().show();
		}
		@Override
		public void onClick(View v) {
		}
}
