/*
 * Connects a host app to a separately installed plugin app and reports results back through
 * BKPluginsInterface. init must run first, because it stores the context and callback and builds
 * the BKPluginsHandler; init_wechat supplies the credentials used later. resume starts a
 * background thread that polls a server for the newest plugin version, its download url and two
 * pay types. check compares the installed plugin's versionCode with that server version and posts
 * a prompt when the plugin is missing or older. The auth, share and pay methods start plugin
 * activities through implicit actions, each with a reply action built from the package name, and
 * handle_message maps a returned intent with that action to the matching callback. Permission,
 * dialog, SMS, image and install requests go to the handler as Messages, while clipboard access
 * and audio recording run in this class on their own threads.
 */
package cn.pelvovex.BKPluginsSDK;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//SDK状态定义
public class BKPluginsSDK {

  // 定义变量
  private Context the_context;
  /**
   * Created in init; every method that posts a Message dereferences it, so calling them before
   * init throws NullPointerException.
   */
  private BKPluginsHandler the_handler;
  /**
   * Receives the callbacks that handle_message decodes from returned intents.
   */
  private BKPluginsInterface the_interface;

  /**
   * Prefix of every reply action; the methods that start plugin activities and handle_message
   * build the same strings from it, so both sides must use this value.
   */
  private String str_package_name;
  /**
   * Stays -1 until resume's thread parses a server reply; resume loops while it is -1, and check
   * treats it as the minimum plugin version, so while it is -1 any installed plugin passes.
   */
  private int int_plugins_version;
  /**
   * Server-supplied values that pay puts in the bundle as "paytype"; they stay 0 until resume
   * succeeds.
   */
  private int int_wechat_paytype;
  private int int_alipay_paytype;
  /**
   * Download url put into every install or update prompt; it stays empty until resume reads it
   * from the server.
   */
  private String str_plugins_url;
  /**
   * Set by init_wechat and sent as is; auth, share and pay send null if init_wechat was never
   * called.
   */
  private String str_wechat_appid;
  private String str_wechat_mchid;
  private String str_wechat_appkey;

  /**
   * Shared between the calling thread and the UI-thread runnable: it holds the text to write in
   * set_clipboard_data and receives the text read in get_clipboard_data.
   */
  private String str_clipboard_data;
  /**
   * Set true before a runnable is posted to the UI thread and cleared by that runnable; the
   * calling thread polls it to know when the work is done.
   */
  private boolean bool_clipboard_wait;

  /**
   * Holds the recording thread so finish_audio_record can wait for it to end.
   */
  private Thread the_audio_record_thread;
  /**
   * Volatile because the recording thread reads it in its loop while finish_audio_record clears it
   * from another thread.
   */
  private volatile boolean bool_audio_recording;

  /**
   * Always returns true. Calling it again resets the plugin version to -1, so a later resume
   * queries the server again.
   */
  public boolean init(Context context, BKPluginsInterface bkinterface) {
    // 上下文
    the_context = context;

    // 回调
    the_interface = bkinterface;

    // 公共变量
    str_package_name = the_context.getPackageName();
    // -1 marks the server info as not yet loaded, which keeps resume's polling loop running.
    int_plugins_version = -1;
    int_wechat_paytype = 0;
    int_alipay_paytype = 0;
    str_plugins_url = "";

    // 剪切板变量
    str_clipboard_data = "";
    bool_clipboard_wait = false;

    // 录音变量
    the_audio_record_thread = null;
    bool_audio_recording = false;

    // 终于来到这一步了，创建自己的消息处理器
    the_handler = new BKPluginsHandler(the_context, this, bkinterface);

    // 返回结果
    return true;
  }

  // 初始化微信参数
  public void init_wechat(String appid, String mchid, String appkey) {
    // Stored without checks and read by auth, share, share_image, share_mini_program and pay.
    str_wechat_appid = appid;
    str_wechat_mchid = mchid;
    str_wechat_appkey = appkey;
  }

