/*
 * Keeps two app-private SQLite tables, one of slide URIs and one of chosen media-store bucket ids,
 * and queries the media store for the images in a bucket. The constructor opens the writable
 * database at once. close releases it through the helper, and no other method should be called
 * after that. Methods that return a cursor move it to the first row but ignore whether that
 * worked, so callers must check for an empty result and close the cursor. addSlide and addBucket
 * look for an existing row first, so they never insert a duplicate and return false in that case.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class SlideDatabase {
	/**
	 * Each instance has its own helper, so close() closes only this instance's database.
	 */
	private SlideDatabaseHelper helper;
	private static final String TAG = SlideDatabase.class.getSimpleName();
	private SQLiteDatabase database;
	private Context context;
	
	public SlideDatabase(Context context) {
		this.context = context;
		helper = new SlideDatabaseHelper(this.context);		
        this.database = helper.getWritableDatabase();
        
	}
	
	public void close() {
		helper.close();
	}
	
	/**
	 * Returns the bucket id and the DATA column, the file path, of each external image in the
	 * matching bucket; the id is bound as a string argument.
	 */
	public final Cursor queryBucketImages(long bucketId) {
		Cursor ret = null;
		String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.DATA };
		String where = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
		ContentResolver cr = context.getContentResolver(); 
		String[] args = new String[]{String.valueOf(bucketId)};
		ret = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, null);
		if(ret != null) {
			ret.moveToFirst();
		}
		return ret;

	}
	
	public final boolean removeSlide(Uri uri) {
		boolean ret = false;
		String[] args = new String[]{uri.getPath()};
		// Matches the URI's path exactly, not the full URI string.
		ret = database.delete(SlideDatabaseHelper.TABLE_SLIDE, SlideDatabaseHelper.COL_URI + " = ?", args) > 0;
		return ret;
	}
	
	public final boolean addSlide(String uriStr) {
		boolean ret = false;
		boolean exist = false;

		String[] args = new String[]{uriStr};
		// If a row already holds uriStr, nothing is inserted and false is returned.
		Cursor cur = database.query(SlideDatabaseHelper.TABLE_SLIDE, null, SlideDatabaseHelper.COL_URI+" = ?", args, null, null, null);
		if(cur != null) {
			if(cur.getCount() > 0) {
				exist = true;
			}
			cur.close();			
		}
		
		if(!exist) {
			ContentValues cv = new ContentValues();
			cv.put(SlideDatabaseHelper.COL_URI, uriStr);
			// insert returns -1 on failure, so true means a new row was stored.
			ret = database.insert(SlideDatabaseHelper.TABLE_SLIDE, null, cv) != -1;
		}

		return ret;
	}
	
	public final Cursor getSlides() {
		Cursor ret = null;
		String[] projection = new String[]{SlideDatabaseHelper.COL_ID, SlideDatabaseHelper.COL_URI};
		ret = database.query(SlideDatabaseHelper.TABLE_SLIDE, projection, null, null, null, null, null);
		if(ret != null) {
			ret.moveToFirst();
		}
		return ret;
	}
	
	/**
	 * Returns true only if a row with that _id existed and was deleted.
	 */
	public final boolean removeSlideById(long id) {
		boolean ret = false;
		String where = SlideDatabaseHelper.COL_ID + " = " + id;
		ret = database.delete(SlideDatabaseHelper.TABLE_SLIDE, where, null) > 0;
		return ret;
	}
	
	public final boolean removeAllSlides() {
		boolean ret = false;
		// A where clause of "1" matches every row, so the result is false only when the table was
		// already empty.
		ret = database.delete(SlideDatabaseHelper.TABLE_SLIDE, "1", null) > 0;
		return ret;
	}
	
	public final boolean addBucket(long bucketId) {
		boolean ret = false;
		boolean exist = false;
		
		// This relies on the same lookup as hasBucket, because the bucket_id column has no unique
		// constraint of its own.
		exist = hasBucket(bucketId);
		
		if(!exist) {
			ContentValues cv = new ContentValues();
			cv.put(SlideDatabaseHelper.COL_BUCKET_ID, bucketId);
			ret = database.insert(SlideDatabaseHelper.TABLE_BUCKET, null, cv) != -1;
		}

		return ret;
	}
	
	public final Cursor getBuckets() {
		Cursor ret = null;
		ret = database.query(SlideDatabaseHelper.TABLE_BUCKET, null, null, null, null, null, null);
		if(ret != null) {
			ret.moveToFirst();
		}
		return ret;
	}
	
	public final boolean hasBucket(long bucketId) {
		boolean ret = false;
		String[] args = new String[]{String.valueOf(bucketId)};
		Cursor cur = database.query(SlideDatabaseHelper.TABLE_BUCKET, null, 
				SlideDatabaseHelper.COL_BUCKET_ID + " = ?", args, null, null, null);
		if(cur != null) {
			if(cur.getCount() > 0) {
				// Any count above zero counts as present, so duplicate rows still read as true.
				ret = true;
			}
			cur.close();
		}
		return ret;
	}
	
	public final boolean removeAllBuckets() {
		boolean ret = false;
		ret = database.delete(SlideDatabaseHelper.TABLE_BUCKET, "1", null) > 0;
		return ret;
	}
	
	public final boolean removeBucket(long bucketId) {
		boolean ret = false;
		String where = SlideDatabaseHelper.COL_BUCKET_ID + " = " + bucketId;
		ret = database.delete(SlideDatabaseHelper.TABLE_BUCKET, where, null) > 0;
		return ret;
	}
}
