/*
 * Drives the wallpaper engine through the lifecycle calls the system makes, then renders it frame
 * by frame into one Bitmap the size of Robolectric's default display. After thirty paced frames
 * and one page swipe it saves PNG snapshots. It then lays out the settings activity and saves a
 * picture of its window as well.
 */
package com.brineria.wallpaper.easternglow.free;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part that a phone's system does, under Robolectric. It runs the
 * wallpaper's engine on a Bitmap-backed canvas in place of the surface that Robolectric lacks,
 * writes a few frames and the settings screen as PNGs under target/preview/, and prints their
 * names. Run with: mvn -B test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
	private final File dir = new File("target/preview");

	@Test
	public void preview() throws IOException {
		// mkdirs returns false when the folder already exists, which does no harm here; write
		// needs the folder before its first FileOutputStream.
		dir.mkdirs();
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		DisplayMetrics metrics = new DisplayMetrics();
		service.display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		SurfaceHolder holder = engine.getSurfaceHolder();
		// These calls come in the order the system makes them: create, surface created, surface
		// sized, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);

		Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (int frame = 0; frame < 30; frame++) {
			// Advancing the paused main looper by one frameDelay lets the time between real frames
			// pass, so each drawBackground sees the scene move on.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(engine.frameDelay));
			engine.drawBackground(canvas);
			// Saves frames 9, 19 and 29, which is one frame in every ten.
			if (frame % 10 == 9) write(screen, "frame" + frame + ".png");
		}
		// A swipe to the next home page.
		engine.onOffsetsChanged(0.5f, 0f, 0.5f, 0f, -width, 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(engine.frameDelay));
		engine.drawBackground(canvas);
		write(screen, "swiped.png");

		Activity settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Running posted work lets the window finish its layout. Before that the decor view's size
		// is zero, and createBitmap rejects a zero width or height.
		shadowOf(getMainLooper()).idle();
		View window = settings.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		write(picture, "settings.png");
	}

	private void write(Bitmap bitmap, String name) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
