/*
 * Builds the list of built-in nudge sounds once per process. Entries come first from the nudges
 * XML, where a nudge needs both a name and a file attribute, and then from every asset in the
 * folder "Nudges_" plus the locale string. For each entry a MediaPlayer is prepared only to read
 * its length, and the asset is copied under DefNudges in the QS folder. getInstance builds the
 * single instance with the first context it gets. A parse or IO error stops the scan, and the list
 * keeps only the entries added up to that point.
 */
package com.obtarex.settings.nudgeSelect;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanneren.qs.R;
import com.obtarex.Global;
import com.obtarex.entities.Nudges;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultNudges {
	private static final String TAG = "DefaultNudges";
	/**
	 * The order is XML entries first, then locale assets; SelectNudge maps stored index n to entry
	 * n of this list.
	 */
	private List<Nudges> predefinedNudges;
	/**
	 * Created on first use by getInstance and kept for the life of the process.
	 */
	private static DefaultNudges instance = null;
	private static final String NAME_ATTR = "name";
	private static final String FILE_ATTR = "file";

	private DefaultNudges(Context context) {
		predefinedNudges = new ArrayList<Nudges>();
		XmlResourceParser xrp = context.getResources().getXml(R.xml.nudges);
		try {
			int xmlEventType = xrp.getEventType();
			while (xmlEventType != XmlPullParser.END_DOCUMENT) {
				switch (xmlEventType) {
				case XmlPullParser.START_TAG:
					String tagName = xrp.getName();
					if (tagName.equals("nudge")) {
						Nudges aNudge;
						boolean nameAttrFound = false;
						boolean fileAttrFound = false;
						// All attributes are checked first, so a nudge missing either name or file
						// is skipped, not half built.
						for (int i = 0; i < xrp.getAttributeCount(); i++) {
							if (xrp.getAttributeName(i).equals(NAME_ATTR)) {
								nameAttrFound = true;
							}
							if (xrp.getAttributeName(i).equals(FILE_ATTR)) {
								fileAttrFound = true;
							}
						}
						if (nameAttrFound && fileAttrFound) {

							// A null namespace reads the plain, un-prefixed attribute.
							String asset = xrp.getAttributeValue(null,
									FILE_ATTR);
							AssetFileDescriptor afd = context.getAssets()
									.openFd(asset);
							MediaPlayer mediaPlayer = new MediaPlayer();

							mediaPlayer.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
							mediaPlayer.prepare();
							// The length is in whole seconds by integer division: for example,
							// 4500 ms gives 4500/1000 = 4, so the text is "4 seconds". New entries
							// start unselected.
							aNudge = new Nudges(
									xrp.getAttributeValue(null, NAME_ATTR),
									mediaPlayer.getDuration() / 1000
											+ " seconds", false, asset);
							predefinedNudges.add(aNudge);
							// The player only served to read the length, so it is released right
							// away.
							mediaPlayer.release();
							copyFile(context, asset);
						}
					}
					break;
				}
				xmlEventType = xrp.next();
			}

			// Here the full file name, extension included, becomes the nudge name, unlike the XML
			// entries, which take the name attribute.
			String dir = "Nudges_" + context.getString(R.string.locale);

			String[] filenames = context.getAssets().list(dir);
			for (String file : filenames) {
				AssetFileDescriptor afd = context.getAssets().openFd(
						dir + "/" + file);
				MediaPlayer mediaPlayer = new MediaPlayer();

				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				Nudges aNudge = new Nudges(file, mediaPlayer.getDuration()
						/ 1000 + " seconds", false, dir + "/" + file);
				predefinedNudges.add(aNudge);
				mediaPlayer.release();
				copyFile(context, dir + "/" + file);
			}
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * The copy happens only once: an existing destination is never overwritten. mkdir creates only
	 * the last level, so the QS folder must already exist. A locale nudge keeps its asset
	 * folder, e.g. DefNudges/Nudges_en/.
	 */
	private void copyFile(Context c, String assetName) {
		File file = new File(Global.getQSFolder(), "DefNudges");
		File destination = new File(file, assetName);
		if (!destination.exists()) {
			if (!file.exists()) {
				boolean res = file.mkdir();
				if (!res) {
					Log.d(TAG, "Problem creating DefNudges directory");
					return;
				}
			}
		} else {
			return;
		}
		// For a locale asset this creates its folder, e.g. DefNudges/Nudges_en; for a top-level
		// asset the folder already exists.
		destination.getParentFile().mkdir();
		AssetManager assetManager = c.getAssets();
		try {
			InputStream in = assetManager.open(assetName);
			// false means an existing file is truncated, but it cannot exist here because of the
			// check above.
			OutputStream out = new FileOutputStream(destination, false);

			// Transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int read;

			// The copy runs in 1 KB chunks until read returns -1 at the end of the asset.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Later calls return the same instance, and the context they pass is not used.
	 */
	public static DefaultNudges getInstance(Context context) {
		if (instance == null) {
			instance = new DefaultNudges(context);
		}
		return instance;
	}

	/**
	 * Returns the field itself, so callers share this list and see any change made to it.
	 */
	public List<Nudges> getPredefinedNudges() {
		return predefinedNudges;
	}

	/**
	 * SelectNudge uses this count as the last list position that holds a predefined nudge.
	 */
	public int getNudgesCount() {
		return predefinedNudges.size();
	}
}
