package com.garvalio.cool.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static final String PHOTO_DIR = "Gallery78953/gallery_0/";

	// Idles the main looper until the background loads of the grid's thumbnails are all back.
	static void waitForThumbnails(RecyclerView grid) throws InterruptedException {
		for (int i = 0; i < 500 && loadedThumbnails(grid) < grid.getChildCount(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static int loadedThumbnails(RecyclerView grid) {
		int loaded = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null)
				loaded++;
		return loaded;
	}

	@Test
	public void galleryOpensWithTitleAndOneThumbnailPerPhoto() throws Exception {
		Gallery78953 gallery = Robolectric.buildActivity(Gallery78953.class).setup().get();
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		waitForThumbnails(grid);

		assertEquals("Cool Wallpapers", gallery.getSupportActionBar().getTitle());
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(6, grid.getChildCount());
		assertEquals(6, loadedThumbnails(grid));
	}

	@Test
	public void imageCacheLeavesViewThatWaitsForAnotherAsset() throws Exception {
		String asset = PHOTO_DIR + "photo1.jpg";
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		recycled.setTag(PHOTO_DIR + "photo2.jpg");
		ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
		waiting.setTag(asset);
		ImageCache cache = ImageCache.getInstance(waiting.getContext());

		// Loads run one after another, so once the second is back the first one is too.
		assertNull(cache.get(asset, new ImageRequest(recycled, asset)));
		assertNull(cache.get(asset, new ImageRequest(waiting, asset)));
		for (int i = 0; i < 500 && waiting.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(waiting.getDrawable());
		assertNull(recycled.getDrawable());
		assertNotNull(cache.get(asset, new ImageRequest(recycled, asset)));
	}
}
