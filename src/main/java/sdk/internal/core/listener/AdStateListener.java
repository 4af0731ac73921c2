package sdk.internal.core.listener;

/**
 * Video state seen by the ad views; MediaView calls it.
 */
public interface AdStateListener {
    /**
     * All methods are no-ops by default, so listeners override only what they need.
     */
    default void onMediaPrepared() {
    }

    default void onMediaStarted() {
    }

    default void onMediaComplete() {
    }
}
