/*
 * Lists image buckets from a cursor as rows with a label and a checkbox. Each row's check state
 * mirrors whether SlideDatabase holds that bucket id. A click goes to a BucketCheckListener, which
 * adds or removes the id. getItem and getItemId move the shared cursor to the requested position
 * before reading it.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public final class BucketAdapter extends BaseAdapter {
	
	private String columnName;
	/**
	 * Package-visible so BucketCheckListener can reach the database through the adapter.
	 */
	SlideDatabase database;
	private Cursor cursor;
	private LayoutInflater inflater;
	private int layoutRes;
	private int labelId;

	public BucketAdapter(Context ctx, SlideDatabase d, Cursor cursor,
		String columnName) {
		super();
		this.cursor = cursor;
		this.layoutRes = R.layout.album_list_item;
		this.columnName = columnName;
		this.labelId = R.id.name;
		this.database = d;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public final int getCount() {
		int ret = 0;
		if (cursor != null) {
			ret = cursor.getCount();
		}
		return ret;
	}

	@Override
	public final Object getItem(int position) {
		Object o = null;
		final int namecol = cursor.getColumnIndex(columnName);
		final int bucketIdCol = cursor.getColumnIndex(ImageColumns.BUCKET_ID);

		// A position the cursor cannot reach yields null instead of a Bucket.
		if (cursor.moveToPosition(position)) {
			Bucket b = new Bucket();
			b.name = cursor.getString(namecol);
			b.bucketId = cursor.getLong(bucketIdCol);
			o = b;
		}

		return o;

	}

	@Override
	public final long getItemId(int position) {
		// -1 is returned when the position cannot be reached.
		long ret = -1;
		final int bucketIdCol = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
		if (cursor.moveToPosition(position)) {
			ret = cursor.getLong(bucketIdCol);
		}
		return ret;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
		}
		Bucket bucket = (Bucket) getItem(position);
		TextView label = (TextView) convertView.findViewById(labelId);
		CheckBox check = (CheckBox)convertView.findViewById(R.id.check);
		label.setText(bucket.name);
		
		if(database.hasBucket(bucket.bucketId)){
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
		// A fresh listener is attached on every bind, so a reused row never keeps the bucket id of
		// its earlier position.
		check.setOnClickListener(new BucketCheckListener(this, bucket.bucketId));
		return convertView;
	}
	
}
