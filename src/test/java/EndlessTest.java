// Endless mode as a player meets it: unlocked by the game's own save, world 1 Easy, served until an upgrade
// is offered and taken, then a crowded line walks out to the end; the best score is kept and shown.
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class EndlessTest {
  private GameHost host;

  @After
  public void stop() throws Exception {
    if (host != null) host.stop();
  }

  @Test
  public void upgradeThenWalkoutsEndAndBestIsShown() throws Exception {
    host = GameHost.start();
    toMenu();
    // Loading without initialising reaches SaveState in the host's loader. saveData then writes
    // the progress to the record store.
    Class.forName("SaveState", false, host.loader).getMethod("markDone", int.class).invoke(null, 1); // as a passed first day
    Class.forName("GameMain", false, host.loader).getMethod("saveData").invoke(null);
    // start(false) keeps the record store, so the unlock comes from the save just written.
    host = GameHost.start(false);
    toMenu();
    secondRow();
    go(GameHost.FIRE, 35);
    assertEquals(1, host.getInt("GameState", "mode"));
    go(GameHost.FIRE, 34);
    host.press(GameHost.FIRE); // Easy
    assertTrue("day intro", host.waitForInt("Game", "state", 109, 30000));
    go(GameHost.FIRE, 101);
    assertEquals(5, host.getInt("GameState", "remainingBonus"));
    assertEquals("Easy's interval", 25000L << 10, host.get("RestaurantLevel", "spawnInterval"));
    // Serves until play leaves states 101, 106 and 107, or five minutes pass.
    for (long end = System.currentTimeMillis() + 300000; System.currentTimeMillis() < end && Arrays.asList(101, 106, 107).contains(state()); ) serve(true);
    assertEquals("an upgrade at 750 points, score " + host.getInt("Effects", "score"), 37, state());
    assertEquals("a free table is offered first", 570360126, ((int[]) host.get("GameState", "chosenTypes"))[0]);
    takeUpgrade();
    // Easy's interval was 25000 * 1024; after the upgrade the factor drops to 1003.
    assertEquals("sooner guests past the mark", 25000L * 1003, host.get("RestaurantLevel", "spawnInterval"));
    assertNotNull("extra table placed", ((Object[]) host.get("RestaurantLevel", "tableViews"))[4]);
    assertEquals(0, host.getInt("Effects", "fallSteps"));

    // Nobody seated any more, and guests every second: the line grows past six (plain records) and
    // walks out; each walkout moves a record up into the sixth place as a full party of the same kind and size.
    host.set("RestaurantLevel", "spawnInterval", 1000L << 10);
    host.set("RestaurantLevel", "spawnCountdown", 0L);
    Set<Object> records = new HashSet<>();
    int promoted = 0;
    List<Integer> kinds = Arrays.asList(3, 5, 6, 8); // world 1's weighted kinds
    // serve(false) never seats anyone, so the line only grows; this runs for three minutes at
    // most.
    for (long end = System.currentTimeMillis() + 180000; state() != 102 && System.currentTimeMillis() < end; serve(false)) {
      if (state() == 37) takeUpgrade();
      Vector<?> line = (Vector<?>) host.get("RestaurantLevel", "activeOrders");
      // Vector methods lock the Vector itself, so holding its monitor keeps the game from changing
      // the line mid-loop.
      synchronized (line) {
        for (int i = 0; i < line.size(); i++) {
          Object p = line.get(i);
          int kind = (Integer) f(p, "kind"), size = (Integer) f(p, "size");
          assertTrue("party " + i + " of " + line.size() + " kind " + kind + " size " + size, kinds.contains(kind)
              && (kind == 6 ? size == 4 : kind == 8 ? size == 2 : size >= 1 && size <= 4));
          // An id first seen as a plain record and later as a full party counts as one promotion.
          // Removing the id stops it from being counted twice.
          if (p.getClass().getName().equals("LevelRecord")) records.add(f(p, "orderId"));
          else if (records.remove(f(p, "orderId"))) promoted++;
        }
      }
    }
    assertEquals("ended", 102, state());
    assertTrue("records promoted: " + promoted, promoted > 0);
    assertEquals(0, host.getInt("GameState", "remainingBonus"));
    int score = host.getInt("Effects", "score");
    assertTrue(score > 0);
    assertEquals("best for world 1 Easy", score, ((int[]) host.get("SaveState", "scores"))[25]);
    go(GameHost.FIRE, 18);
    host = GameHost.start(false);
    toMenu();
    secondRow();
    go(GameHost.FIRE, 35);
    go(GameHost.FIRE, 34);
    // Gives the menu time to build its text before it is read.
    GameHost.sleep(500);
    assertTrue("difficulty text shows the best", String.valueOf(host.get("Assets", "body")).endsWith(" " + score));
  }

  private int state() throws Exception {
    return host.getInt("Game", "state");
  }

  private void toMenu() throws Exception {
    host.toMainMenu();
    assertEquals(18, state());
    GameHost.sleep(500);
  }

  /** Moves down to the second row shown: endless mode under story mode, or yes in a confirm. */
  private void secondRow() throws Exception {
    for (int i = 0; i < 10 && host.getInt("Assets", "selected") != 1; i++) host.press(GameHost.DOWN);
    assertEquals(1, host.getInt("Assets", "selected"));
  }

  private void takeUpgrade() throws Exception {
    go(GameHost.FIRE, 40);
    secondRow();
    go(GameHost.FIRE, 101);
  }

  private void go(int key, int next) throws Exception {
    host.press(key);
    assertTrue("state " + next + ", not " + state(), host.waitForInt("Game", "state", next, 5000));
  }

  /** A field of a table, a party or its plain record (the superclass). */
  private static Object f(Object o, String name) throws Exception {
    Field f;
    // getDeclaredField sees only the class's own fields, so one superclass level is tried next.
    try { f = o.getClass().getDeclaredField(name); } catch (NoSuchFieldException e) { f = o.getClass().getSuperclass().getDeclaredField(name); }
    f.setAccessible(true);
    return f.get(o);
  }

  /** One step of a plain waiter: carry what is held, tend a table that calls, else seat the first party. */
  private void serve(boolean seat) throws Exception {
    int a = host.getInt("KeyController", "firstItem"), b = host.getInt("KeyController", "secondItem");
    if (a == 0 || b == 0) { host.press('1'); return; } // order to the kitchen
    if (a == 3 || b == 3) { host.press('3'); return; } // dishes to the sink
    if (a == 1 || a == 5) { host.press('0' + host.getInt("KeyController", "firstTable")); return; } // plate to its table
    if (b == 1 || b == 5) { host.press('0' + host.getInt("KeyController", "secondTable")); return; }
    Object[] tables = (Object[]) host.get("RestaurantLevel", "tableViews");
    int[] food = (int[]) host.get("RestaurantLevel", "overdueFlags");
    int free = -1;
    for (int i = 0; i < 6; i++) {
      Object t = tables[i], p;
      if (t == null) continue;
      if ((Boolean) f(t, "locked")) { host.press('#', '4' + i); return; } // spill: mop
      // An empty table is pressed when it cannot act. An occupied table is pressed when its party
      // is in state 4, 8, 9 or 11, or its food is overdue.
      if ((p = f(t, "occupant")) == null ? !(Boolean) f(t, "canAct")
          : Arrays.asList(4, 8, 9, 11).contains(f(p, "state")) || food[(Integer) f(t, "index")] == 1) {
        host.press('4' + i);
        return;
      }
      if (p == null) free = i;
    }
    // With nothing to do, a short sleep keeps the loop from spinning.
    if (!seat || free < 0 || ((Vector<?>) host.get("RestaurantLevel", "activeOrders")).isEmpty()) { GameHost.sleep(300); return; }
    host.press(GameHost.FIRE);
    // While seating (state 106), presses the key of the table the game has selected. FIRE confirms
    // if seating is still open.
    for (int i = 0; i < 6 && state() == 106; i++) if (tables[i] != null && (Boolean) f(tables[i], "selected")) host.press('4' + i);
    if (state() == 106) host.press(GameHost.FIRE);
  }
}
