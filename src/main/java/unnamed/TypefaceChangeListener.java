/*
 * Font callbacks that clear the pending flag on the owner's TypefaceState when the reported
 * typeface matches it. On error they check the typeface given at construction, and on load they
 * check the loaded one. While pendingUpdate is true both callbacks do nothing, and owner.state
 * must be a TypefaceState.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceChangeListener extends PreferenceHelper {
    public final KeyStore owner;
    public boolean pendingUpdate;
    public final Typeface typeface;

    public TypefaceChangeListener(KeyStore keyStore, Typeface typeface) {
        this.typeface = typeface;
        this.owner = keyStore;
    }

    @Override
    public final void onFontError(int i) {
        if (this.pendingUpdate) {
            return;
        }
        TypefaceState typefaceState = (TypefaceState) this.owner.state;
        if (typefaceState.matches(this.typeface)) {
            typefaceState.setPending(false);
        }
    }

    @Override
    public final void onFontLoaded(Typeface typeface, boolean z) {
        if (this.pendingUpdate) {
            return;
        }
        TypefaceState typefaceState = (TypefaceState) this.owner.state;
        if (typefaceState.matches(typeface)) {
            typefaceState.setPending(false);
        }
    }
}
