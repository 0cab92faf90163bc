/*
 * Defines fixed barcode format groups: product codes, all one-dimensional codes, QR only and Data
 * Matrix only. Each group is wrapped unmodifiable, so adding to one throws
 * UnsupportedOperationException.
 */
package com.zenvarix.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of barcode formats that ZxingHelperFragment decodes when no format was chosen.
 */
public final class BarcodeFormatSets {
    public static final Set<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
    /**
     * Built in the static block from the six product formats plus five more linear ones, eleven in
     * all; PRODUCT_FORMATS is ready first because static initializers run in textual order.
     */
    public static final Set<BarcodeFormat> ONE_D_FORMATS;
    public static final Set<BarcodeFormat> QR_CODE_FORMATS =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));
    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

    static {
        Set<BarcodeFormat> oneD = EnumSet.copyOf(PRODUCT_FORMATS);
        oneD.addAll(EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        ONE_D_FORMATS = Collections.unmodifiableSet(oneD);
    }

    private BarcodeFormatSets() {
    }
}
