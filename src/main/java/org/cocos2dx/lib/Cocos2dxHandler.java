/*
 * Routes numbered messages from the game to Android-side work: dialogs, opening links and apps,
 * WeChat share and login, two payment flows, a channel SDK, push alias setup, and a self-update of
 * the native engine library. handleMessage switches on msg.what and reads its payload from msg.obj
 * or msg.arg1. Work that needs the network runs on a new Thread, which reports back by calling
 * sendMessage on this same handler, so the follow-up step runs on the handler's looper thread.
 * Order details live in static fields that read_order writes and the pay paths then read. The
 * native library is loaded only after an update check reports success.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.pelvovex.ui.Dialog.BPMessageDialog;
import cn.pelvovex.ui.Dialog.OnBtnClickListener;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance both receives the game's requests and gets the worker threads' follow-up messages,
 * so every dialog and activity launch happens on the thread whose looper this handler is bound to.
 */
public class Cocos2dxHandler extends Handler {

	/**
	 * Values for msg.what; each one maps to one method in handleMessage, and any value not listed
	 * there is ignored.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_SHOW_MESSAGEBOX = 3;
	public static final int HANDLER_OPEN_URL = 4;
	public static final int HANDLER_SHOW_URL = 5;
	public static final int HANDLER_RUN_URL = 9;
	public static final int HANDLER_WECHATSHARE = 12;
	public static final int HANDLER_WECHATSHARE_IMAGE = 13;
	public static final int HANDLER_WECHATAUTH = 14;
	public static final int HANDLER_CHANNEL_PAY = 15;
	public static final int HANDLER_CHANNEL_INIT = 16;
	public static final int HANDLER_CHANNEL_LOGIN = 17;
	public static final int HANDLER_CHANNEL_LOGOUT = 18;
	public static final int HANDLER_WECHATSHARE_PROGRAM = 19;
	public static final int HANDLER_UPDATE_PROGRESS = 20;
	public static final int HANDLER_WEIXINPAY = 25;
	public static final int HANDLER_ALIPAY = 24;
	public static final int HANDLER_UMENG_INIT = 26;
	public static final int HANDLER_UPDATE = 27;
	public static final int HANDLER_UPDATE_FAIL = 28;
	public static final int HANDLER_UPDATE_SUCCESS = 29;

	/**
	 * Follow-up codes that the weixin_pay worker sends back to itself, one for each value of
	 * "type" in the server reply (1, 2, 3) and one for failure.
	 */
	public static final int HANDLER_SELECT_WEIXINPAY_NATIVE = 101;
	public static final int HANDLER_SELECT_WEIXINPAY_HEEPAY = 102;
	public static final int HANDLER_SELECT_WEIXINPAY_H5 = 103;
	public static final int HANDLER_SELECT_WEIXINPAY_FAIL = 104;

	/**
	 * Alipay follow-up codes, chosen by the ali_pay worker in the same way as the 10x codes for
	 * WeChat.
	 */
	public static final int HANDLER_SELECT_ALIPAY_NATIVE = 201;
	public static final int HANDLER_SELECT_ALIPAY_HEEPAY = 202;
	public static final int HANDLER_SELECT_ALIPAY_H5 = 203;
	public static final int HANDLER_SELECT_ALIPAY_FAIL = 204;

	/**
	 * Order state shared across calls: read_order overwrites it on each pay request, and the pay
	 * threads and channel_pay read it when they build their requests.
	 */
	public static String sstr_bp_orderid = "";
	public static String sstr_bp_productid = "";
	public static String sstr_bp_productname = "";
	public static int sint_bp_price = 0;
	public static int sint_bp_userid = 0;
	public static int sint_bp_param = 0;

	/**
	 * The WeChat and Alipay sets use the same numbers 1, 2 and 4, so a stored sint_bp_method value
	 * only has meaning together with sint_paytype (1 for WeChat, 2 for Alipay, as weixin_pay and
	 * ali_pay set it).
	 */
	public static final int METHOD_WECHATPAY_NATIVE = 1;
	public static final int METHOD_WECHATPAY_HEEPAY = 2;
	public static final int METHOD_WECHATPAY_H5 = 4;
	public static final int METHOD_ALIPAY_NATIVE = 1;
	public static final int METHOD_ALIPAY_HEEPAY = 2;
	public static final int METHOD_ALIPAY_H5 = 4;

	/**
	 * Set by weixin_pay and ali_pay from method_wechat_pay and method_ali_pay, which both return 0
	 * here, so the pay requests send method=0.
	 */
	public static int sint_bp_method = 0;
	public static int sint_paytype = 0;

	/**
	 * Static so that System.load in so_update_success runs once per process, even if the retry
	 * paths report success again.
	 */
	public static boolean mSoLoaded = false;

    /**
     * Reason codes carried in msg.arg1 of HANDLER_UPDATE_FAIL; so_update_fail picks the dialog
     * text and buttons from this value.
     */
    public static final int CODE_UPDATE_SUCCESS = 0;
    public static final int CODE_UPDATE_NET_FAIL = 1;
    public static final int CODE_UPDATE_IO_FAIL = 2;
    public static final int CODE_UPDATE_DATA_FAIL = 3;
    public static final int CODE_UPDATE_UNKNOWN_FAIL = 4;

    /**
	 * 对话框信息
	 */
	public static class DialogMessage {
		/**
		 * The constructor stores its title argument here, under this field name.
		 */
		public String titile;
		public String message;
		public DialogMessage(String title, String message) {
			titile = title;
			this.message = message;
		}
	}

