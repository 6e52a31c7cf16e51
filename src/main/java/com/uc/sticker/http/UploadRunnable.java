package com.uc.sticker.http;

import java.io.File;

/**
 * Uploads the request's file as multipart form data. Any exception, including one thrown while
 * parsing the response in deliverResult, is reported through deliverError.
 */
final class UploadRunnable implements Runnable {
    final ApiRequest request;

    UploadRunnable(ApiRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            HttpRequest response = HttpRequest.buildGzipUrl(request.getUrl(), request.getParams(), true)
                    .setConnectTimeout(5000)
                    .setReadTimeout(5000)
                    .addFormField("fileDescription", "")
                    .addFile("file", request.getFilePath(), "application/octet-stream", new File(request.getFilePath()));
            if (response.isSuccessful()) {
                request.deliverResult(response.getResponseText());
            } else {
                // A failed status is reported as an IllegalStateException with no message, so the
                // status code is not passed on.
                request.deliverError(new IllegalStateException());
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.deliverError(e);
        }
    }
}
