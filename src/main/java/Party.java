/*
 * Models one group of restaurant customers as a timed state machine that runs from arrival (state
 * 0) to gone (state 17). setup builds the group's ActorState members and picks sprite groups and
 * idle-trigger tables by kind. update, called each frame with elapsed milliseconds, advances the
 * timers, moves between states through changeState, raises or lowers satisfaction, and animates
 * members sliding between table slots. The paint methods draw a marker at the party's own
 * position, overlays at its table, and a satisfaction gauge. Most limits come from
 * ConfigParser.customerProfiles, using the row that typeLevels gives for the kind. setTableIndex
 * must link a table before any state from 1 on, or serve, notifyParty or the overlay painters,
 * reads it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Also uses x, y, kind, size, rowCodes and orderId from LevelRecord. kind, 0 to 8, indexes
 * typeLevels and picks sprites and members. size is the member count.
 */
final class Party extends LevelRecord {
    /**
     * Marker animation drawn at the party's own x, y. Its sprite group comes from mapType(kind),
     * and its looping sequence is moodSequence.
     */
    private SpriteSequence animation;
    /**
     * One sprite shared by all state effects: sequence 5 on entering 9, 11 and 12, sequence 4 for
     * 14, 8 for 16, and 1 for low mood. State 17 sets it to null.
     */
    SpriteSequence effectSprite;
    /**
     * Current state, 0 to 17. In state 0 the gauge sits at the party's own position; from 1 on the
     * party is tied to its table; 17 ends its active behaviour.
     */
    private int state;
    /**
     * With savedStateTime and savedWaitTime, written by saveState and read back by restoreSaved.
     * States 7, 10, 11, 12 and 13 use this pair to return to the state and timers they
     * interrupted.
     */
    private int savedState;
    private int tableIndex;
    private Cell table;
    /**
     * Milliseconds since the last real state change. States 2, 3, 7, 9, 11, 13, 14, 15 and 16
     * compare it with their exit times, and trigger groups compare it with their minimum state
     * time.
     */
    private int stateTime;
    /**
     * Milliseconds counted toward the current timeout. changeState resets it, and decayOnTimeout
     * resets it each time it costs a point of satisfaction.
     */
    private int waitTime;
    /**
     * Milliseconds since the last mood re-check or trigger firing. resetIdle also clears it.
     */
    private int idleTime;
    /**
     * Time the linked table has spent locked, added up in update; it reaches 500 ms before the
     * party calls the waiter.
     */
    private int lockedTime;
    /**
     * Milliseconds spent in state 6, reset each time state 6 is entered. It is compared with
     * profile column 7, or column 8 in the second phase.
     */
    private int patience;
    private int savedStateTime;
    private int savedWaitTime;
    /**
     * Satisfaction from 0 to 10, starting at 6. It drives the gauge width, the mood sequence, the
     * leaving check in update and the score paid in state 14.
     */
    private int satisfaction;
    /**
     * One of the three moodSequences values. State 0 switches it, and paint draws the effect
     * sprite only while it holds moodSequences[1].
     */
    private int moodSequence;
    /**
     * State whose entry freezes the party, or -1 when no freeze is armed. armFreeze and serve set
     * it to 3.
     */
    private int freezeOnState;
    private boolean vip;
    /**
     * Lets checkTimeout pay its one-time bonus once per state. changeState sets it again on each
     * real state change, except the move into 16.
     */
    private boolean needsCheck;
    private boolean showWarning;
    public boolean showRequest;
    public boolean showAlert;
    /**
     * Set on entering 11. After that, the random kind-8 move into state 11 cannot fire again until
     * setup runs.
     */
    private boolean ordering;
    private boolean dessertOffered;
    /**
     * While true, update returns at once and changeState refuses every move. Only unfreeze clears
     * it.
     */
    private boolean frozen;
    /**
     * Set when the party moves from 6 to 9. From then on state 6 and getTimeLimit use profile
     * column 8 instead of 7.
     */
    private boolean secondPhase;
    /**
     * Set by unfreeze so that states 2, 3 and 6 skip their remaining wait on the next update.
     * Cleared on the next real state change.
     */
    private boolean forceTick;
    public boolean waiterCalled;
    public boolean departed;
    /**
     * Only kind 6 uses this. It is false until upgradeSeat replaces the placeholder member, and
     * isReady reports it.
     */
    private boolean familyDone;
    /**
     * Only gates drawing; update keeps running while paused.
     */
    private boolean paused;
    /**
     * Members in seating order. Each ActorState's state is the slot it is on and lastState is the
     * slot it is heading for.
     */
    private ActorState[] members;
    /**
     * Values passed to Graphics.setColor as RGB, indexed by a member's rowCode, so rowCode must be
     * 0 to 4 for paint.
     */
    private static int[] personColors = new int[]{16310102, 3259905, 21670, 12464574, 16515073};
    /**
     * Profile row per kind, in the name order that setTypeLevel checks. Entries stay 0 until
     * setTypeLevel sets them.
     */
    private static final int[] typeLevels = new int[9];
    /**
     * Nine rows, one per kind, of 22 entries each. Only the entries assigned in the static block
     * are non-zero.
     */
    public static int[][] stateTable = new int[9][22];
    public static int[][] altStateTable = new int[9][22];
    /**
     * Filled in the static block. Index 0 is the content mood, 1 the low mood that shows the
     * effect, and 2 the neutral mood.
     */
    private static int[] moodSequences = new int[3];
    /**
     * Shared by every party. The first paint with paintY at 0 computes it from that party's y, and
     * all later parties put their seat squares at that same height.
     */
    public static int paintY;
    // Per state: groups of four ints (action, min state time, min idle time, layer)
    private int[][] triggers;
    /**
     * Offset into the current state's trigger row, always a multiple of 4.
     */
    private int triggerIndex;
    /**
     * Kind 0 rows for states 4, 5, 6 and 8. The state-4 row holds two groups, action 19 and then
     * action 20.
     */
    private static int[][] triggersCellphone = new int[][]{{19, 5000, 4000, 2000, 20, 4000, 4000, 2000}, {20, 4000, 4000, 2000}, {20, 4000, 4000, 2000}, {20, 4000, 4000, 2000}};
    /**
     * Kind 7 rows for states 5 and 8. State 4 keeps the default row from setup.
     */
    private static int[][] triggersLovebirds = new int[][]{{21, 6000, 4000, 3000}, {21, 6000, 4000, 3000}};
    /**
     * Both family tables are filled in the static block. The full version is swapped in by
     * upgradeSeat.
     */
    private static int[][] triggersFamilyFull;
    private static int[][] triggersFamily;

    /**
     * rowCodes may be null; members are then built with the ActorState constructor that takes no
     * row code.
     */
    public Party(int kind, int size, int[] rowCodes, int orderId) {
        setup(kind, size, rowCodes, orderId);
    }

    /**
     * Copies position, kind, size, row codes and order id from a saved level record.
     */
    public Party(LevelRecord record) {
        setPosition(record.getX(), record.getY());
        setup(record.kind, record.size, record.rowCodes, record.orderId);
    }

