/*
 * Reports upload progress for an HTTP entity. The wrapper hands the wrapped entity a counting
 * output stream, and each write through that stream passes a 0–100 percentage to the listener. The
 * percentage is measured against the content length read when writing starts.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    public final UploadProgressListener progressCallback;

    public ProgressHttpEntityWrapper(HttpEntity wrapped, UploadProgressListener progressCallback) {
        super(wrapped);
        this.progressCallback = progressCallback;
    }

    /**
     * Reuses the stream if it is already a counting stream, so nested wrappers do not count the
     * same bytes twice.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ? out : new ProgressFilterOutputStream(out, progressCallback,
                getContentLength()));
    }


    public static class ProgressFilterOutputStream extends FilterOutputStream {

        public final UploadProgressListener progressCallback;
        public long transferred;
        public long totalBytes;

        public ProgressFilterOutputStream(OutputStream out, UploadProgressListener progressCallback , long totalBytes ) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes ;
        }

        /**
         * Fires one callback per single byte, whereas the buffer overload fires once per chunk.
         */
        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            transferred++;
            progressCallback.onProgressUpdate(getCurrentProgress());
        }

        /**
         * Float division followed by truncation, e.g. 512 of 2048 bytes gives 25.
         */
        private int getCurrentProgress() {
            return (int) (((float) transferred / totalBytes) * 100);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            transferred += length;
            progressCallback.onProgressUpdate(getCurrentProgress());
        }
    }
}
