/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls.
 */
package com.yanzhenjie.kalle;

public enum RequestMethod {
    /**
     * Only POST, unlike Kalle, which also has GET, PUT, DELETE and more.
     */
    POST
}
