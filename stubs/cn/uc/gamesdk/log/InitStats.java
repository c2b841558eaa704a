// Stand-in for the UC game SDK (not served): records the last stage of the SDK init.
package cn.uc.gamesdk.log;

public final class InitStats {

    private static String lastStage;

    private InitStats() {
    }

    public static void start(long startTime) {
        record("start");
    }

    public static void preloadStart() {
        record("preloadStart");
    }

    public static void preloadSuccess() {
        record("preloadSuccess");
    }

    public static void initSuccess() {
        record("initSuccess");
    }

    public static void initFailure() {
        record("initFailure");
    }

    public static void initError(String reason) {
        record("initError: " + reason);
    }

    private static void record(String stage) {
        lastStage = stage;
    }
}
