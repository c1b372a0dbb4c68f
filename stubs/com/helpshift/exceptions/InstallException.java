// Stand-in for Helpshift's install error (com.helpshift.exceptions, not served by any registry).
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
