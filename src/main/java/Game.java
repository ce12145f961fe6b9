/*
 * Drives the game's front end as a table of numbered screen states. update advances the splash,
 * loading and menu flow one frame at a time, and paint draws what the current state shows. States
 * 100 and above are handed to GameState, which runs play and hands control back by returning a
 * nonzero state from runStateMachine. Every transition goes through changeState: it tidies up the
 * state being left, may redirect the target, then builds the new screen, usually a menu object
 * from StateDispatcher kept in menuData. A stack of packed state-and-row entries lets back restore
 * the previous menu and its row, and confirm dialogs (state 40) route their answer through
 * confirmState and cancelState.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members, so all callers share one state machine, one back stack and one
 * current menu object.
 */
public final class Game {

    /**
     * Menu object for the current screen, as returned by StateDispatcher.dispatch(0, 0, ...).
     * update reads index 0 as the row id array and index 1 as an int array whose element 3 is the
     * highlighted row. Only menu screens assign it; text screens leave the previous value in
     * place.
     */
    private static Object[] menuData;
    /**
     * Text slots for negative string ids: resolveMenuText maps an id of -n to menuLabels[n], so
     * the -3 row of the main menu shows menuLabels[3]. Slot 0 holds the body text of the confirm
     * dialog and is cleared whenever state 40 is left.
     */
    public static final String[] menuLabels = new String[7];
    /**
     * Set when a row is chosen in the upgrade list (state 37). The confirm dialog clears it,
     * either when the first row is chosen or after it applies the upgrade.
     */
    public static boolean upgradeInProgress = false;
    /**
     * True in the pause-menu context (set by state 39). initAudio then plays the alternate track
     * and leaves audioReady false, so the regular track starts again when a menu clears this flag
     * and calls initAudio.
     */
    private static boolean dialogActive = false;
    /**
     * Id and row of the item chosen in state 37, kept until the confirm dialog applies it;
     * upgradeSlot is also the initial cursor row when the upgrade list is rebuilt.
     */
    private static int upgradeItemId;
    private static int upgradeSlot;
    /**
     * Help-menu row whose page was last opened; the help menu uses it once as its initial row and
     * then resets it to 0.
     */
    private static int menuSelection;
    /**
     * Current state number. Below 100 it selects a case in update, changeState and paint; from 100
     * up GameState owns the screen. Only changeState writes it, except that update moves 2 to 3
     * directly.
     */
    public static int state;
    /**
     * Fonts built in state 3 and handed to Assets for normal, selected, title, body and small
     * text.
     */
    private static GameFont mainFont;
    private static GameFont bodyFont;
    /**
     * Answer of the last confirm dialog: true when its second row (570360325) was chosen. States 7
     * and 8 copy it into SoundPlayer.soundEnabled.
     */
    private static boolean soundOn;
    /**
     * Targets of the confirm dialog's two answers, set by whoever opens state 40. Leaving 40
     * resets them to 0 and 1, and 1 means pop the back stack.
     */
    private static int confirmState;
    private static int cancelState;
    /**
     * Cancel target of the purchase prompt opened through state 42: 1 (pop back) from the main
     * menu, 18 after a demo message.
     */
    private static int returnState;
    /**
     * Body of the demo message screen 43, set just before switching there; each '|' in it becomes
     * a line break.
     */
    private static String messageText;
    /**
     * Holds the URL copied from GameMain.demoUrl or GameMain.upsellUrl while a purchase confirm is
     * open. State 46 passes it to GameMain.pendingUrl, state 45 substitutes it for %0s, and the
     * main menu clears it.
     */
    private static String playerName;
    /**
     * Back stack of packed entries, with the state in the low 16 bits and the selected row in the
     * high 16 bits. stackTop counts the entries. The array has room for 10, so an eleventh push
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int[] stateStack;
    private static int stackTop;
    /**
     * Draw position for the splash frames. update resets both to originX/originY on every tick, so
     * only state 9 moves them, and only for that tick.
     */
    private static int viewX;
    private static int viewY;
    /**
     * Set in changeState(9). slideCenterX is half of bufferWidth plus the backdrop width, the
     * distance the first frame slides. slideCenterY is the top offset that centres the backdrop
     * vertically and is also the bounce height.
     */
    private static int slideCenterX;
    private static int slideCenterY;
    /**
     * Reused per state: milliseconds in states 9 and 13, a frame counter in state 10.
     */
    private static int slideProgress;
    /**
     * Top-left corner that centres the backdrop in the buffer.
     */
    private static int originX;
    private static int originY;
    /**
     * Loaded in state 5, cut into splash frames in 9, drawn in 12 and 13, and released when 13
     * ends.
     */
    public static Sprite backdrop;
    /**
     * Sprite drawn by paint in states 9 to 11, and given to Assets as an overlay in state 14.
     */
    private static Sprite currentFrame;
    /**
     * Holds the three splash frames during states 9 to 11, then the array loadLevel creates for
     * the story frames shown one at a time in state 14.
     */
    private static Sprite[] slideFrames;
    /**
     * Progress counters that loadLevel advances and state 12 turns into Assets.progress.
     */
    private static int loadProgress;
    private static int loadTotal;
    /**
     * Index of the next story frame to show in state 14; reset to 0 once all have been shown.
     */
    public static int frameIndex;
    /**
     * Argument arrays reused for every tick (phase 3) and paint (phase 2) dispatch, so no array is
     * allocated per frame; tickArgs[0] is a one-element int array that receives delta.
     */
    private static final Object[] tickArgs;
    private static final Object[] paintArgs;
    /**
     * Enables the third sound-menu row: true when the sound menu is opened from the main menu,
     * false when opened from the pause menu.
     */
    private static boolean confirmEnabled;
    /**
     * True once the regular menu track has been started; initAudio does nothing while it is set.
     */
    private static boolean audioReady;
    public static boolean inputReady;
    /**
     * Counts update calls until inputReady is set.
     */
    private static int inputDelayCount;
    static {
        int labelResIds[] = {
                570360113, 570360114, 570360115, 570360116,
                570360113, 570360115, 570360117, 570360118,
                570360113, 570360114, 570360115, 570360116};
        state = 2;
        cancelState = 1;
        stateStack = new int[10];
        stackTop = 0;
        tickArgs = new Object[] {new int[1]};
        paintArgs = new Object[1];
        confirmEnabled = true;
        inputReady = false;
        inputDelayCount = 0;
    }

    /**
     * Clears audioReady so the next initAudio call starts the track again.
     */
    public static final void resetAudio()
    {
        audioReady = false;
    }

    /**
     * Returns 43 with messageText set when a demo build with a stage limit targets a stage past
     * that limit, otherwise -1. Stages count five per world: world 2, stage 3 gives (2-1)*5+3 = 8,
     * which a limit of 5 blocks.
     */
    public static int getTimeoutState() {
        if(GameMain.featureFlags[2] && GameMain.demoGameLimit >= 1 && (((
            GameState.worldIndex - 1) * 5 + GameState.stageIndex) > GameMain.demoGameLimit)) {
                messageText = GameMain.demoUnavailableText;
                return 43;
            }
        return -1;
    }

