package app.ui;

/**
 * What a screen hands to PlaybackListAdapter.setListener; the adapter keeps it and calls nothing on it.
 */
public interface PlaybackListener {
}
