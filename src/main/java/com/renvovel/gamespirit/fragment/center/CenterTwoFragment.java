/*
 * Shows five images taken from the first five Block entries of the list handed to the constructor,
 * and opens a detail screen when one is tapped. onCreateView copies list entries 0 to 4 into
 * block1..block5 and then calls initImg, which binds each block's image URL to one ImageView and
 * registers this fragment as its click listener. On a tap, onClick picks the block that matches
 * the tapped view, and blockJudge turns that block's type into a target activity with a title and
 * the block's blogdd as "id".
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

public class CenterTwoFragment extends Fragment  implements View.OnClickListener {
	
	private View rootView;
	private View view;
	/**
	 * Only the first five entries are ever read; any further entries are ignored.
	 */
	private List<Block> list;
	private LinearLayout home;
	private Block block1;
	private Block block2;
	private Block block3;
	private Block block4;
	private Block block5;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	@SuppressLint("ValidFragment")
	public CenterTwoFragment() {
	}
	/**
	 * With the empty constructor, list stays null, so onCreateView returns the bare layout with no
	 * images loaded and no click listeners set.
	 */
	@SuppressLint("ValidFragment")
	public CenterTwoFragment(List list){
		this.list=list;
		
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.frg_center_two, container,false);
		// Needs an attached activity and at least five entries. With four or fewer, the block
		// fields stay null and no image gets a listener, so onClick can never reach blockJudge
		// with a null block.
		if(getActivity()!=null&&list!=null&&!"".equals(list)&&list.size()>=5){
			block1=list.get(0);
			block2=list.get(1);
			block3=list.get(2);
			block4=list.get(3);
			block5=list.get(4);
			initImg();
		}
		return rootView;
	}
	
	/**
	 * Must run only after block1..block5 are set. The five views and five blocks are paired by
	 * number, so home_img3 shows and opens block3.
	 */
	private void initImg() {
		
		img1=(ImageView) rootView.findViewById(R.id.home_img1);
		img2=(ImageView) rootView.findViewById(R.id.home_img2);
		img3=(ImageView) rootView.findViewById(R.id.home_img3);
		img4=(ImageView) rootView.findViewById(R.id.home_img4);
		img5=(ImageView) rootView.findViewById(R.id.home_img5);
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
	 * Fills in the Intent it is given and returns that same object. Type "1" targets
	 * GameEvalActivity and "2" targets NewGameEvalDetailActivity, while "3", "4" and "5" all
	 * target CommunionDetailActivity and differ only in their title extra. For example, a block of
	 * type "4" opens CommunionDetailActivity with its blogdd as "id". Any other type leaves the
	 * Intent with no component, which onClick checks before starting it.
	 */
	private Intent blockJudge(Intent intent,Block block) {
		if("1".equals(block.getType())){//跳转游戏评测界面
			intent.setClass(getActivity(), GameEvalActivity.class);
			intent.putExtra("title", "评测");
			intent.putExtra("id", block.getBlogdd());
		}else if("2".equals(block.getType())){//跳转游戏攻略界面
			intent.setClass(getActivity(), NewGameEvalDetailActivity.class);
			intent.putExtra("title", "攻略");
			intent.putExtra("id", block.getBlogdd());
		}else if("3".equals(block.getType())){//跳转探讨界面
			intent.setClass(getActivity(), CommunionDetailActivity.class);
			intent.putExtra("title", "探讨");
			intent.putExtra("id", block.getBlogdd());
		}else if("4".equals(block.getType())){//跳转闲聊界面
			intent.setClass(getActivity(), CommunionDetailActivity.class);
			intent.putExtra("title", "闲聊");
			intent.putExtra("id", block.getBlogdd());
		}else if("5".equals(block.getType())){//跳转炫照界面
			intent.setClass(getActivity(), CommunionDetailActivity.class);
			intent.putExtra("title", "炫照");
			intent.putExtra("id", block.getBlogdd());
		}
		return intent;
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent per tap, so extras from an earlier tap never carry over.
		// A block of a type blockJudge does not know opens nothing.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.home_img1:	
			if (blockJudge(intent, block1).getComponent() != null) startActivity(intent);
			break;
		case R.id.home_img2:	
			if (blockJudge(intent, block2).getComponent() != null) startActivity(intent);
			break;
		case R.id.home_img3:	
			if (blockJudge(intent, block3).getComponent() != null) startActivity(intent);
			break;
		case R.id.home_img4:	
			if (blockJudge(intent, block4).getComponent() != null) startActivity(intent);
			break;
		case R.id.home_img5:	
			if (blockJudge(intent, block5).getComponent() != null) startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	
}
