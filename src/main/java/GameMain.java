/*
 * Holds the MIDlet's global runtime: it builds the canvas, reads application properties into
 * static settings, loads and saves the persistent record, and runs the frame loop with pause and
 * resume. resumeGame starts a thread on gameScreen. runGameLoop lets one thread own the loop at a
 * time, feeds elapsed milliseconds to Game.update and repaints, and stops once gameThread no
 * longer matches the owner. Painting goes either straight to the screen or, with double buffering,
 * into a back buffer that paintFrame later copies to the screen. Updates and painting both lock on
 * the midlet object.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMain 
{
	/**
	 * Index 0 enables upsell and index 2 enables demo mode; loadAppProperties clears both unless
	 * the wap type resolves to "2".
	 */
	public static final boolean[] featureFlags = new boolean[3];
	public static GameCanvas gameScreen;
	public static DINER3DLX midlet;

	/**
	 * In milliseconds; when above 0, a frame gap longer than this calls pauseGame(false).
	 */
	private static int idleThreshold = 0;

	public static Thread[] threads = new Thread[5];
	public static int currentThreadIndex;

	/**
	 * Set by the loop before each repaint and cleared by paintFrame, so a direct paint with no
	 * pending frame returns without drawing.
	 */
	private static boolean paintPending = true;
	private static boolean paused = true;
	/**
	 * Set by pauseGame and cleared at the start of each loop pass; while set, paintFrame blanks
	 * the screen after drawing the frame.
	 */
	private static boolean skipNextFrame = false;
	public static Display display;
	public static int bufferHeight;
	public static int bufferWidth;
	public static int halfWidth;
	private static boolean doubleBuffer;
	private static Image backBuffer = null;
	private static Graphics backGraphics = null;
	public static String pendingUrl = null;
	private static long lastFrameTime;
	private static long lastDelta;
	private static long totalTime;
	public static boolean releaseAllKeys;
	public static int frameLimited = 0;
	private static Thread gameThread;

	/**
	 * Thread currently running runGameLoop, or null; it is claimed under the gameScreen lock.
	 */
	private static Thread loopOwner;

	public static String demoUrl;
	public static String demoUpgradePrompt;
	public static String demoUnavailableText;
	public static String demoPlayExpText;
	public static String demoTimeExpPrompt;
	public static int demoPlayLimit;
	public static int demoPlaysLeft;
	public static int demoTimeLimit;
	public static int demoSpare;
	public static int demoGameLimit;
	public static boolean crossPromotion;
	public static String wapType;
	public static String upsellUrl;
	public static boolean cheatsEnabled;
	public static boolean enabledFlagD = true;
	public static boolean sprintEnabled = false;
	public static boolean ignoreNotify = true;
	private static int canvasVariance;
	public static String midletVersion;
	public static boolean firstPaint = true;

	/**
	 * midlet must be set first, because Display.getDisplay and property lookups use it. A back
	 * buffer is created here only if loadAppProperties has already turned on doubleBuffer.
	 */
	public static GameCanvas initGame()
	{
		GameMain.gameScreen = new GameCanvas();
		GameMain.display = Display.getDisplay(GameMain.midlet);
		canvasVariance = Integer.parseInt(getAppProperty2("Glu-Canvas-Variance", "0"));
		setCanvasSize(GameMain.gameScreen.getWidth(), GameMain.gameScreen.getHeight());
		return GameMain.gameScreen;
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	public static void loadAppProperties(boolean force)
	{
		String keyTransStr;
		if ((keyTransStr = getAppProperty2("Glu-Key-Trans", null)) != null && !keyTransStr.equals(""))
		{
			try
			{
				Vector tokenList = new Vector();
				
				// split the list on spaces
				int start, end;
				// The key translation list is split on spaces (character 32) and parsed as
				// integers only when the token count is even. A malformed number is swallowed by
				// the catch.
				for (start = 0; (end = keyTransStr.indexOf(32, start)) != -1; start = end + 1)
					tokenList.addElement(keyTransStr.substring(start, end));
					
				tokenList.addElement(keyTransStr.substring(start));
				String[] tokens = new String[tokenList.size()];
				tokenList.copyInto(tokens);
				
				if ((tokens.length & 1) == 0)
				{
					int[] pairs = new int[tokens.length];
					
					for (int i = 0; i < pairs.length; i++)
						pairs[i] = Integer.parseInt(tokens[i]);
				}
			}
			catch (Exception ex) {}
		}
		
		midletVersion = getAppProperty2("MIDlet-Version", "1.0.0");
		Strings.selectFile(getAppProperty2("Glu-Locale", null));
		// Soft-key codes default to -6, -7 and -8 when the properties are absent.
		CommandBar.leftSoftKey = Integer.parseInt(getAppProperty2("Glu-Left-Key-Code", String.valueOf(-6)));
		CommandBar.rightSoftKey = Integer.parseInt(getAppProperty2("Glu-Right-Key-Code", String.valueOf(-7)));
		CommandBar.backKey = Integer.parseInt(getAppProperty2("Glu-Back-Key-Code", String.valueOf(-8)));
		CommandBar.init(StringUtil.parseBoolean(getAppProperty2("Glu-Softkey-Reverse", null)));
		GameMain.featureFlags[2] = StringUtil.parseBoolean(getAppProperty2("Glu-Demo-Enabled", null));
		GameMain.crossPromotion = Integer.parseInt(getAppProperty2("Glu-Cross-Promotion", "0")) == 1;
		
		if (GameMain.featureFlags[2])
		{
			GameMain.demoUrl = getAppProperty2("Glu-Demo-URL", null);
			Game.menuLabels[3] = getAppProperty2("Glu-Demo-Menu", Strings.readString(570360329));
			GameMain.demoPlayLimit = Integer.parseInt(getAppProperty2("Glu-Demo-Play-Limit", "0"));
			GameMain.demoTimeLimit = Integer.parseInt(getAppProperty2("Glu-Demo-Time-Limit", "0"));
			GameMain.demoGameLimit = Integer.parseInt(getAppProperty2("Glu-Demo-Game-Limit", "0"));
			StringUtil.parseBoolean(getAppProperty2("Glu-Platform-Debug", null));
			getAppProperty2("Glu-Demo-Info-Text", Strings.readString(570360315));
			GameMain.demoPlayExpText = getAppProperty2("Glu-Demo-Play-Exp", Strings.readString(570360284));
			GameMain.demoTimeExpPrompt = getAppProperty2("Glu-Demo-Time-Exp-Prompt", Strings.readString(570360318));
			GameMain.demoUpgradePrompt = getAppProperty2("Glu-Demo-Upgrade-Prompt", Strings.readString(570360294));
			GameMain.demoUnavailableText = getAppProperty2("Glu-Demo-Unavailable-Text", Strings.readString(570360307));
			
			// A demo with no play, time or game limit falls back to a one-game limit.
			if (GameMain.demoPlayLimit == 0 && GameMain.demoTimeLimit == 0 && GameMain.demoGameLimit == 0)
				GameMain.demoGameLimit = 1;
		}
		
		GameMain.ignoreNotify = StringUtil.parseBoolean(getAppProperty2("Glu-Ignore-Notify", null));
		
		// "push" is normalised to "2", and only type "2" keeps the demo and upsell flags set
		// below.
		if ((GameMain.wapType = getAppProperty2("Glu-Wap-Type", "0")).equals("push"))
			GameMain.wapType = "2";
			
		GameMain.featureFlags[0] = StringUtil.parseBoolean(getAppProperty2("Glu-Upsell-Enabled", null));
		
		if (GameMain.featureFlags[0])
			GameMain.upsellUrl = getAppProperty2("Glu-Upsell-URL", null);
			
		if (!GameMain.wapType.equals("2"))
		{
			GameMain.featureFlags[2] = false;
			GameMain.featureFlags[0] = false;
		}
		
		GameMain.sprintEnabled = StringUtil.parseBoolean(getAppProperty2("Glu-Sprint_Enable", null));
		GameMain.doubleBuffer = StringUtil.parseBoolean(getAppProperty2("Glu-Use-Double-Buffer", null));
		GameMain.cheatsEnabled = StringUtil.parseBoolean(getAppProperty2("Glu-Cheats-Enable", null));
		Strings.useRawIds = StringUtil.parseBoolean(getAppProperty2("Glu-Test-Localisation", null));
		GameMain.idleThreshold = Integer.parseInt(getAppProperty2("Glu-Idle-Threshold", "0"));
		GameMain.releaseAllKeys = StringUtil.parseBoolean(getAppProperty2("Glu-Release-All-Keys", null));
	}

	/**
	 * Reads record 1 of store 0 in this order: music flag, SaveState, KeyController state, saved
	 * key. An IOException deletes store 0 and, like a missing record, falls back to defaults with
	 * music off.
	 */
	public static void loadSaveData()
	{
		int loaded = 0;
		
		if (SaveStorage.hasRecords(0))
		{
			try
			{
				byte[] bytes = SaveStorage.readRecord(0, 1);
				DataInputStream stream;
				SoundPlayer.musicEnabled = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readBoolean();
				SaveState.load(stream);
				KeyController.readState(stream);
				KeyController.readSavedKey(stream);
				stream.close();
				loaded = 1;
			}
			catch (IOException ex)
			{
				SaveStorage.deleteStore(0);
			}
		}
		
		if (loaded == 0)
		{
			SoundPlayer.musicEnabled = false;
			SaveState.clear();
			KeyController.resetDefaults();
		}
		
		if (GameMain.featureFlags[2])
		{
			// Demo plays left come from the first byte of store 2, or from the full play limit
			// when that store has no records.
			if (SaveStorage.hasRecords(2))
				GameMain.demoPlaysLeft = SaveStorage.readRecord(2, 1)[0];
			else
				GameMain.demoPlaysLeft = GameMain.demoPlayLimit;
		}
	}

	public static void saveData()
	{
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
			DataOutputStream out;
			(out = new DataOutputStream(stream)).writeBoolean(SoundPlayer.musicEnabled);
			SaveState.save(out);
			KeyController.writeState(out);
			// When the data is already longer than 512 bytes, remaining is negative and no padding
			// is added.
			int remaining = 512 - stream.size();
			
			// pad the record to a fixed 512 bytes
			while (remaining-- > 0)
				stream.write(0);
				
			stream.close();
			SaveStorage.writeRecord(0, 1, stream.toByteArray());
		}
		catch (IOException ex) {}
	}

	/**
	 * The back buffer is recreated only when double buffering is on and the image is missing or
	 * smaller than requested, so shrinking keeps the larger image. For example, 240 by 320 with a
	 * variance of 20 gives a 240 by 340 buffer and a halfWidth of 120.
	 */
	public static void setCanvasSize(int width, int height)
	{
		int bufferH = height + canvasVariance;
		
		if (GameMain.doubleBuffer && (GameMain.backBuffer == null || bufferH > GameMain.bufferHeight || width > GameMain.bufferWidth))
		{
			GameMain.backBuffer = null;
			GameMain.backGraphics = (GameMain.backBuffer = Image.createImage(width, bufferH)).getGraphics();
		}
		
		GameMain.bufferWidth = width;
		GameMain.halfWidth = width >>> 1;
		GameMain.bufferHeight = bufferH;
	}

	public static void runGameLoop()
	{
		Thread thread = Thread.currentThread();
		
		// A thread that finds the loop already owned waits while it is its own gameThread, and
		// otherwise returns at once, so only one thread runs the loop.
		synchronized (GameMain.gameScreen)
		{
			while (GameMain.loopOwner != null)
			{
				if (GameMain.gameThread != thread)
					return;
					
				MathUtil.sleep(0L);
			}
			
			GameMain.loopOwner = thread;
		}
		
		do
		{
			GameMain.skipNextFrame = false;
			long now;
			long delta;
			
			// wait until at least 10 ms have passed since the last frame
			while ((delta = (now = System.currentTimeMillis()) - GameMain.lastFrameTime) < 10L)
			{
			}
			
			GameMain.lastFrameTime = now;
			
			// A gap above idleThreshold calls pauseGame(false), which forces a full clear and
			// blanks the next frame without stopping the loop.
			if (GameMain.idleThreshold > 0 && delta > GameMain.idleThreshold)
				pauseGame(false);
				
			// Gaps over a second reuse the previous delta, so a long stall advances the game by
			// one earlier step instead of a large jump; resumeGame primes lastDelta to 1000.
			if (delta > 1000L)
				delta = GameMain.lastDelta;
				
			GameMain.lastDelta = delta;
			
			if (GameMain.paused)
			{
				MathUtil.sleep(0L);
			}
			else
			{
				// Exceptions from key latching or the update are swallowed so the loop keeps
				// running.
				synchronized (GameMain.midlet)
				{
					try
					{
						CommandBar.latchKeys();
						Game.update((int) delta);
					}
					catch (Exception ex) {}
				}
				
				// State 50 ends the loop by clearing gameThread; a pending URL is handed to
				// platformRequest before the MIDlet is destroyed.
				if (Game.state == 50)
				{
					GameMain.gameThread = null;
					
					if (GameMain.pendingUrl != null)
					{
						MIDlet target = GameMain.midlet;
						String url = GameMain.pendingUrl;
						
						try
						{
							try
							{
								target.platformRequest(url);
							}
							catch (Exception ex)
							{
								target.notifyDestroyed();
							}
							
							target.notifyDestroyed();
						}
						catch (Exception ex) {}
					}
					else
					{
						GameMain.midlet.notifyDestroyed();
					}
				}
			}
			
			if (!GameMain.paused)
			{
				GameMain.paintPending = true;
				
				// With double buffering, the frame is drawn into the back buffer here, and the
				// repaint then copies it to the screen.
				if (GameMain.doubleBuffer && GameMain.backGraphics != null)
					paintFrame(GameMain.backGraphics);
					
				GameMain.gameScreen.repaint();
				GameMain.gameScreen.serviceRepaints();
			}
			
			long wait = 0L;
			
			if (GameMain.frameLimited == 0)
				wait = Math.max(0L - delta, 0L);
				
			GameMain.totalTime += delta;
			
			if (wait > 0L)
				MathUtil.sleep(wait);
				
		} while (GameMain.gameThread == GameMain.loopOwner);
		
		// Reached once gameThread changes, as when pauseGame(true) or state 50 clears it, so the
		// next resume can claim the loop.
		GameMain.loopOwner = null;
	}

	public static void paintFrame(Graphics graphics)
	{
		try
		{
			synchronized (GameMain.midlet)
			{
				// In double-buffer mode, screen paints only copy the back buffer. The full paint
				// runs for the back buffer, or whenever double buffering is off, and only when a
				// frame is pending.
				if (GameMain.doubleBuffer && graphics != GameMain.backGraphics)
				{
					graphics.drawImage(GameMain.backBuffer, 0, 0, 0);
				}
				else
				{
					if (!GameMain.paintPending)
						return;
						
					// After startup or a pause, the whole screen is cleared to 0 once before the
					// game paints.
					if (GameMain.firstPaint)
					{
						ClipStack.resetClip(graphics);
						ClipStack.fillScreen(graphics, 0);
						GameMain.firstPaint = false;
					}
					
					Game.paint(graphics);
					CommandBar.paint(graphics);
					
					if (GameMain.skipNextFrame)
					{
						ClipStack.resetClip(graphics);
						ClipStack.fillScreen(graphics, 0);
					}
				}
				
				GameMain.paintPending = false;
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Does nothing to the state when already paused or in state 110. Only stopSound true actually
	 * pauses: it clears gameThread so the loop exits, and stops sound. false just requests a full
	 * clear. skipNextFrame is set in every case.
	 */
	protected static void pauseGame(boolean stopSound)
	{
		if (!GameMain.paused && Game.state != 110)
		{
			if (stopSound)
			{
				GameMain.gameThread = null;
				GameMain.paused = true;
				Strings.loading = true;
				SoundPlayer.stop();
			}
			
			GameState.transitioning = true;
			CommandBar.clearHeld();
			GameMain.firstPaint = true;
			Assets.visible = true;
		}
		
		GameMain.skipNextFrame = true;
	}

	/**
	 * Starts a new loop thread only when paused; lastFrameTime is reset so the first delta counts
	 * from now.
	 */
	protected static void resumeGame()
	{
		Assets.visible = true;
		
		if (GameMain.paused)
		{
			GameMain.paused = false;
			Strings.loading = false;
			GameMain.lastFrameTime = System.currentTimeMillis();
			GameMain.lastDelta = 1000L;
			(GameMain.gameThread = new Thread(GameMain.gameScreen)).start();
		}
	}

	/**
	 * A missing property returns defaultValue; a found one is trimmed.
	 */
	public static String getAppProperty2(String key, String defaultValue)
	{
		String appProperty;
		
		if ((appProperty = GameMain.midlet.getAppProperty(key)) == null)
			return defaultValue;
			
		return appProperty.trim();
	}

	/**
	 * Each call replaces the thread at that index and records the index as current.
	 */
	public static void startThread(int index)
	{
		GameMain.currentThreadIndex = index;
		GameMain.threads[index] = new Thread(GameMain.midlet);
		GameMain.threads[index].start();
	}
}
