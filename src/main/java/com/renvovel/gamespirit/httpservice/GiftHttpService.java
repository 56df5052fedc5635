/*
 * Fetches gift data from the server with HTTP GET requests, parses the JSON replies into Gift
 * objects or string maps, and hands the results back on the calling thread. getGift rewrites the
 * local gift table through GiftService and then sends only a bare signal, so its handler has to
 * read the table again. getGiftSearch runs the same list request but keeps the gifts in a list
 * that travels in the message. getGiftDetail sends a single Gift. getCardNum and getCardNumTao
 * return maps directly instead of using a Handler.
 */
package com.renvovel.gamespirit.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovel.gamespirit.entity.Gift;
import com.renvovel.gamespirit.services.GiftService;
import com.renvovel.gamespirit.util.HttpClienUtil;
import com.renvovel.gamespirit.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftHttpService {

	// GiftFragment starts this from onCreateView and again from onResume; one at a time, so the two
	// rewrites of the gift table do not both insert the same gift.
	public static synchronized void getGift(Context context, Handler handler,
			String... givenParams) {
		// Local store that receives the parsed gifts. The server reply decides what ends up in it.
		GiftService gs = new GiftService(context);
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();

		String result = null;
		// At least one vararg is required, because index 0 is read even when the title is empty.
		// An empty title, as judged by StringTools.isEmpty, requests the unfiltered list.
		if (!StringTools.isEmpty(givenParams[0])) {
			params.put("gametitle", givenParams[0]);
			result = httpClien
					.doGet("http://www.app-server.example/index.php/gifts/giftlist",
							params);
		} else {
			result = httpClien
					.doGet("http://www.app-server.example/index.php/gifts/giftlist");
		}
		// An empty reply skips all table work, so the existing rows stay as they are.
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String string = object.getString("result");
				// The table is cleared and refilled only when the reply's result is "1". Any other
				// result leaves the cached gifts untouched.
				if ("1".equals(string)) {
					// Clearing runs before any row is written. From then on, the getGift lookup
					// below matches only rows that deleteTable left behind or rows saved earlier
					// in this loop. If one reply repeats an id, the second copy updates that row
					// instead of inserting it again.
					gs.deleteTable();
					JSONArray jsonArray = object.getJSONArray("giftlist");
					// A missing key in item i throws JSONException and ends the loop. Items 0 to
					// i-1 stay saved, and the what=1 message below is still sent.
					for (int i = 0; i < jsonArray.length(); i++) {
						Gift gift = new Gift();
						// The server "id" is stored as mk and is also the key for the lookup at
						// the end of this iteration.
						gift.setMk(jsonArray.getJSONObject(i).getString("id"));
						gift.setIconurl(jsonArray.getJSONObject(i).getString(
								"iconurl"));
						gift.setType(jsonArray.getJSONObject(i).getString(
								"type"));
						gift.setTitle(jsonArray.getJSONObject(i).getString(
								"title"));
						gift.setContent(jsonArray.getJSONObject(i).getString(
								"content"));
						gift.setTotle(jsonArray.getJSONObject(i).getString(
								"totle"));
						gift.setSendcount(jsonArray.getJSONObject(i).getString(
								"sendcount"));
						gift.setUpdatetime(jsonArray.getJSONObject(i)
								.getString("updatetime"));
						// The reply names this field "state". It is stored through setStatus.
						gift.setStatus(jsonArray.getJSONObject(i).getString(
								"state"));
						Gift g = gs.getGift(jsonArray.getJSONObject(i)
								.getString("id"));
						if (g != null) {
							gs.updateGift(gift);
						} else {
							gs.saveGift(gift);
						}
					}
				}
			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());
				e.printStackTrace();
			}

		}

		// Sent on every path, including an empty reply or a parse error, and it carries no obj.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * Instance method that is not synchronized and never touches the local table. givenParams[0]
	 * must hold the gift id.
	 */
	public void getGiftDetail(Context context, Handler handler,
			String... givenParams) {
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", givenParams[0]);

		String result = null;
		Gift gift = null;
		result = httpClien.doGet(
				"http://www.app-server.example/index.php/gifts/giftcontent",
				params);

		// Here what tells the reply apart: 1 means a non-empty reply and 2 means an empty one.
		// With what=1, obj can still be null. For example, a reply of {"result":"0"} sends what=1
		// and obj=null.
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String string = object.getString("result");
				if ("1".equals(string)) {
					// The gift exists before its fields are read. If a key such as "explain" is
					// missing, the handler receives a partly filled Gift with what=1.
					gift = new Gift();
					gift.setMk(object.getString("id"));
					gift.setIconurl(object.getString("iconurl"));
					gift.setGametitle(object.getString("gametitle"));
					gift.setTitle(object.getString("title"));
					gift.setContent(object.getString("content"));
					gift.setExplain(object.getString("explain"));
					gift.setRemark(object.getString("remark"));
					gift.setTotle(object.getString("totle"));
					gift.setSendcount(object.getString("sendcount"));
					gift.setEndtime(object.getString("endtime"));
					gift.setUpdatetime(object.getString("updatetime"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Message message = new Message();
			message.obj = gift;
			message.what = 1;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.obj = gift;
			message.what = 2;
			handler.sendMessage(message);
		}
	}

	/**
	 * Needs two params, id and then uid. Returns a map with "flag" and, for some flags, "cardnum".
	 */
	public HashMap getCardNum(Context context, String... givenParams) {
		HashMap<String, String> data = new HashMap<String, String>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", givenParams[0]);
		params.put("uid", givenParams[1]);

		String result = null;
		result = httpClien.doGet(
				"http://www.app-server.example/index.php/gifts/getgift", params);
		Log.i("chyy", givenParams[0] + "   " + givenParams[1] + "getCardNum"
				+ result);
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String cardnum = object.getString("flag");
				data.put("flag", cardnum);
				// Flags "2" and "3" carry no card number. Every other flag also reads "cardnum",
				// so {"flag":"1","cardnum":"X"} gives both keys.
				if (!"2".equals(cardnum) && !"3".equals(cardnum)) {
					data.put("cardnum", object.getString("cardnum"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// "4" is set locally to mark an empty reply. If parsing fails instead, the map can
			// come back without any "flag" key.
			data.put("flag", "4");
		}
		return data;
	}

	/**
	 * Only the id is sent. An empty reply maps "cardnum" to "", while a parse error returns an
	 * empty map, so get("cardnum") yields null.
	 */
	public HashMap getCardNumTao(Context context, String... givenParams) {
		HashMap<String, String> data = new HashMap<String, String>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", givenParams[0]);

		String result = null;
		result = httpClien.doGet(
				"http://www.app-server.example/index.php/gifts/findgift", params);

		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String cardnum = object.getString("cardnum");
				data.put("cardnum", cardnum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			data.put("cardnum", "");
		}
		return data;
	}

	/**
	 * Sends the same list request as getGift but only collects the gifts in memory.
	 */
	public void getGiftSearch(Context context, Handler handler,
			String... givenParams) {
		GiftService gs = new GiftService(context);
		List<Gift> gifts = new ArrayList<Gift>();
		HttpClienUtil httpClien = new HttpClienUtil(3, 3);
		Map<String, String> params = new HashMap<String, String>();

		String result = null;
		if (!StringTools.isEmpty(givenParams[0])) {
			params.put("gametitle", givenParams[0]);
			result = httpClien
					.doGet("http://www.app-server.example/index.php/gifts/giftlist",
							params);
		} else {
			result = httpClien
					.doGet("http://www.app-server.example/index.php/gifts/giftlist");
		}

		// The list stays empty for an empty reply or a result other than "1". An error partway
		// through the array keeps the items parsed before it. Either way the handler receives
		// what=1 with the list.
		if (!StringTools.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String string = object.getString("result");
				if ("1".equals(string)) {
					JSONArray jsonArray = object.getJSONArray("giftlist");
					for (int i = 0; i < jsonArray.length(); i++) {
						Gift gift = new Gift();
						gift.setMk(jsonArray.getJSONObject(i).getString("id"));
						gift.setIconurl(jsonArray.getJSONObject(i).getString(
								"iconurl"));
						gift.setType(jsonArray.getJSONObject(i).getString(
								"type"));
						gift.setTitle(jsonArray.getJSONObject(i).getString(
								"title"));
						gift.setContent(jsonArray.getJSONObject(i).getString(
								"content"));
						gift.setTotle(jsonArray.getJSONObject(i).getString(
								"totle"));
						gift.setSendcount(jsonArray.getJSONObject(i).getString(
								"sendcount"));
						gift.setUpdatetime(jsonArray.getJSONObject(i)
								.getString("updatetime"));
						gift.setStatus(jsonArray.getJSONObject(i).getString(
								"state"));
						gifts.add(gift);
					}
				}
			} catch (JSONException e) {
				Log.i("chyy", e.getMessage());
				e.printStackTrace();
			}

		}

		Message message = new Message();
		message.what = 1;
		message.obj = gifts;
		handler.sendMessage(message);
	}

}
