/*
 * Holds the generated integer resource id of the app_name string.
 */
package com.oplus.epona.interceptors;

public final class R$string {
    public static final int app_name = 2131689505;

    private R$string() {
    }
}
