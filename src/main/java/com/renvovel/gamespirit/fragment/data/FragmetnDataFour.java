/*
 * Shows a grid of data entries for one game evaluation, loaded in the background behind a spinning
 * loading panel. onCreateView inflates the layout and takes uid from the stored user.
 * onActivityCreated then builds the list, adapter and grid in init, sets up the loading panel in
 * initLoading, and starts initData on a new thread when the device is online and gameEval is set.
 * The handler is passed to that request; when its case 1 runs, it fills the shared list and
 * refreshes the adapter, or turns the panel into a retry prompt. Tapping the loading icon repeats
 * the check and the request, and tapping a cell opens the detail screen.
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
 * 数据 四
 */
public class FragmetnDataFour extends Fragment implements
        View.OnClickListener {

    private View rootView;
    private Game game;
    private GameEval gameEval;

    /**
     * Stays empty when no user is stored; otherwise onCreateView sets it to the user's mk, and
     * initData sends it with each request.
     */
    private String uid = "";
    private User user;
    private UserService userService;

    private LinearLayout loading_data_four;
    private ImageView loading_img;
    private TextView loading_tv;
    private Animation animation;

    /**
     * Raw list of GameEval items shared by the handler, the adapter and the grid click listener.
     * init creates it once, and the handler only replaces its contents, so the adapter keeps
     * reading the same object.
     */
    private List list;

    private GridView data_gridview_four;
    private MyAdapter myAdapter;

    @SuppressLint("ValidFragment")
    public FragmetnDataFour() {
    }

    /**
     * When the framework recreates a fragment, it uses the no-argument constructor, which leaves
     * game and gameEval null; with gameEval null, neither onActivityCreated nor onClick sends a
     * request.
     */
    @SuppressLint("ValidFragment")
    public FragmetnDataFour(Game game, GameEval gameEval) {
        this.game = game;
        this.gameEval = gameEval;
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment, so its view updates run there rather than on the request thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 1 expects a List of GameEval in obj. For example, three items hide the
                // loading panel and show three cells, while an empty list stops the spinner, makes
                // the icon tappable again and shows the retry text.
                case 1:
                    List tempList = (List) msg.obj;
                    if (tempList.size() > 0) {
                        loading_data_four.setVisibility(View.GONE);
                        loading_img.clearAnimation();
                        // Clearing before adding replaces the earlier result instead of appending
                        // to it, so a retry that succeeds does not duplicate cells.
                        list.clear();
                        list.addAll(tempList);
                        myAdapter.notifyDataSetChanged();
                    } else {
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
        // Only the view is inflated here; its children are looked up later in onActivityCreated,
        // through rootView.
        rootView = inflater.inflate(R.layout.data_four_frg, container, false);
        userService = new UserService(getActivity());
        user = userService.getUser();
        if (user != null) {
            uid = user.getMk();
        }
        return rootView;
    }

    /**
     * 加载logo
     */
    private void initLoading() {
        // The panel, icon and label found here are kept in fields that the handler and onClick use
        // later, so this must run before any request starts.
        loading_data_four = (LinearLayout) rootView
                .findViewById(R.id.loading_gamedate_four);
        loading_data_four.setVisibility(View.VISIBLE);
        loading_img = (ImageView) loading_data_four
                .findViewById(R.id.loading_img);
        loading_tv = (TextView) loading_data_four.findViewById(R.id.loading_tv);
        // The icon stays unclickable while a request is pending, so repeated taps cannot start
        // more request threads; the handler or onClick makes it clickable again after a failure.
        loading_img.setClickable(false);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        // A linear interpolator keeps the loading animation turning at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        loading_img.startAnimation(animation);
        loading_img.setOnClickListener(this);
        loading_tv.setText("努力加载中...");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both setup steps run before initData can start, because the handler reads list,
        // myAdapter and the loading views.
        init();
        initLoading();
        if (CheckNetWork.isConnectInternet(getActivity())) {
            if (gameEval != null) {
                initData();
            }
        } else {
            loading_data_four.setVisibility(View.VISIBLE);

            loading_img.clearAnimation();
            loading_tv.setText("网络异常，请重试");
        }
    }

    private void initData() {
        // The request runs on its own thread so the network call does not block the main thread;
        // its result reaches the UI through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                GameDataService gameDataService = new GameDataService();
                gameDataService.getGameDataOne(getActivity(), handler,
                        game.getMk(), uid, gameEval.getMk());
            }
        }.start();
    }

    private void init() {
        list = new ArrayList();

        data_gridview_four = (GridView) rootView
                .findViewById(R.id.data_gridview_four);
        myAdapter = new MyAdapter();
        data_gridview_four.setAdapter(myAdapter);

        data_gridview_four.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped entry is read straight from list. The evaluation's mk goes out as id
                // and the entry's own mk goes out as data_id.
                GameEval gameval = (GameEval) list.get(position);
                Intent intent = new Intent(getActivity(),
                        NewGameEvalDetailActivity.class);
                intent.putExtra("title", "数据");
                intent.putExtra("id", gameEval.getMk());
                intent.putExtra("data_id", gameval.getMk());

                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page session covers the time the
        // fragment is visible.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    // 点击加载图标重新加载
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_img:
                // Reuses the animation built in initLoading, so a tap can only arrive after
                // initLoading has set this listener.
                loading_img.startAnimation(animation);
                loading_img.setClickable(false);
                loading_tv.setText("努力加载中....");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    if (gameEval != null) {
                        initData();
                    }
                } else {
                    loading_data_four.setVisibility(View.VISIBLE);
                    loading_img.clearAnimation();
                    loading_img.setClickable(true);
                    loading_tv.setText("网络异常，请重试");
                }
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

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

        /**
         * A new row stores a ViewHolder in its tag; a recycled row takes it back from the tag,
         * skips findViewById, and only rebinds the thumbnail and title from list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_data, null);
                viewHolder.data_img = (ImageView) convertView
                        .findViewById(R.id.data_img);
                viewHolder.data_name = (TextView) convertView
                        .findViewById(R.id.data_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GameEval gameval = (GameEval) list.get(position);
            LoadImage.getImage(getActivity(), gameval.getThumb(),
                    viewHolder.data_img);
            viewHolder.data_name.setText(gameval.getTitle());

            return convertView;
        }
    }

    static class ViewHolder {

        ImageView data_img;
        TextView data_name;

    }

}
