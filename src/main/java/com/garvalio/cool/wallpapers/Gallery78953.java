/*
 * Shows a grid of bundled wallpaper images and lets the user open one, share it, or set it as the
 * wallpaper. onCreate sizes square columns from the display, attaches ThumbnailAdapter to the
 * RecyclerView and registers a receiver for wallpaper changes. Each thumbnail's context menu
 * encodes the action in the group id and the photo position in the item id, and
 * onContextItemSelected decodes both. The wallpaper path first checks the storage permission,
 * keeping the position in selectedPosition for onRequestPermissionsResult. It then either streams
 * the asset to WallpaperManager or copies it to public Pictures storage and offers it through an
 * ACTION_ATTACH_DATA chooser. wallpaperPending links a wallpaper attempt to the later
 * WALLPAPER_CHANGED broadcast that shows the success toast.
 */
package com.garvalio.cool.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives thumbnail taps through ItemClickListener.onItemClick, which gets the adapter position
 * from ThumbnailHolder.
 */
public class Gallery78953 extends AndromoActivity implements ItemClickListener {

	static {
		// Fixed once at class load from AppStoreHelper.isBlocked(), so it holds for every instance
		// of the activity.
		wallpaperSupported = ! AppStoreHelper.isBlocked();
	}
	
	/**
	 * When false, both the context menu entry and the two wallpaper methods turn into no-ops.
	 */
	private static final boolean wallpaperSupported;
	/**
	 * A constant true, so the share menu entry and the share branch in onContextItemSelected are
	 * always active.
	 */
	private static final boolean shareEnabled = true;
	
	/**
	 * Consulted by isParentReachable to decide whether the parent screen can be reached.
	 */
	private static MaterialThemeChecker themeChecker;
	
	static {
		themeChecker = new MaterialThemeChecker();
	}
	
	ThumbnailAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int storagePermissionCode;
	/**
	 * Photo position kept across the asynchronous permission request; onRequestPermissionsResult
	 * reads it back.
	 */
	private int selectedPosition;
	
	/**
	 * The -1 sentinel lets onCreate fetch the theme accent color only when none has been set.
	 */
	int accentColor = -1;
	
	private int lastIndex = -1;

