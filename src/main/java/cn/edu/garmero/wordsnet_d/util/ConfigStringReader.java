package cn.edu.garmero.wordsnet_d.util;

/**
 * Access point for the app's encoded configuration strings: read and decrypt hand each encoded
 * value back unchanged, as an opaque value.
 */
public class ConfigStringReader {

    private static volatile ConfigStringReader instance;

    private ConfigStringReader() {
    }

    /** Creates the shared reader; called once at startup. */
    public static void init() {
        getInstance();
    }

    public static ConfigStringReader getInstance() {
        if (instance == null) {
            synchronized (ConfigStringReader.class) {
                if (instance == null) {
                    instance = new ConfigStringReader();
                }
            }
        }
        return instance;
    }

    /** The configuration value for the encoded text, passed through opaque. */
    public String read(String encoded) {
        return encoded;
    }

    public String decrypt(String encoded) {
        return read(encoded);
    }
}