  // 申请权限
  public void request_permissions(String[] forces, String[] needs) {
    // 需要申请的权限
    int i;
    // Maps each permission name to 1 when forced and 0 when merely needed; forces are added
    // second, so a name in both lists ends as 1. Null arrays are skipped, and with both null the
    // map is empty.
    HashMap<String, Integer> the_datas = new HashMap<String, Integer>();
    if (null != needs) {
      for (i = 0; i < needs.length; i++) {
        the_datas.put(needs[i], 0);
      }
    }
    if (null != forces) {
      for (i = 0; i < forces.length; i++) {
        the_datas.put(forces[i], 1);
      }
    }

    // The map goes to the handler in obj, with both args 0.
    Message message = new Message();
    message.what = 12;
    message.obj = the_datas;
    message.arg1 = 0;
    message.arg2 = 0;
    the_handler.sendMessage(message);
  }

  // 取插件版本号
  public int get_plugins_version() {
    // getPackageInfo throws NameNotFoundException when the plugin package is not installed; the
    // catch is empty, so the result is -1 in that case and the versionCode otherwise.
    PackageInfo the_packageinfo = null;
    try {
      the_packageinfo =
          the_context.getPackageManager().getPackageInfo("cn.pelvovex.Plugins", 0);
    } catch (PackageManager.NameNotFoundException e) {}
    return (the_packageinfo == null ? -1 : the_packageinfo.versionCode);
  }

  // 恢复SDK
  public void resume() {
    // 反复请求服务器直到取得插件信息，服务器返回非200时停止
    new Thread() {
      // Runs until a reply sets a version other than -1 or the server answers with a non-200 code.
      public void run() {
        // After a 200 reply, continue comes back here; if the server sent version -1 the request
        // is repeated at once.
        while (int_plugins_version == -1) {
          try {
            // 创建服务器地址和连接
            URL the_url = new URL("https://init.plugins-host.example/mobile/plugins.php");
            HttpURLConnection the_connection =
                (HttpURLConnection) the_url.openConnection();

            // 设置参数
            the_connection.setDoOutput(false);
            the_connection.setDoInput(true);
            the_connection.setRequestMethod("GET");
            the_connection.setUseCaches(false);
            the_connection.setInstanceFollowRedirects(true);
            // Only the connect timeout is set; a slow read blocks this background thread, not the
            // caller of resume.
            the_connection.setConnectTimeout(3000);

            // 发送请求并读取结果
            the_connection.connect();
            int http_rspcode = the_connection.getResponseCode();
            // Only a 200 reply is parsed; any other code disconnects and leaves the loop, so
            // version stays -1 and check accepts any installed plugin.
            if (http_rspcode == HttpURLConnection.HTTP_OK) {
              String str_lines = "";
              BufferedReader the_reader =
                  new BufferedReader(new InputStreamReader(
                      the_connection.getInputStream()));
              String str_line;
              while ((str_line = the_reader.readLine()) != null) {
                // Lines are joined with "\n" before parsing, and the JSON parser ignores that
                // whitespace.
                str_lines = str_lines + str_line + "\n";
              }
              the_reader.close();
              the_connection.disconnect();

              // 提取所有参数
              JSONObject the_json = new JSONObject(str_lines);
              // getInt and getString throw JSONException when a key is missing or has the wrong
              // type; that lands in the catch below, which waits 3 s and tries again.
              int_plugins_version = the_json.getInt("version"); // 提取其中各个变量
              str_plugins_url = the_json.getString("url");
              int_wechat_paytype = the_json.getInt("wechat");
              int_alipay_paytype = the_json.getInt("alipay");

              // 重新检查版本号
              continue;
            }

            // 服务器返回失败就停止
            the_connection.disconnect();
            // A non-200 reply ends polling for good until resume is called again.
            break;
          } catch (Exception e) {
            // 没有网络或回答不对时隔一会儿再请求
            try {
              // Any exception, such as no network, a timeout or bad JSON, leads to a 3000 ms pause
              // before the next request.
              Thread.sleep(3000);
            } catch (InterruptedException ie) {}
          }
        }
      }
    }.start();
  }

  // 暂停SDK
  public void pause() {}