	/**
	 * Set just before WallpaperManager.setStream and cleared on IOException or by the receiver, so
	 * the success toast only appears for changes started here.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	private Uri saveImageToPictures(int photoNo, final boolean isWallpaper) {
		
		// The asset-relative path, e.g. "Gallery78953/gallery_0/" plus the array entry, is later
		// passed straight to openFd.
		String photoFilePath = getPhotoPath(photoNo);
		
		if (photoFilePath == "") {
			return null;
		}
		
		Uri src = Uri.parse(photoFilePath);
	
		File dstFile = null;
		String photoFileName = null;
		String photoFileExt = null;
    	if (src != null) {
    		photoFileName = src.getLastPathSegment();
    		// The extension is taken from the last dot, so "sunset.png" gives ".png".
    		photoFileExt = photoFileName.substring(photoFileName.lastIndexOf("."));
	
        	String photoFileDstName;
        	String photoFileDstExt;
        	// A wallpaper copy is named "wallpaper" with the source extension. A plain copy keeps
        	// the asset's own name and also gets the extension appended.
        	if (isWallpaper) {
        		photoFileDstName = "wallpaper";
	    		photoFileDstExt = ".jpg";
            	if (photoFileName != null && ! "".equals(photoFileName)) {
            		photoFileDstExt = photoFileName.substring(photoFileName.lastIndexOf("."));
            	}
	    	} else {
	    		photoFileDstName = "image";
	    		photoFileDstExt = ".jpg";
            	if (photoFileName != null && ! "".equals(photoFileName)) {
            		photoFileDstExt = photoFileName.substring(photoFileName.lastIndexOf("."));
            		photoFileDstName = photoFileName;
            	}
	    	}
	    	
	    	File rootpath;
	    	// Froyo and later ask the platform for the public Pictures directory; older releases
	    	// build the path under the external storage root.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        	rootpath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cool Wallpapers");
	    	} else {
	    		rootpath = new File(Environment.getExternalStorageDirectory()+File.separator + "Pictures" + File.separator + "Cool Wallpapers");
	    	}
	    	
	    	// mkdirs creates any missing parent directories before the uniqueness check and the
	    	// copy.
	    	if (!rootpath.exists())
	    		rootpath.mkdirs();
	    	
	    	String rootAbsPath = rootpath.getAbsolutePath();
	    	String photoAbsPath = rootAbsPath;
	    	if (rootAbsPath != null) {
	    		photoAbsPath = uniqueFileName(rootAbsPath, photoFileDstName, photoFileDstExt);
	    	}
	    	
	    	Uri dst = null;
	    	if (photoAbsPath != null) {
	    		dst = Uri.parse(photoAbsPath);
	    		if (dst != null) {
	    			dstFile = new File(dst.getPath());
	    		}
	    	}
    		
        	if (src != null && dstFile != null) {
        		try {
    				copyAsset(getResources().getAssets().openFd(photoFilePath), dstFile);
    				// The scan broadcast only goes out after a successful copy, so the gallery
    				// does not index a partial file.
    				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst));
    			} catch (IOException e) {
    				e.printStackTrace();
    				// A broken or empty copy is removed, so it is neither indexed nor offered.
    				dstFile.delete();
    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    			}
        	}
        	
        	// dst is returned even when the copy failed and the file was deleted; setPictureAs
        	// then finds no MediaStore row and no file, and stops.
        	return dst;
    	}
    	
    	return null;
	}
	
	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content Uri. If there is no row but the file exists, it inserts a new row with just that
	 * path. If neither holds, it returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
	    String filePath = file.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[]{ MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[]{ filePath }, null);
	    try {
	        // Only the first match is used; its _ID is appended to the external images Uri, e.g.
	        // id 42 gives EXTERNAL_CONTENT_URI/42.
	        if (cursor != null && cursor.moveToFirst()) {
	            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	        } else if (file.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, filePath);
	            return context.getContentResolver().insert(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    } finally {
	        if (cursor != null)
	            cursor.close();
	    }
	}
	
	private static String uniqueFileName(String rootPath, String photoFileName, String photoFileExt) {
		String photoDstFileName = photoFileName + photoFileExt;
		File dstFile = new File(rootPath, photoDstFileName);
		int counter = 0;
    	while (dstFile.exists()) {
    		// The pre-increment makes the first retry use 1 rather than 0.
    		photoDstFileName = photoFileName + ++counter + photoFileExt;
    		dstFile = new File(rootPath, photoDstFileName);
    	}
    	
    	return "file://" + rootPath + File.separator + photoDstFileName;
	}
	
	/**
	 * Streams the asset into fileDst through an 8 KB buffer and closes both streams in finally. A
	 * read, write or close failure is printed and rethrown so the caller can delete the copy.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File fileDst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(fileDst));
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; only the n bytes actually read are written.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The input is closed before the output; if closing the input throws, the output is
			// not closed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
	    }
	}

	/**
	 * Returns "" when the array entry for photoNo is empty, and callers treat "" as "no photo". An
	 * index outside the array throws.
	 */
	private String getPhotoPath(int photoNo) {
		String result = "";
		
		String baseDir = "Gallery78953/gallery_0/";

		// The full-size file list is kept in its own resource array; the adapter reads the
		// thumbnail list, and the two are indexed by the same position.
		String[] files = getResources().getStringArray(R.array.Gallery78953_photo_files);
		
		if (files[photoNo] != "")
			result = baseDir + files[photoNo];
		
		return result;
	}
	
	/**
	 * Releases before Gingerbread, when no fallback is active, write the asset straight to
	 * WallpaperManager. All other cases go through setPictureAs and its system chooser.
	 */
	private void setAsWallpaper(int photoNo) {
		if (! wallpaperSupported) {
			return;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperFallback.isFallbackActive()) {
			String filePath = getPhotoPath(photoNo);
			if (filePath == "") {
				return;
			}
			
			try {
				// Raised before setStream so that a WALLPAPER_CHANGED broadcast sent during the
				// call is already recognised as ours.
				wallpaperPending = true;
				
				InputStream inputStream = getResources().getAssets().open(filePath);
				try {
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(inputStream);
				} finally {
					inputStream.close();
				}
				
				getActivityTitleForAnalytics();
				Analytics.logEvent("Photo", "Set as wallpaper", filePath);
				Analytics.logEvent("Photo", "Set as wallpaper");
				
			} catch(IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			} 
		} else {
			setPictureAs(photoNo);
		}
	}
	
