package cn.edu.garmero.wordsnet_d.util.paging.state;

/**
 * Listener for the loading state of a paged list.
 */
public interface LoadStateListener {
}
