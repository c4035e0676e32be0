/*
 * Supplies the upload image's maximum width, height and a sample size, each read from the stored
 * Sessions values when present and otherwise from integer resources. Sessions is read once in the
 * constructor, so later preference changes are not seen by this instance.
 */
package com.britelio.cramat_lib.library;

import android.content.Context;

import com.britelio.cramat_lib.R;

public class ImageSize {
	private Context con;
	private Sessions sessions;

	public ImageSize(Context c) {
		this.con = c;
		sessions = new Sessions(con);
	}
	
	public int imageWidth() {
		int	width = con.getResources().getInteger(
				R.integer.maxWidthUploadImage);
		// A null or empty stored width falls back to the maxWidthUploadImage resource; any other
		// text must parse as an int, or parseInt throws NumberFormatException.
		if (sessions.imageWidth == null) {
			width = con.getResources().getInteger(
					R.integer.maxWidthUploadImage);
		} else if (sessions.imageWidth.length() == 0) {
			width = con.getResources().getInteger(
					R.integer.maxWidthUploadImage);
		} else {
			width = Integer.parseInt(sessions.imageWidth);
		}
		return width;
	}

	public int imageHeight() {
		int height = con.getResources().getInteger(
				R.integer.maxHeightUploadImage);

		if (sessions.imageHeight == null) {
			height = con.getResources().getInteger(
					R.integer.maxHeightUploadImage);
		} else if (sessions.imageHeight.length() == 0) {
			height = con.getResources().getInteger(
					R.integer.maxHeightUploadImage);
		} else {
			height = Integer.parseInt(sessions.imageHeight);
		}
		return height;
	}
	public int SampleSize() {
		int size = con.getResources().getInteger(
				R.integer.sampleSizeUploadImage);

		// Both stored dimensions must be non-empty to take the stored path, but only the width
		// feeds the result: an IMAGE_WIDTH of "1000" gives 1100.
		if (sessions.imageWidth == null || sessions.imageHeight == null) {
			size = con.getResources().getInteger(
					R.integer.sampleSizeUploadImage);
		} else if (sessions.imageWidth.length() == 0) {
			size = con.getResources().getInteger(
					R.integer.sampleSizeUploadImage);
		} else if (sessions.imageHeight.length() == 0) {
			size = con.getResources().getInteger(
					R.integer.sampleSizeUploadImage);
		} else {
			size = Integer.parseInt(sessions.imageWidth);
			size = size + 100;
		}
		
		return size;
	}
}