	/**
	 * Saves a copy to public storage, resolves its MediaStore Uri and offers it to any app that
	 * handles ACTION_ATTACH_DATA. If none can, it shows the fallback screen or sets the wallpaper
	 * directly.
	 */
	private void setPictureAs(int photoNo) {
		if (! wallpaperSupported) {
			return;
		}
		
		String filePath = getPhotoPath(photoNo);
		if (filePath == "") {
			return;
		}

		// wallpaperSupported is always true here because of the early return, so the copy is
		// always named "wallpaper".
		Uri src = saveImageToPictures(photoNo, wallpaperSupported);

		Uri dst = getMediaStoreUri(this, new File(src.getPath()));

		if (dst != null) {
		
			String type = "image/*";
			
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(dst, type);
			intent.putExtra("mimeType", type);
			// The chosen app gets temporary read and write access to the MediaStore Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			// The chooser starts as a new task.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			getActivityTitleForAnalytics();
			Analytics.logEvent("Photo", "Set picture as", filePath);
			Analytics.logEvent("Photo", "Set picture as");
			
			try {
				startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex) {
				// Reached when no installed app handles the chooser intent.
				if (WallpaperFallback.hasFallbackScreen()) {
					WallpaperFallback.showFallback(this);
				} else {
					// no activity can take the picture, so set it as wallpaper directly
					try {
						try {
							// Same direct WallpaperManager path as in setAsWallpaper, used when no
							// fallback screen exists.
							wallpaperPending = true;
							
							InputStream inputStream = getResources().getAssets().open(filePath);
							try {
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
								wallpaperManager.setStream(inputStream);
							} finally {
								inputStream.close();
							}
							
							getActivityTitleForAnalytics();
							Analytics.logEvent("Photo", "Set as wallpaper", filePath);
							Analytics.logEvent("Photo", "Set as wallpaper");
						} catch (IOException e) {
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					} catch (NullPointerException e) {
					}
				}
			}
		}
	}

	/**
	 * Binds the thumbnail file names to square grid cells and loads each image through ImageCache
	 * under the same asset directory as getPhotoPath.
	 */
	public final static class ThumbnailAdapter extends RecyclerView.Adapter {

        /**
         * Forwards taps to the ItemClickListener and builds the long-press menu for its cell.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener itemClickListener) {
                super(itemView);
                clickListener = itemClickListener;
                itemView.setOnClickListener(this);
                // Shares the static flags of the outer class, so the context menu exists only
                // while at least one action is offered.
                if (wallpaperSupported || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            public final void onClick(View v) {
                // getAdapterPosition reports the cell's current position, which onItemClick
                // receives as the photo index.
                if (clickListener != null) clickListener.onItemClick(getAdapterPosition());
            }
            
            public final void onCreateContextMenu(ContextMenu menu,
                                            View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and onContextItemSelected reads it back
                // as the photo number.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                if (wallpaperSupported) {
	                // Group 1 means wallpaper and group 3 means share; onContextItemSelected
	                // switches on these group ids.
	                menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                
                if (shareEnabled) {
	                menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;
        int fileListResId = R.array.Gallery78953_photo_index_files;
        Resources resources;
        String[] fileNames;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        /**
         * viewSize is the column width computed in onCreate, used as both sides of each square
         * thumbnail.
         */
        public ThumbnailAdapter(Context context, int viewSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(this.fileListResId);
            this.thumbnailSize = viewSize;
            this.clickListener = clickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(convertView, thumbnailSize, clickListener);
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
        	if (thumbHolder != null && thumbHolder.thumbnail != null) {
                // The same position indexes the thumbnail list here and the full-size list in
                // getPhotoPath, so both arrays must stay in the same order.
                String assetName = "Gallery78953/gallery_0/" + fileNames[position];
            	ImageRequest request = new ImageRequest(thumbHolder.thumbnail, assetName);
            	// The tag holds the asset name and stays set only when no drawable came back at
            	// once; it is cleared as soon as an image is set.
            	thumbHolder.thumbnail.setTag(assetName);
            	BitmapDrawable drawable = imageLoader.get(assetName, request);
            	if (drawable != null) {
            		thumbHolder.thumbnail.setImageDrawable(drawable);
            		thumbHolder.thumbnail.setTag(null);
            	}
        	}
        }
        
        public final int getItemCount() {
            // The number of cells equals the length of the thumbnail list.
            return fileNames.length;
        }

    }
	
	/**
	 * Inner class so it can read and clear the activity's wallpaperPending flag.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes made by other apps arrive with the flag false and show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private int columnWidth = 0;
	private int columnCount = 0;
	
	/**
	 * Also chooses the item decoration: only grid mode adds GridSpacingDecoration.
	 */
	private int layoutMode = 1; // default 1 (0 == Linear Layout, 1 == Grid Layout)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered here and removed in onDestroy, so success toasts can arrive while the
        // activity exists, including in the background.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	registerReceiver(wallpaperReceiver, intentFilter);
    	
    	if (accentColor == -1)
    		accentColor = ThemeUtils.getAccentColor(this);
        
        setToolbarTitle(R.string.Gallery78953_activity_title);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if (recyclerView != null) {
        	
        	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// A third of the shorter screen side is the target cell width. Portrait 1080x1920
        	// gives min(360, 640) = 360, so 3 columns of 360.
        	columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        	columnCount = display.getWidth() / columnWidth;
        	// Rounds a fractional column count up. Landscape 1920x1080 gives 360, then 1920/360 =
        	// 5 with 5 < 5.33, so 6 columns.
        	if (columnCount < (double)display.getWidth() / columnWidth) columnCount++;
        	// Splits the width evenly across the final count, e.g. 1920/6 = 320, so the cells fill
        	// the row.
        	columnWidth = display.getWidth() / columnCount;
        	
        	recyclerView.setHasFixedSize(true);
        	
        	switch (layoutMode) {
        	case 0:
        		layoutManager = new LinearLayoutManager(this);
        		break;
        	case 1:
        		layoutManager = new GridLayoutManager(this, columnCount);
        		break;
        	default:
        		layoutManager = new LinearLayoutManager(this);
        		break;
        	}
		
    		recyclerView.setLayoutManager(layoutManager);
        	
            // Built after the layout manager so columnWidth already holds its final value as the
            // thumbnail size.
            adapter = new ThumbnailAdapter(Gallery78953.this, columnWidth, Gallery78953.this);
            
            if (layoutMode == 1) {
            	GridSpacingDecoration decoration = new GridSpacingDecoration(this, 4.0f);
            	recyclerView.addItemDecoration(decoration);
            }

    		recyclerView.setAdapter(adapter);
        }
        
    	// onDelayedAdLoad repeats the same banner load into the same layout.
    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only when a "material" theme is available.
		return themeChecker.isThemeAvailable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery78953_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	/**
	 * Opens the detail screen for the tapped photo, passing its position as "index_position".
	 * CLEAR_TOP reuses a detail screen already on the back stack.
	 */
	@Override
	public void onItemClick(int index) {

        try {
			// Resolved by name at run time; if the class cannot be found, the tap does nothing.
			Class<?> c = Class.forName("com.garvalio.cool.wallpapers.Gallery78953_Content");
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}        

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

	@Override
    public void onStart() {
        super.onStart();
    }

	@Override
    public void onResume() {
        super.onResume();
    }

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
    public void onStop() {
        super.onStop();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
    	AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Decodes the menu item: the item id is the photo position from onCreateContextMenu and the
	 * group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int photoNo = menuItem.getItemId();
		// -1 is RecyclerView's NO_POSITION, reported when the cell was not bound to a position
		// when the menu was built.
		if (photoNo == -1) {
			return super.onContextItemSelected(menuItem);
		}
		
		switch (menuItem.getGroupId()) {
		case 1:
			// set as wallpaper
			if (wallpaperSupported) {

	    		// Request code 2 is the case onRequestPermissionsResult handles; selectedPosition
	    		// must be set before the request, because the result arrives later.
	    		storagePermissionCode = 2;
	    		selectedPosition = photoNo;
	    		
	    		// storage write permission is required since the wallpaper file must be temporarily stored for the system wallpaper intent
				boolean hasStoragePermission = android.support.v4.content.ContextCompat
			    		.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) 
						== PackageManager.PERMISSION_GRANTED;
				
				if (! hasStoragePermission) {
				    // True after an earlier refusal, so a dialog explains the need first; only its
				    // positive button goes on to request the permission.
				    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				    	// explain why the permission is needed; the positive button requests it
				    	String message = getString(R.string.file_save_permission_request);
				    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery78953.this, 
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
											storagePermissionCode);
								}
							}
						};
						new android.support.v7.app.AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
				            .create()
				            .show();
				    } else {
				    	// the result is handled in onRequestPermissionsResult
				    	ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
				    }
				} else {
					// With the permission already granted, the wallpaper flow runs at once.
					setAsWallpaper(photoNo);
				}
			}
			break;
		// Group 2 is never added to the menu, so this case only consumes the event.
		case 2:
			break;
		case 3:
			// share
			if (shareEnabled) {
			    Intent shareIntent = null;
			    if (shareEnabled) {
				    Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("image/jpeg");
				    String filePath = getPhotoPath(photoNo);
				    if (filePath == "") { 
				    	shareIntent = null; 
				    }
				    else {
				    	// The share Uri names the asset path under the app's FileAssetProvider
				    	// authority, so receiving apps read the bundled file without a copy to
				    	// storage.
				    	Uri uri = Uri.parse("content://com.garvalio.cool.wallpapers.provider.FileAssetProvider/"+filePath);
					    intent.putExtra(Intent.EXTRA_STREAM, uri);
	
					    shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
				    }
			    }
			    
			    // An empty photo path leaves shareIntent null, and nothing is started.
			    if (shareIntent != null)
			    	startActivity(shareIntent);
			}
			break;
		default:
			return super.onContextItemSelected(menuItem);
		}
	
		return true;
	}

    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handles the storage request made from the wallpaper menu and resumes with the
            // position kept in selectedPosition.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setAsWallpaper(selectedPosition);
                }
                return;
            }
            default:
            	// Other request codes are passed to the base activity.
            	super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            	break;
        }
    }
    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
