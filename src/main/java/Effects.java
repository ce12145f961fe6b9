/*
 * Keeps all scoring and bottom-panel HUD state in static fields: the score, the move combo, up to
 * six floating score popups, six rolling score digits and a gauge. Call initSprites first, because
 * reset reads frame sizes from the sprites and moves the gauge fill; reset also allocates the
 * popup and digit arrays, so it must run before any scoring call. applyMove, triggerMove and
 * addScoreAndShow change the score, queue a popup, split the score into digits and update the
 * meter. update then animates those values over time, and paint draws them. GameState.mode picks
 * how the gauge behaves: mode 0 maps the score against two per-level thresholds, and mode 1 steps
 * through threshold tables.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Gameplay effects and UI helpers that manage HUD widgets and score presentation.
 */
final class Effects {
    /**
     * Base points for each move type, multiplied in applyMove; setBonusPenalty overwrites entry 8
     * with a negative value.
     */
    private static int[] points = {100, 20, 30, 40, 50, 100, 80, 30, -100};
    public static int score = 0;
    /**
     * Combo multiplier for repeated non-zero, non-8 move types, kept between 1 and 6.
     */
    private static int combo = 1;
    /**
     * -1 matches no move type, so the first scored move always starts its combo at 1.
     */
    private static int lastMove = -1;
    /**
     * Two ints per level slot, the goal at 2*slot and the expert score at 2*slot+1, so slots 0 to
     * 24 fit.
     */
    private static int[] levelScores = new int[50];
    /**
     * Popup arrays are parallel and indexed by the same slot; popupY holds fixed-point values with
     * 10 fractional bits.
     */
    private static int[] popupAmounts;
    private static int[] popupCounts;
    private static int[] popupTimers;
    private static int[] popupX;
    private static int[] popupY;
    /**
     * digitValues is the target digit for each place, most significant first; digitShown is the
     * digit the sprite currently shows.
     */
    private static int[] digitValues;
    private static int[] digitShown;
    private static SpriteSequence panelSprite;
    private static SpriteSequence gaugeFrame;
    private static SpriteSequence gaugeFill;
    /**
     * Milliseconds of gauge-fill animation still to play; update drains it.
     */
    private static int bonusPending;
    /**
     * Number of mode-1 thresholds already passed; it also indexes the current threshold.
     */
    private static int thresholdIndex;
    /**
     * Counts thresholds passed in mode 1; any positive value makes update show a full gauge.
     */
    public static int fallSteps;
    /**
     * Score above the current threshold that triggers the next spawn scaling after game over; it
     * grows in steps of 5000.
     */
    private static int nextBonusScore;
    private static SpriteSequence[] digitSprites;
    private static int gaugeValue = 0;
    private static int gaugeMax;
    private static int gaugeX;
    private static int gaugeY;
    private static int scoreX;
    private static int digitsX;
    private static int digitsY;
    private static int edgeOffset;
    private static int thresholdA = 500;
    private static int thresholdB = 1000;
    /**
     * Stays true while any digit sprite has not reached its target frame.
     */
    private static boolean digitsDirty;
    /**
     * When set in mode 1, threshold stepping stops, the gauge shows full and only the
     * nextBonusScore check runs.
     */
    public static boolean gameOver;
    public static GameFont font;
    private static GameFont labelFont;
    private static String labelScore;
    private static String labelAlt;

    /**
     * Releases the sprite zones used by the HUD.
     */
    public static final void releaseZones() {
        // Releases both gauge-fill zones, 77 and 76, even though initSprites activates only one of
        // them for a given mode.
        TileMap.releaseZone(77, 0);
        TileMap.releaseZone(76, 0);
        TileMap.releaseZone(80, 0);
        TileMap.releaseZone(78, 0);
        TileMap.releaseZone(79, 0);
    }

