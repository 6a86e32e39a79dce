/*
 * Dialog that shows one web page with a progress bar and an optional close icon, reporting every
 * dismissal to a close listener. The URL, close icon visibility and icon resource are plain fields
 * until onCreate, which Android runs on the first show(), reads them; changing them later does not
 * alter the shown dialog. Links stay inside the WebView, and an iggsdk link lets the page close
 * the dialog.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.R;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

public class IGGWebViewer extends Dialog implements View.OnClickListener {
    private static final String TAG = "IGGWebViewer";
    private RelativeLayout back;
    private ImageView backImage;
    private WebView panelContent;
    private ProgressBar progressBar;
    private IGGWebViewerListener listener;
    private String url;
    private int closeIconVisibleState;
    private int closeIconResId;

    /**
     * Defaults shared by all three constructors: close icon visible and the bundled
     * webviewer_close drawable.
     */
    public IGGWebViewer(@NonNull Context context) {
        super(context);
        closeIconVisibleState = View.VISIBLE;
        closeIconResId = R.drawable.webviewer_close;
    }

    public IGGWebViewer(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        closeIconVisibleState = View.VISIBLE;
        closeIconResId = R.drawable.webviewer_close;
    }

    protected IGGWebViewer(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        closeIconVisibleState = View.VISIBLE;
        closeIconResId = R.drawable.webviewer_close;
    }

    /**
     * Finds the views in the web_viewer layout, applies the stored icon settings, installs the
     * clients and the dismiss listener, then loads the stored URL last so the clients are in place
     * before loading starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_viewer);
        back = findViewById(R.id.rl_back);
        backImage = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        panelContent = findViewById(R.id.wv_auth_content);
        back.setVisibility(closeIconVisibleState);
        backImage.setBackgroundResource(closeIconResId);
        back.setOnClickListener(this);
        panelContent.getSettings().setJavaScriptEnabled(true);
        panelContent.setWebViewClient(new WebViewClientRecordException() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("iggsdk")) {
                    if (uri.getAuthority().equals("account.emailauthentication")) {
                        String fragment = uri.getPath().replace("/", "");
                        if (fragment.equals("close_actived_dialog")) {
                            dismiss();
                        }
                    }
                } else {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });
        panelContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar hides; a later value below 100, e.g. 30 after navigating to
                // another page, makes it visible again with progress 30.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }
        });
        // Set here rather than in onClick, so the listener fires for every dismissal: the close
        // icon, a back key cancel, the iggsdk link, or an outside dismiss() call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (IGGWebViewer.this.listener != null) {
                    IGGWebViewer.this.listener.onClose();
                }
            }
        });
        panelContent.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back) {
            dismiss();
        }
    }

    /**
     * Set The load URL
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Set close listener
     *
     * @param listener
     */
    public void setIGGWebViewerListener(IGGWebViewerListener listener) {
        this.listener = listener;
    }

    /**
     * Set the close button visibility
     *
     * @param closeIconVisibleState
     */
    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }

    /**
     * Set the close button resource; ignored if the resource cannot be loaded
     *
     * @param closeIconResId
     */
    public void setCloseIconResId(int closeIconResId) {
        // getDrawable throws for an id that can't be resolved; the previous id, the default
        // drawable unless changed, is then kept and the error only logged.
        try {
            getContext().getResources().getDrawable(closeIconResId);
            this.closeIconResId = closeIconResId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Web browser close listener
     */
    public interface IGGWebViewerListener {
        /**
         * The listener of browser close
         */
        void onClose();
    }
}
