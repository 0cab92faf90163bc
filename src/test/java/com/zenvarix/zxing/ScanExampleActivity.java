/*
 * Builds the scanner fragment and gives it the surface view and this activity as listener. It then
 * adds the fragment under the tag "scanner" that the test looks up, and keeps the text of each
 * reported code in mResults.
 */
package com.zenvarix.zxing;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * An example host of the scanner: the camera preview fills a SurfaceView, codes are looked for in
 * the centred square of three quarters of its shorter side, and each code's text is kept.
 */
public class ScanExampleActivity extends FragmentActivity
        implements ZxingHelperFragment.OnBarCodeScanResultListener {
    /**
     * Package-private so the test in this package can read the results and the view directly.
     */
    final List<String> mResults = new ArrayList<>();
    SurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        final ZxingHelperFragment scanner = new ZxingHelperFragment();
        scanner.setSurfaceView(mSurfaceView);
        scanner.setOnBarCodeScanResultListener(this);
        mSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                // Recomputed on every layout: a 640 by 480 view gives side 480 * 3 / 4 = 360 and
                // the rect (140, 60, 500, 420).
                int side = Math.min(width, height) * 3 / 4;
                scanner.setDetectRect(new Rect((width - side) / 2, (height - side) / 2,
                        (width + side) / 2, (height + side) / 2));
            }
        });
        getSupportFragmentManager().beginTransaction().add(scanner, "scanner").commit();
    }

    @Override
    public void onBarCodeScanResult(Result result) {
        mResults.add(result.getText());
    }
}
