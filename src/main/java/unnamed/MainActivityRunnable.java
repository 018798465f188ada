/*
 * Runs one of two small MainActivity tasks picked by an integer code. Code 0 switches the GL
 * surface, when it exists, to render only on request. Any other code flags a cloud update and
 * schedules the activity's refresh runnable 15 seconds later.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import com.talvozo.chillwallpaperproject.MainActivity;

public final class MainActivityRunnable implements Runnable {
  public final int taskType;
  public final MainActivity activity;

  public MainActivityRunnable(MainActivity activity, int taskType) {
    this.taskType = taskType;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (taskType) {
      case 0:
        GLSurfaceView glSurfaceView = activity.glSurfaceView;
        if (glSurfaceView != null) {
          glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
      break;
      default:
        activity.sceneManager.needsCloudUpdate = true;
        activity.handler.postDelayed(activity.refreshRunnable, 15000L);
      break;
    }
  }
}
