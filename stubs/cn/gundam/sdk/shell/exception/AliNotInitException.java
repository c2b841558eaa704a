// Stand-in for the UC game SDK (not served): thrown when the SDK is used before its init succeeded.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {

    public AliNotInitException(String message) {
        super(message);
    }
}
