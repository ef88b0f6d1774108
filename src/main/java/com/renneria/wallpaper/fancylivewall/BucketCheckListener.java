/*
 * Applies a checkbox click to SlideDatabase: if the box is checked after the click the bucket id
 * is added, otherwise it is removed.
 */
package com.renneria.wallpaper.fancylivewall;

import android.view.View;
import android.widget.CheckBox;

final class BucketCheckListener implements View.OnClickListener {
	private final long bucketId;
	private BucketAdapter adapter;
	
	BucketCheckListener(BucketAdapter a, long bucketId) {
		adapter = a;
		this.bucketId = bucketId;
	}

	@Override
	public final void onClick(View v) {
		CheckBox cb = (CheckBox)v;
		if(cb.isChecked()) {
			adapter.database.addBucket(bucketId);
		} else {
			adapter.database.removeBucket(bucketId);
		}
	}
}
