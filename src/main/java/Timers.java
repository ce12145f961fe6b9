/**
 * Five countdown slots. startTimer arms a slot once, and startDefaultTimer makes slot 1 repeat
 * every 250. tickTimer reports expiry and re-arms or deactivates the slot. isActive checks only
 * slot 0.
 */
public final class Timers
{
  private static boolean[] active = new boolean[5];
  private static int[] timers = new int[5];
  private static int[] reloads = new int[5];
  
  public static boolean isActive() {
    return active[0];
  }
  
  public static void startTimer(int timer, int duration) {
    reloads[timer] = 0;
    timers[timer] = duration;
    active[timer] = true;
  }
  
  public static void startDefaultTimer() {
    startTimer(1, 250);
    reloads[1] = 250;
  }
  
  public static boolean tickTimer(int timer, int elapsed) {
    boolean expired = false;
    if(active[timer]) {
      timers[timer] -= elapsed;
      if(timers[timer] <= 0) {
        if(reloads[timer] > 0) {
          // The overshoot carries over: 10 left, 30 elapsed and reload 250 give 230.
          timers[timer] += reloads[timer];
        } else {
          active[timer] = false;
        }
        expired = true;
      }
    }
    return expired;
  }
}
