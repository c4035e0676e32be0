package com.britelio.cramat_lib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.ResizeImage;

import java.io.File;

public class DialogImageView {
	
	private AlertDialog.Builder alertDialogBox;
	private boolean isClickable = true;
	protected String	alt,
						imageName,
						lat,
						lon,
						accu,
						gpsDT,
						deviceDT;
	protected View		view;
	private Activity activity;

    public DialogImageView(Activity activity) {
        this.activity = activity;
    }
    
    
    /**
     * Build and show the image preview dialog in full screen
     */
    protected void getImageView() {
    	// imageViewAlertDialogBox fills in this same builder and returns it, so the builder must
    	// be created before that call.
    	alertDialogBox = new AlertDialog.Builder(activity);
    	alertDialogBox = imageViewAlertDialogBox();
		alertDialogBox.create();
		
		Dialog dialog = alertDialogBox.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
    
    /**
     * Inflate the 'camera_image_view.xml' layout into the View object and fill it with the image and its location data.
     * 
     * @return Bitmap
     */
    protected Bitmap setImageLayout() {
    	
    	//Load previously saved widgets from 'camera_image_view' layout and inflate
		LayoutInflater layoutInflator = LayoutInflater.from(activity.getBaseContext());
		// The layout is inflated with no parent because the dialog becomes its container.
		view = layoutInflator.inflate(R.layout.camera_image_view, null);
		
		//Capturing widgets of TextView and ImageView from 'camera_image_view.xml'
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		TextView latitude = (TextView) view.findViewById(R.id.latitude);
		TextView longitude = (TextView) view.findViewById(R.id.longitude);
		TextView accuracy = (TextView) view.findViewById(R.id.accuracy);
		TextView altitude = (TextView) view.findViewById(R.id.altitude);
		TextView dateTime = (TextView) view.findViewById(R.id.dateTime);
		
		//Add value of latitude, longitude and accuracy in textview for display 
		latitude.setText(lat);
		longitude.setText(lon);
		// accu is shown with " Meters" added, e.g. "12" is shown as "12 Meters".
		accuracy.setText(accu+" Meters");
		altitude.setText(alt);
		// When the GPS time equals "0000-00-00", the device time is shown instead.
		if ("0000-00-00".equals(gpsDT)) {
			dateTime.setText(deviceDT);			
		} else {
			dateTime.setText(gpsDT);
		}
		
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.imagesFolder));
		// The image is read from the images folder named by R.string.imagesFolder on external
		// storage, e.g. "<storage>/<imagesFolder>/<imageName>".
		String imagePath = imagesFolder.toString() + "/" + imageName;
		Bitmap bitmapResize = new ResizeImage(imagePath, 600, 400, 800).resize();
		
		//Add selected Image to the ImageView
		imageView.setImageBitmap(bitmapResize);
		return bitmapResize;
    }
    
    /**
     * Set up the image view dialog, or an error dialog when the image could not be loaded.
     * 
     * @return Return AlertDialog.Builder 
     */
    private AlertDialog.Builder imageViewAlertDialogBox() {
		// A null bitmap switches to the error dialog. That dialog gets only the negative hook and
		// keeps the builder's default cancelable setting.
		if (setImageLayout() != null) {
			alertDialogBox.setTitle(activity.getResources().getString(R.string.dialog_image_view_title));
			alertDialogBox.setView(view);
			alertDialogBox.setIcon(R.drawable.alert_dialog_icon);
			alertDialogBox.setCancelable(false);
			positiveButton();
			negativeButton();
		} else {
			alertDialogBox.setTitle(activity.getResources().getString(R.string.dialog_image_view_error_title));
			alertDialogBox.setMessage(activity.getResources().getString(R.string.dialog_image_view_error_message));
			alertDialogBox.setIcon(R.drawable.alert_dialog_icon);
			negativeButton();
		}
		return alertDialogBox;    	
    }
    
    /**
     * Customize positive button
     * 
     * @param function - Add a void argument Runnable.
     */
    protected void setPositiveButton(final Runnable function) {
        alertDialogBox.setPositiveButton(activity.getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isClickable) {
                	function.run();
                }
                // Either button disables both after the first press.
                isClickable = false;
            }
        });
    }
    
    /**
     * Customize negative button
     * 
     * @param function - Add a void argument Runnable.
     */
    protected void setNegativeButton(final Runnable function) {
        alertDialogBox.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isClickable) {
                	function.run();
                }
                isClickable = false;
            }
        });
    }
    
    protected void positiveButton() {}
    
    protected void negativeButton() {}
}
