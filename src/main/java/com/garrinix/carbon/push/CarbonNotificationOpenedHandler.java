package com.garrinix.carbon.push;

import android.content.Context;
import android.content.Intent;

import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.utils.Keys;
import com.google.gson.Gson;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It implements {@link OneSignal.NotificationOpenedHandler}
 */
public abstract class CarbonNotificationOpenedHandler<P extends CarbonPushInterface> implements OneSignal.NotificationOpenedHandler {

  private final Context context;
  private final Gson gson;

  public CarbonNotificationOpenedHandler(Context context) {
    this.context = context;
    gson = new Gson();
  }

  @Override
  public void notificationOpened(OSNotificationOpenResult result) {
    JSONObject pushData = result.notification.payload.toJSONObject();
    JSONObject additionalData = result.notification.payload.additionalData;

    // When extra data is present its keys are merged over the payload's keys, so the extra value
    // wins on any shared key.
    if (additionalData != null) pushData = merge(new JSONObject[]{pushData, additionalData});

    // Without extra data the app is simply launched with the raw payload as a string extra; only
    // with extra data is it parsed into P and routed to openMainActivity.
    if (additionalData == null) {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      intent.putExtra(Keys.KEY_PUSH_DATA, pushData.toString());
      context.startActivity(intent);
    } else {
      // The merged JSON is parsed into the subclass's push type, so field names in the payload
      // must match that class.
      final P data = gson.fromJson(pushData.toString(), getPushInterfaceClass());
      openMainActivity(context, data);
    }
  }

  /**
   * Later objects override earlier ones key by key; when both sides hold a JSONObject under the
   * same key, the two are merged recursively instead of replaced; an object over a plain value
   * replaces it. Example: {a:{x:1}} then {a:{y:2}} gives {a:{x:1,y:2}}.
   */
  public static JSONObject merge(JSONObject[] jsonObjects) {
    JSONObject jsonObject = new JSONObject();

    for (JSONObject source : jsonObjects) {

      Iterator<String> keys = toStringArrayList(source.names()).iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        try {
          Object value = source.get(key);

          if (jsonObject.opt(key) instanceof JSONObject && (source.get(key) instanceof JSONObject)) {
            // recursive merge of nested objects
            value = merge(new JSONObject[]{
                    (JSONObject) jsonObject.get(key),
                    (JSONObject) source.get(key)
            });
          }

          jsonObject.put(key, value);

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }

    }

    return jsonObject;
  }

  /**
   * Entries that cannot be read as strings are logged and skipped, so the list may be shorter than
   * the array; a null array (the names of an empty object) gives an empty list.
   */
  public static ArrayList<String> toStringArrayList(JSONArray jsonArray) {
    ArrayList<String> strings = new ArrayList<>();

    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
      try {
        strings.add(jsonArray.getString(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return strings;
  }

  protected abstract Class<P> getPushInterfaceClass();

  protected abstract void openMainActivity(Context context, P pushData);


}
