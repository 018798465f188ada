/*
 * A layer of attributes linked to a parent layer. A parent must be frozen before a child is built
 * on it. The ROOT_KEY lookup walks from a layer up through its parents, and toString lists every
 * layer's entries from child to root.
 */
package unnamed;

public abstract class SpanExtras {

    public final AttributeMap attributes;
    public boolean frozen = false;
    public static final ExtrasKey ROOT_KEY = new ExtrasKey();

    public final SpanExtras parent;

    public SpanExtras(SpanExtras parent, AttributeMap attributes) {
        if (parent != null) {
            MoonTimeCalculator.checkState(parent.frozen);
        }
        this.parent = parent;
        this.attributes = attributes;
    }

    /**
     * Freezing twice logs an error and returns null. A non-root layer with no attributes returns
     * its parent in place of itself once frozen.
     */
    public final SpanExtras freeze() {
        if (this.frozen) {
            Log2.error("Already frozen");
            return null;
        }
        this.frozen = true;
        if (this.parent != null && this.attributes.isEmpty()) {
            return this.parent;
        }
        return this;
    }

    public final boolean containsKeyInChain() {
        if (this.attributes.containsKey(ROOT_KEY)) {
            return true;
        }
        SpanExtras spanExtras = this.parent;
        if (spanExtras != null && spanExtras.containsKeyInChain()) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SpanExtras<");
        SpanExtras self = this;
        while (self != null) {
            AttributeMap attributeMap = self.attributes;
            for (int i = 0; i < attributeMap.size; i++) {
                sb.append('[');
                sb.append(attributeMap.entryAt(i));
                // Each entry is followed by ", ", so two entries print as SpanExtras<[a], [b], >.
                sb.append("], ");
            }
            self = self.parent;
        }
        sb.append('>');
        return sb.toString();
    }
}
