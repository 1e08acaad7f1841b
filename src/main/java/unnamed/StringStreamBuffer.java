/*
 * In-memory stream endpoint: reads come from the bytes of a string given to setInput, encoded in
 * charsetName, and writes collect in a buffer that takeString decodes and clears. The inherited
 * inputStream and outputStream fields point at the same byte streams as input and output, so each
 * pair must be replaced together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class StringStreamBuffer extends StreamEndPoint {
    public String charsetName = "UTF-8";
    public ByteArrayInputStream input;
    public ByteArrayOutputStream output;

    public StringStreamBuffer(String charsetName) {
        this();
        // A null name keeps the UTF-8 default.
        if (charsetName != null)
            this.charsetName = charsetName;
    }

    public StringStreamBuffer() {
        super(null, null);
        input = new ByteArrayInputStream(new byte[0]);
        inputStream = input;
        output = new ByteArrayOutputStream();
        outputStream = output;
    }

    /***
     * @return String from output
     */
    public String takeString() {
        try {
            String out = new String(output.toByteArray(), this.charsetName);
            // Clearing after decoding means each call returns only the output written since the
            // previous call.
            output.reset();
            return out;
        } catch (Exception e) {
            // An unsupported charset name surfaces as an IllegalStateException carrying the name
            // as its message and the original exception as its cause.
            throw new IllegalStateException(charsetName) {{
                initCause(e);
            }};
        }
    }

    /***
     * Is there any input to read
     * @return If there are any bytes there
     */
    public boolean hasInput() {
        // available counts the bytes of the current input not yet read.
        return input.available() > 0;
    }

    /***
     * set the input stream
     * @param str string to set
     */
    public void setInput(String str) {
        try {
            byte[] bytes = str.getBytes(charsetName);
            input = new ByteArrayInputStream(bytes);
            inputStream = input;

            // Setting input also discards pending output and clears both shutdown flags, so call
            // takeString first to keep earlier output.
            output = new ByteArrayOutputStream();
            outputStream = output;

            inputShutdown = false;
            outputShutdown = false;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }

    }
}
