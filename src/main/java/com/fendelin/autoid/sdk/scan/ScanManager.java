/*
 * Connects to a remote scanner service and exposes a synchronized client API for reading barcodes
 * and for loading or saving decoder settings. createScanManager only starts the connection. When
 * the connection reports a state change, the service handle is stored in mService and handed to
 * the get, set and check helpers. Until that happens isEnabled is false, and every instance call
 * other than isEnabled returns early with NOT_PERMIT, false or nothing. Client DataListeners are
 * wrapped in binder stubs; the stubs are registered with the service and repost each decode result
 * onto a Handler. Each getConfig overload fills the caller's object in place, and each setConfig
 * overload except the CodeType one validates before saving and records the names of failing
 * parameters.
 */
package com.fendelin.autoid.sdk.scan;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.fendelin.autoid.sdk.SdkStatus;
import com.fendelin.autoid.sdk.scan.scanparams.CodeType;
import com.fendelin.autoid.sdk.scan.scanparams.DataFormat;
import com.fendelin.autoid.sdk.scan.scanparams.DataOutput;
import com.fendelin.autoid.sdk.scan.scanparams.ScanParams;
import com.fendelin.autoid.sdk.scan.scanparams.UserFeedback;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.CodabarNw7;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Code128;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Code39;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Code93;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.CompositeGs1_128;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Coop2Of5;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Datamatrix;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Gs1Databar;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Industrial2Of5;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Itf;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Pdf417;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.Postal;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.QrCode;
import com.fendelin.autoid.sdk.scan.scanparams.codeParams.UpcEanJan;
import com.fendelin.autoid.sdk.scan.util.IScanManagerConnection;
import com.fendelin.autoid.sdk.scan.util.ScanManagerCheckUtil;
import com.fendelin.autoid.sdk.scan.util.ScanManagerGetUtil;
import com.fendelin.autoid.sdk.scan.util.ScanManagerServiceConnection;
import com.fendelin.autoid.sdk.scan.util.ScanManagerSetUtil;

import java.util.ArrayList;

/**
 *
 * デコーダ設定クラス.
 * バーコードの設定変更や読み取り結果を取得するためのController
 *
 */
public class ScanManager {
	private static final String TAG = "ScanManager";

	/**
	 * 読み取り時の動作結果を取得するためのListener
	 *
	 */
	public interface DataListener {
		/**
		 * Runs on the thread whose Looper backs the wrapping stub's Handler, which is the thread
		 * that called addDataListener, not the binder thread the service calls in on.
		 */
		void onDataReceived(DecodeResult result);
	}

	/**
	 * Receives state changes from mConnect. On each one it reads the connection's current service
	 * handle, which decides what isEnabled reports, and passes that same handle to the three
	 * helpers so they talk to the service ScanManager uses.
	 */
	private class ServiceConnectionHandler implements IScanManagerConnection.OnStateChangeListener {

		@Override
		public void onStateChange() {
			// The handle is fetched again on every change rather than cached, so each change
			// replaces the previous one.
			mService = mConnect.getService();
			notifyStateChanged(mService);
		}

	}

	/**
	 * Binder-side listener created for one client DataListener. The service only ever sees this
	 * stub, never the client object, so registration bookkeeping is kept in terms of stubs.
	 */
	private class ScanManagerServiceListenerStub extends IScanManagerServiceDataListener.Stub {
		private final DataListener mClientListener;
		private final Handler mHandler;

		ScanManagerServiceListenerStub(DataListener clientListener) {
			mClientListener = clientListener;
			// The no-argument Handler constructor binds to the Looper of the constructing thread,
			// the caller of addDataListener, and throws a RuntimeException on a thread that has no
			// Looper.
			mHandler = new Handler();
		}


		/**
		 * Compares by identity, not equals, so two distinct but equal listener objects count as
		 * separate registrations. A null argument matches a stub that wraps null.
		 */
		boolean isContain(DataListener clientListener) {
			return mClientListener == clientListener;
		}