    /**
     * Runs for new and reused parties: the members array is only created when null, so a reused
     * party keeps its first array length even if size changes. Every flag and timer that later
     * states test is reset here.
     */
    private Party setup(int kind, int size, int[] rowCodes, int orderId) {
        // Sized by the party size. Kind 6 always fills four slots and kinds 7 and 8 fill two, so
        // size must be at least that large for them.
        if (this.members == null) {
            this.members = new ActorState[size];
        }

        this.size = size;
        this.orderId = orderId;
        this.kind = kind;
        this.satisfaction = 6;
        this.needsCheck = true;
        this.vip = false;
        this.departed = false;
        if (this.animation == null) {
            this.animation = new SpriteSequence();
        }

        if (this.effectSprite == null) {
            this.effectSprite = new SpriteSequence();
        }

        // The effect sprite always uses sprite group 1, whatever the kind.
        this.effectSprite.setGroupZone(1, 0);
        // Holds one slot per state, 0 to 17, so update can index it directly by state. A null slot
        // means that state runs no idle actions.
        this.triggers = new int[18][];
        // Default idle triggers for state 4; kinds 0 and 6 overwrite it below with their own
        // table.
        this.triggers[4] = new int[]{19, 4000, 3000, 2000};
        this.ordering = false;
        this.showRequest = false;
        this.waiterCalled = false;
        this.dessertOffered = false;
        this.triggerIndex = 0;
        this.freezeOnState = -1;
        this.forceTick = false;
        this.secondPhase = false;
        this.paused = false;
        // The VIP flag comes from the customer profile chosen by this kind's type level; VIP
        // parties are not disturbed by wakeNeighbours.
        if (ConfigParser.customerProfiles[typeLevels[this.kind]][1] == 1) {
            this.vip = true;
        }

        int partyKind = this.kind;
        // patience starts at 0 here as well as on entering state 6.
        this.patience = 0;
        // Every party starts with the content mood sequence, whatever its satisfaction.
        this.moodSequence = moodSequences[0];
        // Kind 8 uses the sprite group one above its mapped type; all other kinds use the mapped
        // type itself.
        if (partyKind == 8) {
            this.animation.setGroupZone(this.mapType(partyKind) + 1, 0);
        } else {
            this.animation.setGroupZone(this.mapType(partyKind), 0);
        }

        // Kinds 1 to 5 and 8 keep only the default state-4 row. Kind 7 keeps the default for state
        // 4 but has its own rows for states 5 and 8.
        switch (partyKind) {
            case 0:
                this.triggers[4] = triggersCellphone[0];
                this.triggers[5] = triggersCellphone[1];
                this.triggers[6] = triggersCellphone[2];
                this.triggers[8] = triggersCellphone[3];
                break;
            case 6:
                this.triggers[4] = triggersFamily[0];
                this.triggers[5] = triggersFamily[1];
                this.triggers[6] = triggersFamily[2];
                this.triggers[8] = triggersFamily[3];
                break;
            case 7:
                this.triggers[5] = triggersLovebirds[0];
                this.triggers[8] = triggersLovebirds[1];
        }

        // Kinds 7 and 8 always get exactly two members, with types mapType and mapType + 1,
        // whatever size says.
        if (partyKind != 7 && partyKind != 8) {
            if (partyKind == 6) {
                if (rowCodes == null) {
                    this.members[0] = new ActorState(this, 0, this.mapType(partyKind));
                    this.members[1] = new ActorState(this, 1, this.mapType(partyKind) + 1);
                    this.members[2] = new ActorState(this, 2, this.mapType(partyKind) + 2);
                    // The fourth member of a family has type 20 and no row code. It marks a seat
                    // that upgradeSeat fills later, and the paint and scoring loops skip it.
                    this.members[3] = new ActorState(this, 3, 20);
                    this.familyDone = false;
                } else {
                    this.members[0] = new ActorState(this, 0, this.mapType(partyKind), rowCodes[0]);
                    this.members[1] = new ActorState(this, 1, this.mapType(partyKind) + 1, rowCodes[1]);
                    this.members[2] = new ActorState(this, 2, this.mapType(partyKind) + 2, rowCodes[2]);
                    this.members[3] = new ActorState(this, 3, 20);
                    this.familyDone = false;
                }
            } else {
                // For the other kinds, when rowCodes is not null it must hold at least size
                // entries.
                for (int i = 0; i < this.size; ++i) {
                    if (rowCodes == null) {
                        this.members[i] = new ActorState(this, i, this.mapType(partyKind));
                    } else {
                        this.members[i] = new ActorState(this, i, this.mapType(partyKind), rowCodes[i]);
                    }
                }
            }
        } else if (rowCodes == null) {
            this.members[0] = new ActorState(this, 0, this.mapType(partyKind));
            this.members[1] = new ActorState(this, 1, this.mapType(partyKind) + 1);
        } else {
            this.members[0] = new ActorState(this, 0, this.mapType(partyKind), rowCodes[0]);
            this.members[1] = new ActorState(this, 1, this.mapType(partyKind) + 1, rowCodes[1]);
        }

        // A new object is already in state 0, so this call returns with nothing changed. For a
        // reused party in another state, it resets members, timers and triggerIndex through the
        // state-0 entry, unless the party is frozen.
        this.changeState(0);
        // The mood animation is restarted explicitly, because changeState does not touch it.
        this.animation.setSequenceLooping(this.moodSequence, true);
        return this;
    }

    /**
     * Ends every member's pending move at once: each member's slot becomes its target, it is
     * placed at that slot's draw position, and ready is cleared. The loop covers the whole members
     * array, not just size entries.
     */
    public final void commitTargets() {
        for (int i = 0; i < this.members.length; ++i) {
            this.members[i].state = this.members[i].lastState;
            this.members[i].updateDrawPos(this.members[i].lastState);
            this.members[i].ready = false;
        }

    }

