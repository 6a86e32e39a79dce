// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) Inventory.
package com.android.trivialdrives.util;

import java.util.List;

/**
 * Holds only the list; getAllPurchases returns that same list rather than a new one.
 */
public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
