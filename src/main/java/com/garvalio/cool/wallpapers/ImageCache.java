package com.garvalio.cool.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the decoded asset images of one app. Assets are decoded on a background thread, and the
 * result is cached and handed to its view on the main thread.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final Context context;
	/**
	 * The loader thread never touches this map. Puts happen only in the Runnable posted to the
	 * main thread.
	 */
	private final HashMap<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
	/**
	 * There is one thread, so loads run one at a time in the order they were asked for.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		this.context = context;
	}

	public static synchronized ImageCache getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The cache is tied to one application context. A different application context replaces
		// the instance and drops every cached drawable.
		if (instance == null || instance.context != app)
			instance = new ImageCache(app);
		return instance;
	}

	/**
	 * Returns the cached drawable, or null while the asset loads; the request's view gets the
	 * image when the load is done.
	 */
	public BitmapDrawable get(final String assetName, final ImageRequest request) {
		BitmapDrawable drawable = drawables.get(assetName);
		if (drawable != null)
			return drawable;

		// Asking again before a load is back queues a second load of the same asset, and the later
		// put replaces the earlier.
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = context.getAssets().open(assetName);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// A missing or unreadable asset is only logged. The view gets nothing, and the
					// next get for it loads again.
					e.printStackTrace();
				}
				// decodeStream gives null for data it cannot decode.
				if (bitmap == null)
					return;

				final BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
				// The drawable is handed over on the main thread, because views and the map are
				// used only there.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						drawables.put(assetName, loaded);
						// A recycled view may wait for another asset by now: it keeps its own.
						if (assetName.equals(request.view.getTag()))
							request.view.setImageDrawable(loaded);
					}
				});
			}
		});
		return null;
	}
}
