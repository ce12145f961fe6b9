/*
 * Runs the gameplay side of a restaurant-serving game as a state machine keyed on Game.state,
 * using the state ids 100 to 110. initScreen builds a level in numbered steps and calls tick
 * between them; the loading state feeds the resulting tick count into GridLayout until progress
 * reaches progressSteps. enterState fills in the text screens for level info, loading and results.
 * runStateMachine runs once per frame and returns the next state id. In gameplay it routes key
 * presses through pollUserInput to KeyController targets, handles picking a table and serving a
 * party, and checks for level end, which saves scores and unlocks the next level. All data lives
 * in static fields shared with RestaurantLevel, Dialog, Effects and the other classes, so
 * initScreen's reset step has to run before a level is played.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Controls game state flow, level initialization, input polling,
 * serving logic and painting of the gameplay screens.
 */
public final class GameState {
    // Game mode/progress
    public static int mode;
    /**
     * Set to 5 - startOffset at level start; in mode 1 the level ends once this is zero or less.
     */
    public static int remainingBonus;
    public static int selectedIndex;   // -1 = nothing selected
    private static int holdTicks;       // time accumulated in the serving state
    /**
     * Indexed by table index, not by key slot; cleared in state 100 and read by pollUserInput when
     * it picks between a table's queue slot and the table itself.
     */
    public static boolean[] usedItems = new boolean[20];
    /**
     * worldIndex and stageIndex are 1-based, with five stages per world and five worlds, so the
     * level number used in saves and string offsets is (worldIndex - 1) * 5 + (stageIndex - 1).
     */
    public static int worldIndex;
    public static int stageIndex;
    /**
     * Shifts both the mode 1 bonus count and its save slot.
     */
    public static int startOffset;
    /**
     * lastWorld and lastMode hold the values from the previous initScreen reset, so zones are
     * released only when the world or the mode has changed.
     */
    private static int lastWorld;
    private static int lastMode;
    /**
     * Once set, initScreen skips the party zone loading in steps 12 to 16 on every later level.
     */
    public static boolean introShown;

    // State machine flags
    public static boolean isSelecting;
    /**
     * worldCleared is set when stage 5 of worlds 1 to 4 is passed; campaignComplete is set when
     * stage 5 of world 5 is passed. Both are cleared at each initScreen reset.
     */
    private static boolean worldCleared;
    private static boolean campaignComplete;
    /**
     * When set on a stage 5 pass, the level-cleared screen moves on to state 104 first.
     */
    private static boolean bossStage;
    /**
     * The party taken from RestaurantLevel.assignOrder in state 106 and served in state 107; it is
     * only read while selectedIndex is not -1.
     */
    private static Party servingParty;
    /**
     * Zone id offset for the current world, worked out in initScreen and added to the
     * world-specific zone ids.
     */
    public static int levelOffset;
    /**
     * Set when the selected table's key is pressed during dialog step 570360173, which lets
     * serving end after the hold time even while that step is current; each initScreen call clears
     * it.
     */
    private static boolean pendingReset;

    /**
     * Read and written through the synchronized getTick and tick, apart from a direct reset to 0
     * when the loading state is entered.
     */
    private static volatile int tickCounter;

    /**
     * When set, runStateMachine treats the frame like a pause request; enterState clears it.
     */
    public static boolean transitioning;

    /**
     * These four values are slot indices 1 to 4 into slotCounts, slotFlags and the unit tables.
     */
    public static int podiumUpgrade = 1;
    public static int speedUpgrade = 2;
    public static int drinkStationUpgrade = 3;
    public static int kitchenUpgrade = 4;

    // Unit management
    private static int slotCount = 5;
    /**
     * unitTypeIds and unitDescIds run parallel by slot, so slot i offers unitTypeIds[i] with
     * description unitDescIds[i].
     */
    private static int[] unitTypeIds = {
        570360126, 570360127, 570360128, 570360129, 570360130
    };
    private static int[] unitDescIds = {
        570360264, 570360265, 570360266, 570360267, 570360268
    };
    /**
     * A slot whose count has reached slotLimit is not offered again.
     */
    private static int slotLimit = 3;
    /**
     * Upper bound on how many units are offered at once.
     */
    private static int maxChosen = 3;
    public static int[] slotCounts;
    /**
     * Per slot, 0 means free to offer and -1 means full or already chosen; rebuilt by
     * countAvailableSlots.
     */
    private static int[] slotFlags;
    /**
     * chosenTypes and chosenDescIds hold the offer built in runStateMachine, with one entry per
     * chosen slot in pick order.
     */
    public static int[] chosenTypes;
    public static int[] chosenDescIds;

    public static int teleportCheat = 1;
    public static int happyGuestsCheat = 2;
    public static int freeWalkoutsCheat = 3;
    /**
     * Index into cheatOn; while that flag is set, key 512 forces the end-of-level check.
     */
    private static int endDayCheat = 4;
    public static int cheatCount = 5;
    public static boolean cheatsOn = false;
    private static boolean inGameplayState = true;     // true when in a gameplay state
    /** Sized from cheatCount, so it holds 5 entries. */
    public static boolean[] cheatOn = new boolean[cheatCount];

