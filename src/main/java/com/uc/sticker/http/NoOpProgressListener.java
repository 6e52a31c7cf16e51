package com.uc.sticker.http;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * Ignores progress events, so the copy loop can call onUpload without a null check.
 */
final class NoOpProgressListener implements HttpRequest.UploadProgress {

    @Override
    public void onUpload(long progress, long total) {
    }
}
