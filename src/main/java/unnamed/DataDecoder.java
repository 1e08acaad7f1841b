package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reads the payload a box sends by ultrasound: UTF-8 text "ssid,password,ip". Anything else
 * gives "error".
 */
public class DataDecoder {

    public static String decode(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        return text.split(",", -1).length >= 3 ? text : "error";
    }
}
