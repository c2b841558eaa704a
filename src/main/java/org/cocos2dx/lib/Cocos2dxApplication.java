/*
 * Sets up process-wide services when the application starts. It reads key, channel and secret
 * values from the config.xml asset, passes them to UMConfigure.init, and configures PushAgent and
 * registers it. Only in the main process does it start CrashReport, tagged with a saved user id.
 * The static UMENG fields and mAppContext are filled here for later readers.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cocos2dxApplication extends Application {

    /**
     * Filled from config.xml in onCreate; if the asset cannot be read, they keep their initial
     * values and are still passed to UMConfigure.init.
     */
    public static String UMENG_APP_KEY = "";
    public static String UMENG_CHANNEL = "";
    public static String UMENG_MESSAGE_SECRET = "";



    /**
     * Set only in the main process, so code in other processes sees null.
     */
    public static Context mAppContext=null;








    @Override
    public void onCreate() {

        super.onCreate();

        // try-with-resources closes the asset stream; any read or parse error is printed and
        // startup continues.
        try (InputStream in = getAssets().open("config.xml")) {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);
            NodeList list = doc.getElementsByTagName("config");
            for(int i=0; i < list.getLength(); i++) {

                Node the_node_item = list.item(i);
                // Each config element needs both name and value attributes; a missing one throws
                // NullPointerException, which ends the loop and keeps the values read so far.
                String str_name = the_node_item.getAttributes().getNamedItem("name").getNodeValue();
                String str_value = the_node_item.getAttributes().getNamedItem("value").getNodeValue();
                // Unknown names are ignored, and a repeated name overwrites the earlier value.
                if(str_name.equals("umeng_appkey")) {

                    UMENG_APP_KEY = str_value;
                } else if(str_name.equals("umeng_channel")) {

                    UMENG_CHANNEL = str_value;
                } else if(str_name.equals("umeng_message_secret")) {

                    UMENG_MESSAGE_SECRET = str_value;
                }
            }
        } catch (Exception err) {

            err.printStackTrace();
        }

        // Outside the isMainProcess check, so this and the PushAgent setup run in every process.
        UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);

        PushAgent pushAgent = PushAgent.getInstance(this);

        pushAgent.setNotificaitonOnForeground(false);

        pushAgent.setNotificationPlaySound(0);

        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
            }
            @Override
            public void onFailure(String s, String s1) {

            }
        });

        //上传Crash在Application进行初始化上传
        if(isMainProcess()) {

            // Crash reporting is set up only in the main process; the user id comes from the
            // bpdata preferences and defaults to empty.
            String userid = "";
            try {

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("bpdata", Context.MODE_PRIVATE);
                userid = sharedPreferences.getString("userid", "");
            } catch (Exception err) {

                err.printStackTrace();
            }

            mAppContext = getApplicationContext();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mAppContext);
            strategy.setAppChannel(mAppContext.getPackageName());
            //设置为上报进程
            strategy.setUploadProcess(true);
            CrashReport.initCrashReport(mAppContext, "YOUR_BUGLY_APP_ID", false, strategy);
            // An empty id is skipped rather than registered.
            if(!userid.isEmpty()) {

                CrashReport.setUserId(userid);
            }
        }
    }

    /**
     * 判断是否运行在主进程内
     */
    public boolean isMainProcess() {

        // Finds this pid among the running processes and compares its name, ignoring case, with
        // the package name, which Android uses as the default main process name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String str_curr_process_name = "";
        // If the process list is null, it assumes the main process and returns true; if this pid
        // is not found, the name stays empty and the result is false.
        if (processes != null) {

            for (ActivityManager.RunningAppProcessInfo proInfo : processes) {

                if (proInfo.pid == android.os.Process.myPid()) {

                    if (proInfo.processName != null) {

                        str_curr_process_name = proInfo.processName;
                        break;
                    }
                }
            }

            String str_main_process_name = getApplicationContext().getPackageName();
            return str_curr_process_name.equalsIgnoreCase(str_main_process_name);
        }
        return true;
    }

}