    /** Marks the slots that are still free and returns their count. */
    public static int countAvailableSlots() {
        int freeSlots = 0;
        for (int i = 0; i < slotCount; i++) {
            slotFlags[i] = -1; // assume full
            // Slot 0 also needs a free table in RestaurantLevel. Example: with counts {2,3,2,2,2}
            // and a free table, slots 0, 2, 3 and 4 are marked 0 and the result is 4.
            if ((slotCounts[i] < slotLimit) && (i != 0 || RestaurantLevel.hasFreeTable())) {
                slotFlags[i] = 0;
                freeSlots++;
            }
        }
        return freeSlots;
    }

    /** Check if a party is currently being selected */
    public static boolean isSelecting() {
        return isSelecting;
    }

    /** Get the state identifier for a unit type */
    public static int slotOfType(int unitTypeId) {
        // Maps the last four ids in unitTypeIds to their slot numbers 1 to 4; the first id and any
        // unknown id give -1.
        switch (unitTypeId) {
            case 570360127: return podiumUpgrade;
            case 570360128: return speedUpgrade;
            case 570360129: return drinkStationUpgrade;
            case 570360130: return kitchenUpgrade;
            default: return -1;
        }
    }

    /** Get current tick counter value (thread-safe). */
    public static final synchronized int getTick() {
        return tickCounter;
    }

    /** Increment tick counter (thread-safe). */
    public static final synchronized void tick() {
        tickCounter++;
    }

    /**
     * Runs one initialization step of a level; the step number selects the work done.
     */
    public static void initScreen(int step) {
        // Cleared on every step, so any pending reset from the last level is dropped as soon as
        // loading starts.
        pendingReset = false;
        int i;

        // Any step below 1 resets state; every step from 1 to 5 runs the same restaurant zone
        // block and every step from 6 to 11 the UI block; 12 to 16 load party zones once per run;
        // 35 starts the round; all other steps do nothing more.
        if (step < 1) {
            tick();
            Game.resetAudio();
            // Example: startOffset 1 gives 4 bonus units for mode 1.
            remainingBonus = 5 - startOffset;
            slotCounts = new int[slotCount];

            // Mode 0 starts every slot at 2 with slot podiumUpgrade at 3, so with slotLimit 3 slot 1
            // begins full and the rest have one place left. Mode 1 leaves all counts at 0.
            if (mode == 0) {
                for (i = 0; i < slotCounts.length; i++) {
                    slotCounts[i] = 2;
                }
                RestaurantLevel.orderLimits = RestaurantLevel.serviceTimings;
                slotCounts[podiumUpgrade] = 3;
            } else if (mode == 1) {
                RestaurantLevel.orderLimits = RestaurantLevel.orderTimings;
            }

            slotFlags = new int[slotCount];
            isSelecting = false;
            worldCleared = false;
            campaignComplete = false;
            selectedIndex = -1;

            // Restaurant zones from the previous world are freed only when the world changes, so
            // replaying a level in the same world keeps them.
            if (lastWorld != worldIndex) {
                RestaurantLevel.releaseZones();
            }

            tick();
            if (lastMode != mode) {
                Effects.releaseZones();
            }

            tick();
            // Runs after the releases above so that the freed zones can be reclaimed before new
            // ones are built.
            GameMain.collectGarbage();
            tick();
            lastWorld = worldIndex;
            lastMode = mode;
        } else if (step < 6) {
            // Build restaurant layout zones
            TileMap.activateZone(1, 0);
            TileMap.activateZone(95, 0);
            TileMap.activateZone(94, 0);
            TileMap.activateZone(97, 0);
            TileMap.activateZone(98, 0);
            TileMap.activateZone(99, 0);
            TileMap.activateZone(100, 0);
            TileMap.activateZone(101, 0);
            TileMap.activateZone(1, 0);
            TileMap.activateZone(102, 0);
            tick();

            // Zone 92 is activated with each of the variants 0 to 4.
            TileMap.activateZone(92, 0);
            TileMap.activateZone(92, 1);
            TileMap.activateZone(92, 2);
            TileMap.activateZone(92, 3);
            TileMap.activateZone(92, 4);
            tick();

            TileMap.activateZone(1, 0);
            TileMap.activateZone(94, 0);
            TileMap.activateZone(96, 0);

            // The result is (worldIndex - 1) * 12, so world 1 gives 0, world 2 gives 12 and world
            // 3 gives 24; each world's zones sit 12 ids apart, starting at 16 for world 1.
            levelOffset = (worldIndex != 1) ? (worldIndex - 1) * 11 + (worldIndex - 1) : 0;
            TileMap.activateZone(21 + levelOffset, 0);
            TileMap.activateZone(27 + levelOffset, 0);
            tick();

            TileMap.activateZone(26 + levelOffset, 0);
            TileMap.activateZone(20 + levelOffset, 0);
            TileMap.activateZone(22 + levelOffset, 0);
            TileMap.activateZone(23 + levelOffset, 0);
            TileMap.activateZone(25 + levelOffset, 0);
            TileMap.activateZone(24 + levelOffset, 0);
            TileMap.activateZone(16 + levelOffset, 0);
            TileMap.activateZone(17 + levelOffset, 0);
            TileMap.activateZone(18 + levelOffset, 0);
            tick();

            // Zone 19 of the world is activated with all six variants 0 to 5, in the order shown.
            TileMap.activateZone(19 + levelOffset, 5);
            TileMap.activateZone(19 + levelOffset, 4);
            TileMap.activateZone(19 + levelOffset, 2);
            TileMap.activateZone(19 + levelOffset, 0);
            TileMap.activateZone(19 + levelOffset, 1);
            TileMap.activateZone(19 + levelOffset, 3);
            tick();

            // Loads the level only after the world's zones have been activated.
            RestaurantLevel.loadLevel(worldIndex, stageIndex);
        } else if (step < 12) {
            // Build UI overlay
            TileMap.activateZone(87, 0);
            TileMap.activateZone(84, 0);
            TileMap.activateZone(86, 0);
            tick();

            TileMap.activateZone(91, 0);
            TileMap.activateZone(90, 0);
            TileMap.activateZone(85, 0);
            tick();

            TileMap.activateZone(88, 0);
            TileMap.activateZone(89, 0);
            tick();

            KeyController.initSprites();
            // Centres the counter sprite horizontally and shifts it 5 pixels right. Example:
            // bufferWidth 240 and frame width 40 give x = 120 - 20 + 5 = 105, with y 15 pixels
            // below rowY.
            KeyController.resetState((GameMain.bufferWidth >> 1)
                    - (getFrameWidth(RestaurantLevel.counterSprite) >> 1) + 5,
                    RestaurantLevel.rowY + 15);
            tick();
        } else if (step < 17 && !introShown) {
            // Loads party zone groups 0 to 16, with one tick after each so the loading bar keeps
            // moving.
            for (int n = 0; n < 17; n++) {
                Party.loadZones(n);
                tick();
            }
            introShown = true;
            tick();
        } else if (step == 35) {
            // Start new round
            Dialog.active = false;
            // Only the first stage of the first world in mode 0 resets Dialog and, if step
            // 570360156 is taken, spawns an order straight away by passing 1000000 as the elapsed
            // time.
            if (mode == 0 && worldIndex == 1 && stageIndex == 1) {
                Dialog.reset();
                if (Dialog.advance(570360156)) {
                    RestaurantLevel.spawnOrder(1000000);
                }
            }
            GameMain.collectGarbage();
        }
    }

