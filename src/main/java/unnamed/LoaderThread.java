package unnamed;

class LoaderThread extends Thread {

    private final LoadingScreen2 target;
    private final LoadingScreen2 source;

    LoaderThread(LoadingScreen2 source, LoadingScreen2 target) {
        this.source = source;
        this.target = target;
    }

    public final void run() {
        try {
            System.gc();
            LoadingScreen2.getOwner(source).load(target);
        } catch (Throwable e) {
            MidletBase.changeState(LoadingScreen2.getGameId(source));
        }
    }
}
