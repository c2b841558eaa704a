// Stand-in for the UC game SDK (not served): the game's event receiver, which can be detached.
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver extends BaseReceiver {

    public void detach() {
        EventPublisher.instance().detach(this);
    }
}
