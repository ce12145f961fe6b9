// Boots the built suite in MicroEmulator and answers the start-up questions until the main menu (Game.state 18).
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class BootTest {
  private GameHost host;

  @After
  public void stop() throws Exception {
    if (host != null) host.stop();
  }

  @Test
  public void reachesMainMenu() throws Exception {
    host = GameHost.start();
    StringBuilder trail = new StringBuilder();
    int seen = -1, s;
    long end = System.currentTimeMillis() + 60000;
    while ((s = host.getInt("Game", "state")) != 18 && System.currentTimeMillis() < end) {
      if (s != seen) trail.append(' ').append(seen = s);
      // 4 language menu, 40 "enable sound?" (fire takes the first row: no). The intro (9..14) runs
      // out on its timers: a fire on the last slide would still be held on the menu and choose its first row.
      if (s == 4 || s == 40) host.press(GameHost.FIRE);
      else GameHost.sleep(50);
    }
    System.out.println("boot states:" + trail + " -> " + s);
    assertEquals("states passed:" + trail, 18, s);
  }
}
