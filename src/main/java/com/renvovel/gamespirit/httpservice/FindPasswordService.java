/*
 * Posts an email address to the password-reset endpoint and reports the server's isOK value to the
 * caller's Handler in a message whose what is always 1. obj carries "4" when no body came back,
 * and null when the body is not valid JSON or lacks isOK.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordService {
	public void findPassword(Context context, Handler handler,
			String... param) {
		HttpClienUtil httpClien = new HttpClienUtil(5, 5);
		String updateflag = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// param[0] must be the email address; any further arguments are ignored.
		params.add(new BasicNameValuePair("email", param[0]));// 邮箱
		String urlResult = httpClien.doPost(
				"http://api.example/index.php/site/request-password-reset", params);
		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);
				updateflag = json.getString("isOK");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			updateflag = "4";
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = updateflag;
		handler.sendMessage(msg);
	}
}
