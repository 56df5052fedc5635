/*
 * Shows the last welcome page. When its entry image is tapped, it stores a "wait_page" value in
 * the "gsConfig" preferences, opens MainActivity and closes the hosting activity. The preferences
 * helper is created in onCreateView and used only by the click listener, so it exists before any
 * tap can happen.
 */
package com.renvovel.gamespirit.fragment.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.activity.MainActivity;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;

public class WelcomeFourFragment extends Fragment {
	private SharedPreferencesHelper sharedPreferencesHelper;
	private View rootView;


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.welcome_four, container, false);
		final ImageView come_in = (ImageView) rootView.findViewById(R.id.come_in);
		sharedPreferencesHelper = new SharedPreferencesHelper(getActivity(), "gsConfig");

		
		come_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is written before navigation starts, so it is stored even though the
				// host activity is finished a few lines later.
				sharedPreferencesHelper.putValue("wait_page", "GameSpirit");
				come_in.setImageResource(R.drawable.come_in_end);
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
				// Finishing the host removes it from the back stack, so Back from MainActivity
				// does not return to the welcome pages.
				getActivity().finish();
				
			}
		});
	    return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
	    super.onStart();
	}
}
