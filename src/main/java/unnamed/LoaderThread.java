/*
 * Runs a load on its own thread: after a garbage collection it passes target to source's owner,
 * and on any throwable it switches to source's return state.
 */
package unnamed;

class LoaderThread extends Thread {

    private final LoadingLabel target;
    private final LoadingLabel source;

    LoaderThread(LoadingLabel source, LoadingLabel target) {
        this.source = source;
        this.target = target;
    }

    public final void run() {
        try {
            System.gc();
            LoadingLabel.getOwner(source).handle(target);
        } catch (Throwable e) {
            MidletBase.changeState(LoadingLabel.getReturnState(source));
        }
    }
}
