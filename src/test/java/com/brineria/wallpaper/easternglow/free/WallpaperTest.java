/*
 * Runs the wallpaper engine through the system's lifecycle on a 320x470 surface and checks its
 * drawing by sampling pixel colours. Each draw first advances the paused main looper by a chosen
 * number of milliseconds, so each test controls how much time the engine sees pass. The tests
 * cover the scene's layout, scrolling with launcher offsets, settings reaching the running engine,
 * hiding and teardown, fog wrap-around, frame pacing, long gaps and leaf replacement.
 */
package com.brineria.wallpaper.easternglow.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The engine as the system runs it, on a Bitmap in place of the surface that Robolectric lacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	// The placeholder art's colours.
	static final int BACKGROUND = Color.rgb(32, 48, 96);
	static final int FOG = Color.rgb(200, 200, 216);
	static final int BRIDGE = Color.rgb(136, 72, 24);
	static final int LAMP = Color.rgb(255, 224, 64);
	static final int[] LEAVES = {Color.rgb(208, 32, 32), Color.rgb(255, 128, 0), Color.rgb(176, 208, 48)};

	private Wallpaper service;
	private Wallpaper.WallpaperEngine engine;
	private SurfaceHolder holder;
	// As large as the background, so what lies past the 320x470 screen shows too.
	private final Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);

	@Before
	public void start() {
		service = Robolectric.setupService(Wallpaper.class);
		engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
	}

	private void draw(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Clearing to black first means any pixel still black was not drawn this frame.
		frame.eraseColor(Color.BLACK);
		engine.drawBackground(new Canvas(frame));
	}

	private static boolean near(int expected, int actual) {
		// Allows a difference under 8 in each colour channel and ignores alpha.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
	}

	private void assertColor(int expected, int x, int y) {
		int actual = frame.getPixel(x, y);
		assertTrue(String.format("at %d,%d: %08x", x, y, actual), near(expected, actual));
	}

	private Set<Integer> leafPixels() {
		Set<Integer> found = new HashSet<>();
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int pixel = frame.getPixel(x, y);
				for (int leaf : LEAVES) {
					// Leaf pixels must match exactly. Each one is stored as y*width+x, so two sets
					// compare leaf positions: pixel 10,2 becomes 2*640+10 = 1290.
					if (pixel == leaf) found.add(y * frame.getWidth() + x);
				}
			}
		}
		return found;
	}

	private int visibleLeaves() {
		int count = 0;
		for (Wallpaper.WallpaperEngine.Sprite leaf : engine.leafCollection) {
			if (leaf.isVisible()) count++;
		}
		return count;
	}

	@Test
	public void drawsTheSceneAndMovesTheLeaves() {
		draw(0);
		assertColor(BACKGROUND, 300, 200);
		assertColor(FOG, 160, 250);
		assertColor(LAMP, 10, 400);
		Set<Integer> leaves = leafPixels();
		assertFalse(leaves.isEmpty());
		draw(500);
		assertNotEquals(leaves, leafPixels());
	}

	@Test
	public void scrollsHalfTheLauncherOffsetExceptInLandscape() {
		// Half of the -200 offset moves the art 100 pixels left, which puts the bridge's left edge
		// near x=300. On the 470x320 landscape surface below, the offset has no effect: the edge
		// is back near x=400 and the lamp is at the left edge.
		engine.onOffsetsChanged(0.5f, 0f, 0.5f, 0f, -200, 0);
		draw(0);
		assertColor(BACKGROUND, 298, 400);
		assertColor(BRIDGE, 302, 400);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 470, 320);
		draw(0);
		assertColor(BACKGROUND, 398, 400);
		assertColor(BRIDGE, 402, 400);
		assertColor(LAMP, 2, 400);
	}

	@Test
	public void settingsScreenChangesTheRunningWallpaper() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ListView rows = settings.getListView();
		shadowOf(rows).performItemClick(0);
		shadowOf(getMainLooper()).idle();
		// Item 0 turns showLeaves off in the preferences file the service reads, and the next
		// frame has no leaf pixels.
		assertFalse(service.getSharedPreferences("autumnwallpapersettingsfree", 0).getBoolean("showLeaves", true));
		draw(0);
		assertTrue(leafPixels().isEmpty());

		// Few, then the larger choice, then back to Normal.
		int[] choices = {0, 2, 1};
		int[] counts = {5, 35, 20};
		for (int i = 0; i < choices.length; i++) {
			// Item 2 opens a dialog listing the count choices. Each pick must reach
			// engine.leafCount once the looper idles.
			shadowOf(rows).performItemClick(2);
			shadowOf(getMainLooper()).idle();
			ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			shadowOf(options).performItemClick(choices[i]);
			shadowOf(getMainLooper()).idle();
			assertEquals(counts[i], engine.leafCount);
		}
	}

	@Test
	public void drawsNothingWhenHiddenAndRecyclesWhenDestroyed() throws InterruptedException {
		engine.onVisibilityChanged(false);
		draw(100);
		for (int x = 0; x < frame.getWidth(); x += 8) {
			// Samples every eighth pixel in each direction. Because a hidden engine draws nothing,
			// they all stay black.
			for (int y = 0; y < frame.getHeight(); y += 8) assertEquals(Color.BLACK, frame.getPixel(x, y));
		}
		// The thread is read before destruction, which must end it within a second and recycle
		// every bitmap listed below.
		Thread drawing = engine.drawThread;
		engine.onSurfaceDestroyed(holder);
		drawing.join(1000);
		assertFalse(drawing.isAlive());
		for (Bitmap bitmap : new Bitmap[] {engine.background, engine.fog2, engine.bridge, engine.lamp,
				engine.leaf_small, engine.leaf_med, engine.leaf_large}) {
			assertTrue(bitmap.isRecycled());
		}
	}

	@Test
	public void farFogCopiesTakeTurnsAcrossTheWidth() {
		Wallpaper.WallpaperEngine.ScrollingImage fog = engine.farFog;
		int width = fog.imageWidth;
		for (int step = 0; step < 4 * width; step++) {
			fog.update(50);
			float first = fog.getFirstImagePosition();
			float second = fog.getSecondImagePosition();
			assertEquals(width, Math.abs(first - second), 0.01f);
			// The two copies stay exactly one image width apart, and at least one always stays
			// right of -2. So the far fog never leaves a gap over 4*width steps of 50 ms.
			assertTrue("both copies left the screen at " + step, Math.max(first, second) > -2);
		}
	}

	@Test
	public void frameDelayFollowsTheFrameRateWithinBounds() {
		// As the frame spacing changes, the delay must rise from 32 to 50 and then fall to 25.
		for (int i = 0; i < 36; i++) draw(30);
		assertEquals(32, engine.frameDelay);
		for (int i = 0; i < 700; i++) draw(20);
		assertEquals(50, engine.frameDelay);
		for (int i = 0; i < 150; i++) draw(100);
		assertEquals(25, engine.frameDelay);
	}

	@Test
	public void aGapOverASecondCountsAsNoTime() {
		draw(0);
		Wallpaper.WallpaperEngine.Sprite leaf = engine.leafCollection.get(0);
		float x = leaf.x, y = leaf.y, fog = engine.farFog.getMoved();
		// A 1500 ms gap is over a second, so nothing moves. The next 500 ms gap counts in full and
		// moves the far fog by 10, a rate of 20 per second.
		draw(1500);
		assertEquals(x, leaf.x, 0f);
		assertEquals(y, leaf.y, 0f);
		assertEquals(fog, engine.farFog.getMoved(), 0f);
		draw(500);
		assertEquals(fog + 10f, engine.farFog.getMoved(), 0.01f);
	}

	@Test
	public void leavesThatLeaveAreReplacedToKeepTheCount() {
		service.getSharedPreferences("autumnwallpapersettingsfree", 0).edit().putString("leafCounts", "Few").commit();
		// 1200 frames of 50 ms give a minute for leaves to drift off and be replaced. The check
		// allows one leaf above Few's five.
		for (int i = 0; i < 1200; i++) draw(50);
		int visible = visibleLeaves();
		assertTrue("visible " + visible, visible >= 5 && visible <= 6);
	}
}
