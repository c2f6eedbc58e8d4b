package daltalix;

/**
 * A unit of work that runs on the tracking thread, in the order it was queued.
 */
public abstract class SessionTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
