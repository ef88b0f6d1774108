/*
 * Collects four custom attribute resource ids into one array, in a fixed order.
 */
package com.renneria.wallpaper.fancylivewall;

public final class AttributeIds {

	public static final int[] attrs = new int[] { 
		R.attr.loadMethod,
		R.attr.transitionVariant,
		R.attr.maxItems,
		R.attr.backgroundColor
	};
	
}
