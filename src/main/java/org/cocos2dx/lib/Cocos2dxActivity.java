/*
 * Game Activity that records itself in the static mActivity and creates its Cocos2dxHandler. It
 * then starts the channel SDK in landscape with CHANNEL_APP_ID as the game id. The SDK event
 * receiver is registered before init and removed in onDestroy. The static strings hold the app's
 * ids, keyword and version for other code to read.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

public class Cocos2dxActivity extends Activity {

	public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static String CHANNEL_APP_ID = "123456";
	public static String PELVOVEX_APP_ID = "1001";
	public static String PELVOVEX_CHANNEL_ID = "uc";
	public static String PELVOVEX_KEYWORD = "pelvovex";
	public static String PELVOVEX_VERSION = "1.0.0";

	/**
	 * Static so other classes can reach the activity; each onCreate replaces it with the newest
	 * instance.
	 */
	public static Cocos2dxActivity mActivity = null;
	public Cocos2dxHandler mHandler = null;
	private BPSDKEventReceiver mReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mHandler = new Cocos2dxHandler();

		// 渠道初始化, 成功后开始更新
		mReceiver = new BPSDKEventReceiver();
		// Registering before initSdk lets the receiver see the init result event.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(mReceiver);
		try {
			ParamInfo info = new ParamInfo();
			// parseInt throws on a non-numeric id; the catch then prints it and initSdk is not
			// called.
			info.setGameId(Integer.parseInt(CHANNEL_APP_ID));
			info.setOrientation(UCOrientation.LANDSCAPE);

			SDKParams sdkParams = new SDKParams();
			sdkParams.put("gameParams", info);

			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 游戏界面: 引擎的GL视图(渲染器)不在此重建, 由普通视图代替
	 */
	public void init() {
		setContentView(new View(this));
	}
}
