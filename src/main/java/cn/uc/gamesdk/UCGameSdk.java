/*
 * Provides one process-wide entry point that loads an SDK implementation on a background thread
 * and initializes it. It then forwards login, pay, role data, logout, exit and native-service
 * calls to that SDK, each as a new SDKParams built from the caller's and tagged with a function
 * name. The volatile sdk reference and a three-value State hold the shared lifecycle. initSdk
 * moves IDLE to INIT_ING, and the receiver's handlers for events 201 and 202 move it to INIT_SUCC
 * or back to IDLE while publishing event 1 or 2 through EventPublisher. Every business call first
 * requires a non-null Activity and then INIT_SUCC with a loaded sdk, so initSdk must finish
 * successfully before any of them.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.gundam.sdk.shell.ISdk;
import cn.gundam.sdk.shell.even.BaseReceiver;
import cn.gundam.sdk.shell.even.EventPublisher;
import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.GameParams;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.log.LogCollector;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.preload.SdkLoader;
import cn.uc.gamesdk.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SDK操作入口，封装了SDK模式下登录、支付和退出等各种业务逻辑。<br/>
 */
public class UCGameSdk {

    /**
     * Passed to ShellVersion in the constructor, to Logger.init, and to the loaded SDK under the
     * key "ve".
     */
    private static final String SDK_VERSION = "9.0.7";

    /**
     * Handed to the loaded SDK under sdk_prefix_event during initSdk.
     */
    private static final int EVENT_PREFIX = 100;

    private static final String TAG = UCGameSdk.class.getSimpleName();

    /**
     * Set when the class loads and reset at the start of each initSdk call, then given to
     * InitStats.start and to the SDK as initStartTime, so it marks the latest init attempt.
     */
    private static Long initStartTime = System.currentTimeMillis();

    private UCGameSdk() {
        // Runs once, because the constructor is only invoked when SingletonHolder is first
        // touched.
        cn.gundam.sdk.shell.ShellVersion.setVersion(SDK_VERSION);
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first defaultSdk
         * call, with no explicit locking.
         */
        final static UCGameSdk INSTANCE = new UCGameSdk();
    }

    /**
     * 获取SDK实例。<br/>
     */
    public final static UCGameSdk defaultSdk() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * SDK状态
     */
    private enum State {
        /**
         * There is no failure state; a failed load or init returns to IDLE so that initSdk can be
         * retried.
         */
        IDLE, INIT_ING, // 初始化中
        INIT_SUCC, // 初始化成功
    }

    /**
     * Written by the loader thread and read by callers on other threads, hence volatile; checkInit
     * requires it to be non-null and State to be INIT_SUCC.
     */
    private volatile ISdk sdk = null;
    private volatile State state = State.IDLE;
    /**
     * Set by showLoadingView on the loader thread; hideLoadingView takes and clears it.
     */
    private LoadingView loadingView;

    /**
     * Turns the loaded SDK's init events into the public events 1 and 2 and keeps State in step
     * with them.
     */
    private BaseReceiver receiver = new BaseReceiver() {
        @Subscribe(event = 201)
        void onInitSuccess(String msg) {
            hideLoadingView();

            // Only from this point does checkInit let business calls through.
            state = State.INIT_SUCC;
            // 向开发者发布初始化成功事件
            EventPublisher.instance().publish(1, msg);

            // sdk加载成功
            cn.uc.gamesdk.log.InitStats.initSuccess();
        }

        @Subscribe(event = 202)
        void onInitFailure(String msg) {
            hideLoadingView();

            // Dropping the reference and returning to IDLE lets a later initSdk load again instead
            // of being treated as INIT_ING.
            sdk = null;
            state = State.IDLE;
            // 向开发者发布初始化失败事件
            EventPublisher.instance().publish(2, msg);

            // sdk加载失败
            cn.uc.gamesdk.log.InitStats.initFailure();
        }

        @Subscribe(event = 203)
        void onSdkEventClosed(String msg) {
            // Only hides the loading view; State is left unchanged.
            hideLoadingView();
        }
    };

    /**
     * 注册事件监听器。开发者可注册{@code SDKEventReceiver}来接收SDK的各种响应事件。<br/>
     *
     * @param eventReceiver 事件监听器。<br/>
     */
    public void registerSDKEventReceiver(SDKEventReceiver eventReceiver) {
        // Null is ignored, and the list does not deduplicate, so the same receiver can be added
        // twice.
        if (eventReceiver != null) {
            eventReceivers.add(eventReceiver);
        }
    }

    /**
     * 注销事件监听器。<br/>
     */
    public void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {
        if (eventReceiver != null) {
            // remove drops only the first occurrence, yet detach is called whether or not the
            // receiver was in the list.
            eventReceivers.remove(eventReceiver);
            eventReceiver.detach();
        }
    }

