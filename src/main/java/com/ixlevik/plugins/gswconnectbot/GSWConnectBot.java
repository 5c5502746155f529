/*
 * Exposes native actions to a Cordova web view, where each execute call matches the action name
 * and answers through the callback context. It returns client strings as a JSON object and sends
 * text or raw bytes to the shared Printer instance. It also forwards numbered messages through
 * MessagingHelper, with every string argument UTF-8 encoded and then Base64 encoded without line
 * wraps. No state is kept between calls.
 */
package com.ixlevik.plugins.gswconnectbot;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import printer.driver.core.Printer;

import com.ixlevik.connectbot.ApplicationWithData;
import com.ixlevik.connectbot.service.ClientStrings;
import com.ixlevik.connectbot.service.KeyHelper;
import com.ixlevik.messaging.MessagingHelper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSWConnectBot extends CordovaPlugin {
	public static final String TAG = "GSWConnectBot";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		LOG.d(TAG, "initialize called");
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if("getClientStrings".equals(action)) {
			LOG.d(TAG, String.format("getClientStrings called"));
			Context context = this.webView.getContext();
			ClientStrings clientStrings = new ClientStrings(context, true);
			LinkedHashMap<String, String> strings = clientStrings.getValues();
			JSONObject json = new JSONObject();
			// Keys are copied in the LinkedHashMap's insertion order, though JSONObject itself
			// does not promise to keep that order.
			for(String key : strings.keySet()) {
				json.put(key, strings.get(key));
			}
			callbackContext.success(json);
			return true;
		}

		if("printString".equals(action)) {
			LOG.d(TAG, String.format("printString called"));

			// getString throws JSONException when args is empty, so that case leaves execute as an
			// exception rather than reaching the error callback below.
			String data = args.getString(0);
			if (!data.isEmpty()) {
				Printer printer = Printer.getInstance();
				if (printer != null) {
					printer.printText(data);
					callbackContext.success();
				} else {
					callbackContext.error("Unable to access printer");
				}
			} else {
				callbackContext.error("Expected one non-empty string argument.");
			}
			return true;
		}

		if("printUint8Array".equals(action)) {
			LOG.d(TAG, String.format("printUint8Array called"));
			// The Uint8Array arrives as a JSON object keyed by the index strings "0", "1" and so
			// on, so its length is the key count and each byte is read by its index as a string.
			JSONObject array = args.getJSONObject(0);
			LOG.d(TAG, String.format("printUint8Array size is %d", array.length()));
			if (array.length()> 0)
      {
        byte[] text = new byte[array.length()];
        for (int i = 0; i < array.length(); ++i) {
          // Masking with 0xff keeps the low eight bits; for example 200 becomes the byte -56,
          // which has the same bit pattern 0xC8 that the printer receives.
          text[i] = (byte)(array.getInt(String.valueOf(i)) & 0xff);
        }
        Printer printer = Printer.getInstance();
        if (printer != null) {
          printer.printBytes(text);
          callbackContext.success();
        } else {
          callbackContext.error("Unable to access printer");
        }
      } else {
      	callbackContext.error("Expected one non-empty Uint8 array argument.");
      }
			return true;
		}

		if("sendMessage".equals(action)) {
			int numargs = args.length();
			if (numargs >= 1) {
				int msgid = args.getInt(0);
				// Only ids 5000 to 5999 and 300000 to 399999 pass; for example 4999 or 6000 fail
				// here before any string argument is read.
				if (!((msgid >= 5000 && msgid <= 5999) || (msgid >=300000 && msgid <= 399999))) {
					callbackContext.error("Invalid message id");
					return true;
				}
				// Missing trailing arguments become empty strings, so four payload strings are
				// always passed on, and arguments past the fifth are ignored.
				String arg1 = (numargs > 1 ? args.getString(1) : "");
				String arg2 = (numargs > 2 ? args.getString(2) : "");
				String arg3 = (numargs > 3 ? args.getString(3) : "");
				String arg4 = (numargs > 4 ? args.getString(4) : "");
				if (msgid == 5000) {
					// Id 5000 builds a key event from arg1 as its character string and sends the
					// event's display text with the Nickname preference as a scan message; arg2 to
					// arg4 are not used on this path.
					KeyEvent keyEvent = new KeyEvent(SystemClock.uptimeMillis(), arg1, KeyCharacterMap.VIRTUAL_KEYBOARD, 0);
					String display = KeyHelper.getKeyString(keyEvent.getKeyCode(), keyEvent, true);
					// isScan is fixed at true and only appears in the log line.
					boolean isScan = true;

					Log.d(TAG, String.format("JSON 0x%04X...%s...inScan=%b", keyEvent.getUnicodeChar(), display, isScan));
					MessagingHelper.sendScanMessage(ApplicationWithData.getAppContext(), 5000, Base64.encodeToString(display.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), Base64.encodeToString(preferences.getString("Nickname", "???").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				} else {
					// Other ids send through the web view's context, while the 5000 path uses the
					// application context from ApplicationWithData.
					MessagingHelper.sendMessage(this.webView.getContext(), msgid, Base64.encodeToString(arg1.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), Base64.encodeToString(arg2.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), Base64.encodeToString(arg3.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), Base64.encodeToString(arg4.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				}
				callbackContext.success();
			} else {
				callbackContext.error("Message id must be specified");
			}
			return true;
		}

		return false; // unknown command
	}
}
