/*
 * Starts the app and the wallpaper engine under Robolectric with native graphics and prints what
 * they show. It installs the billing setup first, builds MainActivity, gives its renderer five
 * frames and prints the visible view tree. Then it starts and shows an engine, draws it at a
 * taller size, and prints whether it is live and its primary colour. Last, it draws the activity's
 * decor view into a bitmap and writes that bitmap as a PNG.
 */
package com.talvozo.chillwallpaperproject;

import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.PlayStoreSetup;
import unnamed.RenderScene;

/**
 * The start: runs MainActivity and the live wallpaper engine on Robolectric, doing the GL thread's part
 * (surface created, surface changed, frames) that no GL thread does here.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This is installed before the activity is built, so a billing bind made during start
        // finds the service.
        PlayStoreSetup.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawFrames(activity.renderView, 1080, 1920);
        System.out.println("Main screen:");
        print(activity.getWindow().getDecorView(), "  ");

        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.SceneEngine engine = (LiveWallpaperService.SceneEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        drawFrames(engine.sceneManager.renderer, 1080, 2340);
        WallpaperColors colors = engine.onComputeColors();
        System.out.println("Wallpaper engine: live=" + engine.sceneManager.renderer.isLiveEngine
                + ", colours " + (colors == null ? "none" : colors.getPrimaryColor()));

        View root = activity.getWindow().getDecorView();
        // Native graphics mode makes this draw produce real pixels. The bitmap takes the decor
        // view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so the file lands under target in the directory the test runs
        // from, and that folder must exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void drawFrames(RenderScene scene, int width, int height) {
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, width, height);
        for (int i = 0; i < 5; i++) {
            scene.onDrawFrame(null);
        }
    }

    private static void print(View view, String indent) {
        // Ids above 0x01000000 are resource ids that getResourceEntryName can name. NO_ID (-1) and
        // generated ids get no label.
        String id = view.getId() > 0x01000000 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Hidden views are not printed, but their children are still walked and are printed if
        // they are visible.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
