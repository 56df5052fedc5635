/*
 * Runs a game search GET with the user id and search word. It turns each result into a GameEval
 * holding only id and title, then sends the list with what=1.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHttpService {

	public void getSearchContent(Context context, Handler handler,
			String... givenParams) {
		List<GameEval> gameEvals = new ArrayList<GameEval>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", givenParams[0]);
		params.put("word", givenParams[1]);
		
		String result = null;
		result = httpClien
				.doGet("http://www.app-server.example/index.php/games/search", params);

		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String resultcount = object.getString("resultcount");
				// Any non-empty resultcount, including "0", leads to reading resultList. If "0"
				// comes with no resultList, that read throws and the list stays empty.
				if (!"".equals(resultcount)) {
					JSONArray jsonArray = object.getJSONArray("resultList");
					for (int i = 0; i < jsonArray.length(); i++) {
						GameEval gameEval = new GameEval();
						gameEval.setMk(jsonArray.getJSONObject(i).getString(
								"id"));
						gameEval.setTitle(jsonArray.getJSONObject(i).getString("title"));
						gameEvals.add(gameEval);
					}
				}
			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());
				e.printStackTrace();
			}

		}

		// Sent on every path. The list is empty for an empty reply, and only partly filled if one
		// item lacks "id" or "title".
		Message message = new Message();
		message.what = 1;
		message.obj = gameEvals;
		handler.sendMessage(message);
	}
}
