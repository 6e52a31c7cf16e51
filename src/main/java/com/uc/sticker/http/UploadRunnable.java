/*
 * Worker task that performs the multipart POST synchronously on the pool thread and routes the
 * outcome back through the request's deliverResult or deliverError.
 */
package com.uc.sticker.http;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;

final class UploadRunnable implements Runnable {
    final MultipartRequest request;

    UploadRunnable(MultipartRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // The true argument URL-encodes the params into the query string rather than the body.
            // The file part uses its own path as file name, and connect and read time out after
            // 5000 ms each.
            HttpRequest response = HttpRequest.post(request.getUrl(), request.getParams(), true)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .part("fileDescription", "")
                    .part("file", request.getFilePath(), "application/octet-stream", new File(request.getFilePath()));
            if (response.ok()) {
                request.deliverResult(response.body());
            } else {
                // ok() holds only for status 200, so every other status becomes a message-less
                // IllegalStateException.
                request.deliverError(new IllegalStateException());
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.deliverError(e);
        }
    }
}
