/*
 * A FrameLayout that inflates the screen-off layout into itself and passes every key press to a
 * callback. setLockKeyEventCallbackListener must run before keys arrive, because dispatchKeyEvent
 * invokes the callback directly.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;

public class ScreenOffView extends FrameLayout {

    private KeyEventCallback callback;

    public ScreenOffView(Context context)
    {
        super(context);
        inflateLayout(context);
    }

    void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // The layout is inflated against this FrameLayout for its layout params but not
            // attached; addView attaches it next.
            View root = inflater.inflate(R.layout.view_screen_off, this, false);

            addView(root);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only key-down events reach the callback, giving one call per press, and the event is
        // still dispatched normally afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            callback.onKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    public void setLockKeyEventCallbackListener(KeyEventCallback callback)
    {
        this.callback = callback;
    }

    public interface KeyEventCallback {
        void onKeyEvent(KeyEvent event);
    }

}
