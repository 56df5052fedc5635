/*
 * Shows the community posts of one game in a paged XListView, fetching each page on a background
 * thread and applying the results through one Handler. onResume starts the first load only while
 * the list is empty. During that load a spinning loading view is shown, and it turns into a
 * tap-to-retry control when the network fails or the result is empty. Each request passes the
 * handler and a result code (first load, refresh or load more) to GameDetailService, and the
 * handler switches on msg.what to replace or extend the shared list. The list view and its adapter
 * are built only when the first non-empty page arrives, and refresh and load more then work on
 * that adapter.
 */
package com.renvovel.gamespirit.fragment.game.detail;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.adapter.DetailCommuAdapter;
import com.renvovel.gamespirit.entity.CommunionDetail;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.ContantMethod;
import com.renvovel.gamespirit.util.DialogUtils;
import com.renvovel.gamespirit.util.sticky.SimpleSectionedListAdapter;
import com.renvovel.gamespirit.util.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunionFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Found and set up in init, so it stays null until the first load returns at least one post;
     * onLoad and the refresh and load-more branches of the handler use it.
     */
    private XListView xListView;

    /**
     * Set only by the one-argument constructor and sent with every request as the game to fetch
     * posts for; the no-argument constructor leaves it null.
     */
    private String gameid;
    private View rootView;
    /**
     * Raw list of CommunionDetail items that the adapter shares; every page update changes this
     * same instance in place, and notifyDataSetChanged then shows the change. Whether it is empty
     * decides in onResume if a first load starts.
     */
    private List list;
    private String uid = "";
    private UserService userService;
    private Game game;
    private PopupWindow popupWindow;

    private int creamNum = 0;


    // 刷新页数
    public static Integer REFRESHPAGE = 1;
    // 加载更多页数
    public static Integer LOADMOREPAGE = 1;

    // 首次加载
    public static final int RESULT_ONE = 1;
    // 刷新
    public static final int RESULT_REFRESH = 2;
    // 加载更多
    public static final int RESULT_LOADMORE = 3;

    /**
     * Created in init around list; the refresh and load-more branches call notifyDataSetChanged on
     * it after changing list.
     */
    private DetailCommuAdapter detailCommuAdapter;

    //sticky控件定义
    private ArrayList<SimpleSectionedListAdapter.Section> sections = new ArrayList<SimpleSectionedListAdapter.Section>();

    // 加载中...
    private ImageView loading_game_img_detail_comm;
    private TextView loading_game_tv_detail_comm;
    /**
     * Holds the spinner and the message; looked up in initLoading and hidden once the first page
     * has items.
     */
    private LinearLayout loading_game_relative_detail_comm;
    /**
     * Spinner animation, loaded in initLoading with a linear interpolator and restarted by onClick
     * for a retry.
     */
    private Animation animation;

    @SuppressLint("ValidFragment")
    public CommunionFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public CommunionFragment(String gameid) {
        super();
        this.gameid = gameid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The item list is recreated with each new view, so a recreated view starts empty and
        // onResume starts a fresh first load.
        rootView = inflater.inflate(R.layout.frg_game_communion, container, false);
        list = new ArrayList();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        System.out.println("StrategyFragment____onActivityCreated");

    }

    /**
     * Starts the first-page request. LOADMOREPAGE is reset to 1 first, so the next onLoadMore asks
     * for page 2, while this request sends REFRESHPAGE as its page. The service receives the
     * handler and RESULT_ONE, and the handler's RESULT_ONE branch handles the result.
     */
    private void initData() {
        LOADMOREPAGE = 1;
        new Thread() {
            @Override
            public void run() {
                super.run();
                GameDetailService detailService = new GameDetailService();
                detailService.getCommunionTalk(getActivity(), handler, RESULT_ONE, gameid, REFRESHPAGE + "");
            }
        }.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment; all list and view changes for the three kinds of request happen
     * here. msg.obj is read as a HashMap that holds the page under "communionDetailList".
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_ONE:
                    HashMap resultHashMap = (HashMap) msg.obj;
                    List<CommunionDetail> tempList = (List) resultHashMap.get("communionDetailList");
                    // A null list marks a failed request: the spinner stops and the image becomes
                    // clickable so onClick can retry. initLoading has already run in onResume
                    // before any request starts, so these views exist.
                    if (tempList == null) {
                        loading_game_img_detail_comm.clearAnimation();
                        loading_game_img_detail_comm.setClickable(true);
                        loading_game_tv_detail_comm.setText("网络异常，请重试");
                    } else if (tempList.size() > 0) {//有数据的话
                        loading_game_relative_detail_comm.setVisibility(View.GONE);
                        loading_game_img_detail_comm.clearAnimation();
                        list.clear();
                        list.addAll(tempList);
                        // The list view and adapter are built only here, on a first page that has
                        // items.
                        init();
                    } else if(tempList.size()==0){
                        loading_game_img_detail_comm.clearAnimation();
                        loading_game_img_detail_comm.setClickable(true);
                        loading_game_tv_detail_comm.setText("暂无数据");
                    }
                    break;
                case RESULT_REFRESH:
                    HashMap resultHashMapRefresh = (HashMap) msg.obj;
                    List<CommunionDetail> refreshList = (List) resultHashMapRefresh.get("communionDetailList");
                    // An empty refresh result leaves the current posts in place; onLoad still runs
                    // so the refresh indicator stops.
                    if (refreshList.size() > 0) {
                        list.clear();
                        list.addAll(refreshList);
                        detailCommuAdapter.notifyDataSetChanged();
                    }
                    onLoad();
                    break;
                case RESULT_LOADMORE:
                    HashMap resultHashMapLoadmore = (HashMap) msg.obj;
                    List<CommunionDetail> loadList = (List) resultHashMapLoadmore.get("communionDetailList");
                    if (loadList.size() > 0) {
                        // Appends the page to what is shown, then calls
                        // setListViewHeightBasedOnChildren again, as init does after setting the
                        // adapter.
                        list.addAll(loadList);
                        detailCommuAdapter.notifyDataSetChanged();
                        ContantMethod.setListViewHeightBasedOnChildren(xListView);
                    } else if (loadList.size() == 0) {
                        DialogUtils.shortToast(getActivity(), "无更多数据");
                        // Example: page 2 comes back empty, LOADMOREPAGE goes from 2 back to 1,
                        // and the next attempt asks for page 2 again.
                        LOADMOREPAGE--;
                    } else {
                        DialogUtils.shortToast(getActivity(), "网络异常");
                        LOADMOREPAGE--;
                    }
                    onLoad();
                    break;

            }
        }
    };

    /**
     * Connects the list view to a new adapter over list and to this fragment as its listener, with
     * pull-to-refresh turned off. Load more is offered only when the first page has more than five
     * posts; with five or fewer the footer is hidden.
     */
    private void init() {

        xListView = (XListView) rootView.findViewById(R.id.listview_gamedetail_data_comm);
        detailCommuAdapter = new DetailCommuAdapter(getActivity(), list);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        if (list.size() > 5) {
            xListView.setPullLoadEnable(true);
            xListView.showmFooterView();
        } else {
            xListView.setPullLoadEnable(false);
            xListView.hiddenmFooterView();
        }
        xListView.setAdapter(detailCommuAdapter);

        ContantMethod.setListViewHeightBasedOnChildren(xListView);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of list indices, so position 1 opens element 0. The
                // check keeps positions above list.size() from reaching list.get.
                if (position <= list.size()) {
                    if (CheckNetWork.isConnectInternet(getActivity())) {
                        CommunionDetail communionDetail = (CommunionDetail) list.get(position-1);
                        Intent intent = new Intent(getActivity(), CommunionDetailActivity.class);
                        intent.putExtra("title", "社区");
                        // The detail screen receives only the post id and a fixed title from this
                        // item.
                        intent.putExtra("id", communionDetail.getId());

                        startActivity(intent);
                    } else {
                        DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
                    }
                }
            }
        });
    }

    //加载中...
    private void initLoading() {

        // Looks up the loading views and starts the spinner. It must run before any request so
        // that the handler's failure and empty branches have views to update. Registering this
        // fragment as the click listener makes the image a retry button once setClickable(true) is
        // applied.
        loading_game_relative_detail_comm = (LinearLayout) rootView.findViewById(R.id.loading_llayout);
        loading_game_img_detail_comm = (ImageView) rootView.findViewById(R.id.loading_img);
        loading_game_tv_detail_comm = (TextView) rootView.findViewById(R.id.loading_tv);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        // 使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        loading_game_relative_detail_comm.setVisibility(View.VISIBLE);
        loading_game_img_detail_comm.startAnimation(animation);
        loading_game_img_detail_comm.setClickable(false);
        loading_game_tv_detail_comm.setText("努力加载中...");
        loading_game_img_detail_comm.setOnClickListener(this); // 点击重新加载

    }

    // 刷新和加载更多
    private void onLoad() {

        // Stops both the refresh and the load-more indicators, whichever is active, and labels the
        // last refresh as just now. Both online and offline paths of refresh and load more end
        // here.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    /**
     * Umeng page name passed to onPageStart and onPageEnd; DataFragment reports under the same
     * string.
     */
    private static final String PAGE_NAME = "MainScreen";
    @Override
    public void onResume() {
        super.onResume();
        // 友盟页面统计，进入某个页面统计一次
        MobclickAgent.onPageStart(PAGE_NAME); // 统计页面
        // The stored user is read again on each resume, so uid follows login changes; with no
        // stored user it keeps its earlier value, which starts empty.
        User user = new UserService(getActivity()).getUser();
        if (user != null) {
            uid = user.getMk();
        }
        // Only an empty list starts a load, so returning to the fragment after posts are shown
        // does not fetch again.
        if (list.size() <=0) {
            // 加载中...
            initLoading();
            //初始化数据
            if (CheckNetWork.isConnectInternet(getActivity())) {
                initData();
            } else {
                loading_game_img_detail_comm.clearAnimation();
                loading_game_img_detail_comm.setClickable(true);
                loading_game_tv_detail_comm.setText("网络异常，请稍后重试");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 参数是页面的名称，一般是Activity或者Fragment的名称
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public void onClick(View v) {

        // Retry from the loading image: the spinner restarts and the image becomes unclickable, so
        // repeated taps cannot queue extra requests until a failure or empty result enables it
        // again.
        switch (v.getId()) {
            case R.id.loading_img:
                // 重新加载
                loading_game_img_detail_comm.startAnimation(animation);
                loading_game_img_detail_comm.setClickable(false);
                loading_game_tv_detail_comm.setText("努力加载中....");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_game_img_detail_comm.clearAnimation();
                    loading_game_img_detail_comm.setClickable(true);
                    loading_game_tv_detail_comm.setText("网络异常，请稍后重试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the REFRESHPAGE page on a new thread, and the handler replaces the list with it;
     * offline, onLoad stops the indicator at once.
     */
    @Override
    public void onRefresh() {
        // 刷新
        if (CheckNetWork.isConnectInternet(getActivity())) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    GameDetailService detailService = new GameDetailService();
                    detailService.getCommunionTalk(getActivity(), handler, RESULT_REFRESH, gameid, REFRESHPAGE + "");
                }
            }.start();
        } else {
            DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
            onLoad();
        }
    }

    /**
     * Called by the list view when more items are requested. The page counter is static, so every
     * instance of this fragment shares it.
     */
    @Override
    public void onLoadMore() {

        // Incremented before the thread starts, so the request carries the next page number.
        // The handler decrements it again when that page is empty, and so does the offline branch.
        LOADMOREPAGE++;
        if (CheckNetWork.isConnectInternet(getActivity())) {
            new Thread() {
                public void run() {
                    super.run();
                    GameDetailService detailService = new GameDetailService();
                    // The thread reads LOADMOREPAGE when it runs, after the increment above.
                    detailService.getCommunionTalk(getActivity(), handler, RESULT_LOADMORE, gameid, LOADMOREPAGE + "");

                }
            }.start();
        } else {
            LOADMOREPAGE--;
            DialogUtils.shortToast(getActivity(), "网络异常，请稍后重试");
            onLoad();
        }
    }
}
