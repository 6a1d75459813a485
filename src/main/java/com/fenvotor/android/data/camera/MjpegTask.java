/*
 * Streams an MJPEG feed over HTTP on a background thread, decodes each frame into a Bitmap and
 * reports status to an optional listener. doInBackground checks connectivity, opens the URL and,
 * while running is true and the task is not cancelled, reads frames with readMjpegFrame. That
 * method marks the buffered stream, scans for the JPEG start marker to measure the part header,
 * takes Content-Length from the header (or scans for the end marker if the header has none), then
 * resets and reads exactly that many frame bytes. Frames are published to onProgressUpdate, which
 * sends STREAMING_BEGAN once and then STREAMING_PROGRESS for each decoded frame; onPostExecute
 * sends the final code.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Properties;

/**
 * params[0] passed to execute must be the stream URL as a String.
 */
public class MjpegTask extends AsyncTask {

    public interface MjpegStatusListener {
        /**
         * The bitmap is non-null only with STREAMING_PROGRESS.
         */
        public void onMjpegStatus(ResponseCode responseCode, Bitmap bitmap);
    }

    public static final String TAG = "MjpegTask";

    public MjpegStatusListener listener;
    public final String CONTENT_LENGTH = "Content-Length";
    public final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
    public final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
    /**
     * Caps every marker scan at 40100 bytes, and sets the mark limit in readMjpegFrame.
     */
    public static final int FRAME_MAX_LENGTH = 40000 + 100;
    public static final int HEADER_MAX_LENGTH = 100;
    /**
     * Volatile so that a setRunning(false) call from another thread is seen by the read loop,
     * which then ends with SUCCESS.
     */
    public volatile boolean running = true;
    public boolean notifySuccessfulConnection = false;

    public MjpegTask() {
        this.listener = null;
    }

    public MjpegTask(MjpegStatusListener listener) {
        this();
        this.listener = listener;
    }

