/*
 * Draws a QR code that encodes a referral link carrying the current user's name, and shows it in
 * an image view. A data operator is obtained in onCreate to supply the name and is released in
 * onDestroy. The code is encoded at the pixel size taken from dimension resources and copied pixel
 * by pixel into a bitmap.
 */
package com.sellavo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;

public class ScanBarCodeActivity extends AppCompatActivity {

    private DataOperator mDataOperator;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scan_bar);
        PushAgent.getInstance(this).onAppStart();

        mDataOperator = DataManager.instance(this).obtainOperator();
        initScanBarCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataOperator.release();
    }


    private void initScanBarCode(){


        // Both sizes are in pixels and are used for the encoder and for the bitmap alike.
        int barCodeWidth = getResources().getDimensionPixelSize(R.dimen.bar_code_width);
        int barCodeHeight = getResources().getDimensionPixelSize(R.dimen.bar_code_height);

        try {
            //generate QR Code
            HashMap<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
            // The UTF-8 hint lets a user name with non-ASCII characters be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");


            QRCodeWriter writer = new QRCodeWriter();

            // The link is a fixed address followed by the user name as a query value.
            String text = "http://app.example/referrer.jsp?/referrer="+mDataOperator.getUsername();

            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE,
                    barCodeWidth, barCodeHeight, hints);

            // Row-major pixel buffer in which index = y * width + x. With a width of 200, the
            // point (5, 2) is at 405.
            int[] pixels = new int[barCodeWidth * barCodeHeight];

            for(int y=0; y < barCodeHeight; y++)
            {
                for(int x=0; x<barCodeWidth; x++)
                {
                    if (bitMatrix.get(x,y)){
                        pixels[y * barCodeWidth + x] = Color.BLACK;
                    }
                    else {
                        pixels[y * barCodeWidth + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(barCodeWidth, barCodeHeight,
                    Bitmap.Config.ARGB_8888);

            // The stride equals the width because the rows in the array are packed with no
            // padding.
            bitmap.setPixels(pixels, 0, barCodeWidth, 0, 0, barCodeWidth, barCodeHeight);


            //set image view
            ImageView imageView = (ImageView)findViewById(R.id.image_view_scan_bar_code);
            imageView.setImageBitmap(bitmap);

        }
        catch (WriterException e) {
            // If encoding fails, the stack trace is printed and the image view is left without a
            // bitmap.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

    }


}
