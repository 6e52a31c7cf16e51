package com.uc.sticker.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies input to output in chunks of request.bufferSize, adding each chunk to the request's
 * transferred count and notifying its progress listener.
 */
class StreamCopier extends HttpRequest.CloseableCallable {
    final HttpRequest request;
    final InputStream input;
    final OutputStream output;

    StreamCopier(HttpRequest request, Closeable closeable, boolean rethrowOnCloseException, InputStream input, OutputStream output) {
        super(closeable, rethrowOnCloseException);
        this.request = request;
        this.input = input;
        this.output = output;
    }

    public HttpRequest copyStream() throws IOException {
        byte[] buffer = new byte[request.bufferSize];
        int read;
        // Only -1 ends the loop; a read of zero bytes simply loops again.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            // The count lives on the request and is not reset here, so progress is measured
            // against totalLength across the whole request.
            request.transferred += read;
            request.progressListener.onProgress(request.transferred, request.totalLength);
        }
        return request;
    }

    @Override
    public Object call() throws HttpRequest.HttpException, IOException {
        return copyStream();
    }
}
