// A stand-in for the phone's camera (a Robolectric shadow): a back and a front camera, and a
// picture that is a small real JPEG (plain grey, of the camera's picture size).
package devices;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected static int getNumberOfCameras() {
		addCameras();
		return ShadowCamera.getNumberOfCameras();
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		addCameras();
		ShadowCamera.getCameraInfo(cameraId, cameraInfo);
	}

	/** Robolectric forgets its cameras after each test; the phone has them again. */
	private static void addCameras() {
		if (ShadowCamera.getNumberOfCameras() == 0) {
			addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
			addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		}
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	/** As a phone does: shutter, raw, then the JPEG; the preview stops for the picture. */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		stopPreview();
		if (jpeg != null) {
			jpeg.onPictureTaken(picture(), camera);
		}
	}

	private byte[] picture() {
		Camera.Size size = camera.getParameters().getPictureSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.GRAY);
		graphics.fillRect(0, 0, size.width, size.height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
