// Stand-in for the UC game SDK (not served): named parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private static final String FUNCTION = "function";

    private final Map<String, Object> values = new HashMap<>();

    public SDKParams() {
    }

    public SDKParams(SDKParams other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        if (defaultValue == null) {
            return (T) value;
        }
        if (defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }

    public void setFunction(String function) {
        values.put(FUNCTION, function);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
