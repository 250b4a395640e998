/*
 * Reads a list of apps from an XML asset, keeps the entries that fit the category and are not this
 * package, and loads icon bitmaps for a window of consecutive list positions. The constructor
 * parses the list once. pickRandomIndex or selectIndex then sets index, and advanceIndices fills
 * the following slots with positions that wrap modulo the list size. loadIcons decodes one bitmap
 * per slot in use, after recycling the bitmaps held before. If the asset cannot be read or parsed,
 * apps is null and decodeIcons returns without loading any icons.
 */
package com.Ralverex.Durak.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Ralverex.Durak.DurakTable;
import com.Ralverex.Durak.ResourceManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreGames {

	public AppList apps;
	public boolean ready;
	public String packageName, category;

	/**
	 * Indexed by sizeIndex and put before each image file name, so sizeIndex 0 opens
	 * "moregames/med_" plus the entry's imageFile.
	 */
	public final static String[] SIZE_PREFIXES = { "med_", "large_" };
	public int index;
	public int index2;
	public int index3;
	public int index4;
	public int index5;
	public int index6;
	public int iconCount;
	public int maxTextLength;
	public int sizeIndex; // expected assets folder, 0 mid, 1 large
	public int limit;
	public Bitmap icon1, icon2, icon3, icon4, icon5, icon6;

	/**
	 * iconCount sets how many slots are used: icon1 and icon2 are always loaded, and the checks
	 * for 3, 4, 5 and 6 add the rest, so counts from 2 to 6 are covered.
	 */
	public MoreGames(Context context, String packageName, String category, int sizeIndex, int limit, int maxTextLength, int iconCount) {

		this.iconCount = iconCount;
		this.maxTextLength = maxTextLength;
		this.sizeIndex = sizeIndex;
		this.limit = limit;

		this.packageName = packageName;
		this.category = category;
		ready = false;

		// Until a selection is made, the window covers list positions 0 to 5.
		index = 0;
		index2 = 1;
		index3 = 2;
		index4 = 3;
		index5 = 4;
		index6 = 5;

		apps = parseApps(context);
	}

	/**
	 * With 5 apps, currentIndex 3 and iconCount 4, this gives index2 = 4, index3 = 0 and index4 =
	 * 1. Slots above iconCount keep their old values.
	 */
	private void advanceIndices(int currentIndex) {
		index2 = nextIndex(currentIndex);
		if (iconCount >= 3)
			index3 = nextIndex(index2);
		if (iconCount >= 4)
			index4 = nextIndex(index3);
		if (iconCount >= 5)
			index5 = nextIndex(index4);
		if (iconCount == 6)
			index6 = nextIndex(index5);
	}

	private int nextIndex(int currentIndex) {
		int nextIndex;
		// Wraps past the end of the list, so with 5 apps, position 4 is followed by 0.
		nextIndex = (currentIndex + 1) % apps.size();
		return nextIndex;
	}

	private AppList parseApps(Context context) {
		AppList apps;
		XmlPullParserFactory factory = null;
		XmlPullParser xpp;
		int eventType;
		InputStream stream;
		AppEntry entry = null;
		int attributeIndex;
		String attributeName;
		String value;

		apps = new AppList();
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			stream = context.getAssets().open("moregames/index.txt");
			xpp.setInput(stream, "UTF-8");
			eventType = xpp.getEventType();

			try {
				// An entry is created at each app start tag and filled from its attributes. It is
				// added at the matching end tag. Unknown attribute names are ignored.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					eventType = xpp.next();
					if (eventType == XmlPullParser.START_DOCUMENT) {
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
					} else if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("app")) {
							entry = new AppEntry();
							for (attributeIndex = 0; attributeIndex < xpp.getAttributeCount(); attributeIndex++) {
								attributeName = xpp.getAttributeName(attributeIndex);
								value = xpp.getAttributeValue(attributeIndex);
								if (attributeName.equals("id"))
									entry.appId = value;
								if (attributeName.equals("name"))
									entry.appName = value;
								if (attributeName.equals("image"))
									entry.imageFile = value;
								if (attributeName.equals("type"))
									entry.appType = value;
								if (attributeName.equals("url"))
									entry.appUrl = value;
								if (attributeName.equals("text"))
									entry.description = value;
								if (attributeName.equals("version"))
									entry.version = Integer.parseInt(value);
							}
						}

					} else if (eventType == XmlPullParser.END_TAG) {
						if (xpp.getName().equals("app"))
							apps.addIfEligible(entry);
					}
				}

				stream.close();
			} catch (Exception err) {
				// On any parse error the stream is closed and null is returned instead of a
				// partial list.
				stream.close();
				apps = null;
			}
		} catch (Exception err) {
			apps = null;
		}
		return (apps);
	}

	private void decodeIcons(Context context, ResourceManager resourceManager, DurakTable durakTable) {
		// Old bitmaps are recycled, and the density scale set, before the null check, so both
		// happen even when no list was read.
		recycleIcons();
		resourceManager.setDensityScale(durakTable.boardScale);
		if (apps == null)
			return; // the app list could not be read
		// Each icon is decoded in its own try, so a missing or bad image stops only its own slot.
		try {
			InputStream stream;
			stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index).imageFile);
			icon1 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
			stream.close();
		} catch (Exception err) {
		}
		try {
			InputStream stream;
			stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index2).imageFile);
			icon2 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
			stream.close();
		} catch (Exception err) {
		}

		if (iconCount >= 3) {
			try {
				InputStream stream;
				stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index3).imageFile);
				icon3 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
				stream.close();
			} catch (Exception err) {
			}
		}
		if (iconCount >= 4) {
			try {
				InputStream stream;
				stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index4).imageFile);
				icon4 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
				stream.close();
			} catch (Exception err) {
			}
		}
		if (iconCount >= 5) {
			try {
				InputStream stream;
				stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index5).imageFile);
				icon5 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
				stream.close();
			} catch (Exception err) {
			}
		}
		if (iconCount == 6) {
			try {
				InputStream stream;
				stream = context.getAssets().open("moregames/" + SIZE_PREFIXES[sizeIndex] + apps.get(index6).imageFile);
				icon6 = BitmapFactory.decodeStream(stream, null, resourceManager.dither240Options);
				stream.close();
			} catch (Exception err) {
			}
		}

	}

	public void recycleIcons() {
		if (icon1 != null)
			icon1.recycle();
		if (icon2 != null)
			icon2.recycle();
		if (icon3 != null)
			icon3.recycle();
		if (icon4 != null)
			icon4.recycle();
		if (icon5 != null)
			icon5.recycle();
		if (icon6 != null)
			icon6.recycle();
	}

	public void pickRandomIndex(Context context) {
		// Puts index among the last iconCount positions. With 10 apps and iconCount 4, a random
		// value of 0.6 gives 10 - 1 - 2 = 7, so the window is 7, 8, 9 and 0.
		index = apps.size() - 1 - (int) (Math.random() * iconCount);
		// Brings a negative start back into range when iconCount is larger than the list: with 3
		// apps and a draw of 3, index -1 becomes (-1 + 3) % 3 = 2.
		index = (index + apps.size()) % apps.size(); // wrap around
		advanceIndices(index);
	}

	public void selectIndex(Context context, int newIndex) {
		// The window starts one past newIndex, so with 5 apps, newIndex 4 gives index 0.
		index = newIndex;
		index += 1;
		index = index % apps.size();
		advanceIndices(index);
	}

	public void loadIcons(Context context, ResourceManager resourceManager, DurakTable durakTable) {
		decodeIcons(context, resourceManager, durakTable);
	}

	// Non static inner class, needs a parent to instantiate
	public class AppEntry {

		public String appId = "";
		public String appName = "";
		public String appUrl = "";
		public String appType = "";
		public String imageFile = "";
		public int version = 0;
		public String description = "";

		public String line1 = "";
		public String line2 = "";
		public String camelName = "";

		/**
		 * Lowercases every word and capitalizes its first letter, except for the joining words in
		 * ignore: "GAME OF cards" becomes "Game of Cards". Empty words from double spaces are
		 * kept, so the spacing is kept too.
		 */
		public void toCamelCase() {
			String[] words;
			StringBuilder str;
			String[] ignore = { "and", "or", "for", "of" };
			int i;
			int j;
			boolean isIgnore;

			words = appName.split(" ");
			str = new StringBuilder();
			for (i = 0; i < words.length; i++) {
				if (i > 0)
					str.append(" ");
				words[i] = words[i].toLowerCase();
				isIgnore = false;
				for (j = 0; j < ignore.length; j++) {
					if (words[i].equals(ignore[j])) {
						isIgnore = true;
						break;
					}
				}
				if (!isIgnore && words[i].length() > 0) {
					str.append(("" + words[i].charAt(0)).toUpperCase() + words[i].substring(1));
				} else
					str.append(words[i]);
			}
			camelName = str.toString();
		}

		/**
		 * Splits a long name over two lines, using the outer maxTextLength. Only the first three
		 * words can appear, and any later words are dropped.
		 */
		public void splitName() {
			if (appName.length() <= maxTextLength) {
				line1 = appName;
				line2 = "";
				return;
			}

			String[] words = appName.split(" ");
			if (words.length == 1) { // nothing to split
				line1 = appName;
				line2 = "";
				return;
			} else if (words.length == 2) { // 2 word case - use at as is
				line1 = words[0];
				line2 = words[1];
				return;
			} else if (words.length >= 3) {
				// Only the letters of the two words are counted, not the joining space. With a
				// limit of 9, "Card Game Of Kings" has 4 + 4 = 8 < 9, so it becomes "Card Game"
				// and "Of".
				if (words[0].length() + words[1].length() < maxTextLength) {
					line1 = words[0] + " " + words[1];
					line2 = words[2];
				} else if (words[1].length() + words[2].length() < maxTextLength) {
					line1 = words[0];
					line2 = words[1] + " " + words[2];
				} else {
					line1 = words[0];
					line2 = words[1];
				}
				return;
			}
		}
	}

	public class AppList {

		private ArrayList<AppEntry> list;

		public AppList() {
			list = new ArrayList<AppEntry>();
		}

		public int size() {
			return (list.size());
		}

		public AppEntry get(int index) {
			return list.get(index);
		}

		public void addIfEligible(AppEntry entry) {
			// Drops the entry whose id equals this package name, so a game does not list itself.
			if (entry.appId.equals(packageName))
				return; // skip this app itself
			// A category of "any" accepts every type. The display fields are filled here, so every
			// entry in the list has camelName, line1 and line2 set.
			if (entry.appType.equals(category) || category.equals("any")) {
				entry.toCamelCase();
				entry.splitName();

				list.add(entry);
			}
		}
	}

}
