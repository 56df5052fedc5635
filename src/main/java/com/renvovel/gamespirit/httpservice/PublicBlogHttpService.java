/*
 * Posts a new community entry with seven form fields and relays the server's issuccess string to
 * the handler with what=1. When issuccess is "1", it stores the returned entry id in the
 * "gameSpirit" preferences under "pub_blog_id".
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicBlogHttpService {

	/**
	 * givenParams must be uid, author, game_id, type, title, content and imglist, in that order.
	 */
	public void publicBlog(Context context, Handler handler,
			String... givenParams) {
		SharedPreferencesHelper helper = new SharedPreferencesHelper(context,
				"gameSpirit");
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", givenParams[0]));
		parameters.add(new BasicNameValuePair("author", givenParams[1]));
		
		parameters.add(new BasicNameValuePair("game_id", givenParams[2]));
		parameters.add(new BasicNameValuePair("type", givenParams[3]));
		parameters.add(new BasicNameValuePair("title", givenParams[4]));
		parameters.add(new BasicNameValuePair("content", givenParams[5]));
		parameters.add(new BasicNameValuePair("imglist", givenParams[6]));

		String result = null;
		// The value sent in obj can be the server's issuccess, "" for an empty reply, or this "0"
		// if the reply cannot be parsed before issuccess is read.
		String issuccess = "0";
		result = httpClien.doPost(
				"http://www.app-server.example/index.php/communities/createcontent", parameters);
		Log.i("chyy", "uid " + givenParams[0] + " author " + givenParams[1] + " game_id "+ givenParams[2] +" type "+ givenParams[3] + " title " + givenParams[4] + " imglisg "+givenParams[6]+" 返回结果 " + result);
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				issuccess = object.getString("issuccess");
				// 发布日记ID
				if("1".equals(issuccess)){
					// When "id" is missing here, JSONException is thrown after issuccess is
					// already "1". The handler then gets "1", but no id is stored.
					helper.putValue("pub_blog_id", object.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		} else {
			issuccess = "";
		}
		Message message = new Message();
		message.what = 1;
		message.obj = issuccess;
		handler.sendMessage(message);
	}
}
