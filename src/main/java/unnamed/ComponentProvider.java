package unnamed;

import android.content.Context;

import java.util.List;

/** Creates a component for a context and lists its related entries. */
public interface ComponentProvider {
  /**
   * Lists the entries related to the component that create builds.
   */
  List getEntries();

  /**
   * Creates the object for the given context.
   *
   * @param context The context to create the object with.
   * @return The created object.
   */
  Object create(Context context);
}
