// Stand-in for Helpshift's "All" provider (com.helpshift, not served by any registry): the provider Core.init records.
package com.helpshift;

public class All {
    private static final All instance = new All();

    public static All getInstance() {
        return instance;
    }
}
