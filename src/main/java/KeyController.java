import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Moves a carrier sprite along planned waypoints toward queued target cells and holds up to two
 * carried items in a first and second slot.
 */
final class KeyController {
    private static int moveSpeed;
    public static int cycleTime;
    // direction the sprites were last laid out for
    private static int drawnDirection;
    private static int direction;
    private static int opimage;
    private static int animTime;
    private static int keyDigit = -1;
    private static int centreKey = 82;
    // positions are fixed-point, shifted left by 10 bits
    private static int keyX;
    private static int keyY;
    private static Cell sourceChair;
    private static Cell destChair;
    private static int fillResponseTime = 1;
    private static int savedCycleTime = 0;
    private static int nextState = 3;
    private static int destX;
    private static int destY;
    // pairs of (x, y) waypoints still to walk
    private static int[] chairList;
    private static int nrChairs;
    private static int oldDestX;
    private static int secondKey;
    private static int firstKey;
    private static int secondAction;
    private static int firstAction;
    private static Cell[] seats;
    private static boolean busy;
    private static int qWritePtr;
    private static int qReadPtr;
    private static boolean keyPressedScreen;
    private static SpriteSequence drawOnion;
    private static SpriteSequence[] drawFruit;
    private static SpriteSequence[] slice1;
    private static SpriteSequence[] slice2;
    private static SpriteSequence[] slice3;
    private static SpriteSequence[] apple;
    private static SpriteSequence fruitOK;
    private static SpriteSequence repeatKey;
    private static SpriteSequence[] drawMelon;

    public static final void initSprites() {
        // Speed is in the same 10-bit fixed point as the position, so it scales with buffer width;
        // a 1700-pixel width gives 1 << 10, one pixel per unit of the update step.
        moveSpeed = (GameMain.bufferWidth << 10) / 1700;
        drawOnion = new SpriteSequence();
        keyDigit = 82;
        TileMap.activateZone(82, 0);
        drawOnion.setGroupFrame(keyDigit, 0);
        drawFruit = new SpriteSequence[2];
        slice1 = new SpriteSequence[2];
        slice2 = new SpriteSequence[2];
        slice3 = new SpriteSequence[2];
        apple = new SpriteSequence[2];
        fruitOK = new SpriteSequence();
        repeatKey = new SpriteSequence();
        drawMelon = new SpriteSequence[2];
        for (int i = 0; i < 2; i++) {
            drawFruit[i] = new SpriteSequence();
            slice1[i] = new SpriteSequence();
            slice2[i] = new SpriteSequence();
            slice3[i] = new SpriteSequence();
            apple[i] = new SpriteSequence();
            drawMelon[i] = new SpriteSequence();
            drawFruit[i].setGroupFrame(84, 0);
            slice1[i].setGroupFrame(87, 0);
            slice2[i].setGroupFrame(86, 0);
            slice3[i].setGroupFrame(90, 0);
            apple[i].setGroupFrame(85, 0);
            drawMelon[i].setGroupFrame(89, 0);
        }
        fruitOK.setGroupFrame(91, 0);
        repeatKey.setGroupFrame(88, 0);
    }

    public static final void resetState(int x, int y) {
        drawnDirection = 4;
        direction = 4;
        opimage = 0;
        animTime = 0;
        // Ring buffer of target cells; an empty slot is null and reading stops when the read
        // pointer equals the write pointer.
        seats = new Cell[20];
        clearQueue();
        busy = false;
        qWritePtr = 0;
        qReadPtr = 0;
        keyPressedScreen = false;
        keyX = x << 10;
        keyY = y << 10;
        sourceChair = null;
        destChair = null;
        destX = -1;
        destY = -1;
        // Room for five (x, y) waypoints; nrChairs is the index of the last pair, so -1 means no
        // waypoints remain.
        chairList = new int[10];
        nrChairs = -1;
        oldDestX = -1;
        secondKey = -1;
        firstKey = -1;
        secondAction = -1;
        firstAction = -1;
        cycleTime = 0;
    }

