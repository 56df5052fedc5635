/*
 * Handles account and home-page requests: registration, login and profile update as POSTs, and the
 * home page as a GET. regist and login save the returned user through UserService when their flag
 * is "1". getHomeData caches the home type and timestamps in the "gameSpirit" preferences and the
 * block list through BlockService. Every method ends by sending a Message whose obj is a flag
 * string or a map. Flag "4" is set locally when the reply is empty.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.Block;
import com.renvovel.gamespirit.entity.User;
import com.renvovel.gamespirit.services.BlockService;
import com.renvovel.gamespirit.services.UserService;
import com.renvovel.gamespirit.util.DateUtil;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.renvovel.gamespirit.util.StringTools;
import com.renvovel.gamespirit.util.constant.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService implements Constants {

	/**
	 * givenParams must be username, nickname, password and sex, in that order.
	 */
	public void regist(Context context, Handler handler,
			String... givenParams) {
		UserService us = new UserService(context);
		HttpClienUtil httpClien = new HttpClienUtil(5, 5);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("username", givenParams[0]));
		parameters.add(new BasicNameValuePair("nickname", givenParams[1]));
		parameters.add(new BasicNameValuePair("password", givenParams[2]));
		parameters.add(new BasicNameValuePair("sex", givenParams[3]));

		String result = null;
		result = httpClien.doPost("http://www.app-server.example/index.php/site/signup?",
				parameters);
		String regflag = null;
		// The obj sent below is the server's regflag, "4" for an empty reply, or null when the
		// reply is not JSON or lacks "regflag".
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				regflag = object.getString("regflag");
				if (!StringTools.isEmpty(regflag)) {
					// The user is stored only for regflag "1". Nickname and sex go through
					// StringTools.getUTF8 before saving.
					if (regflag.equals("1")) {
						User user = new User();
						user.setMk(object.getString("uid"));
						user.setPermissionid(object.getString("permissionId"));
						user.setUsername(object.getString("username"));
						user.setNickname(StringTools.getUTF8(object
								.getString("nickname")));
						user.setPassword(object.getString("password"));
						user.setSex(StringTools.getUTF8(object
								.getString("sex")));
						us.saveUser(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		} else {
			regflag = "4";
		}
		Message message = new Message();
		message.what = 0;
		message.obj = regflag;
		handler.sendMessage(message);
	}

	/**
	 * givenParams must be usertype, username, password and imgurl. The usertype saved on the user
	 * comes from this request, not from the reply.
	 */
	public void login(Context context, Handler handler, String... givenParams) {
		UserService us = new UserService(context);
		HttpClienUtil httpClien = new HttpClienUtil(5, 5);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("usertype", givenParams[0]));
		parameters.add(new BasicNameValuePair("username", givenParams[1]));
		parameters.add(new BasicNameValuePair("password", givenParams[2]));
		parameters.add(new BasicNameValuePair("imgurl", givenParams[3]));

		String result = null;
		result = httpClien.doPost(
				"http://www.app-server.example/index.php/site/login", parameters);
		String loginflag = null;
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				loginflag = object.getString("isLogin");
				if (!StringTools.isEmpty(loginflag)) {
					// isLogin is read before the user fields. If a field such as "email" is
					// missing, saveUser is skipped while the handler still receives "1".
					if (loginflag.equals("1")) {
						User user = new User();
						user.setMk(object.getString("uid"));
						user.setUsertype(givenParams[0]);
						user.setPermissionid(object.getString("permissionId"));
						user.setUsername(object.getString("username"));
						user.setNickname(StringTools.getUTF8(object
								.getString("nickname")));
						user.setMobile(object.getString("phone"));
						user.setSex(StringTools.getUTF8(object
								.getString("sex")));
						user.setPhoto(object.getString("pictureurl"));
						user.setProname(object.getString("provinces"));
						user.setCityname(object.getString("city"));
						user.setEmail(object.getString("email"));
						us.getUser(object.getString("username"));
						us.saveUser(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		} else {
			loginflag = "4";
		}
		Message message = new Message();
		message.what = 0;
		message.obj = loginflag;
		handler.sendMessage(message);
	}

	/**
	 * Seven params, from uid through email. Only the server's updateflag is relayed, and nothing
	 * is stored locally.
	 */
	public void updateData(Context context, Handler handler,
			String... givenParams) {
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", givenParams[0]));
		parameters.add(new BasicNameValuePair("updateflag", givenParams[1]));
		parameters.add(new BasicNameValuePair("nickname", givenParams[2]));
		parameters.add(new BasicNameValuePair("sex", givenParams[3]));
		parameters.add(new BasicNameValuePair("provinces", givenParams[4]));
		parameters.add(new BasicNameValuePair("city", givenParams[5]));
		parameters.add(new BasicNameValuePair("email", givenParams[6]));

		String result = null;
		result = httpClien.doPost(
				"http://www.app-server.example/index.php/user/update", parameters);
		String updateflag = null;
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				updateflag = object.getString("updateflag");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		} else {
			// what=2 keeps this reply apart from the what=0 used by regist and login.
			updateflag = "4";
		}
		Message message = new Message();
		message.what = 2;
		message.obj = updateflag;
		handler.sendMessage(message);
	}

	/**
	 * Sends what=1 with a map whose "hometype" is "" when the reply is empty or lacks that key.
	 */
	public void getHomeData(Context context, Handler handler) {
		SharedPreferencesHelper helper = new SharedPreferencesHelper(context,
				"gameSpirit");
		BlockService bs = new BlockService(context);
		HashMap<String, String> datas = new HashMap<String, String>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		String result = null;
		result = httpClien
				.doGet("http://www.app-server.example/index.php/homepage/index");

		String hometype = "";

		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				hometype = object.getString("hometype");
				// The preference writes happen before "blocks" is read. A bad block list therefore
				// still leaves hometype, the cache time and refresh_home stored.
				helper.putValue("hometype", object.getString("hometype"));
				// 保存第一次缓存时间
				String date = DateUtil.dateToString(
						new Date(), "yyyy-MM-dd HH:mm:ss"); 
				
				helper.putValue("centerUpdateTime", date);
				// 保存是否已经缓存过首页数据，false下次不会再缓存
				helper.putValue("refresh_home", "false");
				JSONArray jsonArray = object.getJSONArray("blocks");
				// The block table is cleared only when the new array has entries. An empty
				// "blocks" array keeps the previously cached blocks.
				if (jsonArray.length() > 0) {
					bs.deleteTableData();
					for (int i = 0; i < jsonArray.length(); i++) {
						Block b = new Block();
						b.setMk(jsonArray.getJSONObject(i).getString("bid"));
						b.setHometype(jsonArray.getJSONObject(i).getString(
								"hometype"));
						b.setType(jsonArray.getJSONObject(i).getString("type"));
						b.setBlogdd(jsonArray.getJSONObject(i).getString(
								"data_id"));
						b.setImgurl(jsonArray.getJSONObject(i).getString(
								"imgurl"));
						bs.saveBlock(b);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chyy", e.getMessage());
			}
		}

		datas.put("hometype", hometype);
		Message message = new Message();
		message.what = 1;
		message.obj = datas;
		handler.sendMessage(message);
	}
}
