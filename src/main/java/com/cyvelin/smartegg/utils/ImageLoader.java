/*
 * Resolves icon names to bitmaps by normalizing each name and trying sources in turn: the icons/
 * assets (some methods go through a static cache), PNG files under the external-storage aico/
 * folder, and finally a bitmap drawn from display text. Names that match the air pattern (a
 * two-digit number between dashes) are rewritten to a temperature name such as 25c or 77f,
 * depending on isCTempreture. init must run before the cache-based lookups, because they use the
 * stored AssetManager and find no assets without it. Web downloads and generated temperature
 * images are written into the same aico/ folder that the download lookups read.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;

import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader
{

	/**
	 * Chooses Celsius (true) or Fahrenheit (false) for the air-icon name rewrites and for
	 * drawPicture; it is read on each call, so a change affects later lookups.
	 */
	public static boolean isCTempreture = true;

	private static AssetManager assetManager;

	/**
	 * Base URL; loadIconfromWeb appends the normalized file name to it.
	 */
	public static String IMG_PATH = "https://cdn.example/icons/v2/";

	private static Context context;

	/**
	 * Filled from the icons asset folder on the first getDrawableFromAsset call; once it is
	 * non-null it is not listed again, even if that listing failed partway.
	 */
	public static List<String> assetFiles;

	/**
	 * Stores the context used by downloadImage and the AssetManager used by iconFromAssetsCache
	 * and isExistInBundle; until this runs, those asset lookups find nothing.
	 */
	public static void init(Context context)
	{
		ImageLoader.context = context;
		assetManager = context.getAssets();
	}
	
	/**
	 * Keyed by the normalized asset name (e.g. ak_25c.png); only bitmaps that decoded are stored,
	 * and nothing in this class removes entries.
	 */
	public static HashMap<String, Bitmap> bitmapCaches = new HashMap<String, Bitmap>();
	
	public static Bitmap iconFromAssetsCache(String name)
	{
		if(name == null) return null;
		// A hit skips the asset read. Missing or undecodable assets are not cached, so they are
		// tried again on every call.
		if(bitmapCaches.containsKey(name)) {
			return bitmapCaches.get(name);
		}
		
		Bitmap bitmap = null;
		if (ImageLoader.assetManager != null) {
			try {
				InputStream inputStream = ImageLoader.assetManager.open("icons/" + name);
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		if(bitmap != null) {
			bitmapCaches.put(name, bitmap);
		}
		return bitmap;
	}
	
	public static void downloadImage(String url) {
		// Asks Picasso to fetch the URL into its own cache without returning a bitmap; it uses the
		// context stored by init.
		Picasso.with(context).load(url).fetch();
	}

	/**
	 * 
	 * Topic widget load bitmap
	 * 
	 */
	public static Bitmap loadIconByNameWidget(final Context context, String name, String text)
	{
		if (name == null) return null;
		int cdegrees;

		// An air icon such as a-25-b yields 25. With Fahrenheit selected this becomes
		// (int)(25*1.8)+32 = 77, so the name becomes 77f; otherwise it becomes 25c.
		if ((cdegrees = isAirIcon(name)) > 0)
		{
			if (!isCTempreture)
			{
				cdegrees = (int) (cdegrees * 1.8) + 32;
			}
			name = (isCTempreture) ? cdegrees + "c" : cdegrees + "f";

		}

		// Normalization adds .png and the ak_ prefix, so 25c becomes ak_25c.png; the other lookups
		// repeat these steps, so cache keys and file names match across them.
		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}

		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		// Reads assets through the given context rather than the static cache, then falls back to
		// the aico folder, then to text drawn from the display text, and last to the key1.png
		// asset.
		Bitmap bitmap = loadIconfromAsset(context, name);

		if (bitmap == null) bitmap = loadIconFromDownload(context, name);

		if (bitmap == null) bitmap = keyIconFromDisplayName(text);

		if (bitmap == null) return loadIconfromAsset(context, "key1.png");
		return bitmap;
	}

	/**
	 * 
	 * load key icon according to name and text; if the icon is neither in
	 * the bundle nor downloaded, an icon is drawn from displayText
	 * 
	 */
	public static Bitmap loadKeyIcon(String name, String displayText)
	{
		int cdegrees;

		if ((cdegrees = isAirIcon(name)) > 0)
		{
			if (!isCTempreture)
			{
				cdegrees = (int) (cdegrees * 1.8) + 32;
			}
			name = (isCTempreture) ? cdegrees + "c" : cdegrees + "f";

		}

		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}

		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		// Unlike loadIconByNameWidget, this uses the shared cache (which needs init) and has no
		// key1.png fallback, so it returns null when the text layout cannot be built.
		Bitmap bitmap = iconFromAssetsCache(name);
		if (bitmap == null) bitmap = loadIconFromDownload(null, name);
		if (bitmap == null) bitmap = keyIconFromDisplayName(displayText);
		return bitmap;
	}

	
	/**
	 * 
	 * 非墙画的label
	 * 
	 */
	public static Bitmap loadKeyIcon2(String name, String displayText,int width)
	{
		int cdegrees;
		
		if ((cdegrees = isAirIcon(name)) > 0)
		{
			if (!isCTempreture)
			{
				cdegrees = (int) (cdegrees * 1.8) + 32;
			}
			name = (isCTempreture) ? cdegrees + "c" : cdegrees + "f";
			
		}
		
		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}
		
		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		Bitmap bitmap = iconFromAssetsCache(name);
		if (bitmap == null )
		{

			TextPaint textPaint = null;
			StaticLayout layout = null;
			Bitmap textBitmap = null;
			textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextSize(50);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setFilterBitmap(true);
			// Shrinks the font by 2 px for each character beyond three, capped at eight extra, so
			// sizes run from 50 down to 34; a 7-character text gives 50 - 4*2 = 42.
			int diff = displayText.length() - 3;
			if (diff > 0)
			{
				textPaint.setTextSize(50 - ((diff > 8) ? 8 : diff) * 2); 
			}
			// Wraps within the requested width to at most two lines and ellipsizes the rest.
			layout = createStaticLayout(displayText, textPaint, width, 2);
			
			if (layout == null) return null;
			
			
			int textWidth = layout.getWidth();
			int textHeight = layout.getHeight();
			textBitmap = Bitmap.createBitmap(textWidth, textWidth, Config.ARGB_8888);
			Canvas canvas = new Canvas(textBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.save();
			// Centers the text vertically within width; the offset is clamped at 0 so tall text
			// starts at the top instead of being shifted upward.
			float translateY = (width - textHeight) * 0.5f;
			canvas.translate(((width - textWidth) * 0.5f), translateY < 0 ? 0 : translateY);
			layout.draw(canvas);
			canvas.restore();
			return textBitmap;
		}
		return bitmap;
	}
	/**
	 * Draws white text into the default 172-pixel square.
	 */
	public static Bitmap keyIconFromDisplayName(String displayText)
	{
		return defaultSizeOfIconForKeyText(displayText, Color.WHITE);
	}

	/**
	 * 
	 * the default size of icon for the key's text,a little different with the
	 * method above "keyIconFromDisplayName(String displayText)"
	 * 
	 * @param text
	 * @param textColor
	 * @return
	 */
	public static Bitmap defaultSizeOfIconForKeyText(String text, int textColor)
	{
		return bitMapFromText(text, 172, 50.0f, textColor);
	}

	private static Bitmap bitMapFromText(String text, int bitmapSize, float defaultTextSize, int textColor)
	{
		TextPaint textPaint = null;
		StaticLayout layout = null;
		Bitmap textBitmap = null;
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(defaultTextSize);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setFilterBitmap(true);

		// Short texts get larger: each character under five adds 1 px, so AC at 50 becomes 53.
		// Longer texts keep the default size and wrap into up to three lines.
		int diff = 5 - text.length();
		if (diff > 0) textPaint.setTextSize(defaultTextSize + diff);
		layout = createStaticLayout(text, textPaint, bitmapSize, 3);
		if (layout == null) return null;

		int textWidth = layout.getWidth();
		int textHeight = layout.getHeight();
		// The bitmap is always bitmapSize square; the layout is centered horizontally by its width
		// and vertically by its height, with the vertical offset clamped at 0.
		textBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.save();
		float height = (bitmapSize - textHeight) * 0.5f;
		canvas.translate(((bitmapSize - textWidth) * 0.5f), height < 0 ? 0 : height);
		layout.draw(canvas);
		canvas.restore();

		return textBitmap;
	}
	
	// Builds a centered StaticLayout with ellipsizing and a line limit through the hidden constructor
	public  static StaticLayout createStaticLayout(final String source, final Paint paint, final int width, int maxLines)
    {
                    Class<?> staticLayoutClass = null;
                    try {
						staticLayoutClass = Class.forName("android.text.StaticLayout");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
                        if ( staticLayoutClass!=null) {
                        try  {
                            // Looks up the 13-argument constructor by reflection. If it cannot be
                            // found or invoked, the exception is printed and null is returned,
                            // which callers treat as a failed render.
                            Constructor<?> constructor = staticLayoutClass.getConstructor(new Class[] { CharSequence.class, int.class, int.class, TextPaint.class,
                                    int.class, Alignment.class, TextDirectionHeuristic.class, float.class, float.class,
                                    boolean.class, TruncateAt.class, int.class, int.class });
                            // Lays out the whole source from index 0, uses width both as the wrap
                            // width and the ellipsize width, sets 1.0 for both the spacing
                            // multiplier and the spacing addition, and includes font padding.
                            Object o = constructor.newInstance(source, 0, source.length(), paint, width, Alignment.ALIGN_CENTER, 
                            		TextDirectionHeuristics.LOCALE, 1.0f, 1.0f, true, TruncateAt.END, width,
                                    maxLines);
                           return (StaticLayout) o;
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                    return null;
    }
	/**
	 * 
	 * load icon by name for electrer
	 * 
	 */
	public static Bitmap loadIconByName1(final Context context, String name)
	{
		int cdegrees;

		if ((cdegrees = isAirIcon(name)) > 0)
		{
			if (!isCTempreture)
			{
				cdegrees = (int) (cdegrees * 1.8) + 32;
			}
			name = (isCTempreture) ? cdegrees + "c" : cdegrees + "f";

		}

		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}

		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		// Tries only the cache and the aico folder; there is no text fallback, so an unknown name
		// yields null.
		Bitmap bitmap = iconFromAssetsCache(name);
		if (bitmap == null)
		{
			bitmap = loadIconFromDownload(context, name);
		}
		if (bitmap == null) return null;

		return bitmap;

	}

	/**
	 * Reads icons/<name> through the caller's context without caching; any failure, including a
	 * missing asset, returns null.
	 */
	public static Bitmap loadIconfromAsset(final Context context, String name)
	{
		try
		{
			InputStream nullInputStream = context.getAssets().open("icons/" + name);
			try
			{
				Bitmap bitmap = BitmapFactory.decodeStream(nullInputStream);
				return bitmap;
			}
			finally
			{
				nullInputStream.close();
			}
		}
		catch (Exception e)
		{
		}
		return null;

	}

	public static void drawPicture(final Context context, int degree)
	{

		String degreeString = "";
		// A positive degree is rewritten like an air icon, so 25 gives ak_25c.png, or ak_77f.png
		// when Fahrenheit is selected.
		if (degree > 0)
		{
			if (!isCTempreture)
			{
				degree = (int) (degree * 1.8) + 32;
			}
			degreeString = (isCTempreture) ? degree + "c" : degree + "f";
		}
		if (!degreeString.endsWith("png") && !degreeString.endsWith("png"))
		{
			degreeString += ".png";
		}

		if (!degreeString.startsWith("ak_"))
		{
			degreeString = "ak_" + degreeString;
		}
		Bitmap textBitmap = Bitmap.createBitmap(134, 134, Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(50);

		float translateY;
		String temp = degree + "";

		if (isCTempreture)
		{
			temp += "℃";

			// translateY holds the horizontal offset that centers the measured text in the
			// 134-pixel width; the baseline is fixed at y = 86.
			translateY = (134 - textPaint.measureText(temp)) / 2;
		}
		else
		{
			temp = degree + "";
			temp += "℉";
			translateY = (134 - textPaint.measureText(temp)) / 2;

		}

		canvas.drawText(temp, translateY, 86, textPaint);
		// Writes the PNG into aico/ under the normalized name, so loadIconFromDownload and
		// isExistInDownload find it; IO failures are ignored.
		String imageCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aico/";

		String path = imageCacheDir + degreeString;
		File f = new File(path);
		try
		{
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			textBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

		}
		catch (IOException e)
		{
		}

	}

	/**
	 * 
	 * 
	 * check bitmap is exist in local or Bundle
	 * 
	 * @param name
	 * @return
	 */
	public static boolean bitmapExist(String name)
	{
		if(name == null) return false;
		int cdegrees;
		
		if ((cdegrees = isAirIcon(name)) > 0)
		{
			if (!isCTempreture)
			{
				cdegrees = (int) (cdegrees * 1.8) + 32;
			}
			name = (isCTempreture) ? cdegrees + "c" : cdegrees + "f";
			
		}
		
		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}
		
		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		boolean isExist = false;
		
		// Checks the cache, then assets, then aico; short-circuiting skips the asset decode once
		// an earlier source has matched.
		isExist = isExist || bitmapCaches.containsKey(name);
		isExist = isExist || isExistInBundle(name);
		isExist = isExist || isExistInDownload(name);
		
		return isExist;
		
	}

	/**
	 * 
	 * check icon is exist in local
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isExistInDownload(String name)
	{
		if(name == null) return false;
		try
		{
			// Expects a name that is already normalized, because it is not prefixed or suffixed
			// here.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aico/" + name);
			return file.exists();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 
	 * check icon is exist in Bundle
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isExistInBundle(String name)
	{
		if(name == null) return false;
		if (ImageLoader.assetManager != null)
		{
			try
			{
				InputStream nullInputStream = ImageLoader.assetManager.open("icons/" + name);
				try
				{
					// An icon counts as existing only if the asset opens and decodes to a bitmap;
					// the decoded bitmap is not cached.
					Bitmap bitmap = BitmapFactory.decodeStream(nullInputStream);
					if (bitmap != null) return true;
				}
				finally
				{
					nullInputStream.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	public static Bitmap loadIconFromDownload(final Context context, String name)
	{
		try
		{
			// Reads only the aico/ file, so callers may pass a null context, as loadKeyIcon does.
			// The result is null when the file is absent or cannot be decoded.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aico/" + name);

			Bitmap bitmap = null;
			if (file.exists())
			{
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

				return bitmap;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;

	}

	public static Bitmap loadIconfromWeb(final Context context, String name)
	{
		Bitmap bitmap = null;
		try
		{
			System.currentTimeMillis();

			if (TextUtils.isEmpty(name))
			{
				return null;
			}
			if (!name.endsWith("png") && !name.endsWith("png"))
			{
				name += ".png";
			}

			URL url = new URL(IMG_PATH + name);
			// 此处服务器端地址
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(2000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Probes with a GET and disconnects, then opens the URL a second time to read the
			// body, but only if the probe answered 200. Timeouts are 1 s to connect and 2 s to
			// read.
			int code = connection.getResponseCode();
			connection.disconnect();
			if (code == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = url.openStream();
				try
				{
					bitmap = BitmapFactory.decodeStream(inputStream);
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aico/";
					// Saving under aico/ lets later loadIconFromDownload calls find the icon. A
					// save failure jumps to the catch, and null is returned even though the bitmap
					// decoded.
					saveBitmapToFile(bitmap, path + name);
					return bitmap;
				}
				finally
				{
					inputStream.close();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}

	public static void saveBitmapToFile(Bitmap bitmap, String _file) throws IOException
	{
		BufferedOutputStream os = null;
		try
		{
			File file = new File(_file);
			// Builds the parent directory from the text before the last separator; a path without
			// any separator makes substring throw.
			String _filePath_file = _file.substring(0, _file.lastIndexOf(File.separator));
			File _filePath = new File(_filePath_file);
			if (!_filePath.exists())
			{
				_filePath.mkdirs();
			}
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Returns the first two-digit number found between dashes with a word character on each side,
	 * e.g. a-26-b gives 26; other names give -1. Callers test for > 0, so a-00-b is not rewritten,
	 * and three digits such as a-123-b do not match.
	 */
	public static int isAirIcon(String iconName)
	{
		Pattern pattern = Pattern.compile("\\w\\-(\\d{2})\\-\\w");
		Matcher matcher = pattern.matcher(iconName);
		if (matcher.find())
		{
			return Integer.parseInt(matcher.group(1));
		}
		else
		{
			return -1;
		}
	}
	
	public static Drawable getDrawableFromAsset(Context context, String path, String name) {
		if(assetFiles == null) {
			try {
				assetFiles = new ArrayList<String>();
				String[] array = context.getAssets().list("icons");
				for (int index = 0; index < array.length; index++) {
					String item = array[index];
					assetFiles.add(item);
				}
			} catch (Exception e) {
			}
		}
		// Replaces every - with _min and every + with _add, so vol+ becomes vol_add.
		if(name.contains("-")) {
			name = name.replace("-", "_min");
		}
		if(name.contains("+")) {
			name = name.replace("+", "_add");
		}
		// Only for the icons folder is the name prefixed and checked against the listing, which
		// returns null before a missing asset is opened.
		if ("icons".equals(path)) {
			if (!name.startsWith("ak_")) {
				name = "ak_" + name;
			}
			if (!assetFiles.contains(name)) {
				return null;
			}
		}
		Drawable drawable = null;
		try {
			
			// An empty path reads the name from the asset root.
			if("".equals(path)) {
				drawable = drawableFromAssetStream(context, name);
			} else {
				drawable = drawableFromAssetStream(context, path + "/" + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
		
	}
	private static Drawable drawableFromAssetStream(Context context, String assetPath) throws IOException {
		InputStream inputStream = context.getAssets().open(assetPath);
		try {
			return Drawable.createFromStream(inputStream, null);
		} finally {
			inputStream.close();
		}
	}
	public static Bitmap drawText(Context context, String degree, float textSize)
	{	
		Bitmap textBitmap = Bitmap.createBitmap(380, 380, Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.GRAY);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Align.LEFT);
		// Text longer than 10 characters is cut to its first 10 plus ...; the layout wraps at 300
		// px and is drawn from (100, 150) in a 380-pixel square.
		if(degree.length()>10)
			degree=degree.substring(0, 10)+"...";
		
		StaticLayout  layout = new StaticLayout(degree,textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
		canvas.save();
		canvas.translate(100, 150);
		layout.draw(canvas);
		canvas.restore();
		return textBitmap;
	}
	public static Bitmap loadDeviceIconByName(final Context context, String name)
	{
		
		//加载设备icon
		if (!name.endsWith("png") && !name.endsWith("png"))
		{
			name += ".png";
		}
		
		if (!name.startsWith("ak_"))
		{
			name = "ak_" + name;
		}
		// Device icons come only from the aico folder, not from assets, and skip the air-icon
		// rewrite.
		Bitmap bitmap =loadIconFromDownload(context, name);
		if(bitmap==null)
			return null;
		return bitmap;
	}
}
