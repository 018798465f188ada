/*
 * Abstract Android Application base that exposes one static Random shared by every user of the
 * class.
 */
package unnamed;

import android.app.Application;

import java.util.Random;

public abstract class RandomizedApplication extends Application {
    public static final Random random = new Random();
}