  // 处理分享和支付回来的消息
  public void activity_result(int request, int result, Intent data) {
    // 根据消息运行功能
    Message the_message = new Message();
    // Forwards an activity result unchanged: request code in arg1, result code in arg2, the intent
    // in obj.
    the_message.what = 8;
    the_message.obj = data;
    the_message.arg1 = request;
    the_message.arg2 = result;
    the_handler.sendMessage(the_message);
  }

  // 权限获取结果
  public void permission_result(int request, String permissions[], int[] result) {
    // 根据消息运行功能
    HashMap<String, Integer> the_datas = new HashMap<String, Integer>();
    // Pairs names and results by index, so result must have at least permissions.length entries.
    for (int i = 0; i < permissions.length; i++) {
      the_datas.put(permissions[i], result[i]);
    }
    Message message = new Message();
    // The request code goes in arg1 and the name-to-result map in obj.
    message.what = 9;
    message.obj = the_datas;
    message.arg1 = request;
    message.arg2 = 0;
    the_handler.sendMessage(message);
  }

  // 检测插件是否已安装且为最新版本，否则弹出安装提示
  public boolean check() {
    // Returns true only when the plugin is installed and its versionCode is at least the server
    // version. For example, installed 20 and server 21 posts the update prompt and returns false;
    // not installed gives -1 and the install prompt.
    boolean bool_need_check = true;
    int int_curr_version = get_plugins_version();
    if (-1 == int_curr_version || int_curr_version < int_plugins_version) {
      // 提示内容
      String str_message;
      String str_button;
      // The -1 case uses the install wording; an older version uses the update wording.
      if (-1 == int_curr_version) {
        str_message = "该功能需要安装晨星插件后才能使用，是否安装？";
        str_button = "马上安装";
      } else {
        str_message = "该功能需要更新晨星插件后才能使用，是否更新？";
        str_button = "马上更新";
      }

      // 弹出提示
      HashMap<String, String> the_datas = new HashMap<String, String>();
      the_datas.put("message", str_message);
      the_datas.put("ok", str_button);
      the_datas.put("cancel", "稍后再说");
      the_datas.put("title", "晨星助手");
      the_datas.put("url", str_plugins_url);
      Message message = new Message();
      message.what = 1;
      message.obj = the_datas;
      the_handler.sendMessage(message);
      bool_need_check = false;
    }

    // 返回结果
    return bool_need_check;
  }

  // 微信授权
  public boolean auth() {
    // 初始化春返回值
    boolean bool_auth = false;

    // 客户端版本检测和授权
    if (check()) {
      // Returns true once startActivity succeeds, not when authorization succeeds. The outcome
      // arrives later through handle_message as on_auth_ret. If no activity handles the action,
      // the thrown exception is caught and false is returned.
      try {
        // 构造Intent
        String action = str_package_name + ".PLUGINS_RET_1";
        Intent the_intent = new Intent();
        the_intent.setAction("cn.pelvovex.action.PLUGINS1");
        Bundle the_bundle = new Bundle();
        the_bundle.putString("action", action);
        the_bundle.putString("appid", str_wechat_appid);
        the_intent.putExtras(the_bundle);
        the_context.startActivity(the_intent);
        bool_auth = true;
      } catch (Exception e) {}
    }

    // 返回结果
    return bool_auth;
  }

  // 发短信
  public boolean send_sms(String phone, String message) {
    // 初始化要返回的变量
    boolean bool_result = false;

    // 开始创建
    try {
      // 构造短信参数
      JSONObject the_json = new JSONObject();
      // The phone goes in raw and the text is URL-encoded as UTF-8, so "a b" becomes "a+b". The
      // JSON is sent as a string.
      the_json.put("phone", phone);
      the_json.put("message", URLEncoder.encode(message, "UTF-8"));

      // 把数据转给主线程来处理
      Message msg = new Message();
      msg.what = 11;
      msg.obj = the_json.toString();
      the_handler.sendMessage(msg);
      // True only means the request was queued for the handler.
      bool_result = true;
    } catch (Exception e) {}

    // 返回结果
    return bool_result;
  }

