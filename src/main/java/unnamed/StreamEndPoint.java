/*
 * Adapts a blocking InputStream and OutputStream pair to the EndPoint interface, reading into and
 * writing from Jetty Buffers. fill and the flush methods return -1 once their direction is shut
 * down, 0 when its stream is null, and otherwise a byte count. Shutting down one direction closes
 * that stream only after the other direction is shut down too. isOpen depends on the input stream
 * alone, and the address and port queries return null or 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.eclipse.jetty.io.Buffer;

public class StreamEndPoint implements EndPoint {
    public int maxIdleTime;
    public InputStream inputStream;
    /**
     * Set by shutdownInput; once it is true, fill returns -1 without touching the stream.
     */
    public boolean inputShutdown;
    public OutputStream outputStream;
    public boolean outputShutdown;

    public StreamEndPoint(InputStream in, OutputStream out) {
        this.inputStream = in;
        this.outputStream = out;
    }

    @Override
    public void setMaxIdleTime(int timeoutMs) throws IOException {
        this.maxIdleTime = timeoutMs;
    }

    @Override
    public int getMaxIdleTime() {
        return this.maxIdleTime;
    }

    @Override
    public void close() throws IOException {
        if (this.inputStream != null) {
            this.inputStream.close();
            // Nulling the fields makes isOpen false and turns later fill and flush calls into
            // 0-returning no-ops, unless that direction was already shut down.
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            this.outputStream.close();
            this.outputStream = null;
        }
    }

    @Override
    public void shutdownOutput() throws IOException {
        this.outputShutdown = true;
        // The stream is closed only when input is also shut down, so half-closing one side leaves
        // the other usable.
        if (this.inputShutdown && this.outputStream != null) {
            this.outputStream.close();
        }
    }

    @Override
    public void shutdownInput() throws IOException {
        this.inputShutdown = true;
        // Mirrors shutdownOutput: the input stream closes only once both directions are shut down.
        if (this.outputShutdown && this.inputStream != null) {
            this.inputStream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.outputStream != null) {
            this.outputStream.flush();
        }
    }

    @Override
    public int fill(Buffer buffer) throws IOException {
        if (this.inputShutdown) {
            return -1;
        }
        if (this.inputStream == null) {
            return 0;
        }
        // When T0() gives zero or less, no read is attempted, and G() then chooses between
        // returning 0 and throwing IOException.
        int space = buffer.T0();
        if (space <= 0) {
            if (!buffer.G()) {
                throw new IOException("FULL");
            }
            return 0;
        }
        try {
            // The count from I0 is returned as is. A negative count also shuts input down, so the
            // next fill returns -1 at once.
            int len = buffer.I0(this.inputStream, space);
            if (len < 0) {
                shutdownInput();
            }
            return len;
        } catch (SocketTimeoutException e) {
            closeInputStream();
            return -1;
        }
    }

    public void closeInputStream() throws IOException {
        if (this.inputStream != null) {
            this.inputStream.close();
        }
    }

    @Override
    public int flush(Buffer buffer) throws IOException {
        if (this.outputShutdown) {
            return -1;
        }
        if (this.outputStream == null) {
            return 0;
        }
        // The length is taken before writing, so the return value is the byte count present on
        // entry.
        int len = buffer.length();
        if (len > 0) {
            buffer.writeTo(this.outputStream);
        }
        if (!buffer.C0()) {
            buffer.clear();
        }
        return len;
    }

    @Override
    public Object getConnection() {
        return null;
    }

    @Override
    public String getLocalAddr() {
        return null;
    }

    @Override
    public String getLocalHost() {
        return null;
    }

    @Override
    public int getLocalPort() {
        return 0;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public String getRemoteAddr() {
        return null;
    }

    @Override
    public String getRemoteHost() {
        return null;
    }

    @Override
    public int getRemotePort() {
        return 0;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * blockReadable and blockWritable report readiness at once without waiting.
     */
    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public boolean blockReadable(long millisecs) throws IOException {
        return true;
    }

    @Override
    public boolean blockWritable(long millisecs) throws IOException {
        return true;
    }

    /**
     * Derived from isOpen, so it follows only the input stream.
     */
    public final boolean isClosed() {
        return !isOpen();
    }

    @Override
    public boolean isInputShutdown() {
        return this.inputShutdown;
    }

    @Override
    public boolean isOpen() {
        // A null output stream while the input is still set still reads as open.
        return this.inputStream != null;
    }

    @Override
    public boolean isOutputShutdown() {
        return this.outputShutdown;
    }

    /**
     * Writes header, then body, then trailer, and stops at the first part written short so that
     * later bytes never go out ahead of earlier ones.
     */
    @Override
    public int flush(Buffer header, Buffer buffer, Buffer trailer) throws IOException {
        int length;
        int flushed = 0;
        if (header != null) {
            if ((length = header.length()) > 0) {
                // flush(header) returns -1 after an output shutdown; since -1 is less than length,
                // that value is returned as is.
                flushed = 0 + flush(header);
                if (flushed < length) {
                    return flushed;
                }
            }
        }
        if (buffer != null) {
            int length2 = buffer.length();
            if (length2 > 0) {
                int f = flush(buffer);
                // A negative result is returned only when nothing has been written yet; otherwise
                // the bytes already sent are reported.
                if (f < 0) {
                    if (flushed > 0) {
                        return flushed;
                    }
                    return f;
                }
                flushed += f;
                // A short body write returns early, which leaves the trailer for a later call.
                if (f < length2) {
                    return flushed;
                }
            }
        }
        if (trailer != null && trailer.length() > 0) {
            int f2 = flush(trailer);
            if (f2 < 0) {
                if (flushed > 0) {
                    return flushed;
                }
                return f2;
            }
            int flushed2 = flushed + f2;
            // The total covers all three parts, for example 10 header + 20 body + 5 trailer = 35
            // bytes.
            return flushed2;
        }
        return flushed;
    }
}
