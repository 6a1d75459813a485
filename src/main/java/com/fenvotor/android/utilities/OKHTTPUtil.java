/*
 * Builds OkHttp clients that answer HTTP digest challenges, splits multipart responses into groups
 * of lines for a listener, and provides a multipart request body that reports when an upload
 * finishes. For responses, processByteStreamResponse takes the boundary from the Content-Type
 * header and hands the body stream to readUpdateFirmwareMultipartResponse, which calls the
 * listener once per part. For uploads, MultipartBodyCustom.Builder collects form-data parts and
 * builds a body whose writeOrCountBytes either writes the multipart framing and part bodies to a
 * sink or only measures them. The progress listener is held weakly and is told 100 once writeTo
 * finishes.
 */
package com.fenvotor.android.utilities;

import androidx.annotation.Nullable;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UploadProgressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.MultipartBody.Part;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;

public class OKHTTPUtil {
    /**
     * Callback for readUpdateFirmwareMultipartResponse; each call receives the text lines of one
     * part, without the boundary lines.
     */
    public interface ResponseBodyByteStreamListener {
        void onRecievedData(List<String> data);
    }

    /**
     * The authenticator and the interceptor share one cache map, so an authenticator stored after
     * a digest challenge can be reused by the interceptor on later requests. The single timeout
     * value, in seconds, applies to connect, read and write alike; for example 30 gives each phase
     * 30 seconds.
     */
    public static OkHttpClient create(String username, String password, long readWriteConnectTimeout) {
        DigestAuthenticator authenticator = new DigestAuthenticator (new Credentials(username, password));

        ConcurrentHashMap<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();

        return new OkHttpClient.Builder()
                .authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                .connectTimeout(readWriteConnectTimeout, TimeUnit.SECONDS)
                .readTimeout(readWriteConnectTimeout, TimeUnit.SECONDS)
                .writeTimeout(readWriteConnectTimeout, TimeUnit.SECONDS).build();
    }


    /**
     * Returns true whenever both response and listener are non-null, even if the Content-Type has
     * no boundary and nothing is read, and false otherwise. The listener is called synchronously
     * on the caller's thread while the body is read.
     */
    public static boolean processByteStreamResponse(Response response, ResponseBodyByteStreamListener byteStreamlistener) {
        boolean success = false;

        if (response != null && byteStreamlistener != null) {
            MediaType contentType = response.body().contentType();

            if (contentType != null) {
                String fullCType = contentType.toString();
                String boundary = null;
                // For "multipart/mixed; boundary=abc" the split gives "multipart/mixed" and "
                // boundary=abc"; after trimming, the second fully matches and its last group
                // yields "abc".
                String[] cTypeParts = fullCType.split(";");
                Pattern p = Pattern.compile("(boundary=)(.*)$");

                for (int cCounter = 0, cTypePartsSize = cTypeParts.length; cCounter < cTypePartsSize; cCounter++) {
                    String cPart = cTypeParts[cCounter];
                    String cString = cPart.trim();
                    Matcher matcher = p.matcher(cString);

                    if (matcher.matches()) {
                        // groupCount() is 2 for this pattern, so this is the text after
                        // "boundary=".
                        String bounds = matcher.group(matcher.groupCount());

                        if (bounds != null) {
                            boundary = bounds.trim();
                            break;
                        }
                    }
                }

                // Without a boundary the body is left unread.
                if (boundary != null) {
                    readUpdateFirmwareMultipartResponse(response.body().byteStream(), boundary, byteStreamlistener);
                }
            }

            success = true;
        }

        return success;
    }

