// Stand-in for the UC game SDK (not served): a plain loading dialog shown during init.
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

public class LoadingView {

    private Dialog dialog;

    public void show(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}
