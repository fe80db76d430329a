/*
 * Tracks download progress by wrapping OkHttp responses. DownloadIntercept lets the request
 * proceed, then replaces the response body with ProgressResponseBody, whose source counts bytes as
 * the caller reads them and passes the running total to the listener after each read. Headers and
 * status pass through unchanged; only reading the body produces updates. ProgressEvent is a value
 * holder for a bytes-read and length pair.
 */
package com.sylevel.sketch.model.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Download progress: the network interceptor wraps each response body so that its listener hears
 * the bytes read so far as the body is read.
 */
public class Progress {

    public interface ProgressListener {
        /**
         * totalBytes is the running total, not the size of the last read; contentLength is -1 when
         * the length is not known, and done is true on the end-of-stream read.
         */
        void update(long totalBytes, long contentLength, boolean done);
    }

    public static class DownloadIntercept implements Interceptor {
        private final ProgressListener listener;

        public DownloadIntercept(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Proceeds first, so the wrapper is put around a body whose headers have already
            // arrived.
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        }
    }

    /**
     * Posted on EventBus for each progress update.
     */
    public static class ProgressEvent {
        private final long bytesRead;
        private final long contentLength;

        public ProgressEvent(long bytesRead, long contentLength, boolean done) {
            this.bytesRead = bytesRead;
            this.contentLength = contentLength;
        }

        public long getBytesRead() {
            return bytesRead;
        }

        public long getContentLength() {
            return contentLength;
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and cached, so repeated source() calls share one counter and one
            // underlying source; a new wrapper per call would restart the count.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalBytes = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // End of stream returns -1, which must not be added. E.g. reads of 8192,
                        // 8192 and 1000 then -1 report 8192, 16384, 17384 and again 17384 with
                        // done true.
                        totalBytes += read != -1 ? read : 0;
                        // Runs on whatever thread reads the body, once per read call, including
                        // the final one.
                        listener.update(totalBytes, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
