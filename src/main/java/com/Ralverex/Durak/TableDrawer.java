/*
 * Renders one frame of the card table onto an Android Canvas. It reads layout and game values from
 * DurakTable, draws through GameView helpers, and uses Effects only for the touch point and press
 * time. A stopIndex of 1, 2 or 3 draws the full table: logo, upper fan, stack rows, draw pile,
 * lower fan in two layers, then the dragged card and dragged stack. Index 2 then adds a result
 * band and index 3 a prompt band on top. The active CardAnimation decides which cards each loop
 * skips and where anim.draw falls in the paint order. fanAngle supplies each fan card's tilt,
 * which is then turned into a point on a circle.
 */
package com.Ralverex.Durak;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Paints one frame from DurakTable. Besides drawing, it writes to shared objects: it sets the alpha
 * of gfx.textPaint and the colour of gfx.barPaint, and it clears state.needsBeat.
 */
public class TableDrawer {

    // Compute the rotation angle for a card at position `index` in a fan of
    // `total` cards, spread from -`span` to +`span` degrees.
    // Cards in the middle have angle ~0, edges are tilted.
    public float fanAngle(int index, int total, int span) {
        // The result is spread evenly, and the float multiply keeps fractions. With span 30 and
        // total 5, index 0 gives -30, index 2 gives 60*2/4-30 = 0 and index 4 gives 30. A total of
        // 0 or 1 returns 0, which also avoids dividing by zero when total - 1 is 0.
        return (total <= 1) ? 0 : (2.0f * span * index / (total - 1)) - span;
    }

