/*
 * Decodes barcodes from luminance frames one at a time on a background HandlerThread and hands
 * each outcome to a listener on the main thread. start must run before decode and stop. decode
 * copies its arguments into a DecodeContext, marks the decoder busy and posts the work. That work
 * crops and rotates the frame, runs ZXing and posts the context back, so onDecodeResult can clear
 * the busy flag. mHasStarted is checked on both threads, so work left over after stop is skipped
 * and never reported.
 */
package com.zenvarix.zxing;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

class BarCodeDecoder {
	private static final String DECODE_THREAD_NAME = "BarCodeDecodeThread";

	private boolean mHasStarted;
	private boolean mIsDecoding;

	interface OnBarCodeDecodeResultListener {
	    void onBarCodeDecodeResult(DecodeContext decodeContext);
	}

	/**
	 * Bound to the main looper, so listener callbacks always arrive on the main thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnBarCodeDecodeResultListener mOnBarCodeDecodeResult;
	private Handler mDecodeHandler;

	private LuminanceSource mLuminanceSource;
	/**
	 * One reader serves every frame, and hints given to setHints apply to all later decodes.
	 */
	private MultiFormatReader mMultiFormatReader = new MultiFormatReader();

	BarCodeDecoder(OnBarCodeDecodeResultListener listener) {
	    mOnBarCodeDecodeResult = listener;
	}

	public void setHints(Map<DecodeHintType, ?> hints) {
	    mMultiFormatReader.setHints(hints);
	}

	public void start() {
	    if (mHasStarted)
	        throw new IllegalStateException();

	    HandlerThread thread = new HandlerThread(DECODE_THREAD_NAME);
	    thread.start();
	    Looper looper = thread.getLooper();
	    mDecodeHandler = new Handler(looper);
	    mHasStarted = true;
	}

	public void stop() {
	    if (!mHasStarted)
	        throw new IllegalStateException();

	    mHasStarted = false;
	    // Quitting from inside the decode thread lets runnables already queued ahead of it run
	    // first; they see mHasStarted false and only post back.
	    mDecodeHandler.post(new Runnable() {
		@Override
		public void run() {
		    Looper.myLooper().quit();
		}
	    });
	}

	public boolean hasStarted() {
	    return mHasStarted;
	}

	public boolean isDecoding() {
	    return mIsDecoding;
	}

	class DecodeContext {
	    byte[] yData = null;
	    int dataWidth;
	    int dataHeight;
	    Rect clipRect;
	    int rotation;
	    Result result = null;
	}

	private void onDecodeResult(final DecodeContext decodeContext) {
	    mIsDecoding = false;
	    // After stop, a finished decode still clears the busy flag but is not reported to the
	    // listener.
	    if (mHasStarted) {
		mOnBarCodeDecodeResult.onBarCodeDecodeResult(decodeContext);
	    }
	}

	public boolean decode(byte[] yData, int dataWidth, int dataHeight, final Rect clipRect,
	        int rotation) {
	    if (!mHasStarted)
	        throw new IllegalStateException();
	    // Only one frame is in flight at a time. While a decode is running, or when the frame or
	    // crop is empty, the frame is dropped and false is returned. clipRect must be non-null.
	    if (mIsDecoding || dataWidth == 0 || dataHeight == 0 || clipRect.width() == 0
	            || clipRect.height() == 0) {
		return false;
	    }

	    final DecodeContext decodeContext = new DecodeContext();
	    decodeContext.yData = yData;
	    decodeContext.dataWidth = dataWidth;
	    decodeContext.dataHeight = dataHeight;
	    decodeContext.clipRect = clipRect;
	    decodeContext.rotation = rotation;

	    mIsDecoding = true;
	    mDecodeHandler.post(new Runnable() {
		@Override
		public void run() {
		    decodeWork(decodeContext);
		}
	    });
	    return true;
	}

	private void decodeWork(final DecodeContext decodeContext) {
	    if (mHasStarted) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(decodeContext.yData,
		        decodeContext.dataWidth, decodeContext.dataHeight, decodeContext.clipRect.left,
		        decodeContext.clipRect.top, decodeContext.clipRect.width(),
		        decodeContext.clipRect.height(), false);

		// The previous frame's source is passed along so its pixel buffer can be reused instead of
		// allocating one per frame.
		mLuminanceSource = new RotateLuminanceSource(source, decodeContext.rotation,
		        mLuminanceSource);

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(mLuminanceSource));
		try {
		    // A frame with no barcode leaves result null, and the listener still receives the
		    // context.
		    decodeContext.result = mMultiFormatReader.decodeWithState(bitmap);
		} catch (NotFoundException e) {
		} finally {
		    // Clears the reader's per-decode state so the next frame starts fresh.
		    mMultiFormatReader.reset();
		}
	    }

	    mMainHandler.post(new Runnable() {
		@Override
		public void run() {
		    onDecodeResult(decodeContext);
		}
	    });
	}
}