    /**
     * Loads sprite groups and initializes UI labels/widgets.
     */
    public static final void initSprites() {
        labelFont = Assets.smallFont;
        // Mode-0 labels; paint shows labelScore until the restaurant queue is exhausted, then
        // labelAlt.
        labelScore = Strings.readString(570360301);
        labelAlt = Strings.readString(570360292);
        digitSprites = new SpriteSequence[6];
        gaugeFill = new SpriteSequence();
        new SpriteSequence();
        panelSprite = new SpriteSequence();
        gaugeFrame = new SpriteSequence();
        TileMap.activateZone(79, 0);
        gaugeFrame.setGroupZone(79, 0);
        gaugeFrame.setSequence(0);
        TileMap.activateZone(78, 0);
        panelSprite.setGroupZone(78, 0);
        panelSprite.setSequence(0);

        // The gauge fill sprite comes from zone 77 in mode 1 and zone 76 in mode 0.
        if (GameState.mode == 1) {
            TileMap.activateZone(77, 0);
            gaugeFill.setGroupZone(77, 0);
            gaugeFill.setSequenceLooping(0, true);
        } else if (GameState.mode == 0) {
            TileMap.activateZone(76, 0);
            gaugeFill.setGroupZone(76, 0);
            gaugeFill.setSequenceLooping(0, true);
        }

        TileMap.activateZone(80, 0);

        // One looping sprite per decimal place; each digit owns five consecutive frames of the
        // sequence, as update relies on.
        for (int i = 0; i < 6; i++) {
            digitSprites[i] = new SpriteSequence();
            digitSprites[i].setGroupZone(80, 0);
            digitSprites[i].setSequenceLooping(0, true);
            digitSprites[i].advance(400);
        }
    }

    /**
     * Resets scoring, widgets, and idle gauge target.
     * @param levelIndex level number
     */
    public static final void reset(int levelIndex) {
        score = 0;
        combo = 1;
        lastMove = -1;
        thresholdIndex = 0;
        fallSteps = 0;
        gaugeValue = 0;
        nextBonusScore = 5000;
        gaugeMax = 6;
        // gaugeMax is 6 here, which matches the fixed six-slot loops in addPopup, update and
        // paint.
        popupAmounts = new int[gaugeMax];
        popupCounts = new int[gaugeMax];
        popupTimers = new int[gaugeMax];
        popupX = new int[gaugeMax];
        popupY = new int[gaugeMax];
        digitValues = new int[6];
        digitShown = new int[6];
        // A negative edge offset gives gaugeX = bufferWidth - frameWidth/2, the right edge (width
        // 240, frame 30 gives 225). With swapped soft keys the offset is 0, so gaugeX = 15 at the
        // left edge.
        edgeOffset = -GameMain.bufferWidth;

        if (CommandBar.softKeysSwapped) {
            edgeOffset = 0;
        }

        gaugeX = Math.abs(edgeOffset + GameState.getFrameWidth(gaugeFrame) / 2);
        // Centres the frame in the panel height less 4 pixels; for example, height 320, panel 30
        // and frame 16 give 320 - 5 = 315.
        gaugeY = GameMain.bufferHeight - (GameState.getFrameHeight(panelSprite) - 4 - GameState.getFrameHeight(gaugeFrame)) / 2;
        Math.abs(edgeOffset + GameState.getFrameWidth(gaugeFrame) + 7);

        int i = -1;
        while (++i < 6) {
            digitShown[i] = 0;
        }

        digitsDirty = false;
        // Places the first digit half its frame width plus one pixel in from the left; paint moves
        // it to the right edge when soft keys are swapped.
        digitsX = 1 + (GameState.getFrameWidth(digitSprites[0]) >> 1);
        digitsY = GameMain.bufferHeight - (GameState.getFrameHeight(panelSprite) - 4 - GameState.getFrameHeight(digitSprites[0])) / 2;

        // The mode-0 label sits just right of the gauge frame when soft keys are swapped,
        // otherwise just right of the centred fill sprite.
        if (CommandBar.softKeysSwapped) {
            scoreX = gaugeX + (GameState.getFrameWidth(gaugeFrame) >> 1) + 3;
        } else {
            scoreX = (GameMain.bufferWidth >> 1) + (GameState.getFrameWidth(gaugeFill) >> 1) + 3;
        }

        gameOver = false;
        bonusPending = 0;
        gaugeFill.skipTo(0);
        // Starts the fill as if startOffset type-8 advances of 1220 ms each had already played,
        // the same step updateFallMeter queues.
        gaugeFill.advance(1220 * GameState.startOffset);

        if (GameState.mode == 0) {
            // Mode 0 takes its gauge thresholds from the per-level slots set through setLevelScores.
            thresholdA = levelScores[levelIndex << 1];
            thresholdB = getExpertScore(levelIndex);
        }
    }

