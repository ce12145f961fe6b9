/*
 * Walks a carrier sprite between restaurant cells and tracks the two items it holds. enqueueTarget
 * puts cells into a 20-slot ring buffer. Each frame, update(dt) takes the next cell, has planPath
 * build horizontal and vertical waypoints, and moves the 10-bit fixed-point position along them.
 * On arrival it calls the cell's update(). pickUp and handOver fill and empty two slots, each a
 * table key plus an item code, and updatePose picks the carrier and item sequences from the
 * direction and the filled slots. initSprites must run before any pose or draw call, and
 * resetState before enqueueTarget or update, because resetState allocates the queue.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class KeyController {
    /**
     * Fixed-point pixels per dt unit, set in initSprites; for a buffer width of 340 it is
     * 340*1024/1700 = 204, about 0.2 pixels.
     */
    private static int moveSpeed;
    /**
     * Added to moveSpeed on every step; resetState sets it back to 0.
     */
    public static int speedBonus;
    // direction the sprites were last laid out for
    private static int drawnDirection;
    /**
     * 0 means x is increasing, 1 x decreasing, 2 y increasing, 3 y decreasing and 4 standing
     * still, as update assigns them.
     */
    private static int direction;
    /**
     * Base sequence index for the item sprites, chosen per direction in updatePose;
     * playItemSprites adds 0 or 1 to it for each slot.
     */
    private static int itemSequence;
    private static int transform;
    private static int waiterGroup = -1;
    /**
     * Read and written only by readSavedKey and writeState in this class.
     */
    private static int savedKey = 82;
    // positions are fixed-point, shifted left by 10 bits
    private static int waiterX;
    private static int waiterY;
    /**
     * Cell reached most recently; if it is queued again, update fires its update() without
     * walking.
     */
    private static Cell lastCell;
    /**
     * Cell being walked to; it stays non-null from dequeue until arrival.
     */
    private static Cell targetCell;
    /**
     * Together with the next two fields, saved by writeState; the initial values (1, 0, 3) differ
     * from those resetDefaults sets.
     */
    private static int fillResponseTime = 1;
    private static int savedCycleTime = 0;
    private static int nextState = 3;
    /**
     * Current waypoint in fixed point; update sets it to the carrier's own position at the start
     * of a trip, so the first movement step pops the first waypoint.
     */
    private static int destX;
    private static int destY;
    // pairs of (x, y) waypoints still to walk
    private static int[] waypoints;
    private static int lastWaypoint;
    /**
     * Separator column x in pixels for the current trip; -1 means none is chosen yet.
     */
    private static int turnX;
    /**
     * A table value of -1 marks an empty slot; handOver also treats a value of 10 as matching any
     * key.
     */
    private static int secondTable;
    private static int firstTable;
    private static int secondItem;
    private static int firstItem;
    /**
     * Ring buffer of targets; the read and write pointers are equal when it is empty, and update
     * nulls each slot as its target is reached.
     */
    private static Cell[] targetQueue;
    /**
     * Set on dequeue and cleared on arrival, so only one target is handled at a time.
     */
    private static boolean busy;
    private static int qWritePtr;
    private static int qReadPtr;
    /**
     * Only stops dequeuing; walking toward an already chosen target goes on.
     */
    private static boolean paused;
    private static SpriteSequence waiterSprite;
    private static SpriteSequence[] foodSprites;
    private static SpriteSequence[] orderSprites;
    private static SpriteSequence[] dirtyDishSprites;
    private static SpriteSequence[] dessertSprites;
    private static SpriteSequence[] drinkSprites;
    private static SpriteSequence cameraSprite;
    private static SpriteSequence mopSprite;
    private static SpriteSequence[] babyChairSprites;

    /**
     * Each item kind gets two sprites: index 0 draws the second slot and index 1 the first, while
     * the camera and mop share one sprite for both slots.
     */
    public static final void initSprites() {
        moveSpeed = (GameMain.bufferWidth << 10) / 1700;
        waiterSprite = new SpriteSequence();
        waiterGroup = 82;
        // The zone is activated before the carrier sprite is bound to it.
        TileMap.activateZone(82, 0);
        waiterSprite.setGroupZone(waiterGroup, 0);
        foodSprites = new SpriteSequence[2];
        orderSprites = new SpriteSequence[2];
        dirtyDishSprites = new SpriteSequence[2];
        dessertSprites = new SpriteSequence[2];
        drinkSprites = new SpriteSequence[2];
        cameraSprite = new SpriteSequence();
        mopSprite = new SpriteSequence();
        babyChairSprites = new SpriteSequence[2];
        for (int i = 0; i < 2; i++) {
            foodSprites[i] = new SpriteSequence();
            orderSprites[i] = new SpriteSequence();
            dirtyDishSprites[i] = new SpriteSequence();
            dessertSprites[i] = new SpriteSequence();
            drinkSprites[i] = new SpriteSequence();
            babyChairSprites[i] = new SpriteSequence();
            foodSprites[i].setGroupZone(84, 0);
            orderSprites[i].setGroupZone(87, 0);
            dirtyDishSprites[i].setGroupZone(86, 0);
            dessertSprites[i].setGroupZone(90, 0);
            drinkSprites[i].setGroupZone(85, 0);
            babyChairSprites[i].setGroupZone(89, 0);
        }
        cameraSprite.setGroupZone(91, 0);
        mopSprite.setGroupZone(88, 0);
    }

    /**
     * Direction and drawnDirection both start at 4; updatePose never skips the idle pose, so the
     * first call still lays out the sprites.
     */
    public static final void resetState(int x, int y) {
        drawnDirection = 4;
        direction = 4;
        itemSequence = 0;
        transform = 0;
        targetQueue = new Cell[20];
        // Also clears every GameState.usedItems flag.
        clearQueue();
        busy = false;
        qWritePtr = 0;
        qReadPtr = 0;
        paused = false;
        waiterX = x << 10;
        waiterY = y << 10;
        lastCell = null;
        targetCell = null;
        destX = -1;
        destY = -1;
        // Room for five (x, y) waypoints; lastWaypoint is the index of the last pair, so -1 means
        // no waypoints remain.
        waypoints = new int[10];
        lastWaypoint = -1;
        turnX = -1;
        secondTable = -1;
        firstTable = -1;
        secondItem = -1;
        firstItem = -1;
        speedBonus = 0;
    }

    public static final void enqueueTarget(Cell cell) {
        // While Dialog is at this step, only cells whose getKind() is 2 are accepted.
        if (Dialog.getStep() == 570360177 && cell.getKind() != 2) {
            return;
        }
        // Write pointer right behind the read pointer means the buffer is full, so the cell is
        // dropped.
        if (qWritePtr + 1 == qReadPtr) {
            return;
        }
        // The pointer wraps to 0 only once slot 0 has been nulled on arrival; for example, after
        // 20 writes with slot 0 still holding a cell, the new cell is dropped.
        if (qWritePtr > targetQueue.length - 1) {
            if (targetQueue[0] != null) {
                return;
            }
            qWritePtr = 0;
        }
        targetQueue[qWritePtr++] = cell;
    }

    /**
     * Needs targetQueue to be allocated, which resetState does first.
     */
    public static final void clearQueue() {
        qWritePtr = 0;
        qReadPtr = 0;
        for (int i = 0; i < targetQueue.length; i++) {
            targetQueue[i] = null;
        }
        for (int i = 0; i < GameState.usedItems.length; i++) {
            GameState.usedItems[i] = false;
        }
    }

    public static final void pause() {
        paused = true;
    }

    public static final void resume() {
        paused = false;
    }

    /**
     * Each handOver call frees at most one slot, so each item code is tried twice to empty both
     * slots.
     */
    public static final void dropItemsFor(int keyTypes) {
        handOver(keyTypes, 0);
        handOver(keyTypes, 0);
        handOver(keyTypes, 2);
        handOver(keyTypes, 2);
        // Only the baby chairs (action 8) beyond the families still without one are dropped, one
        // call each.
        int excess = countBabyChairs(8) - RestaurantLevel.countFamiliesWithoutChair(6, true);
        // For example, carrying 2 chairs with one family still lacking a chair gives an excess of
        // 1, so one handOver(-1, 8) runs.
        if (excess > 0) {
            for (int j = 0; j < excess; j++) {
                handOver(-1, 8);
            }
        }
    }

    /**
     * Checks the first slot before the second. A key of -1 matches any table, and a slot whose
     * table is 10 matches any key. Returns the freed slot's table value, or -1 if no slot held the
     * given item code for that key.
     */
    public static final int handOver(int key, int action) {
        int taken = 0;
        if (firstTable != -1 && firstItem == action && (key == -1 || key == firstTable || firstTable == 10)) {
            taken = firstTable;
            firstTable = -1;
            firstItem = -1;
            // A freed slot changes the carrier pose, so the sprites are laid out again, even for an
            // unchanged direction.
            drawnDirection = -1;
            updatePose();
            return taken;
        } else if (secondTable != -1 && secondItem == action && (key == -1 || key == secondTable || secondTable == 10)) {
            taken = secondTable;
            secondTable = -1;
            secondItem = -1;
            drawnDirection = -1;
            updatePose();
            return taken;
        }
        return -1;
    }

    /**
     * The camera is item code 4.
     */
    public static final boolean pickUpCamera(int key) {
        return pickUp(key, 4);
    }

    /**
     * Refused during some Dialog steps. Otherwise the first slot is filled before the second, and
     * false is returned when both are taken. Only the item sprites restart here; the carrier pose
     * is left as it was.
     */
    public static final boolean pickUp(int key, int action) {
        if (Dialog.getStep() == 570360180) {
            return false;
        }
        if (Dialog.getStep() >= 570360171 && Dialog.getStep() < 570360173) {
            return false;
        }
        if (firstTable < 0) {
            firstTable = key;
            firstItem = action;
            transform = 0;
            playItemSprites();
            return true;
        } else if (secondTable < 0) {
            secondTable = key;
            secondItem = action;
            transform = 0;
            playItemSprites();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the pixel y with RestaurantLevel rows; for example, y at or above lastRowY gives 3
     * unless it is also at or below firstRowMidY, which is checked first and gives 1.
     */
    public static final int getDrawLayer() {
        if ((waiterY >> 10) <= RestaurantLevel.firstRowMidY) {
            return 1;
        } else if ((waiterY >> 10) >= RestaurantLevel.lastRowY) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * The two slots swap sequence offsets when direction is 1; with itemSequence 2, direction 0
     * gives the second slot 3 and the first 2, and direction 1 gives 2 and 3.
     */
    private static void playItemSprites() {
        int secondOffset = 1;
        if (direction == 1) {
            secondOffset = 0;
        }
        if (secondItem == 1) {
            foodSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 0) {
            orderSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 3) {
            dirtyDishSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 5) {
            dessertSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 6) {
            drinkSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 4) {
            // The camera plays fixed sequence 0 without looping, with transform 0 for the second
            // slot and 2 for the first.
            cameraSprite.initSequence(0, false, 0);
        } else if (secondItem == 7) {
            mopSprite.initSequence((itemSequence + secondOffset), true, transform);
        } else if (secondItem == 8) {
            babyChairSprites[0].initSequence((itemSequence + secondOffset), true, transform);
        }
        int firstOffset = 0;
        if (direction == 1) {
            firstOffset = 1;
        }
        if (firstItem == 1) {
            foodSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 0) {
            orderSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 3) {
            dirtyDishSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 5) {
            dessertSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 6) {
            drinkSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 4) {
            cameraSprite.initSequence(0, false, 2);
        } else if (firstItem == 7) {
            mopSprite.initSequence((itemSequence + firstOffset), true, transform);
        } else if (firstItem == 8) {
            babyChairSprites[1].initSequence((itemSequence + firstOffset), true, transform);
        }
    }

    /**
     * Reads three values only; savedKey is read separately by readSavedKey, so the read order
     * must match the four writes in writeState.
     */
    public static final void readState(DataInputStream dis) throws IOException {
        fillResponseTime = dis.readInt();
        savedCycleTime = dis.readInt();
        nextState = dis.readInt();
    }

    /**
     * Called after readState to read the fourth int that writeState writes.
     */
    public static final void readSavedKey(DataInputStream dis) throws IOException {
        savedKey = dis.readInt();
    }

    /**
     * Writes four ints in this order; a loader must call readState and then readSavedKey.
     */
    public static final void writeState(DataOutputStream dos) throws IOException {
        dos.writeInt(fillResponseTime);
        dos.writeInt(savedCycleTime);
        dos.writeInt(nextState);
        dos.writeInt(savedKey);
    }

    /**
     * Leaves savedKey unchanged.
     */
    public static final void resetDefaults() {
        fillResponseTime = 0;
        savedCycleTime = 12;
        nextState = 1;
    }

    public static final void updatePose() {
        // The pose is rebuilt only when the direction changed, or always while idle (4); handOver
        // sets drawnDirection to -1 to force a rebuild.
        if (drawnDirection == direction && drawnDirection != 4) {
            return;
        }
        int pose = 0;
        transform = 0;
        switch (direction) {
        case 0:
            pose = 1;
            itemSequence = 2;
            break;

        case 1:
            pose = 1;
            transform = 2;
            itemSequence = 2;
            break;

        case 2:
            pose = 0;
            itemSequence = 0;
            break;

        case 3:
            pose = 2;
            itemSequence = 4;
            break;

        case 4:
            pose = 3;
            itemSequence = 6;
            break;
        }
        // Adds 4, 8 or 12 for the filled slots, and the 4 and 8 swap when facing direction 1. For
        // example, moving in direction 2 with only the first slot filled gives pose 0 + 4 = 4;
        // direction 1 with the first slot gives 1 + 8 = 9 with transform 2.
        if (secondTable != -1 && firstTable == -1) {
            if (direction == 1) {
                pose += 4;
            } else {
                pose += 8;
            }
        } else if (secondTable == -1 && firstTable != -1) {
            if (direction == 1) {
                pose += 8;
            } else {
                pose += 4;
            }
        } else if (secondTable != -1 && firstTable != -1) {
            pose += 12;
        }
        waiterSprite.initSequence(pose, true, transform);
        playItemSprites();
        // Recording the direction is what lets later calls skip an unchanged pose.
        drawnDirection = direction;
    }

    /**
     * Builds waypoints from (fromX, fromY) to (toX, toY): move horizontally to a separator column,
     * then vertically, then horizontally to the target.
     */
    private static final void planPath(int fromX, int fromY, int toX, int toY) {
        // At most three waypoints are added: turn column at the start row, turn column at the
        // target row, then the target, which fits the five-pair buffer.
        if (fromX == toX && fromY == toY) {
            return;
        }
        // The separator column is chosen once per trip; update resets turnX to -1 before each
        // new plan.
        if (turnX == -1) {
            int best = 0;
            int bestSum = 1000;
            int column;
            // When both rows are at y 56 or less, the turn column is the target x itself, so the
            // path goes sideways at the start row and then straight to the target.
            if (fromY <= 56 && toY <= 56) {
                column = toX;
            } else {
                // pick the separator column closest to both the current and the target x
                for (int s = 0; s < RestaurantLevel.separatorX.length; s++) {
                    // Distance is measured from the carrier's current x, not fromX; the two are
                    // the same on the first call of a trip.
                    int fromDist = RestaurantLevel.separatorX[s] - (waiterX >> 10);
                    if (fromDist < 0) {
                        fromDist = -fromDist;
                    }
                    int toDist = RestaurantLevel.separatorX[s] - toX;
                    if (toDist < 0) {
                        toDist = -toDist;
                    }
                    int sum = fromDist + toDist;
                    // A column with a strictly smaller sum wins, and so does a column equal to the
                    // carrier's x whatever its sum. For example, from x 10 to x 80 with separators
                    // 40 and 120, the sums are 70 and 150, so 40 is chosen.
                    if (sum < bestSum || RestaurantLevel.separatorX[s] == waiterX >> 10) {
                        best = s;
                        bestSum = sum;
                    }
                }

                column = RestaurantLevel.separatorX[best];
            }
            turnX = column;
        }
        // Same row: the target is appended directly and the path ends.
        if (fromY == toY) {
            lastWaypoint++;
            waypoints[lastWaypoint << 1] = toX;
            waypoints[(lastWaypoint << 1) + 1] = toY;
            return;
        }
        // Already at the turn column: go along it to the target row, and the recursive call adds
        // the last leg. For example, from (10,100) to (80,150) with turnX 40 the waypoints are
        // (40,100), (40,150), (80,150).
        if (fromX == turnX) {
            lastWaypoint++;
            waypoints[lastWaypoint << 1] = turnX;
            waypoints[(lastWaypoint << 1) + 1] = toY;
            planPath(turnX, toY, toX, toY);
            return;
        } else {
            lastWaypoint++;
            waypoints[lastWaypoint << 1] = turnX;
            waypoints[(lastWaypoint << 1) + 1] = fromY;
            planPath(turnX, fromY, toX, toY);
            return;
        }
    }

    public static final int update(int dt) {
        // The mop (7) is dropped once no table is locked, and the baby chair (8) once nothing is
        // unserved.
        if (!RestaurantLevel.hasLockedTable() && (secondItem == 7 || firstItem == 7)) {
            handOver(-1, 7);
        }
        if (!RestaurantLevel.hasUnserved() && (secondItem == 8 || firstItem == 8)) {
            handOver(-1, 8);
        }
        if (!busy && !paused) {
            // The read pointer wraps after the last of the 20 slots.
            if (qReadPtr == targetQueue.length) {
                qReadPtr = 0;
            }
            Cell next = null;
            if (qReadPtr != qWritePtr) {
                next = targetQueue[qReadPtr++];
            }
            if (next != null) {
                busy = true;
                // A new cell: any drag or sweep in progress is ended, and the path is rebuilt from
                // the current position.
                if (lastCell != next && targetCell != next) {
                    if (lastCell != null) {
                        lastCell = null;
                    }
                    if (RestaurantLevel.isDragging()) {
                        RestaurantLevel.endSweep();
                        RestaurantLevel.endDrag();
                    }
                    targetCell = next;
                    lastWaypoint = -1;
                    turnX = -1;
                    destX = waiterX;
                    destY = waiterY;
                    // With the teleport cheat, the position jumps to the target, and the arrival
                    // check below fires in this same frame.
                    if (GameState.cheatOn[GameState.teleportCheat]) {
                        waiterX = targetCell.getX() << 10;
                        waiterY = targetCell.getAnchorY() << 10;
                        destX = waiterX;
                        destY = waiterY;
                    } else {
                        planPath(waiterX >> 10, waiterY >> 10, targetCell.getX(), targetCell.getAnchorY());
                    }
                } else if (lastCell != null) {
                    direction = 4;
                    busy = false;
                    targetQueue[qReadPtr - 1] = null;
                    lastCell.update();
                }
            }
        }
        if (targetCell != null) {
            // X is settled before y, so each leg is walked one axis at a time.
            if (destX != waiterX) {
                int sign = 1;
                direction = 0;
                if (waiterX > destX) {
                    sign = -1;
                    direction = 1;
                }
                // With dt as the frame step, for example 2 frames at speed 1024 the carrier moves 2
                // pixels.
                waiterX += dt * (moveSpeed + speedBonus) * sign;
                // The product is negative only after passing the waypoint, and then the position
                // is clamped to it.
                if ((destX - waiterX) * sign < 0) {
                    waiterX = destX;
                }
            } else if (destY != waiterY) {
                int sign = 1;
                direction = 2;
                if (waiterY > destY) {
                    sign = -1;
                    direction = 3;
                }
                waiterY += dt * (moveSpeed + speedBonus) * sign;
                if ((destY - waiterY) * sign < 0) {
                    waiterY = destY;
                }
            }
            // At a waypoint the first pair is popped and the rest shift down two places; with
            // lastWaypoint 2, indices 2 to 5 move to 0 to 3 and lastWaypoint becomes 1.
            if (destX == waiterX && destY == waiterY && lastWaypoint >= 0) {
                destX = waypoints[0] << 10;
                destY = waypoints[1] << 10;
                for (int k = 2; k <= (lastWaypoint << 1) + 1; k++) {
                    waypoints[k - 2] = waypoints[k];
                }

                lastWaypoint--;
            }
            // Arrival compares whole pixels, so a position within the target's pixel counts as
            // reached. The slot is nulled so enqueueTarget can wrap onto it.
            if (waiterX >> 10 == targetCell.getX() && waiterY >> 10 == targetCell.getAnchorY()) {
                lastWaypoint = -1;
                turnX = -1;
                lastCell = targetCell;
                targetCell = null;
                direction = 4;
                busy = false;
                targetQueue[qReadPtr - 1] = null;
                lastCell.update();
            }
            // Called every frame while walking; it does work only when the direction changed or
            // the carrier is idle.
            updatePose();
            waiterSprite.advance(dt);
            // The mop is the one carried item animated here; the other item sprites are not
            // advanced by this method.
            if (isCarryingItem(7)) {
                mopSprite.advance(dt);
            }
        }
        return 0;
    }

    public static final boolean isCarrying(int key, int action) {
        // True only if one slot holds both this table key and this item code.
        if (secondTable == key && secondItem == action || firstTable == key && firstItem == action) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches either slot's item code for any table; an empty slot holds -1, so passing -1 is true
     * whenever a slot is empty.
     */
    public static final boolean isCarryingItem(int action) {
        if (secondItem != action && firstItem != action) {
            return false;
        } else {
            return true;
        }
    }

    public static final boolean handsEmpty() {
        if (secondTable == -1 && firstTable == -1) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean hasFreeHand() {
        if (secondTable != -1 && firstTable != -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Result is 0, 1 or 2 depending on how many slots hold item code 8; the argument does not
     * affect it.
     */
    public static final int countBabyChairs(int i) {
        int count = 0;
        if (secondItem == 8) {
            count++;
        }
        if (firstItem == 8) {
            count++;
        }
        return count;
    }

    /**
     * All item sprites are painted at the carrier's pixel position; their offsets come from the
     * sprite sequences.
     */
    private static void drawSecondItem(Graphics g) {
        if (secondTable != -1) {
            if (secondItem == 1) {
                foodSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 0) {
                orderSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 3) {
                dirtyDishSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 5) {
                dessertSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 6) {
                drinkSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 4) {
                cameraSprite.paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 7) {
                mopSprite.paint(g, waiterX >> 10, waiterY >> 10);
            } else if (secondItem == 8) {
                babyChairSprites[0].paint(g, waiterX >> 10, waiterY >> 10);
            }
        }
    }

    private static void drawFirstItem(Graphics g) {
        if (firstTable != -1) {
            if (firstItem == 1) {
                foodSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 0) {
                orderSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 3) {
                dirtyDishSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 5) {
                dessertSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 6) {
                drinkSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 4) {
                cameraSprite.paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 7) {
                mopSprite.paint(g, waiterX >> 10, waiterY >> 10);
            } else if (firstItem == 8) {
                babyChairSprites[1].paint(g, waiterX >> 10, waiterY >> 10);
            }
        }
    }

    /**
     * For directions 0 and 2 the second slot is drawn behind the carrier and the first in front; 1
     * and 3 reverse that. Idle (4) paints the carrier first and both items over it.
     */
    public static final void draw(Graphics g) {
        if (drawnDirection == 0) {
            drawSecondItem(g);
            waiterSprite.paint(g, waiterX >> 10, waiterY >> 10);
            drawFirstItem(g);
        } else if (drawnDirection == 1) {
            drawFirstItem(g);
            waiterSprite.paint(g, waiterX >> 10, waiterY >> 10);
            drawSecondItem(g);
        } else if (drawnDirection == 3) {
            drawFirstItem(g);
            waiterSprite.paint(g, waiterX >> 10, waiterY >> 10);
            drawSecondItem(g);
        } else if (drawnDirection == 2) {
            drawSecondItem(g);
            waiterSprite.paint(g, waiterX >> 10, waiterY >> 10);
            drawFirstItem(g);
        } else if (drawnDirection == 4) {
            waiterSprite.paint(g, waiterX >> 10, waiterY >> 10);
            drawSecondItem(g);
            drawFirstItem(g);
        }
    }
}
