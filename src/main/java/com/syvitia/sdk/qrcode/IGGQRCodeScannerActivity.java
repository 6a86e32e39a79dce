/*
 * Hosts a camera QR-code scanner screen and hands its outcome to the controller's shared listener.
 * onCreate reads an optional serialized config, builds the ZXingScannerView with its border
 * settings, can swap in a custom operation panel, and prepares a permission helper for camera and
 * storage. Each onStart either starts the scanner at once or requests permissions, and onAllGrand
 * starts it after a grant; onStop stops the camera and unregisters the broadcast receiver. Decoded
 * text, user cancels and close broadcasts all go through
 * IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener(), which relays them to the
 * caller of present.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.syvitia.sdk.qrcode.IGGQRCodeScannerController.QRCodeResultListener;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.annotations.NotNull;

/**
 * 扫一扫Activity
 */
public class IGGQRCodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler,
        View.OnClickListener, PermissionHelper.OnCallback {

    private static final String TAG = "QRCodeScannerActivity";

    private ZXingScannerView scannerView;

    /**
     * Null when the launching intent carries no config; each use checks for null, so the view's
     * own defaults then apply.
     */
    private IGGQRCodeScannerConfig configure;
    private RelativeLayout operationPanel;

    private TextView close;
    private TextView openPhotoPicker;
    private TextView toggleFlash;

    /**
     * Created and registered in startScanner and unregistered in onStop; it stays null until the
     * scanner has started once, which is why onStop checks it.
     */
    private OperationMessageReceiver operationMessageReceiver;

    /**
     * Intent extra key under which the controller passes the Serializable IGGQRCodeScannerConfig.
     */
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";

    /**
     * Broadcast actions handled by OperationMessageReceiver; the controller's close sends
     * ACTION_CLOSE.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String ACTION_DECODEBITMAP = "decodebitmap";

    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode_scanner);
        Intent intent = getIntent();
        configure = (IGGQRCodeScannerConfig) intent.getSerializableExtra(SCANNER_CONFIG_PARAM);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // 设置二维码区域的边框
        scannerView = new ZXingScannerView(this);
        if (configure != null) {
            scannerView.init(configure.borderMargin, configure.borderColor);
        }
        contentFrame.addView(scannerView);

        operationPanel = (RelativeLayout) findViewById(R.id.rl_operation_panel);
        // A layoutId of 0 keeps the default panel; otherwise the panel's children are replaced, so
        // the inflated layout must itself contain tv_close, tv_open_photo_picker and
        // tv_toggle_flash or the lookups below return null.
        if (configure != null && configure.layoutId != 0) {
            operationPanel.removeAllViews();
            operationPanel.addView(LayoutInflater.from(this).inflate(configure.layoutId, null));
        }

        close = (TextView) findViewById(R.id.tv_close);
        openPhotoPicker = (TextView) findViewById(R.id.tv_open_photo_picker);
        toggleFlash = (TextView) findViewById(R.id.tv_toggle_flash);
        close.setOnClickListener(this);
        openPhotoPicker.setOnClickListener(this);
        toggleFlash.setOnClickListener(this);

        PermissionHelper.DialogConfig dialogConfig = new PermissionHelper.DialogConfig();
        dialogConfig.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setRequestDialogPositiveBtnText(getString(R.string.IGGSDK_request_permissions_grant));
        dialogConfig.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
        dialogConfig.setRequestDialogMessage(getString(R.string.IGGSDK_qrcode_request_stroage_camera_message));
        dialogConfig.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setSettingDialogMessage(getString(R.string.IGGSDK_request_stroage_camera_permissions_message));
        dialogConfig.setSettingPositiveBtnText(getString(R.string.IGGSDK_request_permissions_know));
        // Camera covers live scanning and storage covers decoding a picked photo; this activity
        // receives the helper's callbacks.
        permissionHelper = new PermissionHelper(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, this, dialogConfig);
        LogUtils.i(TAG, "onCreate");
    }

    /**
     * Called by the helper once every requested permission is granted, completing the path that
     * onStart or the photo button began with requestPermissions.
     */
    @Override
    public void onAllGrand() {
        startScanner();
    }

    @Override
    public void onAndroidSDKUnderM() {
    }

    @Override
    public void onDeny(@NotNull List<String> deniedPermission) {
    }

    @Override
    public void onPermissionsSettingsTipDialog(@NotNull List<String> deniedPermission) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the photo picker or the background restarts the
        // camera and re-registers the receiver that onStop released.
        if (!permissionHelper.lacksPermissions()) {
            startScanner();
        } else {
            permissionHelper.requestPermissions();
        }
        LogUtils.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
    }

    /**
     * The receiver is registered first so close and flash broadcasts work while scanning, and the
     * result handler is set before the camera starts so decodes have somewhere to go.
     */
    private void startScanner() {
        registerOperationMessageReceiver();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        initImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the camera whenever the screen is hidden; onStart reopens it.
        scannerView.stopCamera();
        if (operationMessageReceiver != null) {
            unregisterReceiver(operationMessageReceiver);
        }
        LogUtils.i(TAG, "onStop");
    }


    /**
     * super finishes the activity, then CANCEL_USER is reported; the controller's internal
     * onCancel also clears its presenting flag, so present can launch the scanner again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (qrCodeResultListener != null) {
            qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_USER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleResult(Result result) {
        Handler handler = new Handler();

        // Resume scanning after a short pause so the same code isn't reported repeatedly
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view stops delivering results after one is handled until resumeCameraPreview
                // is called, so a code kept in view is reported again roughly every 2000 ms.
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);
        QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (qrCodeResultListener != null) {
            // A null result yields null text. onResult does not clear the controller's presenting
            // flag, so the scanner stays open after a successful scan until it is closed or
            // cancelled.
            qrCodeResultListener.onResult(result != null ? result.getText() : null);
        }
    }

    /**
     * Configures the process-wide ImageLoader singleton with memory and disk caching, EXIF-aware
     * orientation, a 480x800 bound for memory-cached decodes and five loading threads.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void registerOperationMessageReceiver() {
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);
        // From API 33 the receiver can be registered as not exported, so it accepts only
        // broadcasts sent from this app, such as the controller's close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(operationMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(operationMessageReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids differ, so at most one of these independent checks matches a click.
        if (id == R.id.tv_close) {
            QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
            if (qrCodeResultListener != null) {
                // The close button reports CANCEL_USER, while the ACTION_CLOSE broadcast reports
                // CANCEL_PROGRAMME.
                qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_USER);
            }
            finish();
        }

        if (id == R.id.tv_open_photo_picker) {
            // Storage shares one permission set with the camera, so picking a photo waits for the
            // full grant.
            if (!permissionHelper.lacksPermissions()) {
                selectPicFromLocal();
            } else {
                permissionHelper.requestPermissions();
            }
        }

        if (id == R.id.tv_toggle_flash) {
            scannerView.toggleFlash();
            // The checked state is set from getFlash read after toggling, so it follows the
            // camera's actual flash state; a plain TextView gets no visual state.
            if (toggleFlash instanceof CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((CheckedTextView) toggleFlash).setChecked(true);
                    LogUtils.i(TAG, "Checked(true)");
                } else {
                    ((CheckedTextView) toggleFlash).setChecked(false);
                    LogUtils.i(TAG, "Checked(false)");
                }
            }
        }
    }

    public void selectPicFromLocal() {
        // 打开图片选择界面
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Request code 0 is the one onActivityResult matches.
        startActivityForResult(intent, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing extras and an empty or absent photos list are ignored;
        // otherwise only the first photo's original path is decoded.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            List<PhotoModel> list = (List<PhotoModel>) bundle.getSerializable("photos");
            if (list == null || list.isEmpty()) {
                return;
            }
            PhotoModel photoModel = list.get(0);
            String path = photoModel.getOriginalPath();
            scannerView.decodeFromBitmap(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can decide whether to call onAllGrand or one of the deny
        // callbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Lets code outside the activity, such as the controller's close, drive it through broadcasts
     * with the actions registered above.
     */
    private class OperationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CLOSE.equals(action)) {
                QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
                if (qrCodeResultListener != null) {
                    // When sent by the controller's close, the caller's listener has already been
                    // cleared, so this call only resets the presenting flag again.
                    qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_PROGRAMME);
                }
                finish();
            }

            if (ACTION_TOGGLEFLASH.equals(action)) {
                scannerView.toggleFlash();
                if (toggleFlash instanceof CheckedTextView) {
                    if (scannerView.getFlash()) {
                        ((CheckedTextView) toggleFlash).setChecked(true);
                        LogUtils.i(TAG, "Checked(true)");
                    } else {
                        ((CheckedTextView) toggleFlash).setChecked(false);
                        LogUtils.i(TAG, "Checked(false)");
                    }
                }
            }

            if (ACTION_DECODEBITMAP.equals(action)) {
            }
        }
    }

}