    /**
     * Stores per-level score slot values.
     * @param slot slot index
     * @param goalScore first threshold
     * @param expertScore second threshold
     */
    public static final void setLevelScores(int slot, int goalScore, int expertScore) {
        // The slot must be 0 to 24, or the write leaves the 50-entry array.
        levelScores[slot << 1] = goalScore;
        levelScores[(slot << 1) + 1] = expertScore;
    }

    /**
     * Gets slot A value.
     * @param slot slot index
     * @return stored value
     */
    public static final int getGoalScore(int slot) {
        return levelScores[slot << 1];
    }

    /**
     * Gets slot B value.
     * @param slot slot index
     * @return stored value
     */
    public static final int getExpertScore(int slot) {
        return levelScores[(slot << 1) + 1];
    }

    /**
     * Updates the bonus penalty applied by move type 8.
     * @param amount bonus penalty
     */
    public static final void setBonusPenalty(int amount) {
        // A type-8 move always uses multiplier 1, so an amount of 100 makes each such move
        // subtract 100.
        points[8] = -amount;
    }

    /**
     * Adds score and spawns a popup at a given position.
     * @param amount score delta
     * @param x popup x
     * @param y popup y (pixel)
     */
    public static final void addScoreAndShow(int amount, int x, int y) {
        score += amount;
        // A count of 1 means paint shows no "*N" line for this popup.
        addPopup(amount, 1, x, y);
        setScoreDigits(score);
        // 9 is not move type 8, so in mode 1 this only runs the threshold checks.
        updateFallMeter(9);
    }

    /**
     * Triggers a scoring move with a multiplier of 1.
     * @param type move type index
     * @param x popup x
     * @param y popup y (pixel)
     */
    public static final void triggerMove(int type, int x, int y) {
        applyMove(type, x, y, 1);
    }

    /**
     * Scores a move and updates combo/bonus state.
     * @param type move type index
     * @param x popup x
     * @param y popup y (pixel)
     * @param comboAdd multiplier used for move type 0
     */
    public static final void applyMove(int type, int x, int y, int comboAdd) {
        int multiplier = 0;
        // The default label sits before case 8, but Java still routes type 8 to its own case, so
        // default handles only types other than 0 and 8.
        switch (type) {
            case 0:
                multiplier = comboAdd;
                break;

            default:
                // Repeating the same type raises the combo and, from 2 upward, fires the four
                // dialog advances. For example, three type-3 moves in a row give combos 1, 2 and 3
                // and score 40, 80 and 120.
                if (type != lastMove) {
                    combo = 1;
                } else if (++combo >= 2) {
                    Dialog.advance(570360182);
                    Dialog.advance(570360181);
                    Dialog.advance(570360179);
                    Dialog.advance(570360176);
                }

                if (combo > 6) {
                    combo = 6;
                }

                multiplier = combo;
                lastMove = type;
                break;

            case 8:
                multiplier = 1;

                // In mode 1, each type-8 move uses up one remainingBonus unless the free-walkouts
                // cheat is on.
                if (!GameState.cheatOn[GameState.freeWalkoutsCheat] && GameState.mode == 1) {
                    GameState.remainingBonus--;
                }

                break;
        }

        // For type 0 the caller's comboAdd is the multiplier, so comboAdd 3 adds 300.
        score += points[type] * multiplier;

        if (score < 0) {
            score = 0;
        }

        // The popup shows the raw delta, which can be negative even when the score was clamped to
        // 0.
        addPopup(points[type] * multiplier, multiplier, x, y);
        setScoreDigits(score);
        updateFallMeter(type);
    }

