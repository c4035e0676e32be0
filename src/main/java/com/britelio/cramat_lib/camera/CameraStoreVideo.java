/*
 * Records video from the preview's camera into the images folder on external storage with
 * MediaRecorder, taking size, bit rate, frame rate and maximum duration from Sessions. setLayout
 * must run before any failure can be shown, because every error path writes to the text view it
 * looks up. startRecording configures and starts the recorder; stopRecording stops it, runs the
 * caller's callback, triggers a media scan and releases the recorder in every case. Failures show
 * a numbered message, and most of them also send the exception message to the server on a
 * background thread.
 */
package com.britelio.cramat_lib.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;

import java.io.File;
import java.io.IOException;

public class CameraStoreVideo {
	/**
	 * File URI of the current recording, kept so stopRecording can scan the same file.
	 */
	private Uri uriTarget;
	private TextView tv;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private String videoName;
	
	private Activity activity;
	public CameraStoreVideo(Activity activity){
		this.activity = activity;
		
	}
	

	/*
	 * add the error view to the camera preview
	 */
	public void setLayout(){
		// The error layout is inflated into the preview container, and tv is looked up only after
		// it has been added, since the view exists only from then on.
		RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.camerapreview2);
		View errorView = activity.getLayoutInflater().inflate(R.layout.camera_error, null);
		relativeLayout.addView(errorView);
		
		tv = (TextView) activity.findViewById(R.id.error_message);
	}
	
	/*
	 * start video recording
	 */
	public void startRecording(CameraPreview preview, String vName){
		try{
        	// Reuses the preview's camera so the recorder draws from the same device that is
        	// already showing on screen.
        	camera = preview.camera;
        	if (camera == null) {
        	    // handed to the preview, which releases it with its surface
        	    camera = preview.camera = Camera.open();
        	}
        	Sessions sessions = new Sessions(activity);
        	// Integer.valueOf throws NumberFormatException, a RuntimeException, when a session
        	// value is not a number, so a bad setting ends in the ERROR:4 branch.
        	int width = Integer.valueOf(sessions.videoWidth);
        	int height = Integer.valueOf(sessions.videoHeight);
        	int bitRate = Integer.valueOf(sessions.videoBitRate);
        	int frameRate = Integer.valueOf(sessions.videoFrameRate);
        	int videoTimer = Integer.valueOf(sessions.videoTimer);
        	
        	File imagesFolder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.imagesFolder));
        	if(!imagesFolder.exists()){
		        imagesFolder.mkdirs();
        	}
        	
        	videoName = vName;
			File output = new File(imagesFolder, this.videoName);
			uriTarget = Uri.fromFile(output);
			
	        this.mediaRecorder = new MediaRecorder();
         		
         		camera.lock();
         		// Unlocking hands the camera over to MediaRecorder, which setCamera needs;
         		// releaseMediaRecorder locks it back afterwards.
         		camera.unlock();
         		mediaRecorder.setCamera(camera);       		
             	mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
             	mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
             	mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				// A zero setting leaves the encoder's own default in place, e.g. bitRate 0 skips
				// this call.
				if(bitRate!=0){
					mediaRecorder.setVideoEncodingBitRate(bitRate); 
	         	}
	         	if(frameRate!=0){
	         		mediaRecorder.setVideoFrameRate(frameRate);
	         	}
	         	// Width alone decides whether a size is set; height is passed exactly as stored.
	         	if(width!=0){
	         		mediaRecorder.setVideoSize(width, height);
	         	}
         		mediaRecorder.setPreviewDisplay(preview.getSurfaceHolder().getSurface());
				mediaRecorder.setOutputFile(imagesFolder+"/"+this.videoName);
		         //maximum duration in milliseconds
	    		mediaRecorder.setMaxDuration(videoTimer);
		    	// About 25 MB; recording stops at the size limit or the duration limit, whichever
		    	// is reached first.
		    	mediaRecorder.setMaxFileSize(25000000); //bytes
			    // prepare must come after all the setters and before start, and the source, format
			    // and encoder calls must stay in this order for MediaRecorder to accept them.
			    mediaRecorder.prepare();
		    	mediaRecorder.start();
		} catch(IOException e1){
			// An IOException from prepare is only shown to the user, not uploaded.
			tv.setText("ERROR:2 - while starting media. Please try again");
			releaseMediaRecorder();
		} catch(IllegalStateException e1){
			tv.setText("ERROR:3 - while starting media. Please try again");
			uploadErrorToServer(String.valueOf(e1.getMessage()));
			releaseMediaRecorder();
		} catch (RuntimeException e2){
			tv.setText("ERROR:4 - while starting media. Please try again");
			uploadErrorToServer(String.valueOf(e2.getMessage()));
			releaseMediaRecorder();
		}
	}
	
	/*
	 * stop video recording
	 */
	public void stopRecording(Runnable function){
		try{
			// Without a recorder, e.g. after a failed start has already released it, nothing is
			// stopped and the callback never runs.
			if(mediaRecorder != null){
				// stop throws a RuntimeException when no valid data was recorded, for example when
				// it is called right after start; the callback and scan are then skipped, but
				// finally still releases the recorder.
				mediaRecorder.stop();
				function.run();
			 
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriTarget);
	            activity.sendBroadcast(mediaScanIntent);
			 }
		} catch(RuntimeException e){
			tv.setText("ERROR:5 - while stopping media.");
			uploadErrorToServer(String.valueOf(e.getMessage()));
		} finally{
			releaseMediaRecorder();
        }
	}
	
	/**
	 * Resets and releases the recorder and clears the field, so a second call does nothing;
	 * locking the camera takes it back from the recorder for preview use.
	 */
	private void releaseMediaRecorder(){
		try{
			if (mediaRecorder != null) {
	            mediaRecorder.reset();   // clear recorder configuration
	            mediaRecorder.release(); // release the recorder object
	            mediaRecorder = null;
	            if(camera!=null){
	               camera.lock();           // lock camera for later use
	            }   
	        }
		} catch (RuntimeException e) {
			tv.setText("ERROR:6 - while stopping media.");
        }
    }
	
	/**
	 * The message is sent on a new thread so the network call stays off the caller's thread; any
	 * failure there is only printed.
	 */
	private void uploadErrorToServer(final String errorMessage){
		Thread thread  = new Thread(){
			public void run(){
				final UserFunctions userFunctions = new UserFunctions(activity);
				try{	
					Sessions se = new Sessions(activity);
		  			userFunctions.uploadErrorLog(se.loginId, se.sessionId, errorMessage);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
}
