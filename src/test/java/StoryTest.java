// Story mode: from the main menu through world 1 stage 1 (with its tutorial) to the pass screen,
// played by a bot that reads the restaurant by reflection and presses keys only through GameHost.
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * Each test boots the host afresh and steers only by key presses, reading game state by
 * reflection; the bot in play and act sends one key at a time and waits until the key controller
 * is idle before choosing the next.
 */
public class StoryTest {
  private GameHost host;
  /**
   * Collects the keys the bot presses and the tutorial steps it sees; failed waits append it to
   * their message, and play prints it.
   */
  private final StringBuilder log = new StringBuilder();

  /**
   * host stays null if start failed, so there is nothing to stop.
   */
  @After
  public void stop() throws Exception {
    if (host != null) host.stop();
  }

  /**
   * Looks up the field on the object's class, then on each superclass, ignoring access modifiers;
   * once the top of the hierarchy is reached without a match, that class's NoSuchFieldException is
   * rethrown.
   */
  static Object f(Object o, String name) throws Exception {
    for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == null) throw e;
      }
    }
  }

  /**
   * The field must hold an int: f returns it boxed, and any other type fails the Integer cast.
   */
  static int i(Object o, String name) throws Exception { return (Integer) f(o, name); }

  int state() throws Exception { return host.getInt("Game", "state"); }

  /**
   * fresh false keeps the record stores of the previous start; the assertion is needed because
   * toMainMenu returns, rather than fails, when its 60 s run out.
   */
  void boot(boolean fresh) throws Exception {
    host = GameHost.start(fresh);
    host.toMainMenu();
    assertEquals(18, state());
  }

  void await(int s, long ms) throws Exception {
    assertTrue("state " + s + " not reached, at " + state() + log, host.waitForInt("Game", "state", s, ms));
  }

  /**
   * Calls the static GameState.getLevelStatus with zero-based world and stage; the tests treat 3
   * as locked, 1 as the expert score reached and 0 as the goal only.
   */
  int status(int world, int stage) throws Exception {
    return (Integer) Class.forName("GameState", true, host.loader).getMethod("getLevelStatus", int.class, int.class)
        .invoke(null, world, stage);
  }

  int best(int level) throws Exception {
    return (Integer) Class.forName("SaveState", true, host.loader).getMethod("getBest", int.class).invoke(null, level);
  }

  @Test
  public void playsFirstStageToPassAndUnlocksTheNext() throws Exception {
    boot(true);
    pick(0, 35);                                      // Story Mode
    fire(1);                                          // world 2 is locked: refused
    GameHost.sleep(500);
    assertEquals(35, state());
    pick(0, 36);
    fire(1);                                          // stage 2 is locked: refused
    GameHost.sleep(500);
    assertEquals(36, state());
    assertEquals(3, status(0, 1));
    pick(0, 109);                                     // loading (110), then the stage intro
    pick(0, 101);
    // play returns once state 102 or 103 appears or after 300 s, and reports the highest tutorial
    // step it saw.
    int maxStep = play(300000);
    assertEquals("tutorial shown to its last text, then closed", 28, maxStep);
    assertEquals(103, state());
    int score = host.getInt("Effects", "score");
    assertTrue(score >= 1300);
    assertEquals(score, best(0));
    assertEquals(score >= 2650 ? 1 : 0, status(0, 0));   // 1: expert score reached, 0: goal only
    assertNotEquals(3, status(0, 1));                 // stage 2 unlocked
    pick(0, 109);                                     // the next stage follows
    // stageIndex is read right after the next stage's loading screen is reached.
    assertEquals(2, host.getInt("GameState", "stageIndex"));
    host.stop();
    boot(false);                                      // phone restart: the record store keeps both
    assertEquals(score, best(0));
    assertNotEquals(3, status(0, 1));
  }

  /** Moves the menu cursor to row (stage select: column) and presses fire. */
  void fire(int row) throws Exception {
    // The stage select (36) moves its cursor across with LEFT/RIGHT and the other menus with
    // UP/DOWN; selected is read again after each press, at most 10 times, and fire follows even if
    // the row was not reached. For example, from row 0 to row 1 this is one DOWN (or RIGHT), then
    // FIRE.
    boolean across = state() == 36;
    for (int k = 0, d; k < 10 && (d = row - host.getInt("Assets", "selected")) != 0; k++)
      host.press(d > 0 ? (across ? GameHost.RIGHT : GameHost.DOWN) : (across ? GameHost.LEFT : GameHost.UP));
    host.press(GameHost.FIRE);
  }

  void pick(int row, int target) throws Exception { fire(row); await(target, 30000); }

  void pause() throws Exception { host.press(GameHost.SOFT_RIGHT); await(39, 3000); }

  @Test
  public void pauseMenuResumesOpensOptionsAndHelpRestartsAndQuitsAfterConfirms() throws Exception {
    boot(true);
    pick(0, 35);
    pick(0, 36);
    pick(0, 109);
    pick(0, 101);
    // positions holds an x,y pair per seat and levels the colour index of each seat, which
    // personColors maps to RGB.
    Object table = ((Object[]) host.get("RestaurantLevel", "tableViews"))[0];
    int[] at = (int[]) f(table, "positions"), levels = (int[]) f(table, "levels"), colours = (int[]) host.get("Party", "personColors");
    // Gives the first frame of the stage time to be painted before its pixels are read.
    GameHost.sleep(300);
    for (int seat = 0; seat < i(table, "slotCount"); seat++)  // each chair of table 4 shows its colour (table1:BRBR)
      assertEquals("seat " + seat, colours[levels[seat]], host.screen().getRGB(at[2 * seat], at[2 * seat + 1] + 4) & 0xFFFFFF);
    host.press(GameHost.FIRE);                        // the tutorial's first party sits at table 4
    await(106, 3000);
    host.press('4');
    // Reflection errors count as "not yet", so the wait keeps polling until 5 s pass.
    assertTrue(GameHost.waitFor(() -> { try { return f(table, "occupant") != null; } catch (Exception e) { return false; } }, 5000));
    int guest = colours[i(((Object[]) f(f(table, "occupant"), "members"))[0], "rowCode")];
    assertTrue(GameHost.waitFor(() -> (host.screen().getRGB(at[0] - 8, at[1] + 4) & 0xFFFFFF) == guest, 3000)); // the guest beside seat 0 shows its colour
    // Row 2 leads to state 23 and row 3 to state 25, and soft right must lead back to the pause
    // menu (39) from both.
    for (int row = 2; row <= 3; row++) {              // Options (sound), Help: back returns to the pause menu
      pause();
      pick(row, row == 2 ? 23 : 25);
      host.press(GameHost.SOFT_RIGHT);
      await(39, 3000);
      pick(0, 101);                                   // Resume
    }
    pause();
    pick(1, 40);                                      // Restart Day
    pick(0, 39);                                      // No: back to the pause menu, the day goes on
    pick(0, 101);
    assertNotNull(f(table, "occupant"));
    pause();
    pick(1, 40);
    pick(1, 109);                                     // Yes: the day loads again from its start
    pick(0, 101);
    // The day started again: table 0 is empty and the tutorial is back at its first step.
    assertNull(f(((Object[]) host.get("RestaurantLevel", "tableViews"))[0], "occupant"));
    assertEquals(1, host.getInt("Dialog", "step"));
    pause();
    pick(4, 40);                                      // Main Menu
    pick(1, 18);
  }

  @Test
  public void babyChairGoesToTheFamilyAndItsChairIsHighlighted() throws Exception {
    boot(true);
    ((int[]) host.get("SaveState", "flags"))[4] = 1;   // stage 5 open: its line starts with a family
    pick(0, 35);
    pick(0, 36);
    pick(4, 109);
    pick(0, 101);
    Object[] tables = (Object[]) host.get("RestaurantLevel", "tableViews");
    Object table = null;
    // Tries to seat the waiting party every 200 ms for up to 20 s; if several tables are occupied,
    // the last one in the array is used.
    for (long end = System.currentTimeMillis() + 20000; table == null && System.currentTimeMillis() < end; GameHost.sleep(200)) {
      seat(tables);
      for (Object t : tables) if (t != null && f(t, "occupant") != null) table = t;
    }
    assertNotNull(log.toString(), table);
    GameHost.sleep(3000);
    // The digit sent for the table is '0' plus its index field.
    host.press(GameHost.STAR, '0' + i(table, "index"));  // the baby chair, then the family's table
    Object t = table;
    assertTrue(GameHost.waitFor(() -> { try { return i(t, "pickedIndex") != -1; } catch (Exception e) { return false; } }, 5000));
    GameHost.sleep(300);
    int picked = i(table, "pickedIndex");
    int[] at = (int[]) f(table, "positions");
    // members is read at index 3, so the seated party must have at least four members.
    assertNotEquals(20, i(((Object[]) f(f(table, "occupant"), "members"))[3], "kind"));
    // The pixel 15 rows below the picked seat's position must show the highlight colour.
    assertEquals(0x2050A0, host.screen().getRGB(at[2 * picked], at[2 * picked + 1] + 15) & 0xFFFFFF);  // the chair's 16-pixel highlight, below the guest
  }

  /** Plays until a result screen; returns the highest tutorial step index shown. */
  int play(long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    int maxStep = 0, s;
    // Only in state 101 with an idle key controller does the bot act; in every other state it just
    // polls every 50 ms.
    while ((s = state()) != 102 && s != 103 && System.currentTimeMillis() < end) {
      int step = host.getInt("Dialog", "step");
      // A step counts only while the dialog is active and above the best so far, so maxStep stays
      // 0 if no tutorial text appears.
      if ((Boolean) host.get("Dialog", "active") && step > maxStep) log.append(" step" + (maxStep = step));
      if (s == 101 && idle()) act();
      else GameHost.sleep(50);
    }
    log.append(" score ").append(host.getInt("Effects", "score"));
    System.out.println("story:" + log);
    return maxStep;
  }

  /**
   * Idle means not busy and no queued keys, that is, the read and write pointers of the queue are
   * equal.
   */
  boolean idle() throws Exception {
    return !(Boolean) host.get("KeyController", "busy")
        && host.getInt("KeyController", "qReadPtr") == host.getInt("KeyController", "qWritePtr");
  }

  /**
   * Every negative code (arrows, fire, soft keys) is logged as 'F'.
   */
  void key(int k) { log.append(' ').append(k < 0 ? 'F' : (char) k); host.press(k); }

  /**
   * Sends at most one key per call, and the first rule that applies wins: fetch a ready kitchen
   * item, deliver what is carried, serve a table, and if none of these apply, seat the waiting
   * party.
   */
  void act() throws Exception {
    Object[] tables = (Object[]) host.get("RestaurantLevel", "tableViews");
    int[] over = (int[]) host.get("RestaurantLevel", "overdueFlags");
    // Each of the two hands holds a table key and an item code; a negative table key means the
    // hand is empty, and free means at least one hand is empty.
    int[] carried = {host.getInt("KeyController", "firstTable"), host.getInt("KeyController", "firstItem"),
        host.getInt("KeyController", "secondTable"), host.getInt("KeyController", "secondItem")};
    boolean free = carried[0] < 0 || carried[2] < 0;
    for (int t = 0; t < 6; t++)                       // a dish or dessert is ready in the kitchen
      if (free && tables[t] != null && f(tables[t], "occupant") != null && (over[t + 4] == 1 || over[t + 4] == 5)) {
        // Table slot t has the key t + 4 and the kitchen flag overdueFlags[t + 4]; for example
        // slot 0 is key '4' and slot 5 is key '9'.
        key('0' + t + 4);
        return;
      }
    for (int c = 0; c < 4; c += 2) {                  // bring what the waitress carries
      int k = carried[c], a = carried[c + 1];
      if (k < 0) continue;
      if (a == 0) { key('1'); return; }
      if (a == 3) { key('3'); return; }
      Object p = a == 1 || a == 5 ? f(tables[k - 4], "occupant") : null;   // a plate for a party gone: to the sink
      // The table key k is also used as tables[k - 4]. Item 1 needs a party in state 5 and item 5
      // a party in state 9; otherwise '3' is pressed. For example, item 1 for table 6, where the
      // party at slot 2 is in state 5, gives the key '6'.
      if (a == 1 || a == 5) { key(p == null || i(p, "state") != (a == 1 ? 5 : 9) ? '3' : '0' + k); return; }
    }
    for (int t = 0; t < 6; t++) {                     // orders, bills, dirty tables
      if (tables[t] == null || !free) continue;
      Object p = f(tables[t], "occupant");
      int ps = p == null ? -1 : i(p, "state");
      // Presses the key of a party in state 4 or 8, or of an empty table whose canAct is false.
      if (ps == 4 || ps == 8 || p == null && !(Boolean) f(tables[t], "canAct")) {
        key('0' + t + 4);
        return;
      }
    }
    seat(tables);
  }

  void seat(Object[] tables) throws Exception {
    Vector<?> line = (Vector<?>) host.get("RestaurantLevel", "activeOrders");
    int sel = host.getInt("RestaurantLevel", "selectedIndex");
    // Acts only when the selected queue entry exists and is in state 0; otherwise it returns
    // without a key.
    if (sel < 0 || sel >= line.size() || i(line.get(sel), "state") != 0) return;
    Object party = line.get(sel);
    key(GameHost.FIRE);
    if (!host.waitForInt("Game", "state", 106, 1000)) return;
    int bestT = -1, bestScore = -1;
    Object[] members = (Object[]) f(party, "members");
    for (int t = 0; t < 6; t++) {
      if (tables[t] == null || !(Boolean) f(tables[t], "selected")) continue;
      int[] levels = (int[]) f(tables[t], "levels");
      int sc = 100 - i(tables[t], "slotCount");
      // Score is 100 minus the table's seat count, plus 100 for each member not of kind 20 whose
      // seat level at its state index equals its rowCode. For example, 4 seats with 2 matches give
      // 296, which beats 6 seats with 2 matches at 294.
      for (Object m : members) if (m != null && i(m, "kind") != 20 && levels[i(m, "state")] == i(m, "rowCode")) sc += 100;
      if (sc > bestScore) { bestScore = sc; bestT = t; }
    }
    // No table has its selected flag set, so fire is pressed again without choosing a table.
    if (bestT < 0) { key(GameHost.FIRE); return; }
    key('0' + bestT + 4);
    long end = System.currentTimeMillis() + 5000;
    while (state() == 107 && System.currentTimeMillis() < end) {
      // While state 107 lasts, for up to 5 s, tutorial step 18 needs the table key again.
      if (host.getInt("Dialog", "step") == 18 && (Boolean) host.get("Dialog", "active")) key('0' + bestT + 4);
      GameHost.sleep(300);
    }
  }
}