    /**
     * Allocates or reuses a popup slot and animates it.
     * @param amount popup value
     * @param count multiplier count
     * @param x popup x
     * @param y popup y (pixel)
     */
    private static final void addPopup(int amount, int count, int x, int y) {
        // Picks the slot with the lowest timer, so expired slots, whose timers are 0 or below, are
        // reused first. Because the test uses <=, ties go to the last such slot, and starting at
        // 2500 lets a freshly used slot still be picked when all are full.
        int idx = 0;
        int minTime = 2500;

        int i = -1;
        while (++i < 6) {
            if (popupTimers[i] <= minTime) {
                minTime = popupTimers[i];
                idx = i;
            }
        }

        popupAmounts[idx] = amount;
        popupCounts[idx] = count;
        popupTimers[idx] = 2500;
        popupX[idx] = x;
        // Fixed-point storage lets update move the popup by less than one pixel per frame; paint
        // shifts back by 10.
        popupY[idx] = y << 10;
    }

    /**
     * Splits score into six digits for UI sprites.
     * @param value score value
     */
    private static final void setScoreDigits(int value) {
        // Scores above 999999 leave the digits at their last value. Otherwise 12345 splits as
        // 0,1,2,3,4,5: places 100000 to 10 fill indexes 0 to 4 and the remainder fills index 5.
        if (value <= 999999) {
            digitsDirty = true;
            int i = 0;
            int exp = 100000;

            while (exp > 1) {
                digitValues[i] = value / exp;
                value %= exp;
                exp /= 10;
                i++;
            }

            digitValues[i] = value;
        }
    }

    /**
     * Updates fall meter progress based on score or move type.
     * @param type move type index
     */
    private static final void updateFallMeter(int type) {
        int remaining;
        int slot;

        if (GameState.mode == 1) {
            // Plays any still-pending advance at once, then queues 1220 ms more for update to
            // animate.
            if (type == 8) {
                gaugeFill.advance(bonusPending);
                bonusPending = 1220;
            }

            // Subtracts table entries from the whole score, starting at the current threshold
            // index and moving down. Each non-negative result scales the spawn interval and
            // advances thresholdIndex and fallSteps. For example, with index 0, threshold 500 and
            // score 600, one step is taken and the loop ends.
            remaining = Effects.score;
            slot = thresholdIndex;

            while (true) {
                if (!gameOver) {
                    if (slot >= 0 && (remaining -= LevelTables.scoreThresholds[GameState.startOffset][slot]) >= 0) {
                        RestaurantLevel.scaleSpawnInterval();
                        slot--;
                        thresholdIndex++;
                        fallSteps++;
                    } else {
                        break;
                    }
                } else {
                    // After game over this can scale at most once per call. For example, threshold
                    // 2000 and score 7100 reach 2000 + 5000 = 7000, so the next target becomes
                    // 12000.
                    if (remaining >= LevelTables.scoreThresholds[GameState.startOffset][0 + thresholdIndex] + nextBonusScore) {
                        RestaurantLevel.scaleSpawnInterval();
                        nextBonusScore += 5000;
                    }

                    break;
                }
            }
        } else if (GameState.mode == 0) {
            slot = 0;

            if (Effects.score < 0) {
                Effects.score = 0;
            } else if (Effects.score < thresholdA) {
                // Below thresholdA the score fills all but the last four steps; between the
                // thresholds it fills those four. With 13 steps, A = 500 and B = 1000, a score of
                // 250 gives frame 4, 750 gives frame 10, and anything above 1000 gives frame 12.
                slot = (gaugeFill.getStepCount() - 1 - 4) * Effects.score / thresholdA;
            } else if (Effects.score >= thresholdA && Effects.score <= thresholdB) {
                slot = gaugeFill.getStepCount() - 1 - 4 + 4 * (Effects.score - thresholdA) / (thresholdB - thresholdA);
            } else if (Effects.score > thresholdB) {
                slot = gaugeFill.getStepCount() - 1;
            }

            gaugeFill.skipTo(slot);
        }
    }

