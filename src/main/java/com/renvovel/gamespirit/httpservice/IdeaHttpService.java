/*
 * Sends user feedback to the server as a POST and reads the app's about text with a GET. subIdea
 * reports the server's integer outcome through a Handler message, while getAbout returns a map
 * directly.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaHttpService {

	/**
	 * givenParams must hold content, contact and uid, in that order.
	 */
	public void subIdea(Context context, Handler handler,
			String... givenParams) {
		List<GameEval> gameEvals = new ArrayList<GameEval>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("content", givenParams[0]));
		parameters.add(new BasicNameValuePair("contact", givenParams[1]));
		parameters.add(new BasicNameValuePair("uid", givenParams[2]));

		String result = null;
		result = httpClien.doPost(
				"http://www.app-server.example/index.php/feedback/create",
				parameters);
		Log.i("chyy", "content  " + givenParams[0] + " contact "
				+ givenParams[1] + " uid " + givenParams[2] + " 意见反馈返回结果"
				+ result);
		// Stays 0 for an empty reply or a parse error. Otherwise it becomes the integer isSuccess,
		// so {"isSuccess":1} sends what=1.
		int statusFlag = 0;
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				statusFlag = object.getInt("isSuccess");
			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());
				e.printStackTrace();
			}
		} else {
			statusFlag = 0;
		}

		Message message = new Message();
		message.what = statusFlag;
		message.obj = gameEvals;
		handler.sendMessage(message);
	}

	/**
	 * An empty reply gives "" for both keys. A parse error can return a map missing one or both
	 * keys, because "title" is stored before "content" is read.
	 */
	public HashMap getAbout() {
		HashMap<String, String> about = new HashMap<String, String>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		String result = null;
		result = httpClien.doGet("http://www.app-server.example/index.php/about/index");

		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject aboutJsob = object.getJSONObject("About");
				about.put("title", aboutJsob.getString("title"));
				about.put("content", aboutJsob.getString("content"));
			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());
				e.printStackTrace();
			}

		} else {
			about.put("title", "");
			about.put("content", "");
		}
		return about;
	}
}