    /**
     * Wrapped in a synchronized list so registration from different threads does not corrupt it.
     */
    private List<SDKEventReceiver> eventReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    /**
     * 初始化SDK。<br/>
     * 初始化结果通过事件反馈给开发者，开发者可以通过注册
     * {@link SDKEventReceiver}来处理这些事件。
     *
     * @param activity  调用业务功能的{@code Activity}对象。<br/>
     * @param sdkParams 调用业务所需的各种参数。<br/>
     * @throws AliLackActivityException
     */
    public void initSdk(final Activity activity, SDKParams sdkParams) throws AliLackActivityException {
        // Defaults to showing the loading view.
        initSdk(activity, sdkParams, true);
    }

    /**
     * 初始化SDK。
     *
     * @param activity        调用业务功能的{@code Activity}对象。<br/>
     * @param sdkParams       调用业务所需的各种参数。<br/>
     * @param showLoadingView 是否显示loding动画
     * @throws AliLackActivityException
     */
    public void initSdk(final Activity activity, SDKParams sdkParams, boolean showLoadingView) throws AliLackActivityException {
        // checkActivity throws on null and never returns false, so the block runs only with an
        // Activity.
        if (checkActivity(activity)) {
            cn.gundam.sdk.shell.ShellContext.setActivity(activity);

            Logger.init(activity, SDK_VERSION);

            Logger.debug(TAG, "initSdk", "进入SDK初始化");

            // Reset before the state switch, so a repeated call during INIT_ING or after INIT_SUCC
            // still restarts the InitStats timer at 164.
            initStartTime = System.currentTimeMillis();
            // Builds a new SDKParams from the caller's, then adds the shell's own keys below.
            final SDKParams inSdkParam = new SDKParams(sdkParams);

            inSdkParam.put("sdk_product_name", "ucgamesdk");
            inSdkParam.put("sdk_module_name", "cn.uc.gamesdk.loader");
            inSdkParam.put("sdk_log_collect", LogCollector.get());
            inSdkParam.put("sdk_prefix_event", EVENT_PREFIX);
            inSdkParam.put("ve", SDK_VERSION);
            inSdkParam.put("initStartTime", initStartTime);

            // When the caller omits them, debugMode defaults to false and gameParams to an empty
            // ParamInfo; both go into GameParams.INSTANCE whatever the state is.
            boolean debugMode = inSdkParam.get("debugMode", false);
            ParamInfo gameParamInfo = inSdkParam.get("gameParams", new ParamInfo());
            GameParams.INSTANCE.setDebug(debugMode).setGameParams(gameParamInfo);

            cn.uc.gamesdk.log.InitStats.start(initStartTime);
            // IDLE starts loading; INIT_ING only records a duplicate attempt; INIT_SUCC publishes
            // event 1 again at once, so a late caller still receives it.
            switch (state) {
                case IDLE:
                    Logger.debug(TAG, "initSdk", "进入SDK初始化");
                    // Set on the calling thread before the loader thread starts, so a second call
                    // arriving in the meantime falls into INIT_ING.
                    state = State.INIT_ING;

                    Logger.info(TAG, "init", "Sdk壳端版本号:" + SDK_VERSION);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "initSdk", "开始预加载...");
                            cn.uc.gamesdk.log.InitStats.preloadStart();

                            // Step 1: 加载sdk
                            sdk = SdkLoader.getInstance().load(activity.getApplication());
                            // SdkLoader.load runs off the calling thread and its result goes
                            // straight into the volatile sdk field.
                            if (sdk != null) {
                                // 加载成功
                                cn.uc.gamesdk.log.InitStats.preloadSuccess();

                                if (showLoadingView) {
                                    // Shown only after a successful load; events 201, 202 or 203
                                    // dismiss it through hideLoadingView.
                                    showLoadingView(activity);
                                }

                                // Step 2: 初始化业务
                                Logger.debug(TAG, "initSdk", "业务初始化开始...");
                                // The result of this call is not read here; State changes only in
                                // the receiver's handlers.
                                sdk.init(activity, inSdkParam);
                                Logger.debug(TAG, "initSdk", "业务初始化结束");

                            } else {
                                // 加载失败
                                Logger.debug(TAG, "initSdk", "预加载失败");
                                cn.uc.gamesdk.log.InitStats.initError("preloader");
                                // With no SDK loaded, the shell publishes event 2 itself and
                                // resets to IDLE so that initSdk can be called again.
                                EventPublisher.instance().publish(2, "初始化失败");
                                state = State.IDLE;
                            }
                        }
                    }).start();

                    break;
                case INIT_ING:
                    Logger.debug(TAG, "initSdk", "SDK正在初始化");
                    cn.uc.gamesdk.log.InitStats.initError("initing");
                    break;
                case INIT_SUCC:
                    Logger.debug(TAG, "initSdk", "SDK初始化成功");
                    cn.uc.gamesdk.log.InitStats.initSuccess();
                    EventPublisher.instance().publish(1, "初始化成功");
                    break;
            }
        }
    }

    private void showLoadingView(final Activity activity) {
        if (activity != null) {
            loadingView = new LoadingView();
            // The runnable reads the field again on the UI thread, so if hideLoadingView has
            // already cleared it, nothing is shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingView view = loadingView;
                    if (view != null) view.show(activity);
                }
            });
        }
    }

    private void hideLoadingView() {
        LoadingView view = loadingView;
        // Cleared before dismiss, so a second hide call sees null and does nothing.
        loadingView = null;

        if (view != null) view.dismiss();
    }

    /**
     * 打开登录界面。登录的结果通过事件反
     * 馈给开发者，开发者可以通过注册{@link SDKEventReceiver}来处理这些事件。<br/>
     * 注意，调用此方法之前必须先初始化成功。<br/>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 登录界面所需的各种参数<br/>
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void login(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        // Unlike pay, login does not check sdkParams for null or emptiness before building the
        // request.
        if (checkActivity(activity) && checkInit()) {
            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("login");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * 执行支付操作。支付结果通过事件反馈给开发
     * 者，开发者可以通过注册{@link SDKEventReceiver}来处理这些事件。<br/>
     * 注意，调用此方法之前必须先初始化成功。<br/>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 支付界面所需的各种参数<br/>
     * @throws IllegalArgumentException
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void pay(Activity activity, SDKParams sdkParams) throws IllegalArgumentException, AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInit()) {
            // Non-empty params are required, but this check comes after checkInit, so an
            // uninitialized SDK reports AliNotInitException first.
            if (sdkParams == null || sdkParams.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("pay");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * 提交游戏角色信息，在关键点(游戏开始、角色升级、退出游戏)上报数据。
     * <p>
     * 注意，调用此方法之前必须先初始化成功。
     * </p>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 提交数据所需的各种参数<br/>
     * @throws IllegalArgumentException
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void submitRoleData(Activity activity, SDKParams sdkParams) throws IllegalArgumentException, AliNotInitException, AliLackActivityException {
        if (checkActivity(activity) && checkInit()) {
            // Same order as pay: Activity, then init, then non-empty params.
            if (sdkParams == null || sdkParams.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("submit_extend_data");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * 执行注销操作。注销结果通过事件
     * 反馈给开发者，开发者可以通过注册{@link SDKEventReceiver}来处理这些事件。<br/>
     * 注意，调用此方法之前必须先初始化成功。<br/>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 注销所需的各种参数<br/>
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void logout(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        // No check on sdkParams, as in login and exit.
        if (checkActivity(activity) && checkInit()) {
            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("logout");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * 打开SDK退出界面。 <br/>
     * 注意，调用此方法之前必须先初始化成功。 <br/>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 退出界面所需的各种参数<br/>
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void exit(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInit()) {
            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("exit_sdk");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * 执行SDK功能。<br/>
     * 注意，调用此方法之前必须先初始化成功。<br/>
     *
     * @param activity  调用业务功能的{@code Activity}实例。<br/>
     * @param sdkParams 原生服务操作的参数<br/>
     * @throws IllegalArgumentException
     * @throws AliLackActivityException
     * @throws AliNotInitException
     */
    public void execute(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInit()) {
            // Beyond non-empty params, native-service calls also need a non-empty action key.
            if (sdkParams == null || sdkParams.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            // A missing action defaults to the empty string, so a missing action and a blank one
            // both fail TextUtils.isEmpty.
            String action = sdkParams.get("action", "");
            if (TextUtils.isEmpty(action)) {
                throw new IllegalArgumentException("action不能为空");
            }

            SDKParams isdkParam = new SDKParams(sdkParams);
            isdkParam.setFunction("exec_native_service");
            sdk.execute(activity, isdkParam);
        }
    }

    /**
     * Returns true or throws, so it can be chained with && as a guard.
     */
    private boolean checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity为空");
        }
        return true;
    }

    private boolean checkInit() throws AliNotInitException {
        // Both conditions are needed: sdk is set as soon as loading succeeds, but State reaches
        // INIT_SUCC only when event 201 arrives.
        if (sdk == null || state != State.INIT_SUCC) {
            throw new AliNotInitException("未初始化");
        }
        return true;
    }
}
