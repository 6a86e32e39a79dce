/*
 * Builds a configured IabHelper for one payment type. It picks the billing service bind intent and
 * its target package, then sets the context, the signature key taken from IGGSDKFundamental's
 * payment key, and debug logging.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;

public class IGGIabHelperFactory {

	public static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType) {
		IabHelper iabHelper = new IabHelper();
		// Default intent; the default branch keeps it, so any type other than BAZAAR gets the same
		// intent as GOOGLE_PLAY.
		Intent intent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		switch (paymentType) {
		case BAZAAR:
			intent = new Intent(
					"ir.cafebazaar.pardakht.InAppBillingService.BIND");
			intent.setPackage("com.farsitel.bazaar");
			iabHelper.setServiceIntent(intent);
			break;
		case GOOGLE_PLAY:
			intent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			iabHelper.setServiceIntent(intent);
			break;
		default:
			iabHelper.setServiceIntent(intent);
			break;
		}
		iabHelper.setContext(context);
		iabHelper.setSignatureBase64(IGGSDKFundamental.sharedInstance()
				.getPaymentKey());
		iabHelper.enableDebugLogging(true);
		return iabHelper;
	}
}
