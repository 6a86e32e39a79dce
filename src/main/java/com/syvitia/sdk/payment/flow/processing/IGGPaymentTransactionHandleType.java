package com.syvitia.sdk.payment.flow.processing;

/**
 * How a purchase reached the transactions manager: handed over right after it was bought (or when
 * it is bought again while still owned), or found by the periodic purchase query.
 */
public enum IGGPaymentTransactionHandleType {
    /**
     * Purchases handed over in a batch by processTransactions also use this type.
     */
    IMMEDIATELY,
    SCHEDULED
}
