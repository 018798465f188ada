/*
 * Static helpers that make a WindowInsets.Builder, either empty or seeded from existing insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {

  public static WindowInsets.Builder createBuilder() {
    return new WindowInsets.Builder();
  }

  public static WindowInsets.Builder createBuilderFrom(WindowInsets insets) {
    return new WindowInsets.Builder(insets);
  }

}
