/*
 * Tests the QR code scanner, which the game presents through the shared controller; the controller
 * starts the scanner activity, and results and cancellations reach the listener as events. One
 * test confirms a dialog and grants camera and storage permissions. It then picks a generated QR
 * picture through the photo selector and expects its text to be reported, with a close after that
 * cancelling with reason 1. The other test expects a back press to cancel, and a close requested
 * by the game to finish the scanner without another callback. After each test the controller
 * closes the scanner for the last presenting activity.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the written QR picture can be read back
 * and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IGGQRCodeScannerControllerTest {
    /**
     * The permissions in the order the scanner requests them; the assertion compares lists, so
     * this order matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Listener calls in arrival order, recorded as the result text or the cancel reason.
     */
    private final List<String> events = new ArrayList<>();
    private final IGGQRCodeScannerController.QRCodeResultListener listener = new IGGQRCodeScannerController.QRCodeResultListener() {
        @Override
        public void onResult(String content) {
            events.add("result " + content);
        }

        @Override
        public void onCancel(int reason) {
            events.add("cancel " + reason);
        }
    };
    private Activity game;

    @After
    public void closeScanner() {
        // Closes through the controller after every test, so a scanner left open does not carry
        // into the next test; game is the activity from the last present call.
        IGGQRCodeScannerController.sharedInstance().close(game);
    }

    /** The game presents the scanner; returns the scanner activity started from the intent it sent. */
    private IGGQRCodeScannerActivity present(IGGQRCodeScannerConfig config) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        IGGQRCodeScannerController.sharedInstance().present(game, config, listener);
        // Robolectric only records the started intent, so the scanner activity is built from that
        // intent by hand.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(IGGQRCodeScannerActivity.class, started).setup().get();
    }

    private File qrPicture(String text) throws Exception {
        // Encodes the text into a 200 by 200 bit matrix and copies it pixel by pixel, black for
        // set cells and white otherwise. The result is saved as a lossless PNG in the temporary
        // folder.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        File file = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theScannerAsksForItsPermissionsAndDecodesAPickedPicture() throws Exception {
        IGGQRCodeScannerConfig config = new IGGQRCodeScannerConfig();
        config.borderMargin = 40;
        IGGQRCodeScannerActivity scanner = present(config);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Robolectric shows no system prompt, so the permissions are granted on the application
        // and the result is passed to the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        scanner.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Opening the picker starts the photo selector for a result. A result holding one
        // PhotoModel with the QR file's path is then fed back as if the user had picked it.
        scanner.findViewById(R.id.tv_open_photo_picker).performClick();
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<>(Arrays.asList(new PhotoModel(qrPicture("https://game.example/join?room=42").getPath())));
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        scanner.findViewById(R.id.tv_close).performClick();
        // Decoding reports the QR text, and the close button then cancels with reason 1 and
        // finishes the scanner.
        assertEquals(Arrays.asList("result https://game.example/join?room=42", "cancel 1"), events);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void backCancelsAndACloseByTheGameFinishesTheScannerWithoutCallingBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Permissions are granted beforehand, so presenting shows no prompt and a back press
        // cancels with reason 1.
        present(new IGGQRCodeScannerConfig()).onBackPressed();
        assertEquals(Arrays.asList("cancel 1"), events);
        IGGQRCodeScannerActivity scanner = present(new IGGQRCodeScannerConfig());
        // A close by the game finishes the scanner once the main looper runs, and adds no listener
        // event.
        IGGQRCodeScannerController.sharedInstance().close(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Arrays.asList("cancel 1"), events);
    }
}
