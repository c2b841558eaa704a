// Stand-in for the UC game SDK (not served): loads a stand-in service; sign-in and billing are not rebuilt.
package cn.uc.gamesdk.preload;

import android.app.Activity;
import android.app.Application;

import cn.gundam.sdk.shell.ISdk;
import cn.gundam.sdk.shell.even.EventPublisher;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.util.UUID;

public final class SdkLoader {

    /** Test setting: when non-null, init publishes 202 with this message instead of 201. */
    public static volatile String initFailure = null;

    private static final SdkLoader INSTANCE = new SdkLoader();

    private final ISdk service = new Service();

    private SdkLoader() {
    }

    public static SdkLoader getInstance() {
        return INSTANCE;
    }

    public ISdk load(Application app) {
        return service;
    }

    private static final class Service implements ISdk {

        @Override
        public void init(Activity activity, SDKParams params) {
            String failure = initFailure;
            if (failure != null) {
                EventPublisher.instance().publish(202, failure);
            } else {
                EventPublisher.instance().publish(201, "初始化成功");
            }
        }

        @Override
        public void execute(Activity activity, SDKParams params) {
            EventPublisher publisher = EventPublisher.instance();
            switch (params.get("function", "")) {
                case "login":
                    publisher.publish(4, "sid-" + UUID.randomUUID());
                    break;
                case "pay":
                    // Billing answers unpaid: the order is created (7), then the player leaves the pay screen (8).
                    OrderInfo order = new OrderInfo(params.get("cpOrderId", ""), params.get("amount", ""));
                    publisher.publish(7, order);
                    publisher.publish(8, order);
                    break;
                case "logout":
                    publisher.publish(13);
                    break;
                case "exit_sdk":
                    publisher.publish(15, "exit");
                    break;
                default:
                    break;
            }
        }
    }
}
