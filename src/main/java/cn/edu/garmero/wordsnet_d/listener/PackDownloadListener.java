package cn.edu.garmero.wordsnet_d.listener;

/**
 * Hears that the voice-pack lists were loaded (or failed to load) by the resource list it waits on.
 */
public interface PackDownloadListener extends BooleanListener {

    void onPackListLoaded(boolean allSuccess);

    @Override
    default void onChanged(boolean value) {
        onPackListLoaded(value);
    }
}
