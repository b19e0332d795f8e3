/*
 * Static helpers that decide whether a front camera exists, open it, orient its preview and tune
 * its frame rate, branching on Build.MANUFACTURER, Build.DEVICE and API level. From Gingerbread on
 * they read Camera.getNumberOfCameras and CameraInfo; on older levels they fall back to per-model
 * tables and reflective calls into vendor camera classes or extra Camera methods. No state is
 * shared except the public streaming flag, which is read only by hasFrontCamera. The orientation
 * and frame-rate helpers need a camera or Camera.Parameters the caller already holds, such as one
 * from openCamera.
 */
package com.meldevo.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.List;

import oblafen.device.DeviceQuirks;

@SuppressLint("NewApi")
public class CameraSwitcher {

	/**
	 * Returned as shared array instances by getFrontCameraPreviewResolution, so a caller that
	 * writes into the returned array changes the value for every later caller.
	 */
	private static final int[] PREVIEW_RES_MECHA = new int[] { 640, 384 };
	private static final int[] PREVIEW_RES_DEFAULT = new int[] { 640, 480 };
	private static final String LOG_TAG = "CamSwitch";

	public static final String DEVICE_HTC_MECHA = "mecha";
	public static final String DEVICE_HTC_ONE_X = "evita";
	public static final String DEVICE_HTC_ONE = "m7";
	public static final String DEVICE_HTC_SPADE = "ace";
	public static final String DEVICE_HTC_BUZZ = "buzz";
	public static final String DEVICE_HTC_LEGEND = "legend";
	public static final String DEVICE_HTC_DESIRE = "bravo";
	public static final String DEVICE_HTC_EVO = "supersonic";
	public static final String DEVICE_ZTE_AURORA = "elden";
	public static final String MANUFACTURER_HTC = "HTC";
	public static final String MANUFACTURER_LG = "lge";

	public static final String MANUFACTURER_MOTOROLA = "motorola";

	public static final String DEVICE_LG_MS870 = "l1m";
	public static final String DEVICE_LG_MOTION_4G = "l0";
	public static final String DEVICE_LG_OPTIMUS2X_P990 = "p990";
	public static final String DEVICE_LG_OPTIMUS2X_P999 = "p999";
	public static final String DEVICE_LG_OPTIMUS_LTE = "lgp930";
	public static final String DEVICE_COOLPAD_QUATTRO = "CP5860E";
	public static final String DEVICE_MOTOROLA_DEFY = "umts_jordan";
	public static final String MANUFACTURER_SAMSUNG = "samsung";
	public static final String MANUFACTURER_DELL = "Dell Inc.";
	public static final String MANUFACTURER_SEMC = "Sony Ericsson";
	public static final String MANUFACTURER_ZTE = "zte";

	public static final String DEVICE_SAMSUNG_ACE = "GT-S5830M";
	public static final String DEVICE_SAMSUNG_GIO = "GT-S5660M";
	public static final String DEVICE_SAMSUNG_GALAXY_S = "GT-I9000M";
	public static final String DEVICE_SAMSUNG_GALAXY_S3_MINI = "golden";

	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L = "GT-P1000L";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M = "GT-P1000M";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB = "GT-P1000";
	public static final String DEVICE_SAMSUNG_GALAXY_S_EUROPE = "GT-I9000";
	public static final String DEVICE_SAMSUNG_GALAXY_S_ROGERS = "SGH-I896";
	public static final String DEVICE_SAMSUNG_INFUSE = "SGH-I997";

	public static final String DEVICE_SAMSUNG_GALAXY_S2_PREFIX = "GT-I9100";
	public static final String DEVICE_SAMSUNG_GALAXY_NEXUS_VZW = "toro";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_NOTE10VZW = "p4noteltevzw";
	public static final String DEVICE_SAMSUNG_TAB8_2013 = "lt01wifi";

	// allow streaming using front cam
	public static boolean allowSamsungFrontCamForStreaming = false;

