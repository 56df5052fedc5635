/*
 * Shows a game's data categories as a grid of thumbnails and opens a detail screen when a cell is
 * tapped. onResume starts a background request through GameDetailService only while the list is
 * empty. During that request a loading spinner is shown, and it turns into a tap-to-retry control
 * on failure or an empty result. The handler receives a HashMap holding the categories and the
 * Game, fills list, builds the grid and stores the categories in hashMap under title keys. On a
 * tap, the number of categories chooses which of four activities opens, and that activity receives
 * the tapped category's id, its index, hashMap and game.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.data.GameDataActivity;
import com.renvovel.gamespirit.activity.data.GameDataFourActivity;
import com.renvovel.gamespirit.activity.data.GameDataThreeActivity;
import com.renvovel.gamespirit.activity.data.GameDataTwoActivity;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.httpservice.GameDetailService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.CheckNetWork;
import com.renvovel.gamespirit.util.MyGridView;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.image.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor and sent with every request; the no-argument
     * constructor leaves it null.
     */
    private String gameid;
    /**
     * Sent with the request; set in onResume from the stored user's mk and empty until a stored
     * user is found.
     */
    private String uid="";
    private UserService userService;
    private View rootView;
    /**
     * Categories shown in the grid, in the order the service returns them; their count chooses the
     * detail activity and the title keys put into hashMap.
     */
    private List<GameEval> list;
    /**
     * Taken from the "game" entry of a result whose list is not null, and passed to the detail
     * activity.
     */
    private Game game;
    /**
     * Holds title1..titleN for the first N categories; putExtra takes it as one Serializable map.
     */
    private HashMap hashMap;
    /**
     * Looked up in initWidget; getView reads its column count.
     */
    private MyGridView gridView;
    private MyAdapter myAdapter;

    // 加载中...
    private ImageView loading_game_img_data;
    private TextView loading_game_tv_data;
    private LinearLayout loading_game_relative_data;
    private Animation animation;

    @SuppressLint("ValidFragment")
    public DataFragment() {
        super();
    }
    @SuppressLint("ValidFragment")
    public DataFragment(String gameid) {
        super();
        this.gameid = gameid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_game_data, container, false);
        // list and hashMap are recreated with each new view, so onResume sees an empty list and
        // loads again.
        list = new ArrayList<GameEval>();
        hashMap = new HashMap();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Builds the grid over list once the first non-empty result arrives. The click listener reads
     * list, hashMap and game at tap time, so it sees the values the handler stored.
     */
    private void initWidget() {
        gridView = (MyGridView) rootView.findViewById(R.id.data_gridView);
        myAdapter = new MyAdapter();
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GameEval gameEval = list.get(position);
                Intent intent = new Intent(getActivity(), GameDataFourActivity.class);
                // The activity depends on how many categories exist, not on which one was tapped.
                // Four, three or two categories open a dedicated screen, and any other count opens
                // GameDataActivity. Example: with three categories, tapping index 1 opens
                // GameDataThreeActivity with index 1. setClass replaces the class given to the
                // constructor in every branch.
                if(list.size()==4){
                    intent.setClass(getActivity(), GameDataFourActivity.class);
                }else if(list.size()==3){
                    intent.setClass(getActivity(), GameDataThreeActivity.class);
                }else if(list.size()==2){
                    intent.setClass(getActivity(), GameDataTwoActivity.class);
                }else {
                    intent.setClass(getActivity(), GameDataActivity.class);
                }
                intent.putExtra("datatype_id",gameEval.getMk());
                intent.putExtra("index",position);
                intent.putExtra("hashmap",hashMap);
                intent.putExtra("game",game);
                startActivity(intent);

            }
        });
    }

    /**
     * Fetches the categories on a new thread and hands the service the handler, whose case 1
     * handles the result. uid is read when the thread runs, after onResume has set it.
     */
    private void initData() {

        new Thread(){
            @Override
            public void run() {
                super.run();
                GameDetailService gameDetailService = new GameDetailService();
                gameDetailService.getGameDetailData(getActivity(),handler,gameid,uid);
            }
        }.start();
    }

    /**
     * Runs on the looper of the thread that constructs the fragment. msg.obj is read as a HashMap
     * with the category list under "list" and the Game under "game".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    HashMap resultHashMap = (HashMap) msg.obj;
                    List<GameEval> gameEvalList = (List<GameEval>) resultHashMap.get("list");
                    // A null list marks a failed request: the spinner stops and the image becomes
                    // clickable so onClick can retry. game is updated only when the list is not
                    // null.
                    if(gameEvalList==null){
                        loading_game_img_data.clearAnimation();
                        loading_game_img_data.setClickable(true);
                        loading_game_tv_data.setText("网络异常，请重试");
                    }else{
                         game = (Game) resultHashMap.get("game");
                        if (gameEvalList.size() > 0) {
                            loading_game_relative_data.setVisibility(View.GONE);
                            loading_game_img_data.clearAnimation();
                            list.clear();
                            list.addAll(gameEvalList);
                            // The grid is built before hashMap is filled, but both finish while
                            // this message is handled, so any tap arrives after both are done.
                            initWidget();
                            //hashmap信息
                            initHashMap();
                        } else {
                            loading_game_img_data.clearAnimation();
                            loading_game_img_data.setClickable(true);
                            loading_game_tv_data.setText("暂无数据");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Puts the first list.size() categories under title1, title2 and so on for sizes 1 to 4; with
     * zero or more than four categories nothing is added. Example: three categories put indices 0,
     * 1 and 2 under title1, title2 and title3. Entries are added to the existing map without
     * clearing it first.
     */
    private void initHashMap() {
        if(list.size()==4){
            GameEval gameEval1 = list.get(0);
            GameEval gameEval2 = list.get(1);
            GameEval gameEval3 = list.get(2);
            GameEval gameEval4 = list.get(3);
            hashMap.put("title1",gameEval1);
            hashMap.put("title2",gameEval2);
            hashMap.put("title3",gameEval3);
            hashMap.put("title4",gameEval4);
        }else if(list.size()==3){
            GameEval gameEval1 = list.get(0);
            GameEval gameEval2 = list.get(1);
            GameEval gameEval3 = list.get(2);
            hashMap.put("title1",gameEval1);
            hashMap.put("title2",gameEval2);
            hashMap.put("title3",gameEval3);
        }else if(list.size()==2){
            GameEval gameEval1 = list.get(0);
            GameEval gameEval2 = list.get(1);
            hashMap.put("title1",gameEval1);
            hashMap.put("title2",gameEval2);
        }else if(list.size()==1){
            GameEval gameEval1 = list.get(0);
            hashMap.put("title1",gameEval1);
        }
    }

    /**
     * Umeng page name; CommunionFragment reports under the same string.
     */
    private static final String PAGE_NAME = "MainScreen";
    @Override
    public void onResume() {
        super.onResume();
        // 友盟页面统计，进入某个页面统计一次
        MobclickAgent.onPageStart(PAGE_NAME); // 统计页面
        // uid is set from the stored user on each resume, before the request below starts, so that
        // request sends the current user.
        User user = new UserService(getActivity()).getUser();
        if(user!=null){
            uid = user.getMk();
        }

            // A load starts only while no categories are held, so coming back to a filled grid
            // does not fetch again.
            if (list.size() <= 0) {
                // 加载中...
                initLoading();
                //初始化数据
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_game_img_data.clearAnimation();
                    loading_game_img_data.setClickable(true);
                    loading_game_tv_data.setText("网络异常，请稍后重试");
                }
            }

    }
    @Override
    public void onPause() {
        super.onPause();
        // 参数是页面的名称，一般是Activity或者Fragment的名称
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    /**
     * Grid adapter that reads list directly: getCount follows list.size(), and getView binds each
     * category's thumbnail and title. It reads gridView for the column count, and initWidget
     * creates it only after gridView is set.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Built from the fragment's activity when the adapter is created, so the fragment must be
         * attached at that time.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public MyAdapter(){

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

            final ViewHolder viewHolder ;
            // A cell is inflated only when there is nothing to reuse. The holder stored as its tag
            // lets a recycled cell skip findViewById.
            if(convertView==null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_data_gridview, null);

                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.data_img_one);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.data_tv_one);
                viewHolder.line_right = (RelativeLayout) convertView
                        .findViewById(R.id.data_line_right);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Example with 3 columns: positions 2, 5 and 8 give (position+1) divisible by 3, so
            // each is last in its row.
            if((position+1)%gridView.getNumColumns() ==0){
                // 每一行最后一个选项设为隐藏
                viewHolder.line_right.setVisibility(View.INVISIBLE);
            }else{
                // A recycled cell that was last in its row shows its divider again.
                viewHolder.line_right.setVisibility(View.VISIBLE);
            }


            GameEval gameEval = list.get(position);

            // No image request is made when the thumbnail URL is empty; the placeholder is shown.
            if(!StringTools.isEmpty(gameEval.getThumb())){
                LoadImage.getImage(getActivity(),gameEval.getThumb(), viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.loading_ago_one);
            }
            viewHolder.title.setText(gameEval.getTitle());

            return convertView;
        }
    }
    /**
     * Caches the three child views of one grid cell; getView stores one as the tag of each cell it
     * inflates.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView title;
        RelativeLayout line_right;
    };

    // 加载中...
    private void initLoading() {

        // Looks up the loading views and starts the spinner. It must run before any request so
        // that the handler's failure and empty branches have views to update. Registering this
        // fragment as the click listener lets the image act as a retry button once it is made
        // clickable.
        loading_game_relative_data = (LinearLayout) rootView.findViewById(R.id.loading_llayout);
        loading_game_img_data = (ImageView) rootView.findViewById(R.id.loading_img);
        loading_game_tv_data = (TextView) rootView.findViewById(R.id.loading_tv);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        // 使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        loading_game_relative_data.setVisibility(View.VISIBLE);
        loading_game_img_data.startAnimation(animation);
        loading_game_img_data.setClickable(false);
        loading_game_tv_data.setText("努力加载中...");
        loading_game_img_data.setOnClickListener(this); // 点击重新加载

    }

    @Override
    public void onClick(View v) {

        // Retry from the loading image: the image stays unclickable while loading, so repeated
        // taps don't start extra requests. It becomes clickable again only after a failure or an
        // empty result.
        switch (v.getId()) {
            case R.id.loading_img:
                // 重新加载
                loading_game_img_data.startAnimation(animation);
                loading_game_img_data.setClickable(false);
                loading_game_tv_data.setText("努力加载中....");
                if (CheckNetWork.isConnectInternet(getActivity())) {
                    initData();
                } else {
                    loading_game_img_data.clearAnimation();
                    loading_game_img_data.setClickable(true);
                    loading_game_tv_data.setText("网络异常，请稍后重试");
                }
                break;
            default:
                break;
        }
    }
}
