/*
 * Supplies square thumbnail views for rows of a cursor whose given column holds image URI strings.
 * For each row, getView looks up the URI's path in the media store and uses the store's micro
 * thumbnail when it finds one. Otherwise it reads a JPEG cached in the app cache's thumbnails
 * folder and named by the row's _id, or it builds and saves one with createThumbnail. Views are
 * ImageViews 90 dp square, reused when the list passes them back.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailAdapter extends BaseAdapter {
	
	private static final String TAG = ThumbnailAdapter.class.getSimpleName();
	private Context context;
	private Cursor cursor;
	private int uriColumn;
	private final int thumbWidth;
	private final int thumbHeight;
	private ContentResolver resolver;
	
	public ThumbnailAdapter(Context context, Cursor cursor, int uriColumn) {
		this.context = context;
		this.cursor = cursor;
		this.uriColumn = uriColumn;
		thumbWidth = (int) dpToPx(90);
		thumbHeight = (int) dpToPx(90);
		this.resolver = this.context.getContentResolver();
		
	}
	
    /**
     * Rounds to the nearest pixel: 90 dp at density 1.5 gives 135.5, which is cast down to 135.
     */
    private float dpToPx(float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }
	
    /**
     * Create a thumbnail image of the source size 
     * of ImageView used by the ListView
     * @param path The original image path
     * @param filepath The path where to save thumbnail 
     * @returns The Thumbnail Bitmap
     */
    private Bitmap createThumbnail(String path, String filepath) {

        // decode with inSampleSize				
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true; 
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int sampleSize = 1;
        // Halves while both sides stay at least 90, which gives a power-of-two sample size. A
        // 1000x800 image halves three times to 125x100, so the size is 8. If the bounds cannot be
        // read, the loop does not run and the size stays 1.
        while (width / 2 >= 90 && height / 2 >= 90) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, options);

        if (b != null) {
            // The crop to the view's pixel size replaces b, so the cached file and the returned
            // bitmap have the same dimensions.
            b = ImageScaler.centerCrop(b, thumbWidth, thumbHeight);
            try{
            	FileOutputStream fout = new FileOutputStream(filepath);
            	b.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            	fout.close();
            } catch (Exception e) {
            	// the thumbnail is still returned, only not cached
            }
        }

        return b;
    }
    
    private static boolean containsFile(File dir, String name) {
    	boolean ret = false;
    	String[] files = dir.list(null);
    	for(String file : files) {
    		if(file.equals(name)) {
    			ret = true;
    		}
    	}
    	
    	return ret;
    }
		
	@Override
	public int getCount() {
		return (cursor == null) ? 0 : cursor.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the parsed URI, or null when there is no cursor or the position cannot be
		// reached.
		return (cursor == null) ? null : 
			(cursor.moveToPosition(position)) ? 
				Uri.parse(cursor.getString(uriColumn)) : null;
	}
	
	@Override
	public long getItemId(int position) {	
		long ret = -1;
		if(cursor != null) {
			if(cursor.moveToPosition(position)) {
				// Throws if the cursor has no _id column; the id also names the cached thumbnail
				// file.
				int col = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				ret = cursor.getLong(col);
			}
		}
	
		return ret;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vth = convertView;
		ImageView ivth = null;
		Bitmap thumbnail = null;
		
		// Only a fresh view gets its size, padding and background; a reused view keeps them.
		if(vth == null) {
			ivth = new ImageView(context);
			ivth.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
			ivth.setScaleType(ImageView.ScaleType.CENTER_CROP); 
			final int padding = (int) dpToPx(4);
			ivth.setPadding(padding, padding,
					padding, padding);
			ivth.setBackgroundColor(Color.WHITE);
		} else {
			ivth = (ImageView) vth;
		}

		Uri uri = (Uri)getItem(position);
		
		if(uri != null) {
			String pathname = uri.getPath();
			
			Long imgId = null;
			String[] projection = {ImageColumns._ID};
			String[] selectionArgs = {pathname};
			// The media store's micro thumbnail is preferred. The path is matched exactly, and only
			// the first match is used.
			Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					projection, ImageColumns.DATA + " = ?", selectionArgs, null);
			if(cur != null) {
				if(cur.moveToFirst()) {
					int col = cur.getColumnIndex(ImageColumns._ID);
					// A boxed Long keeps null as the not-found marker, since any long value could
					// be a real id.
					imgId = cur.getLong(col);
				}	
				cur.close();
			}
			
			if(imgId != null) {
			
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, 
						imgId, 
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				
			} else {
				
				// not in the media store: use a cached thumbnail or create one
				String filepath = uri.getPath();
				
				if(filepath != null) {
					File dirCache = context.getCacheDir();
					File dirThumbnail = new File(dirCache.getPath() + File.separator + "thumbnails");
					long id = getItemId(position);
					// The cache is keyed by row id, so id 42 maps to thumbnails/42.jpg; the file
					// follows the row, not the image path.
					String thumbFilePath = dirThumbnail.getPath() + 
						File.separator + id + ".jpg";
					
					if(id >= 0) {
						if(filepath != null) {
							if(dirThumbnail.canRead() && containsFile(dirThumbnail, id+".jpg")) {
								thumbnail = BitmapFactory.decodeFile(thumbFilePath);
							} else if(dirCache.canWrite()) {
								// The thumbnails folder is created the first time it is needed,
								// inside the writable cache directory.
								if(dirThumbnail.exists() || dirThumbnail.mkdir()) {
									// create new thumbnail
									thumbnail = createThumbnail(filepath, thumbFilePath);
								}
							}
						}
					}
					
				}
				
			}
			
		}
		
		// Setting null clears any image a reused view showed before.
		ivth.setImageBitmap(thumbnail);
		
		return ivth;
	}

}
