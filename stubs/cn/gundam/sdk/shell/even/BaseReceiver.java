// Stand-in for the UC game SDK (not served): an event receiver, attached to the publisher on creation.
package cn.gundam.sdk.shell.even;

public class BaseReceiver {

    public BaseReceiver() {
        EventPublisher.instance().attach(this);
    }
}
