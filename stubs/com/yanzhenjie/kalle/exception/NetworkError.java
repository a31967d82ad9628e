/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls.
 */
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class NetworkError extends IOException {
    public NetworkError(String message) {
        super(message);
    }
}
