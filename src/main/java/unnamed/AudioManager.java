package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * AudioManager handles audio playback, vibration and the related settings.
 *
 */
public final class AudioManager implements StreamSerializable
{

   /** Flag for pausing music. */
   private static boolean paused;

   /** The player object. */
   protected static Player player;

   /** Wave file types. */
   public static final String [] waveTypes = { "wav" };
   /** AMR file types. */
   public static final String [] amrTypes = { "amr" };
   /** MP3 file types. */
   public static final String [] mp3Types = { "mp3", "mp4" };
   /** MIDI file types. */
   public static final String [] midiTypes = { "mid", "midi" };
   /** List of supported playback types. */
   private static final String [] supportedTypes =
         Manager.getSupportedContentTypes(null);

   /** Map from extension to MIME-type. */
   private static final Hashtable contentTypeMap = new Hashtable();
   /** Lock guarding access to the player. */
   private static final ThreadLock lock = new ThreadLock();

   /** Flag for vibration feature. Default true. */
   private static boolean vibrationEnabled;
   /** Used for determining minimum time between toggles of the pause state. */
   private static long lastToggleTime;
   /** Name under which the settings are saved and loaded. */
   protected static String settingsStore;
   /** File names paired with the content types of their extensions. */
   protected static String [] [] trackTable;
   /** Record of the settings in their store. */
   protected static int settingsRecord;
   /** Singleton instance. */
   private static AudioManager instance;
   /** Index of the track loaded in the player, -1 for none. */
   private static byte loadedTrack = -1;
   /** Device display. */
   private static Display display;
   /** Flag indicating vibration support on platform. */
   private static boolean vibrationSupported = true;

   /**
    * Vibration starts enabled; loadSettings may overwrite it with the stored value.
    */
   static
   {
      vibrationEnabled = true;
   }

   /**
    * Runs once, from init, since init creates the instance only while it is null. Keys are
    * lowercase to match the lowercased extension looked up in init.
    */
   private AudioManager()
   {
      for (int i = 0; i < waveTypes.length; i++)
         contentTypeMap.put(waveTypes[i], "audio/x-wav");

      for (int i = 0; i < amrTypes.length; i++)
         contentTypeMap.put(amrTypes[i], "audio/amr");

      for (int i = 0; i < mp3Types.length; i++)
         contentTypeMap.put(mp3Types[i], "audio/mpeg");

      for (int i = 0; i < midiTypes.length; i++)
         contentTypeMap.put(midiTypes[i], "audio/midi");
   }

   /**
    * Checks whether vibration is supported on the platform.
    */
   public static final boolean isVibrationSupported()
   {
      return vibrationSupported;
   }

   /**
    * Activate the vibration motor.
    *
    * @param time Vibrate duration in milliseconds.
    * @return True if the vibration was activated.
    */
   public static final boolean vibrate(int time)
   {
      // While the feature is disabled nothing is sent to the display. Any exception, including one
      // from a display not yet set by init, reports false.
      if (vibrationEnabled)
      {
         try
         {
            return display.vibrate(time);
         }
         catch (Exception e)
         {
            return false;
         }
      }

      return false;
   }

   /**
    * Enable / disable the vibration feature.
    *
    * @param activated Set to true to enable the feature.
    */
   public static final void setVibrationEnabled(boolean activated)
   {
      // The zero-length call stops a running vibration. It must come before the flag is cleared,
      // because vibrate does nothing once the flag is false.
      if (!activated)
         vibrate(0);

      vibrationEnabled = activated;
   }

   /**
    * @return True if vibration feature is enabled.
    */
   public static final boolean isVibrationEnabled()
   {
      return vibrationEnabled;
   }

   /**
    * Initialize the sound player.
    *
    * @param storeName Name under which the settings are saved and loaded.
    * @param recordId Record of the settings in that store.
    * @param files The audio file names.
    */
   public static final void init(String storeName, int recordId, String [] files)
   {
      // The lock is held until the track table, the settings store and the loaded settings are all
      // in place.
      lock.acquire();

      // Repeated init calls reuse the instance and its content type map.
      if (instance == null)
         instance = new AudioManager();

      display = Display.getDisplay(MidletBase.getInstance());

      switch (MidletBase.getPlatform())
      {
         case 2:
         case 3:
         case 5:
         case 6:
         case 7:
         case 10:

            vibrationSupported = true;
            break;

         // On screens under 240 pixels high, support is decided by a 1 ms probe vibration. The
         // probe runs before loadSettings, so it reports false whenever vibration is already
         // disabled.
         default:

            /* Small screens probe the vibration motor. */
            vibrationSupported = (GameView.screenHeight < 240) ?
                  vibrate(1) : true;
            break;
      }

      // A null or empty list leaves the previous track table in place, which is null before the
      // first call.
      if (files != null && files.length > 0)
      {
         trackTable = new String [files.length] [2];

         /* Map each file to the content type of its extension. */
         for (int i = 0; i < trackTable.length; i++)
         {
            trackTable[i][0] = files[i];

            /* Extract the extension. */
            char [] data = files[i].toCharArray();
            // Scan back to the last dot. Without one the index ends at -1 and the whole name
            // becomes the extension. Example: "intro.MID" gives "mid" and "audio/midi"; an
            // unmapped extension stores a null content type.
            int index = data.length-1;

            while (index >= 0 && data[index] != '.')
               index--;

            String ext = files[i].substring(index+1).toLowerCase();

            trackTable[i][1] = (String) contentTypeMap.get(ext);
         }
      }

      // Set before loadSettings, which reads both fields.
      settingsStore = storeName;
      settingsRecord = recordId;

      /* Restore the saved settings. */
      loadSettings();

      lock.release();
   }

