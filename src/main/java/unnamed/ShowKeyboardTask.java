/*
 * Posts itself to an EditText's handler, then calls TextUpdater.update with that EditText and 1; a
 * weak reference keeps pending tasks from holding the view.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class ShowKeyboardTask extends Callback implements Runnable {
    public final WeakReference textRef;

    public ShowKeyboardTask(EditText text) {
        this.textRef = new WeakReference<>(text);
    }

    @Override
    public final void schedule() {
        View view = (EditText) this.textRef.get();
        if (view != null) {
            Handler handler = view.getHandler();
            if (handler != null) {
                handler.post(this);
            }
        }
    }

    @Override
    public final void run() {
        // The referent may be cleared after scheduling, so update can receive null.
        TextUpdater.update((EditText) this.textRef.get(), 1);
    }
}
