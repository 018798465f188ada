/*
 * Adapts a SourceProvider to java.util.function.Supplier. Each get calls create on the wrapped
 * provider, so nothing is cached here.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierAdapter implements Supplier {
  public final SourceProvider source;

  public SupplierAdapter(SourceProvider sourceProvider) {
    this.source = sourceProvider;
  }

  @Override public final Object get() {
    return source.create();
  }
}
