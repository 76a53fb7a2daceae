/*
 * Receives push-service callbacks. Binding, tag, message and arrival callbacks only log, while a
 * tapped notification opens the matching detail page. onNotificationClicked expects
 * customContentString to be a JSON object whose "summary" field holds a JSON-encoded Summary. It
 * rebuilds that with Gson and hands it to DetailActivity.
 */
package cn.solsatix.home;

import android.content.Context;
import android.content.Intent;

import cn.solsatix.model.Summary;
import cn.solsatix.util.L;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		L.d(TAG, "onBind() ", appId, " ", userId, " ", channelId, " ",
				requestId);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		L.d(TAG, "onUnbind()");
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		L.d(TAG, "onSetTags()");
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		L.d(TAG, "onDelTags()");
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		L.d(TAG, "onListTags()");
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		L.d(TAG, "onMessage()");
	}

	@Override
	public void onNotificationClicked(Context context, String tittle,
			String description, String customContentString) {
		L.d(TAG, "onNotificationClicked() ", tittle, " ", " ",
				description, " ", customContentString);

		try {
			// A null or malformed payload, a missing "summary" key or a Gson parse error all end
			// in the catch below, so the tap then opens nothing.
			JSONObject customJson = new JSONObject(customContentString);
			Summary summary = new Gson().fromJson(customJson.getString("summary"), Summary.class);
			// Gson returns null for a "null" payload, and in that case nothing is started.
			if(summary != null){
				Intent intent = new Intent(context,DetailActivity.class);
				intent.putExtra(DetailActivity.KEY_SUMMARY, summary);
				// The receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationArrived(Context context, String tittle,
			String description, String customContentString) {
		L.d(TAG, "onNotificationArrived() ", tittle, " ", " ",
				description, " ", customContentString);
	}
}