    /**
     * Reads the stream line by line. A line equal to "--boundary" closes the current part and
     * delivers it if it has any lines, a line equal to "--boundary--" stops reading, and any other
     * line is collected. With boundary "abc", the lines "--abc", "x", "y", "--abc" deliver
     * ["x","y"] once. The same list object is cleared right after each callback, so a listener
     * that keeps the lines must copy them. Any exception, including an I/O failure, ends reading
     * silently.
     */
    public static void readUpdateFirmwareMultipartResponse(InputStream inputStream, String boundary, ResponseBodyByteStreamListener listener) {
        try {
            // Decodes the bytes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line, bString = "--" + boundary, bStringFinal = "--" + boundary + "--";
            ArrayList<String> linesArray = new ArrayList<>();

            while ((line = bufferedReader.readLine()) != null) {
                if (line.equals(bStringFinal)) {
                    break;
                } else if (line.equals(bString)) {
                    // A leading boundary line or two boundary lines in a row produce no empty
                    // callbacks.
                    if (linesArray.size() > 0) {
                        listener.onRecievedData(linesArray);
                        linesArray.clear();
                    }
                } else {
                    linesArray.add(line);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Request body that writes the multipart framing itself, so writeTo can report to an
     * UploadProgressListener.
     */
    public  static class MultipartBodyCustom extends RequestBody {
        public final ByteString boundary;
        public final MediaType originalType;
        public final MediaType contentType;
        public final List<Part> parts;
        /**
         * Cached total length; -1 means not yet computed or not computable.
         */
        public long contentLength = -1L;
        public boolean chunkedTransferEncodingEnabled;
        /**
         * Held weakly so the body does not keep the listener alive; writeTo checks it before use.
         */
        public WeakReference<UploadProgressListener> listener;

        public MultipartBodyCustom(ByteString boundary, MediaType type, List<Part> parts, boolean chunkedTransferEncodingEnabled, UploadProgressListener listener) {
            this.boundary = boundary;
            this.originalType = type;
            // With the default type and a UUID boundary this gives "multipart/mixed;
            // boundary=<uuid>", the header receivers use to split the parts.
            this.contentType = MediaType.parse(type + "; boundary=" + boundary.utf8());
            this.parts = Util.immutableList(parts);
            this.chunkedTransferEncodingEnabled = chunkedTransferEncodingEnabled;
            this.listener = new WeakReference<>(listener);
        }

        public MediaType type() {
            return this.originalType;
        }

        public String boundary() {
            return this.boundary.utf8();
        }

        public int size() {
            return this.parts.size();
        }

        public Part part(int index) {
            return (Part)this.parts.get(index);
        }

        public MediaType contentType() {
            return this.contentType;
        }

        /**
         * Measures the body once with a counting pass and caches the result. If any part's length
         * is unknown, the pass returns -1, which is stored, so later calls count again.
         */
        public long contentLength() throws IOException {
            long result = this.contentLength;
            return result != -1L ? result : (this.contentLength = this.writeOrCountBytes((BufferedSink)null, true));
        }

        /**
         * Progress is reported only once, as 100, after every part has been written; no
         * intermediate percentages are sent.
         */
        public void writeTo(BufferedSink sink) throws IOException {
            this.writeOrCountBytes(sink, false);

            if (this.listener.get() != null) {
                int percent = 100;
                this.listener.get().onProgressUpdate(percent);
            }
        }

        /**
         * In counting mode a scratch Buffer replaces the sink. All framing and headers are written
         * into it, part bodies are skipped and only their contentLength is added, and the buffer
         * size is added at the end. For one part with a 10-byte body, the result is 10 plus the
         * bytes of the boundary lines, headers and CRLFs.
         */
        private long writeOrCountBytes(@Nullable BufferedSink sink, boolean countBytes) throws IOException {
            long byteCount = 0L;
            Buffer byteCountBuffer = null;
            if (countBytes) {
                byteCountBuffer = new Buffer();
                sink = byteCountBuffer;
            }

            if (sink != null) {
                int p = 0;

                for(int partCount = this.parts.size(); p < partCount; ++p) {
                    Part part = (Part)this.parts.get(p);
                    Headers headers = part.headers();
                    RequestBody body = part.body();
                    ((BufferedSink)sink).write(DASHDASH);
                    ((BufferedSink)sink).write(this.boundary);
                    ((BufferedSink)sink).write(CRLF);
                    int h;
                    if (headers != null) {
                        h = 0;

                        int headerCount;
                        for(headerCount = headers.size(); h < headerCount; ++h) {
                            ((BufferedSink)sink).writeUtf8(headers.name(h)).write(COLONSPACE).writeUtf8(headers.value(h)).write(CRLF);
                        }
                    }

                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        ((BufferedSink)sink).writeUtf8("Content-Type: ").writeUtf8(contentType.toString()).write(CRLF);
                    }

                    long contentLength = body.contentLength();
                    if (contentLength != -1L) {
                        // With chunked encoding the per-part Content-Length header is left out,
                        // but the part's length still counts toward the total.
                        if (!this.chunkedTransferEncodingEnabled) {
                            ((BufferedSink)sink).writeUtf8("Content-Length: ").writeDecimalLong(contentLength).write(CRLF);
                        }
                    } else if (countBytes) {
                        if (byteCountBuffer != null) {
                            byteCountBuffer.clear();
                        }

                        return -1L;
                    }

                    ((BufferedSink)sink).write(CRLF);
                    if (countBytes) {
                        byteCount += contentLength;
                    } else {
                        body.writeTo((BufferedSink)sink);
                    }

                    ((BufferedSink)sink).write(CRLF);
                }

                ((BufferedSink)sink).write(DASHDASH);
                ((BufferedSink)sink).write(this.boundary);
                ((BufferedSink)sink).write(DASHDASH);
                ((BufferedSink)sink).write(CRLF);

                if (countBytes) {
                    if(byteCountBuffer != null)
                        byteCount += byteCountBuffer.size();
                    if(byteCountBuffer != null)
                        byteCountBuffer.clear();
                }
            }

            return byteCount;
        }

        /**
         * Collects parts and settings for MultipartBodyCustom; build needs at least one part.
         */
        public static final class Builder {
            public final ByteString boundary;
            public MediaType type;
            public final List<Part> parts;

            public Builder() {
                // A random UUID string serves as the boundary when none is given.
                this(UUID.randomUUID().toString());
            }

            public Builder(String boundary) {
                this.type = MultipartBody.MIXED;
                this.parts = new ArrayList<>();
                this.boundary = ByteString.encodeUtf8(boundary);
            }

            /**
             * Only media types whose top-level type is "multipart" are accepted; null throws
             * NullPointerException and any other type throws IllegalArgumentException.
             */
            public Builder setType(MediaType type) {
                if (type == null) {
                    throw new NullPointerException("type == null");
                } else if (!type.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + type);
                } else {
                    this.type = type;
                    return this;
                }
            }

            public Builder addFormDataPart(String name, @Nullable String filename, RequestBody body) {
                // createFormData builds a part carrying a form-data Content-Disposition header
                // with the given name and, when it is non-null, the filename.
                Part part = Part.createFormData(name, filename, body);
                if (part == null) {
                    throw new NullPointerException("part == null");
                }
                this.parts.add(part);
                return this;
            }

            public MultipartBodyCustom build(boolean chunkedTransferEncodingEnabled, UploadProgressListener listener) {
                if (this.parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                } else {
                    return new MultipartBodyCustom(this.boundary, this.type, this.parts, chunkedTransferEncodingEnabled, listener);
                }
            }
        }

        /**
         * Raw bytes for ": ", CRLF and "--", used when writing the framing.
         */
        public static final byte[] COLONSPACE = new byte[]{(byte)':', (byte)' '};
        public static final byte[] CRLF = new byte[]{(byte)'\r', (byte)'\n'};
        public static final byte[] DASHDASH = new byte[]{(byte)'-', (byte)'-'};
    }

}
