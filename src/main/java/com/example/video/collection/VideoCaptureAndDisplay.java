/*
 * Streams live video both ways: camera preview frames are throttled to about 15 per second,
 * cropped and rotated from NV21 into I420, encoded with `_vpx` and handed to `_transfer`, while a
 * display thread polls `_transfer` for incoming encoded frames, decodes them and draws them
 * through a `GLSurfaceView` renderer. One of three start methods fixes the mode through
 * `_enableVideoCapture` and `_enableVideoDisplay`, reads the screen orientation, opens the camera,
 * attaches the views and builds the codec, converter and transfer objects. The camera preview
 * itself begins only when the local `SurfaceView`'s surface is created and `_startVideo` is
 * already set. `_inMainVideoMode` records which frame holds which view, and pause, resume, swap
 * and stop all rely on it to remove and re-add the right views. Camera switching and rotation tear
 * down and rebuild the camera and encoder in a fixed order.
 */
package com.example.video.collection;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Public entry point holding all capture, encode, transfer, decode and display state; the start
 * methods return 0 on success, 2 when video is already running and 3 when no usable camera or
 * preview size is found.
 */
public class VideoCaptureAndDisplay {
	private Context _ctx = null;
	private RelativeLayout _bigVideoFrame = null; // set the big video frame for video display
	private RelativeLayout _smallVideoFrame = null; // set the small video
													// frame for video display
	private SurfaceView _localSfv = null;
	private SurfaceHolder _localSfh = null;

	/**
	 * Set only at the end of a successful start method and cleared first in stopVideo; most public
	 * methods and the surface callbacks do nothing while it is false.
	 */
	private boolean _startVideo = false;

	/**
	 * Encoder frame size: the crop size, swapped for portrait and reverse portrait, e.g. a 640x480
	 * crop in portrait gives 480x640.
	 */
	private int _videoOutWidth;
	private int _videoOutHeight;
	/**
	 * Requested crop size; openCameraAndGetSettings accepts only preview sizes at least this wide
	 * and this tall, so the centered crop always fits inside the preview.
	 */
	private int _captureCroppedWidth;
	private int _captureCroppedHeight;
	/**
	 * Defaults only; each start method that captures overwrites both before the encoder is built.
	 */
	private int _captureBitRate = 280;
	private int _captureFps = 15; // FPS

	/**
	 * Camera preview size chosen by openCameraAndGetSettings; the NV21 buffers and the crop
	 * offsets are derived from it.
	 */
	private int _previewWidth = 0;
	private int _previewHeight = 0;
	/**
	 * Preview size turned to match the screen orientation; reported through onPreviewUISizeReset
	 * and getPreviewUISize.
	 */
	int _previewUIWidth = 0;
	int _previewUIHeight = 0;
	/**
	 * Preview fps range in the camera API's thousandths of a frame per second.
	 */
	private int[] _fpsRange = new int[2];
	private Camera _camera = null;
	private boolean _cameraFacingFront = false;

	/**
	 * Four NV21 buffers of width*height*3/2 bytes each that the camera fills in turn, e.g. 460800
	 * bytes each for a 640x480 preview.
	 */
	private byte[] _previewFrameBuf1 = null;
	private byte[] _previewFrameBuf2 = null;
	private byte[] _previewFrameBuf3 = null;
	private byte[] _previewFrameBuf4 = null;

	/**
	 * Frame number passed to both Encode and SendEncodedFrame; reset to 0 whenever the capture
	 * pipeline is built.
	 */
	private int _sendingFrameNum = 0;

	VpxJni _vpx = null;
	private LibyuvJni _yuv = null;
	WebrtcVp8RtpJni _transfer = null;
	
	// preview frames are throttled to about 15 per second
	private long nextGetPreviewFrame = 0;
	/**
	 * Counts accepted frames so that every third interval gets a small correction;
	 * minFrameInterval is 1000/15, which integer division makes 66 ms.
	 */
	private long nextGetTimeAddCount = 0;
	private final long minFrameInterval = 1000 / 15;

	// video display
	GLSurfaceView gl_surfaceView;
	VideoRendererGui render;
	private static final String TAG = "VideoModule";
	/**
	 * Fixed-size target for the cropped, rotated I420 frame; its full length is passed to Encode
	 * whatever the crop size is.
	 */
	private byte[] _i420 = new byte[3840000];
	private byte[] _vpxData = new byte[409600];
	/**
	 * Loop flag of the display thread: set before the thread starts and cleared by
	 * stopVideoDisplay before the join.
	 */
	boolean _threadDisplayRun = false;
	private Thread _displayThread = null;

	/**
	 * Single-element arrays act as output parameters for GetEncodedFrame and Decode, and are read
	 * back after each call.
	 */
	byte[] _remoteEncodedFrame = new byte[409600];
	int[] _remoteEncodedFrameSize = new int[1];
	byte[] _remoteDecodedFrame = new byte[3840000];
	int[] _decodedWidth = new int[1];
	int[] _decodedHeight = new int[1];
	/**
	 * Last decoded remote size; the display thread sets it to 0 on start, so the first decoded
	 * frame always triggers onRemoteVideoSizeReset.
	 */
	int _remoteVideoWidth = 0;
	int _remoteVideoHeight = 0;

	/**
	 * True while the local preview sits in the small frame and the remote GL view sits in the big
	 * one; false after a swap.
	 */
	private boolean _inMainVideoMode = true;

