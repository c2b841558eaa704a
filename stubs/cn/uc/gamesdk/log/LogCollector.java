// Stand-in for the UC game SDK (not served): the single log collector handed to the service.
package cn.uc.gamesdk.log;

import java.util.ArrayList;
import java.util.List;

public final class LogCollector {

    private static final List<String> COLLECTOR = new ArrayList<>();

    private LogCollector() {
    }

    public static Object get() {
        return COLLECTOR;
    }
}