    public static final void enqueueEvent(Cell obj) {
        // During this dialog step only cells of kind 2 are accepted.
        if (Dialog.getStep() == 570360177 && obj.getKind() != 2) {
            return;
        }
        // One slot stays unused so that a full buffer is never mistaken for an empty one.
        if (qWritePtr + 1 == qReadPtr) {
            return;
        }
        // Wraps to slot 0 only when that slot has been cleared by a finished visit; otherwise the
        // event is dropped.
        if (qWritePtr > seats.length - 1) {
            if (seats[0] != null) {
                return;
            }
            qWritePtr = 0;
        }
        seats[qWritePtr++] = obj;
    }

    public static final void clearQueue() {
        qWritePtr = 0;
        qReadPtr = 0;
        for (int i = 0; i < seats.length; i++) {
            seats[i] = null;
        }
        // Clearing the queue also resets the used-item flags, so both must always be reset
        // together.
        for (int i = 0; i < GameState.usedItems.length; i++) {
            GameState.usedItems[i] = false;
        }
    }

    public static final void pause() {
        keyPressedScreen = true;
    }

    public static final void resume() {
        keyPressedScreen = false;
    }

    public static final void releaseKeys(int keyTypes) {
        consumeKey(keyTypes, 0);
        // Each call frees at most one slot, so calling twice can release both slots when both hold
        // the same action.
        consumeKey(keyTypes, 0);
        consumeKey(keyTypes, 2);
        consumeKey(keyTypes, 2);
        // Only the action-8 items beyond the number of ready orders are dropped, one call each.
        int i = countSpecialKeys(8) - RestaurantLevel.countReadyOrders(6, true);
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                consumeKey(-1, 8);
            }
        }
    }

    public static final int consumeKey(int key, int action) {
        int b = 0;
        // Slot value 10 matches any requested key; -1 as the key matches any slot with the given
        // action. The first slot is checked before the second.
        if (firstKey != -1 && firstAction == action && (key == -1 || key == firstKey || firstKey == 10)) {
            b = firstKey;
            firstKey = -1;
            firstAction = -1;
            // A freed slot changes the carrier pose, so the sprites are laid out again, even for an
            // unchanged direction.
            drawnDirection = -1;
            updateMode();
            return b;
        } else if (secondKey != -1 && secondAction == action && (key == -1 || key == secondKey || secondKey == 10)) {
            b = secondKey;
            secondKey = -1;
            secondAction = -1;
            drawnDirection = -1;
            updateMode();
            return b;
        }
        return -1;
    }

    public static final boolean tryPressKey(int key) {
        return pressKey(key, 4);
    }

    public static final boolean pressKey(int i, int j) {
        if (Dialog.getStep() == 570360180) {
            return false;
        }
        // Presses are refused during these dialog steps, and also when both slots are full.
        if (Dialog.getStep() >= 570360171 && Dialog.getStep() < 570360173) {
            return false;
        }
        if (firstKey < 0) {
            firstKey = i;
            firstAction = j;
            animTime = 0;
            playKeySprites();
            return true;
        } else if (secondKey < 0) {
            secondKey = i;
            secondAction = j;
            animTime = 0;
            playKeySprites();
            return true;
        } else {
            return false;
        }
    }

    public static final int getSpeedLevel() {
        // Compares the pixel row against the two level bands and returns 1, 2 or 3 from top to
        // bottom.
        if ((keyY >> 10) <= RestaurantLevel.queueStartY) {
            return 1;
        } else if ((keyY >> 10) >= RestaurantLevel.lastRowY) {
            return 3;
        } else {
            return 2;
        }
    }

    private static void playKeySprites() {
        // When moving left (direction 1) the two slots use swapped frame offsets, so items appear
        // on the mirrored side.
        int l = 1;
        if (direction == 1) {
            l = 0;
        }
        if (secondAction == 1) {
            drawFruit[0].initSequence((opimage + l), true, animTime);
        } else if (secondAction == 0) {
            slice1[0].initSequence((opimage + l), true, animTime);
        } else if (secondAction == 3) {
            slice2[0].initSequence((opimage + l), true, animTime);
        } else if (secondAction == 5) {
            slice3[0].initSequence((opimage + l), true, animTime);
        } else if (secondAction == 6) {
            apple[0].initSequence((opimage + l), true, animTime);
        } else if (secondAction == 4) {
            // The action-4 sprite is shared by both slots; only its last parameter tells the slots
            // apart.
            fruitOK.initSequence(0, false, 0);
        } else if (secondAction == 7) {
            repeatKey.initSequence((opimage + l), true, animTime);
        } else if (secondAction == 8) {
            drawMelon[0].initSequence((opimage + l), true, animTime);
        }
        int j = 0;
        if (direction == 1) {
            j = 1;
        }
        if (firstAction == 1) {
            drawFruit[1].initSequence((opimage + j), true, animTime);
        } else if (firstAction == 0) {
            slice1[1].initSequence((opimage + j), true, animTime);
        } else if (firstAction == 3) {
            slice2[1].initSequence((opimage + j), true, animTime);
        } else if (firstAction == 5) {
            slice3[1].initSequence((opimage + j), true, animTime);
        } else if (firstAction == 6) {
            apple[1].initSequence((opimage + j), true, animTime);
        } else if (firstAction == 4) {
            fruitOK.initSequence(0, false, 2);
        } else if (firstAction == 7) {
            repeatKey.initSequence((opimage + j), true, animTime);
        } else if (firstAction == 8) {
            drawMelon[1].initSequence((opimage + j), true, animTime);
        }
    }

    /**
     * Reads three values only; centreKey is read separately by readSavedKey, so the read order
     * must match the four writes in writeState.
     */
    public static final void readState(DataInputStream dis) throws IOException {
        fillResponseTime = dis.readInt();
        savedCycleTime = dis.readInt();
        nextState = dis.readInt();
    }

    public static final void readSavedKey(DataInputStream dis) throws IOException {
        centreKey = dis.readInt();
    }

    public static final void writeState(DataOutputStream dos) throws IOException {
        dos.writeInt(fillResponseTime);
        dos.writeInt(savedCycleTime);
        dos.writeInt(nextState);
        dos.writeInt(centreKey);
    }

    public static final void resetDefaults() {
        fillResponseTime = 0;
        savedCycleTime = 12;
        nextState = 1;
    }

    public static final void updateMode() {
        // Skips the re-layout when the direction is unchanged, except for the idle direction 4,
        // which is always re-laid out.
        if (drawnDirection == direction && drawnDirection != 4) {
            return;
        }
        int k = 0;
        animTime = 0;
        switch (direction) {
        case 0:
            k = 1;
            opimage = 2;
            break;

        case 1:
            k = 1;
            animTime = 2;
            opimage = 2;
            break;

        case 2:
            k = 0;
            opimage = 0;
            break;

        case 3:
            k = 2;
            opimage = 4;
            break;

        case 4:
            k = 3;
            opimage = 6;
            break;
        }
        // Frame offset +4, +8 or +12 selects a carrier pose for one item or both; which
        // single-item pose is used depends on the slot and on facing left.
        if (secondKey != -1 && firstKey == -1) {
            if (direction == 1) {
                k += 4;
            } else {
                k += 8;
            }
        } else if (secondKey == -1 && firstKey != -1) {
            if (direction == 1) {
                k += 8;
            } else {
                k += 4;
            }
        } else if (secondKey != -1 && firstKey != -1) {
            k += 12;
        }
        drawOnion.initSequence(k, true, animTime);
        playKeySprites();
        drawnDirection = direction;
    }

    /**
     * Builds waypoints from (i, j) to (k, l): move horizontally to a separator column, then
     * vertically, then horizontally to the target.
     */
    private static final void planPath(int i, int j, int k, int l) {
        if (i == k && j == l) {
            return;
        }
        // The separator column is chosen once per trip; update resets oldDestX to -1 before each
        // new plan.
        if (oldDestX == -1) {
            int i1 = l;
            int j1 = j;
            int k1 = k;
            int l1 = 0;
            int i2 = 1000;
            int k2;
            // When both rows are at or above 56, the target column is used directly and no
            // separator is needed.
            if (j1 <= 56 && i1 <= 56) {
                k2 = k1;
            } else {
                // pick the separator column closest to both the current and the target x
                for (int j2 = 0; j2 < RestaurantLevel.separatorX.length; j2++) {
                    int l2 = RestaurantLevel.separatorX[j2] - (keyX >> 10);
                    if (l2 < 0) {
                        l2 = -l2;
                    }
                    int k3 = RestaurantLevel.separatorX[j2] - k1;
                    if (k3 < 0) {
                        k3 = -k3;
                    }
                    int l3 = l2 + k3;
                    // A separator in the current column is always taken, even if one seen earlier
                    // has a shorter sum.
                    if (l3 < i2 || RestaurantLevel.separatorX[j2] == keyX >> 10) {
                        l1 = j2;
                        i2 = l3;
                    }
                }

                k2 = RestaurantLevel.separatorX[l1];
            }
            oldDestX = k2;
        }
        // Same row: a single horizontal hop to the target finishes the path.
        if (j == l) {
            nrChairs++;
            chairList[nrChairs << 1] = k;
            chairList[(nrChairs << 1) + 1] = l;
            return;
        }
        if (i == oldDestX) {
            nrChairs++;
            chairList[nrChairs << 1] = oldDestX;
            chairList[(nrChairs << 1) + 1] = l;
            // Recursion ends because each step either reaches the target row or arrives at the
            // separator column, which leads to the first branch.
            planPath(oldDestX, l, k, l);
            return;
        } else {
            nrChairs++;
            chairList[nrChairs << 1] = oldDestX;
            chairList[(nrChairs << 1) + 1] = j;
            planPath(oldDestX, j, k, l);
            return;
        }
    }

    public static final int update(int i) {
        // Items of action 7 and 8 are dropped automatically once the level no longer needs them.
        if (!RestaurantLevel.isWaiting() && (secondAction == 7 || firstAction == 7)) {
            consumeKey(-1, 7);
        }
        if (!RestaurantLevel.hasUnserved() && (secondAction == 8 || firstAction == 8)) {
            consumeKey(-1, 8);
        }
        // A new target is taken only when the carrier is idle and not paused.
        if (!busy && !keyPressedScreen) {
            if (qReadPtr == seats.length) {
                qReadPtr = 0;
            }
            Cell obj = null;
            if (qReadPtr != qWritePtr) {
                obj = seats[qReadPtr++];
            }
            if (obj != null) {
                busy = true;
                // Taking the current or the last-visited cell again does not start a new path.
                if (sourceChair != obj && destChair != obj) {
                    if (sourceChair != null) {
                        sourceChair = null;
                    }
                    if (RestaurantLevel.isDragging()) {
                        RestaurantLevel.endSweep();
                        RestaurantLevel.endDrag();
                    }
                    destChair = obj;
                    nrChairs = -1;
                    oldDestX = -1;
                    destX = keyX;
                    // Setting the destination to the current position makes the first update step
                    // pop the first waypoint at once.
                    destY = keyY;
                    // With this flag set, the carrier jumps straight to the cell instead of
                    // walking.
                    if (GameState.keyHeld[GameState.toolOne]) {
                        keyX = destChair.getX() << 10;
                        keyY = destChair.getAnchorY() << 10;
                        destX = keyX;
                        destY = keyY;
                    } else {
                        planPath(keyX >> 10, keyY >> 10, destChair.getX(), destChair.getAnchorY());
                    }
                } else if (sourceChair != null) {
                    // Re-tapping the cell just visited triggers its action again without moving.
                    direction = 4;
                    busy = false;
                    seats[qReadPtr - 1] = null;
                    sourceChair.update();
                }
            }
        }
        if (destChair != null) {
            int j = i;
            // Moves on one axis at a time, horizontal first, clamping so the carrier never
            // overshoots the waypoint.
            if (destX != keyX) {
                int k = 1;
                direction = 0;
                if (keyX > destX) {
                    k = -1;
                    direction = 1;
                }
                // With i as the frame step, for example 2 frames at speed 1024 the carrier moves 2
                // pixels.
                keyX += j * (moveSpeed + cycleTime) * k;
                if ((destX - keyX) * k < 0) {
                    keyX = destX;
                }
            } else if (destY != keyY) {
                int l = 1;
                direction = 2;
                if (keyY > destY) {
                    l = -1;
                    direction = 3;
                }
                keyY += j * (moveSpeed + cycleTime) * l;
                if ((destY - keyY) * l < 0) {
                    keyY = destY;
                }
            }
            // On reaching a waypoint the next pair is popped from the front, shifting the rest
            // down by two.
            if (destX == keyX && destY == keyY && nrChairs >= 0) {
                int i1 = chairList[0];
                int j1 = chairList[1];
                destX = i1 << 10;
                destY = j1 << 10;
                for (int k1 = 2; k1 <= (nrChairs << 1) + 1; k1++) {
                    chairList[k1 - 2] = chairList[k1];
                }

                nrChairs--;
            }
            // Arrival is tested in whole pixels against the target cell; the queue slot is freed
            // so the ring can wrap.
            if (keyX >> 10 == destChair.getX() && keyY >> 10 == destChair.getAnchorY()) {
                nrChairs = -1;
                oldDestX = -1;
                sourceChair = destChair;
                destChair = null;
                direction = 4;
                busy = false;
                seats[qReadPtr - 1] = null;
                sourceChair.update();
            }
            updateMode();
            drawOnion.advance(j);
            if (isKeyInUse(7)) {
                repeatKey.advance(j);
            }
        }
        return 0;
    }

    public static final boolean isKeyPressed(int i, int j) {
        if (secondKey == i && secondAction == j || firstKey == i && firstAction == j) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isKeyInUse(int i) {
        if (secondAction != i && firstAction != i) {
            return false;
        } else {
            return true;
        }
    }

    public static final boolean isFree() {
        if (secondKey == -1 && firstKey == -1) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isSingleKey() {
        if (secondKey != -1 && firstKey != -1) {
            return false;
        } else {
            return true;
        }
    }

    public static final int countSpecialKeys(int i) {
        int j = 0;
        if (secondAction == 8) {
            j++;
        }
        if (firstAction == 8) {
            j++;
        }
        return j;
    }

    private static void drawSecondKey(Graphics g) {
        if (secondKey != -1) {
            if (secondAction == 1) {
                drawFruit[0].paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 0) {
                slice1[0].paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 3) {
                slice2[0].paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 5) {
                slice3[0].paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 6) {
                apple[0].paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 4) {
                fruitOK.paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 7) {
                repeatKey.paint(g, keyX >> 10, keyY >> 10);
            } else if (secondAction == 8) {
                drawMelon[0].paint(g, keyX >> 10, keyY >> 10);
            }
        }
    }

    private static void drawFirstKey(Graphics g) {
        if (firstKey != -1) {
            if (firstAction == 1) {
                drawFruit[1].paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 0) {
                slice1[1].paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 3) {
                slice2[1].paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 5) {
                slice3[1].paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 6) {
                apple[1].paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 4) {
                fruitOK.paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 7) {
                repeatKey.paint(g, keyX >> 10, keyY >> 10);
            } else if (firstAction == 8) {
                drawMelon[1].paint(g, keyX >> 10, keyY >> 10);
            }
        }
    }

    public static final void draw(Graphics g) {
        // Drawing order sets which item overlaps the carrier for each facing; idle draws the
        // carrier first.
        if (drawnDirection == 0) {
            drawSecondKey(g);
            drawOnion.paint(g, keyX >> 10, keyY >> 10);
            drawFirstKey(g);
        } else if (drawnDirection == 1) {
            drawFirstKey(g);
            drawOnion.paint(g, keyX >> 10, keyY >> 10);
            drawSecondKey(g);
        } else if (drawnDirection == 3) {
            drawFirstKey(g);
            drawOnion.paint(g, keyX >> 10, keyY >> 10);
            drawSecondKey(g);
        } else if (drawnDirection == 2) {
            drawSecondKey(g);
            drawOnion.paint(g, keyX >> 10, keyY >> 10);
            drawFirstKey(g);
        } else if (drawnDirection == 4) {
            drawOnion.paint(g, keyX >> 10, keyY >> 10);
            drawSecondKey(g);
            drawFirstKey(g);
        }
    }
}
