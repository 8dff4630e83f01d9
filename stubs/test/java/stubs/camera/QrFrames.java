/*
 * Stand-in for what a phone camera sees when pointed at a QR code: an NV21 preview frame (the
 * format android.hardware.Camera delivers by default) holding the code, made with ZXing core's
 * QRCodeWriter. Feed it to the app with Robolectric's ShadowCamera.invokePreviewCallback.
 */
package stubs.camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

public final class QrFrames {

    private QrFrames() {
    }

    /**
     * An NV21 frame of width x height: the Y plane shows the QR code of text (black on white,
     * centred, as large as fits), the interleaved VU plane is neutral grey.
     */
    public static byte[] nv21(String text, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
