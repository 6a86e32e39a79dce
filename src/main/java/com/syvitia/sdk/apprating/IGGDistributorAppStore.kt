package com.syvitia.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syvitia.sdk.R
import com.syvitia.util.LogUtils

/**
 * bundleId is the store app's package: it is both checked for installation and used to target the
 * market intent, while name is shown in the confirmation title.
 */
class IGGDistributorAppStore(val name: String, private val bundleId: String, private val webURL: String) {

    companion object {
        val TAG: String = "IGGDistributorAppStore"
    }

    interface AppRatingConfirmationListener {
        fun onOK()
        fun onCancel()
    }

    /**
     * Chooses the path from installed packages: when bundleId is not installed, the market link is
     * never tried and webURL is used.
     */
    fun openStore(context: Context) {
        if (isMarketInstall(context, bundleId)) {
            openStore(context, getAppPackageName(context), bundleId)
        } else {
            openBrowser(context)
        }
    }

    /**
     * onOK runs before the store is opened; closing the dialog by back or outside touch
     * (cancelable) calls neither listener method.
     */
    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?) {
        AlertDialog.Builder(context)
            .setTitle(String.format(context.getString(R.string.goto_market_tip), name))
            .setNegativeButton(R.string.rate_later) { _, _ -> listener?.onCancel() }
            .setPositiveButton(R.string.rate) { _, _ ->
                listener?.onOK()
                openStore(context)
            }.setCancelable(true).show()
    }

    /**
     * An empty appPkg, which comes from a failed package lookup, returns without launching;
     * setPackage restricts the intent to the given store app, and NEW_TASK allows starting from a
     * non-Activity context.
     */
    private fun openStore(context: Context, appPkg: String, marketPkg: String) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                goToMarket.setPackage(marketPkg)
            }
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(goToMarket)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Reads this app's own package name through PackageManager; on failure it returns "", which
     * makes the market path do nothing.
     */
    private fun getAppPackageName(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception", e)
            ""
        }

    /**
     * Collects every package name PackageManager returns and looks for an exact match; a null list
     * counts as not installed.
     */
    private fun isMarketInstall(context: Context, packageName: String): Boolean {
        val installedPackages = context.packageManager.getInstalledPackages(0)
        val pkgList = arrayListOf<String>()
        if (installedPackages != null) {
            for (pi in installedPackages) {
                pkgList.add(pi.packageName)
            }
        }
        return pkgList.contains(packageName)
    }

    private fun openBrowser(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(webURL)
        // Needed because the context may not be an Activity; as on the market path, a URL that
        // cannot be handled is logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Shows apprating_confirmation_view and forwards bt_ok and bt_cancel clicks to the listener
     * from setListener; clicks do nothing until a listener is set, and the dialog never dismisses
     * itself.
     */
    private class IGGAppRatingConfirmationDialog : Dialog, View.OnClickListener {
        private var title: TextView? = null
        private var ok: Button? = null
        private var cancel: Button? = null
        private var listener: AppRatingConfirmationListener? = null
        private var marketName: String? = null

        constructor(context: Context) : super(context)
        constructor(context: Context, themeResId: Int) : super(context, themeResId)
        protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        fun setMarketName(name: String) {
            marketName = name
        }

        fun setListener(listener: AppRatingConfirmationListener) {
            this.listener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The views are looked up after setContentView, because before it findViewById has no
            // layout to search.
            setContentView(R.layout.apprating_confirmation_view)
            title = findViewById<View>(R.id.tv_title) as TextView
            ok = findViewById<View>(R.id.bt_ok) as Button
            cancel = findViewById<View>(R.id.bt_cancel) as Button
            ok!!.setOnClickListener(this)
            cancel!!.setOnClickListener(this)
        }

        /**
         * Picks the callback by view id, and clicks from any other view are ignored.
         */
        override fun onClick(v: View) {
            listener?.apply {
                if (v.id == R.id.bt_ok) {
                    onOK()
                }
                if (v.id == R.id.bt_cancel) {
                    onCancel()
                }
            }
        }
    }
}
