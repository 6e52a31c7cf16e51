/*
 * Runnable that, when run, hands its stored exception and request to the request callback's
 * onError.
 */
package com.uc.sticker.http;

class ErrorDelivery implements Runnable {
    final Exception error;
    final MultipartRequest request;

    ErrorDelivery(MultipartRequest request, Exception error) {
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        request.callback.onError(error, request);
    }
}
