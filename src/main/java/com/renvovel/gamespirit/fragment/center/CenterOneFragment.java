/*
 * Shows five clickable images, one for each Block taken from the list given to the constructor.
 * onCreateView inflates the layout and, only when at least five blocks are present, copies items 0
 * to 4 into block1–block5 and calls initImg. initImg binds the five ImageViews, makes this
 * fragment their click listener and loads each block's image URL. On a click, the view id selects
 * the block, and blockJudge turns the block's type into an intent for a detail activity that
 * carries the block's id.
 */
package com.renvovel.gamespirit.fragment.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.CommunionDetailActivity;
import com.renvovel.gamespirit.activity.GameEvalActivity;
import com.renvovel.gamespirit.activity.NewGameEvalDetailActivity;
import com.renvovel.gamespirit.entity.Block;
import com.renvovel.gamespirit.util.image.LoadImage;

import java.util.List;

@SuppressLint("ValidFragment")
public class CenterOneFragment extends Fragment implements View.OnClickListener {
    private List<Block> list;
    private View view;
    private LinearLayout home;
    private View rootView;
    private ImageView img1, img2, img3, img4, img5;// 图片展示
    /**
     * These are left null when the list has fewer than five items; initImg is then skipped, so no
     * listener is set and onClick never reads them.
     */
    private Block block1, block2, block3, block4, block5;

    /**
     * The framework uses this constructor when it re-creates the fragment; list stays null, so the
     * layout appears with no images and no click handling.
     */
    public CenterOneFragment() {
        super();
    }

    /**
     * The raw list is stored as List<Block>; an element that is not a Block makes the assignments
     * in onCreateView throw ClassCastException.
     */
    public CenterOneFragment(List list) {
        super();
        this.list = list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_center_one, container, false);
        if (null != getActivity()) {
            if (list != null && !"".equals(list)) {
                // Example: with seven blocks, items 0 to 4 are shown and the remainder is ignored;
                // with four blocks this branch is skipped and the layout stays bare.
                if (list.size() >= 5) {
                    block1 = list.get(0);
                    block2 = list.get(1);
                    block3 = list.get(2);
                    block4 = list.get(3);
                    block5 = list.get(4);
                    initImg();
                }
            }
        }
        return rootView;
    }

    /**
     * Reads views from rootView and image URLs from block1–block5, so it must run after
     * onCreateView has assigned both.
     */
    private void initImg() {
        img1 = (ImageView) rootView.findViewById(R.id.home_img1);
        img2 = (ImageView) rootView.findViewById(R.id.home_img2);
        img3 = (ImageView) rootView.findViewById(R.id.home_img3);
        img4 = (ImageView) rootView.findViewById(R.id.home_img4);
        img5 = (ImageView) rootView.findViewById(R.id.home_img5);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        LoadImage.getImage(getActivity(), block1.getImgurl(), img1);
        LoadImage.getImage(getActivity(), block2.getImgurl(), img2);
        LoadImage.getImage(getActivity(), block3.getImgurl(), img3);
        LoadImage.getImage(getActivity(), block4.getImgurl(), img4);
        LoadImage.getImage(getActivity(), block5.getImgurl(), img5);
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
    }

    /**
     * Sets the target class plus the title and id extras on the given intent and returns that same
     * object. Types "3", "4" and "5" all open CommunionDetailActivity and differ only in title.
     * For example, type "5" opens CommunionDetailActivity with the id taken from getBlogdd.
     */
    private Intent blockJudge(Intent intent, Block block) {
        // Calling equals on the literal means a null type matches no branch instead of throwing.
        if ("1".equals(block.getType())) {
            intent.setClass(getActivity(), GameEvalActivity.class);
            intent.putExtra("title", "评测");
            intent.putExtra("id", block.getBlogdd());
        } else if ("2".equals(block.getType())) {
            intent.setClass(getActivity(), NewGameEvalDetailActivity.class);
            intent.putExtra("title", "攻略");
            intent.putExtra("id", block.getBlogdd());
        } else if ("3".equals(block.getType())) {
            intent.setClass(getActivity(), CommunionDetailActivity.class);
            intent.putExtra("title", "探讨");
            intent.putExtra("id", block.getBlogdd());
        } else if ("4".equals(block.getType())) {
            intent.setClass(getActivity(), CommunionDetailActivity.class);
            intent.putExtra("title", "闲聊");
            intent.putExtra("id", block.getBlogdd());
        } else if ("5".equals(block.getType())) {
            intent.setClass(getActivity(), CommunionDetailActivity.class);
            intent.putExtra("title", "炫照");
            intent.putExtra("id", block.getBlogdd());
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        // A new intent is built for every click, so extras from an earlier click never carry over.
        // A block of a type blockJudge does not know opens nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_img1:
                intent = blockJudge(intent, block1);
                // Only setClass in blockJudge sets a component, so this null test is what skips
                // unmatched blocks.
                if (intent.getComponent() != null) startActivity(intent);
                break;
            case R.id.home_img5:
                intent = blockJudge(intent, block5);
                if (intent.getComponent() != null) startActivity(intent);
                break;
            case R.id.home_img4:
                intent = blockJudge(intent, block4);
                if (intent.getComponent() != null) startActivity(intent);
                break;
            case R.id.home_img2:
                intent = blockJudge(intent, block2);
                if (intent.getComponent() != null) startActivity(intent);
                break;
            case R.id.home_img3:
                intent = blockJudge(intent, block3);
                if (intent.getComponent() != null) startActivity(intent);
                break;
        }
    }

}