	private static final String DEVICE_DELL_STREAK = "qsd8250_surf";

	private static final String MOTOROLA_FRONT_FACING_CAMERA = "com.motorola.hardware.frontcamera.FrontCamera";
	private static final String HTC_FRONT_FACING_CAMERA = "android.hardware.HtcFrontFacingCamera";
	private static final String SAMSUNG_FRONT_FACING_CAMERA = "com.sec.android.seccamera.SecCamera";

	/**
	 * Passed to hasFrontCamera; they change the result only on the pre-Gingerbread vendor
	 * branches.
	 */
	public static final int CAPABILITY_TAKE_PICTURE = 0;
	public static final int CAPABILITY_VIDEO_STREAM = 1;
	public static final int CAPABILITY_VIDEO_FILE = 2;
	public static final int CAPABILITY_TAKE_PICTURE_JPEG = 3;

	/**
	 * Values returned by isUseOpenGLVideOut, which only ever picks HW_SURFACE, OPEN_GL_20 or
	 * CANVAS.
	 */
	public static final int VIDEO_OUT_IMPL_CANVAS = 0;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_10 = 1;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_20 = 2;
	public static final int VIDEO_OUT_HW_SURFACE = 3;
	public static final int VIDEO_OUT_STAGEFRIGHT = 4;

