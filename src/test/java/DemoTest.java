// The demo a JAD switches on: its play, stage and time limits stop play with message 43, and the upgrade prompt's yes
// hands Glu-Demo-URL to platformRequest and exits. Each start writes a variant JAD beside the built one.
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

public class DemoTest {
  private static final String URL = "http://127.0.0.1/full";
  private final List<String> log = new CopyOnWriteArrayList<>();
  /**
   * Collects emulator log messages. The copy-on-write list lets waitFor stream it while new
   * messages arrive.
   */
  private final LoggerAppender tap = e -> log.add(String.valueOf(e.getMessage()));
  private GameHost host;

  @After
  public void stop() throws Exception {
    if (host != null) host.stop();
    Logger.removeAppender(tap);
    // Cleared so that later tests start from the built JAD again.
    System.clearProperty("suite.jad");
  }

  /** Starts the built suite with these JAD lines added and answers the start-up questions up to the main menu. */
  private void start(boolean freshRms, String... lines) throws Exception {
    String jad = "target/demo-variant.jad";
    // The built JAD is trimmed first so the added lines each start on a line of their own.
    Files.write(Paths.get(jad), (new String(Files.readAllBytes(Paths.get("target/table-service.jad"))).trim() + "\n"
        + String.join("\n", lines) + "\n").getBytes());
    System.setProperty("suite.jad", jad);
    host = GameHost.start(freshRms);
    // Removed before adding, so tap stays registered once however often start runs in one test.
    Logger.removeAppender(tap);
    Logger.addAppender(tap);
    host.toMainMenu();
    assertEquals(18, host.getInt("Game", "state"));
  }

  private void awaitState(int state) throws Exception {
    assertTrue("state " + host.getInt("Game", "state") + ", wanted " + state, host.waitForInt("Game", "state", state, 30000));
  }

  /** Moves the highlight to `row` (a held key may repeat on a slow machine, so it looks after each press). */
  private void choose(int row, int next, int prev) throws Exception {
    // menuData[1][3] is read as the highlighted row. After ten tries, FIRE is pressed on whatever
    // row is highlighted.
    for (int i = 0, at; i < 10 && (at = ((int[]) ((Object[]) host.get("Game", "menuData"))[1])[3]) != row; i++)
      host.press(at < row ? next : prev);
    host.press(GameHost.FIRE);
  }

  /** Main menu: Play Demo (row 1), the first restaurant, then stage `stage` (0-based). */
  private void playDemo(int stage) throws Exception {
    choose(1, GameHost.DOWN, GameHost.UP);
    awaitState(35);
    choose(0, GameHost.DOWN, GameHost.UP);
    awaitState(36);
    choose(stage, GameHost.RIGHT, GameHost.LEFT);
  }

  @Test
  public void secondPlayIsRefusedAndUpgradeOpensTheUrl() throws Exception {
    String[] jad = {"Glu-Demo-Enabled: true", "Glu-Wap-Type: 2", "Glu-Demo-Play-Limit: 1", "Glu-Demo-URL: " + URL};
    start(true, jad);
    playDemo(0);
    awaitState(41);
    host.press(GameHost.FIRE);
    // Read errors while the game exits count as not yet; any state from 100 up ends the wait.
    assertTrue(host.waitFor(() -> { try { return host.getInt("Game", "state") >= 100; } catch (Exception e) { return false; } }, 30000));
    assertEquals(0, host.getInt("GameMain", "demoPlaysLeft"));

    start(false, jad); // the phone restarted: plays left come back from record store diner3dlx_2
    assertEquals(0, host.getInt("GameMain", "demoPlaysLeft"));
    playDemo(0);
    awaitState(43);
    assertEquals(host.get("GameMain", "demoPlayExpText"), host.get("Game", "messageText"));
    host.press(GameHost.FIRE); // the upgrade prompt
    awaitState(40);
    choose(1, GameHost.DOWN, GameHost.UP); // yes
    // Only the end of the logged line is matched.
    assertTrue(GameHost.waitFor(() -> log.stream().anyMatch(m -> m.endsWith("device handle the following URL: " + URL)), 10000));
    // An exit shows as no current displayable, or one that is no longer GameCanvas.
    assertTrue(GameHost.waitFor(() -> host.current() == null || !host.current().getClass().getName().equals("GameCanvas"), 10000));
  }

  @Test
  public void stageAndTimeLimitsStopPlay() throws Exception {
    start(true, "Glu-Demo-Enabled: true", "Glu-Wap-Type: push"); // no limit given: one stage
    ((int[]) host.get("SaveState", "flags"))[1] = 1; // stage 2 open, as a full game's progress would leave it
    playDemo(1);
    awaitState(43);
    assertEquals(host.get("GameMain", "demoUnavailableText"), host.get("Game", "messageText"));

    start(true, "Glu-Demo-Enabled: true", "Glu-Wap-Type: 2", "Glu-Demo-Time-Limit: 2000");
    playDemo(0);
    awaitState(41);
    host.press(GameHost.FIRE);
    awaitState(43);
    assertEquals(host.get("GameMain", "demoTimeExpPrompt"), host.get("Game", "messageText"));
  }

  @Test
  public void demoNeedsWapTypeTwo() throws Exception {
    start(true, "Glu-Demo-Enabled: true", "Glu-Wap-Type: 1", "Glu-Demo-Play-Limit: 1");
    assertFalse(((boolean[]) host.get("GameMain", "featureFlags"))[2]);
  }
}