    // Searches for a byte[] sequence in a stream and returns how many bytes it
    // read until the end of the sequence, or -1 if it was not found.
    // This method will not reset the stream back to its original position.
    private int getEndOfSeqeunce(DataInputStream dataInputStream, byte[] sequence) throws IOException {
        int seqIndex = 0;
        byte c;
        // The position i counts the bytes read, so for input "ab" followed by FF D8 the match
        // completes at i = 3 and the method returns 4; the end of the stream throws EOFException
        // from readUnsignedByte.
        for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
            c = (byte) dataInputStream.readUnsignedByte();
            if (c == sequence[seqIndex]) {
                seqIndex++;
                if (seqIndex == sequence.length)
                    return i + 1;
            } else
                seqIndex = 0;
        }
        return -1;
    }

    // Searches for a byte[] sequence in a stream and returns how many skips it
    // until it occurred.
    // This method will not reset the stream back to its original position.
    private int getStartOfSequence(DataInputStream dataInputStream, byte[] sequence) throws IOException {
        int endPosition;
        endPosition = getEndOfSeqeunce(dataInputStream, sequence);
        // Subtracting the marker length gives the number of bytes before the marker, e.g. an end
        // at 4 with a 2-byte marker gives 2.
        return (endPosition < 0) ? -1 : endPosition - sequence.length;
    }

    // Call the interface implementation, and send it ResponseCode and Bitmap
    private void invokeOnMjpegStatusListener(ResponseCode responseCode, Bitmap bitmap) {
        if (listener != null)
            listener.onMjpegStatus(responseCode, bitmap);
    }

    // Search the frame header to find the Content-Length value
    private int parseContentLength(byte[] headerBytes) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        // Properties reads header lines such as "Content-Length: 1234" as key and value; a missing
        // header gives null, and parseInt then throws NumberFormatException, which the caller
        // handles.
        props.load(byteStream);
        return Integer.parseInt(props.getProperty(CONTENT_LENGTH));
    }

    // Read the given number of frame bytes, growing the buffer as data arrives
    private byte[] readFrameBytes(DataInputStream dataInputStream, int length) throws IOException {
        if (length < 0)
            throw new IllegalArgumentException("Invalid frame length: " + length);
        // The starting capacity is capped at FRAME_MAX_LENGTH, and the output stream grows past it
        // for longer frames.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, FRAME_MAX_LENGTH));
        byte[] buffer = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            // A read never asks for more than the remaining length, so no bytes of the next part
            // are consumed.
            int read = dataInputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1)
                throw new EOFException();
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    // Read one image from the mjpeg stream and return it
    private Bitmap readMjpegFrame(DataInputStream dataInputStream) throws IOException {
        int startOfFrame;
        int contentLength = 0;
        Bitmap bitmap;
        // The mark must outlast the marker scan, which can read up to FRAME_MAX_LENGTH bytes, so
        // that reset can return to the header start.
        dataInputStream.mark(2 * FRAME_MAX_LENGTH);
        startOfFrame = getStartOfSequence(dataInputStream, SOI_MARKER);
        dataInputStream.reset();
        // If no start marker is found, startOfFrame is -1 and this allocation throws
        // NegativeArraySizeException, which doInBackground reports as FAILURE.
        byte[] headerBytes = new byte[startOfFrame];
        dataInputStream.readFully(headerBytes);
        try {
            contentLength = parseContentLength(headerBytes);
        } catch (NumberFormatException nfe) {
            if (nfe.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, nfe.getMessage());
            }
            // The fallback length counts from the header's end up to and including the end marker.
            contentLength = getEndOfSeqeunce(dataInputStream, EOF_MARKER);
        }
        // Both resets return to the mark set at the header start, so skipping startOfFrame bytes
        // places the stream at the start marker and the frame read begins there.
        dataInputStream.reset();
        dataInputStream.skipBytes(startOfFrame);
        byte[] frameBytes = readFrameBytes(dataInputStream, contentLength);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(frameBytes);
        // decodeStream returns null for bytes it cannot decode; such frames are still published
        // but onProgressUpdate skips them.
        bitmap = BitmapFactory.decodeStream(byteStream);
        return bitmap;
    }

    /*
     * Sets whether task is running
     */
    public void setRunning(boolean flag) {
        running = flag;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ResponseCode result = ResponseCode.NULL;
        DataInputStream dataInputStream = null;
        URL url;
        HttpURLConnection conn = null;
        String urlStr = (String) params[0];
        CCAndroidLog.d(Model.getInstance().getContext(), TAG, urlStr);
        ConnectivityManager connectivityManager = (ConnectivityManager) Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // Without an active connected network the task returns NETWORK_FAILURE without opening the
        // URL.
        if (!isConnected) {
            result = ResponseCode.NETWORK_FAILURE;
            return result;
        }

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException mue) {
            if (mue.getMessage() != null)
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, mue.getMessage());
            result = ResponseCode.FAILURE;
            return result;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // Buffered so that frames can be read with mark and reset
                dataInputStream = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
            } else {
                // A 401 maps to LOGIN_FAILURE; every other non-200 status maps to STREAM_ERROR.
                result = (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) ? ResponseCode.LOGIN_FAILURE : ResponseCode.STREAM_ERROR;
                return result;
            }

            while (running) {
                // A cancelled task has no result
                if (isCancelled())
                    return null;
                Bitmap bitmap = readMjpegFrame(dataInputStream);
                // publishProgress hands the frame to onProgressUpdate on the UI thread.
                publishProgress(new Bitmap[]{bitmap});
            }
        } catch (ProtocolException pe) {
            if (pe.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, pe.getMessage());
            }
            // This catch must come before the IOException catch because ProtocolException is a
            // subclass of it.
            result = ResponseCode.CAMERA_NOT_FOUND;
            return result;
        } catch (IOException ioe) {
            if (ioe.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, ioe.getMessage());
            }
            // Any other I/O error, including the EOFException at the end of the stream, is
            // reported as STREAM_TIMEOUT.
            result = ResponseCode.STREAM_TIMEOUT;
            return result;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
            }
            result = ResponseCode.FAILURE;
            return result;
        } finally {
            // This block also runs on each early return above, so the stream is closed and the
            // connection dropped on every exit path.
            try {
                if (dataInputStream != null)
                    dataInputStream.close();
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        result = ResponseCode.SUCCESS;
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        ResponseCode r = (ResponseCode) result;
        // Every finish is logged at error level, whatever the result.
        CCAndroidLog.e(Model.getInstance().getContext(), TAG, "MjpegTask finished: Result: " + r.toString());
        if (!isCancelled()) {
            invokeOnMjpegStatusListener(r, null);
        }
    }

    @Override
    public void onProgressUpdate(Object[] arg0) {
        Bitmap[] progress = (Bitmap[])arg0;
        // The first progress call sends STREAMING_BEGAN even if its frame could not be decoded.
        if (!notifySuccessfulConnection && !isCancelled()) {
            invokeOnMjpegStatusListener(ResponseCode.STREAMING_BEGAN, null);
            notifySuccessfulConnection = true;
        }
        if (progress[0] != null) {
            if(!isCancelled())
            invokeOnMjpegStatusListener(ResponseCode.STREAMING_PROGRESS, progress[0]);
        }
    }
}
