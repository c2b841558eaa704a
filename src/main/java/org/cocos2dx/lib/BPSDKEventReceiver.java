/*
 * Bridges the public SDK events to the game engine. Event 1 posts HANDLER_UPDATE to the activity's
 * handler, and event 2 shows a blocking retry dialog that calls initSdk again. Events 4, 5 and 15
 * call native callbacks in Cocos2dxHelper, and event 8 queries an order server on a new thread,
 * then posts 1001 or 1002 to the same handler. Handlers rely on Cocos2dxActivity.mActivity and its
 * mHandler being set before the event arrives.
 */
package org.cocos2dx.lib;

import android.os.Message;

import cn.pelvovex.ui.Dialog.BPMessageDialog;
import cn.pelvovex.ui.Dialog.OnBtnClickListener;
import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BPSDKEventReceiver extends SDKEventReceiver{

    @Subscribe(event = 1)
    private void onInitSucc() {

        // A new Message each time; the handler decides what HANDLER_UPDATE does.
        Message msg=new Message();
        msg.what=Cocos2dxHandler.HANDLER_UPDATE;
        Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
    }

    @Subscribe(event = 2)
    private void onInitFailed(String msg) {
        final BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
        // Neither outside touches nor the back key can close the dialog, so the retry button is
        // the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.title("提示");
        dialog.content("游戏初始化失败，请重试");
        dialog.style(0);
        dialog.btnNum(1);
        dialog.titleTextSize(23);
        dialog.widthScale(0.5f);
        dialog.heightScale(0.5f);
        dialog.btnText("重试");
        dialog.show();
        // The listener is attached after show; it dismisses the dialog and rebuilds the params
        // from scratch, because no earlier SDKParams are kept here.
        dialog.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                try {
                    // 创建游戏参数实例
                    ParamInfo info = new ParamInfo();
                    // CHANNEL_APP_ID must parse as an int; a NumberFormatException, like any init
                    // exception, is only printed, and the dialog is already gone.
                    info.setGameId(Integer.parseInt(Cocos2dxActivity.CHANNEL_APP_ID));
                    info.setOrientation(UCOrientation.LANDSCAPE);

                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("gameParams", info);

                    // After event 2 the SDK is back in IDLE, so this starts a fresh load.
                    UCGameSdk.defaultSdk().initSdk(Cocos2dxActivity.mActivity, sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscribe(event = 4)
    private void onLoginSucc(String msg) {
        // Status 0 carries the SDK's message; the failure path below sends status 1 with a fixed
        // string and drops the message.
        Cocos2dxHelper.nativechannellogincallback(0, msg);
    }

    @Subscribe(event = 5)
    private void onLoginFailed(String msg) {
        Cocos2dxHelper.nativechannellogincallback(1, "fail");
    }

    @Subscribe(event = 13)
    private void onLogoutSucc() {

    }

    @Subscribe(event = 14)
    private void onLogoutFailed() {

    }

    @Subscribe(event = 15)
    private void onExit(String msg) {
        // Reported through the logout callback with status 0.
        Cocos2dxHelper.nativechannellogoutcallback(0, "success");
    }

    @Subscribe(event = 16)
    private void onExitCanceled(String msg) {

    }

    @Subscribe(event = 7)
    private void onCreateOrderSucc(OrderInfo orderInfo) {

    }

    @Subscribe(event = 8)
    private void onPayUserExit(OrderInfo orderInfo) {

        // Runs the query on a new thread; the outcome comes back only as a handler message.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {

                try {

                    // Uses the order id stored in Cocos2dxHandler.sstr_bp_orderid, not the
                    // OrderInfo passed to this handler.
                    String str_url = String.format("https://orders.example/mobile/orderquery.php?orderid=%s",
                            Cocos2dxHandler.sstr_bp_orderid);
                    URL url = new URL(str_url);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setDoOutput(false);
                    connection.setDoInput(true); //连接到读流中

                    connection.setRequestMethod("GET");
                    connection.setUseCaches(true);
                    connection.setInstanceFollowRedirects(true);
                    // Only connecting is limited, to 3000 ms.
                    connection.setConnectTimeout(3000);
                    connection.connect(); //连接会话

                    //接收返回数据
                    int code = connection.getResponseCode(); //得到服务端的返回码是否连接成功

                    String str_content = "";
                    // Any status other than 200 counts as failure and posts 1002.
                    if(code == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                connection.getInputStream()));
                        while(true) {

                            String line = reader.readLine();
                            if (line == null) {

                                break;
                            }

                            // Lines are joined with newlines so the whole body parses as one JSON
                            // object.
                            str_content += line + "\n";
                        }
                        reader.close();
                        connection.disconnect(); //关闭连接

                        JSONObject json_obj = new JSONObject(str_content);
                        // getInt throws when resdata is absent or not numeric, and the catch turns
                        // that into 1002. Example: {"resdata":0} posts 1001, while {"resdata":2}
                        // posts 1002.
                        int int_type = json_obj.getInt("resdata");
                        if(int_type == 0) {

                            Message msg=new Message();
                            msg.what=1001;
                            Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
                        } else {

                            Message msg=new Message();
                            msg.what=1002;
                            Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
                        }
                    } else {

                        connection.disconnect();
                        Message msg=new Message();
                        msg.what=1002;
                        Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {

                    // Errors such as a connect timeout, bad JSON or a missing key all end here and
                    // post 1002.
                    Message msg=new Message();
                    msg.what=1002;
                    Cocos2dxActivity.mActivity.mHandler.sendMessage(msg);
                }
            }
        });

        thread.start();  //开启子线程
    }
}
