/*
 * Shows a grid of GameEval entries for one game and evaluation, fetched on a worker thread and
 * handed back through a Handler. onCreateView inflates the layout and reads the current user's mk
 * into uid. onActivityCreated then builds the list and adapter, shows the loading bar and, when
 * online and gameEval is set, calls initData. The worker passes handler to
 * GameDataService.getGameDataOne, and a message with what 1 either fills the grid and hides the
 * bar or shows a failure text. The loading image doubles as a retry button through onClick.
 */
package com.renvovel.gamespirit.fragment.data;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDataService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据三
 * 
 */
public class FragmetnDataThree extends Fragment implements View.OnClickListener {

	private View rootView;
	private GridView data_gridview_three;

	private Animation animation;// 加载中动画
	private ImageView loading_img;//加载中图片

	private LinearLayout loading_data_three;// 加载中条布局
	private TextView loading_tv;// 加载中文字

	private UserService userService;
	private User user;
	/**
	 * Stays empty when UserService returns no user, so the request is then sent with an empty uid.
	 */
	private String uid="";

	private MyAdapter myAdapter;
	/**
	 * Backing list shared by the adapter, the item click listener and the handler; it is created
	 * in init, which must run before any result arrives.
	 */
	private List<GameEval>list;
	/**
	 * game and gameEval are set only by the two-argument constructor; with the no-arg one both
	 * stay null and no fetch is started.
	 */
	private Game game;
	private GameEval gameEval;
	
	@SuppressLint("ValidFragment")
	public FragmetnDataThree() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public FragmetnDataThree(Game game,GameEval gameEval) {
		super();
		this.game = game;
		this.gameEval = gameEval;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.data_three_frg, container, false);
		userService=new UserService(getActivity());
		user=userService.getUser();
		if(user!=null){
			uid=user.getMk();
		}
		return rootView;
	}
	
	/**
	 * Shows the loading bar and starts the loading animation at a constant rate through the linear
	 * interpolator; the image is registered as the click target but left unclickable while
	 * loading.
	 */
	private void initLoading() {
		loading_data_three = (LinearLayout) rootView
				.findViewById(R.id.loading_gamedate_three);
		loading_data_three.setVisibility(View.VISIBLE);
		loading_img = (ImageView) loading_data_three
				.findViewById(R.id.loading_img);
		loading_tv = (TextView) loading_data_three
				.findViewById(R.id.loading_tv);
		loading_img.setClickable(false);
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_img.startAnimation(animation);
		loading_img.setOnClickListener(this);
		loading_tv.setText("努力加载中...");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come before initLoading and the fetch, because the handler writes to list and
		// myAdapter, which init creates.
		init();
		initLoading();
		if (CheckNetWork.isConnectInternet(getActivity())) {
			if (gameEval!=null) {
				initData();
			}
		} else {
			// Offline: keep the bar visible, stop the animation and show a network error text.
			loading_data_three.setVisibility(View.VISIBLE);
			loading_img.clearAnimation();
			loading_tv.setText("网络异常，请重试");
		}
	}
	
	/**
	 * Runs the request on a new thread; getGameDataOne receives the handler so its result comes
	 * back as a message handled on the handler's thread.
	 */
	private void initData() {
		new Thread(){
			public void run() {
				super.run();
				GameDataService gameDataService=new GameDataService();
				gameDataService.getGameDataOne(getActivity(), handler,game.getMk(),uid,gameEval.getMk());
			};
		}.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs the fragment; only what 1 is acted on, other messages are ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				List tempList=(List<GameEval>)msg.obj;
				// A non-empty result replaces the grid contents (clear then addAll) and hides the
				// bar; an empty one keeps the old contents, stops the animation and makes the
				// image clickable so the user can retry.
				if(tempList.size()>0){
					loading_data_three
					.setVisibility(View.GONE);
					loading_img
							.clearAnimation();
					list.clear();
					list.addAll(tempList);
					myAdapter.notifyDataSetChanged();
				}else{
					loading_img
							.clearAnimation();
					loading_img.setClickable(true);
					loading_tv
							.setText("加载失败，请重试");
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Binds the grid to MyAdapter over list; a tap opens NewGameEvalDetailActivity with the
	 * fragment's own gameEval mk as "id" and the tapped item's mk as "data_id".
	 */
	private void init() {
		list=new ArrayList<GameEval>();
		data_gridview_three = (GridView) rootView.findViewById(R.id.data_gridview_three);
		myAdapter=new MyAdapter();
		data_gridview_three.setAdapter(myAdapter);
		data_gridview_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Reads list by position directly, so MyAdapter's getItem and getItemId are not
				// relied on here.
				GameEval gameval=list.get(position);
				Intent intent=new Intent(getActivity(), NewGameEvalDetailActivity.class);
				intent.putExtra("title", "数据");
				intent.putExtra("id", gameEval.getMk());
				intent.putExtra("data_id", gameval.getMk());
				startActivity(intent);
				
			}
		});
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
		// Page tracking with MobclickAgent; this onPageStart is paired with the onPageEnd in
		// onPause under the same "MainScreen" name.
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Count follows list.size(); getItem returns null and getItemId 0, so callers read list
	 * directly.
	 */
	private class MyAdapter extends BaseAdapter{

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
			ViewHolder viewHolder=null;
			// A new row inflates item_data and caches its two views in a ViewHolder tag; a
			// recycled row reuses the tag and skips findViewById.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_data, null);
				viewHolder.data_img=(ImageView) convertView.findViewById(R.id.data_img);
				viewHolder.data_name=(TextView) convertView.findViewById(R.id.data_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			GameEval gameval=list.get(position);
			// The thumbnail is loaded by LoadImage into the cached ImageView and the title is set
			// as text.
			LoadImage.getImage(getActivity(), gameval.getThumb(), viewHolder.data_img);
			viewHolder.data_name.setText(gameval.getTitle());
			
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		ImageView data_img;
		TextView data_name;
	}

	/**
	 * Retry for the loading image: restarts the animation and blocks further taps, then repeats
	 * the network and gameEval checks of onActivityCreated; offline, it stops the animation and
	 * makes the image clickable again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_img:
			loading_img.startAnimation(animation);
			loading_img
					.setClickable(false);
			loading_tv.setText("努力加载中....");
			if (CheckNetWork.isConnectInternet(getActivity())) {
				if (gameEval != null) {
					initData();
				}
			} else {
				loading_data_three
						.setVisibility(View.VISIBLE);
				loading_img
						.clearAnimation();
				loading_img
						.setClickable(true);
				loading_tv
						.setText("网络异常，请重试");
			}
			break;

		default:
			break;
		}
	}

}
