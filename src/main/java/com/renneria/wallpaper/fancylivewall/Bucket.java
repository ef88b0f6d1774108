/*
 * Plain holder for one album row: its display name and media-store bucket id.
 */
package com.renneria.wallpaper.fancylivewall;

final class Bucket {
	String name;
	long bucketId;
	
}
