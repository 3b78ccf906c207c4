/*
 * Stand-in for the app store's billing: this machine has no store, so every purchase answers
 * unpaid. Only a test's own call to setPaid makes it answer paid.
 */
package billing;

public class Store {

    private static boolean paid = false;

    /** Whether the store took the payment for this SKU. */
    public static boolean purchase(String sku) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
