/*
 * Launches the scanner activity and relays its outcome to one caller-supplied listener at a time.
 * present refuses to start while a scan is shown, stores the listener and passes the config as an
 * intent extra. The activity reports through internalListener, whose onCancel resets the
 * presenting flag and drops the listener; close resets the same state and broadcasts ACTION_CLOSE
 * so a running scanner finishes.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQRCodeScannerController {

    /**
     * CANCEL_USER comes from the back or close button, CANCEL_PROGRAMME from a close broadcast.
     */
    public interface QRCodeResultListener {
        int CANCEL_USER = 1;
        int CANCEL_PROGRAMME = 2;

        void onResult(String content);

        void onCancel(int reason);
    }

    private static final String TAG = "QrCodeController";

    private static IGGQRCodeScannerController controller;
    private QRCodeResultListener listener;
    /**
     * Guards against opening a second scanner while one is showing; set in present, cleared on
     * cancel or close.
     */
    private AtomicBoolean isPresenting = new AtomicBoolean(false);

    /**
     * Handed to the activity in place of the caller's listener so a cancel can reset controller
     * state; results pass through without ending the session.
     */
    private QRCodeResultListener internalListener = new QRCodeResultListener() {
        @Override
        public void onResult(String content) {
            if (listener != null) {
                listener.onResult(content);
            }
        }

        @Override
        public void onCancel(int reason) {
            if (listener != null) {
                listener.onCancel(reason);
            }
            isPresenting.set(false);
            listener = null;
        }
    };

    private IGGQRCodeScannerController() {

    }

    /**
     * Created lazily on first call under a class lock.
     */
    public static IGGQRCodeScannerController sharedInstance() {
        if (controller == null) {
            synchronized (IGGQRCodeScannerController.class) {
                if (controller == null) {
                    controller = new IGGQRCodeScannerController();
                }
            }
        }
        return controller;
    }

    public QRCodeResultListener getQrCodeResultListener() {
        return internalListener;
    }

    /**
     * configure must not be null, since its animation ids are read after startActivity; a call
     * made while presenting is logged and dropped, keeping the first listener.
     */
    public void present(Activity activity, IGGQRCodeScannerConfig configure, QRCodeResultListener resultListener) {
        if (isPresenting.get()) {
            LogUtils.w(TAG, "QrCode is presenting");
            return;
        }
        isPresenting.set(true);
        this.listener = resultListener;
        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, configure);
        activity.startActivity(intent);

        // The custom transition is applied only when both in and out animation ids are set.
        if (configure.activityInAnimationResId != 0 && configure.activityOutAnimationResId != 0) {
            activity.overridePendingTransition(configure.activityInAnimationResId, configure.activityOutAnimationResId);
        }
    }

    /**
     * Clears state before broadcasting, so the activity's CANCEL_PROGRAMME report does not reach
     * the old listener.
     */
    public void close(Activity activity) {
        isPresenting.set(false);
        listener = null;
        Intent intent = new Intent();
        intent.setAction(IGGQRCodeScannerActivity.ACTION_CLOSE);
        activity.sendBroadcast(intent);
    }

}