    /**
     * Updates animations, digit sprites, and gauge progress.
     * @param deltaTime elapsed milliseconds
     * @return always 0
     */
    public static final int update(int deltaTime) {
        int i = 0;

        while (i < 6) {
            if (popupTimers[i] > 0) {
                // Popups rise 50/1024 pixels per millisecond, about 49 pixels a second, so about
                // 122 pixels over their 2500 ms life.
                popupY[i] -= deltaTime * 50;
                popupTimers[i] -= deltaTime;
            }

            i++;
        }

        // A digit's target is the fourth frame of its five-frame group, digit*5+3. Steps are
        // capped at 350 ms. When the sprite runs into another group, it jumps to the start of the
        // target digit's group and plays on to the target. For example, with 2 shown and 7 wanted,
        // reaching frame 15 jumps to frame 35, and play then stops at 38.
        if (digitsDirty) {
            int clampedDelta = deltaTime;
            boolean changed = false;

            if (clampedDelta > 350) {
                clampedDelta = 350;
            }

            for (i = 0; i < 6; i++) {
                if (digitSprites[i].getStepIndex() != digitValues[i] * 5 + 3) {
                    digitSprites[i].advance(clampedDelta);

                    if (digitShown[i] != digitSprites[i].getStepIndex() / 5) {
                        digitSprites[i].skipTo(digitValues[i] * 5);
                        digitShown[i] = digitValues[i];
                    }

                    changed = true;
                }
            }

            digitsDirty = changed;
        }

        // Each step advances the gauge by at most what is still pending, so the fill never runs
        // past the queued amount.
        if (bonusPending > 0) {
            int appliedDelta = deltaTime;

            if (appliedDelta > bonusPending) {
                appliedDelta = bonusPending;
            }

            gaugeFill.advance(appliedDelta);
            bonusPending -= appliedDelta;

            if (bonusPending < 0) {
                bonusPending = 0;
            }
        }

        if (GameState.mode == 1) {
            if (!gameOver) {
                int minScore = 0;

                if (thresholdIndex > 0) {
                    minScore = LevelTables.scoreThresholds[GameState.startOffset][0 + thresholdIndex - 1];
                }

                // Scales the score between the previous threshold and the current one onto 0 to
                // gaugeMax; for example, 750 between 500 and 1000 gives 6 * 250 / 500 = 3.
                gaugeValue = gaugeMax * (Effects.score - minScore) / (LevelTables.scoreThresholds[GameState.startOffset][0 + thresholdIndex] - minScore);

                if (gaugeValue > gaugeMax) {
                    gaugeValue = gaugeMax;
                }

                i = gaugeValue;
                if (i < 0) {
                    i = 0;
                }

                gaugeValue = i;

                if (fallSteps > 0) {
                    gaugeValue = gaugeMax;
                }
            } else {
                gaugeValue = gaugeMax;
            }
        }

        return 0;
    }

