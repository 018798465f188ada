/*
 * A dialog content frame that lets a DialogDelegate handle key events before normal dispatch. It
 * also treats a touch-down landing more than 5 px outside its own bounds as a request to dismiss,
 * using the delegate's first button.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

public final class DialogContentFrame extends ContentFrameLayout {
    public final DialogDelegate delegate;

    public DialogContentFrame(DialogDelegate dialogDelegate, ThemedContextWrapper context) {
        super(context);
        this.delegate = dialogDelegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Short-circuit: normal dispatch runs only when the delegate returns false.
        return this.delegate.handleKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN, so only the start of a gesture is checked.
        if (motionEvent.getAction() == 0) {
            // Allows a 5 px margin on each edge. With a width of 400, a touch at x 405 stays
            // inside and one at x 406 dismisses.
            if (((int) motionEvent.getX()) < -5 || ((int) motionEvent.getY()) < -5 || ((int) motionEvent.getX()) > getWidth() + 5 || ((int) motionEvent.getY()) > getHeight() + 5) {
                DialogDelegate dialogDelegate = this.delegate;
                // Returning true intercepts the gesture, so child views never receive this outside
                // touch.
                dialogDelegate.dispatchDismiss(dialogDelegate.getButtonAt(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }


    @Override
    public final void setBackgroundResource(int i) {
        // The resource id is resolved to a drawable through WeatherCodes.getDrawable with this
        // view's context before it is set.
        setBackgroundDrawable(WeatherCodes.getDrawable(getContext(), i));
    }
}