    // Paint the game scene: card fans, stacks, deck and result overlays.
    public void drawTable(
        GameView gfx,
        DurakTable state,
        Canvas canvas,
        Effects touch
    ) {
        // The queue head is read once. Every skip rule and every anim.draw call below uses this
        // same object for the whole frame.
        CardAnimation anim = state.animationQueue;
        int stopIdx = state.stopIndex;
        // Integer halves, so an odd width of 1081 gives 540.
        int halfScreenW = state.widthUnits / 2;
        int halfScreenH = state.heightUnits / 2;
        // Column step for the two-row stack, reused later for the dragged stack so both use the
        // same layout.
        int stackSpacing = state.stackOffset();

        // ── Active gameplay scene ─────────────────────────────────
        if (stopIdx == 1
            || stopIdx == 2
            || stopIdx == 3) {

            // The same radius serves both fans. The upper fan's points use -sin and +cos, and the
            // lower fan's use +sin and -cos, so each is the mirror of the other.
            int handRadius = state.fanRadius;

            // Image centred in the hand area
            if (state.heightUnits > state.widthUnits) {
                // Portrait
                gfx.drawBitmapAt(
                    canvas,
                    gfx.logoImage,
                    (state.handStartX + state.handEndX) / 2,
                    (state.handStartY + state.handEndY) / 2,
                    null, 4
                );
            } else {
                // Landscape
                gfx.drawBitmapAt(
                    canvas,
                    gfx.pinImage,
                    (state.handStartX + state.handEndX) / 2,
                    (state.handStartY + state.handEndY) / 2,
                    null, 4
                );
            }

            // "Your Move" text hint
            if (stopIdx == 1
                && state.lastAction == 0
                && !state.hasAttackDelay
                && state.playerAttacks
                && state.stackSize == 0
                && !anim.active
                && state.dealtSuit == -1) {

                // Placed at the same hand-area centre as the logo drawn just above, so the text
                // sits over the image.
                gfx.drawLabelShadow(
                    canvas,
                    state.languageMode,
                    "Your Move",
                    "Ваш ход",
                    (state.handStartX + state.handEndX) / 2,
                    (state.handStartY + state.handEndY) / 2,
                    40, 120, null, 4
                );
            }

            // Top fan of cards
            if (!(anim.active
                && anim.kind == 12
                && (!state.playerAttacks || anim.elapsed < anim.duration / 2.0f))) {

                // Entries past handSize in handCards are never read.
                int handCardCount = state.handSize;
                if (handCardCount > 0) {
                    // Despite its name, this value is the degree span handed to fanAngle for every
                    // card in this fan.
                    int stackSize = state.getStackSpacing(handCardCount);

                    for (int k = 0; k < handCardCount; k++) {
                        // Negative entries are skipped before they can index cardImages. They
                        // still keep their slot k, so the other cards' angles do not close up
                        // around them.
                        if (state.handCards[k] <= -1) continue;

                        // Skip the last cards while animation 5 or 8 moves them
                        if (anim.active
                            && k >= (handCardCount - anim.count)
                            && (anim.kind == 5
                                || anim.kind == 8)) {
                            // With handCardCount 6 and count 2, slots 4 and 5 are skipped while
                            // kind 5 or 8 runs.
                            continue;
                        }

                        float angle;
                        // When a defense layout was recorded, defenseSlots needs an entry for
                        // every k below handCardCount, and duration must be nonzero.
                        if (anim.defenseRecorded) {
                            // Interpolate from the recorded fan position
                            float startAngle = fanAngle(
                                anim.defenseSlots[k],
                                anim.defenseCount,
                                state.getStackSpacing(anim.defenseCount)
                            );
                            // Linear blend from the recorded angle to the current fan angle. For
                            // example, start -20 and target -10 give -15 halfway through and -10
                            // when elapsed equals duration.
                            angle = startAngle
                                + (fanAngle(k, handCardCount, stackSize) - startAngle)
                                * anim.elapsed / anim.duration;
                        } else {
                            // Without a recorded layout the card sits at its fan angle at once.
                            angle = fanAngle(k, handCardCount, stackSize);
                        }

                        // Converts degrees to radians for Math.sin and Math.cos.
                        float rad = (float) (Math.PI * angle / 180.0);
                        // At angle 0 the card sits at halfScreenW. Positive angles move it left
                        // because sin is subtracted.
                        int bpX = (int) (halfScreenW - handRadius * Math.sin(rad));
                        // At angle 0 the y is fanRadius plus angleOffset. Tilted cards move up as
                        // cos falls.
                        int bpY = (int) (handRadius * Math.cos(rad) + state.angleOffset);

                        // When isShuffling is false, each card shows its back, turned by a further
                        // 90 degrees with the width and height values swapped. When it is true,
                        // the actual face from handCards is drawn instead.
                        if (!state.isShuffling) {
                            // Card back, rotated a quarter turn
                            gfx.drawBitmapRotated(
                                canvas,
                                gfx.backImages[state.backColor],
                                angle + 90.0f,
                                79, 57, bpX, bpY, null, 4
                            );
                        } else {
                            // Card face
                            gfx.drawBitmapRotated(
                                canvas,
                                gfx.cardImages[state.handCards[k]],
                                angle, 57, 79, bpX, bpY, null, 4
                            );
                        }
                    }
                }
            }

            // Stack cards laid out in two rows
            if (!(anim.active && anim.kind == 6)
                && !state.allowFlip) {

                // Each k is placed by index alone. Even k goes in the first row and odd k in the
                // second, two entries per column.
                for (int k = 0; k < state.stackSize; k++) {
                    // Kinds 2 and 3 hide the entry whose card value equals drawSlot, matching by
                    // value and not by index. Kinds 10 and 11 look only at the last 2*count
                    // entries, and kind 10 hides the odd ones while kind 11 hides the even ones.
                    // With stackSize 6 and count 1, kind 10 hides k 5 and kind 11 hides k 4.
                    if (anim.active
                        && ((anim.kind == 2
                                && state.stackCards[k] == anim.drawSlot)
                            || (anim.kind == 3
                                && state.stackCards[k] == anim.drawSlot)
                            || (anim.kind == 10
                                && k % 2 == 1
                                && k >= state.stackSize - 2 * anim.count)
                            || (anim.kind == 11
                                && k % 2 == 0
                                && k >= state.stackSize - 2 * anim.count))) {
                        // Skipped here, so only the animation's own drawing, if any, shows these
                        // cards this frame.
                        continue;
                    }

                    byte coverCard = state.stackCards[k];
                    // Negative entries mark empty positions and are never used as an image index.
                    if (coverCard <= -1) continue;

                    // k 5 gives column 2 and row 1, so x is handStartX + 2*stackSpacing and y is
                    // handStartY + 420.
                    int bpX = state.handStartX + (k / 2) * stackSpacing;
                    int bpY = state.handStartY + (k % 2) * 420;

                    // While holding is set, every stack card turns together, and all of them share
                    // the same elapsed fraction.
                    if (anim.holding) {
                        // The int cast truncates before the subtraction. The angle runs from -180
                        // at elapsed 0, through -90 halfway, to 0 at the end, so the card finishes
                        // upright.
                        float flipAngle = (int) (180.0f * anim.elapsed / anim.duration) - 180;
                        gfx.drawBitmapRotated(
                            canvas, gfx.cardImages[coverCard],
                            flipAngle, 57, 79, bpX, bpY,
                            state.showHints ? gfx.bitmapPaint : null, 0
                        );
                    } else {
                        // Static stack cards get no paint and use a final argument of 0, unlike
                        // the fan cards, which use 4.
                        gfx.drawBitmapAt(
                            canvas, gfx.cardImages[coverCard],
                            bpX, bpY, null, 0
                        );
                    }
                }
            }

            // Deck / trump indicator
            if (state.drawPileSize > 0) {
                // First draw-pile card, face up
                gfx.drawBitmapAt(
                    canvas,
                    gfx.cardImages[state.drawPile[0]],
                    state.scoreDelta,
                    state.pendingTurns - 600,
                    null, 4
                );
            } else {
                // Empty — show trump suit icon
                gfx.drawBitmapPart(
                    canvas, gfx.iconImage,
                    (state.handEndX + 230 + state.widthUnits) / 2,
                    state.pendingTurns - 600,
                    state.trumpSuit * 78, 0,
                    78, 84, null, 4
                );
            }

            // Only with two or more cards are the arrow, the face-down pile and the low-count
            // badge shown. The face-up first card above needs only one.
            if (state.drawPileSize > 1) {
                gfx.drawBitmapAt(
                    canvas, gfx.arrowImage,
                    state.scoreDelta,
                    state.pendingTurns + 530,
                    null, 1
                );

                // Face-down deck, offset by the pile size
                int halfDeck = (state.drawPileSize - 1) / 2;
                // The back image rises 10 units for every two cards. A size of 2 gives 140, 10
                // gives 100, and from 33 on halfDeck is capped at 16, so the offset stops at -20.
                int deckOffset = 140 - (halfDeck > 16 ? 16 : halfDeck) * 10;
                gfx.drawBitmapAt(
                    canvas,
                    gfx.backImages[state.backColor],
                    state.scoreDelta,
                    state.pendingTurns + deckOffset,
                    null, 4
                );

                // Show remaining card count if low
                if (state.drawPileSize < 10) {
                    // The count badge sits 120 units below the pile's reference y, in the same
                    // column.
                    int countY = state.pendingTurns + 120;
                    int countX = state.scoreDelta;

                    if (state.heightUnits > state.widthUnits) {
                        // In portrait the badge shifts 60 units left of the pile column.
                        countX -= 60; // shift left for portrait
                    }

                    // The alpha stays at 128 on gfx.textPaint after this frame, since nothing here
                    // sets it back.
                    gfx.textPaint.setAlpha(128);
                    gfx.drawBitmapAt(
                        canvas, gfx.circleImage,
                        countX, countY, gfx.textPaint, 4
                    );
                    // Reached only for a drawPileSize from 2 to 9, so the string is always one
                    // digit. It is drawn 10 units below the badge centre and with a null paint, so
                    // the alpha set just above does not reach it.
                    gfx.drawText(
                        canvas, true,
                        "" + state.drawPileSize,
                        countX, countY + 10, 0, 0, null, 4
                    );
                }
            }

            // Bottom fan of cards (rendered in two layers around the animation)
            if (anim.active
                && anim.kind == 12
                && (state.playerAttacks || anim.elapsed < anim.duration / 2.0f)) {

                // Kind 12 swaps the fans with the opposite condition to the top-fan guard. In the
                // first half both fans are hidden and only the animation draws. In the second
                // half, if playerAttacks is true the top fan returns and the bottom one stays
                // replaced. Otherwise the top fan stays hidden and the bottom fan is drawn
                // normally.
                anim.draw(gfx, canvas, state);
            } else {
                // Layer below the animation
                if (state.tableCardCount > 0) {
                    // Span for the lower fan, recomputed from tableCardCount. The upper layer
                    // computes the same value again.
                    int stackSize = state.getStackSpacing(state.tableCardCount);

                    for (int k = 0; k < state.tableCardCount; k++) {
                        // Empty entries are skipped but keep their fan slot, just as in the upper
                        // fan.
                        if (state.tableCards[k] <= -1) continue;

                        // Cards not drawn in this layer during an animation
                        if (anim.active) {
                            // Rules for the lower layer: kind 0 keeps only k < count, and kind 1
                            // keeps only k < heldSlot. Kinds 4 and 7 drop the last count cards.
                            if ((anim.kind == 0
                                    && k >= anim.count)
                                || (anim.kind == 1
                                    && k >= state.heldSlot)
                                || (anim.kind == 4
                                    && k >= state.tableCardCount - anim.count)
                                || (anim.kind == 7
                                    && k >= state.tableCardCount - anim.count)) {
                                // Kind 0 keeps k below count in this layer. With count 3, slots 0
                                // to 2 are drawn here.
                                continue;
                            }
                        }

                        float angle;
                        // The blend mirrors the upper fan's one but reads attackSlots and
                        // attackCount. Each k below tableCardCount needs an entry, and duration
                        // must be nonzero.
                        if (anim.attackRecorded) {
                            // Interpolate from the recorded fan position
                            float startAngle = fanAngle(
                                anim.attackSlots[k],
                                anim.attackCount,
                                state.getStackSpacing(anim.attackCount)
                            );
                            angle = startAngle
                                + (fanAngle(k, state.tableCardCount, stackSize) - startAngle)
                                * anim.elapsed / anim.duration;
                        } else {
                            angle = fanAngle(k, state.tableCardCount, stackSize);
                        }

                        float rad = (float) (Math.PI * angle / 180.0);
                        // With +sin and -cos, angle 0 lands at halfScreenW and centerY -
                        // fanRadius, and positive angles move right.
                        int bpX = (int) (halfScreenW + handRadius * Math.sin(rad));
                        int bpY = (int) (state.centerY - handRadius * Math.cos(rad));

                        // showHints picks bitmapPaint over the default paint for these faces.
                        gfx.drawBitmapRotated(
                            canvas,
                            gfx.cardImages[state.tableCards[k]],
                            angle, 57, 79, bpX, bpY,
                            state.showHints ? gfx.bitmapPaint : null, 4
                        );
                    }
                }

                // Animation between the two layers
                if (anim.active
                    && anim.kind != 4
                    && anim.kind != 5) {
                    // Kinds 4 and 5 are left out here and drawn after the upper layer, so they
                    // cover both layers.
                    anim.draw(gfx, canvas, state);
                }

                // Layer above the animation
                if (state.tableCardCount > 0) {
                    // Same span as stackSize in the lower layer, so cards drawn in both layers
                    // line up exactly.
                    int stackSize2 = state.getStackSpacing(state.tableCardCount);

                    // With no animation active, neither layer skips anything, so each table card
                    // is painted twice at the same place and angle.
                    for (int k = 0; k < state.tableCardCount; k++) {
                        if (state.tableCards[k] <= -1) continue;

                        // Cards not drawn in this layer during an animation
                        if (anim.active) {
                            // Rules for the upper layer. Kind 0 keeps only k > rangeEnd, and kind
                            // 1 keeps only k > heldSlot, so the card at heldSlot is in neither
                            // layer. Kind 4 drops the last count cards here too, and kind 7 draws
                            // nothing in this layer.
                            if ((anim.kind == 0
                                    && k <= anim.rangeEnd)
                                || (anim.kind == 1
                                    && k <= state.heldSlot)
                                || (anim.kind == 4
                                    && k >= state.tableCardCount - anim.count)
                                || anim.kind == 7) {
                                // For kind 0 with count 3 and rangeEnd 5, this layer draws k from
                                // 6 up, so slots 3 to 5 appear in neither layer.
                                continue;
                            }
                        }

                        // The same blend as the lower layer, giving identical positions for a
                        // given k.
                        float angle2;
                        if (anim.attackRecorded) {
                            // Interpolate from the recorded fan position
                            float startAngle2 = fanAngle(
                                anim.attackSlots[k],
                                anim.attackCount,
                                state.getStackSpacing(anim.attackCount)
                            );
                            angle2 = startAngle2
                                + (fanAngle(k, state.tableCardCount, stackSize2) - startAngle2)
                                * anim.elapsed / anim.duration;
                        } else {
                            angle2 = fanAngle(k, state.tableCardCount, stackSize2);
                        }

                        float rad2 = (float) (Math.PI * angle2 / 180.0);
                        int bpX2 = (int) (halfScreenW + handRadius * Math.sin(rad2));
                        int bpY2 = (int) (state.centerY - handRadius * Math.cos(rad2));

                        gfx.drawBitmapRotated(
                            canvas,
                            gfx.cardImages[state.tableCards[k]],
                            angle2, 57, 79, bpX2, bpY2,
                            state.showHints ? gfx.bitmapPaint : null, 4
                        );
                    }
                }

                // Animations 4 and 5 are drawn on top
                if (anim.active
                    && (anim.kind == 4
                        || anim.kind == 5)) {
                    // Drawn after both layers so these kinds sit above every table card.
                    anim.draw(gfx, canvas, state);
                }
            }

            // Dragged card and its overlays
            boolean canInteract = state.checkDefense(
                state.dealtSuit, true,
                state.gameMode == 2
            );

            // A dragged card can be played when playerAttacks is true and checkDefense passes.
            // When playerAttacks is false, it can be played if findWeakestCover finds a card, or
            // if gameMode 2 passes checkDefense with no unanswered card.
            boolean hasAttackOptions = (state.playerAttacks && canInteract)
                || (!state.playerAttacks && state.findBeatTarget(state.dealtSuit) > -1)
                || (!state.playerAttacks
                    && state.gameMode == 2
                    && canInteract
                    && !state.hasUnansweredCard());

            // The touch point is truncated to whole units before any use.
            int touchX = (int) touch.x;
            int touchY = (int) touch.y;

            // Drag overlays need a press held for at least HOLD_TIME, except at stopIndex 3, which
            // shows them regardless.
            if (touch.pressTime >= Effects.HOLD_TIME
                || stopIdx == 3) {

                if (stopIdx == 3) {
                    // At stopIndex 3 the touch point is replaced by the screen centre, so the
                    // dragged card is drawn there whatever the finger's position.
                    touchX = state.widthUnits / 2;
                    touchY = state.heightUnits / 2;
                }

                // dealtSuit is used here as an index into cardImages, and -1 means no dragged
                // card.
                if (state.dealtSuit > -1) {
                    // Glow for playable card
                    if (state.drawCount < state.handEndY
                        && touchY >= state.handStartY
                        && touchX >= state.handStartX
                        && touchX <= state.handEndX
                        && hasAttackOptions) {

                        // Drawn before the card so the glow lies beneath it. This is the only
                        // overlay that also needs touchX between handStartX and handEndX.
                        gfx.drawBitmapRotated(
                            canvas, gfx.glowImage,
                            state.cardLift, 57, 79,
                            touchX, state.drawCount, null, 4
                        );
                    }

                    state.getStackSpacing(state.tableCardCount);

                    // The dragged card takes its x from the finger but its y from drawCount, and
                    // cardLift as its rotation.
                    gfx.drawBitmapRotated(
                        canvas,
                        gfx.cardImages[state.dealtSuit],
                        state.cardLift, 57, 79,
                        touchX, state.drawCount,
                        state.showHints ? gfx.bitmapPaint : null, 4
                    );

                    // The red mask and the marker below need only the vertical tests, so they can
                    // appear with the finger outside the hand's x range.
                    if (state.drawCount < state.handEndY
                        && touchY >= state.handStartY) {

                        // "No valid move" overlay mask
                        if (!hasAttackOptions) {
                            gfx.drawBitmapRotated(
                                canvas, gfx.redImage,
                                state.cardLift, 57, 79,
                                touchX, state.drawCount,
                                null, 4
                            );

                            // needsBeat is read only here and is cleared at the end of the scene,
                            // so the text shows just in frames where it was set since the last
                            // one.
                            if (state.needsBeat) {
                                // The two lines sit 290 units apart. This one is at drawCount -
                                // 517 and the next at drawCount - 227, both 10 units right of the
                                // finger.
                                gfx.drawLabelScaled(
                                    canvas, state.languageMode,
                                    "Opponent has", "У противника",
                                    touchX + 10,
                                    state.drawCount - (237 + 290 - 10), 40, 120, null, 4, 75
                                );
                                gfx.drawLabelScaled(
                                    canvas, state.languageMode,
                                    "fewer cards", "меньше карт",
                                    touchX + 10,
                                    state.drawCount - 237 + 10, 40, 120, null, 4, 75
                                );
                                // Shadow copies go 9 units left of the finger, at drawCount - 536
                                // and drawCount - 246, so they sit 19 units left and up from the
                                // plain text.
                                gfx.drawLabelShadowScaled(
                                    canvas, state.languageMode,
                                    "Opponent has", "У противника",
                                    touchX - 9,
                                    state.drawCount - (237 + 290 + 9), 40, 120, null, 4, 75
                                );
                                gfx.drawLabelShadowScaled(
                                    canvas, state.languageMode,
                                    "fewer cards", "меньше карт",
                                    touchX - 9,
                                    state.drawCount - 237 - 9, 40, 120, null, 4, 75
                                );
                            }
                        }

                        // Extra marker over an allowed move
                        if (hasAttackOptions
                            && !state.playerAttacks
                            && state.needsTake
                            && !state.needsBeat) {

                            // Drawn only when a move is allowed and playerAttacks is false,
                            // needsTake is true and needsBeat is false. It is laid over the card,
                            // with no paint.
                            gfx.drawBitmapRotated(
                                canvas, gfx.transferImage,
                                state.cardLift, 57, 79,
                                touchX, state.drawCount, null, 4
                            );
                        }
                    }
                }

                // Stack cards follow the touch point
                if (state.allowFlip) {
                    // Only one test applies at a time: the right edge when playerAttacks is true,
                    // otherwise the bottom edge.
                    boolean hoverRight = state.playerAttacks
                        && touchX > state.widthUnits - state.minDelay;

                    // hoverRight uses minDelay from the right edge and hoverDown uses maxDelay
                    // from the bottom edge.
                    boolean hoverDown = !state.playerAttacks
                        && touchY > state.heightUnits - state.maxDelay;

                    // Number of columns the stack fills: a stackSize of 5 gives 3 and 6 gives 3.
                    int fingerStackSize = (state.stackSize + 1) / 2;
                    // Shifts the grid left so its columns centre around the touch, less a fixed
                    // 570. With touchX 1000, 3 columns and a stackSpacing of 200, fingerX is 1000
                    // - (570 + 200) = 230.
                    int fingerX = touchX - (570 + (fingerStackSize - 1) * stackSpacing / 2);
                    // The first row's y is 1210 units above the touch, so the second row, at +420,
                    // ends up 790 above it.
                    int fingerY = touchY - 790 - 420;

                    if (hoverRight || hoverDown) {
                        // The glow loop does not check for empty entries, so a glow is painted
                        // even at a slot whose card is skipped below.
                        for (int k = 0; k < state.stackSize; k++) {
                            int dropX = fingerX + (k / 2) * stackSpacing;
                            int dropY = fingerY + (k % 2) * 420;
                            // Glows are offset by 570 and 790 from the card positions and use a
                            // final argument of 4, while the cards use 0.
                            gfx.drawBitmapAt(
                                canvas, gfx.glowImage,
                                dropX + 570, dropY + 790, null, 4
                            );
                        }
                    }

                    for (int k = 0; k < state.stackSize; k++) {
                        if (state.stackCards[k] <= -1) continue;
                        int dragX = fingerX + (k / 2) * stackSpacing;
                        int dragY = fingerY + (k % 2) * 420;
                        // Drawn after the glows, so each card covers its glow.
                        gfx.drawBitmapAt(
                            canvas, gfx.cardImages[state.stackCards[k]],
                            dragX, dragY, null, 0
                        );
                    }
                }
            }

            // Runs on every frame of stopIndex 1, 2 and 3, whether or not the touch block above
            // ran.
            state.needsBeat = false;
        }

        // ── Victory / defeat overlay ──────────────────────────────
        if (stopIdx == 2) {
            // Each item in this overlay is drawn 100 units above the result band's normal line, so
            // the label text sits at halfScreenH - 600.
            int labelY = halfScreenH - 500;
            int avatarX;

            // Landscape places the side images at a third of the half-width and portrait at a
            // quarter. A width of 1200 in portrait gives 150 and 1050.
            if (state.widthUnits > state.heightUnits) {
                avatarX = halfScreenW / 3;
            } else {
                avatarX = halfScreenW / 4;
            }

            // A gameResult of 2 and of 0 each have a branch, and any other value falls to the last
            // one.
            if (state.gameResult == 2) {
                // Defeat
                gfx.barPaint.setColor(Color.argb(180, 255, 70, 70));
                // Same band for all three results, 2200 tall, starting at halfScreenH - 1200. That
                // is 100 higher than the prompt band at stopIndex 3, and it is 9 units wider than
                // the screen.
                gfx.fillRect(
                    canvas, 0,
                    halfScreenH - 1100 - 100,
                    state.widthUnits + 9, 2200,
                    gfx.barPaint
                );

                gfx.drawLabel(
                    canvas, state.languageMode,
                    "You lost", "Вы проиграли",
                    halfScreenW, labelY - 100, 40, 120, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.foolImage,
                    avatarX, labelY - 100, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.foolImage,
                    state.widthUnits - avatarX, labelY - 100, null, 4
                );

                // Only one gold image in this branch, placed halfway down to handStartY.
                gfx.drawBitmapAt(
                    canvas, gfx.goldImage,
                    halfScreenW, state.handStartY / 2 - 100,
                    null, 4
                );

            } else if (state.gameResult == 0) {
                // Victory
                gfx.barPaint.setColor(Color.argb(180, 50, 50, 200));
                gfx.fillRect(
                    canvas, 0,
                    halfScreenH - 1100 - 100,
                    state.widthUnits + 9, 2200,
                    gfx.barPaint
                );

                gfx.drawLabelShadow(
                    canvas, state.languageMode,
                    "You Won!", "Победа!",
                    halfScreenW, labelY - 100, 40, 120, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.cupImage,
                    avatarX, labelY - 100, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.cupImage,
                    state.widthUnits - avatarX, labelY - 100, null, 4
                );

                // Victory puts its single gold image midway between handEndY and the bottom edge,
                // the other end from the defeat branch.
                gfx.drawBitmapAt(
                    canvas, gfx.goldImage,
                    halfScreenW, (state.handEndY + state.heightUnits) / 2 - 100,
                    null, 4
                );

            } else {
                // Draw (no winner)
                gfx.barPaint.setColor(Color.argb(180, 130, 100, 130));
                gfx.fillRect(
                    canvas, 0,
                    halfScreenH - 1100 - 100,
                    state.widthUnits + 9, 2200,
                    gfx.barPaint
                );

                gfx.drawLabelShadow(
                    canvas, state.languageMode,
                    "Dead heat", "Ничья",
                    halfScreenW, labelY - 100, 40, 120, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.questionImage,
                    avatarX, labelY - 100, null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.questionImage,
                    state.widthUnits - avatarX, labelY - 100, null, 4
                );

                // This branch places silver images at both spots the other two branches use for
                // gold.
                gfx.drawBitmapAt(
                    canvas, gfx.silverImage,
                    halfScreenW, state.handStartY / 2 - 100,
                    null, 4
                );

                gfx.drawBitmapAt(
                    canvas, gfx.silverImage,
                    halfScreenW, (state.handEndY + state.heightUnits) / 2 - 100,
                    null, 4
                );
            }
        }

        // ── "Select Action" prompt ────────────────────────────────
        if (stopIdx == 3) {
            // Painted last, over both the table and any result band, since stopIndex 3 also draws
            // the table scene first.
            gfx.barPaint.setColor(Color.argb(180, 50, 200, 50));
            gfx.fillRect(
                canvas, 0,
                halfScreenH - 1100,
                state.widthUnits + 9, 2200,
                gfx.barPaint
            );

            // The label is not shifted up, unlike the result overlay, so it sits at halfScreenH -
            // 500.
            gfx.drawLabel(
                canvas, state.languageMode,
                "Select Action", "Выберите действие",
                halfScreenW, halfScreenH - 500, 40, 120, null, 4
            );
        }
    }
}
