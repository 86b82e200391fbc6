/*
 * Checks whether an asset exists by opening it and closing it again.
 */
package com.obtarex.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AndroidUtils
{
	/**
	 * Tells whether an asset can be opened.
	 * @param assets the asset manager to look in
	 * @param name the asset path, e.g. "Snoring_U_Help_en.html"
	 * @return true when the asset can be opened
	 */
	public static boolean assetExists( AssetManager assets, String name )
	{
		try
		{
			// Any IOException from opening, including a missing asset, counts as absent; the
			// stream is closed at once because only its existence matters.
			InputStream is = assets.open( name );
			is.close();
			return true;
		}
		catch ( IOException e )
		{
			return false;
		}
	}
}
