/*
 * Recolors PNG images, either by patching the palette bytes of indexed PNG files or by redrawing
 * Android Bitmaps through pixel tests or color matrices, and also rotates and scales Bitmaps. For
 * the file path, convert walks a folder tree and hands each .png file to convertPng. convertPng
 * finds the tRNS and PLTE chunks with getTableOffset and getInt, edits them, and rewrites their
 * CRCs with crc, which builds its lookup table lazily on first use. The static buffer and the CRC
 * table are shared by every call.
 */
package com.cyvelin.smartegg.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 修改 9Path 颜色的。
 * 
 */
public class PngUtils{

	/**
	 * Shared by every convertPng call, so calls must not overlap. convertPng reads a file
	 * through it, up to 100000 bytes at a time.
	 */
	static byte[] buf = new byte[100000];

	/**
	 * Reads four bytes starting at table_offset as a big-endian int, as PNG chunk lengths are
	 * stored; bytes 00 00 01 00 give 256.
	 */
	public static int getInt(int table_offset, byte[] b) {
		int ret = (((b[table_offset+0]&0xff) << 24) |  
				((b[table_offset + 1]&0xff) << 16) |  
				((b[table_offset + 2]&0xff) << 8) |  
				((b[table_offset + 3]&0xff)));  
		return  ret;
	}

	/**
	 * Walks PNG chunks from just past the 8-byte signature until one's type matches the four
	 * characters of string. Callers treat a result at or past b.length as not found.
	 */
	private static int getTableOffset(byte[] b, String string) {
		int table_name_offset = 8;
		while(table_name_offset < b.length ) {
			int v_length =  getInt(table_name_offset, b);
			if(b[table_name_offset + 4] == string.charAt(0) &&
					b[table_name_offset + 5] == string.charAt(1) &&
					b[table_name_offset + 6] == string.charAt(2) &&
					b[table_name_offset + 7] == string.charAt(3) )
				break;
			// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next
			// chunk starts length + 12 bytes later.
			table_name_offset += (v_length + 8 + 4);
		}
		return table_name_offset;
	}

	/**
	 * Convert image's color.
	 * 
	 */
	private static byte[] convertPng(InputStream is, byte r, byte g, byte b) throws IOException {
		// data holds everything read from the stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads the whole stream into memory first, because the chunks are edited in place and the
		// array is returned whole.
		int length;
		while ((length = is.read(buf)) != -1) {
			bos.write(buf, 0, length);
		}
		byte[] data = bos.toByteArray();

		// tRNS chunk.
		final String string_trna = "tRNS";
		long crc;
		//  data content's offset = table_offset + tName_length(4Byte)
		//  total content's offset = table_offset + tName_length + crc length (bGet CRC)
		final int table_offset = getTableOffset(data, string_trna); 
		// No tRNS chunk means the image has no palette transparency to change, so null tells the
		// caller to leave the file alone.
		if(table_offset >= data.length) {
			return null;
		}
		// Try get tRNS data content length.
		int v_length =  getInt(table_offset, data);
		final int tble_data_start_offset = table_offset + 4 /*tName Length*/ + 4/*tName*/;

		// Make the first fully transparent palette entry opaque.
		int black_index = -1;
		// Scans only the v_length alpha bytes, so black_index is the palette index of the first
		// entry with alpha 0.
		for (int i = 0; i < v_length; i++) {
			if(data[tble_data_start_offset + i] == (byte)0x00) {
				data[tble_data_start_offset + i] = (byte)0xFF; // modify it.
				black_index = i;
				break;
			}
		}
		if(black_index < 0) {
			return null;
		}

		//  Recalculate the CRC over chunk type and data.
		byte[] tRNStble = new byte[v_length + 4];
		// The CRC covers the 4 type bytes plus the data, which is why the copy starts after the
		// length field and is v_length + 4 long.
		System.arraycopy(data, table_offset + 4, tRNStble, 0, tRNStble.length);
		crc = crc(tRNStble,tRNStble.length);
		// Stores the CRC big-endian in the 4 bytes right after the chunk data, replacing the old
		// one.
		data[tble_data_start_offset + v_length] = (byte)((crc & 0xFF000000L) >> 24);
		data[tble_data_start_offset + v_length + 1] = (byte)((crc & 0x00FF0000L) >> 16);
		data[tble_data_start_offset + v_length + 2] = (byte)((crc & 0x0000FF00L) >> 8);
		data[tble_data_start_offset + v_length + 3] = (byte)(crc & 0x000000FFL);

		// Is PLTE exists. We need this table.
		final String string_pblte = "PLTE";    
		final int pblte_table_offset = getTableOffset(data,string_pblte); 
		if(pblte_table_offset >= data.length) {
			return null;
		}

		int pblte_Length = getInt(pblte_table_offset, data);

		final int pblte_data_start_offset = pblte_table_offset + 4 + 4;

		// RGB   R0 G0 B0     R1 R1 B1 .....
		final int background_index = pblte_data_start_offset + black_index * 3;

		data[background_index] = r; 
		data[background_index + 1] = g;
		data[background_index + 2] = b;

		// As with tRNS, a new CRC is computed over type and data after the color bytes change.
		byte[] pbLTble = new byte[pblte_Length + 4];
		System.arraycopy(data, pblte_table_offset + 4, pbLTble, 0, pbLTble.length); 
		crc = crc(pbLTble,pbLTble.length);
		data[pblte_data_start_offset + pblte_Length] = (byte)((crc & 0xFF000000L) >> 24);
		data[pblte_data_start_offset + pblte_Length + 1] = (byte)((crc & 0x00FF0000L) >> 16);
		data[pblte_data_start_offset + pblte_Length + 2] = (byte)((crc & 0x0000FF00L) >> 8);
		data[pblte_data_start_offset + pblte_Length + 3] = (byte)(crc & 0x000000FFL);    

		return data;
	}

