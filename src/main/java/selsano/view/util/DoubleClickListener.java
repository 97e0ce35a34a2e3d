/*
 * Calls onDoubleClick when two clicks come less than 300 ms apart. The stored time then resets to
 * 0, so a third quick click starts a new pair.
 */
package selsano.view.util;

import android.view.View;

public abstract class DoubleClickListener implements android.view.View.OnClickListener{
    long lastClickTime = 0;

    @Override public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 300) {
            onDoubleClick();
            lastClickTime =0;
        } else {
            lastClickTime = clickTime;
        }
    }
    public abstract void onDoubleClick();
}
