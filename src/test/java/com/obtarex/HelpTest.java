/*
 * Robolectric tests of two help screens: Help loads its asset page into the WebView, and its
 * Settings menu item starts SettingsActivity and finishes Help. Glossary opens a dialog with the
 * matching entry when one of its buttons is clicked.
 */
package com.obtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpShowsThePageAndItsMenuOpensSettings() {
		Help help = Robolectric.setupActivity(Help.class);
		WebView web = (WebView) help.findViewById(R.id.webView);
		// The WebView shadow records the last URL loaded, here a page from the app's assets.
		assertEquals("file:///android_asset/Snoring_U_Help_en.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(help).clickMenuItem(R.id.Settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		// Help finishes itself as it opens settings, so back does not return to it.
		assertTrue(help.isFinishing());
	}

	@Test
	public void glossaryButtonShowsItsEntry() {
		Glossary glossary = Robolectric.setupActivity(Glossary.class);
		glossary.findViewById(R.id.glossary_inactive).performClick();
		// The button opens a dialog, and its message view must hold the inactive-threshold
		// glossary text.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(glossary.getString(R.string.GLossary_inactive_threshold_info), message.getText().toString());
	}
}