	/**
	 * Set to 1 once crc_table is filled, so the table is built only on the first CRC request.
	 */
	private static int crc_table_computed = 0;
	private static long crc_table[] = new long[256];

	/* Make the table for a fast CRC. */
	private static void make_crc_table() {
		long  c;
		int n, k;

		for (n = 0; n < 256; n++) {
			c = (long) n;
			for (k = 0; k < 8; k++) {
				if ((c & 1) != 0)
					c = 0xedb88320L ^ (c >> 1);
				else
					c = c >> 1;
			}
			crc_table[n] = c;
		}
		crc_table_computed = 1;
	}

	/* Update a running CRC with the bytes buf[0..len-1]--the CRC
     should be initialized to all 1's, and the transmitted value
     is the 1's complement of the final running CRC (see the
     crc() routine below)). */

	private static long update_crc( long crc, byte[] buf,int len) {
		long c = crc;
		int n;

		if (crc_table_computed == 0) {
			make_crc_table();
		}
		for (n = 0; n < len; n++) {
			// Looks up the low byte of c XOR the next input byte and folds in c shifted right by
			// 8, handling one byte per step.
			c =  crc_table[(int)((c ^ buf[n]) & 0xff)] ^ (c >> 8);
		}
		return c;
	}

	/* Return the CRC of the bytes buf[0..len-1]. */
	private static long crc(byte[] buf, int len) {
		// Starts from all ones and inverts the result, as PNG CRC-32 requires.
		return update_crc(0xffffffffL, buf, len) ^ 0xffffffffL;
	}

