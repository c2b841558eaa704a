// Stand-in for the UC game SDK (not served): keeps the shell version.
package cn.gundam.sdk.shell;

public final class ShellVersion {

    private static String version;

    private ShellVersion() {
    }

    public static void setVersion(String value) {
        version = value;
    }
}