    /** Sets up the screen that belongs to the given state. */
    public static void enterState(int state) {
        // Clears the flag so the next frame of runStateMachine does not treat the new state as a
        // pause request.
        transitioning = false;

        switch (state) {
            case 100:
                return;

            // The gameplay states share one setup: the text panel is hidden and soft key set 16 is
            // shown.
            case 101:
            case 106:
            case 107:
            case 108:
                Assets.active = false;
                CommandBar.setSoftKeys(16);
                return;

            case 109:  // Level info
                Assets.setMode(8);
                if (mode == 0) {
                    // Mode 0 titles the screen with the stage number, for example the string
                    // followed by 3 for stage 3.
                    Assets.setTitles(new StringBuffer()
                            .append(Strings.readString(570360143))
                            .append(stageIndex)
                            .toString(), null);
                    // Level texts come three per level from 570360189, and this screen uses the
                    // first of the three. Example: world 2 stage 3 is level 7, giving 570360189 +
                    // 21.
                    Assets.setBody(Strings.readString(570360189
                            + ((worldIndex - 1) * 5 + (stageIndex - 1)) * 3));
                } else {
                    Assets.setTitles(Strings.readString(570360184 + worldIndex - 1), null);
                    Assets.setBody(Strings.readString(570360136));
                }
                CommandBar.setSoftKeys(5);
                break;

            case 110:  // Loading screen
                Assets.active = false;
                CommandBar.setSoftKeys(0);
                // The counter starts from zero so the loading bar measures only the ticks of this
                // load.
                tickCounter = 0;
                GridLayout.setProgress(getTick());
                GridLayout.progress = 0;
                GridLayout.progressSteps = 0;
                GridLayout.title = Strings.readString(570360084);
                // Starts worker thread slot 4; state 110 clears that slot once the progress is
                // complete.
                GameMain.startThread(4);
                break;

            case 102:  // Level failed / round over
                Assets.setMode(8);
                Assets.setTitles(Strings.readString(570360097), null);

                StringBuffer scoreMsg = new StringBuffer(200);
                scoreMsg.append(Strings.readString(570360142));
                scoreMsg.append(Effects.score);
                scoreMsg.append("\n\n");

                // A failed mode 0 level shows the third of its three texts, at 570360191 + level *
                // 3, with the level not yet advanced.
                if (mode == 0) {
                    scoreMsg.append(Strings.readString(
                            570360191 + ((worldIndex - 1) * 5 + (stageIndex - 1)) * 3));
                } else if (mode == 1) {
                    scoreMsg.append("\n\n");
                    scoreMsg.append(Strings.readString(570360137));
                }

                Assets.setBody(scoreMsg.toString());
                CommandBar.setSoftKeys(1);
                break;

            case 103:  // Level cleared
                Assets.setMode(8);
                Assets.setTitles(Strings.readString(570360141), null);

                StringBuffer passMsg = new StringBuffer(200);
                passMsg.append(Strings.readString(570360142));
                passMsg.append(Effects.score);

                // stageIndex has already been advanced by the level-end check, so stageNum - 1 is
                // the level just cleared. Example: clearing world 1 stage 5 moves to world 2 stage
                // 1, so stageNum is 5 and stageNum - 1 is 4.
                int stageNum = (worldIndex - 1) * 5 + (stageIndex - 1);
                // Adds an extra line when the score reaches the upper threshold of the cleared
                // level.
                if (Effects.score >= Effects.getExpertScore(stageNum - 1)) {
                    passMsg.append("\n");
                    passMsg.append(Strings.readString(570360139));
                }
                passMsg.append("\n\n");
                passMsg.append(Strings.readString(
                        570360190 + (stageNum - 1) * 3));

                Assets.setBody(passMsg.toString());
                CommandBar.setSoftKeys(1);
                break;

            case 104:  // Next world / campaign end
                Assets.setMode(8);
                Assets.setTitles(Strings.readString(570360138), null);
                StringBuffer nextChapter = new StringBuffer(200);

                // worldCleared is tested first; only the campaign end resets the position to world
                // 1 stage 1 for the next run.
                if (worldCleared) {
                    nextChapter.append(Strings.readString(570360148));
                } else if (campaignComplete) {
                    nextChapter.append(Strings.readString(570360150));
                    stageIndex = 1;
                    worldIndex = 1;
                }

                Assets.setBody(nextChapter.toString());
                CommandBar.setSoftKeys(1);
                break;

            case 105:  // Chapter info
                Assets.setMode(8);
                Assets.setTitles(Strings.readString(570360138), null);
                StringBuffer chapterInfo = new StringBuffer(200);
                chapterInfo.append(Strings.readString(570360134));
                // Shows how many levels come before this world. Example: world 3 gives 10.
                chapterInfo.append((worldIndex - 1) * 5);
                chapterInfo.append(Strings.readString(570360135));
                Assets.setBody(chapterInfo.toString());
                CommandBar.setSoftKeys(1);
                break;
        }
    }

