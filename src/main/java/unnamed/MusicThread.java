/*
 * Starts a music track on its own thread while holding the AudioManager lock for the whole run.
 * Nothing happens while AudioManager reports the paused state. A different track replaces the
 * player with a new one built from the track table's resource path and content type. The same
 * track is rewound to time 0 instead, except on platform 6.
 */
package unnamed;

import javax.microedition.media.Manager;

final class MusicThread extends Thread {

    private final int trackIndex;
    private final int loopCount;

    MusicThread(int trackIndex, int loopCount) {
        this.trackIndex = trackIndex;
        this.loopCount = loopCount;
    }

    public final void run() {
        AudioManager.getLock().acquire();
        if (!AudioManager.isPausedState()) {
            AudioManager.stopPlayer(false);
            try {
                if (trackIndex != AudioManager.getLoadedTrack()) {
                    AudioManager.releaseFromOutside(false);
                    AudioManager.player = Manager.createPlayer(AudioManager.getDisplay().getClass().getResourceAsStream(AudioManager.trackTable[trackIndex][0]), AudioManager.trackTable[trackIndex][1]);
                    // Failures in realize or prefetch are ignored, and start is still attempted.
                    try {
                        AudioManager.player.realize();
                    } catch (Exception e) {}
                    try {
                        AudioManager.player.prefetch();
                    } catch (Exception e) {}
                } else {
                    switch (MidletBase.getPlatform()) {
                        case 6: {
                            break;
                        }
                        default: {
                            try {
                                AudioManager.player.setMediaTime(0L);
                            } catch (Exception e) {}
                        }
                    }
                }
                AudioManager.player.setLoopCount(loopCount);
                AudioManager.player.start();
                // The track is recorded only after start succeeds; any exception skips this step,
                // but the lock is still released below.
                AudioManager.setLoadedTrack((byte)trackIndex);
            } catch (Exception e) {}
        }
        AudioManager.getLock().release();
    }
}
