/*
 * Extends InsetsCallback; the host constructor calls prepare on the host's delegate after the
 * superclass setup, onStart does nothing, and onEvent only passes to the superclass.
 */
package unnamed;

public class StateRestorer extends InsetsCallback {

    public StateRestorer() {
    }

    public StateRestorer(final InsetsHost host) {
        super(host);
        host.delegate.prepare();
    }

    @Override
    public void onStart(final InsetsHost host) {
    }

    @Override
    public void onEvent(final int type, final InsetsCompat insets) {
        super.onEvent(type, insets);
    }
}