   /**
    * Deallocate (free hardware resources) and close the player.
    *
    * @param acquireLock Flag for acquiring lock.
    */
   private static final void releasePlayer(boolean acquireLock)
   {
      // Pass false only when the caller already holds the lock.
      if (acquireLock)
         lock.acquire();

      if (player != null)
      {
         // Each call has its own try, so a failing deallocate still lets close run; player is
         // cleared either way.
         try
         {
            player.deallocate();
         }
         catch (Exception e) { }

         try
         {
            player.close();
         }
         catch (Exception e) { }

         player = null;
      }

      if (loadedTrack >= 0)
         loadedTrack = -1;

      System.gc();

      if (acquireLock)
         lock.release();
   }

   /**
    * Release the player.
    */
   public static final void releasePlayer()
   {
      releasePlayer(true);
   }

   /**
    * Stop playback, do no release.
    *
    * @param acquireLock Flag for whether to acquire the protecting lock.
    */
   public static final void stopPlayer(boolean acquireLock)
   {
      if (acquireLock)
         lock.acquire();

      if (player != null)
      {
         try
         {
            player.stop();
         }
         catch (Exception e) { }
      }

      if (acquireLock)
         lock.release();
   }

   /**
    * Play an audio resource in a separate thread with a count of 1.
    *
    * @param id Index of the audio resource to play.
    */
   public static final void play(int id)
   {
      playInThread(id, 1);
   }

   /**
    * Play a audio resource in a separate thread, not freezing GUI.
    *
    * @param id Index of the sound resource to play.
    * @param count The count passed to the playing thread.
    */
   public static final void playInThread(int id, int count)
   {
      // Every call starts a new thread at maximum priority. The yield gives that thread a chance
      // to run before the caller continues.
      Thread musicThread = new MusicThread(id, count);
      musicThread.setPriority(Thread.MAX_PRIORITY);
      musicThread.start();

      Thread.yield();
   }

   /**
    * Sets the pause flag and stops the player when pausing.
    *
    * @param value True to pause.
    */
   public static final void setPaused(boolean value)
   {
      lock.acquire();

      /* Ignore toggles less than 500 ms apart. */
      long time = System.currentTimeMillis();

      // Requests within 500 ms of the last accepted one are dropped, unpausing included. Example:
      // pause at 1000, resume at 1300 is ignored, resume at 1500 is applied.
      if (time-lastToggleTime >= 500L)
      {
         lastToggleTime = time;
         paused = value;

         // The lock is already held here, so stopPlayer is told not to take it.
         if (value)
            stopPlayer(false);
      }

      lock.release();
   }

   /**
    * @return Flag for pause state.
    */
   public static final boolean isPaused()
   {
      return paused;
   }

   /**
    * Saves the settings through the record store.
    */
   public static final void saveSettings()
   {
      // Failures are ignored, so the settings are left unsaved without notice.
      try
      {
         MidletBase.saveRecord(settingsStore, settingsRecord, instance);
      }
      catch (Exception e) { }
   }

   /**
    * Loads the settings from the record store.
    */
   public static final void loadSettings()
   {
      try
      {
         MidletBase.loadRecord(settingsStore, settingsRecord, instance);
      }
      catch (Exception e) { }
   }

   /**
    * Record layout is paused, then vibrationEnabled, one boolean each; readFrom reads them in the
    * same order.
    */
   public final void writeTo(DataOutputStream out) throws IOException
   {
      out.writeBoolean(paused);
      out.writeBoolean(vibrationEnabled);
   }

   /**
    * readFrom declares no checked exception, so read failures such as IOException leave through
    * rethrow unchanged.
    */
   public final void readFrom(DataInputStream in)
   {
      try
      {
         paused = in.readBoolean();
         vibrationEnabled = in.readBoolean();
      }
      catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Checks if there is audio currently playing.
    *
    * @return True if there is a track playing.
    */
   public static final boolean isPlaying()
   {
      // Any exception from the state query reports false. The lock is released on every path.
      try
      {
         lock.acquire();

         return player != null &&
               player.getState() == Player.STARTED;
      }
      catch (Exception e)
      {
         return false;
      }
      finally
      {
         lock.release();
      }
   }

   /**
    * @return Lock used by the AudioManager.
    */
   static ThreadLock getLock()
   {
      return lock;
   }

   /**
    * @return Flag for pausing music.
    */
   static boolean isPausedState()
   {
      return paused;
   }

   /**
    * @return Index of the track loaded in the player.
    */
   static byte getLoadedTrack()
   {
      return loadedTrack;
   }

   static void releaseFromOutside(boolean acquireLock)
   {
      releasePlayer(acquireLock);
   }

   /**
    * @return Device display.
    */
   static Display getDisplay()
   {
      return display;
   }

   /**
    * Update the index of the track loaded in the player.
    *
    * @param track Index of the loaded track.
    * @return The new index.
    */
   static byte setLoadedTrack(byte track)
   {
      return loadedTrack = track;
   }

   /**
    * Rethrows any throwable without declaring it.
    *
    * @param thrown The throwable to rethrow.
    * @return Never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // The cast to T is unchecked, so a checked exception passes without being declared. The
      // return type lets callers write throw rethrow(t).
      throw (T) thrown;
   }
}