	// UIOrientation
	public static final int kUIOrientationPortrait = 0;
	/**
	 * Values of _UIOrientation, mapped from the display's Surface.ROTATION_* value in
	 * getOrientationAndVideoOutSize.
	 */
	public static final int kUIOrientationLandscape = 1;
	public static final int kUIOrientationReversePortrait = 2;
	public static final int kUIOrientationReverseLandscape = 3;
	private int _UIOrientation = kUIOrientationPortrait;

	VideoEventCallback _eventCallback = null;

	boolean _enableVideoCapture = false;
	private boolean _enableVideoDisplay = false;
	/**
	 * RTP payload type of the video; in display-only mode the keep-alive packet carries 127 minus
	 * this value.
	 */
	int _vp8RTPPayloadType = 0;

	/**
	 * While true, preview frames are still received but go straight back to the camera without
	 * being converted, encoded or sent.
	 */
	private boolean _suspendVideoSendOut = false;

	/**
	 * Only stores the context and callback; no camera, view or native object is created until a
	 * start method runs.
	 */
	public VideoCaptureAndDisplay(Context context, VideoEventCallback callback) {
		_ctx = context;
		_eventCallback = callback;
	}

	/**
	 * Capture-and-send mode with no remote display: the local preview fills the small frame, and
	 * no decoder or display thread is created.
	 */
	public int startVideoCaptureOnly(RelativeLayout smallVideoFrame, boolean useFrontCamera, int captureCroppedWidth,
			int captureCroppedHeight, int captureBitRate, int captureFPS, String jabberID, int sendPortNum,
			int vp8RTPPayloadType, int localRTPPortNum, boolean useInit2) {

		if (_startVideo) {
			return 2;
		}
		_vp8RTPPayloadType = vp8RTPPayloadType;

		_enableVideoCapture = true;
		_enableVideoDisplay = false;

		_captureCroppedWidth = captureCroppedWidth;
		_captureCroppedHeight = captureCroppedHeight;
		// Must run before the camera is opened, because openCameraAndGetSettings reads
		// _UIOrientation and createVideoEncoder reads the output size set here.
		getOrientationAndVideoOutSize();

		_captureBitRate = captureBitRate;
		_captureFps = captureFPS;

		_smallVideoFrame = smallVideoFrame;
		// On failure this returns 3 before any view or native object is created, and _startVideo
		// stays false.
		if (!openCameraAndGetSettings(_captureCroppedWidth, _captureCroppedHeight, useFrontCamera)) {
			return 3;
		}

		// Create the local preview SurfaceView and register its holder callback.
		_inMainVideoMode = true;
		// The preview starts only after this view's surface exists, through
		// LocalSfvCallback.surfaceCreated, not directly from this method.
		_localSfv = new SurfaceView(_ctx);
		_localSfh = _localSfv.getHolder();
		_localSfh.addCallback(new LocalSfvCallback());

		RelativeLayout.LayoutParams smallVideoFrameLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_smallVideoFrame.addView(_localSfv, smallVideoFrameLayout);

		Log.d(TAG, "local surface view created!");

		_suspendVideoSendOut = false;
		// The receive port is passed as 0 because nothing is received in this mode.
		startCaptureAndDisplay(_captureBitRate, _captureFps, jabberID, sendPortNum, 0, vp8RTPPayloadType, localRTPPortNum, useInit2);
		_startVideo = true;

		if (_eventCallback != null) {
			// The preview UI size is reported on a separate thread, so the callback never runs on
			// the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					_eventCallback.onPreviewUISizeReset(_previewUIWidth, _previewUIHeight);
				}
			}).start();
		}

		return 0;
	}

	/**
	 * Receive-and-display mode: no camera is opened, the GL view fills the big frame, and the
	 * encoder is skipped because _enableVideoCapture is false.
	 */
	public int startVideoDisplayOnly(RelativeLayout bigVideoFrame, String jabberID, int sendPortNum, int recvPortNum,
			int vp8RTPPayloadType, boolean useInit2) {

		if (_startVideo) {
			return 2;
		}
		_vp8RTPPayloadType = vp8RTPPayloadType;

		_enableVideoCapture = false;
		_enableVideoDisplay = true;

		_bigVideoFrame = bigVideoFrame;

		_inMainVideoMode = true;
		gl_surfaceView = new GLSurfaceView(_ctx);
		render = new VideoRendererGui(gl_surfaceView, _ctx);
		RelativeLayout.LayoutParams surfaceViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_bigVideoFrame.addView(gl_surfaceView, surfaceViewLayout);

		// Bitrate, fps and local RTP port are passed as 0; they feed only the encoder, which is
		// not created in this mode.
		startCaptureAndDisplay(0, 0, jabberID, sendPortNum, recvPortNum, vp8RTPPayloadType, 0, useInit2);
		_startVideo = true;

		return 0;
	}

	/**
	 * Full two-way mode: the local preview goes in the small frame over the remote GL view in the
	 * big frame.
	 */
	public int startVideo(RelativeLayout smallVideoFrame, RelativeLayout bigVideoFrame, boolean useFrontCamera,
			int captureCroppedWidth, int captureCroppedHeight, int captureBitRate, int captureFPS, String jabberID,
			int sendPortNum, int recvPortNum, int vp8RTPPayloadType, int localRTPPortNum, boolean useInit2) {

		if (_startVideo) {
			return 2;
		}
		_vp8RTPPayloadType = vp8RTPPayloadType;

		_enableVideoCapture = true;
		_enableVideoDisplay = true;

		_captureCroppedWidth = captureCroppedWidth;
		_captureCroppedHeight = captureCroppedHeight;
		getOrientationAndVideoOutSize();

		_captureBitRate = captureBitRate;
		_captureFps = captureFPS;

		_smallVideoFrame = smallVideoFrame;
		_bigVideoFrame = bigVideoFrame;
		if (!openCameraAndGetSettings(_captureCroppedWidth, _captureCroppedHeight, useFrontCamera)) {
			return 3;
		}

		// Create the local preview SurfaceView and register its holder callback.
		_inMainVideoMode = true;
		_localSfv = new SurfaceView(_ctx);
		_localSfh = _localSfv.getHolder();
		_localSfh.addCallback(new LocalSfvCallback());

		RelativeLayout.LayoutParams smallVideoFrameLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		gl_surfaceView = new GLSurfaceView(_ctx);
		render = new VideoRendererGui(gl_surfaceView, _ctx);
		RelativeLayout.LayoutParams bigVideoFrameLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// A media-overlay surface is drawn above ordinary surface views, so the small local
		// preview stays visible on top of the big GL surface.
		_localSfv.setZOrderMediaOverlay(true);
		_bigVideoFrame.addView(gl_surfaceView, bigVideoFrameLayout);
		_smallVideoFrame.addView(_localSfv, smallVideoFrameLayout);

		Log.d(TAG, "local surface view created!");

		_suspendVideoSendOut = false;
		startCaptureAndDisplay(_captureBitRate, _captureFps, jabberID, sendPortNum, recvPortNum, vp8RTPPayloadType,
				localRTPPortNum, useInit2);
		_startVideo = true;

		if (_eventCallback != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					_eventCallback.onPreviewUISizeReset(_previewUIWidth, _previewUIHeight);
				}
			}).start();
		}

		return 0;
	}

	/**
	 * Stops the pipeline before releasing the camera, then removes each view from the frame that
	 * _inMainVideoMode says holds it.
	 */
	public void stopVideo() {

		if (_startVideo) {
			_startVideo = false;
			stopCaptureAndDisplay();
			if (_enableVideoCapture) {
				releaseCamera();
			}
			if (_inMainVideoMode) {
				if (_enableVideoCapture) {
					_smallVideoFrame.removeView(_localSfv);
				}
				if (_enableVideoDisplay) {
					_bigVideoFrame.removeView(gl_surfaceView);
				}
			} else {
				if (_enableVideoCapture) {
					_bigVideoFrame.removeView(_localSfv);
				}
				if (_enableVideoDisplay) {
					_smallVideoFrame.removeView(gl_surfaceView);
				}
			}
		}
	}

	/**
	 * Stops the display thread and detaches the views, but keeps the camera, encoder, decoder and
	 * transfer alive for onActivityResume; when the detached local view's surface goes away,
	 * LocalSfvCallback.surfaceDestroyed runs.
	 */
	public void onActivityPause() {

		Log.d(TAG, "onActivityPause...");
		if (_startVideo) {
			if (_enableVideoDisplay) {
				stopVideoDisplay();
			}
			if (_inMainVideoMode) {
				if (_enableVideoCapture) {
					_smallVideoFrame.removeView(_localSfv);
				}
				if (_enableVideoDisplay) {
					_bigVideoFrame.removeView(gl_surfaceView);
				}
			} else {
				if (_enableVideoCapture) {
					_bigVideoFrame.removeView(_localSfv);
				}
				if (_enableVideoDisplay) {
					_smallVideoFrame.removeView(gl_surfaceView);
				}
			}
		}
	}

	/**
	 * Builds new views in place of the ones detached in onActivityPause and attaches them in the
	 * same arrangement; capture restarts from surfaceCreated and display from startVideoDisplay.
	 */
	public void onActivityResume() {

		Log.d(TAG, "onActivityResume...");
		if (_startVideo) {
			RelativeLayout.LayoutParams smallVideoFrameLayout = null;
			RelativeLayout.LayoutParams bigVideoFrameLayout = null;
			if (!_inMainVideoMode) {
				if (_enableVideoCapture) {
					_localSfv = new SurfaceView(_ctx);
					_localSfh = _localSfv.getHolder();
					_localSfh.addCallback(new LocalSfvCallback());
					bigVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				if (_enableVideoDisplay) {
					gl_surfaceView = new GLSurfaceView(_ctx);
					render = new VideoRendererGui(gl_surfaceView, _ctx);
					smallVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}

				// In swapped mode the GL view sits in the small frame, so it is the one raised as
				// a media overlay.
				if (_enableVideoCapture == true && _enableVideoDisplay == true) {
					gl_surfaceView.setZOrderMediaOverlay(true);
					Log.d(TAG, "Remote view set front!");
				}
				
				if (_enableVideoCapture) {
					_bigVideoFrame.addView(_localSfv, bigVideoFrameLayout);
				}
				if (_enableVideoDisplay) {
					_smallVideoFrame.addView(gl_surfaceView, smallVideoFrameLayout);
				}
			} else {
				// Main arrangement: local preview small and on top, GL view big, which matches the
				// start methods.
				if (_enableVideoCapture) {
					_localSfv = new SurfaceView(_ctx);
					_localSfh = _localSfv.getHolder();
					_localSfh.addCallback(new LocalSfvCallback());
					smallVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				if (_enableVideoDisplay) {
					gl_surfaceView = new GLSurfaceView(_ctx);
					render = new VideoRendererGui(gl_surfaceView, _ctx);
					bigVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}

				if (_enableVideoCapture == true && _enableVideoDisplay == true) {
					_localSfv.setZOrderMediaOverlay(true);
					Log.d(TAG, "Local view set front!");
				}

				if (_enableVideoDisplay) {
					_bigVideoFrame.addView(gl_surfaceView, bigVideoFrameLayout);
				}
				if (_enableVideoCapture) {
					_smallVideoFrame.addView(_localSfv, smallVideoFrameLayout);
				}
			}
			if (_enableVideoDisplay) {
				startVideoDisplay();
			}
		}
	}

	/**
	 * Needs both capture and display; the views are rebuilt rather than moved between frames, and
	 * the display thread is stopped first because it uses render and gl_surfaceView, which are
	 * replaced here.
	 */
	public void swapLocalViewAndRemoteView() {

		if (_startVideo && _enableVideoCapture == true && _enableVideoDisplay == true) {

			RelativeLayout.LayoutParams smallVideoFrameLayout = null;
			RelativeLayout.LayoutParams bigVideoFrameLayout = null;

			if (_inMainVideoMode) {
				_smallVideoFrame.removeView(_localSfv);
				stopVideoDisplay();
				_bigVideoFrame.removeView(gl_surfaceView);
				_inMainVideoMode = false;

				_localSfv = new SurfaceView(_ctx);
				_localSfh = _localSfv.getHolder();
				_localSfh.addCallback(new LocalSfvCallback());
				bigVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				gl_surfaceView = new GLSurfaceView(_ctx);
				render = new VideoRendererGui(gl_surfaceView, _ctx);
				smallVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				gl_surfaceView.setZOrderMediaOverlay(true);

				_bigVideoFrame.addView(_localSfv, bigVideoFrameLayout);
				_smallVideoFrame.addView(gl_surfaceView, smallVideoFrameLayout);

				startVideoDisplay();
			} else {
				stopVideoDisplay();
				_smallVideoFrame.removeView(gl_surfaceView);
				_bigVideoFrame.removeView(_localSfv);
				_inMainVideoMode = true;

				_localSfv = new SurfaceView(_ctx);
				_localSfh = _localSfv.getHolder();
				_localSfh.addCallback(new LocalSfvCallback());
				smallVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				gl_surfaceView = new GLSurfaceView(_ctx);
				render = new VideoRendererGui(gl_surfaceView, _ctx);
				bigVideoFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				_localSfv.setZOrderMediaOverlay(true);

				_bigVideoFrame.addView(gl_surfaceView, bigVideoFrameLayout);
				_smallVideoFrame.addView(_localSfv, smallVideoFrameLayout);

				startVideoDisplay();
			}
		}
	}

	/**
	 * Order matters: stop the preview, release the camera and the encoder, then open the opposite
	 * camera and rebuild the encoder with the unchanged output size; if the other camera can't be
	 * opened, capture and encoder stay stopped.
	 */
	public void toggleCamera() {

		if (_startVideo && _enableVideoCapture) {
			stopVideoCapture();
			releaseCamera();
			releaseVideoEncoder();

			if (openCameraAndGetSettings(_captureCroppedWidth, _captureCroppedHeight, !_cameraFacingFront)) {
				createVideoEncoder(_captureBitRate, _captureFps);
				startVideoCapture(_localSfh);
			}
		}
	}

	/**
	 * Same rebuild as toggleCamera on the same camera, but re-reads the orientation first, so the
	 * output size and the preview UI size are swapped to match the new rotation.
	 */
	public void restartVideoCaptureAfterUIRotate() {

		if (_startVideo && _enableVideoCapture) {
			stopVideoCapture();
			releaseCamera();
			releaseVideoEncoder();
			getOrientationAndVideoOutSize();

			if (openCameraAndGetSettings(_captureCroppedWidth, _captureCroppedHeight, _cameraFacingFront)) {
				createVideoEncoder(_captureBitRate, _captureFps);
				startVideoCapture(_localSfh);
			}
		}
	}

	/**
	 * Read by CameraPreviewCallback on each accepted frame, so it takes effect from the next frame
	 * on.
	 */
	public void suspendVideoSendOut(boolean suspend) {

		_suspendVideoSendOut = suspend;
	}

	/**
	 * Writes into index 0 of each caller array; both values are 0 until a camera has been opened.
	 */
	public void getPreviewUISize(int[] width, int[] height) {

		width[0] = _previewUIWidth;
		height[0] = _previewUIHeight;
	}

	/**
	 * Returns the index of the first camera facing front, or -1 if there is none.
	 */
	private int FindFrontCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	// Device can either in landscape, portrait, reversePortrait, or
	// reverseLandscape mode at mobile phone.
	private void getOrientationAndVideoOutSize() {

		Display display = ((WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			_UIOrientation = kUIOrientationPortrait;
			break;
		case Surface.ROTATION_90:
			_UIOrientation = kUIOrientationLandscape;
			break;
		case Surface.ROTATION_180:
			_UIOrientation = kUIOrientationReversePortrait;
			break;
		case Surface.ROTATION_270:
			_UIOrientation = kUIOrientationReverseLandscape;
			break;
		default:
			// assume portrait
			_UIOrientation = kUIOrientationPortrait;
		}

		switch (_UIOrientation) {
		case kUIOrientationPortrait:
			_videoOutWidth = _captureCroppedHeight;
			_videoOutHeight = _captureCroppedWidth;
			break;
		case kUIOrientationLandscape:
			_videoOutWidth = _captureCroppedWidth;
			_videoOutHeight = _captureCroppedHeight;
			break;
		case kUIOrientationReversePortrait:
			_videoOutWidth = _captureCroppedHeight;
			_videoOutHeight = _captureCroppedWidth;
			break;
		case kUIOrientationReverseLandscape:
			_videoOutWidth = _captureCroppedWidth;
			_videoOutHeight = _captureCroppedHeight;
			break;
		default:
			// assume portrait
			_videoOutWidth = _captureCroppedHeight;
			_videoOutHeight = _captureCroppedWidth;
		}
	}

	/**
	 * Returns the index of the first camera facing back, or -1 if there is none.
	 */
	private int FindBackCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Opens the requested camera, picks the preview size, sizes the frame buffers and applies
	 * preview size, NV21 format, fps range and focus mode; every failure path returns false and
	 * leaves _camera null.
	 */
	private boolean openCameraAndGetSettings(int captureCroppedWidth, int captureCroppedHeight, boolean useFrontCamera) {
		if (useFrontCamera) {
			int cameraId = FindFrontCamera();
			if (cameraId < 0) {
				return false;
			}
			try {
				_camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				Log.d(TAG, "Front camera open failed!");
				return false;
			}
			_cameraFacingFront = true;
			Log.d(TAG, "Front camera opened!");
		} else {
			int cameraId = FindBackCamera();
			if (cameraId < 0) {
				return false;
			}
			try {
				_camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				Log.d(TAG, "Back camera open failed!");
				return false;
			}
			_cameraFacingFront = false;
			Log.d(TAG, "Back camera opened!");
		}

		// The preview size is chosen by how close its pixel count is to the crop, among sizes at
		// least as wide and tall, e.g. for 640x480 (307200 pixels) 640x480 scores 0, 800x600
		// scores 172800 and 320x240 is rejected.
		int targetPixelNum = captureCroppedWidth * captureCroppedHeight;
		int minAbsDistPixelNum = Integer.MAX_VALUE;
		int targetPreviewWidth = captureCroppedWidth;
		int targetPreviewHeight = captureCroppedHeight;

		// get preferred preview size for captureCroppedWidth x
		// captureCroppedHeight
		Camera.Parameters parameters = null;
		try {
			parameters = _camera.getParameters();
		} catch (RuntimeException e) {
			Log.d(TAG, "Camera getParameters failed!");
			releaseCamera();
			return false;
		}
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		Camera.Size pairPreviewSize = null;
		for (int i = 0; i < previewSizes.size(); i++) {
			Camera.Size realSize = previewSizes.get(i);
			Log.d(TAG, "Supported previewSize width = " + realSize.width + " height = " + realSize.height);
			int curPixelNum = realSize.width * realSize.height;
			int absDistPixelNum;
			if (curPixelNum > targetPixelNum) {
				absDistPixelNum = curPixelNum - targetPixelNum;
			} else {
				absDistPixelNum = targetPixelNum - curPixelNum;
			}

			// The strict less-than keeps the earlier size on a tie; both branches below do the
			// same thing.
			if ((absDistPixelNum < minAbsDistPixelNum) && (realSize.width >= targetPreviewWidth)
					&& (realSize.height >= targetPreviewHeight)) {
				if (pairPreviewSize == null) {
					pairPreviewSize = realSize;
					minAbsDistPixelNum = absDistPixelNum;
				} else {
					pairPreviewSize = realSize;
					minAbsDistPixelNum = absDistPixelNum;
				}
			}
		}

		// No supported size is large enough for the crop, so the camera is released and the start
		// fails with 3.
		if (pairPreviewSize == null) {
			_camera.release();
			_camera = null;
			return false;
		}
		Log.d(TAG, "Chosen preview size: width = " + pairPreviewSize.width + ", height = " + pairPreviewSize.height);

		_previewWidth = pairPreviewSize.width;
		_previewHeight = pairPreviewSize.height;

		// Both facings use the same mapping: the portrait orientations swap the preview
		// dimensions, e.g. a 640x480 preview shows as 480x640.
		if (_cameraFacingFront) {

			switch (_UIOrientation) {
			case kUIOrientationPortrait:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
				break;
			case kUIOrientationLandscape:
				_previewUIWidth = _previewWidth;
				_previewUIHeight = _previewHeight;
				break;
			case kUIOrientationReversePortrait:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
				break;
			case kUIOrientationReverseLandscape:
				_previewUIWidth = _previewWidth;
				_previewUIHeight = _previewHeight;
				break;
			default:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
			}
		} else {
			switch (_UIOrientation) {
			case kUIOrientationPortrait:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
				break;
			case kUIOrientationLandscape:
				_previewUIWidth = _previewWidth;
				_previewUIHeight = _previewHeight;
				break;
			case kUIOrientationReversePortrait:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
				break;
			case kUIOrientationReverseLandscape:
				_previewUIWidth = _previewWidth;
				_previewUIHeight = _previewHeight;
				break;
			default:
				_previewUIWidth = _previewHeight;
				_previewUIHeight = _previewWidth;
			}
		}

		// The buffers are reallocated on every open because the chosen preview size may differ
		// between cameras or orientations.
		if (_previewFrameBuf1 != null) {
			_previewFrameBuf1 = null;
		}
		_previewFrameBuf1 = new byte[_previewWidth * _previewHeight * 3 / 2];
		if (_previewFrameBuf2 != null) {
			_previewFrameBuf2 = null;
		}
		_previewFrameBuf2 = new byte[_previewWidth * _previewHeight * 3 / 2];
		if (_previewFrameBuf3 != null) {
			_previewFrameBuf3 = null;
		}
		_previewFrameBuf3 = new byte[_previewWidth * _previewHeight * 3 / 2];
		if (_previewFrameBuf4 != null) {
			_previewFrameBuf4 = null;
		}
		_previewFrameBuf4 = new byte[_previewWidth * _previewHeight * 3 / 2];

		// choose the preview fps range
		List<int[]> fpsRange = parameters.getSupportedPreviewFpsRange();
		Log.d(TAG, "supportedPreviewFpsRanges num = " + fpsRange.size());
		// Starts from the first listed range; the loop then takes each later range whose minimum
		// is at least 15000, so the last such range wins, and the first range stays if none
		// qualifies.
		int[] minimumRange = new int[] { fpsRange.get(0)[0], fpsRange.get(0)[1] };
		for (int i = 0; i < fpsRange.size(); i++) {
			int[] range = fpsRange.get(i);
			Log.d(TAG, "Supported fps range: " + range[0] + " to " + range[1]);

			if (range[0] >= 15000) // prefer a range whose minimum is at least 15 fps
			{
				minimumRange = range;
			}
		}
		Log.d(TAG, "chosen fps:  " + minimumRange[0] + " to " + minimumRange[1]);
		_fpsRange[0] = minimumRange[0];
		_fpsRange[1] = minimumRange[1];

		// NV21 matches both the width*height*3/2 buffer size and the NV21ToI420 conversions in
		// CameraPreviewCallback.
		parameters.setPreviewSize(_previewWidth, _previewHeight);
		parameters.setPreviewFormat(ImageFormat.NV21);

		parameters.setPreviewFpsRange(_fpsRange[0], _fpsRange[1]);

		// get supported focus mode and check if continuous focus mode is
		// supported
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		// Continuous video focus is set only if the camera lists it; otherwise the default focus
		// mode is kept.
		for (int i = 0; i < supportedFocusModes.size(); i++) {
			if (supportedFocusModes.get(i).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				Log.d(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO set!");
				break;
			}
		}

		_camera.setParameters(parameters);
		return true;
	}

	/**
	 * Safe to call repeatedly, because _camera is nulled after release.
	 */
	private void releaseCamera() {
		if (_camera != null) {
			_camera.release();
			_camera = null;
		}
	}

	/**
	 * _vpx must exist before createVideoEncoder or createVideoDecoder, which call through it.
	 */
	private void createVideoCodecObj() {
		_vpx = new VpxJni(_ctx);
	}

	private void releaseVideoCodecObj() {
		_vpx = null;
	}

	/**
	 * Uses the rotated output size, not the preview size, so it must follow
	 * getOrientationAndVideoOutSize.
	 */
	private void createVideoEncoder(int captureBitRate, int captureFPS) {
		Log.d(TAG, "set vpx encoder width = " + _videoOutWidth + ", height = " + _videoOutHeight);
		_vpx.InitEncoder(_videoOutWidth, _videoOutHeight, captureBitRate, captureFPS);
	}

	private void releaseVideoEncoder() {
		_vpx.UninitEncoder();
	}

	private void createVideoDecoder() {
		_vpx.InitDecoder();
	}

	private void releaseVideoDecoder() {
		_vpx.UninitDecoder();
	}

	private void createImageConvertor() {
		_yuv = new LibyuvJni(_ctx);
	}

	private void releaseImageConvertor() {
		_yuv = null;
	}

	private void createVideoTransfer(String jabberID, int sendPortNum, int recvPortNum, int vp8RTPPayloadType,
			int localRTPPortNum, boolean useInit2) {
		// Ports are narrowed to short, so a port above 32767 arrives as a negative number, e.g.
		// 40000 becomes -25536.
		_transfer = new WebrtcVp8RtpJni(_ctx);
		if (useInit2) {
			_transfer.Init2(jabberID, (short) sendPortNum, (short) recvPortNum, vp8RTPPayloadType, localRTPPortNum);
		} else {
			_transfer.Init1(jabberID, (short) sendPortNum, vp8RTPPayloadType, localRTPPortNum);
		}
	}

	private void releaseVideoTransfer() {
		_transfer.Uninit();
		_transfer = null;
	}

	/**
	 * Builds the shared objects first, since both the encoder and the display thread use them,
	 * then only the capture or display parts that are enabled.
	 */
	private void startCaptureAndDisplay(int captureBitRate, int captureFPS, String jabberID, int sendPortNum,
			int recvPortNum, int vp8RTPPayloadType, int localRTPPortNum, boolean useInit2) {
		// init video codec object
		createVideoCodecObj();

		// init convertor
		createImageConvertor();

		// init rtp
		createVideoTransfer(jabberID, sendPortNum, recvPortNum, vp8RTPPayloadType, localRTPPortNum, useInit2);

		if (_enableVideoCapture) {
			_sendingFrameNum = 0;
			// init encoder
			createVideoEncoder(captureBitRate, captureFPS);
		}
		if (_enableVideoDisplay) {
			// init decoder
			createVideoDecoder();
			// start display thread
			startVideoDisplay();
		}
	}

	/**
	 * Stops the preview and joins the display thread before releasing the codecs and the transfer,
	 * so neither callback path is still using them.
	 */
	private void stopCaptureAndDisplay() {
		if (_enableVideoCapture) {
			stopVideoCapture();
			releaseVideoEncoder();
		}
		if (_enableVideoDisplay) {
			stopVideoDisplay();
			releaseVideoDecoder();
		}
		releaseVideoTransfer();
		releaseImageConvertor();
		releaseVideoCodecObj();
	}

	/**
	 * Starts at most one display thread; a second call while one runs does nothing.
	 */
	private void startVideoDisplay() {
		if (_displayThread == null && _threadDisplayRun == false) {
			_threadDisplayRun = true;
			_displayThread = createDisplayThread();
			_displayThread.start();
		}
	}

	/**
	 * Clearing the flag lets the thread leave its loop at the next check, and join waits for that;
	 * an interrupt is only logged.
	 */
	private void stopVideoDisplay() {

		if (_displayThread != null && _threadDisplayRun == true) {
			_threadDisplayRun = false;
			try {
				_displayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_displayThread = null;
		}
	}

	/**
	 * Queues all four buffers, each of which CameraPreviewCallback hands back after use; a failure
	 * of setPreviewDisplay is ignored and the preview still starts.
	 */
	private void startVideoCapture(SurfaceHolder sh) {

		_camera.addCallbackBuffer(_previewFrameBuf1);
		_camera.addCallbackBuffer(_previewFrameBuf2);
		_camera.addCallbackBuffer(_previewFrameBuf3);
		_camera.addCallbackBuffer(_previewFrameBuf4);
		_camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
		try {
			_camera.setPreviewDisplay(sh);
		} catch (Exception e) {
		}
		// Both facings use the same display rotation per orientation; only the frame conversion in
		// CameraPreviewCallback differs by facing.
		if (_cameraFacingFront) {
			switch (_UIOrientation) {
			case kUIOrientationPortrait:
				_camera.setDisplayOrientation(90);
				break;
			case kUIOrientationLandscape:
				_camera.setDisplayOrientation(0);
				break;
			case kUIOrientationReversePortrait:
				_camera.setDisplayOrientation(270);
				break;
			case kUIOrientationReverseLandscape:
				_camera.setDisplayOrientation(180);
				break;
			default:
				_camera.setDisplayOrientation(90);
				break;
			}
		} else {
			switch (_UIOrientation) {
			case kUIOrientationPortrait:
				_camera.setDisplayOrientation(90);
				break;
			case kUIOrientationLandscape:
				_camera.setDisplayOrientation(0);
				break;
			case kUIOrientationReversePortrait:
				_camera.setDisplayOrientation(270);
				break;
			case kUIOrientationReverseLandscape:
				_camera.setDisplayOrientation(180);
				break;
			default:
				_camera.setDisplayOrientation(90);
				break;
			}
		}
		// Resetting the throttle lets the first frame after each start be encoded at once.
		nextGetPreviewFrame = 0;
		nextGetTimeAddCount = 0; 
		
		_camera.startPreview();
	}

	/**
	 * Removes the preview callback before stopping the preview; does nothing while no camera is
	 * open.
	 */
	private void stopVideoCapture() {

		if (_camera != null) {
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
		}
	}

	/**
	 * Paces the polling to 15 per second: the deadline moves 67 ms per tick and 1 ms less on every
	 * third tick, so three ticks take 67+67+66=200 ms.
	 */
	private Thread createDisplayThread() {
		Thread newDisplayThread = new Thread(new Runnable() {

			private boolean needKeyFrame = false;
			int timeStamp[] = new int[1];
			int rotation[] = new int[1];
			boolean missingFrames[] = new boolean[1];
			
			final int interval = 67;
			int addIntervalCount = 0;
			long curTime = 0;
			long nextGetFromJb = System.currentTimeMillis();
			
			int getFromJBufCount = 0;

			@Override
			public void run() {
				// Urgent display priority keeps decoding and rendering timely against other app
				// threads.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				_remoteVideoWidth = 0;
				_remoteVideoHeight = 0;
				while (_threadDisplayRun) {
					curTime = System.currentTimeMillis();
					if(curTime < nextGetFromJb)
					{
						SystemClock.sleep(1);
						continue;
					}
					nextGetFromJb += interval;
					addIntervalCount++;
					if(addIntervalCount == 3)
					{
						nextGetFromJb -= 1;
						addIntervalCount = 0;
					}
					
					
					// Every 15 ticks, about once a second, reports the jitter buffer state; in
					// display-only mode nothing else is sent, so a keep-alive packet is added.
					getFromJBufCount++;
					if(getFromJBufCount >= 15)
					{
						int jbufState = _transfer.GetJBufState();
						if (_eventCallback != null) {
							_eventCallback.onVideoChatNetworkState(jbufState);
						}
						
						if(_enableVideoCapture == false)// only display, then we need to send NAT keep alive packet
						{
							_transfer.SendKeepAlivePacket(127 - _vp8RTPPayloadType);
						}
						getFromJBufCount = 0;
					}
					if (_transfer.GetEncodedFrame(_remoteEncodedFrame, _remoteEncodedFrame.length,
							_remoteEncodedFrameSize, timeStamp, rotation, missingFrames)) {
						// a cleared lowest bit in the first byte marks a key frame
						int isKeyFrame = ((_remoteEncodedFrame[0] & 0x01) == 0) ? 1 : 0;
						// After frames go missing, delta frames can't be decoded correctly, so all
						// of them are dropped until the next key frame clears needKeyFrame.
						if (missingFrames[0] && isKeyFrame == 0) {
							needKeyFrame = true;
						}
						
						if(needKeyFrame && isKeyFrame != 0)
						{
							needKeyFrame = false;
						}

						if (needKeyFrame && isKeyFrame == 0) {
						} else {
							// A positive result means a frame was decoded into
							// _remoteDecodedFrame, with its size in _decodedWidth and
							// _decodedHeight.
							int ret = _vpx.Decode(_remoteEncodedFrame, _remoteEncodedFrameSize[0], _remoteDecodedFrame,
									_decodedWidth, _decodedHeight);
							if (ret > 0) {

								// Only a change of size is reported, so the callback fires once
								// per resolution and not once per frame.
								if ((_decodedWidth[0] != _remoteVideoWidth) || (_decodedHeight[0] != _remoteVideoHeight)) {
									_remoteVideoWidth = _decodedWidth[0];
									_remoteVideoHeight = _decodedHeight[0];
									if (_eventCallback != null) {
										_eventCallback.onRemoteVideoSizeReset(_remoteVideoWidth, _remoteVideoHeight);
									}
								}

								// Hands the frame to the renderer, then asks the GL view to
								// redraw.
								render.putYuvData(_remoteDecodedFrame, _decodedWidth[0], _decodedHeight[0]);
								gl_surfaceView.requestRender();
							}
						}
					} else {
						// No frame is ready, so the thread waits 1 ms before polling again.
						SystemClock.sleep(1);
					}
				}
			}
		});
		return newDisplayThread;
	}

	/**
	 * Throttles, converts, encodes and sends each preview frame; every path returns data to the
	 * camera, because the camera stops delivering frames once its queued buffers run out.
	 */
	class CameraPreviewCallback implements Camera.PreviewCallback {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			// The first frame only sets the deadline and is encoded; later frames that arrive
			// before the deadline are dropped.
			if(nextGetPreviewFrame == 0)
			{
				nextGetPreviewFrame = System.currentTimeMillis() + minFrameInterval;
				nextGetTimeAddCount++;
			}
			else
			{
				if(System.currentTimeMillis() < nextGetPreviewFrame)
				{
					camera.addCallbackBuffer(data);//keep the buffer is very important.
					return;
				}
				else
				{
					// Each accepted frame moves the deadline 66 ms, and every third one moves it 2
					// ms more, giving 66+66+68=200 ms per three frames, which is 15 per second.
					nextGetPreviewFrame += minFrameInterval;
					nextGetTimeAddCount++;
					if(nextGetTimeAddCount >= 3)//correcting the timer, avoiding the error will be increased.
					{
						nextGetPreviewFrame += 2; 
						nextGetTimeAddCount = 0;
					}
				}
			}
			if (_suspendVideoSendOut) {
				camera.addCallbackBuffer(data); // necessary to keep buffer
												// available for preview!
			} else {
				try {
					// The crop is centered, e.g. 800x600 preview and 640x480 crop give offsets
					// (80,60); front and back cameras need opposite rotations in the portrait
					// cases, and an unknown orientation converts nothing, leaving _i420 as it was.
					if (_cameraFacingFront) {
						switch (_UIOrientation) {
						case kUIOrientationPortrait:
							_yuv.NV21ToI420CropRotate270(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);

							break;
						case kUIOrientationLandscape:
							_yuv.NV21ToI420CropRotate0(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						case kUIOrientationReversePortrait:
							_yuv.NV21ToI420CropRotate90(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						case kUIOrientationReverseLandscape:
							_yuv.NV21ToI420CropRotate180(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						default:
							break;
						}
					} else {
						switch (_UIOrientation) {
						case kUIOrientationPortrait:
							_yuv.NV21ToI420CropRotate90(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						case kUIOrientationLandscape:
							_yuv.NV21ToI420CropRotate0(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						case kUIOrientationReversePortrait:
							_yuv.NV21ToI420CropRotate270(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						case kUIOrientationReverseLandscape:
							_yuv.NV21ToI420CropRotate180(data, _previewWidth, _previewHeight, _i420,
									(_previewWidth - _captureCroppedWidth) / 2,
									(_previewHeight - _captureCroppedHeight) / 2, _captureCroppedWidth,
									_captureCroppedHeight);
							break;
						default:
							break;
						}

					}

					// A positive result is the encoded byte count to send; the frame number goes
					// up even when nothing is sent.
					int ret = _vpx.Encode(_i420, _i420.length, _vpxData, _vpxData.length, _sendingFrameNum, 15);
					if (ret > 0) {
						_transfer.SendEncodedFrame(_vpxData, ret, _sendingFrameNum);
					}
					_sendingFrameNum++;
				} catch (Exception e) {
					Log.v("System.out", e.toString());
				}
				// put the buffer back in _camera
				camera.addCallbackBuffer(data);
			}
		}
	}

	/**
	 * Keeps _localSfh pointing at the live surface; because of this, a new local view after start,
	 * resume, swap or rotation needs no explicit capture start.
	 */
	class LocalSfvCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "Local surfaceChanged, width = " + width + " height = " + height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "Local surfaceCreated");
			// The preview is restarted onto the new surface only while video runs and a camera is
			// open.
			_localSfh = holder;
			if (_startVideo && _camera != null) {
				Log.d(TAG, "Local surfaceCreated restart video capture!");
				stopVideoCapture();
				startVideoCapture(_localSfh);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "Local surfaceDestroyed");
			// The holder is cleared and the preview restarted against it, now null, so the camera
			// stays open while no local view is attached.
			_localSfh = null;
			if (_startVideo && _camera != null) {
				stopVideoCapture();
				startVideoCapture(_localSfh);
			}
		}
	}

}
