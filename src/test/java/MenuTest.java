// Menus, settings and saved progress: start questions, help/about/cheats, the back stack and exit,
// reset, progress across a restart (kept record stores), and the platform pausing the MIDlet.
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class MenuTest {
  /**
   * BACK is the right soft key.
   */
  private static final int FIRE = GameHost.FIRE, DOWN = GameHost.DOWN, UP = GameHost.UP, BACK = GameHost.SOFT_RIGHT;
  private GameHost host;

  @After
  public void stop() throws Exception {
    if (host != null) host.stop();
    // Cleared so the next test starts the default JAD.
    System.clearProperty("suite.jad");
  }

  boolean until(Callable<Boolean> c) {
    // Every wait in this class allows 30 s; a checked exception from the condition fails the test.
    return GameHost.waitFor(() -> { try { return c.call(); } catch (Exception e) { throw new RuntimeException(e); } }, 30000);
  }

  int state() throws Exception { return host.getInt("Game", "state"); }

  void await(int s) throws Exception { assertTrue("state " + s + ", at " + state(), host.waitForInt("Game", "state", s, 30000)); }

  int[] rows() throws Exception { return (int[]) host.get("Assets", "itemIndices"); }

  /** Presses key, then waits until the int field cls.name reads want (key events can lag on a busy machine). */
  void step(int key, String cls, String name, int want) throws Exception {
    host.press(key);
    assertTrue(name + " " + want, host.waitForInt(cls, name, want, 30000));
  }

  /** Moves the highlight to the menu row built from label index row, selects it, waits for state next. */
  void pick(int row, int next) throws Exception {
    // at is the position of label index row in itemIndices; a row the menu lacks ends in
    // ArrayIndexOutOfBoundsException.
    int at = 0;
    while (rows()[at] != row) at++;
    // At most 20 presses; each waits until the highlight actually moves before pressing again.
    for (int i = 0; i < 20 && host.getInt("Assets", "selected") != at; i++) {
      int sel = host.getInt("Assets", "selected");
      host.press(DOWN);  // a late key release can make the menu auto-repeat, so go round until it stops on the row
      assertTrue(until(() -> host.getInt("Assets", "selected") != sel));
    }
    assertEquals(at, host.getInt("Assets", "selected"));
    host.press(FIRE);
    await(next);
  }

  /** Status of world 1 stage 2 as the stage select shows it: 3 is locked. */
  int stage2() throws Exception {
    // Both indices are zero-based: world 0, stage 1 is world 1 stage 2.
    return (Integer) Class.forName("GameState", true, host.loader).getMethod("getLevelStatus", int.class, int.class).invoke(null, 0, 1);
  }

  int[] scores() throws Exception { return (int[]) host.get("SaveState", "scores"); }

  /** A variant JAD: the built one plus the given lines. */
  static void jad(String... lines) throws Exception {
    // trim drops the trailing newline, so each added line starts on a line of its own.
    StringBuilder sb = new StringBuilder(new String(Files.readAllBytes(Paths.get("target/table-service.jad")), "UTF-8").trim());
    for (String l : lines) sb.append('\n').append(l);
    Files.write(Paths.get("target/menu-test.jad"), sb.append('\n').toString().getBytes("UTF-8"));
    // GameHost.start reads this property; stop() clears it again.
    System.setProperty("suite.jad", "target/menu-test.jad");
  }

  /** Starts the suite, answers the language menu (if shown) and "turn on sound?", skips the intro with fire. */
  void boot(boolean fresh, boolean sound, boolean language) throws Exception {
    host = GameHost.start(fresh);
    assertTrue(until(() -> (Boolean) host.get("Game", "inputReady"))); // keys count from the 5th frame on
    // The language menu (state 4) appears only when the test expects it.
    assertEquals(language, state() == 4);
    if (language) {
      // No locale until the language is chosen; the first row gives 0.
      assertEquals(-1, host.getInt("Strings", "localeIndex"));
      host.press(FIRE);
    }
    await(40);
    assertEquals(0, host.getInt("Strings", "localeIndex"));
    // Row 1 answers yes to sound; row 0 answers no.
    if (sound) step(DOWN, "Assets", "selected", 1);
    host.press(FIRE);
    assertTrue(until(() -> state() >= 9));
    assertEquals(sound, host.get("SoundPlayer", "soundEnabled"));
    if (state() == 9) {                                // fire skips the slide-in (9, 10, 11) to the loading bar
      host.press(FIRE);
      assertTrue(until(() -> state() != 9));
      assertTrue("at " + state(), state() >= 12);
    }
    await(18);
  }

  @Test
  public void languageMenuAboutShowsJadVersionAndCheatSequenceOpensCheatOptions() throws Exception {
    // These JAD lines turn on the language menu and the cheats.
    jad("Glu-Locale: multi", "Glu-Cheats-Enable: true");
    boot(true, false, true);
    // Label 9 (cheat options) is not on the main menu before the sequence is typed.
    assertFalse(contains(rows(), 9));
    pick(6, 25);
    pick(4, 26);
    String about = (String) host.get("Assets", "body");      // the host gives the JAR's MIDlet-Version (JAD and JAR agree)
    assertTrue(about, about.contains("\nVersion " + host.midlet.getAppProperty("MIDlet-Version") + "\n"));
    int[] keys = {'6', '0', '2', '2', '1', '4', '1', '7', '9'};
    // keyIndex counts the keys matched so far and falls back to 0 after the last one: with 9 keys,
    // the 9th key expects 0.
    for (int i = 0; i < keys.length; i++) step(keys[i], "Assets", "keyIndex", (i + 1) % keys.length);
    assertEquals(true, host.get("GameState", "cheatsOn"));
    host.press(BACK);
    await(25);
    host.press(BACK);
    await(18);
    pick(9, 38);
    // Rows 0 to 4 each switch their cheat on; picking row 4 a second time switches it off again.
    for (int i = 0; i < 5; i++) {
      int k = i;
      pick(i, 38);
      assertTrue("toggle " + i, until(() -> ((boolean[]) host.get("GameState", "cheatOn"))[k]));
    }
    pick(4, 38);
    assertTrue(until(() -> !((boolean[]) host.get("GameState", "cheatOn"))[4]));
  }

  @Test
  public void backWalksTheStackHelpPagesScrollAndExitEndsTheMidlet() throws Exception {
    boot(true, false, false);
    host.key(DOWN, true);                              // a held direction stays held while another key is tapped
    GameHost.sleep(200);
    host.press('1');
    assertTrue((host.getInt("CommandBar", "heldKeys") & 4224) != 0);
    host.key(DOWN, false);
    pick(6, 25);
    pick(0, 29);
    host.press(DOWN);
    assertTrue(until(() -> host.getInt("Assets", "scrollOffset") > 0));
    step(UP, "Assets", "scrollOffset", 0);
    host.press(BACK);
    await(25);
    pick(1, 31);
    host.press(BACK);
    await(25);
    host.press(BACK);
    await(18);
    host.press(BACK);                                  // back on the main menu asks to exit
    await(40);
    pick(0, 18);                                       // no
    pick(8, 40);                                       // exit row
    // Taken before exit, because the MIDlet's context goes away when it ends.
    MIDletAccess access = MIDletBridge.getMIDletContext(host.midlet).getMIDletAccess();
    pick(1, 50);                                       // yes
    // The MIDlet has ended once its context is gone or holds a different access.
    assertTrue(GameHost.waitFor(() -> {
      MIDletContext c = MIDletBridge.getMIDletContext(host.midlet);
      return c == null || c.getMIDletAccess() != access;
    }, 10000));
  }

  @Test
  public void progressSurvivesRestartUntilResetErasesIt() throws Exception {
    boot(true, false, false);
    scores()[0] = 1500;                                // stage 1 passed, stage 2 open, an endless best
    ((int[]) host.get("SaveState", "flags"))[1] = 1;
    scores()[26] = 777;
    host.set("SoundPlayer", "musicEnabled", true);      // the flag the record keeps (a fresh load sets false)
    pick(5, 23);
    pick(0, 23);                                       // sound row toggles, its text follows
    assertTrue(until(() -> ((String) ((Object[]) host.get("Assets", "items"))[0]).endsWith("On")));
    assertEquals(true, host.get("SoundPlayer", "soundEnabled"));
    host.press(BACK);                                  // leaving the sound menu saves
    await(18);
    // stop() and then boot(false) keep the record stores, like a phone restart.
    host.stop();
    boot(false, false, false);
    assertEquals(1500, scores()[0]);
    assertNotEquals(3, stage2());
    assertEquals(true, host.get("SoundPlayer", "musicEnabled"));
    assertTrue(contains(rows(), 2));                   // endless open
    pick(4, 20);
    String scores = (String) host.get("Assets", "body");
    // The score screen puts each score on a line of its own.
    assertTrue(scores, scores.contains("\n1500\n") && scores.contains("\n777\n"));
    host.press(BACK);
    await(18);
    pick(5, 23);
    pick(2, 40);                                       // reset asks
    pick(1, 23);
    // Reset relocks stage 2 at once; the restart below shows the reset was also saved.
    assertEquals(3, stage2());
    host.press(BACK);
    await(18);
    assertFalse(contains(rows(), 2));
    host.stop();
    boot(false, false, false);
    assertEquals(0, scores()[0] + scores()[26]);
    assertEquals(3, stage2());
  }

  @Test
  public void pauseAppStopsSoundAndDuringPlayResumesIntoPauseMenuWithoutReset() throws Exception {
    boot(true, true, false);
    MIDletAccess access = MIDletBridge.getMIDletContext(host.midlet).getMIDletAccess();
    assertNotNull("menu music", host.get("SoundPlayer", "player"));
    // Pausing releases the music player; resuming on the main menu leaves the state at 18.
    access.pauseApp();
    assertNull(host.get("SoundPlayer", "player"));
    access.startApp();
    GameHost.sleep(500);
    assertEquals(18, state());
    pick(1, 35);
    pick(0, 36);
    pick(0, 109);
    host.press(FIRE);
    await(101);
    access.pauseApp();
    // Paused during play, the state stays 101 until startApp, which opens the pause menu (39).
    assertEquals(true, host.get("GameMain", "paused"));
    GameHost.sleep(500);
    assertEquals(101, state());
    access.startApp();
    await(39);
    pick(2, 23);
    assertArrayEquals(new int[] {0}, rows());          // sound row only: no reset from the pause menu
    host.press(BACK);
    await(39);
    pick(0, 101);
  }

  static boolean contains(int[] a, int v) {
    for (int x : a) if (x == v) return true;
    return false;
  }
}
