/*
 * Drives the real-name verification flow in two ways. requestState asks the proxy for a web SSO
 * token. When the token arrives, it passes it, with the proxy's IGG ID and game ID, to
 * IGGRealNameVerificationService, which reports through the listener. showPanel opens a dialog,
 * fetches the same token, then loads a verification web page built from those three values. The
 * proxy can be swapped through the setter and is consulted each time a token arrives; authPanel
 * keeps the newest panel so closePanel can dismiss it, and every dismissal reaches the panel
 * listener's onClose.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;

public class IGGRealNameVerification {

    private static final String TAG = "RealNameVerification";

    /**
     * Holds the most recently created panel; it is replaced on every showPanel call and is null
     * until the first one.
     */
    private RealNameVerificationPanel authPanel;

    /**
     * Starts as the default proxy, which reads the IGG ID from the current session and the game ID
     * from the SDK.
     */
    private IGGRealNameVerificationCompatProxy proxy = new IGGRealNameVerificationDefaultCompatProxy();

    /**
     * 设置实名认证的可扩展代理类。
     *
     * @param proxy 可扩展代理类。
     */
    public void setRealNameVerificationCompatProxy(IGGRealNameVerificationCompatProxy proxy) {
        // There is no null check here, so a null proxy fails on the next requestState or showPanel
        // call, which use it unchecked.
        this.proxy = proxy;
    }

    /**
     * 获取当前实名认证状态，结果通过 listener 回调。
     *
     * @param listener 实名认证状态回调
     */
    public void requestState(IGGVerificationStateListener listener) {
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(@NonNull IGGException error, String accessKey) {
                // An empty or null token stops the flow: the listener gets an error built from
                // code 290105 and the proxy's error, with no result.
                if (TextUtils.isEmpty(accessKey)) {
                    if (listener != null) {
                        listener.onResult(IGGException.exception("290105", null, null, error), null);
                    }
                } else {
                    // The IDs are read from the proxy when the token arrives, not when
                    // requestState was called.
                    new IGGRealNameVerificationService().requestState(accessKey, proxy.getIGGId(), proxy.getGameId(),
                            listener);
                }
            }
        });
    }

    /**
     * 通过API引导玩家进入认证流程
     * <p>可调用 {@link IGGRealNameVerification#closePanel} 结束实名认证流程。
     *
     * @param context 实名认证{@link Context}
     * @param listener 实名认证状态{@link IGGVerificationPanelListener}
     */
    public void showPanel(Context context, final IGGVerificationPanelListener listener) {
        // A new panel replaces the field without dismissing any earlier one, so closePanel only
        // reaches the newest panel.
        authPanel = new RealNameVerificationPanel(context);
        // This must run before the dialog's content is set, which happens in onCreate during the
        // first show, so it has to come before showLoading.
        authPanel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        authPanel.setCancelable(true);
        // Fires for back-area taps, for cancellation with the back key and for closePanel alike,
        // since each of them ends in dismiss.
        authPanel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Showing the dialog runs onCreate, which inflates the views and makes the loading layer
        // visible; the token callback below needs those views to exist.
        authPanel.showLoading();
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException error, String accessKey) {
                // Reads the field, not a local, so if showPanel ran again in the meantime this
                // acts on the newer panel.
                authPanel.hideLoading();
                // Without a token the dialog stays open with the loading layer hidden and no page
                // loaded; only onError is reported.
                if (TextUtils.isEmpty(accessKey)) {
                    if (listener != null) {
                        listener.onError(IGGException.exception("290105", null, null, error));
                    }
                } else {
                    authPanel.show(accessKey, proxy.getIGGId(), proxy.getGameId());
                }
            }
        });
    }

    /**
     * 关闭实名认证面板
     */
    public void closePanel() {
        // Does nothing if no panel was ever made or it is already closed.
        if (authPanel != null && authPanel.isShowing()) {
            authPanel.dismiss();
        }
    }

    /**
     * Dialog hosting the verification WebView, a loading layer, a page progress bar and a back
     * area that closes it.
     */
    private static final class RealNameVerificationPanel extends Dialog implements View.OnClickListener {

        private WebView panelContent;
        private RelativeLayout rlLoading;
        private ProgressBar progressBar;
        private RelativeLayout back;
        private String accessKey;
        private String mID;
        private String gID;


        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            // The context must be an Activity or this cast throws ClassCastException; the other
            // constructors set no owner activity.
            setOwnerActivity((Activity) context);
        }

        protected RealNameVerificationPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.real_name_verification_panel);
            back = (RelativeLayout) findViewById(R.id.rl_back);
            progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
            panelContent = (WebView) findViewById(R.id.wv_auth_content);
            rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
            back.setOnClickListener(this);

            panelContent.getSettings().setJavaScriptEnabled(true);

            panelContent.setWebViewClient(new WebViewClientRecordException() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link the page follows is loaded in the same WebView, and returning
                    // true tells the WebView the navigation was handled here.
                    view.loadUrl(url);
                    return true;
                }
            });
            panelContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar hides; the next load that reports less than 100 shows it
                    // again and updates its value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Stays visible until hideLoading, covering the time while the token is fetched.
            rlLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void showLoading() {
            show();
        }

        public void hideLoading() {
            rlLoading.setVisibility(View.GONE);
        }

        /**
         * Needs onCreate to have run already, otherwise panelContent is still null.
         */
        public void show(String accessKey, String mID, String gID) {
            this.accessKey = accessKey;
            this.mID = mID;
            this.gID = gID;
            // Values are appended without encoding, e.g. token abc with IDs 1 and 2 gives
            // ...?sso_token=abc&m_id=1&g_id=2.
            String url = "https://verify.example/cn/user?sso_token=" + accessKey + "&m_id=" + mID + "&g_id=" + gID;
            panelContent.loadUrl(url);
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Only the back area has this listener; tapping it dismisses the dialog, which
            // triggers onClose.
            if (i == R.id.rl_back) {
                dismiss();
            }
        }
    }
}
