/*
 * Loads payment cards with the three-argument IGGPaymentService.loadItems call and adapts the
 * outcome for BasePaymentCardsLoader. Each failure category is wrapped in its own SDK error, with
 * the service error kept as the underlying cause, and reported with a null Result. A successful
 * raw response is parsed by parseResult.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;

public class IGGPaymentCardsLoader extends BasePaymentCardsLoader {
    private static final String TAG = "PaymentCardsLoader";

    public IGGPaymentCardsLoader(String IGGID, String channelName) {
        super(IGGID, channelName);
    }


    public void loadItems(final IGGPaymentCardsLoadedListener loadedListener) {
        // Network errors become 120102/32, unknown errors become 120101/20, and response-data
        // errors become 120103/20, the same code parseResult uses when the reply cannot be parsed.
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

        service.loadItems(IGGID, channelName, listener);
    }
}
