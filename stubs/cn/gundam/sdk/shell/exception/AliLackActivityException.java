// Stand-in for the UC game SDK (not served): thrown when no activity is given.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
