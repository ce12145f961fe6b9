// Boots the built suite in MicroEmulator and answers the start-up questions until the main menu (Game.state 18).
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class BootTest {
  private GameHost host;

  @After
  public void stop() throws Exception {
    // host stays null when start throws.
    if (host != null) host.stop();
  }

  @Test
  public void reachesMainMenu() throws Exception {
    host = GameHost.start();
    String trail = host.toMainMenu();
    // The printed trail shows how far start-up got when the assertion fails.
    System.out.println("boot states:" + trail);
    assertEquals("states passed:" + trail, 18, host.getInt("Game", "state"));
  }
}
