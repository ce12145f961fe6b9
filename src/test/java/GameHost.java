// Test helper: runs the built MIDlet suite in MicroEmulator 2.0.4's headless host inside this JVM (keys, static fields, record stores).
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.StdOutAppender;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * One host runs at a time, and its state is static: start() stops the previous MIDlet first, and
 * the record store manager outlives a stop.
 */
public final class GameHost {
  /** MicroEmulator default device key codes; digits are '0'..'9' (48..57). */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35;
  /**
   * Null only before the first start; that also marks that logging has not yet been set up.
   */
  private static MemoryRecordStoreManager rms;
  private static GameHost last;
  public final MIDlet midlet;
  public final ClassLoader loader;

  private GameHost(MIDlet m) { midlet = m; loader = m.getClass().getClassLoader(); }

  /** Starts the suite (system property suite.jad, default target/table-service.jad) with empty record stores. */
  public static GameHost start() throws Exception { return start(true); }

  /** Starts the suite; freshRms false keeps the record stores of the previous start (a phone restart). */
  public static synchronized GameHost start(boolean freshRms) throws Exception {
    // The previous MIDlet is destroyed and its threads ended before the next suite is loaded,
    // since MIDletBridge keeps a single current MIDlet.
    if (last != null) last.stop();
    // Set before the Headless host is built, so AWT starts without a display.
    System.setProperty("java.awt.headless", "true");
    if (rms == null) { // once: log as the host does, less the class-version notes and the ThreadDeath of stop()
      StdOutAppender out = new StdOutAppender();
      Logger.setLocationEnabled(false);
      Logger.removeAllAppenders();
      Logger.addAppender(e -> {
        if (!(e.getThrowable() instanceof ThreadDeath) && !String.valueOf(e.getMessage()).startsWith("Loading MIDlet class")) out.append(e);
      });
    }
    // The first start always gets an empty store, even with freshRms false.
    if (freshRms || rms == null) rms = new MemoryRecordStoreManager();
    Headless headless = new Headless();
    // The emulator is reached by reflection to swap in the in-memory record store manager.
    Field f = Headless.class.getDeclaredField("emulator");
    f.setAccessible(true);
    Common emu = (Common) f.get(headless);
    // Must come before initMIDlet, so the MIDlet's first record store access already uses this
    // manager.
    emu.setRecordStoreManager(rms);
    String jad = new File(System.getProperty("suite.jad", "target/table-service.jad")).getAbsolutePath();
    emu.initParams(new ArrayList<>(Arrays.asList(jad)),
        new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    emu.initMIDlet(true);
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    // A Launcher as the current MIDlet means the suite itself did not load.
    if (m == null || m instanceof Launcher) throw new IllegalStateException("MIDlet did not start, see the log");
    return last = new GameHost(m);
  }

  /** Ends the MIDlet as the phone does (destroyApp(true)), then ends its threads. */
  @SuppressWarnings("deprecation")
  public void stop() throws Exception {
    // Null once the MIDlet has ended, for example after the game's own exit; destroyApp is then
    // skipped.
    MIDletContext c = MIDletBridge.getMIDletContext(midlet);
    if (c != null) c.getMIDletAccess().destroyApp(true);
    // Ends every MIDletThread in the JVM: interrupt, wait, stop if still alive, wait again.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (!(t instanceof MIDletThread)) continue;
      t.interrupt();
      t.join(300);
      try { if (t.isAlive()) t.stop(); } catch (UnsupportedOperationException e) { /* JDK 20+: the thread keeps running */ }
      t.join(300);
    }
  }

  /**
   * Answers the start-up questions with fire (4 language menu, 40 "enable sound?": the first row, no) up to the main
   * menu (Game.state 18), for at most 60 s; returns the states passed. The intro (9..14) runs out on its timers: a
   * fire on the last slide would still be held on the menu and choose its first row.
   */
  public String toMainMenu() throws Exception {
    StringBuilder trail = new StringBuilder();
    long end = System.currentTimeMillis() + 60000;
    // seen starts at -1, so the first state is always recorded; states 4, 40, 18 give " 4 40 18".
    for (int s, seen = -1; ; ) {
      if ((s = getInt("Game", "state")) != seen) trail.append(' ').append(seen = s);
      // A timeout returns the trail without throwing; the caller checks the state it reached.
      if (s == 18 || System.currentTimeMillis() >= end) return trail.toString();
      // A press takes 250 ms, so the state is read again only after the game has seen the key.
      if (s == 4 || s == 40) press(FIRE); else sleep(50);
    }
  }

  /** Key down or up through the device's input method, as a real key. */
  public void key(int code, boolean down) {
    Device d = DeviceFactory.getDevice();
    for (Object o : d.getButtons()) {
      J2SEButton b = (J2SEButton) o;
      // The first button with this key code is used; a code no button has ends in the exception
      // below.
      if (b.getKeyCode() != code) continue;
      J2SEInputMethod im = (J2SEInputMethod) d.getInputMethod();
      if (down) im.buttonPressed(b, '\0'); else im.buttonReleased(b, '\0');
      return;
    }
    throw new IllegalArgumentException("no key " + code);
  }

  /** Press and release, with gaps the game loop can see. */
  public void press(int... codes) {
    // 100 ms down and 150 ms up, so each key costs 250 ms and a frame sees both edges.
    for (int code : codes) { key(code, true); sleep(100); key(code, false); sleep(150); }
  }

  public Object get(String cls, String name) throws Exception { return field(cls, name).get(null); }

  public int getInt(String cls, String name) throws Exception { return field(cls, name).getInt(null); }

  public void set(String cls, String name, Object value) throws Exception { field(cls, name).set(null, value); }

  private Field field(String cls, String name) throws Exception {
    // Looked up through the MIDlet's class loader, so the values read are the ones the running
    // game uses.
    Field f = Class.forName(cls, false, loader).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /** The Displayable the MIDlet shows, or null. */
  public Object current() {
    MIDletContext c = MIDletBridge.getMIDletContext(midlet);
    DisplayAccess da = c == null ? null : c.getMIDletAccess().getDisplayAccess();
    return da == null ? null : da.getCurrent();
  }

  /** The last frame painted, for debugging (ImageIO.write(host.screen(), "png", file)). */
  public BufferedImage screen() {
    return (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage()).getImage();
  }

  /** Polls cond every 20 ms; false if it still fails after timeoutMs. */
  public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    // cond is checked at least once, so a timeout of 0 still reports a condition that already
    // holds.
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      sleep(20);
    }
    return true;
  }

  /** Waits until the static int field cls.name equals value. */
  public boolean waitForInt(String cls, String name, int value, long timeoutMs) {
    // Reflection errors are rethrown unchecked, so a wrong field name fails the test instead of
    // reading as a timeout.
    return waitFor(() -> { try { return getInt(cls, name) == value; } catch (Exception e) { throw new RuntimeException(e); } }, timeoutMs);
  }

  public static void sleep(long ms) {
    // Keeps the interrupt flag; the sleep may then end early.
    try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }
}
