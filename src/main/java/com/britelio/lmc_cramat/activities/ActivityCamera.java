/*
 * Drives a camera screen that takes a photo or a time-limited video, but only when location
 * accuracy is within the allowed range. onCreate adds overlay views to the preview container and
 * wires the buttons. Each capture click first calls gpsDataOnPictureClicked, which copies
 * location, mock-detection, cell tower and Wi-Fi data into public static fields, and then checks
 * accu through MinMaxAccuracy. A photo goes from takePicture to myPictureCallback_JPG, which
 * stores the image and its data and opens the input dialog. A video is stopped by the recording
 * toggle or by the countdown in timer, and either stop stores the data through CameraStoreData.
 */
package com.britelio.lmc_cramat.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.britelio.cramat_lib.activities.ActivityBaseNavigation;
import com.britelio.cramat_lib.camera.CameraGpsData;
import com.britelio.cramat_lib.camera.CameraPreview;
import com.britelio.cramat_lib.camera.CameraStoreImage;
import com.britelio.cramat_lib.camera.CameraStoreVideo;
import com.britelio.cramat_lib.library.MinMaxAccuracy;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.tamperGPS.CellTower;
import com.britelio.cramat_lib.tamperGPS.Wifi;
import com.britelio.lmc_cramat.R;
import com.britelio.lmc_cramat.camera.CameraStoreData;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;
import com.britelio.lmc_cramat.dialogs.DialogImageViewExtended;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCamera extends ActivityBaseNavigation {

	/**
	 * Copied from DashboardCategories static fields at creation and passed to the preview;
	 * masterId also goes into every image and video file name.
	 */
	private String masterId;
	private String isSelfie;
	private String videoName;
	private String imageName;
	
	private View gpsView;
	private View toggleView;
	private View cameraButtonView;
	private View videoButtonView;
	
	private CameraGpsData cameraGpsData;
	private CameraPreview preview;
	private CameraStoreImage cameraStoreImage;
	private CameraStoreVideo cameraStoreVideo;
	private MinMaxAccuracy minMaxAccuracy;
	private CountDownTimer countDownTimer;
	
	
	/**
	 * Public static snapshot of the last capture click, overwritten on every click by
	 * gpsDataOnPictureClicked and shared by all instances of this activity.
	 */
	public static float lat, lon, accu, alt;
	public static String gpsDateTime;
	public static int cityId;
	
	/**
	 * extraData holds the JSON array string built at the last click, and capturedDateTime is set
	 * at the same time; deviceDateTime is not assigned in this class.
	 */
	public static String extraData,capturedDateTime, deviceDateTime;

	/**
	 * Set to the image file name when the JPEG bytes arrive, before the input dialog opens.
	 */
	public static String imName; 
	
	/**
	 * Stays false if storage is unavailable, so the camera button only shows the wait message. It
	 * is set true at the end of setup, false while a photo is being taken, and true again in the
	 * picture callback.
	 */
	private boolean isClickable = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
		// get data from dashboard
		masterId = DashboardCategories.masterId;
		isSelfie = DashboardCategories.isSelfie;
		
		
		// Without mounted storage nothing below runs: no overlays, no preview and no GPS, and
		// cameraGpsData stays null, which onPause and onRestart check.
		if(!isExternalStorageWritable())
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_storage_problem), Toast.LENGTH_LONG).show();
		else {
			RelativeLayout previewl = (RelativeLayout)findViewById(R.id.camerapreview2);
			
			// add extra view to the preview
			gpsView  = getLayoutInflater().inflate(R.layout.camera_location_data,null);
			toggleView = getLayoutInflater().inflate(R.layout.camera_button_toggle,null);
			cameraButtonView = getLayoutInflater().inflate(R.layout.camera_button_image, null);
			videoButtonView = getLayoutInflater().inflate(R.layout.camera_button_video, null);
			
			previewl.addView(gpsView);
			previewl.addView(toggleView);
			previewl.addView(cameraButtonView);
			previewl.addView(videoButtonView);
			// The video button layout is added but hidden, so only the photo button shows.
			videoButtonView.setVisibility(android.view.View.GONE);
			
			cameraGpsData = new CameraGpsData(this);
			// The text views must be assigned before displayGpsData runs at the end of setup, so
			// it has views to write into.
			cameraGpsData.tvLat = (TextView)gpsView.findViewById(R.id.latitude);
			cameraGpsData.tvLon = (TextView)gpsView.findViewById(R.id.longitude);
			cameraGpsData.tvAccu = (TextView)gpsView.findViewById(R.id.accuracy);
			cameraGpsData.tvLocationInfo = (TextView)gpsView.findViewById(R.id.locationInfo);
			
			// initialize camera class object
			preview = new CameraPreview(this);
			preview.masterId = masterId;
			preview.isSelfie = isSelfie;
			preview.isMode = "picture"; 
			
			minMaxAccuracy = new MinMaxAccuracy(this);
			cameraStoreImage = new CameraStoreImage(this); 
			cameraStoreVideo = new CameraStoreVideo(this);
			
			// camera and gps buttons
			switchCameraButton();
			toggleFlashLightButton();
			pictureVideoToggleButton();
			recordVideoButton();
			meterButton();
			closeCam();
			cameraGpsData.displayGpsData();
			
			isClickable = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		fixUpLocale();
	}
	
	private void pictureVideoToggleButton(){
		// on below line declaring toggle button
		ToggleButton ivToggleBtn = (ToggleButton)findViewById(R.id.toggle);
		
		// The picture/video switch is hidden, so the preview's mode stays "picture".
		ivToggleBtn.setVisibility(View.GONE);
    }
	
	private void switchCameraButton(){
		// on below line declaring switch button
		ImageButton ivSwitchBtn = (ImageButton)findViewById(R.id.rotate);
		
		ivSwitchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// switch between the cameras
            	preview.switchCamera();
            }
        });
    }
	
	private void toggleFlashLightButton(){
		// on below line we declare toggle flash light button
		ToggleButton ivToggleBtn = (ToggleButton) findViewById(R.id.flashlightToggleButton);
		
		ivToggleBtn.setVisibility(View.GONE);
	}
	
	private void recordVideoButton(){
		// on below line video starts
		final ToggleButton recording = (ToggleButton)findViewById(R.id.recording);
		
		recording.setOnClickListener(new View.OnClickListener(){
			// The snapshot is taken on both the start and the stop click, so after a stop the
			// static fields hold the values from the stop click.
			public void onClick(View v){
				// get location data when user click capture button
				gpsDataOnPictureClicked();
				
				// Accuracy is checked on the fresh snapshot before a recording starts; on failure the
				// toggle is unchecked again so it does not show recording. A stop always goes on.
				if(recording.isChecked() && !minMaxAccuracy.isInRange(accu)){ 
					recording.setChecked(false); 
					toastMessage();
					return;
				}
				
				// Names the file loginId_masterId_millis.mp4: login "u1" and master "m9" give
				// "u1_m9_<millis>.mp4". Keeping the name in videoName lets both the manual stop
				// and the timer stop store data for the same file.
				if(recording.isChecked()){
					timer(recording);
					
					// set layout here
					cameraStoreVideo.setLayout();
					
					// set videoname
					videoName = sessions.loginId +"_" +masterId +"_" +System.currentTimeMillis()+ ".mp4";
					
					// start recording
					cameraStoreVideo.startRecording(preview, videoName);
					// hide toggle views button
					toggleView.setVisibility(android.view.View.GONE);
				}
				else{ 
					// stop recording and its countdown, and store the video data
					if(countDownTimer != null)
						countDownTimer.cancel();
					// The store step is handed to stopRecording as a Runnable, so the record for
					// videoName is written when CameraStoreVideo runs it, not directly here.
					cameraStoreVideo.stopRecording(new Runnable() {
					   public void run() { 
						   new CameraStoreData(ActivityCamera.this).storeData(videoName); 
					   } 
					});
					
					// show togglebutton views
					toggleView.setVisibility(android.view.View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Counts down sessions.videoTimer milliseconds in 100 ms ticks. That string must parse as a
	 * decimal int, or Integer.valueOf throws NumberFormatException. The timer is kept in
	 * countDownTimer so a manual stop can cancel it.
	 */
	private void timer(final ToggleButton recording){

		// on below line timer initializes and starts
		final TextView timer = (TextView)findViewById(R.id.timer);
		// A one-element array, so the anonymous timer can change the shown second count.
		final int[] sec = {0};
		
		/**
		* countdown for the video length, session video timer is in milliseconds
		*/
		countDownTimer = new CountDownTimer(Integer.valueOf(sessions.videoTimer), 100){
			
			// A manual stop cancels the timer, and once the toggle is off it cancels itself too, so
			// onFinish is not reached after a manual stop.
			@Override
			public void onTick(long millisUntilFinished) {
				// update the remaining seconds on each tick
				if(recording.isChecked()){
					// Rounds to the nearest second: 9,550 ms left gives 9.55, shown as 10, and
					// 9,400 ms is shown as 9. With videoTimer "10000" the label starts at 10.
					if(Math.round((float)millisUntilFinished/1000.0f)!=sec[0])
						sec[0] = (Math.round((float)millisUntilFinished/1000.0f));
							
					timer.setText("seconds remaining: " +sec[0]);
				} else { cancel(); }
			}
			
			@Override
			public void onFinish(){
				// time is up, stop the recording if it is still running
				if(recording.isChecked()){
					cameraStoreVideo.stopRecording(new Runnable() {
					   public void run() { 
						   new CameraStoreData(ActivityCamera.this).storeData(videoName); 
					   } 
					});
					// setChecked does not fire the click listener, so unchecking here does not run
					// the manual stop branch a second time.
					recording.setChecked(false);
					toggleView.setVisibility(android.view.View.VISIBLE);
				}
			}
		}.start();
	}
	
	// check if external storage is available
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts as writable; read-only mounts and every other state return
	    // false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	private void progressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Still configuring... If the problem persist, press \"Sync\" button from \"Home\" Tab ");
		// Not cancelable, so only the OK button closes it.
		progressDialog.setCancelable(false);
		   progressDialog.setButton(
		      DialogInterface.BUTTON_POSITIVE, "OK", 
		      new DialogInterface.OnClickListener() {
		         public void onClick(
		            DialogInterface dialog, int which) {
		            dialog.dismiss();
		         }
		      }
		   );
		   progressDialog.show();
	}
	
	private void meterButton(){
		// take picture when camera button clicked
		ImageButton btn = (ImageButton)findViewById(R.id.icon_cam);
		
        btn.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View view) {
            	// Shows the wait message while setup is unfinished or while the previous photo is
            	// still being handled.
            	if(!isClickable) { waitMessage(); }
            	else
            	{
            		// get location data when user click capture button
                	gpsDataOnPictureClicked();
                	
                	
                	if(!minMaxAccuracy.isInRange(accu)) 
                		toastMessage();
                	else
                	{
                		// Cleared before takePicture, so a fast second tap cannot start another
                		// capture before the JPEG callback runs.
                		isClickable = false;
                		
            			// accuracy is in range, take the picture
            			imageName = masterId +"_" +System.currentTimeMillis() + ".jpg";
            			// The shutter and raw callbacks are null, so only the JPEG callback fires.
            			preview.camera.takePicture(null, null, myPictureCallback_JPG);
                	}
            	} 
            }
        });
	}
	
	/**
	 * Copies the current fix from cameraGpsData and collects tower and Wi-Fi lists, picture and
	 * preview sizes and a timestamp, so all values describe the same click.
	 */
	private void gpsDataOnPictureClicked(){
		lat = cameraGpsData.lat;
		lon = cameraGpsData.lon;
		accu = cameraGpsData.accu;
		alt = cameraGpsData.alt;
		gpsDateTime = cameraGpsData.gpsDateTime;
		cityId = cameraGpsData.cityId;
		String locationProvider = cameraGpsData.locationProvider;
		String isMock = cameraGpsData.isMock;
		String isMockSettingOn = cameraGpsData.isMockSettingOn;
		String isAnyMockApp = cameraGpsData.isAnyMockApp;
		JSONArray jArrayMockAppList = cameraGpsData.jArrayMockList;
		JSONArray jArrayLocationData = cameraGpsData.jArrayLocationData;
		
		// tamper gps
		CellTower cellTower = new CellTower(this);
		JSONArray jArrayTower = cellTower.getTowerInfo();
		
		Wifi wifi = new Wifi(this);
		JSONArray jArrayWifi = wifi.getWifiInfo();
		
		// get the date and time while capturing photo/video 
		capturedDateTime = new UserFunctions(getApplicationContext()).getDateTime();
		String pictureSizes = preview.pictureSizes();
		String previewSizes = preview.previewSizes();
		
		// The catch is empty, so on a JSONException extraData keeps whatever it held before.
		try {
			// all events will be collected in array
			JSONArray jsonArray = new JSONArray();
		
			// Android's JSONObject.put removes the key when the value is null, so missing values
			// are left out rather than stored as null.
			JSONObject jsonbject = new JSONObject();
			
			jsonbject.put("isMock", isMock);
			jsonbject.put("mockAppList", jArrayMockAppList);
			jsonbject.put("isMockSettingOn", isMockSettingOn);
			jsonbject.put("isAnyMockApp", isAnyMockApp);
			jsonbject.put("pictureSizes", pictureSizes);
			jsonbject.put("previewSizes", previewSizes);
			jsonbject.put("locationProvider",locationProvider);
			jsonbject.put("locationData", jArrayLocationData);
			jsonbject.put("cellTower", jArrayTower);
			jsonbject.put("wifi", jArrayWifi);
			
			// Wraps the single object in an array, so extraData looks like
			// [{"isMock":...,"cellTower":[...],...}].
			jsonArray.put(jsonbject);
			
			// finally store object as string
			extraData = jsonArray.toString();
			
		} catch (JSONException e){ }
		
	}
	
	
	
	
	
    private Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

			imName = imageName;
			// Image storage gets the data-store step as a Runnable, which ties the saved record to
			// imageName.
			cameraStoreImage.storeImage(data, imageName, new Runnable() {
			   public void run() { 
				   new CameraStoreData(ActivityCamera.this).storeData(imageName); 
				} 
			});
			
			// The camera stops its preview after taking a picture, so it is restarted here before
			// isClickable allows the next shot.
			preview.camera.startPreview();  
			isClickable = true;
			next(); 
		}
    };
	
    private void next(){
    	
    	// after taking the picture open the data input dialog
		new DialogImageViewExtended(this);
    }
    
    private void toastMessage(){    	
    	// The text is the accuracy_between string followed by min, " & " and max.
    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.accuracy_between) 
    			+minMaxAccuracy.minAccuracy() +" & " 
    			+minMaxAccuracy.maxAccuracy(), Toast.LENGTH_LONG);
    	toast.show();
    }
    
    private void waitMessage(){    	
    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.processing), Toast.LENGTH_LONG);
    	toast.show();
    }
    
    private void closeCam(){
    	ImageView iButton = (ImageView)findViewById(R.id.close_cam);
		
		iButton.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View view) {
            	Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
    			startActivity(intent);
            }
        });
    }
    
    @Override
    public void onPause(){
        // Stops GPS updates while the screen is not in front; onRestart starts them again.
        super.onPause();
        // gps is not set up when storage was unavailable
        if (cameraGpsData != null)
            cameraGpsData.stopGps();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs only after the activity was stopped, so GPS restarts when the user
        // returns to this screen from another.
        if (cameraGpsData != null)
            cameraGpsData.restartGps();
    }

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish this activity; it opens the dashboard
		// instead, like the close button does.
		Intent intent = new Intent(this, ActivityDashboard.class);
		startActivity(intent);
	}



}
