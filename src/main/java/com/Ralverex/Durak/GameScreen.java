/*
 * Runs one frame of the card game screen. It reads the current touch from Effects, changes the
 * shared DurakTable, registers tap regions and starts CardAnimation moves. update branches on
 * tableState.stopIndex: a negative value is turned into its positive form, 1 runs play, and 2 and
 * 3 each offer two buttons. During play, a card picked from the hand is kept in dealtSuit while it
 * is dragged. On release it is placed on the stack through placeCardAt or appendCardToTable, or
 * animated back into the hand fan. The attack delay and the draw sequence count down by the
 * frame's elapsed value, and think is called when some of them end.
 */
package com.Ralverex.Durak;

import android.content.Context;

public class GameScreen {

    /**
     * Writes the held card at stack index i + 1 and grows stackSize only when that index is at or
     * past the end. The stack is laid out in pairs: index/2 picks the column, spaced by
     * stackOffset, and index%2 picks the row, with odd indices 420 units lower. For i = 0 the card
     * goes to index 1, column 0, lower row. The attack delay starts only when needsDefense is
     * false, and dealtSuit is then cleared.
     */
    private void placeCardAt(int i, DurakTable tableState, CardAnimation cardAnimation, Effects touchEvent) {
        tableState.stackCards[i + 1] = tableState.dealtSuit;
        if (i + 1 >= tableState.stackSize) {
            tableState.stackSize++;
        }
        cardAnimation.startMove(tableState, (byte) 2, tableState.dealtSuit, (int) touchEvent.x, tableState.drawCount, tableState.handStartX + ((i + 1) / 2) * tableState.stackOffset() + 570, tableState.handStartY + ((i + 1) % 2 * 420) + 790, tableState.cardLift, 0.0f);
        if (!tableState.needsDefense()) {
            tableState.setAttackDelay(tableState.getDelay(false));
        }
        tableState.dealtSuit = -1;
        tableState.aiMoveDone = true;
    }

    /**
     * Appends a -1 placeholder and then the held card, so with stackSize 4 the card lands at index
     * 5 (column 2, lower row) and stackSize becomes 6. When tableHasRank accepts the card, a
     * second -1 is appended after the move starts, giving 7, so the animation still targets index
     * 5. Otherwise the attack delay starts instead.
     */
    private void appendCardToTable(DurakTable tableState, CardAnimation cardAnimation, Effects touchEvent) {
        tableState.stackCards[tableState.stackSize] = -1;
        tableState.stackSize++;
        tableState.stackCards[tableState.stackSize] = tableState.dealtSuit;
        tableState.stackSize++;
        tableState.playerAttacks = true;
        if (tableState.tableHasRank(tableState.dealtSuit)) {
            cardAnimation.startMove(tableState, (byte) 2, tableState.dealtSuit, (int) touchEvent.x, tableState.drawCount, tableState.handStartX + (((tableState.stackSize - 1) / 2) * tableState.stackOffset()) + 570, tableState.handStartY + ((tableState.stackSize - 1) % 2 * 420) + 790, tableState.cardLift, 0.0f);
            tableState.stackCards[tableState.stackSize] = -1;
            tableState.stackSize++;
            cardAnimation.hold();
        } else {
            tableState.setAttackDelay(tableState.getDelay(false));
            cardAnimation.startMove(tableState, (byte) 2, tableState.dealtSuit, (int) touchEvent.x, tableState.drawCount, tableState.handStartX + ((tableState.stackSize - 1) / 2) * tableState.stackOffset() + 570, tableState.handStartY + (((tableState.stackSize - 1) % 2) * 420) + 790, tableState.cardLift, 0.0f);
            cardAnimation.hold();
        }
        tableState.dealtSuit = -1;
        tableState.aiMoveDone = true;
    }

