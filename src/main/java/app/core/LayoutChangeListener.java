/*
 * Reacts to a view's layout change only when its width or height actually changed. Action 0
 * resizes a MainActivity's banner; any other action runs the Runnable it was given. The target is
 * cast on every call, so it must match the action.
 */
package app.core;

import android.view.View;

import com.soldalio.newplayer.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int action;
    public final Object target;

    public LayoutChangeListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // Only sizes are compared, so a pure move is ignored: for example left 0→10 with
                // right 100→110 keeps the width at 100, and nothing runs.
                int oldWidth = oldRight - oldLeft;
                int oldHeight = oldBottom - oldTop;
                int newWidth = right - left;
                int newHeight = bottom - top;
                if (newWidth != oldWidth || newHeight != oldHeight) {
                    activity.resizeBanner();
                }
                break;
            }
            default: {
                Runnable runnable = (Runnable) target;
                int oldWidth = oldRight - oldLeft;
                int oldHeight = oldBottom - oldTop;
                int newWidth = right - left;
                int newHeight = bottom - top;
                if (newWidth != oldWidth || newHeight != oldHeight) {
                    runnable.run();
                }
                break;
            }
        }
    }
}