  // 造图
  public boolean create_image(int request, int width, int height) {
    // 初始化要返回的变量
    boolean bool_result = false;

    // 开始创建
    try {
      // 构造造图参数
      JSONObject the_json = new JSONObject();
      // The request id travels with width and height, so the caller can pass its own id for each
      // image request.
      the_json.put("width", width);
      the_json.put("height", height);
      the_json.put("request", request);

      // 把数据转给主线程来处理
      Message msg = new Message();
      msg.what = 10;
      msg.obj = the_json.toString();
      // 发送消息
      the_handler.sendMessage(msg);
      bool_result = true;
    } catch (JSONException e) {
      bool_result = false;
    }

    // 返回结果
    return bool_result;
  }

  // 设置剪切板数据
  public void set_clipboard_data(String data) {
    // The text is stored in the shared field before anything is posted, so the UI-thread runnable
    // reads this value.
    str_clipboard_data = data;
    // Off the main thread, the clipboard call is posted to the UI thread, which requires
    // the_context to be an Activity; on the main thread it runs directly.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      bool_clipboard_wait = true;
      ((Activity) the_context).runOnUiThread(new Runnable() {
        public void run() {
          ClipboardManager cmb =
              (ClipboardManager) the_context
                  .getSystemService(Context.CLIPBOARD_SERVICE);
          cmb.setPrimaryClip(ClipData.newPlainText(null,
              str_clipboard_data));
          bool_clipboard_wait = false;
        }
      });
      // Waits at most 100 × 100 ms, about 10 s, and then returns even if the runnable has not run.
      for (int i = 0; i < 100; i++) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {}
        if (false == bool_clipboard_wait) {
          break;
        }
      }
    } else {
      ClipboardManager cmb =
          (ClipboardManager) the_context
              .getSystemService(Context.CLIPBOARD_SERVICE);
      cmb.setPrimaryClip(ClipData.newPlainText(null,
          str_clipboard_data));
    }
  }

  // 取剪切板数据
  public String get_clipboard_data() {
    // Same UI-thread handoff and 10 s poll as set_clipboard_data.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      bool_clipboard_wait = true;
      ((Activity) the_context).runOnUiThread(new Runnable() {
        public void run() {
          ClipboardManager cmb =
              (ClipboardManager) the_context
                  .getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData the_clipdata = cmb.getPrimaryClip();
          // A null clip, an empty clip or a non-text first item leaves the field unchanged, so the
          // last value set or read is returned.
          if (null != the_clipdata && the_clipdata.getItemCount() > 0) {
            CharSequence the_text = the_clipdata.getItemAt(0).getText();
            if (null != the_text) {
              str_clipboard_data = the_text.toString();
            }
          }
          bool_clipboard_wait = false;
        }
      });
      for (int i = 0; i < 100; i++) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {}
        if (false == bool_clipboard_wait) {
          break;
        }
      }
    } else {
      ClipboardManager cmb =
          (ClipboardManager) the_context
              .getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData the_clipdata = cmb.getPrimaryClip();
      if (null != the_clipdata && the_clipdata.getItemCount() > 0) {
        CharSequence the_text = the_clipdata.getItemAt(0).getText();
        if (null != the_text) {
          str_clipboard_data = the_text.toString();
        }
      }
    }
    // Returns whatever the field holds once the wait ends; after a timeout that is the earlier
    // value.
    return str_clipboard_data;
  }


  // 开始录音
  public int start_audio_record() {
    // 权限
    String permissions[] =
        {Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO};
    // Returns -1 when permissions are missing: a request with code 0 is sent and the caller must
    // try again after the grant. Otherwise it returns the start time in epoch seconds.
    int int_result = -1;
    if (!the_handler.checkPermission(permissions)) {
      the_handler.requestPermission(permissions, 0);
      int_result = -1;
    } else {
      try {
        // Old raw and wav files are deleted so that finish_audio_record finds a wav only if this
        // recording wrote one.
        File the_file =
            new File(the_context.getCacheDir().getAbsolutePath()
                + File.separator + "sound.raw");
        if (the_file.exists()) {
          the_file.delete();
        }
        the_file =
            new File(the_context.getCacheDir().getAbsolutePath()
                + File.separator + "sound.wav");
        if (the_file.exists()) {
          the_file.delete();
        }
      } catch (Exception e) {}

      // A running recording is stopped and waited for first, so two threads never write sound.raw
      // at once.
      if (bool_audio_recording) {
        finish_audio_record(0);
      }
      the_audio_record_thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // 44100 Hz, 16-bit PCM, mono; the same values are written into the WAV header below.
            int constSamplingRateInHz = 44100;
            int constAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int constChannelConfig = AudioFormat.CHANNEL_IN_MONO;
            int intMinBufferSize =
                AudioRecord.getMinBufferSize(constSamplingRateInHz,
                    constChannelConfig, constAudioFormat);
            AudioRecord the_record =
                new AudioRecord(MediaRecorder.AudioSource.MIC,
                    constSamplingRateInHz, constChannelConfig,
                    constAudioFormat, intMinBufferSize);
            the_record.startRecording();
            // The read buffer is the minimum size the platform reports for these settings.
            byte[] the_sound_data = new byte[intMinBufferSize];
            FileOutputStream os =
                new FileOutputStream(the_context.getCacheDir()
                    .getAbsolutePath()
                    + File.separator + "sound.raw");
            try {
              // Reads until finish_audio_record clears the flag; only positive counts are written,
              // so error codes from read are skipped.
              while (bool_audio_recording) {
                int int_read_size =
                    the_record.read(the_sound_data, 0, intMinBufferSize);
                if (0 < int_read_size) {
                  os.write(the_sound_data, 0, int_read_size);
                }
              }
            } finally {
              // The file is closed and the recorder released even when reading or writing throws.
              os.close();
              the_record.stop();
              the_record.release();
            }

            // 写入头文件
            long longSampleRate = constSamplingRateInHz;
            int channels = 1;
            // Bytes per second: 16 × 44100 × 1 / 8 = 88200.
            long byteRate = 16 * longSampleRate * channels / 8;
            byte[] bytebuffer = new byte[intMinBufferSize];
            try {
              FileInputStream in =
                  new FileInputStream(the_context.getCacheDir()
                      .getAbsolutePath()
                      + File.separator + "sound.raw");
              FileOutputStream out =
                  new FileOutputStream(the_context.getCacheDir()
                      .getAbsolutePath()
                      + File.separator + "sound.wav");
              // The data size is the raw file size; the RIFF size adds 36, the rest of the 44-byte
              // header after its first 8 bytes. One second gives 88200 and 88236.
              long totalAudioLen = in.getChannel().size();
              long totalDataLen = totalAudioLen + 36;
              byte[] byteheader = new byte[44];
              byteheader[0] = 'R'; // RIFF/WAVE header
              byteheader[1] = 'I';
              byteheader[2] = 'F';
              byteheader[3] = 'F';
              // Little-endian split: 88236 = 0x158AC is stored as AC 58 01 00.
              byteheader[4] = (byte) (totalDataLen & 0xff);
              byteheader[5] = (byte) ((totalDataLen >> 8) & 0xff);
              byteheader[6] = (byte) ((totalDataLen >> 16) & 0xff);
              byteheader[7] = (byte) ((totalDataLen >> 24) & 0xff);
              byteheader[8] = 'W';
              byteheader[9] = 'A';
              byteheader[10] = 'V';
              byteheader[11] = 'E';
              byteheader[12] = 'f'; // 'fmt ' chunk
              byteheader[13] = 'm';
              byteheader[14] = 't';
              byteheader[15] = ' ';
              // A PCM fmt chunk is 16 bytes, and format code 1 means uncompressed PCM.
              byteheader[16] = 16; // 4 bytes: size of 'fmt ' chunk
              byteheader[17] = 0;
              byteheader[18] = 0;
              byteheader[19] = 0;
              byteheader[20] = 1; // format = 1
              byteheader[21] = 0;
              byteheader[22] = (byte) channels;
              byteheader[23] = 0;
              // 44100 = 0xAC44 is stored as 44 AC 00 00.
              byteheader[24] = (byte) (longSampleRate & 0xff);
              byteheader[25] = (byte) ((longSampleRate >> 8) & 0xff);
              byteheader[26] = (byte) ((longSampleRate >> 16) & 0xff);
              byteheader[27] = (byte) ((longSampleRate >> 24) & 0xff);
              // 88200 = 0x15888 is stored as 88 58 01 00.
              byteheader[28] = (byte) (byteRate & 0xff);
              byteheader[29] = (byte) ((byteRate >> 8) & 0xff);
              byteheader[30] = (byte) ((byteRate >> 16) & 0xff);
              byteheader[31] = (byte) ((byteRate >> 24) & 0xff);
              // Each frame takes 1 channel × 16 bits / 8 = 2 bytes.
              byteheader[32] = (byte) (channels * 16 / 8); // block align
              byteheader[33] = 0;
              byteheader[34] = 16; // bits per sample
              byteheader[35] = 0;
              byteheader[36] = 'd';
              byteheader[37] = 'a';
              byteheader[38] = 't';
              byteheader[39] = 'a';
              // The data chunk length is the raw byte count, with the same little-endian layout.
              byteheader[40] = (byte) (totalAudioLen & 0xff);
              byteheader[41] = (byte) ((totalAudioLen >> 8) & 0xff);
              byteheader[42] = (byte) ((totalAudioLen >> 16) & 0xff);
              byteheader[43] = (byte) ((totalAudioLen >> 24) & 0xff);
              out.write(byteheader, 0, 44);
              int int_read_size;
              // Copies the raw samples after the header in buffer-sized chunks.
              while ((int_read_size = in.read(bytebuffer)) != -1) {
                out.write(bytebuffer, 0, int_read_size);
              }
              in.close();
              out.close();
            } catch (IOException e) {
              // An IOException here, or any other Throwable caught by the outer catch, can leave
              // no wav, so finish_audio_record returns "".
              e.printStackTrace();
            }
          } catch (Throwable t) {}
        }
      });
      // The flag is set before start, so the new thread's loop sees true on its first check
      // instead of exiting at once.
      bool_audio_recording = true;
      the_audio_record_thread.start();

      int_result = (int) (System.currentTimeMillis() / 1000);
    }

    // 返回结果
    return int_result;
  }

  // 停止录音
  public String finish_audio_record(int intHandle) {
    // Returns the wav path once the recording thread has ended and the file exists, and "" when
    // nothing is recording or no wav was written.
    String str_result = "";
    if (bool_audio_recording) {
      // Clearing the flag ends the recording loop; polling isAlive every 100 ms blocks the caller
      // until the header and copy are finished.
      bool_audio_recording = false;
      while (the_audio_record_thread.isAlive()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      str_result =
          the_context.getCacheDir().getAbsolutePath() + File.separator
              + "sound.wav";
      File the_file = new File(str_result);
      // A missing wav, from a failed recorder or write, gives "".
      if (!the_file.exists()) {
        str_result = "";
      }
    }
    return str_result;
  }

  // 微信分享
  public boolean share(String title, String message, String url, Bitmap bitmap,
      int type) {
    // 初始化春返回值
    boolean bool_share = false;

    // 客户端版本检测和授权
    if (check()) {
      try {
        // 构造Intent
        String action = str_package_name + ".PLUGINS_RET_2";
        Intent the_intent = new Intent();
        the_intent.setAction("cn.pelvovex.action.PLUGINS2");
        Bundle the_bundle = new Bundle();
        the_bundle.putString("action", action);
        the_bundle.putString("appid", str_wechat_appid);
        the_bundle.putString("title", title);
        the_bundle.putString("message", message);
        the_bundle.putString("url", url);
        the_bundle.putInt("type", type);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG quality 70 under "icon"; a null bitmap throws, the
        // catch returns false, and no activity starts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] bytes = stream.toByteArray();
        the_bundle.putByteArray("icon", bytes);
        the_intent.putExtras(the_bundle);
        the_context.startActivity(the_intent);
        bool_share = true;
      } catch (Exception e) {}
    }

    // 返回结果
    return bool_share;
  }

  // 图片分享
  public boolean share_image(Bitmap bitmap, int type) {
    // 初始化春返回值
    boolean bool_share = false;

    // 客户端版本检测和授权
    if (!check()) {
      bool_share = false;
    } else {
      // Besides check, image sharing needs plugin version 17. For example, installed 16 passes
      // check when the server reports 15, but gets the update prompt here.
      if (get_plugins_version() < 17) {
        // 提示内容
        String str_message = "该功能需要更新晨星插件后才能使用，是否更新？";
        String str_button = "马上更新";

        // 弹出提示
        HashMap<String, String> the_datas = new HashMap<String, String>();
        the_datas.put("message", str_message);
        the_datas.put("ok", str_button);
        the_datas.put("cancel", "稍后再说");
        the_datas.put("title", "晨星助手");
        the_datas.put("url", str_plugins_url);
        Message message = new Message();
        message.what = 1;
        message.obj = the_datas;
        the_handler.sendMessage(message);
        bool_share = false;
      } else {
        try {
          // 构造Intent
          String action = str_package_name + ".PLUGINS_RET_5";
          Intent the_intent = new Intent();
          the_intent.setAction("cn.pelvovex.action.PLUGINS5");
          Bundle the_bundle = new Bundle();
          the_bundle.putString("action", action);
          the_bundle.putString("appid", str_wechat_appid);
          the_bundle.putInt("type", type);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          // The full image is sent as JPEG quality 100 under "image"; reply action 5 maps to
          // on_share_ret.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          byte[] bytes = stream.toByteArray();
          the_bundle.putByteArray("image", bytes);
          the_intent.putExtras(the_bundle);
          the_context.startActivity(the_intent);
          bool_share = true;
        } catch (Exception e) {}
      }
    }

    // 返回结果
    return bool_share;
  }


  // 发送小程序
  public boolean share_mini_program(String title, String message, String url,
      String username, String path, Bitmap bitmap, int type) {
    // 初始化春返回值
    boolean bool_share = false;

    // 客户端版本检测和授权
    if (!check()) {
      bool_share = false;
    } else {
      // Mini program sharing needs plugin version 21 and otherwise shows the same update prompt.
      if (get_plugins_version() < 21) {
        // 提示内容
        String str_message = "该功能需要更新晨星插件后才能使用，是否更新？";
        String str_button = "马上更新";

        // 弹出提示
        HashMap<String, String> the_datas = new HashMap<String, String>();
        the_datas.put("message", str_message);
        the_datas.put("ok", str_button);
        the_datas.put("cancel", "稍后再说");
        the_datas.put("title", "晨星助手");
        the_datas.put("url", str_plugins_url);
        Message the_message = new Message();
        the_message.what = 1;
        the_message.obj = the_datas;
        the_handler.sendMessage(the_message);
        bool_share = false;
      } else {
        try {
          // 构造Intent
          String action = str_package_name + ".PLUGINS_RET_6";
          Intent the_intent = new Intent();
          the_intent.setAction("cn.pelvovex.action.PLUGINS6");
          Bundle the_bundle = new Bundle();
          the_bundle.putString("action", action);
          the_bundle.putString("appid", str_wechat_appid);

          the_bundle.putString("title", title);
          the_bundle.putString("message", message);
          the_bundle.putString("url", url);
          the_bundle.putString("username", username);
          the_bundle.putString("path", path);
          the_bundle.putInt("type", type);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          // The bitmap goes as JPEG quality 100 under "image"; reply action 6 maps to
          // on_share_ret.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          byte[] bytes = stream.toByteArray();
          the_bundle.putByteArray("image", bytes);
          the_intent.putExtras(the_bundle);
          the_context.startActivity(the_intent);
          bool_share = true;
        } catch (Exception e) {}
      }
    }

    // 返回结果
    return bool_share;
  }


  // 微信支付
  public boolean pay(String product, String orderid, String priceyuan,
      int paytype, int channel) {
    // 初始化春返回值
    boolean bool_pay = false;

    // 客户端版本检测和授权
    if (check()) {
      // paytype 1 starts the WeChat request and 2 the other one; any other value starts nothing
      // and returns false. The "paytype" key in each bundle carries the server value, not this
      // argument.
      try {
        // 构造Intent
        if (1 == paytype) {
          // Reply action 3 comes back as on_pay_ret with paytype 1.
          String action = str_package_name + ".PLUGINS_RET_3";
          Intent the_intent = new Intent();
          the_intent.setAction("cn.pelvovex.action.PLUGINS3");
          Bundle the_bundle = new Bundle();
          the_bundle.putString("action", action);
          the_bundle.putString("appid", str_wechat_appid);
          the_bundle.putString("mchid", str_wechat_mchid);
          the_bundle.putString("appkey", str_wechat_appkey);
          the_bundle.putString("product", product);
          the_bundle.putString("orderid", orderid);
          // "00" is appended to the string, so "12" is sent as "1200".
          the_bundle.putString("price", priceyuan + "00");
          the_bundle.putInt("paytype", int_wechat_paytype);
          the_intent.putExtras(the_bundle);
          the_context.startActivity(the_intent);
          bool_pay = true;
        } else if (2 == paytype) {
          // Reply action 4 comes back as on_pay_ret with paytype 2; this bundle has no WeChat
          // credentials and sends the price unchanged, plus the channel.
          String action = str_package_name + ".PLUGINS_RET_4";
          Intent the_intent = new Intent();
          the_intent.setAction("cn.pelvovex.action.PLUGINS4");
          Bundle the_bundle = new Bundle();
          the_bundle.putString("action", action);
          the_bundle.putString("product", product);
          the_bundle.putString("orderid", orderid);
          the_bundle.putString("price", priceyuan);
          the_bundle.putInt("channel", channel);
          the_bundle.putInt("paytype", int_alipay_paytype);
          the_intent.putExtras(the_bundle);
          the_context.startActivity(the_intent);
          bool_pay = true;
        }
      } catch (Exception e) {}
    }

    // 返回结果
    return bool_pay;
  }

  // 更新插件
  public boolean install(String url) {
    // Hands the url to the handler and always returns true.
    Message message = new Message();
    message.what = 6;
    message.obj = url;
    the_handler.sendMessage(message);
    return true;
  }

  // 处理返回广播
  public void handle_message(Intent intent) {
    // The host must pass each returned intent here. Actions 2, 5 and 6 all reach on_share_ret, 3
    // and 4 reach on_pay_ret with paytype 1 and 2, and any other action is ignored.
    String action = intent.getAction();
    if (action != null) {
      if (action.equals(str_package_name + ".PLUGINS_RET_1")) {
        // The returned intent must carry extras, because the bundle is read without a null check.
        Bundle the_bundle = intent.getExtras();
        // Bundle.getInt returns 0 when "code" is absent, and getString returns null for missing
        // msg or data.
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        String data = the_bundle.getString("data");
        the_interface.on_auth_ret(code, msg, data);
      } else if (action.equals(str_package_name + ".PLUGINS_RET_2")) {
        Bundle the_bundle = intent.getExtras();
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        the_interface.on_share_ret(code, msg);
      } else if (action.equals(str_package_name + ".PLUGINS_RET_3")) {
        Bundle the_bundle = intent.getExtras();
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        the_interface.on_pay_ret(1, code, msg);
      } else if (action.equals(str_package_name + ".PLUGINS_RET_4")) {
        Bundle the_bundle = intent.getExtras();
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        the_interface.on_pay_ret(2, code, msg);
      } else if (action.equals(str_package_name + ".PLUGINS_RET_5")) {
        Bundle the_bundle = intent.getExtras();
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        the_interface.on_share_ret(code, msg);
      } else if (action.equals(str_package_name + ".PLUGINS_RET_6")) {
        Bundle the_bundle = intent.getExtras();
        int code = the_bundle.getInt("code");
        String msg = the_bundle.getString("msg");
        the_interface.on_share_ret(code, msg);
      }
    }
  }
}
