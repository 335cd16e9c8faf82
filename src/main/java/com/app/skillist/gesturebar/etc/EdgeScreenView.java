/*
 * A FrameLayout that inflates the edge-screen layout into itself and reports each key press to a
 * registered callback. setLockKeyEventCallbackListener must be called before any key reaches the
 * view, because dispatchKeyEvent calls the callback directly.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;

public class EdgeScreenView extends FrameLayout {

    private KeyEventCallback callback;

    public EdgeScreenView(Context context)
    {
        super(context);
        inflateLayout(context);
    }

    void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // Passing this as the parent with attachToRoot false resolves the root's layout params
            // against the FrameLayout; addView then attaches it.
            View root = inflater.inflate(R.layout.view_edge_screen, this, false);

            addView(root);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_DOWN is forwarded, so a press and its release reach the callback once. The
        // event still continues through normal dispatch afterwards.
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
