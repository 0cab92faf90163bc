/*
 * Wraps an 8-bit luminance buffer turned by 0, 90, 180 or 270 degrees as a ZXing LuminanceSource.
 * The constructor performs the whole rotation once into mYData, swapping width and height for
 * quarter turns. getRow and getMatrix then read that buffer.
 */
package com.zenvarix.zxing;

import android.support.annotation.Nullable;

import com.google.zxing.LuminanceSource;

public class RotateLuminanceSource extends LuminanceSource {
	public final static int ROTATE_0 = 0;
	public final static int ROTATE_90 = 90;
	public final static int ROTATE_180 = 180;
	public final static int ROTATE_270 = 270;

	private byte[] mYData;

	public RotateLuminanceSource(LuminanceSource source, int rotate) {
	    this(source, rotate, null);
	}

	public RotateLuminanceSource(LuminanceSource source, int rotate,
	        @Nullable LuminanceSource objectReuseable) {
	    this(source.getMatrix(), source.getWidth(), source.getHeight(), rotate,
	            objectReuseable == null ? null : objectReuseable.getMatrix());
	}

	public RotateLuminanceSource(byte[] yData, int width, int height, int rotate) {
	    this(yData, width, height, rotate, null);
	}

	public RotateLuminanceSource(byte[] yData, int width, int height, int rotate,
	        @Nullable byte[] bufferReuseable) {
	    // Reported size after rotation: a 640x480 frame turned 90 degrees becomes 480 wide and 640
	    // high.
	    super((rotate == ROTATE_0 || rotate == ROTATE_180) ? width : height,
	            (rotate == ROTATE_0 || rotate == ROTATE_180) ? height : width);

	    if (rotate == ROTATE_0) {
		// No copy is made, so the caller's array is shared.
		mYData = yData;
		return;
	    }
	    int srcIndex = 0;
	    int dstIndex = 0;

	    // A reusable buffer gets overwritten, and a larger one is kept as it is, so getMatrix may
	    // return more than width*height bytes.
	    mYData = bufferReuseable;
	    ensureDataBufferCapacity();

	    switch (rotate) {
	    case ROTATE_90:
		// Turns counterclockwise: source pixel (i, j) lands at column j, row width-1-i. A 3x2
		// source with rows 012 and 345 becomes rows 25, 14 and 03.
		int bottomRowBegin = (getHeight() - 1) * getWidth();
		for (int j = 0; j < height; ++j) {
		    dstIndex = bottomRowBegin + j;
		    for (int i = 0; i < width; ++i) {
			mYData[dstIndex] = yData[srcIndex + i];
			dstIndex -= getWidth();
		    }
		    srcIndex += width;
		}
		break;

	    case ROTATE_180:
		int y = 0;
		// Writing the array back to front turns the image by 180 degrees.
		int bottom = width * height;
		dstIndex = bottom - 1;
		while (y < bottom) {
		    mYData[dstIndex--] = yData[y];
		    y++;
		}
		break;

	    case ROTATE_270:
		// Turns clockwise: source pixel (i, j) lands at column height-1-j, row i.
		int topRowBegin = getWidth() - 1;
		for (int j = 0; j < height; ++j) {
		    dstIndex = topRowBegin - j;
		    for (int i = 0; i < width; ++i) {
			mYData[dstIndex] = yData[srcIndex + i];
			dstIndex += getWidth();
		    }
		    srcIndex += width;
		}
		break;

	    default:
		// Only reached for an unsupported angle, which throws.
		checkRotateValidate(rotate);
	    }
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
	    int width = getWidth();
	    if (row == null || row.length < width) {
		row = new byte[width];
	    }
	    // Rows sit getWidth() bytes apart in the rotated buffer.
	    System.arraycopy(mYData, y * width, row, 0, width);
	    return row;
	}

	@Override
	public byte[] getMatrix() {
	    return mYData;
	}

	private void ensureDataBufferCapacity() {
	    final int size = getWidth() * getHeight();
	    if (mYData == null || mYData.length < size) {
		mYData = new byte[size];
	    }
	}

	private static void checkRotateValidate(int rotate) {
	    switch (rotate) {
	    case ROTATE_0:
	    case ROTATE_90:
	    case ROTATE_180:
	    case ROTATE_270:
		return;

	    default:
		throw new IllegalArgumentException("Invalidate rotate " + rotate);
	    }
	}
}