	/**
	 * 输入框对话框信息
	 */
	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		/**
		 * Holds the six values that showEditBoxDialog passes unchanged to the
		 * Cocos2dxEditBoxDialog constructor.
		 */
		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	/**
	 * Runs on the looper thread of this handler, so each case may touch UI. The worker threads in
	 * this class depend on that and post their results here instead of touching views directly.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_SHOW_MESSAGEBOX:
			show_messagebox(msg);
			break;
		case HANDLER_OPEN_URL:
			open_url(msg);
			break;
		case HANDLER_SHOW_URL:
			show_url(msg);
			break;
		case HANDLER_RUN_URL:
			run_url(msg);
			break;
		case HANDLER_WECHATSHARE:
			wechatshare(msg);
			break;
		case HANDLER_WECHATSHARE_IMAGE:
			wechatshare_image(msg);
			break;
		case HANDLER_WECHATAUTH:
			wechatauth(msg);
			break;
		case HANDLER_WEIXINPAY:
			weixin_pay(msg);
			break;
		case HANDLER_SELECT_WEIXINPAY_NATIVE:
			weixin_pay_native(msg);
			break;
		case HANDLER_SELECT_WEIXINPAY_HEEPAY:
			weixin_pay_heepay(msg);
			break;
		case HANDLER_SELECT_WEIXINPAY_H5:
			weixin_pay_h5(msg);
			break;
		case HANDLER_SELECT_WEIXINPAY_FAIL:
			weixin_pay_fail(msg);
			break;
		case HANDLER_ALIPAY:
			ali_pay(msg);
			break;
		case HANDLER_SELECT_ALIPAY_NATIVE:
			ali_pay_native(msg);
			break;
		case HANDLER_SELECT_ALIPAY_HEEPAY:
			ali_pay_heepay(msg);
			break;
		case HANDLER_SELECT_ALIPAY_H5:
			ali_pay_h5(msg);
			break;
		case HANDLER_SELECT_ALIPAY_FAIL:
			ali_pay_fail(msg);
			break;
		case HANDLER_CHANNEL_PAY:
			channel_pay(msg);
			break;
		case HANDLER_CHANNEL_INIT:
			channel_init(msg);
			break;
		case HANDLER_CHANNEL_LOGIN:
			channel_login(msg);
			break;
		case HANDLER_CHANNEL_LOGOUT:
			channel_logout(msg);
			break;
		case HANDLER_WECHATSHARE_PROGRAM:
			wechatshare_program(msg);
			break;
		case HANDLER_UPDATE_PROGRESS:
			so_update_progress(msg);
			break;
		case HANDLER_UMENG_INIT:
			umeng_init(msg);
			break;
		case HANDLER_UPDATE:
			so_update(msg);
			break;
		case HANDLER_UPDATE_FAIL:
			so_update_fail(msg);
			break;
		case HANDLER_UPDATE_SUCCESS:
			so_update_success(msg);
			break;
		// Codes 1001 and 1002 carry no payload; they report channel pay success (0, "success") and
		// failure (1, "fail") straight to the native side.
		case 1001:
			Cocos2dxHelper.nativechannelpaycallback(0, "success");
			break;
		case 1002:
			Cocos2dxHelper.nativechannelpaycallback(1, "fail");
			break;
		}
	}

	/**
	 * 生成缩略图
	 */
	public static Bitmap imageThumb(String filename, int max) {
		// Loads the image, then halves its width and height until the JPEG (quality 80) fits in
		// max bytes, and returns a Bitmap decoded from those bytes, so the result carries JPEG
		// loss. For example, 1000x800 that is too big tries 500x400, then 250x200, and so on. Any
		// exception, such as a failed decode leaving bitmap null, or a size reaching 0 so that
		// createScaledBitmap throws, prints a stack trace and returns null.
		try
		{
			Bitmap bitmap;
			File file = new File(filename);
			// A path that exists on disk is read from the file system; otherwise the same string
			// is opened as an asset name through the application context.
			if(file.exists()) {
				FileInputStream fis = new FileInputStream(filename);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			}
			else {
				AssetManager am = Cocos2dxApplication.mAppContext.getAssets();
				InputStream fis = am.open(filename);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			}

			int int_width = bitmap.getWidth();
			int int_height = bitmap.getHeight();

			while(true)
			{
				// Each pass scales from the original bitmap, not from the previous thumb, so
				// halving does not stack resampling loss.
				Bitmap thumb = Bitmap.createScaledBitmap(bitmap, int_width, int_height, true);
				ByteArrayOutputStream baops = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, baops);
				if (int_width != thumb.getWidth() || int_height != thumb.getHeight())
				{
					// 释放Bitmap
					thumb.recycle();
				}

				// Each pass writes a fresh stream, so the size test covers only this pass's JPEG;
				// the source bitmap is recycled only on this exit.
				if (baops.toByteArray().length <= max) {
					bitmap.recycle();
					byte[] byte_image = baops.toByteArray();
					return BitmapFactory.decodeByteArray(byte_image, 0, byte_image.length);
				}

				// Integer halving: 5x3 becomes 2x1, then 1x0, and a zero size makes the next scale
				// throw, which ends in the catch and a null result.
				int_width /= 2;
				int_height /= 2;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 生成缩略图
	 */
	public static byte[] imageThumbBytes(String filename, int max) {
		// Same halving search as imageThumb, but it returns the JPEG bytes themselves, which is
		// what the WeChat thumbData fields take; it returns null on any exception.
		try
		{
			Bitmap bitmap;
			File file = new File(filename);
			if(file.exists()) {
				FileInputStream fis = new FileInputStream(filename);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			}
			else {
				AssetManager am = Cocos2dxApplication.mAppContext.getAssets();
				InputStream fis = am.open(filename);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			}

			int int_width = bitmap.getWidth();
			int int_height = bitmap.getHeight();

			while(true)
			{
				Bitmap thumb = Bitmap.createScaledBitmap(bitmap, int_width, int_height, true);
				ByteArrayOutputStream baops = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, baops);
				if (int_width != thumb.getWidth() || int_height != thumb.getHeight())
				{
					// 释放Bitmap
					thumb.recycle();
				}

				// A returned array is never longer than max, for example at most 32768 bytes for
				// the share thumbnails.
				if (baops.toByteArray().length <= max) {
					bitmap.recycle();
					return baops.toByteArray();
				}

				int_width /= 2;
				int_height /= 2;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 输入框对话框
	 * @param msg
	 */
	public void showEditBoxDialog(Message msg) {
		// msg.obj must be an EditBoxMessage; any other payload fails the cast here.
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(Cocos2dxActivity.mActivity, editBoxMessage.title,
				editBoxMessage.content, editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType,
				editBoxMessage.maxLength);
		dialog.show();
	}

	/**
	 * 普通对话框
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void showDialog(Message msg) {
		// msg.obj must be a HashMap with "title" and "message"; a missing key gives null text
		// rather than an error.
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		String str_title = map.get("title");
		String str_message = map.get("message");

		// A blocking one-button dialog: back and outside taps are turned off, and its button only
		// dismisses, with no callback to the native side, unlike show_messagebox.
		BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.title(str_title);
		dialog.content(str_message);
		dialog.style(0);
		dialog.btnNum(1);
		dialog.titleTextSize(23.0f);
		dialog.widthScale(0.50f);
		dialog.heightScale(0.50f);
		dialog.btnText("确定");
		dialog.show();

		dialog.setOnBtnClickListener(new OnBtnClickListener() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Update check, run on a worker thread by so_update. It hashes the library in the app files
	 * dir and asks the server for the expected url and md5. It ends with success if the local
	 * copy, or the copy packaged with the app, already matches. Otherwise it downloads to a temp
	 * file, extracts it and checks the hash again. Every exit sends exactly one
	 * HANDLER_UPDATE_SUCCESS or HANDLER_UPDATE_FAIL.
	 */
	private Runnable mRunnableUpdate = new Runnable() {
		@Override
		public void run() {
			// The updatable copy lives in the private files dir, separate from the read-only
			// nativeLibraryDir copy; this path is also the one so_update_success loads.
			String str_filename = Cocos2dxApplication.mAppContext.getFilesDir().getAbsolutePath() + File.separator + "libcocos2dcpp.so";
			String str_md5 = MD5.getFileDigest(str_filename);
			String str_file_url, str_file_md5;
			try {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_PROGRESS;
				msg.arg1 = 0;
				msg.obj = "正在连接服务器...";
				sendMessage(msg);

				// The current md5 travels with the app id, channel, keyword and version so the
				// server can answer with the file that should be in place.
				String str_url = String.format("https://init.gamehost.example/mobile/update.php?appid=%s&areaid=1&channelid=%s&keyword=%s&version=%s&md5=%s", Cocos2dxActivity.PELVOVEX_APP_ID, Cocos2dxActivity.PELVOVEX_CHANNEL_ID, Cocos2dxActivity.PELVOVEX_KEYWORD, Cocos2dxActivity.PELVOVEX_VERSION, str_md5);

			    URL url = new URL(str_url);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    connection.setDoOutput(false);
			    connection.setDoInput(true);
			    connection.setRequestMethod("GET");
			    connection.setUseCaches(true);
			    connection.setInstanceFollowRedirects(true);
			    connection.setConnectTimeout(3000);
			    connection.connect();
				// Only a status other than 200 is reported as CODE_UPDATE_NET_FAIL; a connect
				// timeout or other exception goes to the catch below and is reported as
				// CODE_UPDATE_DATA_FAIL.
				if(connection.getResponseCode() == 200) {
				    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				    String str_line, str_content = "";
					while ((str_line = reader.readLine()) != null) {
						str_content = str_content + str_line + "\n";
					}
					reader.close();
					connection.disconnect();

					// The reply must be a JSON object holding "resdata" with string fields "url"
					// and "md5"; a missing key throws JSONException and ends in the DATA_FAIL
					// catch.
					JSONObject the_value = new JSONObject(str_content);
					the_value = the_value.getJSONObject("resdata");
					str_file_url = the_value.getString("url");
					str_file_md5 = the_value.getString("md5");
				}
				else {
					connection.disconnect();
					Message msg1 = new Message();
					msg1.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
					msg1.arg1 = CODE_UPDATE_NET_FAIL;
					sendMessage(msg1);
					return;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
				msg.arg1 = CODE_UPDATE_DATA_FAIL;
				sendMessage(msg);
				return;
			}

			// The keys can be present but empty; either empty value is treated as bad data and
			// stops before any file work.
			if(str_file_url.isEmpty()) {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
				msg.arg1 = CODE_UPDATE_DATA_FAIL;
				sendMessage(msg);
				return;
			}
			else if(str_file_md5.isEmpty()) {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
				msg.arg1 = CODE_UPDATE_DATA_FAIL;
				sendMessage(msg);
				return;
			}

			// Compared ignoring case, so hex digests in upper or lower case still match; a match
			// means no download is needed.
			if(str_md5.equalsIgnoreCase(str_file_md5)) {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_PROGRESS;
				msg.arg1 = 100;
				msg.obj = "连接服务器成功...";
				sendMessage(msg);

				Message msg1 = new Message();
				msg1.what = Cocos2dxHandler.HANDLER_UPDATE_SUCCESS;
				sendMessage(msg1);
				return;
			}

			// Second chance before downloading: if the library packaged with the app already has
			// the wanted md5, it is copied over the files-dir copy.
			String str_native_filename = Cocos2dxApplication.mAppContext.getApplicationInfo().nativeLibraryDir + File.separator + "libcocos2dcpp.so";
			String str_native_md5 = MD5.getFileDigest(str_native_filename);
			if(str_native_md5.equalsIgnoreCase(str_file_md5)) {
				File to_file = new File(str_filename);
				if(to_file.exists()) {
					to_file.delete();
				}
				File from_file = new File(str_native_filename);
				Cocos2dxHelper.copy_file(from_file, to_file);

				// The copy is hashed again, and success is reported only if the copied file really
				// matches; otherwise control falls through to the download.
				str_md5 = MD5.getFileDigest(str_filename);
				if(str_md5.equalsIgnoreCase(str_file_md5)) {
					Message msg = new Message();
					msg.what = Cocos2dxHandler.HANDLER_UPDATE_PROGRESS;
					msg.arg1 = 100;
					msg.obj = "正在下载更新...";
					sendMessage(msg);

					Message msg1 = new Message();
					msg1.what = Cocos2dxHandler.HANDLER_UPDATE_SUCCESS;
					sendMessage(msg1);
					return;
				}
			}

			// Declared outside the try so the catch can close whichever stream was opened before
			// the failure.
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(str_file_url);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(5000);
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);

				// Used only for progress. When the server sends no length (-1), each quotient
				// below is zero or negative, so no progress message is sent.
				int int_total_size = con.getContentLength();
				int int_progress = 0;

				bis = new BufferedInputStream(con.getInputStream());

				// The download goes to a .temp sibling, so the files-dir library is not replaced
				// until extraction, and a stale temp from an earlier run is deleted first.
				File file = new File(str_filename + ".temp");
				if(file.exists()){
					file.delete();
				}

				fos = new FileOutputStream(file);
				byte[] buffer = new byte[10240];
				int int_read_size = 0;
				int int_curr_size = 0;
				// Reads in 10 KB chunks until end of stream, writing and flushing each chunk.
				while ((int_read_size = bis.read(buffer)) != -1) {
					int_curr_size += int_read_size;
					// Long math avoids int overflow of size*100. For example, 500000 of 2000000
					// bytes gives 25, and a message is sent only when that whole percent rises, so
					// there are at most about 100 messages.
					int int_curr_progress = (int)((int_curr_size * 100L) / int_total_size);
					if(int_curr_progress > int_progress) {
						int_progress = int_curr_progress;
						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE_PROGRESS;
						msg.arg1 = int_progress;
						msg.obj = "正在下载更新...";
						sendMessage(msg);
					}
					fos.write(buffer, 0, int_read_size);
					fos.flush();
				}
				fos.flush();

				if(bis != null) {
					bis.close();
					bis = null;
				}

				if(fos != null) {
					fos.close();
				}
			}
			catch (Exception e) {
				// Any network or file error while downloading closes both streams, reports
				// CODE_UPDATE_IO_FAIL and leaves the existing library file alone.
				e.printStackTrace();

				if(bis != null) {
					try {
						bis.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

				if(fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
				msg.arg1 = CODE_UPDATE_IO_FAIL;
				sendMessage(msg);
				return;
			}

			// The temp file is treated as an archive: unZip gets the entry name libcocos2dcpp.so
			// and the final path, and the temp is deleted whatever the result.
			File file = new File(str_filename + ".temp");
			Cocos2dxHelper.unZip(file, "libcocos2dcpp.so", str_filename);
			file.delete();

			// The final md5 check alone decides the outcome; an extraction that wrote nothing or a
			// wrong file ends as CODE_UPDATE_DATA_FAIL.
			str_md5 = MD5.getFileDigest(str_filename);
			if(str_md5.equalsIgnoreCase(str_file_md5)) {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_SUCCESS;
				sendMessage(msg);
			}
			else {
				Message msg = new Message();
				msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
				msg.arg1 = CODE_UPDATE_DATA_FAIL;
				sendMessage(msg);
			}
		}
	};

	/**
	 * 更新so
	 */
	public void so_update(Message msg) {
		// Each call starts a new thread on the same Runnable; the retry buttons in so_update_fail
		// reach this method again through HANDLER_UPDATE.
		Thread thread = new Thread(this.mRunnableUpdate);
		thread.start();
	}

	/**
	 * 更新失败
	 */
	public void so_update_fail(Message msg) {
		// With no activity, no dialog can be shown and the failure is dropped without any user
		// prompt.
		if(Cocos2dxActivity.mActivity != null) {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);

			// Each reason code has its own text. The two listeners are passed in the same order as
			// the button texts, so for this code the first ("关闭") kills the process and the second
			// ("重试") restarts the check.
			if(msg.arg1 == CODE_UPDATE_NET_FAIL) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("检测到网络异常,请确认网络连接正常后再重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23.0f);
				dialog.widthScale(0.50f);
				dialog.heightScale(0.50f);
				dialog.btnText("关闭", "重试");
				dialog.show();

				// Killing the process is the only exit offered besides retry; the dialog cannot be
				// cancelled.
				dialog.setOnBtnClickListener(new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();

						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE;
						sendMessage(msg);
					}
				});
			} else if(msg.arg1 == CODE_UPDATE_IO_FAIL) {
				// Storage or download failure: the same close-or-retry pair as the network case,
				// with different text.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请检查网络或手机内存是否正常");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23.0f);
				dialog.widthScale(0.50f);
				dialog.heightScale(0.50f);
				dialog.btnText("关闭", "重试");
				dialog.show();

				dialog.setOnBtnClickListener(new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();

						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE;
						sendMessage(msg);
					}
				});
			} else if(msg.arg1 == CODE_UPDATE_DATA_FAIL) {
				// Bad-data case reverses the order: the first button retries and the second opens
				// support. Neither button here kills the process.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请联系管理员解决或重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23.0f);
				dialog.widthScale(0.50f);
				dialog.heightScale(0.50f);
				dialog.btnText("重试", "联系客服");
				dialog.show();

				dialog.setOnBtnClickListener(new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();

						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE;
						sendMessage(msg);
					}
				}, new OnBtnClickListener() {
					// Re-posts the same DATA_FAIL before the support page so that the dialog comes
					// back once the page is closed. The two messages run in queue order: the
					// dialog is rebuilt first, then show_url opens the page.
					@Override
					public void onBtnClick() {
						dialog.dismiss();

						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE_FAIL;
						msg.arg1 = CODE_UPDATE_DATA_FAIL;
						sendMessage(msg);

						String str_url = String.format("https://init.gamehost.example/mobile/custom.php?userid=1&kindid=%s&areaid=1&channelid=%s&keyword=%s&version=%s",
								Cocos2dxActivity.PELVOVEX_APP_ID, Cocos2dxActivity.PELVOVEX_CHANNEL_ID, Cocos2dxActivity.PELVOVEX_KEYWORD, Cocos2dxActivity.PELVOVEX_VERSION);

						// Goes through HANDLER_SHOW_URL, and since this URL does not end in "://",
						// show_url opens it inside Cocos2dxWebView.
						Message msg1 = new Message();
						msg1.what = Cocos2dxHandler.HANDLER_SHOW_URL;
						msg1.obj = str_url;
						sendMessage(msg1);
					}
				});
			} else if(msg.arg1 == CODE_UPDATE_UNKNOWN_FAIL) {
				// Same close-or-retry handling for CODE_UPDATE_UNKNOWN_FAIL.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请检查网络是否正常或关闭后重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23.0f);
				dialog.widthScale(0.50f);
				dialog.heightScale(0.50f);
				dialog.btnText("关闭", "重试");
				dialog.show();

				dialog.setOnBtnClickListener(new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new OnBtnClickListener() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();

						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE;
						sendMessage(msg);
					}
				});
			}
		}
	}

	/**
	 * 更新成功
	 */
	public void so_update_success(Message msg) {
		// Loads the files-dir copy by absolute path, which the update check has just verified, and
		// only once, because a library already loaded in this process stays loaded.
		if(!mSoLoaded) {
			mSoLoaded = true;
			String str_filename = Cocos2dxApplication.mAppContext.getFilesDir().getAbsolutePath() + File.separator + "libcocos2dcpp.so";
			System.load(str_filename);
		}

		// Activity start-up and waitContinue run on every success message, after the library is in
		// place, whether or not this call loaded it.
		if(Cocos2dxActivity.mActivity != null) {
			Cocos2dxActivity.mActivity.init();
			Cocos2dxHelper.waitContinue();
		}
	}

	/**
	 * 更新进度
	 */
	public void so_update_progress(Message msg) {

	}

	/**
	 * 显示弹出框
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void show_messagebox(Message msg) {
		// The map needs "title", "message" and "type"; a missing or non-numeric "type" makes
		// parseInt throw before any dialog is built.
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		final String str_title = map.get("title");
		final String str_message = map.get("message");
		final int int_type = Integer.parseInt(map.get("type"));

		// Type 0 shows one button that reports "ok"; any other type shows two buttons reporting
		// "ok" or "cancel", so the native side always gets exactly one answer per dialog.
		if(int_type == 0) {			
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title(str_title);
			dialog.content(str_message);
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
					Cocos2dxHelper.nativemessageboxcallback("ok");
				}
			});
		}
		else {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title(str_title);
			dialog.content(str_message);
			dialog.style(1);
			dialog.btnNum(2);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定", "取消");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
					Cocos2dxHelper.nativemessageboxcallback("ok");
				}
			},
			new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
					Cocos2dxHelper.nativemessageboxcallback("cancel");
				}
			});
		}
	}

	/**
	 * 打开网址
	 * @param msg
	 */
	public void open_url(Message msg) {
		// A string ending in "://" names an installed package to launch; anything else is handed
		// to the system as a VIEW intent.
		String str_url = (String) msg.obj;

		if(str_url.endsWith("://")) {
			String str_sub_url = str_url.substring(0, str_url.length() - 3);
			try {
				// Checks that the package is installed; when it is not, the method returns quietly
				// and nothing opens.
				PackageInfo the_package_info = Cocos2dxActivity.mActivity.getPackageManager().getPackageInfo(str_sub_url, 0);
				if(the_package_info == null) {
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}

			Intent intent = Cocos2dxActivity.mActivity.getPackageManager().getLaunchIntentForPackage(str_sub_url);
			Cocos2dxActivity.mActivity.startActivity(intent);
		}
		else {
            // No target class is set, so whichever installed app handles the URI scheme (usually a
            // browser for http) receives it.
            Intent the_intent = new Intent();
            the_intent.setAction(Intent.ACTION_VIEW);
            the_intent.setData(Uri.parse(str_url));
            Cocos2dxActivity.mActivity.startActivity(the_intent);
		}
	}

	/**
	 * 运行网址
	 * @param msg
	 */
	public void run_url(Message msg) {
		// Opens the URL in Cocos2dxWebGameActivity, and its result comes back to the activity's
		// onActivityResult with request code 12401.
		String str_url = (String) msg.obj;
        Intent intent = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebGameActivity.class);
        intent.setData(Uri.parse(str_url));
        Cocos2dxActivity.mActivity.startActivityForResult(intent, 12401);
	}

	/**
	 * 显示网址
	 * @param msg
	 */
	public void show_url(Message msg) {
		// Same package-launch rule as open_url, but a normal URL opens inside the app's
		// Cocos2dxWebView instead of an external app.
		String str_url = (String) msg.obj;

		if(str_url.endsWith("://")) {
			String str_sub_url = str_url.substring(0, str_url.length() - 3);
			try {
				PackageInfo the_package_info = Cocos2dxActivity.mActivity.getPackageManager().getPackageInfo(str_sub_url, 0);
				if(the_package_info == null) {
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}

			Intent intent = Cocos2dxActivity.mActivity.getPackageManager().getLaunchIntentForPackage(str_sub_url);
			Cocos2dxActivity.mActivity.startActivity(intent);
		}
		else {
			Intent the_intent = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebView.class);
			the_intent.setData(Uri.parse(str_url));
			Cocos2dxActivity.mActivity.startActivity(the_intent);
		}
	}

	/**
	 * 微信分享
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void wechatshare(Message msg) {
		// A new API object is made on each call, keyed by the app's WeChat id; nothing is kept
		// between shares.
		IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.mActivity, Cocos2dxActivity.WECHAT_APP_ID);
		boolean isWXAppInstalled = api.isWXAppInstalled();//判断微信客户端是否已经安装

		// Without the WeChat client, the user sees a notice and the native side gets code 1 "fail"
		// right away; no request is sent.
		if(!isWXAppInstalled) {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title("提示");
			dialog.content("请安装微信后再尝试");
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
				}
			});

			Cocos2dxHelper.nativesharewechatcallback(1, "fail");
			return ;
		}

		// msg.obj is a HashMap; the description is read from the key "messgae", spelled that way,
		// so a caller must use that exact key.
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		String str_title = map.get("title");
		String str_message = map.get("messgae");
		String str_icon = map.get("icon");
		String str_url = map.get("url");
		// Type 0 sends to a chat session, and any other number sends to the timeline (moments); a
		// missing or non-numeric type throws here.
		int int_type = Integer.parseInt(map.get("type"));

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = str_url;
		WXMediaMessage wxmessage = new WXMediaMessage(webpage);
		wxmessage.title = str_title;
		wxmessage.description = str_message;
		// 32768 bytes is the cap given to the thumbnail search; if the image cannot be loaded,
		// thumbData is null.
		wxmessage.thumbData = imageThumbBytes(str_icon, 32768);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction string, so each request gets its own id.
		req.transaction = "SESSION" + System.currentTimeMillis();
		req.message = wxmessage;
		if(int_type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * 微信分享图片
	 * @param msg
	 */
	public void wechatshare_image(Message msg) {
		IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.mActivity, Cocos2dxActivity.WECHAT_APP_ID);
		boolean isWXAppInstalled = api.isWXAppInstalled();//判断微信客户端是否已经安装

		if(!isWXAppInstalled) {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title("提示");
			dialog.content("请安装微信后再尝试");
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
				}
			});

			Cocos2dxHelper.nativesharewechatcallback(1, "fail");
			return ;
		}

		// Unlike wechatshare, the image path comes in msg.obj and the scene in msg.arg1 (0 for
		// session, anything else for timeline).
		String str_url = (String) msg.obj;
		int int_type = msg.arg1;

		WXMediaMessage message = new WXMediaMessage();
		// The same file is sized twice: the shared image up to 1048576 bytes and its preview up to
		// 32768 bytes.
		message.mediaObject = new WXImageObject(imageThumb(str_url, 1048576));
		message.thumbData = imageThumbBytes(str_url, 32768);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "SESSION" + System.currentTimeMillis();
		req.message = message;
		if(int_type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * 微信分享小程序
	 * @param msg
	 */
	public void wechatshare_program(Message msg) {
		IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.mActivity, Cocos2dxActivity.WECHAT_APP_ID);
		boolean isWXAppInstalled = api.isWXAppInstalled();//判断微信客户端是否已经安装

		if(!isWXAppInstalled) {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title("提示");
			dialog.content("请安装微信后再尝试");
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
				}
			});

			Cocos2dxHelper.nativesharewechatcallback(1, "fail");
			return ;
		}

		// Map keys: title, message, url, image, username, path; an empty url is replaced by a
		// fixed fallback page before sending.
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		String str_title = map.get("title");
		String str_message = map.get("message");
		String str_url = map.get("url");
		String str_image = map.get("image");
		String str_username = map.get("username");
		String str_path = map.get("path");
		if(str_url.length() == 0) {
			str_url = "https://www.gamehost.example";
		}

		WXMiniProgramObject program = new WXMiniProgramObject();
		program.webpageUrl = str_url;
		// Always points at the release build of the mini program named by "username", opened at
		// "path".
		program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
		program.userName = str_username;
		program.path = str_path;
		WXMediaMessage message = new WXMediaMessage(program);
		message.title = str_title;
		message.description = str_message;
		// Mini program cards get a larger preview allowance of 131072 bytes.
		message.thumbData = imageThumbBytes(str_image, 131072);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "SESSION" + System.currentTimeMillis();
		req.message = message;
		// Always a chat session; mini program cards have no timeline option here.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 微信授权(登入)
	 * @param msg
	 */
	public void wechatauth(Message msg) {
		IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.mActivity, Cocos2dxActivity.WECHAT_APP_ID);
		boolean isWXAppInstalled = api.isWXAppInstalled();//判断微信客户端是否已经安装

		if(!isWXAppInstalled) {
			BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title("提示");
			dialog.content("请安装微信后再尝试");
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23.0f);
			dialog.widthScale(0.50f);
			dialog.heightScale(0.50f);
			dialog.btnText("确定");
			dialog.show();

			dialog.setOnBtnClickListener(new OnBtnClickListener() {
				public void onBtnClick() {
					dialog.dismiss();
				}
			});

			// Reports -1 with an empty string so the native login flow ends right away when WeChat
			// is missing.
			Cocos2dxHelper.nativewechatlogincallback(-1, "");
			return ;
		}

		// Only sends the auth request; nothing in this method waits for or reads a response.
		SendAuth.Req request = new SendAuth.Req();
		request.scope = "snsapi_userinfo";
		request.state = "auth_pelvovex";
		api.sendReq(request);
	}

	/**
	 * Returns 0, which weixin_pay stores in sint_bp_method and sends as the method query value.
	 */
	public int method_wechat_pay() {
		return 0;
	}

	/**
	 * 读取订单信息
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void read_order(Message msg) {
		// Reads the order from msg.obj and overwrites the shared statics. price, userid and param
		// must be integer strings, or parseInt throws on the calling thread before any request
		// starts.
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		sstr_bp_orderid = map.get("orderid");
		sstr_bp_productid = map.get("product_id");
		sstr_bp_productname = map.get("product_name");
		sint_bp_price = Integer.parseInt(map.get("price"));
		sint_bp_userid = Integer.parseInt(map.get("userid"));
		sint_bp_param = Integer.parseInt(map.get("param"));
	}

	/**
	 * 微信支付
	 * @param msg
	 */
	public void weixin_pay(Message msg) {
		// Runs on the handler thread, so a bad order map throws here and no worker thread is
		// started.
		read_order(msg);
		sint_bp_method = method_wechat_pay();
		sint_paytype = 1;

		// The network call runs off the handler thread; the worker only posts one follow-up
		// message with the result.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// The literal "00" after %d appends two zeros to the price, so a price of 6 is
					// sent as 600; ali_pay sends the bare number.
					String str_url = String.format("https://open.paysite.example/mobile/wechat.php?method=%d&orderid=%s&product=%s&price=%d00&appid=%s",
							sint_bp_method, sstr_bp_orderid, sstr_bp_productname, sint_bp_price, Cocos2dxActivity.WECHAT_APP_ID);
				    URL url = new URL(str_url);
				    HttpURLConnection the_connection = (HttpURLConnection) url.openConnection();
				    the_connection.setDoOutput(false);
				    the_connection.setDoInput(true);
				    the_connection.setRequestMethod("GET");
				    the_connection.setUseCaches(true);
				    the_connection.setInstanceFollowRedirects(true);
				    the_connection.setConnectTimeout(3000);
				    the_connection.connect();
					// Any status other than 200, any exception and any unknown "type" all end in
					// HANDLER_SELECT_WEIXINPAY_FAIL, so the caller always gets one follow-up.
					if(the_connection.getResponseCode() == 200)
					{
					    BufferedReader reader = new BufferedReader(new InputStreamReader(the_connection.getInputStream()));
					    String str_line, str_content = "";
						while ((str_line = reader.readLine()) != null) {
							str_content = str_content + str_line + "\n";
						}
						reader.close();
						the_connection.disconnect();

						JSONObject the_value = new JSONObject(str_content);
						int int_type = the_value.getInt("type");
						// Type 1 needs a "data" object with all seven listed string fields; if one
						// is missing, the JSONException falls to the catch and is reported as
						// failure.
						if(int_type == 1) {
							JSONObject the_data_value = the_value.getJSONObject("data");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("appid", the_data_value.getString("appid"));
							map.put("mchid", the_data_value.getString("mchid"));
							map.put("prepayid", the_data_value.getString("prepayid"));
							map.put("package", the_data_value.getString("package"));
							map.put("noncestr", the_data_value.getString("noncestr"));
							map.put("timestamp", the_data_value.getString("timestamp"));
							map.put("sign", the_data_value.getString("sign"));

							Message msg = new Message();
							msg.what = HANDLER_SELECT_WEIXINPAY_NATIVE;
							msg.obj = map;
							sendMessage(msg);
						}
						else if(int_type == 2) {
							// Types 2 and 3 carry "data" as a plain string, passed on unchanged in
							// msg.obj.
							String str_data = the_value.getString("data");
							Message msg = new Message();
							msg.what = HANDLER_SELECT_WEIXINPAY_HEEPAY;
							msg.obj = str_data;
							sendMessage(msg);
						}
						else if(int_type == 3) {
							String str_data = the_value.getString("data");
							Message msg = new Message();
							msg.what = HANDLER_SELECT_WEIXINPAY_H5;
							msg.obj = str_data;
							sendMessage(msg);
						}
						else {
							Message msg = new Message();
							msg.what = HANDLER_SELECT_WEIXINPAY_FAIL;
							sendMessage(msg);
						}
					}
					else
					{
						the_connection.disconnect();
						Message msg = new Message();
						msg.what = HANDLER_SELECT_WEIXINPAY_FAIL;
						sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = HANDLER_SELECT_WEIXINPAY_FAIL;
					sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * 微信支付 - 原生支付
	 * @param msg
	 */
	public void weixin_pay_native(Message msg) {
	}

	/**
	 * 微信支付 - 汇付宝支付
	 * @param msg
	 */
	public void weixin_pay_heepay(Message msg) {
	}

	/**
	 * 微信支付 - H5支付
	 * @param msg
	 */
	public void weixin_pay_h5(Message msg) {
		// The string from the server is appended as the order serial to a fixed pay page.
		String str_url = "https://open.gamehost.example/hpay/pay.aspx?order_serialid=";
		
		// 进入充值界面
		str_url += (String)msg.obj;
		// The full URL is carried as the intent action, not its data; the result returns with
		// request code 12501, distinct from the Alipay page's 12502.
		Intent intent = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebToolsActivity.class);
		intent.setAction(str_url);
		Cocos2dxActivity.mActivity.startActivityForResult(intent, 12501);
	}

	/**
	 * 微信支付 - 无效方式
	 * @param msg
	 */
	public void weixin_pay_fail(Message msg) {
		// Reached for every WeChat pay failure path, which all end in this one native callback
		// with "fail".
		Cocos2dxHelper.nativeweixinpaycallback("fail");
	}

	/**
	 * Returns 0, which ali_pay sends as the method query value.
	 */
	public int method_ali_pay() {
		return 0;
	}

	/**
	 * 支付宝支付
	 * @param msg
	 */
	public void ali_pay(Message msg) {
		// Same flow as weixin_pay, but sint_paytype is 2 and the reply is routed to the 20x
		// follow-up codes.
		read_order(msg);
		sint_bp_method = method_ali_pay();
		sint_paytype = 2;

		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Sends the price as stored, with no "00" added, and no app id.
					String str_url = String.format("https://open.paysite.example/mobile/alipay.php?method=%d&orderid=%s&product=%s&price=%d",
							sint_bp_method, sstr_bp_orderid, sstr_bp_productname, sint_bp_price);
				    URL url = new URL(str_url);
				    HttpURLConnection the_connection = (HttpURLConnection) url.openConnection();
				    the_connection.setDoOutput(false);
				    the_connection.setDoInput(true);
				    the_connection.setRequestMethod("GET");
				    the_connection.setUseCaches(true);
				    the_connection.setInstanceFollowRedirects(true);
				    the_connection.setConnectTimeout(3000);
				    the_connection.connect();
					if(the_connection.getResponseCode() == 200)
					{
					    BufferedReader reader = new BufferedReader(new InputStreamReader(the_connection.getInputStream()));
					    String str_line, str_content = "";
						while ((str_line = reader.readLine()) != null) {
							str_content = str_content + str_line + "\n";
						}
						reader.close();
						the_connection.disconnect();

						JSONObject the_value = new JSONObject(str_content);
						int int_type = the_value.getInt("type");
						// "data" is read before the type is checked, so a reply without a "data"
						// string fails even for an unknown type.
						String str_data = the_value.getString("data");
						if(int_type == 1) {
							Message msg = new Message();
							msg.what = HANDLER_SELECT_ALIPAY_NATIVE;
							msg.obj = str_data;
							sendMessage(msg);
						}
						else if(int_type == 2) {
							Message msg = new Message();
							msg.what = HANDLER_SELECT_ALIPAY_HEEPAY;
							msg.obj = str_data;
							sendMessage(msg);
						}
						else if(int_type == 3) {
							Message msg = new Message();
							msg.what = HANDLER_SELECT_ALIPAY_H5;
							msg.obj = str_data;
							sendMessage(msg);
						}
						else {
							Message msg = new Message();
							msg.what = HANDLER_SELECT_ALIPAY_FAIL;
							sendMessage(msg);
						}
					}
					else
					{
						the_connection.disconnect();
						Message msg = new Message();
						msg.what = HANDLER_SELECT_ALIPAY_FAIL;
						sendMessage(msg);
					}
				} catch (Exception e) {
					// Every failure path, whatever its cause, ends in the same single failure
					// follow-up.
					Message msg = new Message();
					msg.what = HANDLER_SELECT_ALIPAY_FAIL;
					sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * 支付宝支付 - 原生支付
	 * @param msg
	 */
	public void ali_pay_native(Message msg) {

	}

	/**
	 * 支付宝支付 - 汇付宝支付
	 * @param msg
	 */
	public void ali_pay_heepay(Message msg) {
	}

	/**
	 * 支付宝支付 - H5支付
	 * @param msg
	 */
	public void ali_pay_h5(Message msg) {
		// Same pay page as weixin_pay_h5; only the request code differs.
		String str_url = "https://open.gamehost.example/hpay/pay.aspx?order_serialid=";
		
		// 进入充值界面
		str_url += (String)msg.obj;
		Intent intent = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebToolsActivity.class);
		intent.setAction(str_url);
		Cocos2dxActivity.mActivity.startActivityForResult(intent, 12502);
	}

	/**
	 * 支付宝支付 - 无效方式
	 * @param msg
	 */
	public void ali_pay_fail(Message msg) {
		// Reports Alipay failure to native with "fail".
		Cocos2dxHelper.nativealipaycallback("fail");
	}

	/**
	 * 渠道支付
	 * @param msg
	 */
	public void channel_pay(Message msg) {
		// Uses the same shared order statics as the other pay paths; price goes to the channel SDK
		// as a decimal string with no added zeros.
		read_order(msg);

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("cpOrderId", sstr_bp_orderid);
		sdkParams.put("amount", String.valueOf(sint_bp_price));
		try {
			// A thrown exception is only printed, and this method sends no native callback for it.
			UCGameSdk.defaultSdk().pay(Cocos2dxActivity.mActivity, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 渠道初始化
	 * @param msg
	 */
	public void channel_init(Message msg) {
		
	}

	/**
	 * 渠道登入
	 * @param msg
	 */
	public void channel_login(Message msg) {
		try {
			// Login and exit pass null as the second argument and print any exception without
			// telling the native side.
			UCGameSdk.defaultSdk().login(Cocos2dxActivity.mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 渠道登出
	 * @param msg
	 */
	public void channel_logout(Message msg) {
		try {
			UCGameSdk.defaultSdk().exit(Cocos2dxActivity.mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * umeng初始化
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	public void umeng_init(Message msg) {
		// msg.obj must be a HashMap with "userid"; that value becomes the push alias under the
		// alias type "PELVOVEX".
		HashMap<String, String> map = (HashMap<String, String>) msg.obj;
		String str_user_id = map.get("userid");

		// The alias callback ignores its result, so a failed alias is not reported.
		PushAgent.getInstance(Cocos2dxActivity.mActivity).setAlias(str_user_id, "PELVOVEX", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
			}
		});

		try {
			// The same user id is saved to the private "bpdata" preferences; commit writes it
			// synchronously on the handler thread, and a failure is only printed.
			SharedPreferences sp = Cocos2dxApplication.mAppContext.getSharedPreferences("bpdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userid", str_user_id);
			editor.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