    /**
     * Maps a kind to its base sprite/member type. Kinds 0 to 6 map to 2 to 8, kind 7 to 12 and
     * kind 8 to 14; any other kind gives -1.
     */
    private static int mapType(int t) {
        switch (t) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 7:
                return 12;
            case 8:
                return 14;
            default:
                return -1;
        }
    }

    /**
     * Sets the position where the marker, its effect and the queue gauge are drawn.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getOrderId() {
        return this.orderId;
    }

    /**
     * Caches the table view so later code can use table without another lookup. The index must be
     * valid in RestaurantLevel.tableViews.
     */
    public final void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
        this.table = RestaurantLevel.tableViews[this.tableIndex];
    }

    /**
     * Drops the table link and puts members back on slots 0, 1, 2 and so on in order, with no
     * pending move and a zero draw position.
     */
    public final void reset() {
        this.tableIndex = 0;
        this.table = null;

        for (int i = 0; i < this.members.length; ++i) {
            this.members[i].state = i;
            this.members[i].lastState = this.members[i].state;
            this.members[i].drawX = 0;
            this.members[i].drawY = 0;
        }

    }

    public final int getTableIndex() {
        return this.tableIndex;
    }

    public final Cell getTable() {
        return this.table;
    }

    /**
     * The table's own index, used as the key into the overdue flags and the key controller. It can
     * differ from tableIndex.
     */
    private int tableId() {
        return RestaurantLevel.tableViews[this.tableIndex].getIndex();
    }

    public final int getSeatCount() {
        // In kind 6 the kind-20 placeholder does not count as a seat.
        return this.kind == 6 ? this.size - 1 : this.size;
    }

    /**
     * Returns the slot the kind-20 member sits on, or -1 when there is none or the kind is not 6.
     */
    public final int findSpecialSlot() {
        if (this.kind == 6) {
            for (int v = 0; v < this.size; ++v) {
                if (this.members[v].kind == 20) {
                    return this.members[v].state;
                }
            }
        }

        return -1;
    }

    /**
     * True for every kind except 6, which reports familyDone and so turns true only after
     * upgradeSeat.
     */
    public final boolean isReady() {
        return this.kind == 6 ? this.familyDone : true;
    }

    /**
     * Replaces the kind-6 placeholder with a real fourth member on the same slot. It also swaps
     * in the full-family trigger tables and restarts every member's action for the current state.
     * Only meaningful in kind 6, where members[3] exists.
     */
    public final void upgradeSeat() {
        // findSpecialSlot runs before members[3] is replaced, so it still finds the type-20
        // placeholder and the new member takes its slot. The new type is mapType(6) + 3, that is
        // 11.
        this.members[3] = new ActorState(this, this.findSpecialSlot(), this.mapType(6) + 3);
        this.members[3].updateDrawPos(this.members[3].state);
        this.triggers[4] = triggersFamilyFull[0];
        this.triggers[5] = triggersFamilyFull[1];
        this.triggers[6] = triggersFamilyFull[2];
        this.triggers[8] = triggersFamilyFull[3];
        this.familyDone = true;

        // The null check lets the loop run even when slots beyond the built members are empty.
        for (int v = 0; v < this.size; ++v) {
            if (this.members[v] != null) {
                this.members[v].setAction(this.state, false, 0);
            }
        }

    }

    /**
     * Rotates every member one step around the table. A pending move is first completed, then a
     * new target is set: an even slot above 0 moves down by 2, slot 0 moves to 1, an odd slot
     * below the last moves up by 2, and the last slot moves to slotCount - 2. With 4 slots the
     * cycle is 0 to 1, 1 to 3, 3 to 2 and 2 to 0. update then animates each move.
     */
    public final void advanceSeats() {
        for (int i = 0; i < this.size; ++i) {
            if (this.members[i].isChanged()) {
                this.members[i].state = this.members[i].lastState;
                this.members[i].updateDrawPos(this.members[i].lastState);
            }

            int target;
            if (this.members[i].state % 2 == 0) {
                if (this.members[i].state > 0) {
                    target = this.members[i].state - 2;
                } else {
                    target = 1;
                }
            } else if (this.members[i].state < this.table.getSlotCount() - 1) {
                target = this.members[i].state + 2;
            } else {
                target = this.table.getSlotCount() - 2;
            }

            this.members[i].lastState = target;
        }

        // Calling changeState with -1 leaves the state, timers and members untouched.
        this.changeState(-1);
    }

    /**
     * Unknown names are ignored. value is a row index into ConfigParser.customerProfiles, and it
     * also decides the VIP flag in setup.
     */
    public static void setTypeLevel(String type, int value) {
        if (type.equals("cellphone_addict")) {
            typeLevels[0] = value;
        } else if (type.equals("bookworm")) {
            typeLevels[1] = value;
        } else if (type.equals("jogger")) {
            typeLevels[2] = value;
        } else if (type.equals("business_woman")) {
            typeLevels[3] = value;
        } else if (type.equals("kindly_senior")) {
            typeLevels[4] = value;
        } else if (type.equals("young_lady")) {
            typeLevels[5] = value;
        } else if (type.equals("family")) {
            typeLevels[6] = value;
        } else if (type.equals("lovebirds")) {
            typeLevels[7] = value;
        } else if (type.equals("tourists")) {
            typeLevels[8] = value;
        }
    }

    /**
     * Below 1 the first five zones are built. Steps from 2 to 15 build zone step, and 16 builds
     * zone 1. A step of 1, or 17 and above, does nothing.
     */
    public static void loadZones(int step) {
        if (step < 1) {
            TileMap.activateZone(0, 0);
            TileMap.activateZone(0, 1);
            TileMap.activateZone(0, 2);
            TileMap.activateZone(0, 3);
            TileMap.activateZone(0, 4);
        } else if (step >= 2) {
            if (step < 16) {
                TileMap.activateZone(step, 0);
            } else if (step < 17) {
                TileMap.activateZone(1, 0);
            }
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Returns -1 for a slot outside 0..size-1, so callers need not range-check.
     */
    public final int getSlotState(int slot) {
        return slot < this.size && slot >= 0 ? this.members[slot].state : -1;
    }

    /**
     * Marks every built member as asked to leave. The members act on the flag themselves.
     */
    public final void markAllDirty() {
        for (int i = 0; i < this.size; ++i) {
            if (this.members[i] != null) {
                this.members[i].exitRequested = true;
            }
        }

    }

    /**
     * Passes the same action, immediate flag and layer to every built member. States use their own
     * number as the action, and trigger groups pass their action and layer.
     */
    private void updateMembers(int action, boolean immediate, int layer) {
        for (int i = 0; i < this.size; ++i) {
            if (this.members[i] != null) {
                this.members[i].setAction(action, immediate, layer);
            }
        }

    }

    /**
     * A slot outside 0 to size-1 is ignored. Only the member's draw position changes, not its slot
     * fields.
     */
    public final void setSlot(int slot, int state) {
        if (slot < this.size && slot >= 0) {
            this.members[slot].updateDrawPos(state);
        }

    }

    /**
     * Arms a freeze: the next changeState into state 3 freezes the party until unfreeze.
     */
    public final void armFreeze() {
        this.freezeOnState = 3;
    }

    /**
     * Clears any armed freeze as well. forceTick then lets states 2, 3 and 6 move on at the next
     * update instead of waiting out their timers.
     */
    public final void unfreeze() {
        this.frozen = false;
        this.forceTick = true;
        this.freezeOnState = -1;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Returns to the interrupted state without going through changeState, so the freeze check,
     * member reset, triggerIndex reset and needsCheck reset are all skipped. Members are only
     * given their action for the restored state.
     */
    public final void restoreSaved() {
        this.state = this.savedState;
        this.stateTime = this.savedStateTime;
        this.waitTime = this.savedWaitTime;
        this.updateMembers(this.state, false, -1);
    }

    /**
     * Callers run this before the new state is stored, so it captures the state being left, not
     * the one being entered.
     */
    private void saveState() {
        this.savedState = this.state;
        this.savedStateTime = this.stateTime;
        this.savedWaitTime = this.waitTime;
    }

    public final int getCurrentState() {
        return this.state;
    }

    /**
     * Only stops paint from drawing; timers and state changes continue in update.
     */
    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    /**
     * Returns true in every case except a move into 1 from state 14 or above. Moving to the
     * current state, moving while frozen, or passing -1 changes nothing. On the false return, the
     * members have already been reset and any armed freeze has already been set.
     */
    public final boolean changeState(int newState) {
        if (newState != this.state && !this.frozen) {
            if (newState != -1) {
                // The move that matches freezeOnState freezes the party right after it enters the
                // new state.
                if (this.freezeOnState == newState) {
                    this.frozen = true;
                    this.freezeOnState = -1;
                }

                this.forceTick = false;

                // Each real state change first clears every member's running action, so the
                // actions of the new state start fresh.
                for (int v = 0; v < this.size; ++v) {
                    this.members[v].reset();
                }

                switch (newState) {
                    case 1:
                        if (this.state >= 14) {
                            return false;
                        }
                        break;
                    case 6:
                        this.patience = 0;
                        break;
                    case 7:
                        // The bonus is read from RestaurantLevel.dessertLimits row 1, at the
                        // column GameState.slotCounts gives for the drink station upgrade. update
                        // returns from state 7 after 1000 ms.
                        this.addSatisfaction(RestaurantLevel.dessertLimits[1][GameState.slotCounts[GameState.drinkStationUpgrade]]);
                        this.saveState();
                        break;
                    case 8:
                        this.table.disable();
                        break;
                    case 9:
                        this.dessertOffered = true;
                        // Marks this table as overdue with the value 5. State 9 clears the mark
                        // when it gives up after 10000 ms.
                        RestaurantLevel.overdueFlags[this.tableId()] = 5;
                        this.effectSprite.initSequence(5, false, 0);
                        break;
                    case 10:
                        this.saveState();
                        // Locks the table, and update returns from state 10 once the shared
                        // Cell.hint animation finishes.
                        RestaurantLevel.tableViews[this.tableIndex].lock();
                        this.waiterCalled = true;
                        break;
                    case 11:
                        this.saveState();
                        this.ordering = true;
                        this.effectSprite.initSequence(5, false, 0);
                        break;
                    case 12:
                        this.effectSprite.initSequence(5, false, 0);
                        // Only the first call of the waiter is saved. A later entry into 12, such
                        // as one from state 10, keeps the state saved before the first
                        // interruption.
                        if (!this.waiterCalled) {
                            this.saveState();
                            this.waiterCalled = true;
                        }
                        break;
                    case 14:
                        this.effectSprite.initSequence(4, false, 0);
                        break;
                    case 16:
                        // Leaving from the queue returns here, before the common reset.
                        // triggerIndex, needsCheck and waitTime keep their values, and members get
                        // no new action.
                        this.departed = true;
                        // If this party was the selected order, selection moves to the first ready
                        // one.
                        if (RestaurantLevel.selectedIndex == RestaurantLevel.activeOrders.indexOf(this)) {
                            RestaurantLevel.selectFirstReady();
                        }

                        this.effectSprite.initSequence(8, false, 0);
                        this.state = newState;
                        this.stateTime = 0;
                        return true;
                }

                // Common path for every other state: store the state, restart the trigger walk,
                // allow a new checkTimeout bonus, give members the new action and zero both
                // timers.
                this.state = newState;
                this.triggerIndex = 0;
                this.needsCheck = true;
                this.updateMembers(this.state, false, -1);
                this.stateTime = 0;
                this.waitTime = 0;
            }

            return true;
        }

        return true;
    }

    public final int getPatience() {
        return this.patience;
    }

    /**
     * Returns the profile's column 7 before the dessert offer and column 8 after it. The result
     * depends only on secondPhase and the kind's profile row.
     */
    public final int getTimeLimit(int type) {
        return !this.secondPhase ? ConfigParser.customerProfiles[typeLevels[this.kind]][7] : ConfigParser.customerProfiles[typeLevels[this.kind]][8];
    }

    /**
     * Writes each real member's row code into the table at the member's current slot. The family
     * placeholder is skipped.
     */
    public final void notifyParty() {
        for (int i = 0; i < this.size; ++i) {
            if (this.members[i].kind != 20) {
                RestaurantLevel.tableViews[this.tableIndex].setLevel(this.members[i].state, this.members[i].rowCode);
            }
        }

    }

    /**
     * Caps at 10: 8 plus 5 gives 10. A negative delta is simply added, with no floor at 0.
     */
    public final void addSatisfaction(int delta) {
        if (this.satisfaction + delta <= 10) {
            this.satisfaction += delta;
        } else {
            this.satisfaction += 10 - this.satisfaction;
        }

    }

    /**
     * Floors satisfaction at 0. No loss happens while the happy guests cheat is on or a dialog is
     * open.
     */
    private void reduceSatisfaction(int delta) {
        if (!GameState.cheatOn[GameState.happyGuestsCheat] && !Dialog.active) {
            if (this.satisfaction - delta > 0) {
                this.satisfaction -= delta;
            } else {
                this.satisfaction = 0;
            }

        }
    }

    public final void resetIdle() {
        this.idleTime = 0;
    }

    /**
     * Counts the members whose slot on the table holds their own row code. Each match adds the
     * slot's weight to scoreGain and raises the weight by one, up to 4. With commit false it only
     * counts: no weight, score, dialog or satisfaction changes. It returns matches plus slots at
     * level 5, and 0 when colorBonuses is off.
     */
    public final int serve(boolean commit) {
        int scoreGain = 0;
        int matched = 0;
        int blankSeats = 0;
        Cell c = RestaurantLevel.tableViews[this.tableIndex];
        if (RestaurantLevel.colorBonuses) {
            for (int i = 0; i < this.size; ++i) {
                int s = this.members[i].state;
                int weight;
                if (c.getLevel(s) == this.members[i].rowCode && this.members[i].kind != 20) {
                    weight = c.getWeight(s);
                    scoreGain += weight;
                    // A slot at weight 2 adds 2 to the gain and becomes 3. A slot at 4 adds 4 and
                    // stays at 4.
                    ++weight;
                    if (weight > 4) {
                        weight = 4;
                    }

                    if (commit) {
                        c.setWeight(s, weight);
                    }

                    ++matched;
                } else if (c.getLevel(s) == 5) {
                    ++blankSeats;
                }
            }
        }

        if (commit && scoreGain > 0) {
            Effects.applyMove(0, c.getX(), c.getY(), scoreGain);
            // When the dialog accepts this step, the party freezes on its next move into state 3.
            if (Dialog.advance(570360171)) {
                this.freezeOnState = 3;
            }

            // Satisfaction rises by one per matched member, capped at 10 by addSatisfaction.
            this.addSatisfaction(matched);
        }

        return matched + blankSeats;
    }

    /**
     * Only states 4, 5, 8 and 9 have a limit, from profile columns 10, 12, 16 and 14. If the check
     * runs while waitTime is still within the limit, the column-0 bonus is paid once for the
     * state. Once the limit has passed, the bonus is lost until the next state change.
     */
    public final void checkTimeout() {
        int tl = -1;
        switch (this.state) {
            case 4:
                tl = ConfigParser.customerProfiles[typeLevels[this.kind]][10];
                break;
            case 5:
                tl = ConfigParser.customerProfiles[typeLevels[this.kind]][12];
                break;
            case 8:
                tl = ConfigParser.customerProfiles[typeLevels[this.kind]][16];
                break;
            case 9:
                tl = ConfigParser.customerProfiles[typeLevels[this.kind]][14];
        }

        if (tl != -1 && this.waitTime <= tl && this.needsCheck) {
            this.addSatisfaction(ConfigParser.customerProfiles[typeLevels[this.kind]][0]);
            this.needsCheck = false;
        } else if (tl != -1 && this.waitTime > tl) {
            this.needsCheck = false;
        }

    }

    /**
     * Each full tl milliseconds of waiting costs one point and restarts the count. A 3000 ms limit
     * reached at waitTime 3000 takes satisfaction from 6 to 5 and sets waitTime to 0. It also
     * cancels the checkTimeout bonus for this state.
     */
    private void decayOnTimeout(int tl) {
        if (this.waitTime >= tl) {
            this.waitTime = 0;
            this.needsCheck = false;
            this.reduceSatisfaction(1);
        }

    }

    public final void update(int dt) {
        // While frozen, no timer advances, so frozen time never counts toward any limit.
        if (this.frozen) {
            return;
        }

        this.stateTime += dt;
        this.idleTime += dt;
        this.waitTime += dt;
        // A locked table counts toward lockedTime, and after 500 ms the party asks for the waiter
        // (state 12). lockedTime is not reset in this code.
        if (this.table != null && this.state != 17 && this.state >= 2 && this.state != 12 && this.table.isLocked()) {
            this.lockedTime += dt;
            if (this.lockedTime >= 500 && this.state != 15 && this.state != 17) {
                this.changeState(12);
            }
        }

        // The effect sprite can be null from state 17 on, so it is only advanced when present.
        if (this.effectSprite != null && !this.effectSprite.isFinished()) {
            this.effectSprite.advance(dt);
        }

        // Per update, a kind-8 party in state 6 at an unlocked table enters state 11 only when
        // randomRange returns 0. ordering then keeps this from firing again.
        if (MathUtil.randomRange(0, 100) == 0 && this.kind == 8 && !this.ordering && this.state == 6 && !this.table.isLocked()) {
            this.changeState(11);
        }

        // Kind 6 can enter state 10 from 6 this way. Entering 10 sets waiterCalled, so this fires
        // at most once until setup runs again.
        if (MathUtil.randomRange(0, 100) == 0 && this.kind == 6 && this.state == 6 && this.state != 9 && !this.waiterCalled) {
            this.changeState(10);
        }

        switch (this.state) {
            case 0:
                // The queue timeout is profile column 9; a long wait lowers satisfaction, which
                // also feeds the mood checks below.
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][9]);
                // The mood animation follows satisfaction and is re-checked every 2000 ms. Above 5
                // it uses sequence 0, 4 to 5 sequence 2, and 3 or less alternates between sequences
                // 1 and 2. Only sequence 1 plays the looping effect.
                if (this.satisfaction >= 4 && this.satisfaction <= 5 && this.idleTime >= 2000) {
                    this.idleTime = 0;
                    this.moodSequence = moodSequences[2];
                    GameState.resetAndRefresh(this.effectSprite);
                    this.animation.setSequenceLooping(this.moodSequence, true);
                } else if (this.satisfaction <= 3 && this.idleTime >= 2000) {
                    this.idleTime = 0;
                    if (this.moodSequence == moodSequences[1]) {
                        this.moodSequence = moodSequences[2];
                        GameState.resetAndRefresh(this.effectSprite);
                    } else {
                        this.moodSequence = moodSequences[1];
                        this.effectSprite.initSequence(1, true, 0);
                    }

                    this.animation.setSequenceLooping(this.moodSequence, true);
                } else if (this.satisfaction > 5 && this.idleTime >= 2000) {
                    this.idleTime = 0;
                    this.moodSequence = moodSequences[0];
                    GameState.resetAndRefresh(this.effectSprite);
                    this.animation.setSequenceLooping(this.moodSequence, true);
                }

                this.animation.advance(dt);
                break;
            case 1:
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][9]);
                // State 1 resets the effect sprite on every update, so no effect runs on from the
                // queue.
                GameState.resetAndRefresh(this.effectSprite);
                break;
            case 2:
                // forceTick set by unfreeze skips the remaining wait.
                if (this.stateTime <= ConfigParser.customerProfiles[typeLevels[this.kind]][5] && !this.forceTick) {
                    break;
                }

                Dialog.advance(570360158);
                Dialog.advance(570360174);
                // An armed freeze takes effect here: entering 3 freezes the party until unfreeze,
                // and the forceTick that unfreeze sets lets state 3 move on to 4 at the next
                // update.
                this.changeState(3);
                break;
            case 3:
                // The stay in state 3 lasts profile column 6 milliseconds.
                if (this.stateTime <= ConfigParser.customerProfiles[typeLevels[this.kind]][6] && !this.forceTick) {
                    break;
                }

                Dialog.advance(570360159);
                this.changeState(4);
                break;
            case 4:
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][11]);
                break;
            case 5:
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][13]);
                break;
            case 6:
                // At this dialog step the whole update returns early, so patience stops, and the
                // leaving check and member animation are skipped too.
                if (Dialog.getStep() == 570360178) {
                    return;
                }

                this.patience += dt;
                if (!this.secondPhase) {
                    // The first phase waits for profile column 7 milliseconds of patience, unless
                    // forceTick cuts it short.
                    if (this.patience <= ConfigParser.customerProfiles[typeLevels[this.kind]][7] && !this.forceTick) {
                        break;
                    }

                    // The dessert offer needs satisfaction of at least profile column 4, no
                    // earlier offer, no active dialog step, desserts enabled and an unlocked
                    // table. Otherwise the party moves on to state 8.
                    if (this.satisfaction >= ConfigParser.customerProfiles[typeLevels[this.kind]][4] && !this.dessertOffered && Dialog.getStep() == 0 && RestaurantLevel.dessertsEnabled && !RestaurantLevel.tableViews[this.tableIndex].isLocked()) {
                        this.secondPhase = true;
                        this.changeState(9);
                    } else {
                        this.changeState(8);
                        Dialog.advance(570360165);
                    }
                } else if (this.patience > ConfigParser.customerProfiles[typeLevels[this.kind]][8] || this.forceTick) {
                    this.changeState(8);
                }
                break;
            case 7:
                // After 1000 ms the party returns to the state that state 7 interrupted.
                if (this.stateTime > 1000) {
                    this.restoreSaved();
                }

                break;
            case 8:
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][17]);
                break;
            case 9:
                this.decayOnTimeout(ConfigParser.customerProfiles[typeLevels[this.kind]][15]);
                if (this.effectSprite.isFinished()) {
                    this.showAlert = true;
                }

                // After 10000 ms without service the offer lapses: the alert is hidden, the
                // overdue mark is cleared, and the party moves to 8.
                if (this.stateTime > 10000) {
                    this.showAlert = false;
                    RestaurantLevel.clearOverdue(this.tableId());
                    Dialog.advance(570360165);
                    this.changeState(8);
                }
                break;
            case 10:
                // Cell.hint is shared and is advanced here only while this party is in state 10.
                Cell.hint.advance(dt);
                if (Cell.hint.isFinished()) {
                    this.restoreSaved();
                }
                break;
            case 11:
                this.decayOnTimeout(4000);
                if (this.effectSprite.isFinished()) {
                    this.showWarning = true;
                }

                // After 8000 ms the key is handed over for this table, the controller resumes, and
                // the interrupted state is restored.
                if (this.stateTime > 8000) {
                    KeyController.handOver(this.tableId(), 4);
                    KeyController.resume();
                    this.showWarning = false;
                    this.restoreSaved();
                }
                break;
            case 12:
                if (this.effectSprite.isFinished()) {
                    this.showRequest = true;
                }

                // State 12 has no exit of its own here; it only costs one point per 4000 ms until
                // other code changes the state.
                this.decayOnTimeout(4000);
                break;
            case 13:
                this.showWarning = false;
                // Runs across several updates with the shared flags. After 300 ms it asks for
                // blanking; once blankDrawn is set while blanking is on, it clears blanking; and
                // once stateTime is past 1000 ms with blankDrawn set, it resets both flags, hands
                // over the key, adds 3 and restores the interrupted state.
                if (!RestaurantLevel.blanking && !RestaurantLevel.blankDrawn && this.stateTime > 300) {
                    RestaurantLevel.blanking = true;
                } else if (RestaurantLevel.blankDrawn && RestaurantLevel.blanking) {
                    RestaurantLevel.blanking = false;
                } else if (RestaurantLevel.blankDrawn && this.stateTime > 1000) {
                    RestaurantLevel.blanking = false;
                    RestaurantLevel.blankDrawn = false;
                    KeyController.handOver(this.tableId(), 4);
                    KeyController.resume();
                    this.addSatisfaction(3);
                    this.restoreSaved();
                }
                break;
            case 14:
                if (this.stateTime > 1200) {
                    GameState.resetAndRefresh(this.effectSprite);
                    Cell c = RestaurantLevel.tableViews[this.tableIndex];
                    // Score is profile column 2 per member plus column 3 per satisfaction point.
                    // Columns of 10 and 5, with 2 members at satisfaction 8, give 20 + 40 = 60.
                    int sc = ConfigParser.customerProfiles[typeLevels[this.kind]][2] * this.size + ConfigParser.customerProfiles[typeLevels[this.kind]][3] * this.satisfaction;
                    Effects.addScoreAndShow(sc, c.getX(), c.getY());
                    if (KeyController.isCarrying(this.tableId(), 4)) {
                        KeyController.resume();
                    }

                    this.changeState(17);
                }
                break;
            case 15:
                if (this.stateTime > 500) {
                    // After 500 ms the table is freed, the order is removed and the key is handed
                    // back, before the party ends in 17.
                    Cell c = RestaurantLevel.tableViews[this.tableIndex];
                    Effects.triggerMove(8, c.getX(), c.getY());
                    this.table.enable();
                    RestaurantLevel.removeOrder(this);
                    KeyController.handOver(this.tableId(), 4);
                    if (KeyController.isCarrying(this.tableId(), 4)) {
                        KeyController.resume();
                    }

                    this.changeState(17);
                }
                break;
            case 16:
                this.effectSprite.advance(dt);
                // The party waits out the full leaving effect and then triggers effect 8 20 pixels
                // above its position. The table is enabled only when one was linked, since a party
                // leaving from the queue may have none.
                if (this.stateTime > this.effectSprite.getTotalLength()) {
                    Effects.triggerMove(8, this.x, this.y - 20);
                    RestaurantLevel.removeOrder(this);
                    if (this.table != null) {
                        this.table.enable();
                    }

                    this.changeState(17);
                }
                break;
            case 17:
                // State 17 runs this on every update. It keeps the effect sprite gone and all
                // three indicators hidden.
                this.effectSprite = null;
                this.showRequest = false;
                this.showAlert = false;
                this.showWarning = false;
                break;
            default:
                break;
        }

        // At zero satisfaction the party leaves, unless it is already paying, leaving or gone.
        if (this.satisfaction <= 0 && this.state != 15 && this.state != 14 && this.state != 16 && this.state != 17) {
            // Only state 0 takes this branch: the party walks out from the queue (16), and the
            // selection is cleared if its table index is the selected one.
            if (this.state != 8 && this.state == 0) {
                this.changeState(16);
                if (this.table != null && this.tableIndex == GameState.selectedIndex) {
                    GameState.selectedIndex = -1;
                }

                return;
            }

            if (this.state == 1) {
                GameState.selectedIndex = -1;
            }

            // From any other state the party leaves through state 15. State 1 also clears the
            // selection. Both branches return early, so members are not animated on this update.
            this.changeState(15);
            return;
        }

        for (int i = 0; i < this.size; ++i) {
            ActorState member = this.members[i];
            if (member.secondAnim != null) {
                member.secondAnim.advance(dt);
            }

            if (member.mainAnim != null) {
                member.mainAnim.advance(dt);
            }

            member.moveTime += dt;
            // A busy member runs its action until the timer passes its duration and is then reset.
            if (member.busy) {
                member.timer += dt;
                if (member.timer > member.duration) {
                    member.reset();
                }
            } else if (member.pendingAction == 1) {
                member.looping = false;
                if (member.state != member.lastState) {
                    // Same parity: slide vertically; otherwise walk across horizontally
                    if (member.state % 2 != 0 && member.lastState % 2 != 0 || member.state % 2 == 0 && member.lastState % 2 == 0) {
                        int fromY = member.getFrameY(member.state);
                        int toY = member.getFrameY(member.lastState);
                        // The slide is linear over 500 ms of moveTime. From y 10 to 30 at 250 ms
                        // gives 20.
                        member.drawY = fromY + member.moveTime * (toY - fromY) / 500;
                        member.ready = false;
                        member.looping = false;
                    } else {
                        int fromX = member.getFrameX(member.state);
                        int toX = member.getFrameX(member.lastState);
                        // ready and looping drive paintOverlays. ready is true only when walking
                        // to the right, and looping makes the walker draw itself while the party
                        // is in state 1.
                        int direction = fromX > toX ? -1 : 1;
                        member.looping = true;
                        if (direction == 1) {
                            member.ready = true;
                        } else {
                            member.ready = false;
                        }

                        // Only drawX changes on a walk; drawY keeps its last value until the snap
                        // below.
                        member.drawX = fromX + member.moveTime * (toX - fromX) / 500;
                    }
                }

                // At 500 ms or with no move pending, the member snaps to its target and moveTime
                // restarts for the next move.
                if (member.state == member.lastState || member.moveTime >= 500) {
                    member.state = member.lastState;
                    member.updateDrawPos(member.lastState);
                    member.moveTime = 0;
                    member.ready = true;
                }

                // The move action is issued again on every update while the move is pending.
                member.setAction(1, false, -1);
            }

            // triggerIndex walks through the current state's groups, wraps to 0 at the end and
            // starts at 0 in each new state.
            // Firing one also resets idleTime, so the next group must wait its own idle time
            // again. The check runs once per member, and any free member can fire it for the whole
            // party.
            if (this.triggers[this.state] != null) {
                // Cellphone state 4, for example: once stateTime reaches 5000 and idleTime 4000,
                // action 19 fires and triggerIndex becomes 4. After another 4000 ms idle, action
                // 20 fires and the index wraps to 0. With the idle minimums in the shown tables,
                // the reset of idleTime keeps a second group from firing on the same update.
                for (int t = this.triggerIndex; t < this.triggers[this.state].length; t += 4) {
                    if (this.stateTime >= this.triggers[this.state][t + 1] && this.idleTime >= this.triggers[this.state][t + 2] && !this.members[i].busy) {
                        this.updateMembers(this.triggers[this.state][t], true, this.triggers[this.state][t + 3]);
                        this.triggerIndex += 4;
                        if (this.triggerIndex >= this.triggers[this.state].length) {
                            this.triggerIndex = 0;
                        }

                        this.idleTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Returns the member heading for slot, or -1 when none is.
     */
    private int indexOfMember(int slot) {
        for (int i = 0; i < this.size; ++i) {
            if (this.members[i].lastState == slot) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Nothing is drawn while paused. In state 16 only the leaving effect is drawn, with no marker,
     * seat squares or gauge.
     */
    public final void paint(Graphics g) {
        if (!this.paused) {
            if (this.state != 16) {
                this.animation.paint(g, this.x, this.y);
                int seatY;
                if (paintY == 0) {
                    // The seat squares start 34 pixels above y, and that height is kept in paintY
                    // for all parties.
                    seatY = this.y - 23 - 12 + 1;
                    paintY = seatY;
                } else {
                    seatY = paintY;
                }

                // Squares are 4 by 4 pixels, filled in the member's colour and outlined in black,
                // two per row at a 6-pixel pitch. With x at 50, the first row sits at x 44 and 50.
                int seatX = this.x - 7 + 1;

                for (int j = 0; j < this.size; ++j) {
                    if (this.members[j].kind != 20) {
                        g.setColor(personColors[this.members[j].rowCode]);
                        g.fillRect(seatX, seatY, 4, 4);
                        g.setColor(0);
                        g.drawRect(seatX, seatY, 4, 4);
                        seatX += 6;
                        if ((j + 1) % 2 == 0) {
                            seatY += 6;
                            seatX = this.x - 7 + 1;
                        }
                    }
                }
            }

            if (this.state == 16) {
                this.effectSprite.paint(g, this.x, this.y);
            } else if (this.moodSequence == moodSequences[1]) {
                this.effectSprite.paint(g, this.x, this.y - 23 + 2);
            }

            this.paintGauge(g);
        }
    }

    /**
     * Draws a bar 4 pixels high and fills its inner 2 pixels in proportion to satisfaction. In
     * state 0 the bar is 18 wide at the party's position, so satisfaction 6 fills (18 - 2) * 6 /
     * 10 = 9 pixels. From state 1 on, except 16, the bar spans the table's total width just above
     * its bottom edge.
     */
    private void paintGauge(Graphics g) {
        int barX;
        int barY;
        int barW;
        if (this.state == 0) {
            barX = this.x - 9;
            barY = this.y;
            barW = 18;
        } else {
            if (this.state < 1 || this.state == 16) {
                return;
            }

            barX = RestaurantLevel.tableViews[this.tableIndex].getX() - (Cell.getTotalWidth() >> 1);
            barY = RestaurantLevel.tableViews[this.tableIndex].getAnchorY() + RestaurantLevel.tableViews[this.tableIndex].getHeight() - 4;
            barW = Cell.getTotalWidth();
        }

        g.setColor(3750038);
        g.fillRect(barX, barY, barW, 4);
        int fillW = (barW - 2) * this.satisfaction / 10;
        g.setColor(15580484);
        g.fillRect(barX + 1, barY + 1, fillW, 2);
    }

    public final void paintOverlays(Graphics g) {
        if (this.state != 0) {
            // Walks the table slots and draws the member headed for each slot, so drawing order
            // follows target slots. The placeholder and finished members are skipped.
            for (int i = 0; i < RestaurantLevel.tableViews[this.tableIndex].getSlotCount(); ++i) {
                int index = this.indexOfMember(i);
                if (index != -1) {
                    ActorState member = this.members[index];
                    if (member.kind != 20 && !member.finished) {
                        int clipHeight = 0;
                        // While a member is changing slots and ready, drawing is clipped to a band
                        // 20 pixels high just above the table anchor. Afterwards the clip is reset
                        // from y 0 to the height saved before.
                        if (member.isChanged() && member.ready) {
                            clipHeight = g.getClipHeight();
                            g.setClip(0, member.owner.table.getAnchorY() - 20, g.getClipWidth(), 20);
                        }

                        if (member.secondAnim != null) {
                            member.secondAnim.paint(g, member.drawX, member.drawY);
                        }

                        if (member.mainAnim != null) {
                            member.mainAnim.paint(g, member.drawX, member.drawY);
                        }

                        if (member.owner.state == 1 && !member.ready && member.looping) {
                            member.draw(g);
                        }

                        if (member.isChanged() && member.ready) {
                            g.setClip(0, 0, g.getClipWidth(), clipHeight);
                        }
                    }
                }
            }
        }

        // Apart from the usual case of a running effect at state 1 or above, states 9, 11 and 12
        // draw the effect even after it has finished, so its last frame stays on show.
        if (this.effectSprite != null && !this.effectSprite.isFinished() && this.state > 0 || this.state == 11 || this.state == 9 || this.state == 12) {
            this.effectSprite.paint(g, RestaurantLevel.tableViews[this.tableIndex].getX(), RestaurantLevel.tableViews[this.tableIndex].getY());
        }

        if (this.showWarning) {
            // Each indicator is drawn above the table at its own height: the warning 22 pixels up,
            // the alert 30 and the request 25.
            RestaurantLevel.auxSpriteC.paint(g, RestaurantLevel.tableViews[this.tableIndex].getX(), RestaurantLevel.tableViews[this.tableIndex].getY() - 22);
        }

        if (this.showAlert) {
            RestaurantLevel.auxSpriteA.paint(g, RestaurantLevel.tableViews[this.tableIndex].getX(), RestaurantLevel.tableViews[this.tableIndex].getY() - 30);
        }

        if (this.showRequest) {
            RestaurantLevel.auxSpriteB.paint(g, RestaurantLevel.tableViews[this.tableIndex].getX(), RestaurantLevel.tableViews[this.tableIndex].getY() - 25);
        }

        this.paintGauge(g);
    }

    /**
     * Draws every member in target-slot order; unlike paintOverlays, this includes the placeholder
     * and does not check the state.
     */
    public final void paintMembers(Graphics g) {
        for (int i = 0; i < RestaurantLevel.tableViews[this.tableIndex].getSlotCount(); ++i) {
            int index = this.indexOfMember(i);
            if (index != -1) {
                this.members[index].draw(g);
            }
        }

    }

    /**
     * Disturbs the occupants of the tables to the left and right of the caller's table. Each one
     * not paying, not leaving and not VIP loses 2 satisfaction, subject to reduceSatisfaction's
     * cheat and dialog checks, and plays action 19 at once. trigger is not read, and caller must
     * have a linked table.
     */
    static void wakeNeighbours(Party caller, int trigger) {
        int neighbourIndex;
        if ((neighbourIndex = caller.table.getLeft()) != -1 && RestaurantLevel.tableViews[neighbourIndex] != null) {
            Party left = RestaurantLevel.tableViews[neighbourIndex].getOccupant();
            if (left != null && left.state != 15 && left.state != 14 && !left.vip) {
                left.reduceSatisfaction(2);
                left.updateMembers(19, true, -1);
            }
        }

        if ((neighbourIndex = caller.table.getRight()) != -1 && RestaurantLevel.tableViews[neighbourIndex] != null) {
            Party right = RestaurantLevel.tableViews[neighbourIndex].getOccupant();
            if (right != null && right.state != 15 && right.state != 14 && !right.vip) {
                right.reduceSatisfaction(2);
                right.updateMembers(19, true, -1);
            }
        }

    }

    static {
        // The full family has the same two groups as the partial one, except that action 22 needs
        // 10000 ms in state and 7000 ms idle instead of 4000 and 4000, so it plays less often once
        // the fourth member has joined.
        triggersFamilyFull = new int[][]{{19, 5000, 4000, 2000, 22, 10000, 7000, 2000}, {22, 10000, 7000, 2000}, {22, 10000, 7000, 2000}, {22, 10000, 7000, 2000}};
        triggersFamily = new int[][]{{19, 5000, 4000, 2000, 22, 4000, 4000, 2000}, {22, 4000, 4000, 2000}, {22, 4000, 4000, 2000}, {22, 4000, 4000, 2000}};
        // The rows differ mainly at entry 5: 10 for kind 1, 11 for kind 2, 12 for kind 4 and 4 for
        // kind 3, while the other kinds keep 0. Kind 6 also sets entry 12.
        stateTable[0][2] = 0;
        stateTable[0][1] = 0;
        stateTable[0][3] = 1;
        stateTable[0][4] = 4;
        stateTable[0][5] = 0;
        stateTable[0][6] = 2;
        stateTable[0][7] = 3;
        stateTable[0][9] = 4;
        stateTable[0][8] = 4;
        stateTable[0][14] = 8;
        stateTable[0][15] = 7;
        stateTable[0][19] = 6;
        stateTable[1][2] = 0;
        stateTable[1][1] = 0;
        stateTable[1][3] = 1;
        stateTable[1][4] = 4;
        stateTable[1][5] = 10;
        stateTable[1][6] = 2;
        stateTable[1][7] = 3;
        stateTable[1][9] = 4;
        stateTable[1][8] = 4;
        stateTable[1][14] = 8;
        stateTable[1][15] = 7;
        stateTable[1][19] = 6;
        stateTable[2][2] = 0;
        stateTable[2][1] = 0;
        stateTable[2][3] = 1;
        stateTable[2][4] = 4;
        stateTable[2][5] = 11;
        stateTable[2][6] = 2;
        stateTable[2][7] = 3;
        stateTable[2][9] = 4;
        stateTable[2][8] = 4;
        stateTable[2][14] = 8;
        stateTable[2][15] = 7;
        stateTable[2][19] = 6;
        stateTable[3][2] = 0;
        stateTable[3][1] = 0;
        stateTable[3][3] = 1;
        stateTable[3][4] = 4;
        stateTable[3][5] = 4;
        stateTable[3][6] = 2;
        stateTable[3][7] = 3;
        stateTable[3][9] = 4;
        stateTable[3][8] = 4;
        stateTable[3][14] = 8;
        stateTable[3][15] = 7;
        stateTable[3][19] = 6;
        stateTable[4][2] = 0;
        stateTable[4][1] = 0;
        stateTable[4][3] = 1;
        stateTable[4][4] = 4;
        stateTable[4][5] = 12;
        stateTable[4][6] = 2;
        stateTable[4][7] = 3;
        stateTable[4][9] = 4;
        stateTable[4][8] = 4;
        stateTable[4][14] = 8;
        stateTable[4][15] = 7;
        stateTable[4][19] = 6;
        stateTable[5][2] = 0;
        stateTable[5][1] = 0;
        stateTable[5][3] = 1;
        stateTable[5][4] = 4;
        stateTable[5][5] = 0;
        stateTable[5][6] = 2;
        stateTable[5][7] = 3;
        stateTable[5][9] = 4;
        stateTable[5][8] = 4;
        stateTable[5][14] = 8;
        stateTable[5][15] = 7;
        stateTable[5][19] = 6;
        stateTable[6][2] = 0;
        stateTable[6][1] = 0;
        stateTable[6][3] = 1;
        stateTable[6][4] = 4;
        stateTable[6][5] = 0;
        stateTable[6][6] = 2;
        stateTable[6][7] = 3;
        stateTable[6][9] = 4;
        stateTable[6][8] = 4;
        stateTable[6][12] = 4;
        stateTable[6][14] = 8;
        stateTable[6][15] = 7;
        stateTable[6][19] = 6;
        stateTable[7][2] = 0;
        stateTable[7][1] = 0;
        stateTable[7][3] = 1;
        stateTable[7][4] = 4;
        stateTable[7][5] = 0;
        stateTable[7][6] = 2;
        stateTable[7][7] = 3;
        stateTable[7][9] = 4;
        stateTable[7][8] = 4;
        stateTable[7][14] = 8;
        stateTable[7][15] = 7;
        stateTable[7][19] = 6;
        stateTable[8][2] = 0;
        stateTable[8][1] = 0;
        stateTable[8][3] = 1;
        stateTable[8][4] = 4;
        stateTable[8][5] = 0;
        stateTable[8][6] = 2;
        stateTable[8][7] = 3;
        stateTable[8][9] = 4;
        stateTable[8][8] = 4;
        altStateTable[8][11] = 0;
        stateTable[8][14] = 8;
        stateTable[8][15] = 7;
        stateTable[8][19] = 6;
        // Most entries are one higher than in stateTable. Entry 3 and entry 15 drop to 0, every
        // kind sets entry 12 to 5, and kinds 1, 2 and 4 set entry 5 to 2.
        altStateTable[0][2] = 0;
        altStateTable[0][1] = 0;
        altStateTable[0][3] = 0;
        altStateTable[0][4] = 5;
        altStateTable[0][5] = 0;
        altStateTable[0][6] = 3;
        altStateTable[0][7] = 4;
        altStateTable[0][9] = 5;
        altStateTable[0][8] = 5;
        altStateTable[0][12] = 5;
        altStateTable[0][14] = 9;
        altStateTable[0][15] = 0;
        altStateTable[0][19] = 7;
        altStateTable[1][2] = 0;
        altStateTable[1][1] = 0;
        altStateTable[1][3] = 0;
        altStateTable[1][4] = 5;
        altStateTable[1][5] = 2;
        altStateTable[1][6] = 3;
        altStateTable[1][7] = 4;
        altStateTable[1][9] = 5;
        altStateTable[1][8] = 5;
        altStateTable[1][12] = 5;
        altStateTable[1][14] = 9;
        altStateTable[1][15] = 0;
        altStateTable[1][19] = 7;
        altStateTable[2][2] = 0;
        altStateTable[2][1] = 0;
        altStateTable[2][3] = 0;
        altStateTable[2][4] = 5;
        altStateTable[2][5] = 2;
        altStateTable[2][6] = 3;
        altStateTable[2][7] = 4;
        altStateTable[2][9] = 5;
        altStateTable[2][8] = 5;
        altStateTable[2][12] = 5;
        altStateTable[2][14] = 9;
        altStateTable[2][15] = 0;
        altStateTable[2][19] = 7;
        altStateTable[3][2] = 0;
        altStateTable[3][1] = 0;
        altStateTable[3][3] = 0;
        altStateTable[3][4] = 5;
        altStateTable[3][5] = 0;
        altStateTable[3][6] = 3;
        altStateTable[3][7] = 4;
        altStateTable[3][9] = 5;
        altStateTable[3][8] = 5;
        altStateTable[3][12] = 5;
        altStateTable[3][14] = 9;
        altStateTable[3][15] = 0;
        altStateTable[3][19] = 7;
        altStateTable[4][2] = 0;
        altStateTable[4][1] = 0;
        altStateTable[4][3] = 0;
        altStateTable[4][4] = 5;
        altStateTable[4][5] = 2;
        altStateTable[4][6] = 3;
        altStateTable[4][7] = 4;
        altStateTable[4][9] = 5;
        altStateTable[4][8] = 5;
        altStateTable[4][12] = 5;
        altStateTable[4][14] = 9;
        altStateTable[4][15] = 0;
        altStateTable[4][19] = 7;
        altStateTable[5][2] = 0;
        altStateTable[5][1] = 0;
        altStateTable[5][3] = 0;
        altStateTable[5][4] = 5;
        altStateTable[5][5] = 0;
        altStateTable[5][6] = 3;
        altStateTable[5][7] = 4;
        altStateTable[5][9] = 5;
        altStateTable[5][8] = 5;
        altStateTable[5][12] = 5;
        altStateTable[5][14] = 9;
        altStateTable[5][15] = 0;
        altStateTable[5][19] = 7;
        altStateTable[6][2] = 0;
        altStateTable[6][1] = 0;
        altStateTable[6][3] = 0;
        altStateTable[6][4] = 5;
        altStateTable[6][5] = 0;
        altStateTable[6][6] = 3;
        altStateTable[6][7] = 4;
        altStateTable[6][9] = 5;
        altStateTable[6][8] = 5;
        altStateTable[6][12] = 5;
        altStateTable[6][14] = 9;
        altStateTable[6][15] = 0;
        altStateTable[6][19] = 7;
        altStateTable[7][2] = 0;
        altStateTable[7][1] = 0;
        altStateTable[7][3] = 0;
        altStateTable[7][4] = 5;
        altStateTable[7][5] = 0;
        altStateTable[7][6] = 3;
        altStateTable[7][7] = 4;
        altStateTable[7][9] = 5;
        altStateTable[7][8] = 5;
        altStateTable[7][12] = 5;
        altStateTable[7][14] = 9;
        altStateTable[7][15] = 0;
        altStateTable[7][19] = 7;
        altStateTable[8][2] = 0;
        altStateTable[8][1] = 0;
        altStateTable[8][3] = 0;
        altStateTable[8][4] = 5;
        altStateTable[8][5] = 0;
        altStateTable[8][6] = 3;
        altStateTable[8][7] = 4;
        altStateTable[8][9] = 5;
        altStateTable[8][8] = 5;
        altStateTable[8][11] = 6;
        altStateTable[8][12] = 5;
        altStateTable[8][14] = 9;
        altStateTable[8][15] = 0;
        altStateTable[8][19] = 7;
        // These values are sequence indices for the party animation, and moodSequence always holds
        // one of them.
        moodSequences[0] = 10;
        moodSequences[1] = 11;
        moodSequences[2] = 12;
    }
}
