/*
 * Runs the back-facing camera preview on a SurfaceView supplied by the host and passes each
 * preview frame to a BarCodeDecoder, then reports decoded results to a listener, with an optional
 * beep. Preview starts only once the surface exists and the fragment is resumed, whichever of
 * surfaceCreated or onResume happens second. It stops on onPause or surfaceDestroyed. A detect
 * rectangle in surface pixels is mapped into raw preview-frame coordinates, undoing the display
 * rotation, and only that region is decoded. Two callback buffers circulate: a frame goes to the
 * decoder or straight back to the camera, and onBarCodeDecodeResult returns the decoder's buffer.
 */
package com.zenvarix.zxing;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZxingHelperFragment extends Fragment
        implements SurfaceHolder.Callback, Camera.PreviewCallback,
        BarCodeDecoder.OnBarCodeDecodeResultListener {
    private boolean mBeepEnable = true;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Orientation passed to setDisplayOrientation, always a multiple of 90 in 0..270; it also
     * drives the width/height swap and the rect mapping.
     */
    private int mRotatedDegrees;
    /**
     * Detect rect in surface pixels as last given to setDetectRect.
     */
    private Rect mClipRectOnSurface;
    private Rect mFixedClipRect = new Rect();
    /**
     * Detect rect in unrotated preview-frame pixels; it stays empty until mapped, and while it has
     * zero width or height no frame is decoded.
     */
    private Rect mClipRectOnPreviewPicture = new Rect();
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    /**
     * Together with isResumed(), decides which lifecycle callback gets to call startPreview.
     */
    private boolean mSurfaceCreated;
    private BarCodeDecoder mBarCodeDecoder = new BarCodeDecoder(this);
    private OnBarCodeScanResultListener mOnBarCodeScanResultListener;
    private OnPreviewSizePickedListener mOnPreviewSizePickedListener;
    private Ringtone mRingtone;
    private Map<DecodeHintType,Object> mHints = new HashMap<>();
    /**
     * An empty set makes startPreview fall back to a default union of format groups.
     */
    private Set<BarcodeFormat> mPossibleFormats = EnumSet.noneOf(BarcodeFormat.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setSurfaceView must have been called before the fragment is created, since the surface
        // callbacks are registered there.
        if (mSurfaceView == null) {
            throw new IllegalStateException("A SurfaceView should be provided.");
        }
        // The beep sound is resolved once from the app's raw resource and reused for every scan
        // result.
        Uri uri = Uri.parse("android.resource://"+getActivity()
                .getPackageName()+"/"+R.raw.beep);
        mRingtone = RingtoneManager.getRingtone(getActivity(),uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface is not ready yet, surfaceCreated starts the preview later instead.
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        // The camera may already be closed, or may never have opened when no back camera was found
        // or setup failed.
        if (isPreviewing()) {
            stopPreview();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters so later surface events no longer reach this destroyed fragment.
        mSurfaceHolder.removeCallback(this);
        mSurfaceHolder = null;
        mSurfaceView = null;
        super.onDestroy();
    }

    public void setOnPreviewSizePickedListener(OnPreviewSizePickedListener l) {
        mOnPreviewSizePickedListener = l;
    }

    public void setOnBarCodeScanResultListener(OnBarCodeScanResultListener l) {
        mOnBarCodeScanResultListener = l;
    }

    /**
     * Must be called exactly once, before onCreate; a second call throws.
     */
    public void setSurfaceView(@NonNull SurfaceView surfaceView) {
        if (mSurfaceView != null) {
            throw new IllegalStateException("setSurfaceView() should be invoked once only.");
        }
        mSurfaceView = surfaceView;
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Surfaces before Honeycomb must be set to push-buffers for camera preview to draw into
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void setBeepEnable(boolean enable) {
        mBeepEnable = enable;
    }

    public boolean isPreviewing() {
        return mCamera != null;
    }

    /**
     * Size in the camera's own unrotated orientation, or -1 when no camera is open.
     */
    public int getPreviewWidth() {
        return isPreviewing() ? mParameters.getPreviewSize().width : -1;
    }

    public int getPreviewHeight() {
        return isPreviewing() ? mParameters.getPreviewSize().height : -1;
    }

    public void setDetectRect(Rect rect) {
        // Rect.equals compares coordinates, so an equal rect skips the remapping; null is stored
        // too.
        if (rect == null || !rect.equals(mClipRectOnSurface)) {
            mClipRectOnSurface = rect;
            computePreviewClipRectIfNeed();
        }
    }

    private void computePreviewClipRectIfNeed() {
        // Needs both a rect and an open camera; mSurfaceWidth and mSurfaceHeight come from
        // surfaceChanged.
        if (mClipRectOnSurface != null && isPreviewing()) {
            int previewWidth = getPreviewWidth();
            int previewHeight = getPreviewHeight();
            // At 90 or 270 degrees the screen shows the frame transposed, so surface x scales
            // against preview height and surface y against preview width.
            boolean swap = mRotatedDegrees % 180 != 0;
            int fixedPreviewWidth = swap ? previewHeight : previewWidth;
            int fixedPreviewHeight = swap ? previewWidth : previewHeight;

            // Scales each edge to the rotated frame size and adds 0.5 so the truncating cast
            // rounds non-negative values to the nearest pixel.
            mClipRectOnPreviewPicture.left = (int) ((float)mClipRectOnSurface.left *
                    fixedPreviewWidth / mSurfaceWidth + 0.5F);
            mClipRectOnPreviewPicture.top = (int) ((float)mClipRectOnSurface.top *
                    fixedPreviewHeight / mSurfaceHeight + 0.5F);
            mClipRectOnPreviewPicture.right = (int) ((float)mClipRectOnSurface.right *
                    fixedPreviewWidth / mSurfaceWidth + 0.5F);
            mClipRectOnPreviewPicture.bottom = (int) ((float)mClipRectOnSurface.bottom *
                    fixedPreviewHeight / mSurfaceHeight + 0.5F);

            int tmp;
            // Rotates the scaled rect back into sensor orientation. Example at 90: preview
            // 1280x720, surface 1080x1920, rect (270,480,810,1440) scales to (180,320,540,960),
            // then becomes left 320, top 720-540=180, right 960, bottom 720-180=540.
            switch (mRotatedDegrees) {
                case 90:
                    tmp = mClipRectOnPreviewPicture.bottom;
                    mClipRectOnPreviewPicture.bottom = previewHeight -
                            mClipRectOnPreviewPicture.left;
                    mClipRectOnPreviewPicture.left = mClipRectOnPreviewPicture.top;
                    mClipRectOnPreviewPicture.top = previewHeight -
                            mClipRectOnPreviewPicture.right;
                    mClipRectOnPreviewPicture.right = tmp;
                    break;
                case 180:
                    tmp = mClipRectOnPreviewPicture.right;
                    mClipRectOnPreviewPicture.right = previewWidth -
                            mClipRectOnPreviewPicture.left;
                    mClipRectOnPreviewPicture.left = previewWidth - tmp;
                    tmp = mClipRectOnPreviewPicture.bottom;
                    mClipRectOnPreviewPicture.bottom = previewHeight -
                            mClipRectOnPreviewPicture.top;
                    mClipRectOnPreviewPicture.top = previewHeight - tmp;
                    break;
                case 270:
                    tmp = mClipRectOnPreviewPicture.top;
                    mClipRectOnPreviewPicture.top = mClipRectOnPreviewPicture.left;
                    mClipRectOnPreviewPicture.left = previewWidth -
                            mClipRectOnPreviewPicture.bottom;
                    mClipRectOnPreviewPicture.bottom = mClipRectOnPreviewPicture.right;
                    mClipRectOnPreviewPicture.right = previewWidth - tmp;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (isResumed()) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface size is the denominator of the mapping, so the rect is remapped every time
        // it changes.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        computePreviewClipRectIfNeed();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera draws into this surface, so it is released before the surface goes away.
        if (isPreviewing()) {
            stopPreview();
        }
        mSurfaceCreated = false;
    }

    /**
     * Format changes reach the decoder only on the next startPreview, which copies this set.
     */
    public void removePossibleFormat(BarcodeFormat format) {
        mPossibleFormats.remove(format);
    }

    public void removePossibleFormat(Collection<BarcodeFormat> formats) {
        mPossibleFormats.removeAll(formats);
    }

    public void addPossibleFormat(BarcodeFormat format) {
        mPossibleFormats.add(format);
    }

    public void addPossibleFormat(Collection<BarcodeFormat> formats) {
        mPossibleFormats.addAll(formats);
    }

    public void clearPossibleFormat() {
        mPossibleFormats.clear();
    }

    /**
     * @param hard
     * {@link com.google.zxing.DecodeHintType#TRY_HARDER}
     */
    public void setTryHard(boolean hard) {
        // Like the format set, hints are copied when the preview starts, so changes apply from the
        // next start.
        mHints.put(DecodeHintType.TRY_HARDER,hard);
    }

    /**
     * @param charSet 请使用ISO_8859_1， UTF_8，UTF_16
     * {@link com.google.zxing.DecodeHintType#CHARACTER_SET}
     */
    public void setCharSet(String charSet) {
        mHints.put(DecodeHintType.CHARACTER_SET,charSet);
    }

    private void startPreview() {
        // Precondition: no camera is open yet.
        if (isPreviewing()) {
            throw new IllegalStateException();
        }

        // find back-facing camera
        Camera.CameraInfo cameraInfo;
        int numberOfCameras = Camera.getNumberOfCameras();
        cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i);
                break;
            }
        }
        // No back-facing camera: returns without error and isPreviewing() stays false.
        if (mCamera == null) {
            return;
        }

        mParameters = mCamera.getParameters();
        // Picks the largest supported preview size by pixel area.
        Camera.Size previewSize = findBestSize(mParameters.getSupportedPreviewSizes());
        mParameters.setPreviewSize(previewSize.width, previewSize.height);

        // Only the one-shot modes, auto and macro, need an explicit autoFocus call; continuous
        // modes refocus on their own.
        boolean startFocus = false;
        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
        // Continuous-picture focus needs API 14, so older devices fall through to continuous-video
        // or the one-shot modes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            startFocus = true;
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            startFocus = true;
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        }

        mCamera.setParameters(mParameters);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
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
            mRotatedDegrees = (cameraInfo.orientation + degrees) % 360;
            mRotatedDegrees = (360 - mRotatedDegrees) % 360;
        } else {
            // Example: a back sensor with orientation 90 gives 90 on a display at rotation 0, and
            // (90-90+360)%360=0 at rotation 90.
            mRotatedDegrees = (cameraInfo.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(mRotatedDegrees);

        // Reports the size as it appears on screen, swapped at 90 or 270, so the host can match
        // the preview's aspect ratio.
        if (mOnPreviewSizePickedListener != null) {
            boolean swap = mRotatedDegrees % 180 != 0;
            int w = swap ? previewSize.height : previewSize.width;
            int h = swap ? previewSize.width : previewSize.height;
            mOnPreviewSizePickedListener.onPreviewSizePicked(w,h);
        }
        int bitPerPixel = ImageFormat.getBitsPerPixel(mParameters.getPreviewFormat());
        // One frame's byte count: a 12-bit format such as NV21 at 1280x720 needs 1280*720*12/8 =
        // 1382400 bytes.
        int bufferSize = previewSize.width * previewSize.height * bitPerPixel / 8;
        mCamera.setPreviewCallbackWithBuffer(this);
        // With buffered callbacks, frames are dropped whenever no buffer is queued. Two buffers
        // let the camera fill one while the decoder holds the other.
        mCamera.addCallbackBuffer(new byte[bufferSize]);
        mCamera.addCallbackBuffer(new byte[bufferSize]);

        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // A failed start releases the camera and clears mCamera, so isPreviewing() reports
            // false.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
            return;
        }
        if (startFocus) {
            mCamera.autoFocus(null);
        }

        // Copies so that setters called while scanning do not change what the running decoder was
        // given.
        Map<DecodeHintType,Object> hints = new HashMap<>(mHints);
        Set<BarcodeFormat> decodeFormats = EnumSet.copyOf(mPossibleFormats);
        if (decodeFormats.size() == 0) {
            decodeFormats.addAll(BarcodeFormatSets.ONE_D_FORMATS);
            decodeFormats.addAll(BarcodeFormatSets.QR_CODE_FORMATS);
            decodeFormats.addAll(BarcodeFormatSets.PRODUCT_FORMATS);
            decodeFormats.addAll(BarcodeFormatSets.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS,decodeFormats);

        // Hints must be in place before the decoder starts.
        mBarCodeDecoder.setHints(hints);
        mBarCodeDecoder.start();
    }

    private void stopPreview() {
        // The decoder is stopped before mCamera is released and cleared, because
        // onBarCodeDecodeResult hands buffers back through mCamera.
        mBarCodeDecoder.stop();
        mCamera.stopPreview();
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        boolean decoding = false;
        // Frames are not decoded until the detect rect has been mapped to a non-empty region.
        if (mClipRectOnPreviewPicture.width() > 0 &&
                mClipRectOnPreviewPicture.height() > 0) {
            mFixedClipRect.set(mClipRectOnPreviewPicture);
            decoding = mBarCodeDecoder.decode(data,
                    getPreviewWidth(),getPreviewHeight(),
                    mClipRectOnPreviewPicture,mRotatedDegrees);
        }
        // When decode returns false, the buffer goes straight back so the camera keeps its full
        // set of buffers.
        if (!decoding) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onBarCodeDecodeResult(BarCodeDecoder.DecodeContext decodeContext) {
        // A null result means nothing was decoded from that frame; only the buffer is recycled.
        if (decodeContext.result != null) {
            if (mBeepEnable) {
                mRingtone.play();
            }
            // Skips delivery once the fragment is detached; the scan listener must be set before
            // any result arrives.
            if (getActivity() != null) {
                mOnBarCodeScanResultListener.onBarCodeScanResult(decodeContext.result);
            }
        }
        // Returns the decoded frame's buffer to the camera, whether or not a barcode was found.
        mCamera.addCallbackBuffer(decodeContext.yData);
    }

    private static Camera.Size findBestSize(List<Camera.Size> supportedSize) {
        // Sorts a copy so the caller's list keeps its order; an empty list makes the final get
        // throw.
        List<Camera.Size> sizes = new ArrayList<>(supportedSize);
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int lSize = lhs.width * lhs.height;
                int rSize = rhs.width * rhs.height;
                // Ascending by area, so the last element is the largest. For example, 1920x1080
                // (2073600) sorts after 1280x720 (921600).
                return lSize - rSize;
            }
        });
        return sizes.get(sizes.size() - 1);
    }

    public interface OnBarCodeScanResultListener {
        void onBarCodeScanResult(Result result);
    }

    /**
     * Width and height as displayed, already swapped when the display rotation is 90 or 270.
     */
    public interface OnPreviewSizePickedListener {
        void onPreviewSizePicked(int previewWidth,int previewHeight);
    }
}