	/**
	 * Returns false for three manufacturers, matched case-insensitively, and true on every other
	 * device.
	 */
	public static boolean isCameraAppEnabledInCall() {

		if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG)
				|| Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_LG)
				|| Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SEMC))
			return false;

		return true;
	}

	/**
	 * Returns 1 or 2. From Gingerbread on, the first front-facing camera decides: sensor
	 * orientation 0 or 180 gives 1, and 90 or 270 gives 2. If there is no front camera, or on the
	 * one early-exit device, the default is 2. Below Gingerbread only the listed models give 1.
	 */
	public static int getFrontCameraOrientation() {
		android.util.Log.d(LOG_TAG, "getFrontCameraOrientation: SDK_INT="
				+ Build.VERSION.SDK_INT);
		int result = 2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// if HTC EVO, then return landscape
			if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)
					&& DEVICE_HTC_EVO.equalsIgnoreCase(Build.DEVICE)) {
				return result;
			}

			// The scan runs from index 0, so the lowest-index front camera decides, while
			// openCamera and getCameraInfo pick the highest-index one.
			int camCount = Camera.getNumberOfCameras();
			android.util.Log.d(LOG_TAG,
					"getFrontCameraOrientation: camCount=" + camCount);
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int camIndex = 0; camIndex < camCount; camIndex++) {
				Camera.getCameraInfo(camIndex, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					android.util.Log.d(
							LOG_TAG,
							"getFrontCameraOrientation: front cam orientation: "
									+ cameraInfo.orientation);
					// check if orientation is landscape or portrait
					if (cameraInfo.orientation == 0
							|| cameraInfo.orientation == 180) {
						result = 1;
					} else {
						result = 2;
					}
					return result;
				}
			}
			android.util.Log.d(LOG_TAG,
					"getFrontCameraOrientation: return default landscape");
		} else {
			if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
				if (DEVICE_SAMSUNG_GALAXY_S.equalsIgnoreCase(Build.DEVICE)
						|| DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
						|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L
								.equals(Build.DEVICE)
						|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M
								.equals(Build.DEVICE)
						|| DEVICE_SAMSUNG_GALAXY_S_EUROPE
								.equals(Build.DEVICE)) {
					result = 1;
				}
			}
		}
		return result;
	}

	/**
	 * The checks run in order: the DeviceQuirks hardware-surface switch wins first, then OpenGL
	 * 2.0 unless the device is excluded, and canvas otherwise. The boolean argument does not
	 * affect the result.
	 */
	public static int isUseOpenGLVideOut(boolean isSharedBridgeTriggered) {
		int iResult;
		if (DeviceQuirks.isHwSurfaceEnabled())
			iResult = VIDEO_OUT_HW_SURFACE;
		else if (isOpenGLCapable()) {
			iResult = VIDEO_OUT_IMPL_OPEN_GL_20;
		} else {
			iResult = VIDEO_OUT_IMPL_CANVAS;
		}
		android.util.Log.d(LOG_TAG, "isUseOpenGLVideOut: result=" + iResult);
		return iResult;
	}

	/**
	 * Returns false only for two device codes of one manufacturer, where that manufacturer string
	 * is matched case-sensitively.
	 */
	private static boolean isOpenGLCapable() {
		if (Build.MANUFACTURER.equals(MANUFACTURER_HTC)
				&& (DEVICE_HTC_BUZZ.equalsIgnoreCase(Build.DEVICE) || DEVICE_HTC_LEGEND
						.equalsIgnoreCase(Build.DEVICE))) {
			return false;
		}
		return true;
	}

	/**
	 * True if front-facing camera exists on the device.
	 * 
	 * @param captureCapability
	 *            - one of the CAPABILITY_ values
	 */
	public static boolean hasFrontCamera(int captureCapability) {

		// Once set to true it is never reset, so on Gingerbread and later any front-facing index
		// makes the result true. If the scan throws, the result stays at whatever was found before
		// the exception.
		boolean isFrontCamEnabled = false;
		android.util.Log.d(LOG_TAG, "hasFrontCamera: device id="
				+ Build.DEVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				int camCount = Camera.getNumberOfCameras();
				android.util.Log.d(LOG_TAG,
						"hasFrontCamera: getNumberOfCameras=" + camCount);
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int camIndex = 0; camIndex < camCount; camIndex++) {
					Camera.getCameraInfo(camIndex, cameraInfo);
					android.util.Log.d(LOG_TAG, "hasFrontCamera: cam index="
							+ camIndex + ", facing=" + cameraInfo.facing
							+ ", orientation=" + cameraInfo.orientation);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						isFrontCamEnabled = true;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			// Below Gingerbread each manufacturer has its own rule, and unlisted manufacturers
			// stay false.
			if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
				// on HTC, look up the front camera class, except on some
				// specific devices
				if (!DEVICE_HTC_SPADE.equalsIgnoreCase(Build.DEVICE)
						&& !DEVICE_HTC_BUZZ.equalsIgnoreCase(Build.DEVICE)
						&& !DEVICE_HTC_DESIRE.equalsIgnoreCase(Build.DEVICE)) {
					try {
						Class.forName(HTC_FRONT_FACING_CAMERA);
						isFrontCamEnabled = true;
					} catch (ClassNotFoundException cnfe) {
					}
				}
			} else if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
				if (!DEVICE_SAMSUNG_GALAXY_S_ROGERS
						.equalsIgnoreCase(Build.DEVICE)) {

					// For CAPABILITY_TAKE_PICTURE_JPEG neither branch runs, so these devices
					// report no front camera for that capability.
					if (captureCapability == CAPABILITY_TAKE_PICTURE
							|| captureCapability == CAPABILITY_VIDEO_FILE) {
						// only these Samsung models report a front camera
						if (DEVICE_SAMSUNG_GALAXY_S.equalsIgnoreCase(Build.DEVICE)
								|| DEVICE_SAMSUNG_GALAXY_S_EUROPE
										.equalsIgnoreCase(Build.DEVICE)
								|| DEVICE_SAMSUNG_GALAXY_TAB
										.equalsIgnoreCase(Build.DEVICE)
								|| DEVICE_SAMSUNG_INFUSE.equals(Build.DEVICE)
								|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M
										.equals(Build.DEVICE)
								|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L
										.equals(Build.DEVICE)) {
							isFrontCamEnabled = true;
						}
					} else if (captureCapability == CAPABILITY_VIDEO_STREAM) {
						// This reads the public flag at call time, so it has to be set before this
						// method runs.
						isFrontCamEnabled = allowSamsungFrontCamForStreaming;
					}
				}
			} else if (MANUFACTURER_DELL.equalsIgnoreCase(Build.MANUFACTURER)) {
				// Every capability except JPEG capture is allowed here, and only for the one
				// device code.
				if (captureCapability != CAPABILITY_TAKE_PICTURE_JPEG) {
					if (DEVICE_DELL_STREAK
							.equalsIgnoreCase(Build.DEVICE)) {
						isFrontCamEnabled = true;
					}
				}
			} else if (MANUFACTURER_MOTOROLA.equalsIgnoreCase(Build.MANUFACTURER)) {

				isFrontCamEnabled = hasCameraMotorola();
			} else if (MANUFACTURER_LG.equalsIgnoreCase(Build.MANUFACTURER)) {

				if (Build.DEVICE.equalsIgnoreCase(DEVICE_LG_OPTIMUS2X_P990)) {
					isFrontCamEnabled = true;
				} else if (Build.DEVICE
						.equalsIgnoreCase(DEVICE_LG_OPTIMUS2X_P999)) {
					isFrontCamEnabled = true;
				}
			}
		}

		android.util.Log.d(LOG_TAG, "manufacturer: "
				+ Build.MANUFACTURER);
		android.util.Log.d(LOG_TAG, "device: "
				+ Build.DEVICE);
		android.util.Log.d(LOG_TAG, "SDK: " + Build.VERSION.SDK_INT);
		android.util.Log.d(LOG_TAG, "hasFrontCamera: "
				+ isFrontCamEnabled);
		android.util.Log.d(LOG_TAG, "board: " + Build.BOARD);

		return isFrontCamEnabled;
	}

	/**
	 * It returns null when opening throws, and also below Gingerbread on manufacturers without a
	 * branch. A front request on Gingerbread or later with no front-facing camera falls back to
	 * the default camera instead of null.
	 */
	public static Camera openCamera(boolean camFacingFront) {
		Camera camera = null;
		try {
			if (camFacingFront) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					int cameraIndex = Camera.getNumberOfCameras();
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					// The loop counts down, so the highest-index front camera is opened, which
					// matches the camera getCameraInfo later reports for orientation.
					for (int camIndex = cameraIndex - 1; camIndex > -1; camIndex--) {
						Camera.getCameraInfo(camIndex, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							return Camera.open(camIndex);
						}
					}
					android.util.Log.d(LOG_TAG,
							"openCamera: no front camera found, return default camera");
					return Camera.open();
				}
				if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
					camera = openFrontCameraHtc(camFacingFront);
				} else if (MANUFACTURER_SAMSUNG
						.equalsIgnoreCase(Build.MANUFACTURER)) {
					// The default camera is opened and then switched through a vendor parameter.
					// If open throws, the catch below leaves camera null.
					camera = Camera.open();
					Camera.Parameters params = camera.getParameters();
					params.set("camera-id", "2");
					camera.setParameters(params);
				} else if (MANUFACTURER_DELL
						.equalsIgnoreCase(Build.MANUFACTURER)) {
					camera = openFrontCameraDell();
				} else if (MANUFACTURER_MOTOROLA
						.equalsIgnoreCase(Build.MANUFACTURER)) {
					camera = openFrontCameraMotorola();
				} else if (MANUFACTURER_LG.equalsIgnoreCase(Build.MANUFACTURER)) {
					camera = Camera.open();
					Camera.Parameters params = camera.getParameters();
					params.set("camera-sensor", 1);
					camera.setParameters(params);
				}
			} else {
				camera = Camera.open();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return camera;
	}

	/**
	 * This loads the vendor class by name and invokes its first declared method with no arguments,
	 * passing the class object as the receiver. That only works if the method is static and takes
	 * no parameters; any failure is caught, and null is returned.
	 */
	private static Camera openFrontCameraHtc(boolean camFacingFront) {
		Camera camera = null;
		try {
			Class<?> frontFacingCameraClass = Class
					.forName(HTC_FRONT_FACING_CAMERA);
			Method[] methods = frontFacingCameraClass.getDeclaredMethods();
			if (methods.length > 0) {
				Method method = methods[0];
				android.util.Log
						.d(LOG_TAG, "Invoking method: " + method);
				camera = (Camera) method.invoke(frontFacingCameraClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	/**
	 * This checks whether android.hardware.Camera declares both getCustomParameters and
	 * setCustomParameters. It returns true only when both are present, and false on any reflection
	 * exception.
	 */
	private static boolean hasCameraMotorola() {
		boolean result = false;
		try {
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Method getCustomParametersM = null;
			Method setCustomParametersM = null;

			final Method[] arrayOfMethod = cameraClass.getDeclaredMethods();

			for (final Method method : arrayOfMethod) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParametersM = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParametersM = method;
				}
			}
			// if both method are existing, this camera supported
			result = (getCustomParametersM != null)
					&& (setCustomParametersM != null);
		} catch (Exception localException) {
		}
		return result;
	}

	private static Camera openFrontCameraMotorola() {
		// This open sits outside the try, so a failure here propagates to openCamera's catch.
		// Later failures are caught, and the plain default camera is still returned.
		Camera camera = Camera.open();
		try {
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Method setCustomParametersM = null;
			Method getCustomParametersM = null;

			final Method[] arrayOfMethod = cameraClass.getDeclaredMethods();
			for (final Method method : arrayOfMethod) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParametersM = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParametersM = method;
				}
			}

			// If either method was not found, its variable is null and the call throws, which the
			// catch below absorbs.
			Camera.Parameters customParameters = (Camera.Parameters) getCustomParametersM
					.invoke(camera, (Object[]) null);
			customParameters.set("camera-sensor", "1");
			setCustomParametersM.invoke(camera, customParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	/**
	 * This opens the default camera and then calls a public Camera method DualCameraSwitch(int)
	 * with 1. If that method is missing, the exception is caught and the unswitched camera is
	 * returned.
	 */
	private static Camera openFrontCameraDell() {
		Camera camera = null;
		try {
			camera = Camera.open();
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			cameraClass.getDeclaredMethods();
			Method method = cameraClass.getMethod("DualCameraSwitch",
					new Class[] { Integer.TYPE });
			android.util.Log.d(LOG_TAG, "openCamera: method="
					+ camera);
			method.invoke(camera, new Object[] { 1 });
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	private static void setDisplayOrientation(Camera camera, int iRotation) {
		try {
			android.util.Log.d(LOG_TAG,
					"setDisplayOrientation: mode=" + iRotation);
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Method method = cameraClass.getMethod("setDisplayOrientation",
					new Class[] { Integer.TYPE });
			method.invoke(camera, new Object[] { iRotation });
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
		}
	}

	private static void setShootingMode(Camera camera, int mode) {
		try {
			android.util.Log.d(LOG_TAG, "setShootingMode: mode="
					+ mode);
			Class<?> cameraClass = Class.forName(SAMSUNG_FRONT_FACING_CAMERA);
			Method method = cameraClass.getMethod("setShootingMode",
					new Class[] { Integer.TYPE });
			method.invoke(camera, new Object[] { mode });
			method = cameraClass.getMethod("setDefaultIMEI",
					new Class[] { Integer.TYPE });
			method.invoke(camera, new Object[] { 0 });
			for (Method method2 : cameraClass.getMethods()) {

			}
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
		}
	}

	/**
	 * Listed models get the vendor "rotation" key set to 90, and all others get "orientation" set
	 * to "portrait". Callers must still apply params to the camera themselves.
	 */
	public static void setCameraPortraitParameter(Camera.Parameters params) {
		if (DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_S.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_S_EUROPE.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE)) {
			// these models get the picture rotated 90 degrees to become
			// portrait
			params.set("rotation", "90");
		} else {
			params.set("orientation", "portrait");
		}
	}

	public static boolean hasBuggyPixelOnLeftOfCamera() {
		return DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE);
	}

	/**
	 * This is true only when the API level is exactly FROYO and the device is the one tablet
	 * variant, so later OS updates on the same model return false.
	 */
	public static boolean forceTakePhotoToBeLandscape() {

		return Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO
				&& DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE);
	}

	/**
	 * This is an exact device match, case-insensitive. Every other device gets 640x480.
	 */
	public static int[] getFrontCameraPreviewResolution() {
		if (DEVICE_HTC_MECHA.equalsIgnoreCase(Build.DEVICE)) {
			return PREVIEW_RES_MECHA;
		} else
			return PREVIEW_RES_DEFAULT;
	}

	/**
	 * Sets the correct camera orientation.
	 * 
	 * @param activity
	 * @param isFrontCam
	 * @param camera
	 *            the camera
	 * @return the rotation in degrees
	 */
	public static int setCameraDisplayOrientation(Activity activity,
			boolean isFrontCam, Camera camera) {
		// A null activity skips all work and returns 0, leaving the camera's display orientation
		// untouched.
		int cameraRotationOffset = 0;
		if (activity != null) {
			int rotation = activity.getWindowManager().getDefaultDisplay()
					.getRotation();
			cameraRotationOffset = setCameraDisplayOrientation(rotation,
					isFrontCam, camera);
		}
		return cameraRotationOffset;
	}

	/**
	 * The scan runs from the highest index down and returns the shared CameraInfo filled for the
	 * first match. It returns null when no camera faces the requested way.
	 */
	private static Camera.CameraInfo getCameraInfo(boolean isFrontCam) {
		int camCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIndex = camCount - 1; camIndex > -1; camIndex--) {
			Camera.getCameraInfo(camIndex, cameraInfo);
			if (isFrontCam
					&& cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return cameraInfo;
			} else if (!isFrontCam
					&& cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return cameraInfo;
			}
		}
		return null;
	}

	/**
	 * Sets the correct camera orientation.
	 * 
	 * @param activityRotation
	 *            one of Surface.ROTATION_0 (0), ROTATION_90, ROTATION_180,
	 *            or ROTATION_270
	 * @param isFrontCam
	 * @param camera
	 *            the camera
	 * @return the rotation in degrees
	 */
	public static int setCameraDisplayOrientation(int activityRotation,
			boolean isFrontCam, Camera camera) {
		// A null camera returns 0. If getCameraInfo returns null, the dereference below throws,
		// the catch swallows it, and the offset stays 0.
		int cameraRotationOffset = 0;
		if (camera != null) {
			try {
				Camera.CameraInfo cameraInfo = getCameraInfo(isFrontCam);
				int degrees = 0;
				// Any value outside the four Surface constants leaves degrees at 0.
				switch (activityRotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				}

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// Example for a front camera: sensor 270 and ROTATION_0 give (270+0)%360=270,
					// then (360-270)%360=90, so the preview is set to 90.
					cameraRotationOffset = (cameraInfo.orientation + degrees)
							% 360;
					// make sure offset is between 0 and 360
					cameraRotationOffset = (360 - cameraRotationOffset) % 360;
				} else { // back-facing
					// Example for a back camera: sensor 90 and ROTATION_90 give (90-90+360)%360=0.
					// Adding 360 keeps the value non-negative when degrees exceeds the sensor
					// angle.
					cameraRotationOffset = (cameraInfo.orientation - degrees + 360) % 360;
				}
				// This override runs after the calculation, so for this model in natural rotation
				// 90 is used regardless of the sensor.
				if (DEVICE_SAMSUNG_GIO.equalsIgnoreCase(Build.DEVICE)
						&& degrees == 0) {
					cameraRotationOffset = 90; // portrait
				}
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: setDisplayOrientation: isFrontCam="
								+ isFrontCam + ", cameraRotation="
								+ cameraRotationOffset + ", degrees="
								+ degrees + ", sensorOrientation="
								+ cameraInfo.orientation + ", sensorFacing="
								+ cameraInfo.facing + ", activityRotation="
								+ activityRotation);
				camera.setDisplayOrientation(cameraRotationOffset);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// This runs after setDisplayOrientation, so the camera gets the unmirrored value and
			// the caller gets the mirrored one. In the example above, 90 is applied and
			// (360-90)%360=270 is returned.
			if (isFrontCam) {
				// mirror, keeping the offset between 0 and 360
				cameraRotationOffset = (360 - cameraRotationOffset) % 360;
			}
		}
		return cameraRotationOffset;
	}

	/**
	 * It does nothing below Gingerbread. Values are Camera API fps ranges scaled by 1000, for
	 * example 30000 for 30 fps.
	 */
	public static void applyFrameRateSettings(Camera.Parameters cameraParams) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			List<int[]> supportedFpsRanges = cameraParams
					.getSupportedPreviewFpsRange();
			int[] bestRange = null;
			int highestMin = 0; // keep the range with the highest min value
			for (int[] range : supportedFpsRanges) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: supported range: " + range[0] + " - "
								+ range[1]);
				// The first range is always taken, since highestMin starts at 0, and a later one
				// replaces it only with a strictly higher minimum. For example, ranges
				// [7000,30000], [15000,15000] and [30000,30000] give [30000,30000], and on ties
				// the earlier range is kept.
				if (highestMin == 0 || range[0] > highestMin) {
					highestMin = range[0];
					bestRange = range;
				}
			}
			if (bestRange != null) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: set FPS range to: " + bestRange[0]
								+ " - " + bestRange[1]);
				cameraParams.setPreviewFpsRange(bestRange[0], bestRange[1]);
			}
			// now set frame-rate to the highest supported value
			List<Integer> supportedFrameRates = cameraParams
					.getSupportedPreviewFrameRates();
			int highestFrameRate = 0;
			for (Integer frameRate : supportedFrameRates) {
				if (frameRate > highestFrameRate) {
					highestFrameRate = frameRate;
				}
			}
			if (highestFrameRate > 0) {
				cameraParams.setPreviewFrameRate(highestFrameRate);
			}
			if (DEVICE_SAMSUNG_GALAXY_NEXUS_VZW.equals(Build.DEVICE)) {
				// turn on posterize mode and stabilization
				cameraParams.set("effect", "posterize");
				cameraParams.set("video-stabilization", "true");
			}

			// These per-device ranges run after the general choice, so they override the range
			// picked above.
			if ((DEVICE_HTC_ONE_X.equals(Build.DEVICE))) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: forcing FPS range to 25000 30000");
				cameraParams.setPreviewFpsRange(25000, 30000);
			} else if (DEVICE_HTC_ONE.equals(Build.DEVICE)) {
				cameraParams.setPreviewFpsRange(200000, 200000);
			} else if (DEVICE_SAMSUNG_GALAXY_S3_MINI.equals(Build.DEVICE)) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: forcing FPS range to 30000 - 30000");
				cameraParams.setPreviewFpsRange(30000, 30000);
			} else if (DEVICE_SAMSUNG_TAB8_2013.equalsIgnoreCase(Build.DEVICE)) {
				cameraParams.setPreviewFpsRange(30000, 30000);
			}

			// This is a prefix match, so every model code that starts with the constant gets the
			// parameter.
			if (Build.DEVICE.startsWith(DEVICE_SAMSUNG_GALAXY_S2_PREFIX)) {
				cameraParams.set("cam_mode", "1");
			}
		}
	}
}
