/*
 * Follows the same card-loading flow as IGGPaymentCardsLoader, with identical error wrapping and
 * parsing. It differs only in calling the service's four-argument loadItems, passing false before
 * the listener. IGGPaymentItemsLoadingManager uses this loader as its card source.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;

public class IGGPaymentGoogleCardsLoader extends BasePaymentCardsLoader {


    public IGGPaymentGoogleCardsLoader(String IGGID, String channelName) {
        super(IGGID, channelName);
    }


    public void loadItems(final IGGPaymentCardsLoadedListener loadedListener) {
        // Each service failure is wrapped, with the service error kept underneath, and reported
        // with a null Result: network 120102/32, unknown 120101/20, response data 120103/20.
        IGGServiceResultListener listener = new IGGServiceResultListener() {
            @Override
            public void onNetError(IGGException error) {
                IGGException wrapperError = IGGException.exception("120102", "32");
                wrapperError = wrapperError.underlyingException(error);
                loadedListener.onPaymentCardsLoaded(wrapperError, null);
            }

            @Override
            public void onUnknownError(IGGException error) {
                IGGException wrapperError = IGGException.exception("120101", "20");
                wrapperError = wrapperError.underlyingException(error);
                loadedListener.onPaymentCardsLoaded(wrapperError, null);
            }

            @Override
            public void onResponseDataError(IGGException error) {
                IGGException wrapperError = IGGException.exception("120103", "20");
                wrapperError = wrapperError.underlyingException(error);
                loadedListener.onPaymentCardsLoaded(wrapperError, null);
            }

            @Override
            public void onFinish(String response) {
                parseResult(response, loadedListener);
            }
        };

        // The request is sent immediately, and the listener above receives the outcome.
        service.loadItems(IGGID, channelName, false, listener);
    }
}
