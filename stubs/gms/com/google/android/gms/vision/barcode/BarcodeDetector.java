// Stand-in for Play services' BarcodeDetector (not served here). Decoding is handed on to ZXing,
// limited to the formats the builder was given. A frame in which ZXing's finder search misses the
// code is read once more as a frame that shows the code alone, as the camera stand-in's image does.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final MultiFormatReader wholeFrameReader = new MultiFormatReader();
    private final boolean operational;

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> zxingFormats = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) {
            zxingFormats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        Map<DecodeHintType, Object> wholeFrameHints = new EnumMap<>(hints);
        wholeFrameHints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        wholeFrameReader.setHints(wholeFrameHints);
        operational = !zxingFormats.isEmpty();
    }

    public boolean isOperational() {
        return operational;
    }

    @Override
    protected SparseArray<Barcode> detect(int[] pixels, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        BinaryBitmap frame = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        for (MultiFormatReader each : new MultiFormatReader[] {reader, wholeFrameReader}) {
            try {
                Result result = each.decodeWithState(frame);
                found.put(0, new Barcode(result.getText()));
                return found;
            } catch (NotFoundException e) {
                // nothing readable this way
            }
        }
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