    /**
     * Renders gauge, fill, digits, and floating score popups.
     * @param graphics target graphics
     */
    public static final void paint(Graphics graphics) {
        // One panel sprite draws both halves: frame 0 anchored at the bottom-left corner and frame
        // 1 at the bottom-right.
        panelSprite.skipTo(0);
        panelSprite.paint(graphics, 0, GameMain.bufferHeight);
        panelSprite.skipTo(1);
        panelSprite.paint(graphics, GameMain.bufferWidth, GameMain.bufferHeight);
        gaugeFrame.paint(graphics, gaugeX, gaugeY);

        int fillStart;
        int fillWidth;
        int fillInset;
        int fillHeight;
        int fillTop;

        if (GameState.mode == 1) {
            if (!CommandBar.softKeysSwapped) {
                // The mode-1 bar spans from the centred fill sprite to the right edge, or from the
                // gauge frame to the centre when soft keys are swapped.
                fillStart = (GameMain.bufferWidth >> 1) + (GameState.getFrameWidth(gaugeFill) >> 1) + 2;
                fillWidth = GameMain.bufferWidth - (GameState.getFrameWidth(gaugeFill) >> 1) - fillStart;
            } else {
                fillStart = GameState.getFrameWidth(gaugeFrame) + 2;
                fillWidth = (GameMain.bufferWidth >> 1) - (GameState.getFrameWidth(gaugeFill) >> 1) - (fillStart + 4);
            }

            // The inner fill is proportional to gaugeValue; a width of 80 and a value of 3 give 78
            // * 3 / 6 = 39 pixels.
            fillInset = (fillWidth - 2) * gaugeValue / gaugeMax;
            fillHeight = GameState.getFrameHeight(panelSprite) - 5;
            fillTop = GameMain.bufferHeight - fillHeight;
            graphics.setColor(10977825);
            graphics.drawRect(fillStart, fillTop, fillWidth, fillHeight - 2);
            graphics.setColor(10977825);
            graphics.fillRect(fillStart + 2, fillTop + 3, fillInset - 3, fillHeight - 6);
            graphics.setColor(16237891);
            graphics.fillRect(fillStart + 2, fillTop + 5, fillInset - 3, fillHeight - 9);
        }

        gaugeFill.paint(graphics, GameMain.bufferWidth >> 1, GameMain.bufferHeight);
        // The fill variables are reused as the digit x, the digit y and the spacing between
        // digits.
        fillStart = digitsX;
        fillWidth = digitsY;
        fillInset = GameState.getFrameWidth(digitSprites[0]) + 2;
        // Limits drawing to a 9-pixel band ending at digitsY, so rolling digit frames cannot draw
        // outside it.
        graphics.setClip(0, fillWidth - 9, GameMain.bufferWidth, 9);

        if (CommandBar.softKeysSwapped) {
            // With swapped soft keys the digits are drawn from the right edge leftward, starting
            // with the least significant, so they still read left to right.
            fillStart = GameMain.bufferWidth - 1 - (GameState.getFrameWidth(digitSprites[0]) >> 1);
        }

        for (int i = 0; i < 6; i++) {
            if (!CommandBar.softKeysSwapped) {
                digitSprites[i].paint(graphics, fillStart, fillWidth);
                fillStart += fillInset;
            } else {
                digitSprites[6 - i - 1].paint(graphics, fillStart, fillWidth);
                fillStart -= fillInset;
            }
        }

        // Restores the full-buffer clip so popups and labels are not cut to the digit band.
        graphics.setClip(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);

        for (int i = 0; i < 6; i++) {
            if (popupTimers[i] > 0) {
                font.drawString(graphics, new StringBuffer().append("").append(popupAmounts[i]).toString(), popupX[i], popupY[i] >> 10, 0);

                // The multiplier line is drawn 10 pixels below the amount, and only when the count
                // is above 1.
                if (popupCounts[i] > 1) {
                    font.drawString(graphics, new StringBuffer().append("*").append(popupCounts[i]).toString(), popupX[i], (popupY[i] >> 10) + 10,
                            0);
                }
            }
        }

        fillStart = scoreX;

        if (GameState.mode == 0) {
            if (!RestaurantLevel.isQueueExhausted()) {
                // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the label's bottom-left corner
                // sits at scoreX on the bottom edge.
                labelFont.drawString(graphics, labelScore, fillStart, GameMain.bufferHeight, 36);
            } else {
                labelFont.drawString(graphics, labelAlt, fillStart, GameMain.bufferHeight, 36);
            }
        }
    }
}
