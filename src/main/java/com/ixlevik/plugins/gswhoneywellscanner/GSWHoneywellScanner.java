/*
 * Bridges an AIDC barcode reader to a Cordova web view. The initialize action creates the
 * AidcManager asynchronously, then builds and claims a reader and registers this plugin as its
 * listener. Until that reader exists, every other action fails with "Not initialized". Reads and
 * failures are pushed to long-lived callbacks saved by listen and softwareTriggerStart. The
 * claimed, triggerEnabled and softwareTrigger flags record the wanted reader state, so onShow can
 * restore it after onHide has released the reader, and onDestroy closes the reader and the
 * manager.
 */
package com.ixlevik.plugins.gswhoneywellscanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSWHoneywellScanner extends CordovaPlugin implements BarcodeReader.BarcodeListener {

	/**
	 * Null until onCreated builds it and again after onDestroy; execute uses it to choose between
	 * reusing a reader and creating one.
	 */
	private BarcodeReader barcodeReader = null;
	private AidcManager manager = null;
	/**
	 * Kept across the asynchronous create so that onCreated can answer the initialize call that
	 * started it.
	 */
	private CallbackContext callbackContextInitialize = null;
	private CallbackContext callbackContextListen = null;
	private CallbackContext callbackContextSoftTrigger = null;
	/**
	 * Records that the app wants the reader claimed; release clears it but onHide does not, so
	 * onShow knows whether to claim again.
	 */
	private boolean claimed = false;
	/**
	 * True means TRIG_CONTROL_MODE should be autoControl and false means disable; onShow reapplies
	 * it.
	 */
	private boolean triggerEnabled = true;
	/**
	 * Set by softwareTriggerStart and cleared by release or by a softwareTriggerStop that finds an
	 * open callback; it routes reads and is reapplied in onShow.
	 */
	private boolean softwareTrigger = false;
	private static final String TAG = "GSWHoneywellScanner";

  /**
   * Sends the error to at most one callback, the software-trigger one if it is open and otherwise
   * the listen one. With keep false that callback is dropped, so a later error falls through to
   * the other one. With neither callback open, the error is discarded.
   */
  private void NotifyError(String error, Boolean shouldKeepCallback) {
    if (callbackContextListen != null || callbackContextSoftTrigger != null) {
      PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, error);
      pluginResult.setKeepCallback(shouldKeepCallback);

      if (callbackContextSoftTrigger != null) {
        callbackContextSoftTrigger.sendPluginResult(pluginResult);

        if (shouldKeepCallback == false) {
          callbackContextSoftTrigger = null;
        }
      } else if (callbackContextListen != null) {
        callbackContextListen.sendPluginResult(pluginResult);

        if (shouldKeepCallback == false) {
          callbackContextListen = null;
        }
      }
    }
  }

	/**
	 * Asks the package manager whether any installed service answers an intent with this action; a
	 * null resolve result means none does.
	 */
	private boolean isServiceAvailable(String service) {
		PackageManager packageManager = cordova.getActivity().getPackageManager();
		Intent intent = new Intent();
		intent.setAction(service);
		ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
		return resolveInfo != null;
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		if (action.equals("initialize")) {
			// A repeat initialize reuses the existing reader: it resets the trigger mode, claims
			// only if not already claimed and answers at once.
			if (barcodeReader != null) {
				try {
					barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
					if (!claimed) {
						barcodeReader.claim();
					}
					triggerEnabled = true;
					claimed = true;
					callbackContext.success();
				} catch (ScannerUnavailableException e) {
					e.printStackTrace();
					callbackContext.error("Scanner unavailable");
				} catch (UnsupportedPropertyException e) {
					callbackContext.error("UnsupportedPropertyException");
				}

				return true;
			}

			// Devices whose lowercased manufacturer string lacks "honeywell" are refused before
			// any service lookup is made.
			if (!Build.MANUFACTURER.toLowerCase().contains("honeywell")) {
				callbackContext.error("Honeywell scanner decode service is unavailable on this device");
				return true;
			}

			if (!isServiceAvailable("com.honeywell.decode.DecodeService")) {
				callbackContext.error("Honeywell scanner decode service was not found on this device");
				return true;
			}

			Context context = cordova.getActivity().getApplicationContext();
			callbackContextInitialize = callbackContext;
			// NO_RESULT with keepCallback holds the JavaScript callback open until onCreated
			// answers it.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContextInitialize.sendPluginResult(pluginResult);
			// create returns before the manager exists, so any action sent before onCreated runs
			// gets "Not initialized".
			AidcManager.create(context, new AidcManager.CreatedCallback() {
				@Override
				public void onCreated(AidcManager aidcManager) {
					manager = aidcManager;
					try {
						barcodeReader = manager.createBarcodeReader();
					} catch (InvalidScannerNameException e) {
						e.printStackTrace();
						if (callbackContextInitialize != null) {
							callbackContextInitialize.error("Invalid scanner name");
						}
					}
					if (barcodeReader != null) {
						try {
							barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
						} catch (UnsupportedPropertyException e) {
							e.printStackTrace();
							if (callbackContextInitialize != null) {
								callbackContextInitialize.error("Unsupported property");
							}
						}
						// Registering this plugin routes each read to onBarcodeEvent and each
						// failure to onFailureEvent.
						barcodeReader.addBarcodeListener(GSWHoneywellScanner.this);
						try {
							barcodeReader.claim();
							if (callbackContextInitialize != null) {
								callbackContextInitialize.success();
							}
							// claimed is set only after claim succeeds, so onShow never reclaims a
							// reader that was never claimed.
							claimed = true;
						} catch (ScannerUnavailableException e) {
							e.printStackTrace();
							if (callbackContextInitialize != null) {
								callbackContextInitialize.error("Scanner unavailable");
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (callbackContextInitialize != null) {
								callbackContextInitialize.error(e.getMessage());
							}
						}
					} else {
						callbackContextInitialize.error("Unable to create barcode reader");
					}
				}
			});
			return true;
		}

		// Each action below needs the reader, so all of them are refused here until onCreated has
		// built it.
		if (barcodeReader == null) {
			callbackContext.error("Not initialized");
			return true;
		}

		if (action.equals("softwareTriggerStart")) {
			try {
				// The trigger is started before the callback is stored, so if it throws, the
				// earlier soft-trigger callback and flag stay as they were.
				barcodeReader.softwareTrigger(true);
				callbackContextSoftTrigger = callbackContext;
				PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContextSoftTrigger.sendPluginResult(pluginResult);
				softwareTrigger = true;
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
				callbackContext.error("ScannerNotClaimedException");
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				callbackContext.error("ScannerUnavailableException");
			}
		} else if (action.equals("softwareTriggerStop")) {
			try {
				barcodeReader.softwareTrigger(false);
				// The saved callback is closed and the flag cleared only when a start callback is
				// open; the stop call's own callback is answered only when an exception is caught.
				if (callbackContextSoftTrigger != null) {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
					// A NO_RESULT sent without keepCallback lets the JavaScript side drop the
					// callback.
					callbackContextSoftTrigger.sendPluginResult(pluginResult);
					callbackContextSoftTrigger = null;
					softwareTrigger = false;
				}
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
				callbackContext.error("ScannerNotClaimedException");
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				callbackContext.error("ScannerUnavailableException");
			}
		} else if (action.equals("listen")) {
			// A new listen replaces any earlier listen callback without sending it a closing
			// result.
			callbackContextListen = callbackContext;
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContextListen.sendPluginResult(pluginResult);
		} else if (action.equals("claim")) {
			try {
				barcodeReader.claim();
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				callbackContext.error("Scanner unavailable");
				return true;
			}
			try {
				barcodeReader.softwareTrigger(false);
				callbackContext.success();
				claimed = true;
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
				callbackContext.error("ScannerNotClaimedException");
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				callbackContext.error("ScannerUnavailableException");
			}
		} else if (action.equals("release")) {
			try {
				// The trigger is stopped while the reader is still claimed, as the reader requires.
				barcodeReader.softwareTrigger(false);
				barcodeReader.release();
				softwareTrigger = false;
				callbackContext.success();
				if (callbackContextListen != null) {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
					callbackContextListen.sendPluginResult(pluginResult);
					callbackContextListen = null;
				}
				if (callbackContextSoftTrigger != null) {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
					callbackContextSoftTrigger.sendPluginResult(pluginResult);
					callbackContextSoftTrigger = null;
				}
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
				callbackContext.error("ScannerNotClaimedException");
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				callbackContext.error("ScannerUnavailableException");
			}
			// claimed is cleared even when release threw, so onShow will not claim the reader
			// again.
			claimed = false;
		} else if ("disableTrigger".equals(action)) {
			Log.d(TAG, "disableTrigger");
			try {
				barcodeReader.setProperty("TRIG_CONTROL_MODE", "disable");
				callbackContext.success();
				// The flag changes only after the property is set, so onShow reapplies the last
				// mode that actually took effect.
				triggerEnabled = false;
			} catch (UnsupportedPropertyException e) {
				callbackContext.error("UnsupportedPropertyException");
			}
		} else if ("enableTrigger".equals(action)) {
			Log.d(TAG, "enableTrigger");
			try {
				barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
				callbackContext.success();
				triggerEnabled = true;
			} catch (UnsupportedPropertyException e) {
				callbackContext.error("UnsupportedPropertyException");
			}
		} else {
			// Returning false tells Cordova the action is unknown.
			return false;
		}
		return true;
	}

	@Override
	public void onBarcodeEvent(BarcodeReadEvent event) {
		// A read goes to the software-trigger callback while that trigger is active and its
		// callback open, otherwise to the listen callback. With neither set, the read is dropped.
		if (callbackContextListen != null || (softwareTrigger && callbackContextSoftTrigger != null)) {
			try {
				// label_type and code_type are always sent as empty strings.
				JSONObject res = new JSONObject();
				res.put("data", event.getBarcodeData());
				res.put("character_set", event.getCharset());
				res.put("code_id", event.getCodeId());
				res.put("aim_id", event.getAimId());
				res.put("timestamp", event.getTimestamp());
				res.put("label_type", "");
				res.put("code_type", "");
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, res);
				// keepCallback lets the same JavaScript callback fire again for each later read.
				pluginResult.setKeepCallback(true);

				if (softwareTrigger && callbackContextSoftTrigger != null) {
					callbackContextSoftTrigger.sendPluginResult(pluginResult);
				} else {
					callbackContextListen.sendPluginResult(pluginResult);
				}
			} catch (JSONException ignore) {
				// ignore
			}
		}
	}

	@Override
	public void onFailureEvent(BarcodeFailureEvent event) {
    // The error keeps its callback open, so one failed scan does not end listening.
    NotifyError("Scan has failed", true);
	}


	@Override
	public void onShow() {
		LOG.d(TAG, String.format("plugin: onShow for %s", preferences.getString("Nickname", "???")));
		// Only a reader the app had claimed is restored: it is claimed again, then the saved
		// software-trigger state and trigger mode are reapplied, so a software scan active before
		// onHide resumes. Any error closes the receiving callback.
		if (barcodeReader != null && claimed) {
			try {
				barcodeReader.claim();
				barcodeReader.softwareTrigger(softwareTrigger);
				barcodeReader.setProperty("TRIG_CONTROL_MODE",triggerEnabled ? "autoControl" : "disable");
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
				NotifyError("ScannerNotClaimedException", false);
			} catch (UnsupportedPropertyException e) {
				e.printStackTrace();
				NotifyError("UnsupportedPropertyException", false);
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				NotifyError("ScannerUnavailableException", false);
			}
		}
	}

	@Override
	public void onHide() {
		if (barcodeReader != null) {
			LOG.d(TAG, String.format("plugin: onHide for %s", preferences.getString("Nickname", "???")));
			// The reader is released while the app is hidden, but claimed stays true so onShow
			// claims it again. The trigger is stopped first, while the reader is still claimed.
			try {
				barcodeReader.softwareTrigger(false);
			} catch (ScannerNotClaimedException e) {
				e.printStackTrace();
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
			}
			barcodeReader.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (barcodeReader != null) {
			// After close the field is nulled, so later actions answer "Not initialized" instead
			// of using the closed reader.
			barcodeReader.close();
			barcodeReader = null;
		}
		if (manager != null) {
			manager.close();
		}
	}
}
