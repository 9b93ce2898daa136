package com.garvalio.cool.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static final String PHOTO_DIR = "Gallery78953/gallery_0/";

	// Idles the main looper until done, while ImageCache's loads come back from their thread.
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForThumbnails(final RecyclerView grid) throws InterruptedException {
		idleUntil(() -> loadedThumbnails(grid) == grid.getChildCount());
	}

	// Long-presses a thumbnail and picks the context menu's item with that title; returns the menu.
	static AlertDialog pickFromMenu(Gallery78953 gallery, int position, String title) {
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(String.valueOf(items.getItemAtPosition(i))))
				shadowOf(items).performItemClick(i);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static byte[] read(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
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
		idleUntil(() -> waiting.getDrawable() != null);

		assertNotNull(waiting.getDrawable());
		assertNull(recycled.getDrawable());
		assertNotNull(cache.get(asset, new ImageRequest(recycled, asset)));
	}

	@Test
	public void tapOnThumbnailOpensThatPhoto() throws Exception {
		Gallery78953 gallery = Robolectric.buildActivity(Gallery78953.class).setup().get();
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();

		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery78953_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Gallery78953_Content content = Robolectric.buildActivity(Gallery78953_Content.class, started).setup().get();
		final ImageView photo = (ImageView) content.findViewById(R.id.photo);
		idleUntil(() -> photo.getDrawable() != null);
		assertSame(ImageCache.getInstance(content).get(PHOTO_DIR + "photo2.jpg", null), photo.getDrawable());
	}

	@Test
	public void shareHandsOutAUriThatReadsBackThePhoto() throws Exception {
		Gallery78953 gallery = Robolectric.buildActivity(Gallery78953.class).setup().get();
		AlertDialog menu = pickFromMenu(gallery, 0, "Share");
		assertEquals("Photo", shadowOf(menu).getTitle());
		assertEquals(2, menu.getListView().getCount());
		assertEquals("Set as wallpaper", String.valueOf(menu.getListView().getItemAtPosition(0)));

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
		assertArrayEquals(read(gallery.getAssets().open(PHOTO_DIR + "photo1.jpg")),
				read(gallery.getContentResolver().openInputStream(stream)));
	}

	@Test(expected = FileNotFoundException.class)
	public void assetProviderRefusesAPathThatNamesNoAsset() throws Exception {
		RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
				Uri.parse("content://com.garvalio.cool.wallpapers.provider.FileAssetProvider/" + PHOTO_DIR + "none.jpg"));
	}
}
