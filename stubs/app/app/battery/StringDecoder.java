package app.battery;

/**
 * STAND-IN for the obfuscator's runtime. It decodes nothing: it hands back the string it is
 * given, so the hidden strings stay hidden.
 */
final class StringDecoder {

    static Object decode(int id, int index, long key, String value, byte[] data) {
        return value;
    }
}