		@Override
		public void onDataReceived(final DecodeResult result) throws RemoteException {
			// Called by the service on a binder thread. A stub wrapping a null client listener
			// drops every result it receives.
			if (mClientListener == null) {
				return;
			}
			// Posting moves the client callback onto the Handler's thread. It therefore runs
			// later, after this binder call has already returned to the service.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mClientListener.onDataReceived(result);
				}
			});

		}
	}

	/**
	 * Stubs currently registered with the service, in the order they were accepted. Every method
	 * that reads or changes this list is synchronized or is called only from synchronized methods,
	 * so access is guarded by the ScanManager lock.
	 */
	private final ArrayList<ScanManagerServiceListenerStub> mServiceListenerArray =
			new ArrayList<ScanManagerServiceListenerStub>();

	/**
	 * Created in initialize. Its listener is the only path that assigns mService.
	 */
	private IScanManagerConnection mConnect;

	/**
	 * Null until the connection reports a service. isEnabled is nothing more than this null check.
	 */
	private IScanManagerService mService;

	/**
	 * Names of the parameters rejected by the most recent validating setConfig call. Each such
	 * call replaces the whole list rather than appending to it; the list starts empty.
	 */
	private ArrayList<String> mSettingErrorParam = new ArrayList<String>();

	/**
	 * All three helpers receive the same handle through notifyStateChanged. ScanManager only calls
	 * them after isEnabled has returned true.
	 */
	private final ScanManagerGetUtil mGetUtil = new ScanManagerGetUtil();
	private final ScanManagerSetUtil mSetUtil = new ScanManagerSetUtil();
	private final ScanManagerCheckUtil mCheckUtil = new ScanManagerCheckUtil();

	/**
	 * Private, so an instance can only come from createScanManager.
	 */
	private ScanManager() {
	}

	/**
	 * ScanManagerを生成
	 *
	 *
	 * @param context	アプリケーションコンテキスト
	 * @return	作成したScanManagerのインスタンス
	 */
	public static ScanManager createScanManager(Context context) {
		// A manager returned here is not yet usable. initialize only starts the connection, and
		// isEnabled stays false until the connection listener delivers a service. Null is returned
		// only when initialize reports a failure, which in this code happens only for a null
		// context.
		ScanManager sManager = new ScanManager();
		if (sManager.initialize(context) != SdkStatus.SUCCESS) {
			return null;
		}
		return sManager;
	}

	/**
	 * Linear search by identity through isContain. Returns -1 when the listener was never
	 * registered or the service rejected its registration. For example, with stubs for listeners
	 * [A, B], passing B returns 1.
	 */
	private int getListenerIndex(DataListener clientListener) {
		for (int i = 0; i < mServiceListenerArray.size(); i++) {
			if (mServiceListenerArray.get(i).isContain(clientListener)) {
				return i;
			}
		}
		return -1;
	}

	private SdkStatus initialize(Context context) {
		// The context is only null-checked; it is not passed on to the connection.
		if (context == null) {
			return SdkStatus.FAIL;
		}

		//接続開始
		mConnect = new ScanManagerServiceConnection();
		// Attaching the listener before initialize means a state change reported at any point
		// after that, even during initialize, reaches ServiceConnectionHandler.
		mConnect.setListener(new ServiceConnectionHandler());
		mConnect.initialize();

		return SdkStatus.SUCCESS;
	}

	private void notifyStateChanged(IScanManagerService service) {
		// Keeps each helper pointed at the handle that was just stored in mService.
		mGetUtil.setService(service);
		mSetUtil.setService(service);
		mCheckUtil.setService(service);
	}

	/**
	 * バーコードの読み取り結果を取得するためのDataListenerを設定
	 *
	 * @param dataListener 設定するDataListener
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus addDataListener(DataListener dataListener) {
		// Steps in order: refuse when disconnected; return ALREADY_EXIST for a listener that is
		// already registered, before any remote call; wrap the listener in a new stub; register
		// the stub remotely; keep it only on SUCCESS. A RemoteException becomes FAIL.
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		int idx = getListenerIndex(dataListener);
		if (idx >= 0) {
			return SdkStatus.ALREADY_EXIST;
		}
		// Creating the stub here, on the caller's thread, fixes the thread on which this listener
		// will receive results.
		ScanManagerServiceListenerStub listener = new ScanManagerServiceListenerStub(dataListener);
		try {
			int statusInt = mService.addDataListener(listener);
			// The service answers with an int code, and fromInt converts it to the SdkStatus
			// returned to the caller. A rejected stub is dropped, so calling again with the same
			// listener is not treated as a duplicate.
			SdkStatus status = SdkStatus.fromInt(statusInt);
			// The stub is kept only when the service accepted it; removeDataListener needs this same
			// stub object.
			if (status == SdkStatus.SUCCESS) mServiceListenerArray.add(listener);
			Log.d(TAG, "addDataListener listener num = " + String.valueOf(mServiceListenerArray.size()));
			return status;
		} catch (RemoteException ex) {
			ex.printStackTrace();
			return SdkStatus.FAIL;
		}
	}

	/**
	 * 本体に保存されている設定をScanParamsに格納して返す
	 *
	 * @param scanParams 格納するScanParams
	 * @return SdkStatus値
     */
	public synchronized SdkStatus getConfig(ScanParams scanParams) {
		// Whatever causes mGetUtil to return false, the caller sees INVALID_PARAM. On success
		// scanParams has been filled in place.
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getScanParams(scanParams);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Returns the stored list itself, not a copy. A later validating setConfig replaces the field,
	 * so a reference obtained earlier keeps showing the older result.
	 */
	protected synchronized ArrayList<String> getLastSetParamFailedList() {
		return mSettingErrorParam;
	}

	/**
	 * サービスに接続中かを判断
	 *
	 * @return 接続状態
	 */
	public boolean isEnabled() {
		// Not synchronized. It reads the field directly, so it can be called while another thread
		// holds the ScanManager lock.
		return (mService != null);
	}

	/**
	 * デコード中かどうかを取得する
	 *
	 * @return デコード中かどうか
	 */
	public synchronized boolean isReading() {
		// False covers three cases alike: disconnected, remote error, and not currently reading.
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return false;
		}
		try {
			return mService.isReading();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * スキャンをロック
	 * startRead()によるトリガーでデコードが開始されなくなる
	 *
	 * @return デコードが開始されなくなったかどうか
	 */
	public synchronized boolean lockScanner() {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return false;
		}

		try {
			// Any negative code from lockTrigger means failure, and zero or above means success.
			// For example, -1 gives false and 0 gives true.
			int code = mService.lockTrigger();
			if (code < 0) return false;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * ScanManagerを解放してサービスから切断
	 *
     */
	public synchronized void releaseScanManager() {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return;
		}

		//接続解除
		unlockScanner();
		mConnect.releaseService();
		// Detaching the listener stops later connection state changes from reaching
		// ServiceConnectionHandler, so mService and the helpers are no longer updated from this
		// connection.
		mConnect.setListener(null);
		return;
	}

	/**
	 * バーコードの読み取り結果を解放するためのDataListenerを設定
	 *
	 * @param dataListener 解放するDataListener
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus removeDataListener(DataListener dataListener) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		int idx = getListenerIndex(dataListener);
		// An unknown listener is rejected with INVALID_PARAM without making any remote call.
		if (idx < 0) {
			Log.d(TAG, "Invalid param in removeDataListener.");
			return SdkStatus.INVALID_PARAM;
		}
		ScanManagerServiceListenerStub listener = mServiceListenerArray.get(idx);
		try {
				int statusInt = mService.removeDataListener(listener);
				SdkStatus status = SdkStatus.fromInt(statusInt);
				// The stub is removed locally whatever status the service returns. The caller
				// still gets that status, but only a RemoteException leaves the listener
				// registered here.
				mServiceListenerArray.remove(idx);
				Log.d(TAG, "removeDataListener listener num = " + String.valueOf(mServiceListenerArray.size()));
				return status;
		} catch (RemoteException ex) {
			ex.printStackTrace();
			return SdkStatus.FAIL;
		}
	}

	/**
	 * 設定を本体に保存する
	 *
	 * @param scanParams 保存する設定内容
	 * @return SdkStatus値
     */
	public synchronized SdkStatus setConfig(ScanParams scanParams) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// checkScanParams returns the names of failing parameters. If any are present,
		// INVALID_PARAM is returned and nothing is sent. For example, one bad field gives a list
		// of size 1 and mSetUtil is never called.
		mSettingErrorParam = mCheckUtil.checkScanParams(scanParams);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		// When the check passes, the helper's own SdkStatus is returned unchanged.
		return mSetUtil.setScanParams(scanParams);
	}

	/**
	 * 指定されたデコーダーを読み取るように指示する。
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus startRead() {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}

		try {
			// The int result of read() is converted with fromInt, just as the listener calls do.
			int statusInt = mService.read();
			return SdkStatus.fromInt(statusInt);
		} catch (RemoteException e) {
			e.printStackTrace();
			return SdkStatus.FAIL;
		}
	}


	/**
	 * バーコードの読み取りを中断する。
	 *
     */
	public synchronized void stopRead() {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return;
		}

		try {
			// Nothing is returned to the caller and a RemoteException is only printed, so the
			// caller cannot tell whether reading stopped.
			mService.cancelRead();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * スキャンのロックを解除
	 * startRead()によるトリガーでデコードを開始できるようになる
	 *
	 * @return デコードが開始できるようになったかどうか
	 */
	public synchronized boolean unlockScanner() {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return false;
		}
		try {
			// Uses the same convention as lockTrigger: a negative code gives false, zero or above
			// gives true.
			int code = mService.unlockTrigger();
			if (code < 0) return false;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//CodeType

	/**
	 * 本体に保存されているコードタイプ(デコーダ)動作設定をScanParams格納して返す
	 *
	 * @param parameter コードタイプ(デコーダ)動作設定が格納されるScanParams内CodeTypeクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(CodeType parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// Fills the CodeType object in place. A false from the helper becomes INVALID_PARAM.
		boolean ret = mGetUtil.getCodeType(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体にコードタイプ(デコーダ)の動作設定を保存する
	 *
	 * @param parameter 設定内容(ScanParams内CodeTypeクラス)
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus setConfig(CodeType parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// Unlike the other setConfig overloads there is no check step here, so mSettingErrorParam
		// keeps the result of the previous validating call.
		return mSetUtil.setCodeType(parameter);
	}

	//CodeParams

	/**
	 * 本体に保存されているUPC/EAN/JAN 動作設定をScanParams格納して返す
	 *
	 * @param parameter UPC/EAN/JAN 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(UpcEanJan parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsUpcEanJan(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されているUPC/EAN/JAN 動作設定を保存する
	 *
	 * @param parameter 設定内容(ScanParams内CodeParamsクラス)
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus setConfig(UpcEanJan parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// The same validate-then-save sequence as setConfig(ScanParams), limited to the
		// UPC/EAN/JAN parameters. A non-empty failure list stops the call before anything is
		// saved.
		mSettingErrorParam = mCheckUtil.checkCodeParamsUpcEanJan(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsUpcEanJan(parameter);
	}

	/**
	 * 本体に保存されているCode128 動作設定をScanParams格納して返す
	 *
	 * @param parameter Code128 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Code128 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// Fills the Code128 object in place from the service through mGetUtil.
		boolean ret = mGetUtil.getCodeParamsCode128(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されているCode39 動作設定をScanParams格納して返す
	 *
	 * @param parameter Code39 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Code39 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsCode39(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Validates the Code128 settings and saves only when no parameter fails. The failing names
	 * replace mSettingErrorParam either way.
	 */
	public synchronized SdkStatus setConfig(Code128 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCode128(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCode128(parameter);
	}

	/**
	 * 本体に保存されているITF 動作設定をScanParams格納して返す
	 *
	 * @param parameter ITF 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Itf parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsItf(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Fills the Gs1Databar object in place. A false from the helper becomes INVALID_PARAM.
	 */
	public synchronized SdkStatus getConfig(Gs1Databar parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsGs1Databar(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Code39 settings go through the checker first. An empty failure list is the only case that
	 * reaches mSetUtil.
	 */
	public synchronized SdkStatus setConfig(Code39 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCode39(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCode39(parameter);
	}

	/**
	 * 本体に保存されているDatamatrix 動作設定をScanParams格納して返す
	 *
	 * @param parameter Datamatrix 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Datamatrix parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsDatamatrix(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されているQR code 動作設定をScanParams格納して返す
	 *
	 * @param parameter QR code 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(QrCode parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsQrCode(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Validates ITF settings before saving. Even a successful call resets mSettingErrorParam to
	 * the checker's empty result.
	 */
	public synchronized SdkStatus setConfig(Itf parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsItf(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsItf(parameter);
	}

	/**
	 * 本体に保存されているPDF417 動作設定をScanParams格納して返す
	 *
	 * @param parameter PDF417 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Pdf417 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsPdf417(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Gs1Databar settings are checked, then saved only if the checker reports no failing names.
	 */
	public synchronized SdkStatus setConfig(Gs1Databar parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsGs1Databar(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsGs1Databar(parameter);
	}

	/**
	 * 本体に保存されているインダストリ2/5 動作設定をScanParams格納して返す
	 *
	 * @param parameter インダストリ2/5 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Industrial2Of5 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsIndustrial2Of5(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されているcodabar/NW-7 動作設定をScanParams格納して返す
	 *
	 * @param parameter codabar/NW-7 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(CodabarNw7 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsCodabarNw7(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Datamatrix settings follow the same check-then-save order. On a rejection the caller reads
	 * the reasons through getLastSetParamFailedList.
	 */
	public synchronized SdkStatus setConfig(Datamatrix parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsDatamatrix(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsDatamatrix(parameter);
	}

	/**
	 * 本体に保存されているcoop2/of5 動作設定をScanParams格納して返す
	 *
	 * @param parameter coop2/of5 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Coop2Of5 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsCoop2Of5(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されているcode93 動作設定をScanParams格納して返す
	 *
	 * @param parameter code93 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Code93 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsCode93(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * The overload is chosen from the argument's compile-time type, so a QrCode argument lands
	 * here rather than in the whole-set ScanParams overload.
	 */
	public synchronized SdkStatus setConfig(QrCode parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsQrCode(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsQrCode(parameter);
	}

	/**
	 * 本体に保存されているComposite GS1_128 動作設定をScanParams格納して返す
	 *
	 * @param parameter Composite GS1_128 動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(CompositeGs1_128 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getCodeParamsCompositeGs1_128(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * 本体に保存されている郵便動作設定をScanParams格納して返す
	 *
	 * @param parameter 郵便動作設定が格納されるScanParams内CodeParamsクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(Postal parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// Fills the Postal object in place. A false from the helper becomes INVALID_PARAM.
		boolean ret = mGetUtil.getCodeParamsPostal(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * PDF417 settings are validated, and the set helper's status is returned only when validation
	 * finds nothing.
	 */
	public synchronized SdkStatus setConfig(Pdf417 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsPdf417(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsPdf417(parameter);
	}

	//DataFormat

	/**
	 * 本体に保存されているデータフォーマット動作設定をScanParams格納して返す
	 *
	 * @param parameter データフォーマット動作設定が格納されるScanParams内DataFormatクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(DataFormat parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getDataFormat(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Industrial 2 of 5 settings are checked before saving. A failing parameter yields
	 * INVALID_PARAM without any call to mSetUtil.
	 */
	public synchronized SdkStatus setConfig(Industrial2Of5 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsIndustrial2Of5(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsIndustrial2Of5(parameter);
	}

	//DataOutput

	/**
	 * 本体に保存されているデータの出力先動作設定をScanParams格納して返す
	 *
	 * @param parameter データの出力先動作設定が格納されるScanParams内DataOutputクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(DataOutput parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// Fills the DataOutput object in place. A false from the helper becomes INVALID_PARAM.
		boolean ret = mGetUtil.getDataOutput(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	//UserFeedback

	/**
	 * 本体に保存されているユーザーに対するフィードバック動作動作設定をScanParams格納して返す
	 *
	 * @param parameter ユーザーに対するフィードバック動作動作設定が格納されるScanParams内UserFeedbackクラス
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus getConfig(UserFeedback parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		boolean ret = mGetUtil.getUserFeedback(parameter);
		return (ret) ? SdkStatus.SUCCESS : SdkStatus.INVALID_PARAM;
	}

	/**
	 * Codabar/NW-7 settings are checked, and the failing names are stored for
	 * getLastSetParamFailedList.
	 */
	public synchronized SdkStatus setConfig(CodabarNw7 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCodabarNw7(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCodabarNw7(parameter);
	}

	/**
	 * Coop 2 of 5 settings are saved only after the checker returns an empty list.
	 */
	public synchronized SdkStatus setConfig(Coop2Of5 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCoop2Of5(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCoop2Of5(parameter);
	}

	/**
	 * Code93 settings use the same validation gate as the other per-code overloads.
	 */
	public synchronized SdkStatus setConfig(Code93 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCode93(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCode93(parameter);
	}

	/**
	 * Composite GS1-128 settings are validated before the set helper is called.
	 */
	public synchronized SdkStatus setConfig(CompositeGs1_128 parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsCompositeGs1_128(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsCompositeGs1_128(parameter);
	}

	/**
	 * Postal settings are checked, and rejected input returns INVALID_PARAM before anything is
	 * saved.
	 */
	public synchronized SdkStatus setConfig(Postal parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkCodeParamsPostal(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setCodeParamsPostal(parameter);
	}

	/**
	 * Data format settings are validated, then saved. The result of the check replaces
	 * mSettingErrorParam.
	 */
	public synchronized SdkStatus setConfig(DataFormat parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkDataFormat(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setDataFormat(parameter);
	}

	/**
	 * Data output settings are only saved when checkDataOutput reports no failing parameter.
	 */
	public synchronized SdkStatus setConfig(DataOutput parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		mSettingErrorParam = mCheckUtil.checkDataOutput(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setDataOutput(parameter);
	}

	/**
	 * 本体にユーザーに対するフィードバックを保存する
	 *
	 * @param parameter 設定内容(ScanParams内UserFeedbackクラス)
	 *
	 * @return SdkStatus値
	 */
	public synchronized SdkStatus setConfig(UserFeedback parameter) {
		if (!isEnabled()) {
			Log.d(TAG, "ScanManager is not available.");
			return SdkStatus.NOT_PERMIT;
		}
		// User feedback settings pass through the checker first. The set helper's status is
		// returned only when no parameter fails.
		mSettingErrorParam = mCheckUtil.checkUserFeedback(parameter);
		if (mSettingErrorParam.size() > 0) return SdkStatus.INVALID_PARAM;
		return mSetUtil.setUserFeedback(parameter);
	}
}