    /**
     * elapsed is read from cardScaleA and drives every timer and animation step below. halfWidth
     * is the x of the hand fan's center.
     */
    public void update(Context context, DurakTable tableState, ResourceManager resourceManager, Effects touchEvent) {
        TouchRegions button = tableState.regions;
        CardAnimation cardAnimation = tableState.animationQueue;
        int halfWidth = tableState.widthUnits / 2;
        float elapsed = tableState.cardScaleA;
        // Turning the negative entry value into 1 here lets the play block run in the same frame.
        if (tableState.stopIndex == -1) {
            tableState.needsRedraw = false;
            tableState.stopIndex = 1;
        }
        if (tableState.stopIndex == 1) {
            tableState.updateLayoutConstants();
            tableState.scoreDelta = (int) (tableState.widthUnits * 0.96f);
            tableState.pendingTurns = ((int) (tableState.heightUnits * 0.4f)) + 600;
            // A release on region 102 or a back press passes -107 to stopRound, and the rest of
            // this block still runs this frame.
            if ((button.addRegion(touchEvent, 102, tableState.widthUnits - 520, ((int) (tableState.heightUnits * 0.4f)) - 1400, 400, 400) == 102 && touchEvent.action == Effects.UP) || touchEvent.backPressed) {
                tableState.stopRound(-107);
            }
            // Player input is read only while no draw sequence runs (lastAction 0) and no attack
            // delay is counting down.
            if (tableState.lastAction == 0 && !tableState.hasAttackDelay) {
                if (tableState.playerAttacks && tableState.stackSize > 0) {
                    // When the stack ends in a -1 placeholder, region 103 removes it by
                    // decrementing stackSize and starts the attack delay. Otherwise region 100, in
                    // the same square, calls takeAllCards, unless the draw pile and hand are both
                    // empty and checkGameEnd ends the frame.
                    if (tableState.stackSize > 0 && tableState.stackCards[tableState.stackSize - 1] == -1) {
                        int buttonId = button.addRegion(touchEvent, 103, tableState.widthUnits - 520, ((int) (tableState.heightUnits * 0.4f)) + 1900, 400, 400);
                        if (!cardAnimation.active && buttonId == 103 && touchEvent.action == Effects.UP) {
                            tableState.needsRedraw = false;
                            tableState.stackSize--;
                            tableState.setAttackDelay(tableState.getDelay(false));
                        }
                    } else {
                        int buttonId = button.addRegion(touchEvent, 100, tableState.widthUnits - 520, ((int) (tableState.heightUnits * 0.4f)) + 1900, 400, 400);
                        if (!cardAnimation.active && buttonId == 100 && touchEvent.action == Effects.UP) {
                            if (tableState.drawPileSize == 0 && tableState.countHandCards() == 0 && tableState.checkGameEnd()) {
                                return;
                            }
                            tableState.needsRedraw = false;
                            tableState.takeAllCards();
                        }
                    }
                }
                // Region 101 shares the square of 100 and 103 and is offered only when
                // playerAttacks is false.
                if (!tableState.playerAttacks && tableState.stackSize > 0) {
                    int buttonId = button.addRegion(touchEvent, 101, tableState.widthUnits - 520, ((int) (tableState.heightUnits * 0.4f)) + 1900, 400, 400);
                    if (!cardAnimation.active && buttonId == 101 && touchEvent.action == Effects.UP) {
                        tableState.needsRedraw = false;
                        // stackSize is copied before tableTakesCards, and the count and mask are
                        // built from that copy. For entries a, -1, c, -1, slots 1 and 3 set bits 0
                        // and 1, giving emptyMask 3 and remaining 2.
                        int cardsOnTable = tableState.stackSize;
                        tableState.tableTakesCards();
                        int remaining = cardsOnTable;
                        int emptyMask = 0;
                        // one bit per pair whose slot is empty
                        for (int slot = 0; slot < cardsOnTable; slot++) {
                            if (tableState.stackCards[slot] == -1) {
                                remaining--;
                                emptyMask += 1 << (slot / 2);
                            }
                        }
                        tableState.animationQueue.startStackMasked(tableState, (byte) 4, remaining, emptyMask);
                        tableState.pendingTakeTurn = true;
                        tableState.setAttackDelay(tableState.getDelay(true));
                        tableState.aiMoveDone = true;
                    }
                }
                // openCount counts odd stack slots holding -1. The end check runs only with whole
                // pairs on the stack, none open, no animation running and no card held.
                int openCount = 0;
                for (int slot = 0; slot < tableState.stackSize; slot++) {
                    if (tableState.stackCards[slot] == -1 && slot % 2 == 1) {
                        openCount++;
                    }
                }
                if (tableState.stackSize % 2 == 0 && openCount == 0 && !cardAnimation.active && tableState.dealtSuit == -1 && tableState.checkGameEnd()) {
                    return;
                }
                // A press starts a drag only when no animation runs, and only a hand slot above -1
                // from findAttackTarget is taken.
                if (touchEvent.action == Effects.DOWN && !cardAnimation.active) {
                    // picked is the hand slot the card came from. It is stored in heldSlot so
                    // that 198 can put the card back if no free slot is found.
                    byte picked = tableState.findAttackTarget((int) touchEvent.downX, (int) touchEvent.downY);
                    if (picked > -1) {
                        tableState.needsRedraw = false;
                        // The card leaves the hand array at once, and its slot becomes -1.
                        tableState.dealtSuit = tableState.tableCards[picked];
                        tableState.tableCards[picked] = -1;
                        tableState.heldSlot = picked;
                        tableState.cardLift = 0.0f;
                    }
                }
                // Any action code at or above MOVE counts as dragging.
                if (touchEvent.action >= Effects.MOVE && !cardAnimation.active && tableState.dealtSuit > -1) {
                    tableState.needsRedraw = false;
                    int nearest = tableState.findNearestCard((int) touchEvent.x, (int) touchEvent.y);
                    if (nearest > -1 && tableState.tableCards[nearest] > -1) {
                        // shift cards towards the closest free slot to make room under the dragged card
                        int distance = 1;
                        while (true) {
                            if (distance <= tableState.tableCardCount) {
                                int left = nearest - distance;
                                if (left > -1 && tableState.tableCards[left] == -1) {
                                    for (int slot = left; slot < nearest; slot++) {
                                        tableState.tableCards[slot] = tableState.tableCards[slot + 1];
                                    }
                                    tableState.tableCards[nearest] = -1;
                                    cardAnimation.startCollect(tableState, left, nearest - 1, true);
                                    break;
                                } else {
                                    int right = nearest + distance;
                                    if (right < tableState.tableCardCount && tableState.tableCards[right] == -1) {
                                        for (int slot = right; slot > nearest; slot--) {
                                            tableState.tableCards[slot] = tableState.tableCards[slot - 1];
                                        }
                                        tableState.tableCards[nearest] = -1;
                                        cardAnimation.startCollect(tableState, nearest + 1, right, false);
                                        break;
                                    } else if (nearest + distance >= tableState.tableCardCount - 1 && nearest - distance <= 0) {
                                        break;
                                    }
                                }
                                distance++;
                            } else {
                                break;
                            }
                        }
                    }
                }
                // A release is a drop on the table only within handStartX..handEndX, at or below
                // handStartY, with drawCount below handEndY. A card that no branch clears falls
                // through to the block that returns it to the hand.
                if (tableState.dealtSuit > -1 && touchEvent.action == Effects.UP && tableState.drawCount < tableState.handEndY && touchEvent.y >= tableState.handStartY && touchEvent.x >= tableState.handStartX && touchEvent.x <= tableState.handEndX) {
                    if (tableState.playerAttacks) {
                        tableState.needsRedraw = false;
                        if (tableState.checkDefense(tableState.dealtSuit, true, false)) {
                            tableState.stackCards[tableState.stackSize] = tableState.dealtSuit;
                            tableState.stackSize++;
                            // The placeholder path runs only when gameMode is at least 1,
                            // tableHasRank accepts the card and countHandCards exceeds
                            // countOpenAttacks. A -1 then follows the card and no attack delay
                            // starts.
                            if (tableState.gameMode < 1 || !tableState.playerAttacks || !tableState.tableHasRank(tableState.dealtSuit) || tableState.countHandCards() <= tableState.countOpenAttacks()) {
                                cardAnimation.startMove(tableState, (byte) 2, tableState.dealtSuit, (int) touchEvent.x, tableState.drawCount, tableState.handStartX + (((tableState.stackSize - 1) / 2) * tableState.stackOffset()) + 570, tableState.handStartY + ((tableState.stackSize - 1) % 2 * 420) + 790, tableState.cardLift, 0.0f);
                                tableState.setAttackDelay(tableState.getDelay(false));
                            } else {
                                cardAnimation.startMove(tableState, (byte) 2, tableState.dealtSuit, (int) touchEvent.x, tableState.drawCount, tableState.handStartX + (((tableState.stackSize - 1) / 2) * tableState.stackOffset()) + 570, tableState.handStartY + ((tableState.stackSize - 1) % 2 * 420) + 790, tableState.cardLift, 0.0f);
                                tableState.stackCards[tableState.stackSize] = -1;
                                tableState.stackSize++;
                            }
                            tableState.dealtSuit = -1;
                            tableState.aiMoveDone = true;
                        }
                    } else if (tableState.gameMode == 2 && !tableState.hasUnansweredCard() && tableState.checkDefense(tableState.dealtSuit, true, tableState.gameMode == 2)) {
                        tableState.needsRedraw = false;
                        // The return comes before dealtSuit is cleared, so the card stays held.
                        // The stopIndex 3 block reads it from there: 405 passes it to placeCardAt
                        // and 406 to appendCardToTable.
                        if (tableState.isTrump(tableState.dealtSuit) && tableState.findBeatTarget(tableState.dealtSuit) > -1) {
                            tableState.stopRound(-3);
                            return;
                        }
                        appendCardToTable(tableState, cardAnimation, touchEvent);
                    } else {
                        tableState.needsRedraw = false;
                        // If findBeatTarget finds nothing, dealtSuit stays set and the card goes
                        // back to the hand below.
                        int cover = tableState.findBeatTarget(tableState.dealtSuit);
                        if (cover > -1) {
                            placeCardAt(cover, tableState, cardAnimation, touchEvent);
                        }
                    }
                }
                if (tableState.dealtSuit > -1 && touchEvent.action == Effects.UP) {
                    tableState.needsRedraw = false;
                    // The card goes to the first empty hand slot. If none is empty, heldSlot keeps
                    // the slot it was picked from.
                    int slot = 0;
                    while (true) {
                        if (slot >= tableState.tableCardCount) {
                            break;
                        } else if (tableState.tableCards[slot] == -1) {
                            tableState.heldSlot = (byte) slot;
                            break;
                        } else {
                            slot++;
                        }
                    }
                    tableState.tableCards[tableState.heldSlot] = tableState.dealtSuit;
                    // Slots spread evenly from -stackSpacing to +stackSpacing degrees with integer
                    // division: spacing 20 and 5 cards put slot 3 at 40*3/4 - 20 = 10. The target
                    // sits on a circle of radius fanRadius around (halfWidth, centerY), so angle 0
                    // is straight above the center.
                    int stackSpacing = tableState.getStackSpacing(tableState.tableCardCount);
                    int angle;
                    if (tableState.tableCardCount > 1) {
                        angle = stackSpacing * 2 * tableState.heldSlot / (tableState.tableCardCount - 1) + -stackSpacing;
                    } else {
                        angle = 0;
                    }
                    double radians = angle * 3.141592653589793d / 180.0d;
                    int radius = tableState.fanRadius;
                    cardAnimation.startMove(tableState, (byte) 1, tableState.dealtSuit, (int) touchEvent.x, (int) touchEvent.y, (int) (halfWidth + Math.sin(radians) * radius), (int) (tableState.centerY - Math.cos(radians) * radius), tableState.cardLift, angle);
                    // Records the receiving hand slot on the animation.
                    cardAnimation.count = tableState.heldSlot;
                    tableState.dealtSuit = -1;
                }
            }
            // While a card is held, its drawn y follows the finger. Its tilt is the angle from the
            // fan center to the touch, flipped in sign.
            if (tableState.dealtSuit > -1) {
                tableState.needsRedraw = false;
                tableState.drawCount = (int) touchEvent.y;
                tableState.cardLift = (float) Math.atan((touchEvent.x - halfWidth) / (touchEvent.y - tableState.centerY));
                // radians to degrees, mirrored
                tableState.cardLift = (float) (tableState.cardLift * -57.29577951308232d);
                // Above 60% of the height the card is upright and drawn 790 units higher, and
                // below 75% it takes the full tilt with no lift. In between, both blend linearly:
                // with heightUnits 2000 (1200 to 1500), y 1350 keeps half the tilt and a lift of
                // 790*(-150)/(-300) = 395.
                int tiltStart = (int) (tableState.heightUnits * 0.6f);
                int tiltEnd = (int) (tableState.heightUnits * 0.75f);
                if (touchEvent.y < tiltStart) {
                    tableState.cardLift = 0.0f;
                    tableState.drawCount -= 790;
                } else if (touchEvent.y < tiltEnd) {
                    tableState.cardLift *= (touchEvent.y - tiltStart) / (tiltEnd - tiltStart);
                    tableState.drawCount = (int) (tableState.drawCount - 790.0f * (touchEvent.y - tiltEnd) / (tiltStart - tiltEnd));
                }
            }
            if (cardAnimation.active) {
                tableState.needsRedraw = false;
                cardAnimation.advance(elapsed);
            }
            // think is called once, on the frame the delay drops below zero.
            if (tableState.hasAttackDelay) {
                tableState.attackDelay -= elapsed;
                if (tableState.attackDelay < 0.0f) {
                    tableState.hasAttackDelay = false;
                    tableState.think();
                }
            }
            // Draw sequence. Action 2 draws with drawToTable and action 3 with drawToHand. They
            // alternate while each draws something, waiting getDelay(true) between steps. Action 1
            // starts with the side chosen by playerAttacks. Only the endings that set
            // playerAttacks to false call think.
            if (tableState.lastAction != 0) {
                tableState.needsRedraw = false;
                tableState.lastDelay -= elapsed;
                if (tableState.lastDelay < 0.0f) {
                    if (tableState.lastAction != 1) {
                        if (tableState.lastAction == 2 && tableState.playerAttacks) {
                            if (tableState.drawToHand() > 0) {
                                tableState.lastAction = 3;
                                tableState.lastDelay = tableState.getDelay(true);
                            } else {
                                tableState.lastAction = 0;
                                tableState.playerAttacks = false;
                                tableState.think();
                            }
                        } else if (tableState.lastAction == 3 && !tableState.playerAttacks) {
                            if (tableState.drawToTable() > 0) {
                                tableState.lastAction = 2;
                                tableState.lastDelay = tableState.getDelay(true);
                            } else {
                                tableState.lastAction = 0;
                                tableState.playerAttacks = true;
                            }
                        } else if (tableState.lastAction == 3 && tableState.playerAttacks) {
                            tableState.lastAction = 0;
                            tableState.playerAttacks = false;
                            tableState.think();
                        } else if (tableState.lastAction == 2 && !tableState.playerAttacks) {
                            tableState.lastAction = 0;
                            tableState.playerAttacks = true;
                        }
                    } else if (tableState.playerAttacks) {
                        if (tableState.drawToTable() > 0) {
                            tableState.lastAction = 2;
                            tableState.lastDelay = tableState.getDelay(true);
                        } else if (tableState.drawToHand() <= 0 || tableState.drawPileSize <= 0) {
                            tableState.lastAction = 0;
                            tableState.playerAttacks = false;
                            tableState.think();
                        } else {
                            tableState.lastAction = 3;
                            tableState.lastDelay = tableState.getDelay(true);
                        }
                    } else if (tableState.drawToHand() > 0) {
                        tableState.lastAction = 3;
                        tableState.lastDelay = tableState.getDelay(true);
                    } else if (tableState.drawToTable() <= 0 || tableState.drawPileSize <= 0) {
                        tableState.lastAction = 0;
                        tableState.playerAttacks = true;
                    } else {
                        tableState.lastAction = 2;
                        tableState.lastDelay = tableState.getDelay(true);
                    }
                }
            }
        }
        if (tableState.stopIndex == -2) {
            tableState.needsRedraw = false;
            tableState.stopIndex = 2;
        }
        if (tableState.stopIndex == 2) {
            tableState.scoreDelta = (int) (tableState.widthUnits * 0.96f);
            tableState.pendingTurns = ((int) (tableState.heightUnits * 0.4f)) + 600;
            // The two regions are centered a quarter width left and right of halfWidth, 500 units
            // below the middle. Region 504 or a back press passes -100 to stopRound.
            int rowY = (tableState.heightUnits / 2) + 500;
            int offsetX = halfWidth / 2;
            button.addRegion(touchEvent, 504, halfWidth - offsetX, rowY, 1050, 330);
            int buttonId = button.addRegion(touchEvent, 404, halfWidth + offsetX, rowY, 1050, 330);
            if ((buttonId == 504 && touchEvent.action == Effects.UP) || touchEvent.backPressed) {
                tableState.stopRound(-100);
                if (tableState.screenMode != 2) {
                    tableState.adController.requestInterstitial(tableState);
                }
            }
            // In screenMode 2 the ready flag alternates, so an interstitial is requested on every
            // second press: false skips and flips to true, true requests and flips to false.
            // dealCards follows in both modes.
            if (touchEvent.action == Effects.UP && buttonId == 404) {
                tableState.stopRound(-1);
                if (tableState.screenMode != 2) {
                    tableState.adController.requestInterstitial(tableState);
                } else {
                    if (tableState.adController.ready) {
                        tableState.adController.requestInterstitial(tableState);
                    }
                    tableState.adController.ready = !tableState.adController.ready;
                }
                resourceManager.dealCards(context);
            }
        }
        if (tableState.stopIndex == -3) {
            tableState.needsRedraw = false;
            tableState.stopIndex = 3;
        }
        if (tableState.stopIndex == 3) {
            int rowY = (tableState.heightUnits / 2) + 500;
            int offsetX = halfWidth / 2;
            button.addRegion(touchEvent, 405, halfWidth - offsetX, rowY, 1050, 330);
            int buttonId = button.addRegion(touchEvent, 406, halfWidth + offsetX, rowY, 1050, 330);
            if (touchEvent.action == Effects.UP) {
                tableState.needsRedraw = false;
                if (buttonId == 405) {
                    // touchEvent.x is set to the screen center because both helpers use it as the
                    // animation's start x. The start y still comes from drawCount.
                    touchEvent.x = tableState.widthUnits / 2;
                    tableState.stopRound(-1);
                    placeCardAt(tableState.findBeatTarget(tableState.dealtSuit), tableState, cardAnimation, touchEvent);
                }
                if (buttonId == 406) {
                    touchEvent.x = tableState.widthUnits / 2;
                    tableState.stopRound(-1);
                    appendCardToTable(tableState, cardAnimation, touchEvent);
                }
            }
        }
    }
}