	// Convert all color in folder / sub-folder.
	public static void convert(File folder) throws IOException {
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory()) {
				convert(files[i]);
			} else {
				String file_name = files[i].getAbsolutePath();
				// The comparison is case sensitive, so a name ending in .PNG is skipped.
				if(!".png".equals(file_name.substring(file_name.length() - 4))) {
					continue;
				}
				System.out.println("转换:" + files[i].getAbsolutePath());
				FileInputStream fis = new FileInputStream(files[i]);
				byte[] result;
				try {
					result = convertPng(fis,(byte)0xFF, (byte)0x00, (byte)0xFF);
				} finally {
					fis.close();
				}
				// Files that convertPng rejects keep their original bytes; only a non-null result
				// is written back.
				if(result == null) {
					continue;
				}
				FileOutputStream out = new FileOutputStream(files[i]);
				try {
					out.write(result, 0, result.length);
				} finally {
					out.close();
				}
			}
		}
	}

	/**
	 * Builds a new ARGB_4444 bitmap in which every pixel whose red, green and blue are all at
	 * least 250 becomes newColor; other pixels are copied unchanged.
	 */
	public static Bitmap changeColor1(
			Bitmap oldBitmap, int newColor) {
		int Width = oldBitmap.getWidth();
		int Height = oldBitmap.getHeight();


		int[] pixels = new int[Width * Height];

		int pos = 0;
		for (int row = 0; row < Height; ++row) {
			for (int col = 0; col < Width; ++col) {
				int pixColor = oldBitmap.getPixel(col, row);
				int R = Color.red(pixColor);
				int G = Color.green(pixColor);
				int B = Color.blue(pixColor);

				if(R>=250&&G>=250&&B>=250)
					pixColor = newColor;
				pixels[pos++] = pixColor;
			}
		}
		
		Bitmap newBitmap = Bitmap.createBitmap(pixels, Width, Height, Bitmap.Config.ARGB_4444);
	
		return newBitmap;
	}

	/**
	 * 动态改变bitmap颜色
	 * @param bitmap
	 * @param rgba
	 * @return Bitmap
	 */
	public static Bitmap changeColor(Bitmap bitmap, int rgba) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int count = 0;
		// Samples only the middle column, counting pixels with any channel between 10 and 250;
		// five such pixels mark the image as multicolored.
		for(int j=0;j<h;j++)
		{
			int pixel = bitmap.getPixel(w/2, j);
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			if((r<=250&&r>=10)||(g<=250&&g>=10)||(b<=250&&b>=10))
				count++;
			if(count>=5)
				return bitmap;
		}
		ColorMatrix cMatrix = new ColorMatrix();
		// Rows 1 to 3 have zero weights and a constant offset, so each output channel is the
		// chosen color; the last row copies alpha. With rgba 0xFF336699 every pixel becomes 0x33,
		// 0x66, 0x99 at its original alpha.
		float[] aa={
				0,0,0,0, Color.red(rgba),
				0,0,0,0, Color.green(rgba),
				0,0,0,0, Color.blue(rgba),
				0,0,0,1,0};

		cMatrix.set(aa);
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return target;
	}

	/**
	 * Same alpha-preserving repaint as changeColor, applied to every bitmap without the multicolor
	 * check.
	 */
	public static Bitmap changeColorForPublic(Bitmap bitmap, int color) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ColorMatrix cMatrix = new ColorMatrix();
		float[] aa={//矩阵，可以研究下
				0,0,0,0, Color.red(color),
				0,0,0,0, Color.green(color),
				0,0,0,0, Color.blue(color),
				0,0,0,1,0};
		
		cMatrix.set(aa);
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);//创建目标bitmap
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));//定义画笔，应用目标颜色矩阵
		canvas.drawBitmap(bitmap, 0, 0, paint);//按照目标颜色画笔画目标bitmap
		return target;
	}

	/**
	 * 按指定角度旋转图片，内存不足时返回null。
	 *     
	 * @param bm
	 *            原图片
	 * @param degree
	 *            目标角度
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int degree) {
		Matrix matrix = new Matrix();
		// Rotating about the center keeps the image centered; createBitmap then sizes the result
		// to the rotated bounds with filtering on.
		matrix.setRotate(degree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);

		try {
			Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			return bm1;

		} catch (OutOfMemoryError ex) {
		}
		return null;
	}
	/**
	 * Rotates by a quarter turn into a new canvas with width and height swapped. For 90 degrees
	 * the matrix's translation is moved so the top-left corner lands at (height, 0). For a 100x50
	 * image, the center rotation sends (0,0) to (75,-25), the shift is (-25,25), and the output is
	 * 50x100. Any other degree puts that corner at (0, width), where a 270-degree turn would take
	 * it.
	 */
	public static Bitmap adjustPhotoRotationMoreFast(Bitmap bm, final int degree) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		float targetX,targetY;
		if(degree==90){
			targetX=bm.getHeight();
			targetY=0;
		}else{
			targetX=0;
			targetY=bm.getWidth() ;
		}
		final float[] values=new float[9];
		matrix.getValues(values);
		float x1=values[Matrix.MTRANS_X];
		float y1=values[Matrix.MTRANS_Y];
		matrix.postTranslate(targetX-x1, targetY-y1);

		Bitmap canvasBitmap=Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint=new Paint();
		Canvas canvas =new Canvas(canvasBitmap);
		
		canvas.drawBitmap(bm, matrix, paint);
		return canvasBitmap ;
	}
	/**
	 * Scales both axes by the same factor, with filtering; 2.0 doubles width and height.
	 */
	Bitmap big(Bitmap b, float scale){ 
		Matrix m = new Matrix();
		m.postScale(scale, scale); 
		Bitmap target = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		return target; 
	}

}
