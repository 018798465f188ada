/*
 * Declares one operation, provide, which returns an untyped Object.
 */
package unnamed;

public interface ValueProvider {
  Object provide();
}
