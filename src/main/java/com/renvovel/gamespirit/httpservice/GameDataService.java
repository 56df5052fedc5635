/*
 * Loads one game's data list from the remote API and delivers it to the caller's Handler as
 * GameEval objects, with what always 1. An empty or unreadable response yields an empty list
 * rather than an error code. A parse failure partway through keeps the items already read, so
 * callers cannot tell a failure from an empty result by the message alone.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏资料http处理类
 *
 */
public class GameDataService {
	/**
	 * 获取游戏资料
	 * 
	 * @param context
	 * @param handler
	 * @param param
	 */
	public void getGameDataOne(Context context, Handler handler,
			String... param) {
		List<GameEval> datalist = new ArrayList<GameEval>();

		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		// param holds the game id, uid and data-type id in that order; fewer than three arguments
		// throws ArrayIndexOutOfBoundsException.
		params.put("gameid", param[0]);
		params.put("uid", param[1]);
		params.put("datatype_id", param[2]);

		String urlResult = httpClien.doGet(
				"http://api.example/gamedata/gamelist", params);
		if (!StringTools.isEmpty(urlResult)) {
			try {
				JSONObject json = new JSONObject(urlResult);

				JSONArray jsonarray = json.getJSONArray("gameDataList");
				for (int i = 0; i < jsonarray.length(); i++) {
					GameEval gameEvals = new GameEval();
					// Only Mk, Title, Thumb and Recommend are set from each entry; no other
					// GameEval fields are filled here.
					gameEvals.setMk(jsonarray.getJSONObject(i).getString("id"));
					gameEvals.setTitle(jsonarray.getJSONObject(i).getString(
							"title"));
					gameEvals.setThumb(jsonarray.getJSONObject(i).getString(
							"thumb"));
					gameEvals.setRecommend(jsonarray.getJSONObject(i)
							.getString("recommend"));
					datalist.add(gameEvals);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Message message = new Message();
		message.obj = datalist;
		message.what = 1;
		handler.sendMessage(message);

	}
}
