/*
 * Decodes an image file, downsampled by a whole-number factor, in the constructor; resize() then
 * scales that bitmap to fit a maximum width and height while keeping its aspect ratio.
 */
package com.britelio.cramat_lib.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResizeImage {

	private String bitmapFile;
	private Bitmap bitmap;
	private int maxWidth;
	private int maxHeight;
	public static String resizeLog;
	private int sampleSize;

	public ResizeImage(String bitmapFile, int maxWidth, int maxHeight,
			int sampleSize) {

		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.sampleSize = sampleSize;
		this.bitmapFile = bitmapFile;

		shrinkBitmap();

	}

	public void shrinkBitmap() {

		int h = this.sampleSize;
		int w = this.sampleSize;

		// Decode bitmap with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the first
		// decode serves for the dimensions alone.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(bitmapFile, options);

		int inSampleSize = 1;
		// The factor is the larger of the two ceiling ratios: a 4000x3000 file with sampleSize
		// 1100 gives ceil(3000/1100)=3 and ceil(4000/1100)=4, so 4.
		if ((int) Math.ceil(options.outHeight / (float) h) > 1
				|| (int) Math.ceil(options.outWidth / (float) w) > 1) {
			if ((int) Math.ceil(options.outHeight / (float) h) > (int) Math
					.ceil(options.outWidth / (float) w)) {
				inSampleSize = (int) Math.ceil(options.outHeight / (float) h);
			} else {
				inSampleSize = (int) Math.ceil(options.outWidth / (float) w);
			}
		}

		options.inSampleSize = inSampleSize;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(bitmapFile, options);
	}

	public Bitmap resize() {
		int w1 = 0, h1 = 0, w = 0, h = 0;
		try {
			w = bitmap.getWidth();
			h = bitmap.getHeight();

			// scale image
			int w2 = this.maxWidth;
			int h2 = this.maxHeight;
			float xratio = (float) w2 / w;
			float yratio = (float) h2 / h;

			// Only oversized bitmaps shrink: for 1000x750 within 800x800, xratio is 0.8 and
			// 750*0.8=600 fits, giving 800x600.
			if (w > w2 || h > h2) {
				if (h * xratio < h2) {
					w1 = w2;
					h1 = (int) Math.ceil(h * xratio);
				} else {
					w1 = (int) Math.ceil(w * yratio);
					h1 = h2;
				}
			} else {
				w1 = w;
				h1 = h;
			}

			resizeLog = " w=" + w + " h=" + h + " w1=" + w1 + " h1=" + h1
					+ "\n xratio=" + xratio + " yRatio=" + yratio;
			return Bitmap.createScaledBitmap(bitmap, w1, h1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
