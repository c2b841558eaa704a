/*
 * Runs on the main looper and dispatches BKPluginsSDK messages by their what code: install prompt
 * (1), opening a download URL (6), results handed back to the SDK (8), permission requests (12)
 * and their results (9), drawing the window into a PNG (10) and opening the SMS app (11). The
 * context must be an Activity for permission requests and image creation, since both cast it.
 * the_permissions is state shared between cases: 12 stores the requested map and 9 later reads it
 * to pick the result code. Any exception inside a case is printed and the message is dropped.
 */
package cn.pelvovex.BKPluginsSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//SDK的消息处理器, 在主线程处理BKPluginsSDK发来的消息
public class BKPluginsHandler extends Handler {

  private Context the_context;
  private BKPluginsSDK the_sdk;
  private BKPluginsInterface the_interface;

  // 最近一次申请的权限: 1 必须, 0 需要
  private HashMap<String, Integer> the_permissions = new HashMap<String, Integer>();

  public BKPluginsHandler(Context context, BKPluginsSDK sdk, BKPluginsInterface bkinterface) {
    // Binding to the main looper makes handleMessage run on the UI thread whichever thread sends
    // the message.
    super(Looper.getMainLooper());
    the_context = context;
    the_sdk = sdk;
    the_interface = bkinterface;
  }

  // 权限是否都已获得
  public boolean checkPermission(String[] permissions) {
    // Returns false at the first permission not granted; an empty array yields true.
    for (String permission : permissions) {
      if (the_context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  // 向Activity申请权限
  public void requestPermission(String[] permissions, int requestCode) {
    ((Activity) the_context).requestPermissions(permissions, requestCode);
  }

  /**
   * The unchecked casts assume msg.obj has the type each case expects; a wrong type throws
   * ClassCastException, which the catch below prints.
   */
  @SuppressWarnings("unchecked")
  public void handleMessage(Message msg) {
    try {
      switch (msg.what) {
        case 1: // 安装或更新提示
          show_install((HashMap<String, String>) msg.obj);
          break;
        case 6: // 打开插件下载地址
          the_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj)));
          break;
        case 8: // 分享和支付回来的结果
          // A null obj is ignored instead of being passed to the SDK.
          if (msg.obj != null) {
            the_sdk.handle_message((Intent) msg.obj);
          }
          break;
        case 12: // 申请还没有的权限
          // Kept for case 9, which checks the entries marked 1 against the answer.
          the_permissions = (HashMap<String, Integer>) msg.obj;
          ArrayList<String> the_needs = new ArrayList<String>();
          // Only permissions not yet granted are requested; e.g. {RECORD_AUDIO:1, CAMERA:0} with
          // CAMERA already granted requests RECORD_AUDIO alone.
          for (String permission : the_permissions.keySet()) {
            if (!checkPermission(new String[] {permission})) {
              the_needs.add(permission);
            }
          }
          // With nothing to ask, 0 is reported at once and no system request is made.
          if (the_needs.isEmpty()) {
            the_interface.on_permission_ret(0);
          } else {
            // msg.arg1 becomes the request code that returns through onRequestPermissionsResult.
            requestPermission(the_needs.toArray(new String[0]), msg.arg1);
          }
          break;
        case 9: // 权限申请结果: 必须的权限在结果中未获得且原先也没有时非0
          int code = 0;
          for (Map.Entry<String, Integer> the_entry : the_permissions.entrySet()) {
            Integer result = ((HashMap<String, Integer>) msg.obj).get(the_entry.getKey());
            // Code becomes 1 if any permission marked 1 was neither granted in this answer nor
            // already held; entries marked 0 never change it. E.g. RECORD_AUDIO forced and denied,
            // not held → 1; an empty answer with RECORD_AUDIO not held → 1; CAMERA optional and
            // denied → 0.
            if (the_entry.getValue() == 1 && (result == null || result != PackageManager.PERMISSION_GRANTED)
                && !checkPermission(new String[] {the_entry.getKey()})) {
              code = 1;
            }
          }
          the_interface.on_permission_ret(code);
          break;
        case 10: // 造图
          create_image(new JSONObject((String) msg.obj));
          break;
        case 11: // 发短信
          JSONObject the_json = new JSONObject((String) msg.obj);
          Intent the_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + the_json.getString("phone")));
          // The message arrives URL-encoded and is decoded as UTF-8 before it goes into sms_body.
          the_intent.putExtra("sms_body", URLDecoder.decode(the_json.getString("message"), "UTF-8"));
          the_context.startActivity(the_intent);
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 弹出安装或更新提示, 确定后安装
  private void show_install(final HashMap<String, String> the_datas) {
    // The map supplies title, message, ok and cancel labels and url; only the positive button
    // calls the_sdk.install(url), while cancel just closes the dialog.
    new AlertDialog.Builder(the_context)
        .setTitle(the_datas.get("title"))
        .setMessage(the_datas.get("message"))
        .setPositiveButton(the_datas.get("ok"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            the_sdk.install(the_datas.get("url"));
          }
        })
        .setNegativeButton(the_datas.get("cancel"), null)
        .show();
  }

  // 把界面画到指定大小的图片中并保存
  private void create_image(JSONObject the_json) throws Exception {
    int request = the_json.getInt("request");
    // The bitmap takes the requested size, not the window's size.
    Bitmap the_bitmap =
        Bitmap.createBitmap(the_json.getInt("width"), the_json.getInt("height"), Bitmap.Config.ARGB_8888);
    View the_view = ((Activity) the_context).getWindow().getDecorView();
    Canvas the_canvas = new Canvas(the_bitmap);
    // The scale maps the window onto the bitmap, e.g. a 640x320 view into 64x32 gives 0.1 on each
    // axis; a view not yet laid out (zero size) is drawn unscaled.
    if (the_view.getWidth() > 0 && the_view.getHeight() > 0) {
      the_canvas.scale((float) the_bitmap.getWidth() / the_view.getWidth(),
          (float) the_bitmap.getHeight() / the_view.getHeight());
    }
    the_view.draw(the_canvas);
    // The file name depends only on request, so repeating a request number overwrites the earlier
    // PNG in the cache directory.
    File the_file = new File(the_context.getCacheDir(), "image_" + request + ".png");
    FileOutputStream out = new FileOutputStream(the_file);
    the_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    // The absolute path is reported only after the PNG has been written and the stream closed.
    the_interface.on_create_image_ret(request, the_file.getAbsolutePath());
  }
}
