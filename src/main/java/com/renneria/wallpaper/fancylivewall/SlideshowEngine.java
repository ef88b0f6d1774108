/*
 * Runs a picture slideshow as a live wallpaper. It builds a list of image paths from the image
 * database, either chosen pictures or every image in stored album buckets. It picks the next path
 * in order or at random, then decodes and downsamples that image. The image is composed onto a
 * screen-sized bitmap with an optional theme frame and shadow, and drawn either at once or through
 * the fade runnable. All timing goes through the service's handler: visibility, preference and
 * surface changes cancel the pending advance and fade posts and then reschedule them. The
 * runnables read and write the fields visible, fadeAlpha, transitionDuration, paint, currentBitmap
 * and durationMs.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

/**
 * Listens to its own preference file and to double taps reported by DoubleTapDetector; both can
 * change which slide is shown.
 */
final class SlideshowEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, DoubleTapListener {
	
	/**
	 * Last value passed to onVisibilityChanged; advance posts are scheduled only while it is true.
	 */
	boolean visible;
	final Runnable advanceRunnable = new UpdateRunnable(this);
	final Runnable fadeRunnable = new FadeRunnable(this);
	final FancyLiveWall service;
	private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
	private BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);
	Bitmap currentBitmap;
	
	private List<String> slides;
	private Uri currentUri = null;
	boolean storageMounted = false;
	/**
	 * Position for sequential order; fillSlideList rebuilds it at index 0 and removeSlide rebuilds
	 * it at the removal point.
	 */
	private ListIterator<String> slideIterator;
	/**
	 * Starts true, so the first time the engine becomes visible it picks and shows a slide instead
	 * of resuming.
	 */
	private boolean needsRefresh = true;
	/**
	 * Set when a display setting changes; the next visibility gain re-renders the current slide
	 * with the new settings.
	 */
	private boolean needsRedraw = false;
	private Random random = new Random();
	private GestureDetector gestureDetector;

	private SharedPreferences prefs;
	private int surfaceWidth;
	private int surfaceHeight;

	// preferences
	private boolean randomOrder;
	int durationMs;
	private boolean doubleTapEnabled;
	private String scaleType;
	private int topShadow;
	private int bottomShadow;
	private int leftShadow;
	private int rightShadow;
	private String themeType;
	private WallpaperLayout slideTheme;
	private String transitionFx;
	/**
	 * Alpha added per fade step, not a time: with the default 10 a fade from 0 draws 26 frames
	 * before reaching 255.
	 */
	int transitionDuration;
	/**
	 * Alpha of the fade in progress, from 0 to 255; showSlide resets it to 0 and FadeRunnable
	 * raises it.
	 */
	int fadeAlpha;
	Paint paint;
	private String pictureSource;
	/**
	 * Time in ms of the last slide pick; onVisibilityChanged uses it to resume with only the
	 * remaining delay.
	 */
	private long lastChangeTime;
	private boolean firstRun;

	SlideshowEngine(FancyLiveWall wallpaper) {
		// Engine is an inner class of WallpaperService, so its constructor needs the enclosing
		// service instance.
		wallpaper.super();
		service = wallpaper;
		random.setSeed(System.currentTimeMillis());

		// Monitor external storage (SD card) state.
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry file: data URIs, and a filter without this scheme would not match
        // them.
        filter.addDataScheme("file");
        service.registerReceiver(mediaReceiver, new IntentFilter(filter));
        // Sets storageMounted before any slide can be shown.
        checkStorageMounted();

        // Monitor device shutdown.
		IntentFilter shutdownFilter = new IntentFilter();
		shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
		service.registerReceiver(shutdownReceiver, new IntentFilter(shutdownFilter));
		
        // Load shared preferences.
		prefs = service.getSharedPreferences("liveWallSettings", Context.MODE_PRIVATE);

		// Get display dimensions.
		WindowManager w = (WindowManager)service.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// Initial size only; onSurfaceChanged replaces it when the surface width differs.
		surfaceWidth = d.getWidth();
		surfaceHeight = d.getHeight();

		// Configure double tap listener.
		setTouchEventsEnabled(true);
		DoubleTapDetector detector = new DoubleTapDetector();
		detector.setListener(this);
		gestureDetector = new GestureDetector(service, detector);

		// Read user preferences.
		durationMs = Integer.parseInt(prefs.getString("duration", "15000"));
        scaleType = prefs.getString("scale_type", "0");
		leftShadow = prefs.getInt("left_shadow", 0);
        topShadow = prefs.getInt("top_shadow", 0);
        rightShadow = prefs.getInt("right_shadow", 0);
        bottomShadow = prefs.getInt("bottom_shadow", 0);
        firstRun = prefs.getBoolean("pref_first_run", true);
		// On first launch only, the flag is cleared and album buckets are copied from the media
		// store into the image database.
		if(firstRun) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("pref_first_run", false);
			ed.commit();

			loadAlbumList();
        }
        themeType = prefs.getString("theme", "4");
        transitionFx = prefs.getString("transition_fx", "1");
        transitionDuration = Integer.valueOf(prefs.getString("transition_duration", "10"));
        pictureSource = prefs.getString("picture_src", "albums");
        doubleTapEnabled = prefs.getBoolean("double_tap_action", true);
        randomOrder = prefs.getBoolean("random_ordering", false);

		// Register preference listener to pick up user changes during live view.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Stays empty until onCreate calls fillSlideList.
		slides = new ArrayList<String>();
		slideTheme = createSlideTheme();
		paint = new Paint();
	}

	/**************************************************************************
	 * Purpose: Show the given slide.
	 *          Called by manageSlides and onVisibilityChanged.
	 *************************************************************************/
	private void showSlide(Uri uri) {
		// A null uri, an empty list or missing storage each end at the message, which also reposts
		// the advance.
		if(uri == null || slides.size() <= 0 || !storageMounted) {
			showNoPicturesMessage();
			return;
		}
		
		// Stops an older fade before the bitmap it draws is recycled below.
		service.handler.removeCallbacks(fadeRunnable);
		if(currentBitmap != null) {
			currentBitmap.recycle();
		}

		String path = uri.getPath();

		// Read the image dimensions without decoding the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only outWidth and outHeight; outWidth is -1 when the file cannot be
        // decoded.
        options.inJustDecodeBounds = true;
        Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
        if(options.outWidth == -1) {
        	srcBitmap = null;
        }
        else {	
        	int originalWidth = options.outWidth;
        	int originalHeight = options.outHeight;
        	float ratio;
        	
        	// The ratio is always the long side over the short side, so it is at least 1.
        	if(originalWidth > originalHeight) {
        		ratio = (float)originalWidth / (float)originalHeight;
        	}
        	else {
        		ratio = (float)originalHeight / (float)originalWidth;
        	}
        	
        	// Skips panoramas whose long side is at least 1.8 times the short side when both sides
        	// exceed maxSize; with a maxSize of 1000, a 4000x2000 image has a ratio of 2.0 and is
        	// skipped.
        	if(ratio >= 1.8F && originalWidth > service.maxSize && originalHeight > service.maxSize) {
        		srcBitmap = null;
        	}
        	else {
        		int sampleSize = 1;
        		
        		// Halves while both halves stay at or above maxSize, giving a power-of-two sample
        		// size; with a maxSize of 1000, 4000x3000 becomes 2000x1500 (size 2) and stops
        		// there, since 750 is below 1000.
        		while(originalWidth / 2 >= service.maxSize && originalHeight / 2 >= service.maxSize) {
        		   originalWidth /= 2;
        		   originalHeight /= 2;
        		   sampleSize *= 2;
        		}
        		options.inSampleSize = sampleSize;
        		options.inJustDecodeBounds = false;
        		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, with no alpha channel.
        		options.inPreferredConfig = Bitmap.Config.RGB_565;
        		srcBitmap = BitmapFactory.decodeFile(path, options);
        	}
        }
		currentBitmap = srcBitmap;

		// On decode failure, the slide is dropped from the list only if storage is still mounted.
		// The database's removeSlide always runs, and the next advance is posted with no delay if
		// the engine is visible.
		if(currentBitmap == null) {
			if(checkStorageMounted()) {
				// Assume the file/URI is bad and continue.
				if(!removeSlide(uri.toString())) {
					// A path missing from the list means the list is out of date, so it is rebuilt
					// from the current source.
					fillSlideList();
				}
			}
			service.imageDatabase.removeSlide(uri);
			service.handler.removeCallbacks(advanceRunnable);
			if(visible) {
				service.handler.post(advanceRunnable);
			}
		}
		else {
			// oldBitmap is the decoded source; the screen-sized wallpaperBitmap replaces it as
			// currentBitmap.
			Bitmap oldBitmap = currentBitmap;
			Bitmap.Config bitmapConfig = oldBitmap.getConfig();
			// getConfig can return null, and createBitmap needs a config.
			if(bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.RGB_565;
			}
			Bitmap wallpaperBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, bitmapConfig);
			Canvas canvas = new Canvas(wallpaperBitmap);
			BitmapRenderer bitmapRenderer;

			// Theme "0" renders without a frame; any other value passes slideTheme, which is null
			// for theme "1" or after a failed load.
			if(themeType.equals("0")) {
				bitmapRenderer = new BitmapRenderer();
			}
			else {
				bitmapRenderer = new BitmapRenderer(slideTheme);
			}

			canvas.drawColor(Color.BLACK);    
			Bitmap scaled = bitmapRenderer.render(oldBitmap, surfaceWidth, surfaceHeight, scaleType);

			// Add shadow if indicated.
	        if(leftShadow + topShadow + rightShadow + bottomShadow > 0) {
	        	// Passes the scaled image through ImageScaler.centerCrop and ShadowPainter, then
	        	// fills the whole surface with the resulting paint instead of drawing the bitmap
	        	// directly.
	        	ShadowPainter shadowPainter = new ShadowPainter(service, ImageScaler.centerCrop(scaled, surfaceWidth, surfaceHeight));
	        	Paint paint = shadowPainter.createShadowPaint(leftShadow, topShadow, rightShadow, bottomShadow);
				canvas.drawRect(0, 0, surfaceWidth, surfaceHeight, paint);
	        }
	        else {
				canvas.drawBitmap(scaled, 0 , 0, null);
	        }
			scaled.recycle();	        
		    currentBitmap = wallpaperBitmap;

		    // Move on to the next slide if no wallpaper bitmap is available.
		    if(currentBitmap == null) {
		    	manageSlides();
		    }

		    // Transition "0" draws at once and schedules the advance here; any other value starts
		    // the fade, and FadeRunnable schedules the advance when the fade ends.
		    if(transitionFx.equals("0")) {
		    	SurfaceHolder surfaceHolder = getSurfaceHolder();
		    	Canvas c = null;
				try {
					c = surfaceHolder.lockCanvas();
					if(c != null) {
						c.drawBitmap(currentBitmap, 0, 0, null);
					}
				}
				finally {
					if(c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}			
		    	
				service.handler.removeCallbacks(advanceRunnable);
				if(visible) {
					service.handler.postDelayed(advanceRunnable, durationMs);
				}	
			}
			else {
				fadeAlpha = 0;
				service.handler.post(fadeRunnable);
			}
		}
	}
	
	private synchronized boolean addSlide(String fileName) {
		return slides.add(fileName);		
	}

	/**************************************************************************
	 * Purpose: Check storage media mounted state.
	 *
	 * Returns: TRUE if storage is mounted
	 *************************************************************************/
	private boolean checkStorageMounted() {
		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			// Storage mounted and available.
			storageMounted = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Storage mounted but only available for read access.
			storageMounted = true;
		}
		else {
			// Storage not available.
			storageMounted = false;
		}
		return storageMounted;
	}

	/**
	 * Removes the first matching path and returns whether it was present.
	 */
	private synchronized boolean removeSlide(String s) {
		int index = slides.indexOf(s);
		if(index >= 0) {
			slides.remove(index);
			// The iterator goes on at the slide after the removed one.
			slideIterator = slides.listIterator(index);
		}
		return index >= 0;
	}
	
	/**
	 * Returns the next path in order and wraps to the start after the last one; with three slides,
	 * the fourth call returns the first again.
	 */
	private String nextSlide() {
		String nextSlide = null;

		try {
			if(!slideIterator.hasNext()) {
				slideIterator = slides.listIterator(0);
			}
			nextSlide = slideIterator.next();
		}
		catch(ConcurrentModificationException e) {
		}
		return nextSlide;
	}
	
	/**************************************************************************
	 * Purpose: Pick the next picture to add to the rotation.
	 *
	 * Returns : None.
	 *************************************************************************/
	private void pickNextPicture() {

		int slidesCount = slides.size();

		if(slidesCount <= 0) {
			fillSlideList();
		}

		if(slidesCount > 0) {
			String s = null;
			
			// Draws again until the pick differs from the current uri; the slidesCount > 1 guard
			// keeps the loop from repeating forever on a single slide.
			if(randomOrder && slidesCount > 1) {
				Uri img_uri;

				do {
					int count = slides.size();	
					int randomSlideNo = random.nextInt(count);
					s = slides.get(randomSlideNo);
					img_uri = Uri.parse(s);
				} while(currentUri != null && currentUri.equals(img_uri));
			}
			else {
				s = nextSlide();
			}
			// lastChangeTime moves only when a new uri was actually picked.
			if(s != null) {
				currentUri = Uri.parse(s);
				lastChangeTime = System.currentTimeMillis();
			}
		}
	}

	/**************************************************************************
	 * Purpose: Update the rotation of pictures.
	 *************************************************************************/
	final void manageSlides() {
		// Empty list shows the message; a single slide already on screen only restarts the timer;
		// otherwise the next slide is picked and, if visible, shown.
		int slidesLen = slides.size();
		
		if(slidesLen == 0) {
			currentUri = null;
			showNoPicturesMessage();
		}
		else if(slidesLen == 1 && currentUri != null) {
			// Can only use the same picture.
			Uri prevImgUri = currentUri;

			pickNextPicture();
			// With one slide the sequential pick wraps back to the same uri, so no redraw is
			// needed and only the advance is reposted.
			if(currentUri != null && prevImgUri.equals(currentUri)) {
				service.handler.removeCallbacks(advanceRunnable);
				if(visible && storageMounted) {
					service.handler.postDelayed(advanceRunnable, durationMs);
				}
			}
			else if(isVisible()) {
				showSlide(currentUri);
			}
		}
		else {
			pickNextPicture();
			if(isVisible()) {
				showSlide(currentUri);
			}
		}
	}

	/**************************************************************************
	 * Purpose: Show the no slides to display message on screen.
	 *          Called from manageSlides and showSlide.
	 *************************************************************************/
	final void showNoPicturesMessage() {
		SurfaceHolder holder = getSurfaceHolder();
		Canvas c = null;
		try {
			c = holder.lockCanvas();
			if(c != null) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(40);
				textPaint.setAntiAlias(true);
				StaticLayout layout = new StaticLayout("No Pictures Specified", textPaint, c.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 10.0F, false);
				// Height estimate uses the 40 px text size per line, so the block is centred
				// vertically.
				float textHeight = (40 * layout.getLineCount());

				c.save();
				c.drawColor(Color.BLACK);
	            c.translate(0, (c.getHeight() / 2) - (textHeight / 2));
	            layout.draw(c);
	            c.restore();
			}	
		}
		finally {
			if(c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
		
		// The advance is still rescheduled, but only while visible and storage is mounted.
		service.handler.removeCallbacks(advanceRunnable);
		if(visible && storageMounted) {
			service.handler.postDelayed(advanceRunnable, durationMs);
		}
	}

	/**************************************************************************
	 * Purpose: Sets-up a slide theme.
	 *
	 * Returns: the slide theme, or null if there is none or loading failed.
	 *************************************************************************/
	private WallpaperLayout createSlideTheme() {

		// Themes "2", "3" and "4" map to frame layouts, and any other value gives null; exceptions
		// while loading are swallowed and also give null.
		WallpaperLayout tempSlideTheme = null;

		try {			
			if (themeType.equals("2")) {
			    tempSlideTheme = WallpaperLayout.load(service, R.xml.theme_wooden_frame);
			}
			else if (themeType.equals("3")) {
				tempSlideTheme = WallpaperLayout.load(service, R.xml.theme_vintage);
			}
			else if (themeType.equals("4")) {
				tempSlideTheme = WallpaperLayout.load(service, R.xml.theme_polaroid);
			}
		}
		catch (Exception ex) {
		}

		return tempSlideTheme;
	}

	/**************************************************************************
	 * Purpose: Load the slideshow source into the slide list.
	 *************************************************************************/
	final void fillSlideList() {
		// Source "pictures" reads chosen paths and "albums" reads every image of each stored
		// bucket; any other value leaves the list empty.
		slides.clear();
		if(pictureSource.equals("pictures")) {
			addPictureSlides();
		}
		else if(pictureSource.equals("albums")) {
			addAlbumSlides();
		}
		// The old iterator is invalid after clear() and the adds, so a fresh one starts at the
		// first slide.
		slideIterator = slides.listIterator(0);
	}
	
	private void addPictureSlides() {
		Cursor cursor = service.imageDatabase.getSlides();
		
		if(cursor != null) {
			int pathColIndex = cursor.getColumnIndex("uri");
			boolean hasMorePictures = cursor.moveToFirst();
			
			while (hasMorePictures) {
				String fileName = cursor.getString(pathColIndex);	
				addSlide(fileName);
				hasMorePictures = cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	private void addAlbumSlides() {
		Cursor c = service.imageDatabase.getBuckets();
		
		if(c != null) {
			if(!c.moveToFirst()) {
				c.close();
				return;
			}
			int bucketIdCol = c.getColumnIndex("bucket_id");
			
			do {
				long bucketId = c.getLong(bucketIdCol);
				// One query per stored bucket id; each row's file path becomes a slide, and
				// duplicates are added as they come.
				Cursor dataCursor = service.imageDatabase.queryBucketImages(bucketId);
				if(dataCursor != null && dataCursor.moveToFirst()) {
					int dataPathCol = dataCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					
					do {
						String fileName = dataCursor.getString(dataPathCol);
						addSlide(fileName);
					}
					while(dataCursor.moveToNext());
				}
				if(dataCursor != null) {
					dataCursor.close();
				}
			}
			while(c.moveToNext());
			
			c.close();
		}
	}
	
	private void loadAlbumList() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = new String[] {
				"DISTINCT " + MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME
		};
		
		Cursor c = MediaStore.Images.Media.query(service.getContentResolver(), uri, projection);

		if(c != null) {
			if(c.moveToFirst()) {
				int bucketIdCol = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				long bucketId;

				// The stored bucket list is replaced only when the media store returns at least
				// one row.
				service.imageDatabase.removeAllBuckets();
				do {
					bucketId = c.getLong(bucketIdCol);
					service.imageDatabase.addBucket(bucketId);
				}
				while(c.moveToNext());
			}	
			c.close();
		}
	}
	
	/**************************************************************************
	 * Purpose: Process the event when the user double taps the screen.
	 *************************************************************************/
	@Override
	public final void onDoubleTapped() {
		// Ignored in the preview; otherwise advances to the next slide at once.
		if(!isPreview() && doubleTapEnabled) {
			manageSlides();
		}
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		// Static counter shared by all engines; onDestroy decrements it.
		FancyLiveWall.engineCount++;
		fillSlideList();
	}

	@Override
	public final void onDestroy() {
		FancyLiveWall.engineCount--;

		// Pending posts are removed before the bitmaps are recycled, so no runnable can still draw
		// a recycled bitmap.
		service.handler.removeCallbacks(advanceRunnable);
		service.handler.removeCallbacks(fadeRunnable);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		service.unregisterReceiver(mediaReceiver);
		service.unregisterReceiver(shutdownReceiver);
		
		if(slideTheme != null) {
			slideTheme.recycle();
		}
		if(currentBitmap != null) {
			currentBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every non-null key stops both runnables; the changes mostly set a field or flag and take
		// effect on the next visibility gain through onVisibilityChanged.
		if(key != null) {
			service.handler.removeCallbacks(fadeRunnable);
			service.handler.removeCallbacks(advanceRunnable);

			if(key.equals("duration")) {
				int newDuration = Integer.parseInt(sharedPreferences.getString("duration", "15000"));
				if(newDuration != durationMs) {
					durationMs = newDuration;
					needsRedraw = true;
				}
			}
			else if(key.equals("image_list")) {
				fillSlideList();
				needsRefresh = true;
			}
			else if(key.equals("scale_type")) {
				String scale = sharedPreferences.getString("scale_type", null);
				if(scale != null && !scale.equals(scaleType)) {
					scaleType = scale;
					needsRedraw = true;
				}
			}
			else if(key.equals("shadow")) {
				leftShadow = sharedPreferences.getInt("left_shadow", 0);
		        topShadow = sharedPreferences.getInt("top_shadow", 0);
		        rightShadow = sharedPreferences.getInt("right_shadow", 0);
		        bottomShadow = sharedPreferences.getInt("bottom_shadow", 0);
				needsRedraw = true;
			}
		    // Set up a new slide theme. 
			else if(key.equals("theme")) {
				String theme = sharedPreferences.getString("theme", "4");
				if(theme != null && !theme.equals(themeType)) {
					themeType = theme;
					if(slideTheme != null) {
						slideTheme.recycle();
					}
					slideTheme = createSlideTheme();
					needsRedraw = true;
				}
		    }
			else if(key.equals("transition_fx")) {
				transitionFx = sharedPreferences.getString("transition_fx", "1");
			}
			else if(key.equals("transition_duration")) {
				transitionDuration = Integer.valueOf(sharedPreferences.getString("transition_duration", "10"));
			}	
			else if(key.equals("picture_src")) {
				pictureSource = sharedPreferences.getString("picture_src", "albums");
				fillSlideList();
				needsRefresh = true;
			}
			else if(key.equals("double_tap_action")) {
				doubleTapEnabled = sharedPreferences.getBoolean("double_tap_action", true);
			}
			else if(key.equals("random_ordering")) {
				randomOrder = sharedPreferences.getBoolean("random_ordering", false);
			}
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		service.handler.removeCallbacks(fadeRunnable);		
		// Only a width change reloads: the theme is rebuilt, the size stored, and
		// onVisibilityChanged(true) redraws because needsRedraw is set.
		if(surfaceWidth != width) {
			if(slideTheme != null) {
				slideTheme.recycle();
				slideTheme = createSlideTheme();
			}
			surfaceWidth = width;
			surfaceHeight = height;
			needsRedraw = true;
	        onVisibilityChanged(true);
		}
	}
	
	@Override
	public final void onTouchEvent(MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
	}
	
	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		this.visible = visible;
		
		if(this.visible) {
			// A pending refresh wins over a pending redraw, since manageSlides shows a new slide
			// anyway.
			if(needsRefresh) {
				needsRefresh = false;
				manageSlides();
			}
			else {
				// Example: with durationMs 15000 and 9000 ms since the last change, the advance is
				// posted after 6000 ms instead of a full period.
				long elapsedTime = System.currentTimeMillis() - lastChangeTime;	
				if(needsRedraw) {
					needsRedraw = false;
					showSlide(currentUri);
					service.handler.removeCallbacks(advanceRunnable);
					service.handler.postDelayed(advanceRunnable, durationMs - elapsedTime);
				}
				else if(elapsedTime > durationMs) {
					manageSlides();
				}
				else if(elapsedTime < durationMs) {
					service.handler.postDelayed(advanceRunnable, durationMs - elapsedTime);
				}	
			}
		}
		else {
			// Hiding stops the advance, but a fade in progress keeps running; FadeRunnable then
			// skips the advance because visible is false.
			service.handler.removeCallbacks(advanceRunnable);
		}
	}
}
