/**
 * Five countdown timers. A reload of zero makes a timer one-shot.
 */
public final class Timers
{
  private static boolean[] active = new boolean[5];
  private static int[] timers = new int[5];
  private static int[] reloads = new int[5];
  
  public static boolean isActive() {
    return active[0];
  }
  
  public static void startTimer(int paramInt1, int paramInt2) {
    reloads[paramInt1] = 0;
    timers[paramInt1] = paramInt2;
    active[paramInt1] = true;
  }
  
  public static void startDefaultTimer() {
    startTimer(1, 250);
    reloads[1] = 250;
  }
  
  /**
   * Subtracts the elapsed time and returns true once per expiry. A repeating timer adds its reload
   * to keep the overshoot, and a one-shot timer deactivates.
   */
  public static boolean tickTimer(int paramInt1, int paramInt2) {
    boolean i = false;
    if(active[paramInt1]) {
      timers[paramInt1] -= paramInt2;
      if(timers[paramInt1] <= 0) {
        if(reloads[paramInt1] > 0) {
          timers[paramInt1] += reloads[paramInt1];
        } else {
          active[paramInt1] = false;
        }
        i = true;
      }
    }
    return i;
  }
}
