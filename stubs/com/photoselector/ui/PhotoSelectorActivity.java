// Stand-in for the photo picker library's com.photoselector.ui.PhotoSelectorActivity: there is no gallery, so the user picks nothing.
package com.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;

public class PhotoSelectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
