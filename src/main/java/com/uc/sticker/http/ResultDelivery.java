/*
 * Runnable that reports a parsed result to the request's callback: null goes to onError as a
 * NullPointerException, anything else to onSuccess, and nothing happens without a callback.
 */
package com.uc.sticker.http;

class ResultDelivery implements Runnable {
    final MultipartRequest request;
    final Object data;

    ResultDelivery(MultipartRequest request, Object data) {
        this.request = request;
        this.data = data;
    }

    @Override
    public void run() {
        if (request.callback != null) {
            if (data == null) {
                request.callback.onError(new NullPointerException("Response data is error."), request);
            } else {
                request.callback.onSuccess(data, request);
            }
        }
    }
}
