/*
 * Loads a wallpaper frame description from an XML resource for the current display and holds the
 * result for BitmapRenderer. That result is a frame bitmap read from assets, the box, offset and
 * rotation for the photo, and the screen-size and orientation strings. load classifies the display
 * and finds the first SCREEN element whose type matches. It reads that element's IMAGE, POSITION,
 * SIZE and ROTATION children through port_ or land_ prefixed attributes, then opens the drawable.
 * It returns null when no SCREEN matches.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperLayout {

	private static final String TAG = WallpaperLayout.class.getSimpleName();
	private int x, y;
	private int width, height;
	private float rotation;
	private Bitmap bitmap;
	private String screenSize;
	private String orientation;
	
	private WallpaperLayout(Bitmap bitmap, int x, int y, int width, int height, float rotation) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.orientation = null;
		this.screenSize = null;
	}
	
	public final String getScreenSize() {
		return screenSize;
	}
	
	/**
	 * The frame bitmap is unusable after this, including through getBitmap.
	 */
	public final void recycle() {
		this.bitmap.recycle();
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final float getRotation() {
		return rotation;
	}
	
	public final String getOrientation() {
		return orientation;
	}
	
	public static WallpaperLayout load(Context context, int resId) throws IOException, XmlPullParserException {
		boolean parsed = false;
		String size = null;
		
		String screenSize = null;
		String orientation = null;
		
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
                
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Exact 854x480 and 480x320 displays get their own names. Otherwise a longer side above
        // 480 is size_large and anything else is size_small, so a 1280x720 screen is size_large.
        // Every branch assigns a value, so screenSize is never null here.
        if(screenWidth > screenHeight) {
	        if (screenWidth == 854 && screenHeight == 480) {
	        	screenSize = "wvga854";
	        } else if (screenWidth == 480 && screenHeight == 320) {
	        	screenSize = "hvga";
	        } else if (screenWidth > 480) {
	        	screenSize = "size_large";
	        } else if (screenWidth <= 480) {
	        	screenSize = "size_small";
	        }
        } else {
        	 if (screenHeight == 854 && screenWidth == 480) {
        		 screenSize = "wvga854";
 	        } else if (screenHeight == 480 && screenWidth == 320) {
 	        	screenSize = "hvga";
 	        } else if (screenHeight > 480) {
 	        	screenSize = "size_large";
 	        } else if (screenHeight <= 480) {
 	        	screenSize = "size_small";
 	        }
        }
                
        // A square display counts as portrait.
        if(screenWidth > screenHeight) {
        	orientation = "landscape";
        } else {
        	orientation = "portrait";
        }
                
		//generic sizes use the SCREEN element of the matching fixed size
		size = screenSize;
		if (screenSize.equals("size_large")) {
			size = "wvga854";
		} else if (screenSize.equals("size_small"))
			size = "hvga";
		
		XmlResourceParser parser = context.getResources().getXml(resId);

		int eventType = parser.getEventType();
		do {		
			 
			// next() runs before the check, so the initial START_DOCUMENT event is skipped. The
			// loop stops at END_DOCUMENT or at the first SCREEN whose type equals size, ignoring
			// case.
			parser.next();
			eventType = parser.getEventType();
			
	    	switch(eventType) {
	    	case XmlPullParser.START_TAG:
	    		if(parser.getName().equalsIgnoreCase("SCREEN")) {
	    			String screen_type = parser.getAttributeValue(null, "type");
	    			if(screen_type.equalsIgnoreCase(size)) {
	    				parsed = true;
	    			}
	    		}
	    		break;
	    	}
	    	 
	    } while(eventType != XmlPullParser.END_DOCUMENT && !parsed);
		
		// On a match the parser still sits on that SCREEN start tag, so the loop below reads only
		// that element's contents.
		if(parsed) {
		
			String port_drawable = null;
			String land_drawable = null;
			int x = 0, y = 0;
			int width = 0, height = 0;
			float rotation = 0;
			
			String prefix = null;
			
			if(orientation.equals("landscape")) {
				prefix = "land_";
			} else {
				prefix = "port_";
			}
			
			 do {		
				 
				parser.next();
				eventType = parser.getEventType();
					
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
		    		 if(tagName.equalsIgnoreCase("IMAGE")) {
		    			 port_drawable = parser.getAttributeValue(null, "port_drawable");
		    			 land_drawable = parser.getAttributeValue(null, "land_drawable");
		    		 } else if(tagName.equalsIgnoreCase("POSITION")) {
		    			 // Missing attributes default to 0, and a repeated tag overwrites the
		    			 // earlier values.
		    			 x = parser.getAttributeIntValue(null, prefix+"x", 0);
		    			 y = parser.getAttributeIntValue(null, prefix+"y", 0);
		    		 } else if(tagName.equalsIgnoreCase("SIZE")) {
		    			 width = parser.getAttributeIntValue(null, prefix+"width", 0);
		    			 height = parser.getAttributeIntValue(null, prefix+"height", 0);
		    		 } else if(tagName.equalsIgnoreCase("ROTATION")) {
		    			 rotation = parser.getAttributeFloatValue(null, prefix+"degree", 0);
		    		 }
					
				}
				 
				// The loop ends at the closing SCREEN tag, which a well-formed document always
				// has.
				if(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("SCREEN")) {
					break;
				}
					
			} while(true);
			parser.close();
			 
			
			Bitmap b = null;
			AssetManager mgr = context.getAssets();
			InputStream is = null;
			
			try {
				
				// Portrait always opens port_drawable; landscape opens land_drawable unless that
				// attribute is empty.
				if(prefix.equals("port_") || land_drawable.length() == 0) {
					is = mgr.open(port_drawable);
				} else {
					is = mgr.open(land_drawable);
				}
				
			} catch(IOException e) {	
				// the stream stays null
			}
			
			b = BitmapFactory.decodeStream(is);
			if(is != null) {
				is.close();
			}
			
			//rotate bitmap if landscape
			if(orientation.equals("landscape") &&
				land_drawable.length() == 0) {

        		Matrix matrix = new Matrix();
 				// The portrait image is turned 90 degrees counterclockwise for landscape, so a
 				// 480x854 asset becomes 854x480.
 				matrix.preRotate(-90);
				b = Bitmap.createBitmap(b, 0, 0, 
						b.getWidth(), b.getHeight(), matrix, true);
			}
			
			WallpaperLayout wpl = new WallpaperLayout(
					b, x, y, width, height, rotation);
			
			// These are set here because the private constructor leaves both null.
			wpl.screenSize = screenSize;
			wpl.orientation = orientation;
			
			return wpl;
		}
		
		parser.close();
		return null;
	}
	
}
