// Stand-in for Umeng push (not served): the answer to PushAgent.setAlias.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
