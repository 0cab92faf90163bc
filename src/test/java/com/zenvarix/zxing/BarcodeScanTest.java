/*
 * Drives the scanner fragment inside ScanExampleActivity through Robolectric's camera, surface
 * view and media player shadows. open starts the activity, and preview registers a back camera and
 * fires the surface callbacks so the fragment starts previewing. frame then fills one of the
 * camera's callback buffers with a synthetic image. Each test hands a buffer to the preview
 * callback and waits until the scanner adds a buffer back, the sign that the frame has been
 * handled, then reads the activity's results and the player's state.
 */
package com.zenvarix.zxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellavo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Through Robolectric's camera, the scanner decodes a QR code in a preview frame, beeps and reports it. */
public class BarcodeScanTest extends AppTest {
    /**
     * These match the preview width the scanner reports (asserted in preview), so frame's indices
     * line up with the camera's frame.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** Puts an NV21 frame into the camera's buffer: white, with the text's QR code in the middle if given. */
    private static byte[] frame(byte[] buffer, String text) throws Exception {
        // In NV21 the first WIDTH * HEIGHT bytes are luminance, set to 255 for white; the chroma
        // bytes after them get 128, meaning no colour.
        Arrays.fill(buffer, 0, WIDTH * HEIGHT, (byte) 255);
        Arrays.fill(buffer, WIDTH * HEIGHT, buffer.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (code.get(x, y)) {
                        // Centres the 200-pixel code: its top-left cell lands at row 240 - 100 =
                        // 140 and column 320 - 100 = 220, which is index 140 * 640 + 220 = 89820.
                        // Dark modules become luminance 0.
                        buffer[(HEIGHT / 2 - 100 + y) * WIDTH + WIDTH / 2 - 100 + x] = 0;
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Opens the example host, with the host's part as a phone has them: the ringer up and the
     * beep's length for the media player stand-in.
     */
    private ScanExampleActivity open(DataSource beep) {
        ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(beep, new ShadowMediaPlayer.MediaInfo(200, 0));
        return start(ScanExampleActivity.class, new Intent(mApp, ScanExampleActivity.class));
    }

    /** Starts the preview on a back camera mounted at 90 degrees, asking for the given formats (none: the default ones). */
    private ShadowCamera preview(ScanExampleActivity activity, BarcodeFormat... formats) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered before the surface callbacks below, after which the fragment's camera is
        // asserted to be previewing.
        ShadowCamera.addCameraInfo(0, back);
        ZxingHelperFragment scanner =
                (ZxingHelperFragment) activity.getSupportFragmentManager().findFragmentByTag("scanner");
        scanner.addPossibleFormat(Arrays.asList(formats));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.mSurfaceView).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged with the view's
        // size, the order a real surface reports them in.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888,
                    activity.mSurfaceView.getWidth(), activity.mSurfaceView.getHeight());
        }
        // The fragment's camera is a private field, read through reflection to reach its shadow.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scanner, "mCamera"));
        assertTrue(camera.isPreviewing());
        assertEquals(WIDTH, scanner.getPreviewWidth());
        return camera;
    }

    private DataSource beep() {
        return DataSource.toDataSource(mApp, Uri.parse("android.resource://" + mApp.getPackageName() + "/" + R.raw.beep));
    }

    @Test
    public void qrCodeInTheDetectRectIsDecodedWithABeep() throws Exception {
        DataSource beep = beep();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ScanExampleActivity activity = open(beep);
        ShadowCamera camera = preview(activity);
        // The list grows each time the scanner adds a buffer; the two present at start are the
        // ones the frames are written into.
        List<byte[]> buffers = camera.getAddedCallbackBuffers();
        assertEquals(2, buffers.size());

        // Each frame's buffer goes back to the camera once it is decoded.
        camera.invokePreviewCallback(frame(buffers.get(0), null));
        waitFor("the empty frame's buffer back", () -> buffers.size() == 3);
        assertEquals(Collections.emptyList(), activity.mResults);
        // The player exists and is prepared with the beep before any code is found; it only starts
        // once a code is.
        assertEquals(1, players.size());
        assertEquals(beep, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());

        camera.invokePreviewCallback(frame(buffers.get(1), "https://api.shopserver.example/r?u=13800000000"));
        waitFor("the coded frame's buffer back", () -> buffers.size() == 4);
        assertEquals(Arrays.asList("https://api.shopserver.example/r?u=13800000000"), activity.mResults);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aCodeOfAFormatNotAskedForIsNotReported() throws Exception {
        ScanExampleActivity activity = open(beep());
        // Only EAN_13 is asked for, so the QR frame is handled and its buffer returned, yet
        // nothing reaches the activity.
        ShadowCamera camera = preview(activity, BarcodeFormat.EAN_13);
        List<byte[]> buffers = camera.getAddedCallbackBuffers();
        camera.invokePreviewCallback(frame(buffers.get(0), "https://api.shopserver.example/r?u=13800000000"));
        waitFor("the frame's buffer back", () -> buffers.size() == 3);
        assertEquals(Collections.emptyList(), activity.mResults);
    }
}
