package unnamed;

/**
 * Called back by TimeoutWatcher once its timeout has passed.
 */
public interface Paginated {

    /**
     * Takes no arguments, so the implementation has to know which timeout passed.
     */
    public void onTimeout();
}
