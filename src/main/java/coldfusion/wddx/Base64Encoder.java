package coldfusion.wddx;

import java.util.Base64;

/**
 * Base64 for WDDX binary elements. Decoding skips line breaks, which element text may hold.
 */
class Base64Encoder {

    private Base64Encoder() {
    }

    static String encode(byte data[]) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
