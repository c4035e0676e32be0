/*
 * Writes already captured image bytes to a file in the images folder on external storage, runs the
 * caller's callback once the write has finished, then asks the media scanner to index the new
 * file. I/O errors are printed and swallowed, so on failure the callback and the scan are skipped
 * and the caller gets no signal.
 */
package com.britelio.cramat_lib.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Sessions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class CameraStoreImage {
	public static String imageName;
	private Activity activity;
	
	/*
	 * constructor
	 */
	public CameraStoreImage(Activity activity){
		this.activity = activity;
	}
	
	/* 
	 * store captured image
	 * 
	 * @param imageData
	 */
	public void storeImage(byte[] imageData, String imageName, Runnable function){
		Sessions sessions = new Sessions(activity);
		
		Intent imageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.imagesFolder));
		// mkdirs returns false when the folder already exists and its result is ignored; if the
		// folder cannot be made, the open below throws FileNotFoundException and is caught.
		imagesFolder.mkdirs();
		
		File output = new File(imagesFolder, imageName);
		Uri uriTarget = Uri.fromFile(output);
		imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriTarget);
		
		OutputStream imageFileOS = null;
		try{
			// The stream is opened through the content resolver on the file URI, so an existing
			// file of the same name is overwritten.
			imageFileOS = activity.getContentResolver().openOutputStream(uriTarget);
			imageFileOS.write(imageData);
			imageFileOS.flush();
			imageFileOS.close();
			
			// The callback runs only after the bytes are flushed and the stream closed, so it can
			// rely on the complete file being on disk.
			function.run();
			
			// The scan broadcast for the file URI is what makes the image show up in the gallery,
			// and it is sent after the callback.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriTarget);
            activity.sendBroadcast(mediaScanIntent);
		} catch(FileNotFoundException ex){
			ex.printStackTrace();
		} catch(IOException ex){
			ex.printStackTrace();
		} finally{
			// closes the stream too when writing it failed
			try{
				if(imageFileOS != null) imageFileOS.close();
			} catch(IOException ex){
				ex.printStackTrace();
			}
		}
		
	}
}
