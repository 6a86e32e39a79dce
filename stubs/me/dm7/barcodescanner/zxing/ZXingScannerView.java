// Stand-in for the customised fork of me.dm7.barcodescanner.zxing.ZXingScannerView: no camera frames; picture decoding goes to com.google.zxing.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Scan results reach the handler only through decodeFromBitmap, because startCamera and
 * resumeCameraPreview just set a flag instead of opening the camera.
 */
public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean previewing;
    private boolean flash;
    private int borderMargin;
    private final Paint borderPaint = new Paint();

    public ZXingScannerView(Context context) {
        super(context);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
    }

    /** Margin and colour of the frame drawn around the scan area. */
    public void init(int margin, int color) {
        borderMargin = margin;
        borderPaint.setColor(color);
        invalidate();
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
        flash = false;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewing = true;
    }

    /** The flash is only on while the camera runs. */
    public void toggleFlash() {
        // Only a flag flips here, and no camera torch is switched as in the library view.
        flash = previewing && !flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /** Decodes the picture at path and hands the result (null when none is found) to the handler. */
    public void decodeFromBitmap(String path) {
        Result result = null;
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            } catch (Exception e) {
                result = null;
            }
        }
        if (resultHandler != null) {
            resultHandler.handleResult(result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(borderMargin, borderMargin, getWidth() - borderMargin, getHeight() - borderMargin, borderPaint);
    }
}