    /** Stops the current sound and plays the given one unless it is negative. */
    private static void playSound(int soundId) {
        SoundPlayer.stop();
        // A negative id only stops the current sound.
        if (soundId >= 0) {
            SoundPlayer.play(soundId, false);
        }
    }

    /**
     * Get level completion status: 3 = not done, 1 = best score reaches the upper
     * threshold, 0 = best score reaches the lower threshold, 2 = below both.
     */
    public static int getLevelStatus(int world, int level) {

        // Here world is 0-based, unlike worldIndex. Example: getLevelStatus(1, 4) reads save index
        // 9, which is world 2 stage 5.
        int levelIndex = world * 5 + level;

        int isDone = SaveState.isDone(levelIndex);
        int bestScore = SaveState.getBest(levelIndex);

        // A level that is not done gives 3 whatever its saved best score is.
        if (isDone == 0) {
            return 3;
        } else if (bestScore >= Effects.getExpertScore(levelIndex)) {
            return 1;
        } else if (bestScore >= Effects.getGoalScore(levelIndex)) {
            return 0;
        } else {
            return 2;
        }
    }

    /** Poll user input during gameplay; returns the next state or -1 */
    private static int pollUserInput(int currentState) {
        // In the table-picking state 106 these action keys are skipped so that table keys are left
        // for choosing.
        if (currentState != 106) {
            boolean handled = false;

            // Each pressed key adds its own KeyController target, so several keys in one frame
            // queue several moves; the disabled stations are ignored.
            if (CommandBar.isPressed(524288)) {
                KeyController.enqueueTarget(RestaurantLevel.orderRail);
                handled = true;
            }
            if (CommandBar.isPressed(262144)) {
                if (RestaurantLevel.drinksEnabled) {
                    KeyController.enqueueTarget(RestaurantLevel.drinkStation);
                    handled = true;
                }
            }
            if (CommandBar.isPressed(131072)) {
                KeyController.enqueueTarget(RestaurantLevel.dishStation);
                handled = true;
            }
            if (CommandBar.isPressed(1048576)) {
                if (RestaurantLevel.podiumEnabled) {
                    KeyController.enqueueTarget(RestaurantLevel.podiumSlot);
                    handled = true;
                }
            }
            if (CommandBar.isPressed(1024)) {
                // While cheatOn[0] is set this key shows an effect instead of using the mop, and
                // does not count as handled.
                if (cheatOn[0]) {
                    Effects.triggerMove(5, 50, 50);
                } else if (RestaurantLevel.mopEnabled) {
                    KeyController.enqueueTarget(RestaurantLevel.mopSlot);
                    handled = true;
                }
            }
            if (CommandBar.isPressed(512)) {
                if (RestaurantLevel.babychairEnabled) {
                    KeyController.enqueueTarget(RestaurantLevel.babychairSlot);
                    handled = true;
                }
            }

            // Check all point button presses
            for (int i = 0; i < Cell.tableKeyBits.length; i++) {
                // The table already being served, selectedIndex, is skipped so that pressing its
                // key again only adds seats in state 107.
                if (CommandBar.isPressed(Cell.tableKeyBits[i])
                        && RestaurantLevel.tableViews[i] != null
                        && selectedIndex != i) {
                    int tableIndex = RestaurantLevel.tableViews[i].getIndex();
                    // The queue slot is used when the table has an overdue flag, the table is not
                    // in usedItems, and the player is not carrying item 8 or item 6 with no free
                    // hand; otherwise the player walks to the table itself.
                    if (RestaurantLevel.overdueFlags[tableIndex] != -1
                            && !usedItems[tableIndex]
                            && !(KeyController.isCarryingItem(8) && !KeyController.hasFreeHand())
                            && !(KeyController.isCarryingItem(6) && !KeyController.hasFreeHand())) {
                        KeyController.enqueueTarget(RestaurantLevel.queueSlots[i]);
                        handled = true;
                    } else {
                        KeyController.enqueueTarget(RestaurantLevel.tableViews[i]);
                        handled = true;
                    }
                }
            }

            // Returning 101 from state 107 also makes runStateMachine end the serve in progress.
            if (handled) {
                return 101;
            }
        }

        // Navigation input when an item is selected
        if (RestaurantLevel.selectedIndex != -1) {
            // Keys 32 and 64 step through the servable orders in RestaurantLevel.
            if (CommandBar.isPressed(32)) {
                RestaurantLevel.nextServable();
            }
            if (CommandBar.isPressed(64)) {
                RestaurantLevel.prevServable();
            }
            // Key 16 also counts as select in runStateMachine. Here it steps the tutorial back,
            // cancels a selection, or starts one.
            if (CommandBar.isPressed(16)) {
                if ((Dialog.getStep() == 570360157
                        && currentState != 107)
                        || Dialog.getStep() == 570360170) {
                    Dialog.stepBack();
                }

                // A second press while selecting cancels it and returns to plain gameplay.
                if (currentState == 106 || isSelecting) {
                    isSelecting = false;
                    return 101;
                }

                // The bounds check keeps elementAt from running past the order list when the
                // selection is out of range.
                if (RestaurantLevel.selectedIndex < RestaurantLevel.activeOrders.size()) {
                    Party party = (Party) RestaurantLevel.activeOrders.elementAt(RestaurantLevel.selectedIndex);
                    if (party != null && !party.isPaused()) {
                        // Only an unpaused party can be picked; the dialog is moved on and the
                        // machine goes to the table-picking state 106.
                        isSelecting = true;
                        RestaurantLevel.refreshTableOrders();
                        Dialog.advance(570360170);
                        Dialog.advance(570360157);
                        return 106;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Main state machine for the gameplay loop
     */
    public static int runStateMachine(int deltaTime) {
        // Stays 0 unless one of the branches below sets it.
        int nextState = 0;
        int currentState = Game.state;

        // Pause is checked before the state switch, so it sets 39, but any later assignment in the
        // switch replaces it.
        boolean pauseRequested = CommandBar.isPressed(8388608) || CommandBar.isPressed(2097152);
        boolean selectRequested = CommandBar.isPressed(16) || CommandBar.isPressed(4194304)
                || CommandBar.isPressed(32768);

        // The loading and result screens (110, 102 to 105) ignore pause requests.
        if ((pauseRequested || transitioning)
                && currentState != 110 && currentState != 103 && currentState != 102
                && currentState != 104 && currentState != 105) {
            rerunState(currentState);
            nextState = 39;
        }

        // ----- Assign random unit slots to new arrivals -----
        if ((currentState == 101 || currentState == 106 || currentState == 107)
                && Effects.fallSteps > 0) {

            // Rebuilds slotFlags from the current counts before anything is picked.
            int availableSlots = countAvailableSlots();
            Game.upgradeInProgress = false;
            boolean canApply = (availableSlots != 0);

            if (canApply) {

                // Takes the smaller of maxChosen and the free slot count. Example: 2 free slots
                // give 2 choices; 4 give 3.
                int numChoices = availableSlots >= maxChosen ? maxChosen : availableSlots;
                chosenTypes = new int[numChoices];
                chosenDescIds = new int[numChoices];

                int assigned = 0;

                // Loops until numChoices slots are taken or no slot is left; countAvailableSlots
                // guarantees at least numChoices free flags, so retrying random slots ends.
                while (true) {
                    boolean hasAvailable = false;
                    int randomSlot = MathUtil.randomRange(0, slotFlags.length);

                    // Slot 0 is always taken first while it is free
                    if (slotFlags[0] == 0) {
                        randomSlot = 0;
                    }
                    // hasAvailable is true while any slot is still flagged as free.
                    for (int j = 0; j < slotFlags.length; j++) {
                        if (slotFlags[j] != -1) {
                            hasAvailable = true;
                        }
                    }

                    if (hasAvailable) {
                        // An unusable random slot just leads to another draw.
                        if (slotFlags[randomSlot] != 0) {
                            continue;  // keep searching
                        }
                        chosenTypes[assigned] = unitTypeIds[randomSlot];
                        chosenDescIds[assigned] = unitDescIds[randomSlot];
                        // Marking the picked slot -1 stops it from being offered twice in the same
                        // set.
                        slotFlags[randomSlot] = -1;
                        assigned++;
                        if (assigned == numChoices) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            // The offer screen (state 37) is only shown when at least one slot was free.
            if (canApply) {
                rerunState(currentState);
                nextState = 37;
            }
        }

        // Only these four states advance the player's movement and, further down, the level.
        inGameplayState = (currentState == 101 || currentState == 106 || currentState == 108
                || currentState == 107);
        if (inGameplayState) {
            KeyController.update(deltaTime);
        }

        switch (currentState) {
            case 100:
                // Starting a level run clears the per-table usedItems marks before loading.
                for (int i = 0; i < usedItems.length; i++) {
                    usedItems[i] = false;
                }
                nextState = 110;
                break;

            case 101:
                // Main gameplay state
                int next = pollUserInput(currentState);
                // Input can only move gameplay to another state; -1 leaves nextState as set above.
                if (next != -1) {
                    nextState = next;
                }
                break;

            case 102:
                if (selectRequested) {
                    // Mode 0 goes back to the menu with the world list; mode 1 goes to state 18.
                    if (mode == 0) {
                        Game.pushMainMenuAndWorlds();
                        nextState = 36;
                    } else if (mode == 1) {
                        nextState = 18;
                    }
                }
                break;

            case 103:
                // Level passed state
                if (selectRequested) {
                    // After a world or campaign end: boss stage passes go to 104, world 2 or 3
                    // stage 1 with cross promotion on go to 105, otherwise to the main menu, or to
                    // 18 after the campaign.
                    if (worldCleared || campaignComplete) {
                        if (bossStage) {
                            nextState = 104;
                        } else if (GameMain.crossPromotion
                                && ((worldIndex == 2 && stageIndex == 1)
                                    || (worldIndex == 3 && stageIndex == 1))) {
                            nextState = 105;
                        } else if (!campaignComplete) {
                            Game.pushMainMenu();
                            nextState = 35;
                        } else {
                            nextState = 18;
                        }
                    } else {
                        // A normal pass may return a state from Game.getTimeoutState straight
                        // away; otherwise it reloads for the next stage.
                        int selectedAction = Game.getTimeoutState();
                        if (selectedAction != -1) {
                            return selectedAction;
                        }
                        nextState = 110;
                    }
                }
                break;

            case 104:
                if (selectRequested) {
                    if (GameMain.crossPromotion
                            && ((worldIndex == 2 && stageIndex == 1)
                                || (worldIndex == 3 && stageIndex == 1))) {
                        nextState = 105;
                    } else if (!campaignComplete) {
                        Game.pushMainMenu();
                        nextState = 35;
                    } else {
                        nextState = 18;
                    }
                }
                break;

            case 105:
                if (selectRequested) {
                    Game.pushMainMenu();
                    nextState = 35;
                }
                break;

            case 106:
                // Selection sub-state: waiting for the player to pick a table
                int pollResult = pollUserInput(currentState);
                // Any input result, including a cancel, leaves the state at once.
                if (pollResult != -1) {
                    return pollResult;
                }

                if (isSelecting) {
                    // When several table keys are pressed, they are tried in index order until one
                    // table gets an order.
                    for (int p = 0; p < Cell.tableKeyBits.length; p++) {
                        if (CommandBar.isPressed(Cell.tableKeyBits[p])) {
                            // During dialog step 570360171 any table key just ends the selection.
                            if (Dialog.getStep() == 570360171) {
                                isSelecting = false;
                                return 101;
                            }
                            // During dialog step 570360170 an empty table, one with no levels,
                            // ends the selection but stays in state 106.
                            if (Dialog.getStep() == 570360170
                                    && RestaurantLevel.tableViews[p] != null
                                    && !RestaurantLevel.tableViews[p].hasLevels()) {
                                isSelecting = false;
                                return 106;
                            }

                            // A table that takes the order pauses its party, moves the order
                            // cursor on and starts the serving state with a fresh hold timer.
                            servingParty = RestaurantLevel.assignOrder(p);
                            if (servingParty != null) {
                                servingParty.pause();
                                RestaurantLevel.nextServable();
                                selectedIndex = p;
                                isSelecting = false;
                                holdTicks = 0;
                                nextState = 107;
                                Dialog.advance(570360173);
                                // Leaves the table loop after the first table that took an order.
                                break;
                            }
                        }
                    }
                } else {
                    nextState = 101;
                }
                break;

            case 107:
                // Party serving state
                if (selectedIndex == -1) {
                    nextState = 101;
                } else if (RestaurantLevel.tableViews[selectedIndex].getOccupant() != null) {
                    int inputResult = pollUserInput(currentState);

                    // As grouped by precedence, serving ends on any input result, or once
                    // holdTicks passes 1000 while the dialog is not at step 570360173 or while
                    // pendingReset is set.
                    if (holdTicks > 1000 && Dialog.getStep() != 570360173
                            || holdTicks > 1000 && pendingReset
                            || inputResult != -1) {

                        selectedIndex = -1;

                        // Targets are committed before serve(false) counts how many seats are
                        // served.
                        servingParty.commitTargets();
                        int servedCount = servingParty.serve(false);

                        // With forceColorsMatch, a partial serve sends the party back to state 0
                        // and frees the table; otherwise the order is removed and the party is
                        // served in full and set to state 2.
                        if (RestaurantLevel.forceColorsMatch
                                && servedCount != servingParty.getSeatCount()) {
                            RestaurantLevel.serveTable(servingParty.getTableIndex());
                            servingParty.getTable().clearOccupant();
                            servingParty.reset();
                            servingParty.changeState(0);
                            servingParty.resume();
                        } else {
                            RestaurantLevel.removeOrder(servingParty);
                            RestaurantLevel.tableViews[servingParty.getTableIndex()].refreshMarks();
                            servingParty.serve(true);
                            servingParty.notifyParty();
                            servingParty.changeState(2);
                        }

                        holdTicks = 0;
                        // An input result takes priority over the default return to gameplay.
                        if (inputResult != -1) {
                            nextState = inputResult;
                        } else {
                            nextState = 101;
                        }

                        // On the tutorial step, orders are refreshed and the party gets a freeze
                        // armed.
                        if (Dialog.getStep() == 570360173) {
                            RestaurantLevel.refreshOrders();
                            servingParty.armFreeze();
                        }
                        break;
                    }

                    // changeState(1) failing ends serving without the commit steps above.
                    if (servingParty.changeState(1)) {
                        // Each press of the serving table's key restarts the hold timer and adds
                        // seats, so the serve ends about 1000 time units after the last press.
                        if (CommandBar.isPressed(Cell.tableKeyBits[selectedIndex])) {
                            holdTicks = 0;
                            Party occupant = RestaurantLevel.tableViews[selectedIndex].getOccupant();
                            occupant.advanceSeats();

                            if (Dialog.getStep() == 570360173) {
                                pendingReset = true;
                            }
                        }
                        // Time builds up only while the party is still in state 1.
                        holdTicks += deltaTime;
                    } else {
                        nextState = 101;
                    }
                } else {
                    holdTicks = 0;
                    return 101;
                }
                break;

            case 109:
                if (selectRequested) {
                    nextState = 101;
                }
                break;

            case 110:
                // Loading state
                GridLayout.setProgress(getTick());
                // Loading ends when progress catches up with progressSteps; the thread slot 4
                // reference is then dropped and the level info screen follows.
                if (GridLayout.progress >= GridLayout.progressSteps) {
                    nextState = 109;
                    GameMain.threads[4] = null;
                }
                break;
        }

        // ------ In gameplay states: handle orders and progress ------
        if (currentState == 101 || currentState == 106 || currentState == 108
                || currentState == 107) {

            // No new orders arrive while a dialog is shown.
            if (!Dialog.active) {
                RestaurantLevel.spawnOrder(deltaTime);
            }

            // Pressing 512 while cheatOn[endDayCheat] is set forces the level end check for testing.
            boolean combo = CommandBar.isPressed(512) && cheatOn[endDayCheat];

            // Mode 0 ends a level when it is complete; mode 1 ends it when the bonus count runs
            // out.
            if (mode == 0) {
                int levelNum = (worldIndex - 1) * 5 + (stageIndex - 1);

                // Read as (complete and no dialog) or combo, so the end-day key skips both
                // conditions.
                if (RestaurantLevel.isLevelComplete() && !Dialog.active || combo) {
                    if (Effects.score >= Effects.getGoalScore(levelNum)) {
                        // Passing stage 5 moves on to the next world, or to the campaign end in
                        // world 5.
                        if (stageIndex == 5) {
                            bossStage = true;
                            // This is a boss stage only if stage 5 of this world had not already
                            // reached a score threshold in the save, that is, status 0 or 1.
                            if (getLevelStatus(worldIndex - 1, 4) == 0
                                    || getLevelStatus(worldIndex - 1, 4) == 1) {
                                bossStage = false;
                            }
                            if (worldIndex != 5) {
                                stageIndex = 1;
                                worldIndex++;
                                worldCleared = true;
                            } else {
                                campaignComplete = true;
                                stageIndex++;
                            }
                        } else {
                            stageIndex++;
                        }

                        int newLevelNum = (worldIndex - 1) * 5 + (stageIndex - 1);

                        // newLevelNum - 1 is the level just passed, so its best score is saved and
                        // the new level is marked done.
                        SaveState.recordBest(Effects.score, newLevelNum - 1);
                        // A demoGameLimit below 1 means no limit. Example: limit 3 at world 1
                        // stage 4 gives 4 > 3, so stage 4 is not marked done.
                        if (!campaignComplete && (GameMain.demoGameLimit < 1
                                || (worldIndex - 1) * 5 + stageIndex <= GameMain.demoGameLimit)) {
                            SaveState.markDone(newLevelNum);
                        }

                        GameMain.saveData();
                        playSound(184549636);
                        nextState = 103;  // level cleared screen
                    } else {
                        playSound(184549637);
                        nextState = 102;
                    }
                }
            } else if (mode == 1) {
                if (remainingBonus <= 0 || combo) {
                    // Mode 1 saves come after the 25 campaign slots, three per world. Example:
                    // world 2 with startOffset 1 gives slot 29.
                    int slot = 25 + (worldIndex - 1) * 3 + startOffset;
                    SaveState.recordBest(Effects.score, slot);
                    GameMain.saveData();
                    playSound(184549637);
                    nextState = 102;
                }
            }

            if (inGameplayState) {
                // The level, dialog progress and table order display move on only after the end
                // checks have run.
                RestaurantLevel.tick(deltaTime);

                Dialog.addProgress(deltaTime);
                RestaurantLevel.refreshTableOrders();
            }
        }

        // ---- Tutorial dialog progression ----
        if (Dialog.typeProgress > 5000) {
            // Once the dialog's typing progress passes 5000, each advance call below moves the
            // tutorial on only if its step matches; step 570360169 spawns two orders at once.
            Dialog.advance(Dialog.panelThreshold);
            if (KeyController.handsEmpty()) {
                Dialog.advance(570360183);
            }
            if (Dialog.advance(570360169)) {
                RestaurantLevel.spawnOrder(1000000);
                RestaurantLevel.spawnOrder(1000000);
            }
            if (Dialog.advance(570360180)) {
                RestaurantLevel.refreshOrders();
            }
            Dialog.advance(570360172);
        }

        // Returns 0 when nothing above changed the state.
        return nextState;
    }

    /** Get left bound from sprite sequence */
    public static int getFrameHeight(SpriteSequence seq) {
        seq.computeBounds();
        // computeBounds fills the static array shared by all sequences, so entry 5 must be read
        // before any other sequence computes its bounds.
        return SpriteSequence.bounds[5];
    }

    /** Get right bound from sprite sequence */
    public static int getFrameWidth(SpriteSequence seq) {
        seq.computeBounds();
        // Entry 4 of the same shared bounds array; it is used to centre sprites, as in initScreen.
        return SpriteSequence.bounds[4];
    }

    /** Reset animation to beginning and reverse to reset state */
    public static void resetAndRefresh(SpriteSequence seq) {
        // A null sequence is ignored.
        if (seq != null) {
            seq.initSequence(1, false, 0);
            seq.reverse();
        }
    }

    /** Runs the given state once while keeping the current state */
    private static void rerunState(int state) {
        // Game.state is swapped so runState draws the given state, then restored so the
        // real state is unchanged.
        int saved = Game.state;
        Game.state = state;
        Game.pushState();
        Game.state = saved;
    }

    /**
     * Paint the main game screen
     */
    public static void paintScreen(Graphics g) {
        // The dark grey fill is the whole frame whenever Assets is active, because nothing else is
        // then drawn here.
        ClipStack.fillScreen(g, 0x222222);
        g.setColor(0xFFFFFF);

        System.currentTimeMillis();

        switch (Game.state) {
            case 110:
                // Loading screen
                GameFont font = Assets.smallFont;
                int fontHeight = font.getHeight();

                // The loading screen paints over the grey with black.
                ClipStack.fillScreen(g, 0);
                g.setColor(0xCC9716);
                // The loading bar grows with GridLayout.barWidth and sits 3 pixels tall at the
                // vertical centre, with the title just above it.
                g.fillRect(0, GameMain.bufferHeight >> 1,
                        GridLayout.barWidth, 3);
                // The title is centred on bufferWidth / 2 and drawn 3 pixels plus one font height
                // above the bar. Example: bufferHeight 320 and a 12-pixel font give the bar at y
                // 160 and the text at y 145.
                font.drawString(g, GridLayout.title,
                        GameMain.bufferWidth >> 1,
                        (GameMain.bufferHeight >> 1) - 3 - fontHeight, 1);
                return;

            default:
                // The level and then the dialog over it are painted only while no text panel is
                // active.
                if (!Assets.active) {
                    RestaurantLevel.paint(g);
                    Dialog.render(g);
                }
                break;
        }
    }
}
