/*
 * Holds one ValueDelegate, set at construction and exposed as a final field.
 */
package unnamed;

public final class WrapperHolder {
  public final ValueDelegate delegate;

  public WrapperHolder(ValueDelegate valueDelegate) {
    this.delegate = valueDelegate;
  }
}
