/*
 * Shows the home tab: a loading indicator until a home layout type is known, then one of five
 * child fragments chosen by that type and given the block list from BlockService. On each resume
 * it rebuilds its helpers, sets the bottom tab's drawable from the "hasnews" preference, and reads
 * a cached "hometype" preference. If no type is cached, it fetches home data on a worker thread
 * through LoginService, which reports back through handler. A cached type is shown at once, and a
 * "refresh_home" value of "true" also starts a fetch. Tapping the loading text retries the fetch.
 */
package com.renvovel.gamespirit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.center.CenterFiveFragment;
import com.renvovel.gamespirit.fragment.center.CenterFourFragment;
import com.renvovel.gamespirit.fragment.center.CenterOneFragment;
import com.renvovel.gamespirit.fragment.center.CenterThreeFragment;
import com.renvovel.gamespirit.fragment.center.CenterTwoFragment;
import com.renvovel.gamespirit.httpservice.LoginService;
import com.renvovel.gamespirit.services.BlockService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private LinearLayout home_container;
	private LinearLayout loading_layout;
	private View view;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private BlockService blockService;
	private Animation animation;
	private ImageView loading_img;
	private TextView loading_tv;
	private String hometype;
	/**
	 * Raw list that is filled from BlockService.getBlockList and handed to the chosen child
	 * fragment's constructor.
	 */
	private List list ;
    private static final int RESULT_SUCCESS=1;
    private static final int RESULT_ERRO=0;
	/**
	 * The no-argument Handler uses the Looper of the thread that creates the fragment, so results
	 * posted from the worker thread are handled on that thread, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only RESULT_SUCCESS is acted on; any other what value leaves the loading view
			// unchanged.
			switch (msg.what) {
			case RESULT_SUCCESS:
				// msg.obj must be a HashMap holding a String under "hometype"; any other object
				// type throws ClassCastException here.
				HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;
				hometype = (String) map.get("hometype");
				if(!StringTools.isEmpty(hometype)){
					list = blockService.getBlockList();
					loading_layout.setVisibility(View.GONE);
					// With an empty block list the loading view is hidden but no child fragment is
					// added, so the container stays blank.
					if(list.size()>0){
						initFragment(hometype);
					}
				}else{
					// An empty type counts as failure: the animation stops and the text invites a
					// retry through onClick.
					loading_img.clearAnimation();
					loading_img.setClickable(true);
					loading_tv.setText("加载失败，请重试");
				}
				break;
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_center, container, false);
		list = new ArrayList<Object>();
		return rootView;
	}

	/**
	 * Looks views up from rootView, so it must run after onCreateView; every resume runs it again
	 * and restarts the animation.
	 */
	private void initLoading() {
		loading_layout = (LinearLayout) rootView
				.findViewById(R.id.loading_center);
		loading_img = (ImageView) loading_layout.findViewById(R.id.loading_img);
		loading_tv = (TextView) loading_layout.findViewById(R.id.loading_tv);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		// A linear interpolator makes the loading animation run at a constant rate instead of
		// easing in and out.
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		loading_img.startAnimation(animation);
		loading_tv.setText("努力加载中...");
		loading_tv.setOnClickListener(this);
	}
	
	/**
	 * Maps the type string to a layout, for example "3" gives CenterThreeFragment(list); any other
	 * value commits an empty transaction and leaves the container as it was.
	 */
	private void initFragment(String hometype) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if("1".equals(hometype)){
			ft.replace(R.id.layout_container,new CenterOneFragment(list));
		}else if("2".equals(hometype)){
			ft.replace(R.id.layout_container,new CenterTwoFragment(list));
		}else if("3".equals(hometype)){
			ft.replace(R.id.layout_container,new CenterThreeFragment(list));
		}else if("4".equals(hometype)){
			ft.replace(R.id.layout_container,new CenterFourFragment(list));
		}else if("5".equals(hometype)){
			ft.replace(R.id.layout_container,new CenterFiveFragment(list));
		}
		// Allowing state loss lets this run from handler after the activity has saved its state,
		// where a plain commit would throw IllegalStateException.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Runs the network call off the main thread; getActivity() is read inside the worker thread,
	 * so it can be null if the fragment has detached by then.
	 */
	private void initData(){
		 new Thread(){
			public void run() {
				super.run();
				LoginService loginService = new LoginService();
				loginService.getHomeData(getActivity(),handler);
			}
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
		// Page tracking start, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MainScreen"); // 統計頁面
		// Every step below needs a Context and the activity's tab views, so nothing runs while
		// detached.
		if(getActivity()!=null){
			blockService = new BlockService(getActivity());
			initLoading();
			sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gameSpirit");
			String point = sharedPreferencesHelper.getValue("hasnews");
			RadioButton rb = (RadioButton) getActivity().findViewById(R.id.tab_rb_e);
			// "1" selects the badged tab drawable; any other value, including a missing one,
			// selects the plain drawable.
			if("1".equals(point)){
				rb.setCompoundDrawables(null,
						null, null,
						LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my2));
			}else{
				rb.setCompoundDrawables(null,
						null, null,
						LoadImage.getDrawable(getActivity(), R.drawable.selector_tab_my));
			}
			hometype = sharedPreferencesHelper.getValue("hometype");
			if(StringTools.isEmpty(hometype)){
				if(CheckNetWork.isConnectInternet(getActivity())){
					initData();
				}else{
					loading_img.clearAnimation();
					loading_img.setClickable(true);
					loading_tv.setText("网络异常，请重试");
				}
			}else{
				String refresh_home = sharedPreferencesHelper.getValue("refresh_home");
				loading_layout.setVisibility(View.GONE);
				list = blockService.getBlockList();
				// A cached type is shown at once from local blocks, without waiting for the
				// network.
				if(blockService.getBlockList().size()>0){
					initFragment(hometype);
				}
				// After the cached view is shown, a fresh fetch may still run; its result in
				// handler replaces the child fragment.
				if(!StringTools.isEmpty(refresh_home)&&refresh_home.equals("true")){
					initData();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 統計頁面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_tv:
			loading_img.startAnimation(animation);
			loading_img.setClickable(false);
			loading_tv.setText("努力加载中...");
			initData();
			break;
		}
	}
}
