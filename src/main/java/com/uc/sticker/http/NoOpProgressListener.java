package com.uc.sticker.http;

/**
 * Ignores progress events, so the copy loop can call onProgress without a null check.
 */
final class NoOpProgressListener implements HttpRequest.ProgressListener {

    @Override
    public void onProgress(long progress, long total) {
    }
}