    /**
     * Starts music only when sound is enabled and audioReady is false. Outside the pause context
     * it plays the first track and marks audioReady. Inside that context it plays the second track
     * without marking, so a later call from a menu still starts the first one.
     */
    private static void initAudio()
    {
        if(!audioReady && SoundPlayer.soundEnabled) {
            SoundPlayer.stop();
            if(!dialogActive) {
                SoundPlayer.play(184549635, false);
                audioReady = true;
            } else {
                SoundPlayer.play(184549636, false);
            }
        }
    }

    /**
     * Moves to target in three steps. It tidies up the state being left, then turns pseudo targets
     * into real ones (1 pops, 6 and 42 open confirm dialogs, 14 steps story frames, 24 wipes
     * saves, 27 applies demo limits, 44 picks the upsell route). Finally it hands targets of 100
     * and up to GameState or builds the new screen and its soft keys. state is assigned last, so
     * the cases still see the old state; case 20 checks for 28 this way.
     */
    private static void changeState(int target) {
        int initialRow = 0;
        switch(state) {
            // The sound menu saves settings whichever way it is left.
            case 23:
                GameMain.saveData();
                break;

            // Leaving the confirm dialog restores its defaults, so a later dialog that sets only
            // confirmState pops back on cancel.
            case 40: // '('
                menuLabels[0] = null;
                confirmState = 0;
                cancelState = 1;
                break;
        }
        switch(target) {
            case 1:
                // This pops one packed entry. The low 16 bits are the state to reopen. The high 16
                // bits become initialRow, which the menu builders below pass on as the initial
                // selection.
                int packed = stateStack[--stackTop];
                target = packed & 0xffff;
                initialRow = packed >>> 16;
                break;

            // Start-up sound question: both answers lead to states 7 and 8, which apply soundOn
            // and start the splash at 9.
            case 6:
                confirmState = 7;
                cancelState = 8;
                menuLabels[0] = Strings.readString(570360286);
                target = 40;
                break;

            // Shows one story frame per entry and keeps only one loaded. With three frames: entry
            // 1 shows slideFrames[0], which loadLevel loaded; entry 2 drops it and loads index 1;
            // entry 3 drops 1 and loads 2. Entry 4 finds frameIndex equal to the length, frees the
            // array and goes to 17.
            case 14:
                if(frameIndex < slideFrames.length) {
                    int frameIds[] = Strings.readIntArray(621609421);
                    if(frameIndex != 0) {
                        slideFrames[frameIndex - 1] = null;
                        System.gc();
                        try {
                            slideFrames[frameIndex] = new Sprite(ResourceLoader.loadResource(frameIds[frameIndex]));
                        }
                        catch(Exception _ex) {
                            // On a load failure the index steps back, and with the increment below
                            // the same frame id is tried on the next entry.
                            frameIndex--;
                        }
                    }
                    currentFrame = slideFrames[frameIndex];
                    frameIndex++;
                } else {
                    slideFrames = null;
                    frameIndex = 0;
                    currentFrame = null;
                    target = 17;
                }
                break;

            // Reached by confirming the third sound-menu row: deletes both record stores and the
            // saved state, then returns through the back stack.
            case 24:
                SaveStorage.deleteStore(1);
                SaveStorage.deleteStore(0);
                SaveState.clear();
                target = 1;
                break;

            // Non-demo builds keep 27. Demo builds check in order: plays used up, stage past the
            // limit (only when demoGameLimit is 1), time used up. Otherwise the demo info screen
            // 41 is shown before play starts.
            case 27:
                if(GameMain.featureFlags[2])
                    if(GameMain.demoPlayLimit != 0 && GameMain.demoPlaysLeft <= 0) {
                        messageText = GameMain.demoPlayExpText;
                        target = 43;
                    } else {
                        int timeoutState;
                        if(GameMain.demoGameLimit == 1 && (timeoutState = getTimeoutState()) != -1)
                            target = timeoutState;
                        else
                        if(GameMain.demoTimeLimit > 0 && GameMain.demoTimeLimit - GameMain.demoSpare <= 0) {
                            messageText = GameMain.demoTimeExpPrompt;
                            target = 43;
                        } else {
                            target = 41;
                        }
                    }
                break;

            // Demo purchase prompt built on the confirm dialog: confirm leads to 46 with the demo
            // URL, cancel to returnState.
            case 42: // '*'
                playerName = GameMain.demoUrl;
                menuLabels[0] = GameMain.demoUpgradePrompt;
                confirmState = 46;
                cancelState = returnState;
                target = 40;
                break;

            // When GameMain.wapType is "2" the upsell URL is offered in a confirm dialog;
            // otherwise the text page 45 is shown.
            case 44: // ','
                if("2".equals(GameMain.wapType)) {
                    playerName = GameMain.upsellUrl;
                    menuLabels[0] = Strings.readString(570360155);
                    confirmState = 46;
                    target = 40;
                } else {
                    target = 45;
                }
                break;
        }
        // Targets of 100 and above are passed to GameState.enterState and clear the back stack.
        // The confirm dialog uses this, through confirmState 100, from the pause menu.
        if(target >= 100) {
            stackTop = 0;
            GameState.enterState(target);
        } else
        {
            // Bit mask for CommandBar.setSoftKeys, set per screen; bit 4 is added below whenever
            // the stack has an entry to go back to.
            int softKeys = 0;
            switch(target) {
                // Language list: mode -1 makes resolveMenuText take labels from
                // Strings.localeNames, and fullMask enables every row.
                case 4:
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        Strings.localeFileIds, new int[] {
                            KeyTable.fullMask(Strings.localeFileIds.length), KeyTable.fullMask(Strings.localeFileIds.length), -1, initialRow
                        }, null
                    }, null);
                    softKeys = 1;
                    break;

                // Prepares the splash: three frames (two made from the backdrop, then the backdrop
                // itself) and the geometry update uses to slide and bounce the first frame in.
                case 9: // '\t'
                    Assets.active = false;
                    int assetHeight = backdrop.height();
                    slideFrames = new Sprite[3];
                    slideFrames[0] = new Sprite(backdrop, 0, 60, assetHeight);
                    slideFrames[1] = new Sprite(backdrop, 0, 79, assetHeight);
                    slideFrames[2] = backdrop;
                    slideProgress = 0;
                    // Shift binds looser than +, so this is (bufferWidth + width) / 2. With a
                    // 240-wide buffer and a 120-wide backdrop it is 180, and state 9 moves viewX
                    // from 240 down to 240 - 180 = 60, which equals originX.
                    slideCenterX = GameMain.bufferWidth + backdrop.width() >> 1;
                    slideCenterY = (GameMain.bufferHeight - assetHeight) / 2;
                    originX = (GameMain.bufferWidth - backdrop.width()) / 2;
                    originY = slideCenterY;
                    SoundPlayer.play(184549634, false);
                    break;

                // Steps through slideFrames on each firing of the default timer; here
                // slideProgress counts frames, not milliseconds.
                case 10: // '\n'
                    slideProgress = 0;
                    viewX = originX;
                    viewY = originY;
                    Timers.startDefaultTimer();
                    break;

                // Holds the whole backdrop until timer 1 (800 ms) fires or the skip key is held.
                case 11:
                    currentFrame = backdrop;
                    Timers.startTimer(1, 800);
                    break;

                // Loading screen: Assets mode 9 with an empty body, and worker thread 0 started.
                // update watches GameMain.threads[0] and the load counters.
                case 12: // '\f'
                    Assets.setMode(9);
                    Assets.setBody("");
                    GameMain.startThread(0);
                    break;

                // Wipe out of the loading screen, timed by a 1000 ms timer; paint draws the
                // growing bands.
                case 13: // '\r'
                    slideProgress = 0;
                    Assets.active = false;
                    Timers.startTimer(1, 1000);
                    SoundPlayer.stop();
                    break;

                // Hands the frame chosen by the first switch to Assets; after the last frame
                // currentFrame is null and target is already 17.
                case 14:
                    if(currentFrame != null)
                        Assets.setOverlay(currentFrame);
                    break;

                // Main menu. The ten booleans enable rows in id order: the -3 row only in demo
                // builds, the second id row only when stage (0,1) is not status 3 and not in demo,
                // the upsell row only with featureFlags[0] and a non-blank upsell URL, the 0 row
                // with featureFlags[1], and the last row only with cheats.
                case 18:
                    boolean unlocked = true;
                    boolean demoMode = GameMain.featureFlags[2];
                    // Status 3 is the value the world and stage pickers refuse unless cheats are
                    // on.
                    if(GameState.getLevelStatus(0, 1) == 3)
                        unlocked = false;
                    int menuBits = KeyTable.toMask(new boolean[] {
                        demoMode, true, unlocked && !demoMode, GameMain.featureFlags[0] && GameMain.upsellUrl != null && !GameMain.upsellUrl.trim().equals(""), true, true, true, GameMain.featureFlags[1], true,
                        GameState.cheatsOn
                    });
                    int primaryLabel;
                    // Demo builds swap the first label and read demo texts from application
                    // properties, falling back to bundled strings.
                    if(GameMain.featureFlags[2]) {
                        primaryLabel = 570360312;
                        menuLabels[3] = GameMain.getAppProperty2("Glu-Demo-Menu", Strings.readString(570360329));
                        GameMain.demoUpgradePrompt = GameMain.getAppProperty2("Glu-Demo-Upgrade-Prompt", Strings.readString(570360294));
                        GameMain.demoPlayExpText = GameMain.getAppProperty2("Glu-Demo-Play-Exp", Strings.readString(570360284));
                        GameMain.demoTimeExpPrompt = GameMain.getAppProperty2("Glu-Demo-Time-Exp-Prompt", Strings.readString(570360318));
                        GameMain.demoUpgradePrompt = GameMain.getAppProperty2("Glu-Demo-Upgrade-Prompt", Strings.readString(570360294));
                        GameMain.demoUnavailableText = GameMain.getAppProperty2("Glu-Demo-Unavailable-Text", Strings.readString(570360307));
                    } else {
                        primaryLabel = 570360072;
                    }
                    int menuLabelIds[] = {
                        -3, primaryLabel, 570360073, 570360153, 570360075, 570360094, 570360095, 0,
                        570360103, 570360119
                    };
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        menuLabelIds, new int[] {
                            menuBits, menuBits, -2, initialRow
                        }, new int[] {
                            570360080, 32767
                        }
                    }, null);
                    // Reaching the main menu drops any pending URL, empties the stack and leaves
                    // the pause context before starting menu music.
                    playerName = null;
                    softKeys = 9;
                    stackTop = 0;
                    dialogActive = false;
                    initAudio();
                    break;

                // Scores page with two figures: the sum of best results over entries 0 to 24, and
                // the highest best over entries 25 to 39. Bests of 10, 20 and 5 in the first range
                // give 35.
                case 20:
                    Assets.setMode(11);
                    Assets.setTitles(Strings.readString(570360075), null);
                    StringBuffer sb = new StringBuffer(200);
                    int levelTotal = 0;
                    for(int i = 0; i < 25; i++)
                        levelTotal += SaveState.getBest(i);

                    sb.append(Strings.readString(570360145));
                    sb.append("\n");
                    sb.append(Integer.toString(levelTotal));
                    sb.append("\n\n");
                    int bonusTotal = 0;
                    // bonusTotal keeps the largest value seen, so bests of 3, 9 and 4 give 9.
                    for(int i = 25; i < 40; i++)
                        if(SaveState.getBest(i) >= bonusTotal)
                            bonusTotal = SaveState.getBest(i);

                    sb.append(Strings.readString(570360146));
                    sb.append("\n");
                    sb.append(Integer.toString(bonusTotal));
                    sb.append("\n\n");
                    Assets.setBody(sb.toString());
                    // When reached through state 28 the stack is emptied, so the page has no back
                    // entry.
                    if(state == 28) {
                        stackTop = 0;
                        softKeys = 1;
                    }
                    break;

                case 23:
                    // Mode -5 makes resolveMenuText add on/off text to the first two rows.
                    showSoundMenu(-5, initialRow);
                    softKeys = 2;
                    break;

                case 25:
                    // The cursor starts on menuSelection, the page last opened, so returning from
                    // a page lands on its row; the reset below makes the next fresh entry start at
                    // row 0.
                    int helpMenuIds[] = {
                        570360096, 570360099, 570360100, 570360101, 570360102
                    };
                    int helpBits = KeyTable.toMask(new boolean[] {
                        true, true, true, true, true
                    });
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        helpMenuIds, new int[] {
                            helpBits, helpBits, -13, menuSelection
                        }, new int[] {
                            570360095, 32767
                        }
                    }, null);
                    softKeys = 1;
                    menuSelection = 0;
                    break;

                case 26:
                    // Fills the template with bundled strings and GameMain.midletVersion; the last
                    // argument is empty unless cheats are on.
                    String aboutText = StringUtil.formatArgs(Strings.readString(570360306), new String[] {
                        Strings.readString(570360088), GameMain.midletVersion, Strings.readString(570360087), Strings.readString(570360077),
                        Strings.readString(570360078),
                        GameState.cheatsOn ? (new StringBuffer()).append(Strings.readString(570360079)).append("$Name:  $").toString() : ""
                    });
                    Assets.setMode(8);
                    Assets.setBody(aboutText);
                    Assets.setTitles(Strings.readString(570360102), null);
                    break;

                case 27:
                    // Empties the back stack and CommandBar.heldKeys before update passes control
                    // to GameState at 100.
                    stackTop = 0;
                    CommandBar.heldKeys = 0;
                    break;

                case 29:
                    Assets.setMode(8);
                    Assets.setBody(Strings.readString(570360308));
                    // The first setBody is always replaced: with sprint enabled by the text plus
                    // two more strings, otherwise by the same text.
                    if(GameMain.sprintEnabled)
                    {
                        Assets.setBody((new StringBuffer()).append(Strings.readString(570360308)).append("\n\n").append(Strings.readString(570360088)).append(" ").append(Strings.readString(570360152)).
                            toString());
                    } else {
                        Assets.setBody(Strings.readString(570360308));
                    }
                    Assets.setTitles(Strings.readString(570360096), null);
                    break;

                case 30:
                    Assets.setMode(8);
                    Assets.setBody(Strings.readString(570360304));
                    Assets.setTitles(Strings.readString(570360098), null);
                    break;

                case 31:
                    Assets.setMode(8);
                    Assets.setBody(Strings.readString(570360326));
                    Assets.setTitles(Strings.readString(570360099), null);
                    break;

                case 32: // ' '
                    Assets.setMode(8);
                    Assets.setBody(Strings.readString(570360330));
                    Assets.setTitles(Strings.readString(570360100), null);
                    break;

                case 33: // '!'
                    // Six bundled strings fill the template's arguments.
                    String modes[] = {
                        Strings.readString(570360285), Strings.readString(570360288), Strings.readString(570360323), Strings.readString(570360282), Strings.readString(570360322), Strings.readString(570360327)
                    };
                    Assets.setMode(8);
                    Assets.setBody(StringUtil.formatArgs(Strings.readString(570360295), modes));
                    Assets.setTitles(Strings.readString(570360101), null);
                    break;

                case 34: // '"'
                    // Stage-start picker of mode 1 with three rows. Its title id is 570360184 +
                    // worldIndex - 1, the same id the world list gives that world's row.
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        new int[] {
                            570360184, 570360185, 570360186
                        }, new int[] {
                            0xffffff, 0xffffff, -10, 0
                        }, new int[] {
                            570360184 + GameState.worldIndex - 1, 32767
                        }
                    }, null);
                    dialogActive = false;
                    softKeys = 1;
                    break;

                case 35: // '#'
                    // World list with five rows and label mode -8, which replaces the name of a
                    // status-3 world; the cursor starts on the current world because worldIndex is
                    // 1-based.
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        new int[] {
                            570360184, 570360185, 570360186, 570360187, 570360188
                        }, new int[] {
                            0xffffff, 0xffffff, -8, GameState.worldIndex - 1
                        }, new int[] {
                            570360081, 32767
                        }
                    }, null);
                    dialogActive = false;
                    initAudio();
                    softKeys = 1;
                    break;

                case 36: // '$'
                    // Five stage rows for the current world, all enabled, label mode -9.
                    int levelLabels[] = {
                        0, 0, 0, 0, 0
                    };
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        levelLabels, new int[] {
                            0xffffff, 0xffffff, -9, 0
                        }, new int[] {
                            570360184 + (GameState.worldIndex - 1), 32767
                        }
                    }, null);
                    dialogActive = false;
                    initAudio();
                    softKeys = 1;
                    break;

                case 37: // '%'
                    // Upgrade list built from GameState.chosenTypes, with the cursor on
                    // upgradeSlot.
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        GameState.chosenTypes, new int[] {
                            0xffffff, 0xffffff, -14, upgradeSlot
                        }, new int[] {
                            570360125, 32767
                        }
                    }, null);
                    softKeys = 1;
                    break;

                case 38: // '&'
                    showOptionsMenu(0);
                    softKeys = 1;
                    break;

                case 39: // '\''
                    // Pause menu: six rows, the last enabled only with cheats. Setting
                    // dialogActive makes initAudio pick the alternate track from here on.
                    int stateActions = KeyTable.toMask(new boolean[] {
                        true, true, true, true, true, GameState.cheatsOn
                    });
                    int stateLabels[] = {
                        570360104, 570360105, 570360094, 570360095, 570360080, 570360119
                    };
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        stateLabels, new int[] {
                            stateActions, stateActions, -3, initialRow
                        }, new int[] {
                            570360083, 32767
                        }
                    }, null);
                    dialogActive = true;
                    softKeys = 1;
                    break;

                case 40: // '('
                    // Two-row confirm dialog with menuLabels[0] as its body; the second row leads
                    // to confirmState, any other row to cancelState.
                    int confirmEntries[] = {
                        570360321, 570360325
                    };
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        confirmEntries, new int[] {
                            3, 3, -6, initialRow
                        }, new int[] {
                            32767, 32767
                        }
                    }, null);
                    Assets.setBody(menuLabels[0]);
                    softKeys = 1;
                    break;

                case 41: // ')'
                    // One line per active demo limit, each with %U replaced: plays left, the time
                    // limit in seconds (demoTimeLimit is divided by 1000, so 120000 gives 120),
                    // and the stage limit.
                    String helpNotes = "";
                    if(GameMain.demoPlayLimit > 0)
                        helpNotes = (new StringBuffer()).append(helpNotes).append("\n").append(StringUtil.replaceAll(Strings.readString(570360297), "%U", (new StringBuffer()).append("").append(GameMain.demoPlaysLeft).toString())).
                            toString();
                    if(GameMain.demoTimeLimit > 0)
                        helpNotes = (new StringBuffer()).append(helpNotes).append("\n").append(StringUtil.replaceAll(Strings.readString(570360291), "%U", (new StringBuffer()).append("").append(GameMain.demoTimeLimit / 1000).toString())).
                            toString();
                    if(GameMain.demoGameLimit > 0)
                        helpNotes = (new StringBuffer()).append(helpNotes).append("\n").append(StringUtil.replaceAll(Strings.readString(570360305), "%U", (new StringBuffer()).append("").append(GameMain.demoGameLimit).toString())).
                            toString();
                    Assets.setMode(8);
                    Assets.setTitles(Strings.readString(570360290), null);
                    Assets.setBody(helpNotes);
                    softKeys = 1;
                    break;

                case 42: // '*'
                    String upgradeBody = StringUtil.replaceAll(GameMain.demoUpgradePrompt, "|", "\n");
                    Assets.setMode(8);
                    Assets.setBody(upgradeBody);
                    stackTop = 0;
                    softKeys = 5;
                    break;

                case 43: // '+'
                    // Demo message page: shows messageText with '|' turned into line breaks, and
                    // restarts the demo time count at 0.
                    String timeoutBody = StringUtil.replaceAll(messageText, "|", "\n");
                    Assets.setMode(8);
                    Assets.setTitles(Strings.readString(570360287), null);
                    Assets.setBody(timeoutBody);
                    GameMain.demoSpare = 0;
                    stackTop = 0;
                    softKeys = 5;
                    break;

                case 45: // '-'
                    // Upsell text page with the URL substituted for %0s.
                    String upsellBody = StringUtil.replaceAll(Strings.readString(570360154), "|", "\n");
                    upsellBody = StringUtil.replaceAll(upsellBody, "%0s", playerName);
                    Assets.setMode(8);
                    Assets.setBody(upsellBody);
                    break;

                // Both hide Assets and empty the stack; update moves 46 on to 50 after setting
                // GameMain.pendingUrl.
                case 46: // '.'
                case 50: // '2'
                    Assets.active = false;
                    stackTop = 0;
                    break;

                case 56: // '8'
                    // Sprint start note: shows a text body and also builds a language list;
                    // confirming moves on to 6.
                    menuData = StateDispatcher.dispatch(0, 0, new Object[] {
                        Strings.localeFileIds, new int[] {
                            KeyTable.fullMask(Strings.localeFileIds.length), KeyTable.fullMask(Strings.localeFileIds.length), -1, initialRow
                        }, null
                    }, null);
                    String sprintStartNum = (new StringBuffer()).append(Strings.readString(570360088)).append(" ").append(Strings.readString(570360152)).
                        toString();
                    Assets.setMode(8);
                    Assets.setBody(sprintStartNum);
                    Assets.setTitles(null, null);
                    softKeys = 1;
                    break;
            }
            // Every screen except the upgrade list gets the back soft key when the stack holds an
            // entry. The upgrade list also ignores the back key, so it is left only by choosing a
            // row.
            if(stackTop > 0 && target != 37)
                softKeys |= 4;
            CommandBar.setSoftKeys(softKeys);
            Assets.visible = true;
            GameMain.firstPaint = true;
        }
        // A target still equal to 1 here came from a redirect such as 24, so the call repeats with
        // 1 to pop the stack; state is not written in that branch.
        if(target == 1)
            changeState(target);
        else
            state = target;
    }

    /**
     * Runs once per frame; delta is the frame time in milliseconds, as the 200 cap and the 1500 ms
     * splash show. It reads keys, gets a next state from GameState or the current screen's
     * handling, applies it through changeState, then ticks the menu object. At most one transition
     * is applied per call.
     */
    public static void update(int delta) {
        // inputReady becomes true on the fifth call made in state 4 or in state 6 or above, and
        // after that it is never cleared here.
        if(!inputReady && (state == 4 || state >= 6)) {
            if(inputDelayCount > 3)
                inputReady = true;
            inputDelayCount++;
        }
        Assets.update(delta);
        // Skip key for the splash states; 32784 is also one of the two select keys.
        boolean heldSoft = CommandBar.isPressed(32784);
        int menuChoice = Assets.state;
        // Back is either 0x800000 or 0x200000, select is either 32784 or 0x400000.
        boolean leftKey = CommandBar.isPressed(0x800000) || CommandBar.isPressed(0x200000);
        boolean rightKey = CommandBar.isPressed(32784) || CommandBar.isPressed(0x400000);
        // Both directions at once cancel each other: rightKey becomes false and leftKey copies
        // that false.
        if(rightKey && leftKey) {
            rightKey = false;
            leftKey = rightKey;
        }
        int stateChange = 0;
        // The view snaps back to the centred origin every tick; only state 9 moves it below.
        viewX   = originX;
        viewY   = originY;
        if(state >= 100) {
            // While GameState runs, its return value is the next front-end state. In demo builds
            // with frameLimited 0 elapsed time accumulates in demoSpare, and once it passes
            // demoTimeLimit the message screen 43 takes over.
            stateChange = GameState.runStateMachine(delta);
            if(GameMain.featureFlags[2] && GameMain.frameLimited == 0) {
                GameMain.demoSpare += delta;
                if(GameMain.demoTimeLimit > 0 && GameMain.demoSpare > GameMain.demoTimeLimit) {
                    messageText = GameMain.demoTimeExpPrompt;
                    stateChange = 43;
                }
            }
        } else {
            // Back pops the stack when it holds anything. On the main menu with an empty stack it
            // opens an exit confirm and pushes the menu, so cancel returns to the same row. Demo
            // screens 42 and 43 fall back to the main menu.
            if(leftKey && state != 37)
                if(stackTop > 0) {
                    stateChange = 1;
                } else
                if(state == 18) {
                    menuLabels[0] = Strings.readString(570360090);
                    confirmState = 48;
                    stateChange = 40;
                    pushState();
                } else
                if(GameMain.featureFlags[2] && leftKey && (state == 42 || state == 43)) {
                    stateChange = 18;
                }
            if(rightKey && menuData != null) {
                // Index 0 is the id array, so selectedCommand is the id of the highlighted row,
                // which the switches below compare against.
                int actions[] = (int[])menuData[1];
                int labels[] = (int[])menuData[0];
                int selectedIndex = actions[3];
                int selectedCommand = labels[selectedIndex];
                // Rows that lead to a new screen are handled here, and any nonzero result is
                // pushed so back returns to this row. The second switch handles states whose
                // result is applied without that push.
                switch(state) {
                    case 18:
                        if(selectedCommand == 570360072 || selectedCommand == 570360312) {
                            stateChange = 35;
                            GameState.mode = 0;
                        } else
                        if(selectedCommand == 570360073) {
                            stateChange = 35;
                            GameState.mode = 1;
                        } else
                        if(selectedCommand == 570360075)
                            stateChange = 20;
                        else
                        if(selectedCommand == 570360094) {
                            stateChange = 23;
                            confirmEnabled = true;
                        } else
                        if(selectedCommand == 570360095)
                            stateChange = 25;
                        else
                        if(selectedCommand == 570360153)
                            stateChange = 44;
                        else
                        if(GameMain.featureFlags[2] && selectedCommand == -3) {
                            returnState = 1;
                            stateChange = 42;
                        } else
                        if(selectedCommand == 570360119)
                            stateChange = 38;
                        else {
                            menuLabels[0] = Strings.readString(570360090);
                            confirmState = 48;
                            stateChange = 40;
                        }
                        break;

                    case 23:
                        // The third row opens a confirm that leads to 24, wiping saves. The first
                        // row flips sound: turning it off stops playback, turning it on restarts
                        // music. The menu is then rebuilt on the same row so its on/off text
                        // updates.
                        if(selectedCommand == 570360086) {
                            menuLabels[0] = Strings.readString(570360091);
                            confirmState = 24;
                            stateChange = 40;
                        } else {
                            if(selectedCommand == 570360076) {
                                boolean sfxOn = SoundPlayer.soundEnabled;
                                boolean bgmOn = SoundPlayer.musicEnabled;
                                SoundPlayer.soundEnabled = !sfxOn;
                                SoundPlayer.musicEnabled = bgmOn;
                                if(sfxOn) {
                                    SoundPlayer.stop();
                                } else {
                                    audioReady = false;
                                    initAudio();
                                }
                            }
                            showSoundMenu(-5, selectedIndex);
                        }
                        break;

                    case 25:
                        menuSelection = selectedIndex;
                        switch(selectedCommand) {
                            case 570360096:
                                stateChange = 29;
                                break;

                            case 570360098:
                                stateChange = 30;
                                break;

                            case 570360099:
                                stateChange = 31;
                                break;

                            case 570360100:
                                stateChange = 32;
                                break;

                            case 570360101:
                                stateChange = 33;
                                break;

                            case 570360102:
                                stateChange = 26;
                                break;
                        }
                        break;

                    case 34: // '"'
                        // Mode 1 stage-start picker: stores the chosen row as
                        // GameState.startOffset and stops music before play.
                        stateChange = 27;
                        GameState.startOffset = selectedIndex;
                        SoundPlayer.stop();
                        break;

                    case 35: // '#'
                        if(GameState.mode == 0) {
                            // A world whose first stage has status 3 cannot be picked unless
                            // cheatsOn is set. The world and stage indices stored on GameState are
                            // 1-based, while menu rows are 0-based.
                            if(GameState.getLevelStatus(selectedIndex, 0) != 3 || GameState.cheatsOn) {
                                stateChange = 36;
                                GameState.worldIndex = selectedIndex + 1;
                            }
                        } else
                        if(GameState.mode == 1 && (GameState.getLevelStatus(selectedIndex, 0) != 3 || GameState.cheatsOn)) {
                            stateChange = 34;
                            GameState.worldIndex = selectedIndex + 1;
                            GameState.stageIndex = 0;
                        }
                        break;

                    case 36: // '$'
                        // Stage rows are 0-based while stageIndex is 1-based: row 2 stores
                        // stageIndex 3.
                        if(GameState.getLevelStatus(GameState.worldIndex - 1, selectedIndex) != 3 || GameState.cheatsOn) {
                            GameState.stageIndex = selectedIndex + 1;
                            stateChange = 27;
                            SoundPlayer.stop();
                        }
                        break;

                    case 38: // '&'
                        // Option rows 570360120 to 570360124 map to cheatOn[0..4]. resolveMenuText
                        // uses the same offset for mode -15.
                        int keyIndex = selectedCommand - 570360120;
                        GameState.cheatOn[keyIndex] = !GameState.cheatOn[keyIndex];
                        CommandBar.clearHeld();
                        showOptionsMenu(selectedIndex);
                        break;

                    case 39: // '\''
                        // Resume (570360104) is left to the second switch, so no entry is pushed
                        // for it. Row 570360105 asks for confirmation, and confirming sends 100 to
                        // GameState.enterState with the stack cleared.
                        if(selectedCommand == 570360105) {
                            menuLabels[0] = Strings.readString(570360092);
                            confirmState = 100;
                            stateChange = 40;
                        } else if(selectedCommand == 570360095)
                            stateChange = 25;
                        else if(selectedCommand == 570360094) {
                            stateChange = 23;
                            confirmEnabled = false;
                        } else if(selectedCommand == 570360080) {
                            // Quits to the main menu, or in demo builds to the demo message
                            // screen.
                            menuLabels[0] = Strings.readString(570360089);
                            if(GameMain.featureFlags[2]) {
                                messageText = Strings.readString(570360284);
                                confirmState = 43;
                            } else
                                confirmState = 18;
                            stateChange = 40;
                        } else if(selectedCommand == 570360119)
                            stateChange = 38;
                        else
                            stateChange = 0;
                        CommandBar.clearHeld();
                        break;

                    default:
                        break;
                }
                // A pushed entry records the current state and highlighted row, so back returns to
                // this screen and row.
                if(stateChange != 0)
                    pushState();
                switch(state) {
                    case 4:
                        // The chosen row indexes Strings.localeCodes, which is in the same order as
                        // the Strings.localeFileIds/localeNames list shown by mode -1.
                        Strings.selectFile(Strings.localeCodes[((int[])menuData[1])[3]]);
                        stateChange = 5;
                        break;

                    case 37: // '%'
                        // Opens the confirm with both answers set to 1 (pop) and pushes this list;
                        // the chosen item and row wait in upgradeItemId and upgradeSlot.
                        menuLabels[0] = "Upgrade?";
                        stateChange = 40;
                        upgradeItemId = selectedCommand;
                        upgradeSlot = selectedIndex;
                        pushState();
                        cancelState = 1;
                        confirmState = 1;
                        upgradeInProgress = true;
                        break;

                    case 39: // '\''
                        if(selectedCommand == 570360104) {
                            stateChange = 1;
                            dialogActive = false;
                        }
                        CommandBar.clearHeld();
                        break;

                    case 40: // '('
                        // Choosing the first row (570360321) drops a pending upgrade, so either
                        // answer then just follows cancelState or confirmState.
                        stateChange = selectedCommand == 570360325 ? confirmState : cancelState;
                        if(selectedCommand == 570360321)
                            upgradeInProgress = false;
                        // Applies the upgrade and sets Effects.gameOver when no slot is left. It
                        // then discards the list's own stack entry, so the pop that follows goes
                        // one level further back than the list.
                        if(upgradeInProgress) {
                            RestaurantLevel.handleAction(upgradeItemId);
                            upgradeItemId = 0;
                            upgradeSlot = 0;
                            CommandBar.clearHeld();
                            if(GameState.countAvailableSlots() == 0)
                                Effects.gameOver = true;
                            upgradeInProgress = false;
                            stackTop--;
                        }
                        switch(stateChange) {
                            case 18:
                                dialogActive = false;
                                break;
                        }
                        soundOn = selectedCommand == 570360325;
                        break;

                    case 41: // ')'
                        SoundPlayer.stop();
                        // Demo plays are counted down here and stored as one byte through
                        // SaveStorage.writeRecord(2, 1, ...) before play starts at 100.
                        if(GameMain.featureFlags[2] && GameMain.demoPlayLimit > 0) {
                            GameMain.demoPlaysLeft--;
                            SaveStorage.writeRecord(2, 1, new byte[] {
                                (byte)GameMain.demoPlaysLeft
                            });
                        }
                        stateChange = 100;
                        break;

                    case 42: // '*'
                        stateChange = 48;
                        break;

                    case 43: // '+'
                        // Confirming a demo message leads to the purchase prompt, whose cancel
                        // then returns to the main menu.
                        returnState = 18;
                        stateChange = 42;
                        break;

                    case 56: // '8'
                        System.out.println("state = ST_SPRINT_START_NOTE in tick");
                        stateChange = 6;
                        break;

                    default:
                        break;
                }
            }
            // States that advance on their own each tick, with or without input.
            switch(state) {
                case 2:
                    state = 3;
                    break;

                case 3:
                    // One-time start-up: string index, fonts, tile data, customer profiles from
                    // /customers.txt, application properties, canvas size and save data, then the
                    // language menu or straight to resources.
                    Strings.readIndex();
                    mainFont = new GameFont(-65536L);
                    new GameFont(-65536L);
                    new GameFont(-65536L);
                    bodyFont = new GameFont(-65536L);
                    new GameFont(-65536L);
                    RestaurantLevel.font = new GameFont(144117284070228484L);
                    Effects.font = new GameFont(144117339904803322L);
                    Assets.normalFont = mainFont = new GameFont(144117374264541678L);
                    Assets.bodyFont = bodyFont = new GameFont(144117357084672485L);
                    Assets.selectedFont = mainFont;
                    Assets.titleFont = mainFont;
                    Assets.smallFont = bodyFont;
                    // Scrolling moves by one line of the normal font.
                    Assets.scrollStep = Assets.normalFont.getHeight();
                    TileMap.load();
                    Hashtable customers = new Hashtable();
                    IoUtil.loadProperties(customers, "/customers.txt");
                    int typeCount = Integer.parseInt((String)customers.get("entries"));
                    ConfigParser.customerProfiles = new int[typeCount][18];
                    // Keys in customers.txt are numbered from 1 ("type1", "basebonus1" and so on).
                    // "entries" gives the count. A missing key reaches Integer.parseInt as null
                    // and throws NumberFormatException. The column order here fixes the index of
                    // each value in customerProfiles.
                    for(int typeIndex = 0; typeIndex < typeCount; typeIndex++) {
                        Party.setTypeLevel((String)customers.get((new StringBuffer()).append("type").append(typeIndex + 1).toString()), typeIndex);
                        ConfigParser.customerProfiles[typeIndex][0] = Integer.parseInt((String)customers.get((new StringBuffer()).append("fastservicemoodbonus").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][1] = Integer.parseInt((String)customers.get((new StringBuffer()).append("cellnoiseimmune").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][2] = Integer.parseInt((String)customers.get((new StringBuffer()).append("basebonus").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][3] = Integer.parseInt((String)customers.get((new StringBuffer()).append("moodbonus").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][4] = Integer.parseInt((String)customers.get((new StringBuffer()).append("dessertmood").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][5] = Integer.parseInt((String)customers.get((new StringBuffer()).append("sitdelay").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][6] = Integer.parseInt((String)customers.get((new StringBuffer()).append("ordertime").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][7] = Integer.parseInt((String)customers.get((new StringBuffer()).append("eattime").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][8] = Integer.parseInt((String)customers.get((new StringBuffer()).append("desserteattime").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][9] = Integer.parseInt((String)customers.get((new StringBuffer()).append("queuemad").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][10] = Integer.parseInt((String)customers.get((new StringBuffer()).append("orderreadyhappy").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][11] = Integer.parseInt((String)customers.get((new StringBuffer()).append("orderreadymad").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][12] = Integer.parseInt((String)customers.get((new StringBuffer()).append("waitfoodhappy").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][13] = Integer.parseInt((String)customers.get((new StringBuffer()).append("waitfoodmad").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][14] = Integer.parseInt((String)customers.get((new StringBuffer()).append("waitdesserthappy").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][15] = Integer.parseInt((String)customers.get((new StringBuffer()).append("waitdessertmad").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][16] = Integer.parseInt((String)customers.get((new StringBuffer()).append("billreadyhappy").append(typeIndex + 1).toString()));
                        ConfigParser.customerProfiles[typeIndex][17] = Integer.parseInt((String)customers.get((new StringBuffer()).append("billreadymad").append(typeIndex + 1).toString()));
                        customers.get("separator");
                    }

                    GameMain.loadAppProperties(false);
                    GameMain.setCanvasSize(((Displayable)GameMain.gameScreen).getWidth(), ((Displayable)GameMain.gameScreen).getHeight());
                    GameMain.loadSaveData();
                    Assets.setMode(0);
                    Assets.normalFont = mainFont;
                    // A localeIndex of -1 means no language has been chosen yet, so the language
                    // menu (4) is shown first.
                    if(Strings.localeIndex == -1)
                        stateChange = 4;
                    else
                        stateChange = 5;
                    break;

                case 5:
                    // Loads the resources named by the string tables, the backdrop sprite and the
                    // soft-key labels, then goes to the sprint note or to the sound question.
                    Strings.readBytesArray(Strings.readIntArray(621609424));
                    backdrop = new Sprite(ResourceLoader.loadResource(33554927));
                    Strings.evict(33554927);
                    Strings.readIntArray(621609423);
                    audioReady = false;
                    CommandBar.okText = Strings.readString(570360298).toCharArray();
                    CommandBar.backText = Strings.readString(570360332).toCharArray();
                    CommandBar.altText = Strings.readString(570360300).toCharArray();
                    ConfigParser.loadScores();
                    if(GameMain.sprintEnabled)
                        stateChange = 56;
                    else
                        stateChange = 6;
                    break;

                case 7:
                // Both answers of the sound question end here, so soundOn decides whether sound is
                // on before the splash starts.
                case 8: // '\b'
                    SoundPlayer.soundEnabled = soundOn;
                    stateChange = 9;
                    break;

                case 9: // '\t'
                    // Each tick adds at most 200 ms, so one long stall cannot skip most of the
                    // slide; after 1500 ms the frame sequence begins.
                    slideProgress += Math.min(delta, 200);
                    if(heldSoft) {
                        stateChange = 12;
                    } else if(slideProgress > 1500) {
                        stateChange = 10;
                    } else {
                        // bounceOffset runs from -250 to 249 in each 500 ms period. Since 62500 is
                        // 250 squared, viewY starts each period at slideCenterY, drops to 0
                        // halfway and comes back. That gives three bounces over 1500 ms.
                        int bounceOffset = slideProgress % 500 - 250;
                        viewY  = slideCenterY * (bounceOffset * bounceOffset) / 62500;
                        // Linear slide from the right edge: with buffer width 240 and slideCenterX
                        // 180, progress 0 gives 240, 750 gives 150 and 1500 gives 60.
                        viewX   = GameMain.bufferWidth - slideCenterX + (slideCenterX * (1500 - slideProgress)) / 1500;
                        currentFrame     = slideFrames[0];
                    }
                    break;

                case 10: // '\n'
                    if(heldSoft) {
                        stateChange = 12;
                    } else {
                        // Each firing of timer 1 advances one frame; after the last of the three
                        // frames the still image of state 11 follows.
                        if(Timers.tickTimer(1, delta))
                            slideProgress++;
                        if(slideProgress < slideFrames.length)
                            currentFrame = slideFrames[slideProgress];
                        else
                            stateChange = 11;
                    }
                    break;

                case 11:
                    if(heldSoft || Timers.tickTimer(1, delta))
                        stateChange = 12;
                    break;

                case 12: // '\f'
                    // Loading ends when GameMain.threads[0] is null. Until then progress is
                    // loadProgress*100/(loadTotal+1), which stays under 100: 185 of 189 gives 97.
                    // Before loadTotal is set it shows 0.
                    if(GameMain.threads[0] == null) {
                        Assets.progress = 100;
                        stateChange = 13;
                    } else
                    {
                        Assets.progress = loadTotal == 0 ? 0 : (loadProgress * 100) / (loadTotal + 1);
                    }
                    break;

                case 13: // '\r'
                    // The wipe runs until timer 1 fires or the skip key is held; slideProgress
                    // counts milliseconds for paint.
                    if(!heldSoft && !Timers.tickTimer(1, delta)) {
                        slideProgress += delta;
                    } else {
                        backdrop = null;
                        stateChange = 14;
                    }
                    break;

                case 14:
                    // Re-enters 14 to show the next story frame when Assets reports state 12.
                    if(menuChoice == 12)
                        stateChange = 14;
                    break;

                case 17:
                    stateChange = 18;
                    break;

                case 27:
                    // Reached only when changeState kept 27, that is in non-demo builds; stops
                    // music and starts play at 100.
                    SoundPlayer.stop();
                    stateChange = 100;
                    break;

                case 28:
                    stateChange = 20;
                    break;

                case 46: // '.'
                    // Hands the URL held in playerName to GameMain.pendingUrl before the exit
                    // state 50.
                    GameMain.pendingUrl = playerName;
                    stateChange = 50;
                    break;

                case 48: // '0'
                    stateChange = 50;
                    break;

                case 49: // '1'
                    stateChange = 50;
                    break;
            }
        }
        if(stateChange != 0)
            changeState(stateChange);
        // The menu object is ticked with this frame's delta after any state change, so a menu
        // built by that change gets its first tick in the same call.
        if(menuData != null) {
            ((int[])tickArgs[0])[0] = delta;
            StateDispatcher.dispatch(0, 3, tickArgs, menuData);
        }
    }

    /**
     * Draws the state's own content first, then Assets and the current menu object on top, in
     * every state including 100 and above.
     */
    public static void paint(Graphics g) {
        if(state >= 100)
            GameState.paintScreen(g);
        else
            switch(state) {
                case 2:
                case 3:
                case 5:
                    ClipStack.resetClip(g);
                    ClipStack.fillScreen(g, 0);
                    g.setColor(0xffffff);
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP: the dots are centred
                    // horizontally with their top at mid-height.
                    g.drawString("...", GameMain.halfWidth, GameMain.bufferHeight / 2, 17);
                    break;

                case 9: // '\t'
                case 10: // '\n'
                case 11:
                    GameMain.firstPaint = true;
                    if(currentFrame != null)
                        currentFrame.draw(g, viewX, viewY);
                    break;

                case 12: // '\f'
                    GameMain.firstPaint = true;
                    backdrop.draw(g, originX, originY);
                    break;

                case 13: // '\r'
                    GameMain.firstPaint = true;
                    g.setColor(0);
                    backdrop.draw(g, originX, originY);
                    // Band thickness grows with time, about height*progress*4/30000 + 1 lines.
                    // With a 200-pixel backdrop it reaches 21 at 750 ms, past the 20-pixel band
                    // spacing, so the image is fully covered from then on.
                    int lineStep = (((backdrop.height() * slideProgress) << 2) / 1000) / 10 / 3 + 1;
                    for(int bandIndex = 0; bandIndex < 10; bandIndex++) {
                        int bandWidth = backdrop.width();
                        // Ten bands start at each tenth of the height and run from viewX across
                        // the backdrop width, in the colour set above.
                        int bandTop = viewY + (backdrop.height() * bandIndex) / 10;
                        for(int line = 0; line < lineStep; line++)
                            g.drawLine(viewX, bandTop + line, viewX + bandWidth, bandTop + line);
                    }
                    break;
            }
        Assets.paint(g);
        if(menuData != null) {
            paintArgs[0] = g;
            StateDispatcher.dispatch(0, 2, paintArgs, menuData);
        }
    }

    /**
     * Needs menuData to hold the current menu. With the main menu on row 2 it stores 18 | 2 << 16
     * = 131090.
     */
    public static void pushState() {
        // low 16 bits hold the state, high 16 bits the selected menu index
        stateStack[stackTop++] = state | (((int[])menuData[1])[3] << 16);
    }

    /**
     * Pushes 65554 = 1 << 16 | 18: the main menu with row 1 highlighted.
     */
    public static void pushMainMenu() {
        stateStack[stackTop++] = 65554;
    }

    /**
     * Adds the main-menu entry, then 65571 = 1 << 16 | 35, the world list on row 1, so two pops
     * lead from the next screen to the world list and then to the main menu.
     */
    public static void pushMainMenuAndWorlds() {
        stateStack[stackTop++] = 65554;
        stateStack[stackTop++] = 65571;
    }

    /**
     * Loads the first story frame and the stage data, advancing loadProgress for the bar in state
     * 12. loadTotal ends as stageIds.length + 179, and the increment before it is undone by the
     * reset. With 10 stage ids the total is 189 and progress is 10 after the stages. Each of five
     * Party.loadZones calls adds (189 - 10) / 5 = 35, reaching 185, and the last line sets 189.
     */
    public static void loadLevel()
    {
        MathUtil.sleep(20L);
        GameState.introShown = false;
        int stageIds[] = Strings.readIntArray(621609425);
        int frameIds[] = Strings.readIntArray(621609421);
        slideFrames = new Sprite[frameIds.length];
        slideFrames[0] = new Sprite(ResourceLoader.loadResource(frameIds[0]));
        loadProgress++;
        loadTotal = stageIds.length + 2;
        loadTotal += 7;
        loadTotal += 170;
        loadProgress = 0;
        Strings.readBytesArray(stageIds);
        loadProgress += stageIds.length;
        int remaining = (loadTotal - loadProgress) / 5;
        for(int partyIndex  = 0; partyIndex < 5; partyIndex++) {
            Party.loadZones(partyIndex);
            loadProgress += remaining;
        }
        Strings.paused = true;
        Strings.paused = false;
        Strings.readString(570360310);
        loadProgress = loadTotal;
    }

    /**
     * Text callback for menu objects. Phase 0 turns the id array in args[0] into labels using the
     * mode in args[1][2]. Special modes fill some rows themselves, and a row left null falls back
     * to its id: a non-negative id is a bundled string, -n is menuLabels[n]. Phase 1 turns the
     * pair in args[5] into title and subtitle the same way, or returns null when there is none;
     * other phases return null.
     */
    public static Object[] resolveMenuText(int objIndex, int phase, Object args[])
    {
        if(phase == 0)
        {
            int labelMode = ((int[])args[1])[2];
            int ids[] = (int[])args[0];
            String labels[] = new String[ids.length];
            for(int elementIndex = 0; elementIndex < labels.length; elementIndex++) {
                String result = null;
                if(labelMode == -1)
                    result = Strings.localeNames[elementIndex];
                else if(labelMode == -5) {
                    // Rows 0 and 1 get an on/off suffix for sound and music; row 2 falls through
                    // to its id.
                    if(elementIndex == 0)
                        result = (new StringBuffer()).append(Strings.readString(570360076)).append(" ").append(SoundPlayer.soundEnabled ? Strings.readString(570360070) : Strings.readString(570360071)).
                            toString();
                    else if(elementIndex == 1)
                        result = (new StringBuffer()).append(Strings.readString(570360085)).append(" ").append(SoundPlayer.musicEnabled ? Strings.readString(570360070) : Strings.readString(570360071)).
                            toString();
                } else if(labelMode == -15) {
                    // Row i shows label 570360120 + i with the state of cheatOn[i], the same
                    // offset the options handler in update uses.
                    result = (new StringBuffer()).append(Strings.readString(elementIndex + 570360120)).append(" ").append(GameState.cheatOn[elementIndex] ? Strings.readString(570360070) : Strings.readString(570360071)).
                        toString();
                } else if(labelMode == -8) {
                    // A world whose first stage has status 3 shows the bundled text 570360144
                    // instead of its name.
                    if(GameState.getLevelStatus(elementIndex, 0) != 3)
                        result = Strings.readString(elementIndex + 570360184);
                    else
                        result = Strings.readString(570360144);
                }
                if(result == null) {
                    int strId = ids[elementIndex];
                    result = strId >= 0 ? Strings.readString(strId) : menuLabels[-strId];
                }
                labels[elementIndex] = result;
            }
            return labels;
        }
        if(phase == 1) {
            int bar[] = (int[])args[5];
            if(bar == null)
                return null;
            int titleId = bar[0];
            int subtitleId = bar[1];
            String titles[] = new String[2];
            titles[0] = titleId >= 0 ? Strings.readString(titleId) : menuLabels[-titleId];
            titles[1] = subtitleId >= 0 ? Strings.readString(subtitleId) : menuLabels[-subtitleId];
            return titles;
        } else
        {
            return null;
        }
    }

    /**
     * Builds the sound menu with the cursor on currentIndex. Row 1 is enabled only when
     * GameMain.enabledFlagD is false; row 2 only when confirmEnabled is set and featureFlags[2] is
     * not.
     */
    private static void showSoundMenu(int checkboxMode, int currentIndex)
    {
        boolean disableSound = GameMain.featureFlags[2];
        int ccBits = KeyTable.toMask(new boolean[] {
            true, !GameMain.enabledFlagD, confirmEnabled && !disableSound
        });
        int strIds[] = {
            570360076, 570360085, 570360086
        };
        int actions[] = {
            ccBits, ccBits, -5, currentIndex
        };
        int bar[] = {
            570360094, 32767
        };
        menuData = StateDispatcher.dispatch(0, 0, new Object[] {
            strIds, actions, bar
        }, null);
    }

    /**
     * Rebuilds the five cheat toggles with the cursor on currentIndex; mode -15 labels each row
     * with its cheatOn value.
     */
    private static void showOptionsMenu(int currentIndex)
    {
        int ids[] = {
            570360120, 570360121, 570360122, 570360123, 570360124
        };
        int actions[] = {
            0xffffff, 0xffffff, -15, currentIndex
        };
        int bar[] = {
            570360119, 32767
        };
        menuData = StateDispatcher.dispatch(0, 0, new Object[] {
            ids, actions, bar
        }, null);
    }
}
