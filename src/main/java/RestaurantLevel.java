/*
 * Runs one restaurant level as shared static state. loadLevel reads a per-level properties file
 * into rule flags and a spawn script, then builds the table cells, queue slots and service
 * stations and places them on screen. spawnOrder adds waiting parties in one of two ways: in mode
 * 1 it draws them at random from weighted world tables, and in mode 0 it takes them from the
 * scripted queue. tick advances the timers, sweep, shake and sprite state. paint draws the scene
 * from that same state. loadLevel must run before tick, paint or spawnOrder, because it allocates
 * the arrays and the order list that those methods read without null checks.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RestaurantLevel
{
	/**
	 * Six table positions in layout order. An entry is null where the level file gives seat code
	 * -1, until a table upgrade fills that slot.
	 */
	public static Cell[] tableViews = null;

	public static Cell[] queueSlots = null;

	/**
	 * Party kinds that mode 0 spawns, in order. queueIndex walks through it once.
	 */
	private static int[] queueSequence;

	/**
	 * queueDelays[k] is the countdown loaded before the k-th queued party spawns.
	 */
	private static int[] queueDelays;

	/**
	 * One row per queued party. In mode 0 the row's length sets the group size, and the row is
	 * passed to the new party.
	 */
	private static int[][] groupStructure = null;

	/**
	 * Index of the next queued kind. After a spawn, queueIndex - 1 is the row of the party just
	 * created.
	 */
	private static int queueIndex;

	/**
	 * Index into delayThresholds for the current turbulence wait. It is chosen again after each
	 * shake.
	 */
	private static int delayIndex;

	private static int delayElapsed;

	private static int spawnTally;

	public static Cell orderRail;

	public static Cell dishStation;

	public static Cell drinkStation;

	public static Cell mopSlot;

	public static Cell babychairSlot;

	public static Cell podiumSlot;

	private static int dessertRowY;

	private static int orderRailX;

	private static int orderRailY;

	private static int dishStationX;

	private static int dishStationY;

	private static int trayOffsetX;

	private static int stackOffsetX;

	private static int trayStartX;

	private static int trayY;

	private static int centerX;

	public static int rowY;

	/**
	 * Computed once when the class is initialised, so it uses the buffer height in effect at that
	 * time.
	 */
	private static int bottomY = GameMain.bufferHeight - 30;

	private static int[] backgroundColors;

	private static int[] delayThresholds;

	public static final int[][] dessertLimits;

	public static int[][] orderLimits;

	public static final int[][] orderTimings;

	public static final int[][] serviceTimings;

	/**
	 * Indexed by the kitchen upgrade count (0 to 3). More upgrades give a shorter table countdown.
	 */
	private static int[] timerStartValues = {
		4000, 3500, 3000, 2000
	};

	public static SpriteSequence auxSpriteA;

	public static SpriteSequence auxSpriteB;

	private static SpriteSequence backgroundSprite;

	private static SpriteSequence traySprite;

	private static SpriteSequence stackSprite;

	public static SpriteSequence auxSpriteC;

	private static SpriteSequence[] trayStands;

	private static SpriteSequence timerBackSprite;

	private static SpriteSequence timerSprite;

	private static SpriteSequence dessertSprite;

	private static SpriteSequence mopSprite;

	public static SpriteSequence counterSprite;

	private static SpriteSequence dishStationSprite;

	private static SpriteSequence orderBellSprite;

	private static SpriteSequence babychairSprite;

	private static SpriteSequence promptSprite;

	private static SpriteSequence idleSprite;

	/**
	 * Waiting parties in arrival order. The first six are full Party objects and later arrivals
	 * may be plain LevelRecords. removeOrder keeps index 5 promoted so that the casts to Party
	 * over the first six hold.
	 */
	public static Vector activeOrders;

	private static int nextOrderId;

	/**
	 * Countdown per id, where -1 means idle. There are 20 slots, and they are indexed by the id
	 * that findTableById matches.
	 */
	private static int[] timers;

	/**
	 * Per id: -1 for nothing shown, 1 to draw a tray, 5 to draw a stack in paint.
	 */
	public static int[] overdueFlags;

	public static GameFont font;

	/**
	 * Position in activeOrders of the highlighted party, or -1 before the first spawn.
	 */
	public static int selectedIndex;

	private static boolean tableLocked;

	private static boolean hasPending;

	private static boolean dragActive;

	private static boolean sweepPhase;

	public static boolean mopEnabled;

	public static boolean babychairEnabled;

	public static boolean podiumEnabled;

	public static boolean drinksEnabled;

	private static boolean dessertPending;

	public static boolean dessertsEnabled;

	public static boolean colorBonuses;

	public static boolean forceColorsMatch;

	public static boolean blanking;

	public static boolean blankDrawn;

	/**
	 * Rebuilt on every tick. It stays true only when no table is locked, disabled or occupied.
	 */
	private static boolean levelComplete;

	private static boolean startDirty;

	private static boolean queueExhausted;

	public static int[] separatorX;

	public static int firstRowMidY;

	public static int lastRowY;

	private static int levelStage;

	private static int levelWorld;

	private static long spawnCountdown;

	/**
	 * Milliseconds gathered while no sweep or ring animation runs. Reaching orderLimits[1] starts
	 * a sweep.
	 */
	private static int customerTimer;

	private static int sweepProgress;

	/**
	 * Counts down the ring animation after a completed sweep. Any value of zero or less lets
	 * customerTimer accumulate again.
	 */
	private static int ringTimer;

	private static int dessertElapsed;

	/**
	 * Runs from 7 down during a shake. paint uses it to compute the jitter offset.
	 */
	private static int shakeFrame;

	private static boolean shaking;

	private static boolean turbulenceEnabled;

	private static int[] stackCounts;

	/**
	 * Fixed-point factors where 1024 means 1.0, to match the left shift by 10 on spawnInterval.
	 */
	private static int[] speedMultipliers;

	private static long spawnInterval;

	/**
	 * Clears the per-level counters, selection, order list and timers. In mode 0 it reads
	 * queueDelays[0], so the queue must already be parsed.
	 */
	private static final void resetState()
	{
		dragActive = false;
		sweepPhase = false;
		blanking = false;
		blankDrawn = false;
		customerTimer = 0;
		sweepProgress = 0;
		ringTimer = -1;
		dessertElapsed = 0;
		selectedIndex = -1;
		spawnTally = 0;
		delayElapsed = 0;
		shakeFrame = 7;
		// The result is used directly as an index into delayThresholds.
		delayIndex = MathUtil.randomRange(0, RestaurantLevel.delayThresholds.length);
		queueIndex = 0;
		nextOrderId = 0;
		if( GameState.mode == 1 )
		{
			// Stored shifted left by 10 so that scaleSpawnInterval can apply fractional factors.
			// For example, a config value of 5000 becomes 5,120,000; after the factor 972 it is
			// 4,860,000, and spawnOrder's right shift gives a 4746 ms interval.
			spawnInterval = LevelTables.levelConfigTable[GameState.worldIndex - 1][0 + GameState.startOffset]
					<< 10;
			// A countdown of zero makes the first mode 1 party spawn on the first spawnOrder call.
			spawnCountdown = 0;
		}
		else if( GameState.mode == 0 )
			spawnCountdown = RestaurantLevel.queueDelays[0];
		activeOrders = new Vector();
		// Each timer and overdue flag begins at -1, meaning idle or not shown, through the loop
		// below.
		timers = new int[20];
		overdueFlags = new int[20];
		podiumSlot = null;
		drinkStation = null;
		for( int i = 0; i < timers.length; i++ )
		{
			timers[i] = -1;
			overdueFlags[i] = -1;
		}
	}

	/**
	 * Binds each sprite to its tile group zone. Level-specific art is offset by
	 * GameState.levelOffset, and shared art uses fixed zones. Each tray stand plays the sequence
	 * that matches its index, looping.
	 */
	private static void layoutSprites()
	{
		int off = GameState.levelOffset;
		promptSprite.setGroupZone(off + 26, 0);
		promptSprite.setSequenceLooping(0, false);
		timerBackSprite.setGroupZone(off + 27, 0);
		timerBackSprite.setSequenceLooping(0, false);
		dessertSprite.setGroupZone(off + 22, 0);
		dessertSprite.setSequenceLooping(0, false);
		mopSprite.setGroupZone(off + 23, 0);
		mopSprite.setSequenceLooping(0, false);
		counterSprite.setGroupZone(off + 25, 0);
		counterSprite.setSequenceLooping(0, true);
		dishStationSprite.setGroupZone(off + 24, 0);
		dishStationSprite.setSequenceLooping(0, false);
		backgroundSprite.setGroupZone(off + 20, 0);
		backgroundSprite.setSequenceLooping(0, true);
		timerSprite.setGroupZone(1, 0);
		timerSprite.setSequence(6);
		idleSprite.setGroupZone(1, 0);
		orderBellSprite.setGroupZone(95, 0);
		orderBellSprite.setSequenceLooping(0, false);
		babychairSprite.setGroupZone(94, 0);
		babychairSprite.setSequenceLooping(0, false);
		traySprite.setGroupZone(97, 0);
		traySprite.setSequenceLooping(0, false);
		stackSprite.setGroupZone(98, 0);
		stackSprite.setSequenceLooping(0, false);
		auxSpriteC.setGroupZone(99, 0);
		auxSpriteC.setSequenceLooping(0, false);
		auxSpriteA.setGroupZone(101, 0);
		auxSpriteA.setSequenceLooping(0, false);
		auxSpriteB.setGroupZone(100, 0);
		auxSpriteB.setSequenceLooping(0, false);
		for( int i = 0; i < trayStands.length; i++ )
		{
			trayStands[i].setGroupZone(off + 21, 0);
			trayStands[i].setSequenceLooping(i, true);
		}
		GameState.getFrameWidth(orderBellSprite);
	}

	/**
	 * Releases the level-offset zones for this level, including six sub-zones of off + 19. The
	 * zones bound at fixed numbers are left loaded.
	 */
	public static final void releaseZones()
	{
		int off = GameState.levelOffset;
		TileMap.releaseZone(off + 26, 0);
		TileMap.releaseZone(off + 27, 0);
		TileMap.releaseZone(off + 22, 0);
		TileMap.releaseZone(off + 23, 0);
		TileMap.releaseZone(off + 25, 0);
		TileMap.releaseZone(off + 24, 0);
		TileMap.releaseZone(off + 20, 0);
		TileMap.releaseZone(off + 16, 0);
		TileMap.releaseZone(off + 17, 0);
		TileMap.releaseZone(off + 18, 0);
		TileMap.releaseZone(off + 19, 5);
		TileMap.releaseZone(off + 19, 4);
		TileMap.releaseZone(off + 19, 2);
		TileMap.releaseZone(off + 19, 0);
		TileMap.releaseZone(off + 19, 1);
		TileMap.releaseZone(off + 19, 3);
	}

	public static final void loadLevel(int world, int stage)
	{
		Effects.initSprites();
		// Effect sets are grouped five per world, e.g. world 2, stage 3 selects effect
		// index 7.
		Effects.reset((world - 1) * 5 + (stage - 1));
		levelStage = stage;
		levelWorld = world;
		for( int i = 0; i < trayStands.length; i++ )
			trayStands[i] = new SpriteSequence();
		groupStructure = null;
		turbulenceEnabled = false;
		mopEnabled = true;
		babychairEnabled = true;
		podiumEnabled = true;
		levelComplete = true;
		drinksEnabled = true;
		dessertsEnabled = true;
		colorBonuses = true;
		startDirty = false;
		forceColorsMatch = false;
		dessertPending = true;
		queueExhausted = false;
		// The file name comes from the world and stage, so world 1 stage 2 reads "/loc1_2.txt".
		int fileWorld = levelWorld;
		int fileStage = levelStage;
		Hashtable props = new Hashtable();
		ConfigParser.tableSeatCodes = new int[6][];
		// The default penalty is set before the file is read, so a file without a valid
		// leavePenalty keeps 500.
		Effects.setBonusPenalty(500);
		IoUtil.loadProperties(props, "/loc" + fileWorld + "_" + fileStage + ".txt");
		// Parsed outside the try block, so a missing or non-numeric tablesperrow throws out of
		// loadLevel.
		ConfigParser.tablesPerRow = Integer.parseInt((String) props.get("tablesperrow"));
		for( int i = 0; i < 6; i++ )
			ConfigParser.tableSeatCodes[i] =
					ConfigParser.parseCodeSequence((String) props.get("table" + (i + 1)));
		// The keys are read in a fixed order. The first key that is missing or non-numeric makes
		// parseInt throw, which leaves that flag and every later one at the defaults set above.
		try
		{
			props.get("separator");
			int v = Integer.parseInt((String) props.get("turbulence"));
			if( v == 0 )
				turbulenceEnabled = false;
			else
				turbulenceEnabled = true;
			v = Integer.parseInt((String) props.get("dessertsAvailable"));
			if( v == 0 )
				dessertsEnabled = false;
			else
				dessertsEnabled = true;
			v = Integer.parseInt((String) props.get("leavePenalty"));
			Effects.setBonusPenalty(v);
			v = Integer.parseInt((String) props.get("startDirty"));
			if( v == 0 )
				startDirty = false;
			else
				startDirty = true;
			v = Integer.parseInt((String) props.get("colorBonuses"));
			if( v == 0 )
				colorBonuses = false;
			else
				colorBonuses = true;
			v = Integer.parseInt((String) props.get("forceColorsMatch"));
			if( v == 0 )
				forceColorsMatch = false;
			else
				forceColorsMatch = true;
			v = Integer.parseInt((String) props.get("mopAvailable"));
			if( v == 0 )
				mopEnabled = false;
			else
				mopEnabled = true;
			// Turbulence forces the mop on, whatever mopAvailable says.
			if( turbulenceEnabled )
				mopEnabled = true;
			v = Integer.parseInt((String) props.get("babychairAvailable"));
			if( v == 0 )
				babychairEnabled = false;
			else
				babychairEnabled = true;
			v = Integer.parseInt((String) props.get("podiumAvailable"));
			if( v == 0 )
				podiumEnabled = false;
			else
				podiumEnabled = true;
			v = Integer.parseInt((String) props.get("drinksAvailable"));
			if( v == 0 )
				drinksEnabled = false;
			else
				drinksEnabled = true;
		}
		catch( Exception e )
		{
		}
		queueSequence =
				ConfigParser.parseIntList((String) props.get("queueSequence"));
		queueDelays =
				ConfigParser.parseIntList((String) props.get("queueDelays"));
		groupStructure =
				ConfigParser.parseCodeTable((String) props.get("groupStructure"));
		// Must follow the queue parsing because mode 0 reads queueDelays[0]. The sprite layout
		// must come before the frame sizes below are measured.
		resetState();
		layoutSprites();
		centerX = GameMain.bufferWidth >> 1;
		// The counter row sits 15 px below the bottom of the background strip. dessertRowY and
		// orderRailY hang half a counter height above it.
		rowY = GameState.getFrameHeight(backgroundSprite) + 15;
		dessertRowY = rowY - (GameState.getFrameHeight(counterSprite) >> 1);

		orderRailX = ((GameMain.bufferWidth
				- GameState.getFrameWidth(counterSprite)) >> 1) + 5;
		orderRailY = rowY - (GameState.getFrameHeight(counterSprite) >> 1) - 1;
		dishStationX = GameMain.bufferWidth - 10;

		dishStationY = GameState.getFrameHeight(backgroundSprite) + 15;
		trayOffsetX = GameState.getFrameWidth(traySprite) >> 1;
		stackOffsetX = GameState.getFrameWidth(stackSprite) >> 1;
		trayStartX = ((GameMain.bufferWidth >> 1)
				- (GameState.getFrameWidth(counterSprite) >> 1)) + 5 + 15;
		trayY = orderRailY;
		tableViews = new Cell[6];
		queueSlots = new Cell[6];
		GameState.getFrameWidth(idleSprite);
		GameState.getFrameWidth(trayStands[0]);
		new Cell(0, 7, 0, 0);
		for( int i = 0; i < 6; i++ )
		{
			// Each table's size comes from half the length of its seat-code array. The levels are
			// set before any table marked -1 is dropped.
			tableViews[i] = new Cell(0, ConfigParser.tableSeatCodes[i].length >> 1, i + 0x04);
			queueSlots[i] =
					new Cell(2, i + 0x04, (GameMain.bufferWidth >> 1)
							- (GameState.getFrameWidth(counterSprite) >> 1) + 5, rowY + 15);
			tableViews[i].setLevels(ConfigParser.tableSeatCodes[i]);
			if( ConfigParser.tableSeatCodes[i][0] == -1 )
				tableViews[i] = null;
		}
		// Runs after the absent tables are nulled. Their positions still advance x, so gaps keep
		// the other tables in their columns.
		layoutTables();
		orderRail = new Cell(1, 7, orderRailX, rowY + 15);
		dishStation =
				new Cell(3, 9, GameMain.bufferWidth - 10,
						GameState.getFrameHeight(backgroundSprite) + 15 + 10);
		// Separators sit between tables in a row, so there is one fewer than tablesPerRow; gap
		// spreads the spare width evenly over tablesPerRow + 1 spaces.
		separatorX = new int[ConfigParser.tablesPerRow - 1];
		// Example: with width 176, three per row and cellW 40, gap is (176-120)/4 = 14 and x is
		// (176-14)/3 = 54, giving separators at 61 and 115.
		int cellW = Cell.getTotalWidth() + 0x14;
		int x = 0;
		int gap = (GameMain.bufferWidth - ConfigParser.tablesPerRow * cellW)
				/ (ConfigParser.tablesPerRow + 1);
		x = (GameMain.bufferWidth - gap) / ConfigParser.tablesPerRow;
		for( int i = 1; i <= ConfigParser.tablesPerRow - 1; i++ )
			separatorX[i - 1] = x * i + gap / 2;
		stackCounts = new int[4];
		for( int i = 0; i < 4; i++ )
			stackCounts[i] = 0;
		// Mode 0 gets a drink station here only when the level enables drinks. Otherwise one
		// appears through the drink-station upgrade in handleAction.
		if( drinksEnabled && GameState.mode == 0 )
			drinkStation = new Cell(4, 10, 
					(GameMain.bufferWidth + GameState.getFrameWidth(counterSprite) >> 1) - 15, 
					rowY + 15);
		if( podiumEnabled && GameState.mode == 0 )
		{

			podiumSlot = new Cell(7, 12, 130, bottomY);
		}
		// Mode 1 always places both mop and baby chair slots. Mode 0 places each one only when the
		// file enables it.
		if( GameState.mode == 1 )
		{
			mopSlot = new Cell(5, 11, 165, bottomY);
			babychairSlot = new Cell(6, 12, 155, bottomY);
		}
		else if( GameState.mode == 0 )
		{
			if( mopEnabled && GameState.mode == 0 )
				mopSlot = new Cell(5, 11, 165, bottomY);
			if( babychairEnabled && GameState.mode == 0 )
				babychairSlot = new Cell(6, 12, 155, bottomY);
		}
		applyDirtyStart();
		System.gc();
	}

	/**
	 * Lays out each table in rows of tablesPerRow starting at y = 56. Centres are spaced by the
	 * same gap that separatorX uses, and rowH is not reset between rows.
	 */
	private static void layoutTables()
	{
		int x = 0;
		int y = 56;
		// tallest table seen so far; used as the row advance
		int rowH = 0;

		int cellW = Cell.getTotalWidth() + 0x14;
		firstRowMidY = 0;
		for( int i = 0; i < 6; i++ )
		{
			// Starts a new row every tablesPerRow tables; firstRowMidY is the midpoint of the first
			// row band and is set only once.
			if( i % ConfigParser.tablesPerRow == 0 && i != 0 )
			{
				y += rowH;
				if( firstRowMidY == 0 )
					firstRowMidY = y - (rowH >> 1);
				x = 0;
			}
			// Moves x from the previous cell's right edge by the gap plus half a cell to reach
			// this centre. With gap 14 and cellW 40, the centres fall at 34, 88 and 142.
			x += (GameMain.bufferWidth - ConfigParser.tablesPerRow * cellW)
					/ (ConfigParser.tablesPerRow + 1) + (cellW >> 1);
			if( tableViews[i] != null )
			{
				if( rowH < tableViews[i].getHeight() )
					rowH = tableViews[i].getHeight();
				tableViews[i].layout(x, y);
			}
			lastRowY = y;

			x += cellW >> 1;
		}
	}

	/**
	 * Each start value is in milliseconds and is counted down by tick.
	 */
	public static final void startTimer(int index)
	{
		// Starts a countdown only if none is running, so repeated calls never restart it; the
		// start value falls as the kitchenUpgrade count rises.
		if( timers[index] == -1 )
			timers[index] = timerStartValues[GameState.slotCounts[GameState.kitchenUpgrade]];
	}

	/**
	 * A nonzero id clears its running timer if one is set, and otherwise clears its overdue flag,
	 * never both in one call. Items for the id are dropped in either case, including id 0.
	 */
	public static final void releaseTable(int id)
	{
		if( 0 != id )
		{
			if( timers[id] != -1 )
				timers[id] = -1;
			else if( overdueFlags[id] != -1 )
				overdueFlags[id] = -1;
		}
		KeyController.dropItemsFor(id);
	}

	public static final boolean hasLockedTable()
	{
		return tableLocked;
	}

	public static final boolean hasUnserved()
	{
		return hasPending;
	}

	public static final boolean isQueueExhausted()
	{
		return queueExhausted;
	}

	/**
	 * Calls unfreeze on every seated party.
	 */
	public static final void refreshOrders()
	{
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			Party order = tableViews[i].getOccupant();
			if( order == null )
				continue;
			order.unfreeze();
		}
	}

	/**
	 * Counts down by dt and, when the countdown expires, picks a kind of party to add. Mode 1
	 * draws a weighted random kind and resets the countdown even when it skips the spawn. Mode 0
	 * takes the next scripted kind.
	 */
	public static final void spawnOrder(int dt)
	{
		spawnCountdown -= dt;
		int kind = -1;
		boolean skipKind7 = false;
		if( GameState.mode == 1 )
		{
			if( spawnCountdown <= 0 )
			{
				// The countdown is reloaded before the size check, so a full list of 12 or more
				// delays the next attempt by a whole interval.
				spawnCountdown = spawnInterval >> 10;
				if( activeOrders.size() >= 12 )
					return;
				int total = 0;
				for( int i = 0; i < 9; i++ )
				{
					// worlds 2 and 4 allow at most two parties of kind 7 at once
					if( GameState.worldIndex == 2 || GameState.worldIndex == 4 )
					{
						if( i == 7 )
						{
							int seen1 = 0;
							int kind7Count = 0;
							for( int j = 0; j < activeOrders.size(); j++ )
							{
								if( ((LevelRecord) activeOrders.elementAt(j)).kind == 7 )
									kind7Count++;
							}
							for( int j = 0; j < tableViews.length; j++ )
							{
								if( tableViews[j] != null
										&& tableViews[j].getOccupant() != null
										&& tableViews[j].getOccupant().kind == 7 )
									kind7Count++;
							}
							if( kind7Count == 2 )
							{
								skipKind7 = true;
								continue;
							}
						}
					}
					// Columns 8 to 16 of the world row hold one weight per kind. A capped kind 7
					// adds nothing to the total.
					total += LevelTables.levelConfigTable[GameState.worldIndex - 1][i
							+ 0x08];
				}
				// Subtracts weights until the pick goes negative. With weights 3, 0, 5 and pick 4,
				// the steps give 1, then 1, then -4, so the kind is 2. skipKind7 skips the same
				// column here that was left out of the total.
				int pick = MathUtil.randomRange(0, total);
				for( int i = 0; i < 9; i++ )
				{
					if( GameState.worldIndex == 2 || GameState.worldIndex == 4 )
					{
						if( i == 7 && skipKind7 )
						{
							skipKind7 = false;
							continue;
						}
					}
					pick -= LevelTables.levelConfigTable[GameState.worldIndex - 1][i + 0x08];
					if( pick < 0 )
					{
						kind = i;
						break;
					}
				}
			}
		}
		else if( GameState.mode == 0 )
		{
			if( spawnCountdown <= 0 )
			{
				// Once every queued kind has spawned, further calls do nothing. queueExhausted was
				// set on the last spawn.
				if( queueIndex == queueSequence.length )
					return;
				kind = queueSequence[queueIndex++];
				if( queueIndex == queueSequence.length )
					queueExhausted = true;
				else
					spawnCountdown = queueDelays[queueIndex];
			}
		}
		if( kind != -1 )
		{
			LevelRecord order = null;
			// Mode 1 uses a random size. Mode 0 replaces it with the group row's length, and kinds
			// 6, 7 and 8 override both.
			int groupSize = MathUtil.randomRange(1, 5);
			if( GameState.mode == 0 )
				groupSize = groupStructure[queueIndex - 1].length;
			if( kind == 7 || kind == 8 )
				groupSize = 2;
			else if( kind == 6 )
				groupSize = 4;
			// only the first six queued parties get the interactive type
			boolean overflow = false;
			if( GameState.mode == 0 )
			{
				// A new arrival is a full Party while six or fewer orders are waiting. Past that
				// it is stored as a plain LevelRecord until removeOrder promotes it.
				if( activeOrders.size() > 6 )
					overflow = true;
				if( !overflow )
					order = new Party(kind, groupSize,
							groupStructure[queueIndex - 1], nextOrderId);
				else
					order = new LevelRecord(groupSize, kind,
							groupStructure[queueIndex - 1], nextOrderId);
			}
			else if( GameState.mode == 1 )
			{
				if( activeOrders.size() > 6 )
					overflow = true;
				if( !overflow )
					order = new Party(kind, groupSize, null, nextOrderId);
				else
					order = new LevelRecord(groupSize, kind, null, nextOrderId);
				spawnTally++;
			}
			// Parties line up along the bottom, 20 px apart. The first one is at x = 10, and each
			// later one follows the last entry in the list.
			if( activeOrders.size() != 0 )
				order.setPosition(
						((LevelRecord) activeOrders
								.elementAt(activeOrders.size() - 1))
								.getX() + 18 + 2,
						GameMain.bufferHeight - 21);
			else
				order.setPosition(10, GameMain.bufferHeight - 21);
			activeOrders.addElement(order);
			nextOrderId++;
			if( selectedIndex == -1 )
				selectedIndex = 0;
		}
	}

	public static final void clearOverdue(int id)
	{
		overdueFlags[id] = -1;
	}

	/**
	 * Removes a waiting party and keeps the selection on the same party by its order id, because
	 * indices shift after removal. It assumes selectedIndex points at a Party.
	 */
	public static final void removeOrder(Party o)
	{
		int pos = activeOrders.indexOf(o);
		if( pos == -1 )
			return;
		int id = ((Party) activeOrders.elementAt(selectedIndex)).getOrderId();
		boolean removed = activeOrders.removeElement(o);
		if( removed )
		{
			// Promotes the entry that has just moved into index 5 so that the first six stay Party
			// objects.
			if( activeOrders.size() >= 6
					&& !(activeOrders.elementAt(5) instanceof Party) )
				activeOrders.setElementAt(
						new Party((LevelRecord) activeOrders.elementAt(5)), 5);
			// If the removed party was the selected one, selectedIndex stays at pos, which now
			// points to the party that followed it.
			if( selectedIndex != pos )
				for( int i = 0; i < activeOrders.size(); i++ )
				{
					if( ((LevelRecord) activeOrders.elementAt(i)).getOrderId() == id )
					{
						selectedIndex = i;
						break;
					}
				}
			// Shifts the later entries left by the same 20 px spacing that spawnOrder uses.
			for( int i = pos; i < activeOrders.size(); i++ )
			{
				LevelRecord record = (LevelRecord) activeOrders.elementAt(i);
				record.setPosition(record.getX() - 18 - 2, GameMain.bufferHeight - 21);
			}
		}
	}

	private static boolean canServe(int index)
	{
		Party party = (Party) activeOrders.elementAt(index);
		if( !party.departed && !party.isPaused() )
			return true;
		return false;
	}

	/**
	 * Moves the selection forward over the first six entries, skipping any that are departed or
	 * paused. Past the end it falls back to selectFirstReady, which wraps to the first servable
	 * party or ends selection.
	 */
	public static final int nextServable()
	{
		do
		{
			selectedIndex++;
			int limit;
			if( activeOrders.size() > 6 )
				limit = 6;
			else
				limit = activeOrders.size();
			if( selectedIndex >= limit )
			{
				selectFirstReady();
				break;
			}
			if( canServe(selectedIndex) )
				break;
		}
		while( true );
		return selectedIndex;
	}

	public static final int prevServable()
	{
		do
		{
			selectedIndex--;
			// Wrapping below zero searches backward from the last visible entry. If nothing is
			// servable, selection mode ends with index 0.
			if( selectedIndex < 0 )
			{
				int ahead;
				if( activeOrders.size() < 6 )
					ahead = activeOrders.size();
				else
					ahead = 6;
				boolean foundFree = false;
				Party order;
				for( int i = ahead - 1; i >= 0; i-- )
				{
					order = (Party) activeOrders.elementAt(i);
					if( order == null || order.departed || order.isPaused() )
						continue;
					foundFree = true;
					selectedIndex = i;
					break;
				}
				if( !foundFree )
				{
					GameState.isSelecting = false;
					selectedIndex = 0;
				}
				break;
			}
			if( canServe(selectedIndex) )
				break;
		}
		while( true );
		return selectedIndex;
	}

	/**
	 * Multiplies by the factor for the current start offset, then shifts right by 10. For example,
	 * 5,120,000 × 1003 >> 10 = 5,015,000.
	 */
	public static final void scaleSpawnInterval()
	{
		spawnInterval *= speedMultipliers[GameState.startOffset];
		spawnInterval >>= 10;
	}

	/**
	 * On levels that start dirty, calls clearMarks on every table that is present.
	 */
	private static void applyDirtyStart()
	{
		if( startDirty )
		{
			for( int i = 0; i < tableViews.length; i++ )
			{
				if( tableViews[i] == null )
					continue;
				tableViews[i].clearMarks();
			}
		}
	}

	/**
	 * Selects the first of up to six waiting parties that is neither departed nor paused. If there
	 * is none, it turns selection off and parks the index at 0.
	 */
	public static final void selectFirstReady()
	{
		for( int i = 0; i < activeOrders.size() && i < 6; i++ )
		{
			Party party = (Party) activeOrders.elementAt(i);
			if( party == null || party.departed )
				continue;
			if( party.isPaused() )
				continue;
			selectedIndex = i;
			return;
		}
		GameState.isSelecting = false;
		selectedIndex = 0;
	}

	/**
	 * Counts seated kind-6 parties below state 14 that are not yet ready. tick compares this count
	 * with the baby chairs held.
	 */
	public static final int countFamiliesWithoutChair(int type, boolean flag)
	{
		int count = 0;
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			Party o = tableViews[i].getOccupant();
			if( o == null )
				continue;
			if( o.kind != 6 )
				continue;
			if( o.getCurrentState() >= 14 )
				continue;
			if( !o.isReady() )
				count++;
		}
		return count;
	}

	/**
	 * Looks up the table by the id each cell reports, not by array position.
	 */
	public static final Party getOrderAt(int tableId)
	{
		Cell tv = findTableById(tableId);
		if( tv != null )
			return tv.getOccupant();
		return null;
	}

	private static Cell findTableById(int id)
	{
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			if( tableViews[i].getIndex() != id )
				continue;
			return tableViews[i];
		}
		return null;
	}

	/**
	 * While selecting, clears each table's marks and re-marks it for the selected party's seat
	 * count and kind.
	 */
	public static final void refreshTableOrders()
	{
		if( !GameState.isSelecting )
			return;
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			if( activeOrders.size() == 0 )
				continue;
			if( selectedIndex == -1 )
				continue;
			Party selected = (Party) activeOrders.elementAt(selectedIndex);
			if( selected == null )
				continue;
			tableViews[i].unmark();
			tableViews[i].mark(selected.getSeatCount(), selected.kind);
		}
	}

	public static final void beginDrag()
	{
		dragActive = true;
	}

	public static final void endDrag()
	{
		dragActive = false;
	}

	/**
	 * True when some table position is still empty (null).
	 */
	public static final boolean hasFreeTable()
	{
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] != null )
				continue;
			return true;
		}
		return false;
	}

	public static final boolean isDragging()
	{
		return dragActive;
	}

	/**
	 * Compares elapsed time with row 0 of dessertLimits at the drink-station upgrade count. A
	 * count of 0 gives a limit of 0, so the dessert is always due. A count of 1 waits 10000 ms.
	 */
	public static final boolean isDessertDue()
	{
		if( dessertElapsed >= dessertLimits[0][GameState.slotCounts[GameState.drinkStationUpgrade]] )
			return true;
		return false;
	}

	public static final void resetDessert()
	{
		dessertElapsed = 0;
		dessertPending = true;
		dessertSprite.setSequenceLooping(0, true);
	}

	/**
	 * Ends a sweep. If the sweep stopped short of the limit, customerTimer is left untouched, so
	 * the next tick starts a sweep again. A completed sweep plays sequence 6, sets ringTimer to
	 * the full animation length and restarts customerTimer from 0.
	 */
	public static final void endSweep()
	{
		if( sweepPhase
				&& sweepProgress < orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]] )
		{
			timerSprite.setSequenceLooping(11, false);
			ringTimer = -1;
		}
		else if( sweepPhase
				&& sweepProgress >= orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]] )
		{
			timerSprite.setSequenceLooping(6, false);
			ringTimer = timerSprite.getTotalLength();
			customerTimer = 0;
		}
		sweepProgress = 0;
		sweepPhase = false;
	}

	/**
	 * Seats the selected party only at a present, marked table, and returns null otherwise.
	 */
	public static final Party assignOrder(int tableIdx)
	{
		if( tableViews[tableIdx] == null || !tableViews[tableIdx].isMarked() )
			return null;
		Party party = (Party) activeOrders.elementAt(selectedIndex);
		tableViews[tableIdx].setOccupant(party);
		party.setTableIndex(tableIdx);
		return party;
	}

	/**
	 * Resets the table only if it exists and has an occupant.
	 */
	public static final void serveTable(int tableIdx)
	{
		if( tableViews[tableIdx] == null )
			return;
		if( tableViews[tableIdx].getOccupant() == null )
			return;
		tableViews[tableIdx].reset();
	}

	/**
	 * Applies an upgrade by its id. fallSteps is decremented on every call, even for an id that
	 * matches no branch.
	 */
	public static final void handleAction(int upgradeId)
	{
		Effects.fallSteps--;
		if( upgradeId == 570360126 )
		{
			// The new table fills the first empty position, and then all tables are laid out
			// again.
			for( int i = 0; i < 6; i++ )
			{
				if( tableViews[i] == null )
				{
					tableViews[i] =
							new Cell(0, 2, i + 0x04);
					break;
				}
			}
			layoutTables();
		}
		else if( upgradeId == 570360127 )
		{
			podiumSlot = new Cell(7, 12, 130, bottomY);
			// The count moves the column that tick and endSweep read in orderLimits.
			GameState.slotCounts[GameState.podiumUpgrade]++;
		}
		else if( upgradeId == 570360129 )
		{
			drinkStation = 
					new Cell(4, 10, 
							(GameMain.bufferWidth >> 1)
									+ (GameState.getFrameWidth(counterSprite) >> 1) - 30,
							GameState.getFrameHeight(backgroundSprite) + 20);
			GameState.slotCounts[GameState.drinkStationUpgrade]++;
		}
		else if( upgradeId == 570360128 )
		{
			KeyController.speedBonus += 40;
			GameState.slotCounts[GameState.speedUpgrade]++;
		}
		else if( upgradeId == 570360130 )
			GameState.slotCounts[GameState.kitchenUpgrade]++;
	}

	/**
	 * The level ends only when no orders are waiting, the script is used up, the player's hands
	 * are empty and the last tick found every table free, unlocked and enabled.
	 */
	public static final boolean isLevelComplete()
	{
		if( activeOrders.size() == 0 && queueIndex == queueSequence.length
				&& KeyController.handsEmpty() && levelComplete )
			return true;
		return false;
	}

	/**
	 * Advances one frame in a fixed order: sprites and dessert, then tables, the waiting queue,
	 * the sweep and the table countdowns. After that come the effects, the shake, turbulence, and
	 * the prompt animations that depend on what the player carries.
	 */
	public static final void tick(int dt)
	{
		backgroundSprite.advance(dt);
		counterSprite.advance(dt);
		dessertElapsed += dt;
		dessertSprite.advance(dt);
		if( isDessertDue() )
			if( dessertPending )
			{
				dessertSprite.setSequenceLooping(1, true);
				dessertPending = false;
			}
		dishStationSprite.advance(dt);
		// These three flags are rebuilt from scratch over the tables on every tick.
		tableLocked = false;
		hasPending = false;
		levelComplete = true;
		int oneTime = dt;
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			tableViews[i].setLabelState(oneTime);
			if( tableViews[i].isLocked() )
			{
				tableLocked = true;
				levelComplete = false;
			}
			if( !tableViews[i].isEnabled() )
				levelComplete = false;
			Party o = tableViews[i].getOccupant();
			if( o == null )
				continue;
			levelComplete = false;
			// A party in state 17 has its table reset, but its update still runs on this tick.
			if( o.getState() == 17 )
				tableViews[i].reset();
			if( !o.isReady() )
				hasPending = true;
			o.update(oneTime);
		}
		// Index of the last visible waiting party. With an empty list it is -1, so the loop below
		// does not run.
		int top = 5;
		if( 6 > activeOrders.size() )
			top = activeOrders.size() - 1;
		if( dragActive && sweepPhase )
		{
			sweepProgress += oneTime;
			if( sweepProgress >= orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]] )
				sweepProgress =
						orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]];
			// Maps progress onto animation frames. For example, a limit of 4000 with progress 2000
			// and 10 steps shows frame 5.
			int shown =
					sweepProgress
							* timerSprite.getStepCount()
							/ orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]];
			timerSprite.skipTo(shown);
		}
		for( int i = top; i >= 0; i-- )
		{
			Party order = (Party) activeOrders.elementAt(i);
			if( order != null )
			{
				// While a completed sweep is still pending and a podium exists, every visible
				// waiting party gains the row 2 satisfaction once before endSweep clears the
				// progress.
				if( podiumSlot != null )
					if( sweepProgress >= orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]] )
						order.addSatisfaction(orderLimits[2][GameState.slotCounts[GameState.podiumUpgrade]]);
				order.update(oneTime);
			}
		}
		if( sweepProgress >= orderLimits[0][GameState.slotCounts[GameState.podiumUpgrade]]
				&& sweepPhase )
			endSweep();
		int timerDt = dt;
		for( int i = 0; i < timers.length; i++ )
		{
			if( timers[i] < 0 )
				continue;
			// During that range of dialog steps, countdowns stop once fewer than two are running.
			// The break also leaves the later timers untouched for this tick.
			if( Dialog.getStep() >= 570360174 && Dialog.getStep() <= 570360176 )
			{
				int remaining = 0;
				for( int j = 0; j < timers.length; j++ )
					if( timers[j] >= 0 )
						remaining++;
				if( remaining < 2 )
					break;
			}
			timers[i] -= timerDt;
			// An expired countdown flags the id as overdue only if its table is still occupied.
			if( timers[i] < 0 )
			{
				Cell tv = findTableById(i);
				timers[i] = -1;
				if( tv != null && tv.getOccupant() != null )
				{
					overdueFlags[i] = 1;
					Dialog.advance(570360177);
					Dialog.advance(570360162);
				}
			}
		}
		Effects.update(dt);
		// A shake lasts eight ticks, from frame 7 down past 0, and then the frame is reset to 7.
		if( shaking )
		{
			shakeFrame--;
			if( shakeFrame < 0 )
			{
				shakeFrame = 7;
				shaking = false;
			}
		}
		if( babychairEnabled )
			babychairSprite.advance(dt);
		if( mopEnabled )
			mopSprite.advance(dt);
		orderBellSprite.advance(dt);
		// Turbulence only runs outside dialogs. When a random threshold is reached, it shakes the
		// screen and picks a new threshold. Each unlocked table with a party in state 6 then
		// switches that party to state 10 when randomRange(0, 2) returns 0.
		if( !Dialog.active )
			if( turbulenceEnabled )
			{
				delayElapsed += dt;
				if( delayElapsed >= delayThresholds[delayIndex] )
				{
					shaking = true;
					delayElapsed = 0;
					delayIndex = MathUtil.randomRange(0, delayThresholds.length);
					for( int i = 0; i < tableViews.length; i++ )
					{
						if( tableViews[i] == null )
							continue;
						Party party = tableViews[i].getOccupant();
						if( party == null )
							continue;
						if( party.getState() != 6 )
							continue;
						if( tableViews[i].isLocked() )
							continue;
						if( MathUtil.randomRange(0, 2) == 0 )
							party.changeState(10);
					}
				}
			}
		// While the player carries the matching item, a station switches to its looping sequence 1
		// only after the one-shot sequence 0 has finished.
		if( KeyController.isCarryingItem(3) )
		{
			if( dishStationSprite.isFinished() )
				dishStationSprite.setSequenceLooping(1, true);
		}
		else
			dishStationSprite.setSequenceLooping(0, false);
		if( KeyController.isCarryingItem(0) )
		{
			if( orderBellSprite.isFinished() )
				orderBellSprite.setSequenceLooping(1, true);
		}
		else
			orderBellSprite.setSequenceLooping(0, false);
		if( customerTimer >= orderLimits[1][GameState.slotCounts[GameState.podiumUpgrade]]
				&& !sweepPhase )
		{
			sweepPhase = true;
			timerSprite.setSequenceLooping(11, false);
		}
		// With no sweep, customerTimer grows only while no ring animation is playing.
		if( !sweepPhase )
			if( ringTimer <= 0 )
			{
				timerSprite.resetPosition();
				customerTimer += dt;
			}
			else
			{
				ringTimer -= dt;
				timerSprite.advance(dt);
			}
		// The baby chair prompt loops only while some seated party is not ready and fewer special
		// keys of type 8 are held than tables of kind 6 waiting.
		if( hasPending
				&& KeyController.countBabyChairs(8) < countFamiliesWithoutChair(6, true) )
		{
			if( babychairSprite.isFinished() )
				babychairSprite
						.setSequenceLooping(1, true);
		}
		else
			babychairSprite.setSequenceLooping(0, false);
		if( tableLocked && !KeyController.isCarryingItem(7) )
		{
			if( mopSprite.isFinished() )
				mopSprite.setSequenceLooping(1, true);
		}
		else
			mopSprite.setSequenceLooping(0, false);
	}

	/**
	 * MIDP's drawRect covers one pixel more than fillRect, so the 8 × 8 fill leaves the outline's
	 * right and bottom edges visible under the label.
	 */
	private static void drawLabel(Graphics g, int x, int y, String label, int fill)
	{
		g.setColor(0);
		g.drawRect(x - 4, y, 8, 8);
		g.setColor(fill);
		g.fillRect(x - 4, y, 8, 8);
		font.drawString(g, label, x - 3, y + 1, 0);
	}

	/**
	 * Filter 0 draws every table, filter 1 draws the first three positions and filter 2 draws the
	 * last three.
	 */
	private static void drawTables(Graphics g, int filter)
	{
		int first = 0;
		int last = tableViews.length;
		if( filter == 1 )
			last = tableViews.length - 3;
		else if( filter == 2 )
			first = 3;
		for( int i = first; i < last; i++ )
		{
			if( tableViews[i] == null )
				continue;
			tableViews[i].render(g);
		}
	}

	/**
	 * Paints up to six waiting parties. The selected servable party gets three nested 18 × 45
	 * frames starting 4 px above Party.paintY, filled while selecting. No frame is drawn while
	 * paintY is 0.
	 */
	private static void drawOrderQueue(Graphics g)
	{
		Party highlight = null;
		for( int idx = 0; idx < activeOrders.size() && idx < 6; idx++ )
		{
			Party m = (Party) activeOrders.elementAt(idx);
			if( idx == selectedIndex && m != null && !m.departed
					&& !m.isPaused() )
			{
				int orderX = m.getX();
				if( Party.paintY != 0 )
				{
					int oy = Party.paintY - 4;
					int ow = 18;
					int oh = 45;
					int ox = orderX - (ow >> 1);
					g.setColor(16769628);
					g.drawRect(ox, oy, ow, oh);

					g.setColor(16577483);
					g.drawRect(ox + 1, oy + 1, ow - 2, oh - 2);

					g.setColor(16769628);
					g.drawRect(ox + 2, oy + 2, ow - 4, oh - 4);
					if( GameState.isSelecting )
					{
						g.setColor(16776664);
						g.fillRect(m.getX()
								- (ow >> 1) + 3, oy + 3, ow - 3, oh - 6);
					}
				}
			}
			m.paint(g);
		}
	}

	public static final void paint(Graphics g)
	{
		// While blanking, only a white screen is drawn, and blankDrawn reports that it was shown.
		if( blanking )
		{

			g.setColor(16777215);
			g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
			blankDrawn = true;
			return;
		}
		if( shaking )
		{
			// Subtracting the current translation makes the offset absolute. It alternates sign
			// and grows: frame 6 gives +1, frame 5 gives -2, and so on, back to 0 at frame 0.
			if( shakeFrame % 2 == 0 )
				g.translate((7 - shakeFrame) - g.getTranslateX(),
						(7 - shakeFrame) - g.getTranslateY());
			else
				g.translate(-(7 - shakeFrame) - g.getTranslateX(), -(7 - shakeFrame)
						- g.getTranslateY());
			if( shakeFrame == 0 )
				g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		g.setColor(backgroundColors[GameState.worldIndex - 1]);
		g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
		for( int bx = 0; bx < GameMain.bufferWidth; bx += GameState
				.getFrameWidth(backgroundSprite) )
			backgroundSprite.paint(g, bx, 0);
		counterSprite.paint(g, centerX, rowY);
		g.setColor(16711680);
		int dx = trayStartX;
		int dy = trayY;
		// Overdue markers line up left to right from trayStartX, in id order. Each is labelled
		// with its id and spaced by its sprite width plus 2.
		for( int i = 0; i < overdueFlags.length; i++ )
		{
			if( overdueFlags[i] == -1 )
				continue;
			if( overdueFlags[i] == 1 )
			{
				traySprite.paint(g, dx + trayOffsetX, dy);
				font.drawString(g, "" + i, dx + trayOffsetX + 1, dy - 12, 3);
				dx += GameState.getFrameWidth(traySprite) + 2;
			}
			else if( overdueFlags[i] == 5 )
			{
				stackSprite.paint(g, dx + stackOffsetX, dy);
				font.drawString(g, "" + i, dx + stackOffsetX, dy - 11, 3);
				dx += GameState.getFrameWidth(stackSprite) + 2;
			}
		}
		orderBellSprite.paint(g, orderRailX, orderRailY);
		if( KeyController.isCarryingItem(0) )
			drawLabel(g, orderRailX, orderRailY - 16, "1", 16777215);
		if( drinkStation != null )
		{
			dessertSprite.paint(g, drinkStation.getX(), dessertRowY);
			if( isDessertDue() )
				drawLabel(g, drinkStation.getX(), dessertRowY - 15, "2", 16777215);
		}
		dishStationSprite.paint(g, dishStationX, dishStationY);
		if( KeyController.isCarryingItem(3) )
			drawLabel(g, dishStationX, dishStationY - 16, "3", 16777215);
		for( int i = 0; i < tableViews.length; i++ )
		{
			if( tableViews[i] == null )
				continue;
			tableViews[i].drawAll(g);
		}
		// The draw layer sets draw order: the waiter goes under all tables, between the first
		// and last three, or on top.
		if( KeyController.getDrawLayer() == 1 )
		{
			KeyController.draw(g);
			drawTables(g, 0);
		}
		else if( KeyController.getDrawLayer() == 2 )
		{
			drawTables(g, 1);
			KeyController.draw(g);
			drawTables(g, 2);
		}
		else if( KeyController.getDrawLayer() == 3 )
		{
			drawTables(g, 0);
			KeyController.draw(g);
		}
		if( mopEnabled )
		{
			mopSprite.paint(g, 165, bottomY);
			if( tableLocked && !KeyController.isCarryingItem(7) )
				drawLabel(g, 165, bottomY, "#", 16777215);
		}
		if( babychairEnabled )
		{
			babychairSprite.paint(g, 155, bottomY);
			if( hasPending && KeyController.countBabyChairs(8)
					< countFamiliesWithoutChair(6, true) )
				drawLabel(g, 155, bottomY, "*", 16777215);
		}
		if( podiumSlot != null )
		{
			timerBackSprite.paint(g, podiumSlot.getX(), podiumSlot.getY());
			// The podium timer face is shown only during a sweep or while its ring animation
			// plays.
			if( sweepPhase || ringTimer > 0 )
				timerSprite.paint(g, podiumSlot.getX(), podiumSlot.getY());
		}
		drawOrderQueue(g);
		Effects.paint(g);
	}
	static
	{
		// One background colour per world, indexed by worldIndex - 1.
		backgroundColors = new int[] {
			10780502, 13544828, 10059051, 9415622, 13685974
		};
		delayThresholds = new int[] {
			30000, 60000, 90000, 120000, 150000
		};
		// Column 0 of these tables matches an upgrade count of zero, and columns 1 to 3 match one
		// to three upgrades.
		dessertLimits = new int[][] {
			{
				0, 10000, 5000, 5000
			},
			{
				0, 3, 3, 5,
			},
		};
		orderTimings = new int[][] {
			{
				0, 4000, 3000, 2000
			},
			{
				0, 20000, 20000, 20000
			},
			{
				0, 1, 2, 2
			},
		};
		serviceTimings = new int[][] {
			{
				0, 3500, 2500, 1500
			},
			{
				0, 7500, 7000, 6000
			},
			{
				0, 1, 2, 3
			},
		};
		auxSpriteA = new SpriteSequence();
		auxSpriteB = new SpriteSequence();
		backgroundSprite = new SpriteSequence();
		traySprite = new SpriteSequence();
		stackSprite = new SpriteSequence();
		auxSpriteC = new SpriteSequence();
		trayStands = new SpriteSequence[4];
		timerBackSprite = new SpriteSequence();
		timerSprite = new SpriteSequence();
		dessertSprite = new SpriteSequence();
		mopSprite = new SpriteSequence();
		counterSprite = new SpriteSequence();
		dishStationSprite = new SpriteSequence();
		orderBellSprite = new SpriteSequence();
		babychairSprite = new SpriteSequence();
		promptSprite = new SpriteSequence();
		idleSprite = new SpriteSequence();
		speedMultipliers = new int[] {
			1003, 972, 921
		};
	}
}
