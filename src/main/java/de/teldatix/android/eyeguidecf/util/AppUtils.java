/*
 * Static helpers shared across the app: they format byte counts, timestamps and date ranges for
 * display using the device's date and time formats, and parse dates in several RFC 2822 and ISO
 * 8601 patterns. They also find ad, banner, splash, nag and placeholder images in file storage by
 * a zero-padded id and a width snapped to a fixed set of sizes, read cursor columns whose names
 * may differ in case, and build controller info from the app's UI config. Date range text flows
 * from cursor columns through parseMinuteTimestamp and formatDateAndTime, is split at the first
 * space, and ends in formatTimeRange. Most image lookups try the width rounded up to a size first,
 * then fall back to the next smaller size. One shared SimpleDateFormat backs both the
 * minute-precision parse and format.
 */
package de.teldatix.android.eyeguidecf.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.ItemType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class AppUtils {
	
	/**
	 * Shared by parseMinuteTimestamp and formatMinuteTimestamp; the pattern reads and writes to
	 * the minute in the default time zone.
	 */
	private static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Divides by 1024 at most three times and names the unit reached, so "1536" gives 1.5 and
	 * prints as "1.50 KBytes"; a string that is not a number throws NumberFormatException from
	 * parseFloat.
	 */
	public static String formatByteSize(String bytes){
		float size = Float.parseFloat(bytes);
		String einheit = "Bytes";
		if(size >= 1024 ){
			size = size / 1024;
			einheit = "KBytes";
		}
		if(size >= 1024 ){
			size = size / 1024;
			einheit = "MBytes";
		}
		if(size >= 1024 ){
			size = size / 1024;
			einheit = "GBytes";
		}
		// The decimal separator follows the default locale; two fraction digits are always
		// printed.
		DecimalFormat df = new DecimalFormat("####.00");
		df.setMinimumFractionDigits(2);
		String result = "";
		try{
			result = df.format(size);
		}catch (Exception ignored) {}
		return result+" "+einheit;
	}
	
	/**
	 * Current time to the second in UTC, using a fresh formatter on each call.
	 */
	public static String getUtcTimestamp(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new java.util.Date());
	}
	
	/**
	 * The unit index is floor(log2(size) / 10), capped at the last suffix. For example, 1536 has
	 * log2 of about 10.58, giving index 1 and divider 1024, and round(1.5) makes "2 KB". Negative
	 * sizes count as 0.
	 */
	public static String formatFileSize(long size) {
	    long divider = 1;
	    String suffix = "B";
	    String [] suffixes = {"B","KB","MB","GB","TB"};
	    if(size < 0){
	    	size = 0;
	    }
	    // Zero skips the logarithm, which would be negative infinity, and stays at index 0, giving
	    // "0 B".
	    double exp = size != 0 ? log2(size) : 0;
	    exp = Math.floor(exp/10);
	    exp = Math.min(exp,suffixes.length-1);
	    divider = 1<<(int)((long)(10*exp));
	    suffix = suffixes[(int)exp];
	    long toReturn = Math.round((float)size / (float)divider);
	    return String.valueOf(toReturn)+" "+suffix;
	}

	/**
	 * Base-2 logarithm as the ratio of natural logarithms.
	 */
	private static double log2( double number ) {
	    return (Math.log( number ) / Math.log( 2 ));
	}
	
	/**
	 * Reads the "controllerInfos" entry of the app's UI config. Each Map entry becomes one
	 * ControllerInfo built from its type, nav bar title, background image and first banner. The
	 * result has the same length as the config array, and entries that are not Maps stay null. The
	 * result is an empty array, never null, when the entry is missing or not an Object[].
	 */
	public static ControllerInfo[] loadControllerInfos(){
		Object obj = EyeGuideCFApp.getInstance().getUiConfig().get("controllerInfos");
		ControllerInfo[] infos = null;
		if(obj != null && obj instanceof Object[]){
			Object[] in = (Object[])obj;
			infos = new ControllerInfo[in.length];
			for(int i=0;i<in.length;i++){
				if(!(in[i] instanceof java.util.Map)){
					continue;
				}
				java.util.Map map = (java.util.Map)in[i];
				
				// These casts throw ClassCastException when a config value has a different type.
				Object[] bl = (Object[])map.get("bannerList");
				String type = (String)map.get("controllerType");
				String navbar = (String)map.get("navBarTitle");
				String background = (String)map.get("bgImage");
				
				String image = "";
				String link = "";
				Object[] bdl = (Object[])map.get("bannerDestinations");
				// Only the first banner image and its destination are used, and only when both
				// lists are non-empty; otherwise both stay empty strings.
				if(bl != null && bdl != null && bl.length > 0 && bdl.length > 0){
					image = (String)bl[0];
					link = (String)bdl[0];
				}
				
				infos[i]=new ControllerInfo(type, navbar, image, link, background);
			}
		}else{
			infos = new ControllerInfo[0];
		}
		return infos;
	}
	
	/**
	 * Maps the URI's entity-type query parameter to an ItemType and reports whether any active
	 * favorite of that type exists. An empty or unrecognised value returns false without querying
	 * the database.
	 */
	public static boolean isKnownTypeUri(Uri uri){
		long results = 0;
		String typeString = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamEntityType);
		if(!TextUtils.isEmpty(typeString)){
			if(typeString.equals("companies")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.COMPANY);
			}else if(typeString.equals("lectures")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.TALK);
			}else if(typeString.equals("products")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.PRODUCT);
			}else if(typeString.equals("companieswithproducts")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.PRODUCT);
			}else if(typeString.equals("bookmarks")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.BOOKMARK);
			}else if(typeString.equals("brands")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.BRAND);
			}else if(typeString.equals("infos")){
				results = DatabaseManager.INSTANCE.countActiveFavorites(ItemType.INFO);
			}
		}
		return results>0;
	}
	
	/**
	 * Status 1 gives the checked icon, 2 gives the complete icon, and any other value gives the
	 * unchecked one.
	 */
	public static int getFavoriteIcon(int checkStatus){
		int icon = R.drawable.fav_unchecked;
		
		switch(checkStatus){
			case 1: icon = R.drawable.fav_checked; break;
			case 2: icon = R.drawable.fav_complete; break;
		}
		
		return icon;
	}
	
	/**
	 * Only status 1 shows the bookmark as on.
	 */
	public static int getBookmarkIcon(int checkStatus){
		int icon = R.drawable.bookmark_off;
		
		switch(checkStatus){
			case 1: icon = R.drawable.bookmark_on; break;
		}
		
		return icon;
	}
	
	/**
	 * Returns the id of the element of the given type on a map whose centre is closest to the map
	 * element's own centre, or -1. It gives -1 when either cursor is null or empty, or when the
	 * map lookup does not return exactly one row. Distance is Euclidean between rectangle centres:
	 * a map at x 0, y 0, w 100, h 100 has centre (50,50), and an element at x 40, y 60, w 20, h 20
	 * has centre (50,70), giving distance 20.
	 */
	public static int findNearestToilet(String mapId, String type){
		int id = -1;
		Cursor toilets = ContentDatabaseManager.INSTANCE.getStandElements(mapId,type);
		Cursor mapCursor = null;
		if(toilets != null && toilets.getCount()>0){
			mapCursor = ContentDatabaseManager.INSTANCE.getStandElementCursor(mapId);
			if(mapCursor != null && mapCursor.getCount() == 1 && mapCursor.moveToFirst()){
				int mapX = getIntegerColumn(mapCursor, "x");
				int mapY = getIntegerColumn(mapCursor, "y");
				int mapH = getIntegerColumn(mapCursor, "h");
				int mapW = getIntegerColumn(mapCursor, "w");
				
				// Top is y+h and bottom is y; the centre is the average of the two edges, so their
				// order does not change it.
				Rect room = new Rect(mapX, mapY+mapH, mapX+mapW, mapY);
				
				// Starting at 999 means an element 999 or more units away is never picked, and the
				// result stays -1.
				double minDist = 999;
				// The loop starts from the cursor's position before the first row, so every row is
				// visited.
				while(toilets.moveToNext()){
					int toiletX = getIntegerColumn(toilets, "x");
					int toiletY = getIntegerColumn(toilets, "y");
					int toiletH = getIntegerColumn(toilets, "h");
					int toiletW = getIntegerColumn(toilets, "w");
					
					Rect toilet = new Rect(toiletX, toiletY+toiletH, toiletX+toiletW, toiletY);
					
					double dist = Math.sqrt(Math.pow((double)(toilet.centerX()-room.centerX()), 2)+Math.pow((double)(toilet.centerY()-room.centerY()), 2));
					if(dist<minDist){
						minDist = dist;
						id = getIntegerColumn(toilets, "id");
						AppLogger.logInfo("toilet id "+id+" distance "+dist);
					}
					
				}
			}else{
				AppLogger.logInfo("current map cursor is null or empty");
			}
		}else{
			AppLogger.logInfo("toilets cursor is null or empty");
		}
		// Both cursors are closed on every path, including the logged early cases.
		if(toilets != null) toilets.close();
		if(mapCursor != null) mapCursor.close();
		return id;
	}
	
	public static String getCurrentTimestamp() {

		// Formats in the default time zone as 14 digits, year down to second; parseTimestampMillis
		// reads the same pattern back.
		return formatCompactTimestamp(new java.util.Date());
	}
	
	public static String formatCompactTimestamp(final java.util.Date date){
		final SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		return simpleDateFormatUTC.format(date);
	}
	
	/**
	 * The width is first rounded up to a size, e.g. 700 to 768, giving a name such as
	 * placeholder_0007_768.png for id 7. If that file is missing, the next smaller size (640) is
	 * tried once; otherwise the result is null.
	 */
	public static File getPlaceholderFile(final int imageID, int width){
		width = roundToScreenHeight(width);
		File file = findPrefixedFile("placeholder_", imageID, width, "png");
		if(file == null){
			width = roundToScreenWidth(width-1);
			file = findPrefixedFile("placeholder_", imageID, width, "png");
		}
		return file;
	}
	
	/**
	 * Walks down through the sizes from the rounded-up width, trying jpg before png at each. It
	 * stops at the first hit, or once rounding no longer changes the width. For 700 it tries 768,
	 * 640, 480 and 320; rounding 319 gives 320 again, which ends the loop with null.
	 */
	public static File findNagFile(int id, int width){
		File file = null;
		int prevWidth = 0;
		width = roundToScreenHeight(width);
		while(prevWidth != width){
			file = findImageFile("nag_", id, width, "jpg");
			if(file == null)
				file = findImageFile("nag_", id, width, "png");
			
			if(file != null)
				return file;
			
			prevWidth = width;
			width = roundToScreenWidth(width-1);
		}
		return file;
	}
	
	/**
	 * Inserts a size suffix before the extension: a q of 320 or more picks 640, otherwise 320, so
	 * "bg.png" with q 480 becomes "bg_640.png". Only the first two dot-separated parts are used,
	 * and a name without a dot throws ArrayIndexOutOfBoundsException.
	 */
	public static File getImageFile(String fn, int q){
		final String[] arr = fn.split("\\.");
		int width = q >= 320 ? 640 : 320;
		fn = arr[0]+"_"+width+"."+arr[1];
		File file = FileStorage.INSTANCE.getBackgroundFile(fn);
		if(file != null && file.exists()){
			return file;
		}
		return null;
	}
	
	private static File findImageFile(String prefix, final int id, final int width, final String type) {
		// %04d pads the id to four digits, so id 12 with width 480 and type jpg gives
		// prefix+"0012_480.jpg".
		final String name = prefix+String.format("%04d", id)+"_"+width+"."+type;
		File file = FileStorage.INSTANCE.getAdsFile(name);
		
		// Looks in the ads storage; only an existing regular file counts, not a directory.
		if(file.exists() && file.isFile()){
			return file;
		}
		return null;
	}
	
	/**
	 * Same naming as findImageFile, but looks in the picture-ads storage and tolerates a null
	 * File.
	 */
	private static File findPrefixedFile(String prefix, final int id, final int width, final String type) {
		final String name = prefix+String.format("%04d", id)+"_"+width+"."+type;
		File file = FileStorage.INSTANCE.getPictureAdsFile(name);
		
		if(file != null && file.exists() && file.isFile()){
			return file;
		}
		return null;
	}
	
	/**
	 * Rounds down to the largest size not above the width, with 320 as the floor: 767 gives 640
	 * and 100 gives 320.
	 */
	private static int roundToScreenWidth(int width){
		if(width >= 1024)
			return 1024;
		else if(width >= 768)
			return 768;
		else if(width >= 640)
			return 640;
		else if(width >= 480)
			return 480;
		return 320;
	}
	
	/**
	 * Rounds up to the smallest size not below the height, capped at 1024: 700 gives 768, 320
	 * stays 320 and 2000 gives 1024.
	 */
	private static int roundToScreenHeight(int height){
		if(height > 768)
			return 1024;
		if(height > 640)
			return 768;
		if(height > 480)
			return 640;
		if(height > 320)
			return 480;
		return 320;
	}
	
	/**
	 * The caller owns the returned stream and must close it. The result is null when no file is
	 * found or opening it fails, and the failure is logged. For example, width 1080 at density 3
	 * looks for a 360-wide banner, which is rounded up to 480.
	 */
	public static InputStream openBannerStream(final int id, final int width, final float density) {
		// on high-density screens the width is scaled down by the density before looking up the banner
		File file = findBannerFile(id, density >= 1.75F ? (int) (width / density) : width);
		if (file != null) {
			try {
				return new BufferedInputStream(new FileInputStream(file));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return null;
	}
	
	/**
	 * Same two-step lookup as getPlaceholderFile, with the banner_ prefix.
	 */
	private static File findBannerFile(final int id, int width){
		width = roundToScreenHeight(width);
		File file = findPrefixedFile("banner_", id, width, "png");
		if(file == null){
			width = roundToScreenWidth(width-1);
			file = findPrefixedFile("banner_", id, width, "png");
		}
		return file;
	}
	
	/**
	 * Unlike banners, the width is used as given, with no rounding to a size; the caller closes
	 * the returned stream.
	 */
	public static InputStream openSplashStream(final int id, final int width) {
		File file = findSplashFile(id, width);
		if (file != null) {
			try {
				return new BufferedInputStream(new FileInputStream(file));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return null;
	}

	/**
	 * Lookup order is the exact width as png, 640 as png, the exact width as jpg, then 640 as jpg;
	 * the first file that exists is taken, else null.
	 */
	private static File findSplashFile(final int id, final int width) {
		// Each step replaces file only when the previous candidate does not exist, so the earliest
		// existing name wins.
		File file = null;

		String name = "splash_" + String.format("%04d", id) + "_"+width+".png";
		file = FileStorage.INSTANCE.getPictureAdsFile(name);
		
		if(!file.exists()){
			name = "splash_" + String.format("%04d", id) + "_"+640+".png";
			file = FileStorage.INSTANCE.getPictureAdsFile(name);
		}
		
		if(!file.exists()){
			name = "splash_" + String.format("%04d", id) + "_"+width+".jpg";
			file = FileStorage.INSTANCE.getPictureAdsFile(name);
		}
		
		if(!file.exists()){
			name = "splash_" + String.format("%04d", id) + "_"+640+".jpg";
			file = FileStorage.INSTANCE.getPictureAdsFile(name);
		}
		
		return file.exists() ? file : null;
	}
	
	/**
	 * Returns the background-storage file for the name only if it exists, else null.
	 */
	public static File findExistingFile(String name){
		File parent = FileStorage.INSTANCE.getBackgroundFile(name);
		if(parent == null || !parent.exists()){
			return null;
		}
		return parent;
	}
	
	/**
	 * An empty or missing value becomes -1; text that is not an integer throws
	 * NumberFormatException.
	 */
	public static Integer getIntegerColumn(Cursor cursor, String columnName) {
		String number = getStringColumn(cursor, columnName);

		return !TextUtils.isEmpty(number) ? Integer.valueOf(number)
				: Integer.valueOf(-1);
	}
	
	/**
	 * Returns "" for a null or empty cursor and for a column found under none of the three
	 * spellings. A cursor still before its first row is moved to row 0 first, so a fresh cursor
	 * can be read without moveToFirst. The column is looked up as given, then upper-cased, then
	 * lower-cased. The literal text "null", in any case, becomes "". As a static synchronized
	 * method it shares the class lock with getColumnIndexIgnoreCase.
	 */
	public static synchronized String getStringColumn(final Cursor cursor,
			final String columnName) {
		if (cursor != null && cursor.getCount() >= 1) {
			// be robust
			if (cursor.getPosition() == -1) {
				cursor.moveToFirst();
			}

			String result = "";
			int columnIndex = cursor.getColumnIndex(columnName);
			if (columnIndex > -1) {
				result = cursor.getString(columnIndex);
			} else {
				int upperColumnIndex = cursor.getColumnIndex(columnName.toUpperCase());
				if (upperColumnIndex > -1) {
					result = cursor.getString(upperColumnIndex);
				} else {
					int lowerColumnIndex = cursor.getColumnIndex(columnName.toLowerCase());
					if (lowerColumnIndex > -1) {
						result = cursor.getString(lowerColumnIndex);
					}
				}
			}
			if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("null")) {

				result = "";
			}
			return result;
		} else {

			return "";
		}
	}

	/**
	 * Same three-spelling lookup as getStringColumn, but without moving the cursor; it returns -1
	 * for a null or empty cursor, for a null or empty name, or when no spelling matches.
	 */
	public static synchronized int getColumnIndexIgnoreCase(Cursor cursor,
			String columnName) {
		if (cursor == null || cursor.getCount() < 1) {
			return -1;
		}

		int toReturn = -1;
		if (columnName != null && !columnName.isEmpty()) {
			toReturn = cursor.getColumnIndex(columnName);
			if (toReturn <= -1) {
				toReturn = cursor.getColumnIndex(columnName.toUpperCase());
				if (toReturn <= -1) {
					toReturn = cursor.getColumnIndex(columnName.toLowerCase());
				}
			}
		}
		return toReturn;
	}

	/**
	 * Looks the file up in the app's bitmap cache by absolute path, and on a miss decodes it and
	 * caches the result. The passed options object is changed in place, even when the file is
	 * null.
	 */
	public static Bitmap loadCachedBitmap(final File pictureFile,
			BitmapFactory.Options opts) {
		Bitmap bitmap = null;

		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;
		// With inScaled off the bitmap keeps its pixel size instead of being scaled for screen
		// density.
		opts.inScaled = false;

		if (pictureFile == null) {
			return bitmap;
		}

		bitmap = EyeGuideCFApp
				.getInstance().getCachedBitmap(
						pictureFile.getAbsolutePath());
		// A failed decode is not cached; the caller gets null.
		if (bitmap == null) {
			AppLogger.logInfo("Getting bitmap from Cache failed");
			bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(),
					opts);

			if (bitmap != null) {
				EyeGuideCFApp
						.getInstance().cacheBitmap(
								pictureFile.getAbsolutePath(), bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Tries the RFC 2822 patterns first, then ISO 8601, and returns null when none fits; a null
	 * string throws NullPointerException. Upper-casing lets a lower-case 't' separator or 'z'
	 * suffix match the ISO handling.
	 */
	public static Date parseDate(final String dateString)
	{
		final String ds = dateString.toUpperCase();
		
		Date toReturn = parseRfcDate(ds);
		if(toReturn == null){
			toReturn = parseIsoDate(ds);
		}
		return toReturn;
	}

	/**
	 * Any parse failure becomes null, so callers can move on to the next pattern.
	 */
	private static Date tryParseDate(String format, String dateString, Locale locale) {
		Date toReturn = null;
		try {
			toReturn = (new SimpleDateFormat(format, locale).parse(dateString));
		}
		catch (Exception e) {
		}
		return toReturn;
	}
	
	/**
	 * A comma marks a leading day-of-week name and selects the first list. Within a list the first
	 * pattern that parses wins. SimpleDateFormat.parse(String) can accept text that only begins
	 * with a match, so the longer patterns with seconds and zone come before the shorter ones that
	 * would drop them.
	 */
	private static Date parseRfcDate(final String dateString)
	{
		Date toReturn = null;
		Locale locale = Locale.ENGLISH;
		final String[] rfc2822FormatsWithDayOfWeek = {"EEE, dd MMM yyyy HH:mm:ss ZZZ", "EEE, d MMM yyyy HH:mm:ss ZZZ", "EEE, d MMM yyyy HH:mm ZZZ", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm zzz", "EEE, d MMM yyyy HH:mm:ss", "EEE, d MMM yyyy HH:mm"};
		final String[] rfc2822FormatsWithoutDayOfWeek = {"d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm zzz", "d MMM yyyy HH:mm:ss", "d MMM yyyy HH:mm"};

		// with day of week
		if(dateString.contains(",")){
			for(String format : rfc2822FormatsWithDayOfWeek){
				if((toReturn = tryParseDate(format, dateString, locale)) != null){
					return toReturn;
				}
			}
		} else {
			for(String format : rfc2822FormatsWithoutDayOfWeek){
				if((toReturn = tryParseDate(format, dateString, locale)) != null){
					return toReturn;
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * "Z" is rewritten as the numeric offset "-0000", and colons after the 19-character date-time
	 * part are removed. For example, "…T10:00:00+01:00" becomes "…T10:00:00+0100", which the Z
	 * pattern letter reads. The patterns are tried with offset, with milliseconds and offset, then
	 * with no offset.
	 */
	private static Date parseIsoDate(final String dateString){
		Date toReturn = null;
		Locale locale = Locale.ENGLISH;
		final String[] iso8601FormatsWithTimeZone = {"yyyy-MM-dd'T'HH:mm:ssZZZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", "yyyy-MM-dd'T'HH:mm:ss"};
		
		String preparedDateString = dateString.replace("Z", "-0000");
		
		// remove the colon from the time zone offset
		if(preparedDateString.length() > 20){
			preparedDateString = preparedDateString.substring(0,19)+preparedDateString.substring(19).replace(":","");
		}
		
		for(String format : iso8601FormatsWithTimeZone){
			if((toReturn = tryParseDate(format, preparedDateString, locale)) != null){
				break;
			}
		}
		return toReturn;
	}
	
	/**
	 * True only for the ASCII digits '0' to '9' (codes 48 to 57).
	 */
	private static boolean isDigit(char c){
		return c > 47 && c < 58;
	}

	/** The digits that s starts with; empty when it starts with something else. */
	public static String leadingDigits(String s){
		// For example, "12a3" gives "12".
		int end = 0;
		while(end < s.length() && isDigit(s.charAt(end))){
			end++;
		}
		return s.substring(0, end);
	}
	
	/**
	 * Collects characters up to the first ASCII digit, e.g. "Hall 3" gives "Hall "; a string
	 * without digits is returned whole.
	 */
	public static String textBeforeFirstDigit(String s){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(isDigit(c)){
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Reads a 14-digit yyyyMMddHHmmss value in the default time zone as epoch milliseconds, after
	 * trimming. On a parse failure it logs the error and returns 0.
	 */
	public static long parseTimestampMillis(final String millis){
		final SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		long toReturn = 0L;
		try {
			toReturn = simpleDateFormatUTC.parse(millis.trim()).getTime();
		} catch (ParseException e) {
			AppLogger.logError(AppUtils.class.getName(), e);
		}
		return toReturn;
	}
	
	public static Date parseMinuteTimestamp(String date) throws ParseException{
		return minuteFormat.parse(date);
	}
	
	public static String formatMinuteTimestamp(final java.util.Date date){
		return minuteFormat.format(date);
	}

	/**
	 * Turns "yyyy-MM-dd HH:mm" text into the device's short date, a space and the device's time.
	 * Text that does not parse is logged and returned unchanged.
	 */
	public static String normalizeDate(String dateStringParam)
	{
		String dateString = dateStringParam;
		try {
			final Date date = parseMinuteTimestamp(dateString);
			dateString = formatDateAndTime(date);
		}
		catch (Exception e) {
			AppLogger.logClassError(AppUtils.class, e);
		}
		return dateString;
	}

	/**
	 * The single space between date and time is where callers split the two parts.
	 */
	public static String formatDateAndTime(final Date date) {
		return getDateFormat().format(date) + " " + getTimeFormat().format(date);
	}
	
	/**
	 * Reads the BEGINN and ENDE columns of the cursor's current row.
	 */
	public static String formatEventRange(final Cursor cursor, final boolean withEventDay) {
		final String beginColumnName = "BEGINN";
		final String endColumnName = "ENDE";
		return formatDateRange(cursor, beginColumnName, endColumnName, withEventDay);
	}

	/**
	 * If either value fails to parse, the failure is logged and the result is "".
	 */
	public static String formatDateRange(final Cursor cursor, final String beginColumnName, final String endColumnName, final boolean withEventDay) {
		Date beginDate = null;
		Date endDate = null;

		try {
			beginDate = parseMinuteTimestamp(getStringColumn(cursor, beginColumnName));
			endDate = parseMinuteTimestamp(getStringColumn(cursor, endColumnName));
		} 
		catch (Exception e) {
			AppLogger.logClassError(AppUtils.class, e);
		}
		return formatDateRangeParts(beginDate, endDate, withEventDay);
	}
	

	/**
	 * A null date from a failed parse gives an empty text. The date and time are split at the
	 * first space, so a 12-hour time keeps its AM/PM.
	 */
	private static String formatDateRangeParts(final Date beginDate, final Date endDate, final boolean withEventDay) {
		String[] beginParts;
		String[] endParts;

		if (beginDate == null || endDate == null) {
			return "";
		}

		beginParts = formatDateAndTime(beginDate).split(" ", 2);
		endParts = formatDateAndTime(endDate).split(" ", 2);

		return formatTimeRange(beginParts, endParts, withEventDay);
	}

	/**
	 * Each array needs a date at index 0 and a time at index 1. A start at midnight with an end at
	 * midnight or 23:59 gives the all-day text. Equal start and end times give the starts-at text
	 * with the start time. Any other pair gives the two times joined by " - ". With withEventDay,
	 * each form is prefixed by the begin date and a space. Only the time parts are compared, so
	 * the dates play no part in choosing the form.
	 */
	private static String formatTimeRange(final String[] beginParts, final String[] endParts,
			boolean withEventDay) {
		String result = "";
		final String allDayString = EyeGuideCFApp.getInstance().getString(R.string.talk_details_allday);
		final String startsAtString = EyeGuideCFApp.getInstance().getString(R.string.talk_details_startsfrom);

		// Each time is matched both as a 24-hour suffix and against the device's own rendering of
		// that time, so 12-hour formats such as "12:00 AM" are caught too.
		if ((beginParts[1].endsWith("00:00") || beginParts[1].equals(formatTimeOfDay(0, 0)))
				&& (endParts[1].endsWith("00:00") || endParts[1].equals(formatTimeOfDay(0, 0))
						|| endParts[1].endsWith("23:59") || endParts[1].equals(formatTimeOfDay(23, 59)))) {
			StringBuilder sb = new StringBuilder();
			if (withEventDay) {
				sb.append(beginParts[0]);
				sb.append(' ');
			}
			sb.append(allDayString);
			result = sb.toString();
		} else if (beginParts[1].equals(endParts[1])) {
			StringBuilder sb = new StringBuilder();
			if (withEventDay) {
				sb.append(beginParts[0]);
				sb.append(' ');
			}
			sb.append(startsAtString);
			sb.append(" ");
			sb.append(beginParts[1]);
			result = sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			if (withEventDay) {
				sb.append(beginParts[0]);
				sb.append(' ');
			}
			sb.append(' ');
			sb.append(beginParts[1]);
			sb.append(" - ");
			sb.append(endParts[1]);
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Both strings are normalised first; a string that does not parse keeps its own text and is
	 * split at its first space.
	 */
	public static String formatTimeRangeFromStrings(String bDate, String eDate)
	{
		bDate = normalizeDate(bDate);
		eDate = normalizeDate(eDate);
		String[] beginParts = bDate.split(" ", 2);
		String[] endParts = eDate.split(" ", 2);

		return formatTimeRange(beginParts, endParts, true);
	}

	// pairs each pipe-separated value with the matching addition and joins the pairs with commas
	public static String joinPipeLists(String values, String additions)
	{
		// Null or empty values give ""; empty additions leave the values unchanged, pipes
		// included. For example, values "A|B" and additions "x|" give "A x, B", because split
		// drops the trailing empty part and B has no addition.
		if(TextUtils.isEmpty(values)){
			values = "";
		}else if(!TextUtils.isEmpty(additions)){
			String[] valueParts = values.split("\\|");
			String[] additionParts = additions.split("\\|");
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<valueParts.length;i++){
				sb.append(valueParts[i]);
				if(additionParts.length > i && !TextUtils.isEmpty(additionParts[i])){
					sb.append(' ');
					sb.append(additionParts[i]);
				}
				sb.append(", ");
			}
			// Removes the ", " left after the last pair.
			sb.delete(sb.length()-2, sb.length());
			values = sb.toString().trim();
		}
		return values;
	}

	/**
	 * The device's long date format, built anew on each call.
	 */
	private static java.text.DateFormat getLongDateFormat()
	{
		return DateFormat.getLongDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());
	}

	/**
	 * The device's short date format, built anew on each call.
	 */
	private static java.text.DateFormat getDateFormat()
	{
		return DateFormat.getDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());
	}

	/**
	 * Prefixes the short date with the weekday in the default locale: "EEEE" gives the full name
	 * and "EE" the short one.
	 */
	public static String formatLocalDate(final Date date, final boolean withDayOfWeek)
	{
		final String dateString = getDateFormat().format(date);
		final String weekprefix = withDayOfWeek ? "EEEE" : "EE";
		final SimpleDateFormat weekDayFormat = new SimpleDateFormat(weekprefix);
		final StringBuilder builder = new StringBuilder();
		builder.append(weekDayFormat.format(date));
		builder.append(' ');
		builder.append(dateString);
		return builder.toString();
	}

	/**
	 * The separators go straight into the pattern, so "-" and ":" give yyyy-MM-dd HH:mm:ss.
	 * Letters among them would be read as pattern letters.
	 */
	public static String formatDateWithSeparators(final String daySeparator, final String timeSeparator) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy"+daySeparator+"MM"+daySeparator+"dd HH"+timeSeparator+"mm"+timeSeparator+"ss");
		return simpleDateFormat.format(new Date());
	}

	/**
	 * Formats a reference date with year 1900 using the device's short date format and finds
	 * "1900" in the output. When the year comes first, the character after it is taken, so
	 * "1900-01-01" gives "-"; otherwise the character before it is taken, so "01.01.1900" gives
	 * ".". The result is "" when the year does not appear in full.
	 */
	public static String getDateSeparator()
	{
		String result = "";
		final Calendar c = GregorianCalendar.getInstance();
		final int year = 1900;
		final int month = 0;
		final int day = 1;
		final int hourOfDay = 0;
		final int minute = 0;
		final int second = 0;
		// Calendar months start at 0, so month 0 is January.
		c.set(year, month, day, hourOfDay, minute, second);
		final java.text.DateFormat df = DateFormat.getDateFormat(EyeGuideCFApp.getInstance().getApplicationContext());
		final CharSequence cs = df.format(c.getTime());
	
		String yearegMatch = Integer.toString(year);
		final int index = cs.toString().indexOf(yearegMatch);
		if(index >= 0)
		{
			if(index == 0 && index + yearegMatch.length() < cs.length()) {
				result = cs.toString().substring(index + yearegMatch.length(), index + yearegMatch.length() + 1);
			}
			else {
				result = cs.toString().substring(index - 1, index);
			}
		}
		return result;
	}

	/** The time of day in the device's time format, for example "00:00" or "12:00 AM". */
	private static String formatTimeOfDay(int hour, int minute)
	{
		// Uses today's date with the given hour and minute; only the time part is formatted, so
		// the remaining fields do not show.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return getTimeFormat().format(calendar.getTime());
	}

	/**
	 * The device's time format, following its 12- or 24-hour setting, built anew on each call.
	 */
	private static java.text.DateFormat getTimeFormat()
	{
		return DateFormat.getTimeFormat(EyeGuideCFApp.getInstance().getApplicationContext());
	}

	public static String formatDateTime(final Date date, final boolean withTime)
	{
		// An item without a (readable) date shows none.
		if (date == null) {
			return "";
		}
		// Long date format, optionally followed by a space and the device's time.
		final String dateString = getLongDateFormat().format(date);
		final StringBuilder builder = new StringBuilder();
		builder.append(dateString);
		if(withTime)
		{
			builder.append(' ');
			builder.append(getTimeFormat().format(date));
		}
		return builder.toString();
	}

	/**
	 * Returns a SQL condition fragment selecting one day from the given minute. It reads " AND col
	 * >= 'start' AND col < 'start plus one day'", with both bounds in yyyy-MM-dd HH:mm form. A
	 * value that does not parse is printed and gives "", so no condition is added.
	 */
	public static String buildDateRangeSql(String columnName, String filterValue)
	{
		StringBuilder sb = new StringBuilder();
		java.util.Date date = null;

		final SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");

		try {
			date = simpleDateFormatUTC.parse(filterValue);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			sb.append(" AND " + columnName + " >= '"
					+ simpleDateFormatUTC.format(cal.getTime()) + "' AND "
					+ columnName + " < '");
			// Adding through Calendar carries over month and year ends.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			sb.append(simpleDateFormatUTC.format(cal.getTime()) + "'");

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return sb.toString();
	}

	public static boolean isWordlistAvailable()
	{
		// Reports, and logs, whether the content database has a WORDLIST table.
		boolean result = ContentDatabaseManager.INSTANCE.tableExists("WORDLIST");
		if(result) {
			AppLogger.logInfo("wordlist is available");
		}
		else {
			AppLogger.logInfo("wordlist is NOT available");
		}
		return result;
	}
}
