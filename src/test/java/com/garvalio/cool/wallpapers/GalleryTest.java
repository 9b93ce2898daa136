/*
 * Drives the gallery under Robolectric from the grid through sharing and setting a wallpaper,
 * checking intents, copied files, media store rows and the system wallpaper. Photo loads run on
 * ImageCache's background thread and reach their views through the main looper, so tests poll with
 * idleUntil rather than idling once. startGallery installs MediaStoreWithCursors under the "media"
 * authority before it builds the activity, and clears the shared static cursor list, so each test
 * counts only its own queries. Grid positions map to files in order: child 0 is photo1.jpg, child
 * 1 photo2.jpg, and so on, as the asserts on copied bytes show.
 */
package com.garvalio.cool.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The asset folder Gallery78953_Content reads from; paths built on it must match ImageCache's
	 * keys exactly, since the cache is keyed by asset name.
	 */
	static final String PHOTO_DIR = "Gallery78953/gallery_0/";
	/**
	 * One array serves grantPermissions, the rationale flag through STORAGE[0], and the faked
	 * permission results.
	 */
	static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// Idles the main looper until done, while ImageCache's loads come back from their thread.
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
		// caller's asserts fail instead. The sleep gives the loader thread time to decode, and
		// idle runs the posted callbacks that cache each drawable and set it on its view.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForThumbnails(final RecyclerView grid) throws InterruptedException {
		// Done once every attached cell shows a drawable; cells not laid out are not counted, and
		// an empty grid is done at once.
		idleUntil(() -> loadedThumbnails(grid) == grid.getChildCount());
	}

	// Long-presses a thumbnail and picks the context menu's item with that title; returns the menu.
	static AlertDialog pickFromMenu(Gallery78953 gallery, int position, String title) {
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
		// The long press only posts work, so the context menu exists only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Clicks each item whose text equals the title, so a title that is not there clicks
		// nothing and the caller's later asserts fail.
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(String.valueOf(items.getItemAtPosition(i))))
				shadowOf(items).performItemClick(i);
		// Runs what the click posted, such as the share or wallpaper steps, before the caller
		// checks their effects.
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
		// Counts only cells the grid has laid out, looking at each cell's thumbnail ImageView.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null)
				loaded++;
		return loaded;
	}

	// The media store that an app that targets 28 sees, keeping the cursors it hands out.
	public static class MediaStoreWithCursors extends LegacyMediaStore {
		/**
		 * Static because Robolectric creates the provider itself, so the test reaches the list
		 * without holding the instance.
		 */
		static final ArrayList<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Kept so tests can check that the app closed every cursor it was handed.
			cursors.add(cursor);
			return cursor;
		}
	}

	// A gallery whose media store is the one an app that targets 28 sees, as at the app's start.
	static Gallery78953 startGallery(boolean storageGranted) {
		MediaStoreWithCursors.cursors.clear();
		// Must come before the activity is built, or its media queries would go to Robolectric's
		// own provider.
		Robolectric.setupContentProvider(MediaStoreWithCursors.class, "media");
		if (storageGranted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		return Robolectric.buildActivity(Gallery78953.class).setup().get();
	}

	static File pictures(String name) {
		// The folder under the public Pictures directory where set-as-wallpaper copies are
		// expected.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cool Wallpapers/" + name);
	}

	@Test
	public void galleryOpensWithTitleAndOneThumbnailPerPhoto() throws Exception {
		Gallery78953 gallery = startGallery(false);
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		waitForThumbnails(grid);

		assertEquals("Cool Wallpapers", gallery.getSupportActionBar().getTitle());
		// Four columns and six photos give two rows, 4 + 2, and all six cells must be laid out and
		// loaded.
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(6, grid.getChildCount());
		assertEquals(6, loadedThumbnails(grid));
	}

	@Test
	public void imageCacheLeavesViewThatWaitsForAnotherAsset() throws Exception {
		String asset = PHOTO_DIR + "photo1.jpg";
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		// Tagged with another asset, like a grid cell reused for a different photo.
		recycled.setTag(PHOTO_DIR + "photo2.jpg");
		ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
		waiting.setTag(asset);
		ImageCache cache = ImageCache.getInstance(waiting.getContext());

		// Loads run one after another, so once the second is back the first one is too.
		assertNull(cache.get(asset, new ImageRequest(recycled, asset)));
		// Nothing is cached yet, so this second call queues a second load of the same asset, and
		// both calls return null.
		assertNull(cache.get(asset, new ImageRequest(waiting, asset)));
		// The single loader thread posts results in queue order: the first finds recycled tagged
		// with photo2.jpg and leaves it blank, and the second fills waiting.
		idleUntil(() -> waiting.getDrawable() != null);

		assertNotNull(waiting.getDrawable());
		assertNull(recycled.getDrawable());
		// Now a cache hit: get returns the stored drawable at once, loads nothing and leaves
		// recycled untouched.
		assertNotNull(cache.get(asset, new ImageRequest(recycled, asset)));
	}

	@Test
	public void tapOnThumbnailOpensThatPhoto() throws Exception {
		Gallery78953 gallery = startGallery(false);
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();

		// Child 1 must start the content screen at index 1; CLEAR_TOP is checked by masking, since
		// other flags may be set as well.
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery78953_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Built with the very intent the grid started, so the extra arrives just as it would in
		// the app.
		Gallery78953_Content content = Robolectric.buildActivity(Gallery78953_Content.class, started).setup().get();
		final ImageView photo = (ImageView) content.findViewById(R.id.photo);
		idleUntil(() -> photo.getDrawable() != null);
		// The drawable is cached by now, so get returns it without using the null request, and
		// assertSame proves the screen shows that cached instance.
		assertSame(ImageCache.getInstance(content).get(PHOTO_DIR + "photo2.jpg", null), photo.getDrawable());
	}

	@Test
	public void shareHandsOutAUriThatReadsBackThePhoto() throws Exception {
		Gallery78953 gallery = startGallery(false);
		AlertDialog menu = pickFromMenu(gallery, 0, "Share");
		// The context menu is titled Photo and holds two items, Set as wallpaper first and Share
		// after it.
		assertEquals("Photo", shadowOf(menu).getTitle());
		assertEquals(2, menu.getListView().getCount());
		assertEquals("Set as wallpaper", String.valueOf(menu.getListView().getItemAtPosition(0)));

		// Share goes through a chooser, and the actual send intent travels in its EXTRA_INTENT.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// FileAssetProvider guesses the type from the .jpg name.
		assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
		// Reading the content URI must give back the asset's bytes unchanged, photo1.jpg for child
		// 0.
		assertArrayEquals(read(gallery.getAssets().open(PHOTO_DIR + "photo1.jpg")),
				read(gallery.getContentResolver().openInputStream(stream)));
	}

	@Test(expected = FileNotFoundException.class)
	public void assetProviderRefusesAPathThatNamesNoAsset() throws Exception {
		// none.jpg names no asset, so openFd fails and the provider turns its IOException into
		// FileNotFoundException.
		RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
				Uri.parse("content://com.garvalio.cool.wallpapers.provider.FileAssetProvider/" + PHOTO_DIR + "none.jpg"));
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndHandsItsMediaStoreUriToTheChooser() throws Exception {
		Gallery78953 gallery = startGallery(true);
		pickFromMenu(gallery, 1, "Set as wallpaper");

		// Child 1 is photo2.jpg, and its bytes must reach wallpaper.jpg unchanged.
		assertArrayEquals(read(gallery.getAssets().open(PHOTO_DIR + "photo2.jpg")), read(new FileInputStream(pictures("wallpaper.jpg"))));
		Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The media store starts empty, so the first insert gets row id 1.
		assertEquals("content://media/external/images/media/1", attach.getDataString());

		// A second pick of the same photo must write wallpaper1.jpg rather than reuse the first
		// name.
		pickFromMenu(gallery, 1, "Set as wallpaper");
		assertTrue(pictures("wallpaper1.jpg").exists());
		// Two picks make two media store queries, and each cursor must be closed afterwards.
		assertEquals(2, MediaStoreWithCursors.cursors.size());
		for (Cursor cursor : MediaStoreWithCursors.cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void setAsWallpaperAsksForStorageFirst() throws Exception {
		Gallery78953 gallery = startGallery(false);
		// With the rationale flag set, the app must explain before it asks.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		pickFromMenu(gallery, 2, "Set as wallpaper");
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(gallery.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		// No request may go out until the user accepts the explanation.
		assertNull(shadowOf(gallery).getLastRequestedPermission());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting sends the request with code 2, which the faked results below reuse.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

		gallery = startGallery(false);
		// Without a rationale, the request goes out at once.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
		pickFromMenu(gallery, 2, "Set as wallpaper");
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Cleared so the null check below sees only what the denial might start.
		shadowOf(gallery).clearNextStartedActivities();
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// A denial must neither copy the photo nor start any screen.
		assertFalse(pictures("wallpaper.jpg").exists());

		// Granted for real as well, so any check the app makes itself agrees with the faked
		// result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant resumes the pending pick, and child 2's photo3.jpg is copied.
		assertArrayEquals(read(gallery.getAssets().open(PHOTO_DIR + "photo3.jpg")), read(new FileInputStream(pictures("wallpaper.jpg"))));
	}

	@Test
	public void withoutAChooserTheWallpaperIsSetDirectly() throws Exception {
		Gallery78953 gallery = startGallery(true);
		// With activity checks on, an intent that no screen handles fails, so no chooser can open
		// and the wallpaper is expected to be set directly.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pickFromMenu(gallery, 3, "Set as wallpaper");

		// The system wallpaper must decode to the same pixels as photo4.jpg, child 3.
		assertTrue(BitmapFactory.decodeStream(gallery.getAssets().open(PHOTO_DIR + "photo4.jpg")).sameAs(
				shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Two change broadcasts are sent, yet exactly one success toast is expected.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

		// Each open asset stream holds a reference on the asset manager (a collected theme may drop
		// one); the photo's stream is closed, so no reference is added.
		int references = ReflectionHelpers.getField(gallery.getAssets(), "mNumRefs");
		// Calls the context item handler directly with a hand-built item, skipping the menu
		// dialog.
		RoboMenuItem setAsWallpaper = new RoboMenuItem(3);
		setAsWallpaper.setGroupId(1);
		gallery.onContextItemSelected(setAsWallpaper);
		// The count may drop, as the comment above allows, but must not grow.
		assertTrue((int) ReflectionHelpers.getField(gallery.getAssets(), "mNumRefs") <= references);
	}
}
