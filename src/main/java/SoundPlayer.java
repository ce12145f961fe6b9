/*
 * Plays one sound resource at a time through the Mobile Media API. play stops and closes any
 * current player, then creates and starts a new one and keeps it in player for the next stop.
 * Media errors are caught and dropped.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
   public static boolean soundEnabled;
   public static boolean musicEnabled;
   private static Player player;

   private static Player createPlayer(final int resourceId)
   {
      Player sound = null;
      final String mimeType;

      // Bits 24 to 28 of the resource id pick the MIME type: 0x0B000000 gives MIDI, 0x0A000000
      // gives MPEG, and anything else gives WAV.
      switch (resourceId & 0x1F000000)
      {
         case 184549376:
         {
            mimeType = "audio/midi";
            break;
         }
         case 167772160:
         {
            mimeType = "audio/mpeg";
            break;
         }
         default:
         {
            mimeType = "audio/x-wav";
            break;
         }
      }

      try
      {
         sound = Manager.createPlayer(Strings.openStream(resourceId), mimeType);
      }
      catch (Exception ignored)
      {}

      // Null when the stream or the player could not be created.
      return sound;
   }

   public static void play(final int musicId, final boolean useMidi)
   {
      if (!SoundPlayer.soundEnabled || musicId == 0) return;
      if (!SoundPlayer.soundEnabled || musicId == 0) return;
      stop();
      final Player audioPlayer;
      SoundPlayer.player = (audioPlayer = createPlayer(musicId));

      try
      {
         audioPlayer.start();
      }
      catch (Exception ignored)
      {}
   }

   public static void stop()
   {
      final Player audioPlayer;
      if ((audioPlayer = SoundPlayer.player) == null) return;

      try
      {
         audioPlayer.stop();
         audioPlayer.deallocate();
      }
      catch (Exception ignored)
      {}

      // close runs even when stop or deallocate threw, and player is cleared afterwards.
      audioPlayer.close();
      SoundPlayer.player = null;
   }

   static
   {
      SoundPlayer.soundEnabled = true;
      SoundPlayer.musicEnabled = true;
      SoundPlayer.player = null;
   }
}
