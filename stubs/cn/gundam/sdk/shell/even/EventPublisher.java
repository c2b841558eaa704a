// Stand-in for the UC game SDK (not served): delivers events to @Subscribe methods on the main thread.
package cn.gundam.sdk.shell.even;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventPublisher {

    private static final EventPublisher INSTANCE = new EventPublisher();

    private final List<BaseReceiver> receivers = new CopyOnWriteArrayList<>();

    private EventPublisher() {
    }

    public static EventPublisher instance() {
        return INSTANCE;
    }

    void attach(BaseReceiver receiver) {
        receivers.add(receiver);
    }

    void detach(BaseReceiver receiver) {
        receivers.remove(receiver);
    }

    public void publish(int event, Object... args) {
        Object arg = args != null && args.length > 0 ? args[0] : null;
        Handler handler = new Handler(Looper.getMainLooper());
        for (BaseReceiver receiver : receivers) {
            for (Class<?> type = receiver.getClass(); BaseReceiver.class.isAssignableFrom(type); type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event && method.getParameterCount() <= 1) {
                        method.setAccessible(true);
                        handler.post(() -> invoke(receiver, method, arg));
                    }
                }
            }
        }
    }

    private static void invoke(BaseReceiver receiver, Method method, Object arg) {
        try {
            if (method.getParameterCount() == 0) {
                method.invoke(receiver);
            } else {
                method.invoke(receiver, arg);
            }
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
