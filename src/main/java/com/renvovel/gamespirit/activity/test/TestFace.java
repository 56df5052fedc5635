/*
 * Opens a screen that only inflates the aaa_test_face layout and adds no behaviour of its own.
 */
package com.renvovel.gamespirit.activity.test;

import android.app.Activity;
import android.os.Bundle;

import com.renvovel.gamespirit.R;

public class TestFace extends Activity{

	  @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.aaa_test_face);
	    }
	
}
