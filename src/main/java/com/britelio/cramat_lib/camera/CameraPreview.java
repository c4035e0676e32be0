package com.britelio.cramat_lib.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.britelio.cramat_lib.R;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview placed behind the buttons of the camera layout. The camera opens when the view
 * is attached to the window (after the activity has set isSelfie, before the screen shows); the
 * preview runs while the surface exists, and the camera is released when the surface goes away
 * and opened again when it comes back.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public String masterId;
	public String isSelfie;
	public String isMode;
	public Camera camera;

	private Activity activity;
	private int cameraId;

	public CameraPreview(Activity activity) {
		super(activity);
		this.activity = activity;
		getHolder().addCallback(this);

		// first child of the camera layout, so the buttons of camerapreview2 stay on top
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.camerapreview2).getParent();
		layout.addView(this, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (camera == null) {
			openCamera("Y".equals(isSelfie) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// back from the background: the camera was released with the old surface
		if (camera == null) {
			camera = Camera.open(cameraId);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/*
	 * switch between the back and the front camera
	 */
	public void switchCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		releaseCamera();
		openCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		startPreview();
	}

	public String pictureSizes() {
		return sizes(camera.getParameters().getSupportedPictureSizes());
	}

	public String previewSizes() {
		return sizes(camera.getParameters().getSupportedPreviewSizes());
	}

	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}

	/*
	 * open the first camera facing that way, or the first camera when none does
	 */
	private void openCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		cameraId = 0;
		for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				cameraId = i;
			}
		}
		camera = Camera.open(cameraId);
	}

	/*
	 * show the camera upright on the screen and run the preview on the surface, once it exists
	 */
	private void startPreview() {
		if (getHolder().getSurface() == null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
		} else {
			camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private String sizes(List<Camera.Size> sizes) {
		StringBuilder text = new StringBuilder();
		for (Camera.Size size : sizes) {
			if (text.length() > 0) {
				text.append(",");
			}
			text.append(size.width).append("x").append(size.height);
		}
		return text.toString();
	}
}
