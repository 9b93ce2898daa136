/*
 * Relies on GalleryTest's helpers to wait for and count thumbnails, so the launcher screen must
 * hold R.id.recycler with thumbnail cells.
 */
package com.garvalio.cool.wallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, under Robolectric: `mvn test -Dtest=Start`. Prints
 * what the first screen shows and writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The device's media store, as the app (targeting 28) sees it.
		Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so whichever activity it marks as launcher is
		// the one that runs.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
		// Waits for the thumbnails first so that the printed count and the screenshot include
		// them.
		GalleryTest.waitForThumbnails(grid);
		System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		System.out.println("Thumbnails shown: " + GalleryTest.loadedThumbnails(grid));

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view as laid out by setup; a zero width or height makes
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come out only because NATIVE graphics mode is on.
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, and the target folder must
		// already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
