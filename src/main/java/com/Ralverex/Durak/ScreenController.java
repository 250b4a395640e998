/*
 * Drives the menu and option screens of a card game as a state machine keyed by state.stopIndex,
 * where a negative value is an entry code and the matching positive value is the screen itself. On
 * each updateScreen call the current screen registers its buttons with TouchRegions.addRegion at
 * positions derived from the screen size. On a release it changes options, scores or flags in the
 * shared DurakTable, persists them through ResourceManager, and requests the next entry code with
 * stopRound. Store and share intents, and rules or what's-new dialogs posted to
 * adController.handler, are side effects, and every one of them swallows its exceptions. The
 * offline notice uses state.returnScreen to return to the screen that opened it.
 */
package com.Ralverex.Durak;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import com.Ralverex.Durak.ads.AdController;

/**
 * Holds no fields of its own; every value a screen reads or changes lives in the DurakTable,
 * Effects and ResourceManager passed to each call.
 */
public class ScreenController {

    /**
     * Shows the rules dialog in English when languageMode is 0 and in Russian otherwise. The
     * dialog is built inside a Runnable posted to adController.handler, so it is created on the
     * handler's thread, not the caller's. Any exception, whether from posting or from building the
     * dialog, is swallowed and no dialog appears.
     */
    private void showGameRules(final DurakTable state) {
        try {
            state.adController.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is built from state.context, the context held by the table,
                        // and not from the Context parameter of updateScreen.
                        new AlertDialog.Builder(state.context)
                        .setTitle(state.languageMode == 0 ? "Game Rules" : "Правила игры")
                        .setMessage(state.languageMode == 0 ?
                        "    Durak is a Russian card game that is popular in post-Soviet states. The Russian word 'Durak' means a Fool.\n" +
                        "    Each player is dealt 6 cards. One card of the remaining deck is placed face-up. This card defines the trump suit for the game. The player who holds the lowest trump suit in his hand is attacker and he starts the game. Another player is defender.\n" +
                        "    The attacker make a move using one card or cards with same rank, and the defender must to beat, or to pick up, or to transfer these cards.\n" +
                        "    A card can be beaten by a higher card of the same suit or any card of the trump suit. The trump card can only be beaten by a higher trump. If the defender beats the cards, the attacker can add another card or cards of the same rank like one of the cards on the table. The defender must beat these cards too.\n" +
                        "    If the defender cannot beat one or more cards, he must collect all the cards at the table. If the attacker wants to finish this attack, cards at the table discarded and placed in a separate heap. In the next turn, the defender will attack.\n" +
                        "    When attack ends, if there are some cards left in the deck, each player with less than 6 cards must draw cards from the deck until having 6 cards.\n" +
                        "    If you play the TRANSFER FOOL, the following rule is added to the game. After attacker puts a card or cards on the table, if the defender has a card or cards of the same value, then the defender can use these cards to transfer attack to the attacker. That is, the attacking player becomes the defender and vice versa. You can transfer cards as many times as you like, if there are no beaten cards on the table. A player cannot throw or transfer more cards than the opponent has at this time.\n" +
                        "   When deck will be empty, the player who gets rid of cards from his hand is winner. Another player who is left with cards is the fool. If after defend both players have no cards, the game ends in a draw.\n" +
                        "    The game is typically played with a deck of 36 cards and sometimes 52 cards. The power of rank of cards: 2 3 4 5 6 7 8 9 10 J Q K A."
                        :
                        "    Каждому игроку раздаётся по 6 карт. Оставшаяся колода кладётся на стол рубашкой вверх, а одна карта из этой колоды переворачивается рубашкой вниз и подкладывается под колоду. Масть этой карты будет КОЗЫРНОЙ мастью. Первый ход даётся тому, у кого на руках имеется козырная карта наименьшего достоинства. Если таковой у игроков нет, то первым ходит компьютер.\n" +
                        "    Ходящий (нападающий) игрок КЛАДЁТ НА СТОЛ ЛЮБУЮ КАРТУ или НЕСКОЛЬКО КАРТ одного достоинства из имеющихся у него, а противник (отбивающийся) должен ПОБИТЬ ЭТИ КАРТЫ своими картами, положив их на стол, либо ВЗЯТЬ ИХ СЕБЕ, либо ПЕРЕВЕСТИ ИХ нападающему. Побить карту можно более старшей картой той же масти, либо козырем. Но побить козырь может только старший козырь. После того, как противник отбил карту, ходящий игрок может положить на стол ещё карту или несколько карт одинакового достоинства, совпадающего с достоинством одной из карт на столе, и противнику опять придётся их отбивать. Если противник НЕ МОЖЕТ ПОБИТЬ хотя бы одну карту, то он ЗАБИРАЕТ СЕБЕ все карты со стола. В случае, если противник взял себе карты со стола, ходящий игрок получает недостающее до 6 количество карт из колоды и снова может делать ход.\n" +
                        "    Если ходящий игрок не хочет или не может делать дальнейший ход, то он может ЗАВЕРШИТЬ СВОЙ ХОД; тогда все карты на столе идут в 'отброс', затем ходящий игрок получает из колоды недостающее до 6 количество карт, затем недостающее до 6 карт получает соперник, теперь ходить будет соперник, и процесс игры повторяется.\n" +
                        "   Если вы играете в ПЕРЕВОДНОГО ДУРАКА, то в игру добавляется следующее правило. После того, как ходящий игрок положил на стол карту или карты, а у противника есть карта или карты того же достоинства, то с помощью этих карт последний может перевести карты на столе обратно к ходящему игроку, и ходящий будет обязан их побить или взять себе. То есть, нападающий игрок становится отбивающимся и наоборот. Переводить карты можно сколько угодно раз, но только если на столе нет уже побитых карт.\n" +
                        "    Отбивающемуся игроку можно подкинуть или перевести не больше карт, чем у него есть на руках в данный момент. Когда у ходящего игрока при пустой колоде не останется на руках ни одной карты, то ОН ВЫИГРЫВАЕТ, а соперник, у которого карты остались на руках, становится ДУРАКОМ! Если же после того, как соперник отобьет карту, у обоих игроков не останется на руках карт, то объявляется НИЧЬЯ.\n" +
                        "    Можно играть колодой из 36 или 52 карт. Силы карт по возрастанию: 2 3 4 5 6 7 8 9 10 J Q K A.\n"
                    )
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Both listeners are empty, so OK closes the dialog only through
                        // AlertDialog's default dismissal and cancel has no extra effect.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .create().show();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    /**
     * currentState is read once, so a code set during this call, directly or through stopRound, is
     * only handled on a later call. An entry branch and its screen branch never run in the same
     * call. In every screen, effects.backPressed acts like tapping that screen's back or close button,
     * because each condition groups as (hit && UP) || backPressed.
     */
    public void updateScreen(Main main, Context context, DurakTable state, ResourceManager resourceManager, Effects effects) {
        // All positions below are in the table's layout units (widthUnits by heightUnits), not
        // pixels.
        TouchRegions touchRegions = state.regions;
        int currentState = state.stopIndex;
        int midX = state.widthUnits / 2;
        int midY = state.heightUnits / 2;
        // A square screen counts as portrait because the comparison is strict.
        boolean isWide = state.widthUnits > state.heightUnits;
        // Each entry branch assigns the positive screen code to stopIndex directly instead of
        // calling stopRound, and clears needsRedraw.
        if (currentState == -100) {
            state.needsRedraw = false;
            state.stopIndex = 100;
            // showWhatsNew clears whatsNewPending, so this dialog is offered once for each time the
            // flag is set.
            if (state.whatsNewPending) {
                showWhatsNew(state);
            }
        }
        if (currentState == 100) {
            int centerX = midX;
            // The large 200 button sits at 46% of the height on wide screens and 37% in portrait.
            // Example: heightUnits 4000 wide gives btnTop 1840.
            int btnTop = isWide ? (int)(state.heightUnits * 0.46f) : (int)(state.heightUnits * 0.37f);
            // The checks further down compare the value from the last addRegion call with ids of
            // every region added in this branch, including 200 added here first.
            int actionResult = touchRegions.addRegion(effects, 200, centerX, btnTop, 1680, 330);
            // The first row leaves out 303, so the five-entry portrait layout has no 303 button.
            // Both rows end with 306.
            int[][] menuVariants = new int[][]{
                        {300, 301, 302, 304, 306},
                        {300, 301, 302, 304, 303, 306}
                    };
            // menuMode is 5 only in portrait with sizeBucket 1. The wide layout therefore always
            // uses the six-entry row, which keeps the index row * 2 + 1 (at most 5) in range.
            int menuMode = state.sizeBucket == 1 && !isWide ? 5 : 6;
            int column;
            if (isWide) {
                int rowTop = (int)(state.heightUnits * 0.63f);
                int rowBottom = (int)(state.heightUnits * 0.92f);
                for (int row = 0; row < 3; ++row) {
                    // Rows are evenly spaced from 63% to 92% of the height. Example: heightUnits
                    // 4000 gives rowTop 2520, rowBottom 3680 and y 2520, 3100, 3680 for rows 0, 1,
                    // 2.
                    int y = rowTop + (rowBottom - rowTop) * row / 2;
                    // Even indices go to the left column at midX - 1600, so the left column shows
                    // 300, 302, 303 and the right column shows 301, 304 (or 305), 306.
                    int btnId = menuVariants[menuMode - 5][row * 2];
                    // Once isRated is set, the 304 button is replaced by 305 in the same slot.
                    if (btnId == 304 && state.isRated) btnId = 305;
                    actionResult = touchRegions.addRegion(effects, btnId, midX - 1600, y, 1500, 300);
                    // The right button of a row reuses the same y as the left one.
                    y = rowTop + (rowBottom - rowTop) * row / 2;
                    btnId = menuVariants[menuMode - 5][row * 2 + 1];
                    if (btnId == 304 && state.isRated) btnId = 305;
                    actionResult = touchRegions.addRegion(effects, btnId, midX + 1600, y, 1500, 300);
                }
            } else {
                int colTop = (int)(state.heightUnits * 0.5f);
                int colBottom = (int)(state.heightUnits * 0.94f);
                for (column = 0; column < menuMode; ++column) {
                    // Buttons spread from 50% to 94% of the height in menuMode - 1 equal steps.
                    // Example: heightUnits 8000 with five buttons gives 4000, 4880, 5760, 6640,
                    // 7520.
                    int y = colTop + (colBottom - colTop) * column / (menuMode - 1);
                    int btnId = menuVariants[menuMode - 5][column];
                    if (btnId == 304 && state.isRated) btnId = 305;
                    actionResult = touchRegions.addRegion(effects, btnId, midX, y, 1500, 300);
                }
            }
            // Regions are laid out every call, but actions only fire on a release (UP).
            if (effects.action == Effects.UP) {
                // 306 leaves through main.finishGame, with no stopRound request.
                if (actionResult == 306) {
                    main.finishGame();
                } else if (actionResult == 200) {
                    // 200 opens the game setup screen 101, and 301 opens the settings screen 102.
                    state.stopRound(-101);
                } else if (actionResult == 301) {
                    state.stopRound(-102);
                } else if (actionResult == 302) {
                    state.stopRound(-103);
                    // Screen 103 starts from the current gameMode value. Its 801 and 802 regions
                    // then set scoreGameType to 1 or 2.
                    state.scoreGameType = state.gameMode;
                } else if (actionResult == 304) {
                    // When offline, the notice screen 200 is shown. returnScreen holds the entry
                    // code that its OK button returns to, here the main menu.
                    if (!AdController.isOnline(context)) {
                        state.returnScreen = -100;
                        state.stopRound(-200);
                    } else {
                        // isRated is set and saveOptions is called before the launch. The menu
                        // therefore shows 305 from now on even if startActivity throws and the
                        // catch swallows it.
                        state.isRated = true;
                        resourceManager.saveOptions(context);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }
                } else if (actionResult == 305) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        if (state.languageMode == 0) {
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CARD GAME: DURAK");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Install the card game DURAK. https://play.google.com/store/apps/details?id=" + context.getPackageName());
                            context.startActivity(Intent.createChooser(shareIntent, "Share game"));
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ИГРА ДУРАК для Андроид");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Карточная игра ДУРАК. Установи игру https://play.google.com/store/apps/details?id=" + context.getPackageName());
                            context.startActivity(Intent.createChooser(shareIntent, "Поделиться игрой"));
                        }
                    } catch (Exception e) {}
                } else if (actionResult == 303) {
                    // The random pick is made before screen 105 is entered, and the -105 entry
                    // then loads the icons.
                    state.adController.moreGames.pickRandomIndex(context);
                    state.stopRound(-105);
                } else if (actionResult == 300) {
                    // 300 posts the rules dialog and leaves stopIndex unchanged, so the menu stays
                    // up underneath.
                    showGameRules(state);
                }
            }
            // This check runs after the release handling, so when a release and a back press come
            // in the same call, stopRound(-106) is the later request. Back from the menu therefore
            // reaches screen 106, whose left button finishes the game.
            if (effects.backPressed) state.stopRound(-106);
        }
        if (currentState == -101) {
            state.needsRedraw = false;
            state.stopIndex = 101;
        }
        if (currentState == 101) {
            state.setAnchor(state.widthUnits, state.cardPadding + 640, state.heightUnits - 800);
            int btnY = state.heightUnits - 400;
            // The bottom buttons sit at a quarter and three quarters of the width. Example:
            // widthUnits 6000 gives midX 3000, offset 1500, and x values 1500 for 500 and 4500 for
            // 400.
            int offset = midX / 2;
            touchRegions.addRegion(effects, 500, midX - offset, btnY, 1050, 330);
            int actionResult = touchRegions.addRegion(effects, 400, midX + offset, btnY, 1050, 330);
            offset = midX + 40;
            offset += 1050;
            if (isWide) {
                // The wide layout uses two columns from getSlotX. The left column holds 601, 611
                // and 604, and the right column holds 602, 612, 603 and 605, with rows taken from
                // getSlotX(n, true).
                int leftX = state.getSlotX(1, false);
                int rightX = state.getSlotX(2, false);
                actionResult = touchRegions.addRegion(effects, 601, leftX, state.getSlotX(0, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 602, rightX, state.getSlotX(0, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 611, leftX, state.getSlotX(1, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 612, rightX, state.getSlotX(1, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 603, rightX, state.getSlotX(2, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 604, leftX, state.getSlotX(3, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 605, rightX, state.getSlotX(3, true), 1140, 270);
            } else {
                // The portrait layout stacks all seven options in one column, at the rows
                // getCardX(0..6, true) returns.
                int columnX = state.getCardX(1, false);
                actionResult = touchRegions.addRegion(effects, 601, columnX, state.getCardX(0, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 602, columnX, state.getCardX(1, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 611, columnX, state.getCardX(2, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 612, columnX, state.getCardX(3, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 603, columnX, state.getCardX(4, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 604, columnX, state.getCardX(5, true), 1140, 270);
                actionResult = touchRegions.addRegion(effects, 605, columnX, state.getCardX(6, true), 1140, 270);
            }
            // Leaving setup with 500 or back persists the chosen options before returning to the
            // main menu.
            if (actionResult == 500 && effects.action == Effects.UP || effects.backPressed) {
                resourceManager.saveOptions(context);
                state.stopRound(-100);
            }
            if (effects.action == Effects.UP) {
                // 400 starts a game: tickCounter is reset, cards are dealt and options saved
                // before entry code -1, which no branch of this method handles, is requested.
                if (actionResult == 400) {
                    state.tickCounter = 0;
                    resourceManager.dealCards(context);
                    resourceManager.saveOptions(context);
                    state.stopRound(-1);
                } else if (actionResult == 601) {
                    state.deck52 = false;
                } else if (actionResult == 602) {
                    state.deck52 = true;
                } else if (actionResult == 603) {
                    state.aiLevel = 0;
                } else if (actionResult == 604) {
                    state.aiLevel = 1;
                } else if (actionResult == 605) {
                    state.aiLevel = 2;
                } else if (actionResult == 611) {
                    state.gameMode = 1;
                } else if (actionResult == 612) {
                    state.gameMode = 2;
                }
            }
        }


        if (currentState == -102) {
            state.needsRedraw = false;
            state.stopIndex = 102;
        }
        // Screen 108 is the settings screen 102 opened from the end-of-game screen 107. Both share
        // the branch below and differ only in where back returns.
        if (currentState == -108) {
            state.needsRedraw = false;
            state.stopIndex = 108;
        }
        if (currentState == 102 || currentState == 108) {
            // centerX is the x of the portrait option column, midX + 1090. Example: midX 2000
            // gives 3090.
            int centerX = midX + 40 + 1050;
            int topY = state.cardPadding + 160;
            int botY = state.heightUnits - 400;
            touchRegions.addRegion(effects, 401, midX, botY, 1050, 330);
            int actionResult;
            // The wide layout places language 606/607 and animation 608/609 side by side, then a
            // row of four background colors 700..703 and a row of five skins 710..714.
            if (isWide) {
                int leftX = ScreenRenderer.interpolate(2, 2, 0, state.widthUnits);
                int rightX = ScreenRenderer.interpolate(2, 3, 0, state.widthUnits);
                int rowY = ScreenRenderer.mapTable(4, 1, topY, botY);
                actionResult = touchRegions.addRegion(effects, 606, leftX, rowY, 1140, 270);
                actionResult = touchRegions.addRegion(effects, 607, rightX, rowY, 1140, 270);
                rowY = ScreenRenderer.mapTable(4, 4, topY, botY);
                actionResult = touchRegions.addRegion(effects, 608, leftX, rowY, 1140, 270);
                actionResult = touchRegions.addRegion(effects, 609, rightX, rowY, 1140, 270);
                rowY = ScreenRenderer.mapTable(4, 3, topY, botY);
                // The color row is widened by 640 on each side before four buttons are spaced over
                // it in thirds. Example: leftX 1000 and rightX 5000 become 360 and 5640, giving x
                // 360, 2120, 3880, 5640.
                leftX -= 1140;
                leftX += 500;
                rightX += 1140;
                rightX -= 500;
                for (int i = 0; i <= 3; ++i) {
                    int level = leftX + (rightX - leftX) * i / 3;
                    actionResult = touchRegions.addRegion(effects, 700 + i, level, rowY, 500, 320);
                }
                rowY = ScreenRenderer.mapTable(4, 2, topY, botY);
                // The skin row is widened by a further 100 on each side and split into quarters
                // for five buttons.
                leftX -= 100;
                rightX += 100;
                for (int i = 0; i <= 4; ++i) {
                    int level = leftX + (rightX - leftX) * i / 4;
                    actionResult = touchRegions.addRegion(effects, 710 + i, level, rowY, 420, 270);
                }
            } else {
                int rowY = ScreenRenderer.interpolate(3, 1, topY, botY);
                actionResult = touchRegions.addRegion(effects, 606, centerX, rowY, 1140, 270);
                rowY = ScreenRenderer.interpolate(3, 2, topY, botY);
                actionResult = touchRegions.addRegion(effects, 607, centerX, rowY, 1140, 270);
                rowY = ScreenRenderer.interpolate(3, 7, topY, botY);
                actionResult = touchRegions.addRegion(effects, 608, centerX, rowY, 1140, 270);
                rowY = ScreenRenderer.interpolate(3, 8, topY, botY);
                actionResult = touchRegions.addRegion(effects, 609, centerX, rowY, 1140, 270);
                rowY = ScreenRenderer.interpolate(3, 6, topY, botY);
                // delta -3, -1, 1, 3 maps to ids 700..703 through (delta + 3) / 2, and buttons sit
                // 500 + midX / 50 apart per delta step. Example: midX 2500 gives a step of 550 and
                // x 850, 1950, 3050, 4150.
                for (int delta = -3; delta <= 3; delta += 2) {
                    int level = midX + (500 + midX / 50) * delta;
                    actionResult = touchRegions.addRegion(effects, 700 + (delta + 3) / 2, level, rowY, 500, 320);
                }
                rowY = ScreenRenderer.interpolate(3, 4, topY, botY);
                // delta -4..4 in steps of 2 maps to ids 710..714 through (delta + 4) / 2, with a
                // step of 400 + midX / 40 per delta unit.
                for (int delta = -4; delta <= 4; delta += 2) {
                    int level = midX + (400 + midX / 40) * delta;
                    actionResult = touchRegions.addRegion(effects, 710 + (delta + 4) / 2, level, rowY, 420, 270);
                }
            }
            // Options changed on this screen take effect in state at once, but are written out
            // only here, on leaving with 401 or back.
            if (actionResult == 401 && effects.action == Effects.UP || effects.backPressed) {
                resourceManager.saveOptions(context);
                if (currentState == 102) {
                    state.stopRound(-100);
                } else {
                    // Opened from the end-of-game screen: go back to it
                    state.stopRound(-107);
                }
            }
            if (effects.action == Effects.UP) {
                if (actionResult == 608) {
                    state.fastAnimation = false;
                } else if (actionResult == 609) {
                    state.fastAnimation = true;
                } else if (actionResult == 606) {
                    state.languageMode = 0;
                } else if (actionResult == 607) {
                    state.languageMode = 1;
                } else if (actionResult >= 700 && actionResult <= 703) {
                    // backColor takes values 0..3 and skin takes values 0..4, one per
                    // button.
                    state.backColor = (byte)(actionResult - 700);
                } else if (actionResult >= 710 && actionResult <= 714) {
                    byte index = (byte)(actionResult - 710);
                    // The listener is only notified when the value actually changes, so tapping
                    // the already chosen button does not reload the skin bitmaps.
                    if (state.skin != index) {
                        state.skin = index;
                        state.listener.loadSkinBitmaps(context, state.skin);
                    }
                }
            }
        }
        if (currentState == -103) {
            state.needsRedraw = false;
            state.stopIndex = 103;
        }
        if (currentState == 103) {
            int botY = state.heightUnits - 400;
            // The 801 and 802 buttons sit 1500 from the center on wide screens and a quarter width
            // away in portrait.
            int offset = isWide ? 1500 : midX / 2;
            touchRegions.addRegion(effects, 801, midX - offset, state.cardPadding + 330, 1200, 340);
            touchRegions.addRegion(effects, 802, midX + offset, state.cardPadding + 330, 1200, 340);
            offset = midX / 2;
            touchRegions.addRegion(effects, 501, midX - offset, botY, 1050, 330);
            int largePadding = touchRegions.addRegion(effects, 401, midX + offset, botY, 1050, 330);
            // Leaving the score screen with 401 or back asks adController for an interstitial
            // before returning to the main menu.
            if (largePadding == 401 && effects.action == Effects.UP || effects.backPressed) {
                state.adController.requestInterstitial(state);
                state.stopRound(-100);
            }
            if (effects.action == Effects.UP) {
                if (largePadding == 501) {
                    // 501 does not clear anything itself. It opens the confirmation screen 104.
                    state.stopRound(-104);
                } else if (largePadding == 801) {
                    state.scoreGameType = 1;
                } else if (largePadding == 802) {
                    state.scoreGameType = 2;
                }
            }
        }
        if (currentState == -104) {
            state.needsRedraw = false;
            state.stopIndex = 104;
        }
        if (currentState == 104) {
            int botY = midY + 500;
            int offset = midX / 2;
            touchRegions.addRegion(effects, 502, midX - offset, botY, 1050, 330);
            int actionResult = touchRegions.addRegion(effects, 402, midX + offset, botY, 1050, 330);
            // 502 or back cancels, and 402 resets, saves and returns. Both go back to the score
            // screen 103.
            if (actionResult == 502 && effects.action == Effects.UP || effects.backPressed) {
                state.stopRound(-103);
            }
            if (effects.action == Effects.UP && actionResult == 402) {
                state.resetScores();
                resourceManager.saveScores(context);
                state.stopRound(-103);
            }
        }
        if (currentState == -105) {
            // Screens 105 and 106 share one layout. Both entries set isWon and load the app icons,
            // and they differ only in the left button and where it leads.
            state.isWon = true;
            state.needsRedraw = false;
            state.stopIndex = 105;
            state.adController.moreGames.loadIcons(context, resourceManager, state);
        }
        if (currentState == -106) {
            state.isWon = true;
            state.needsRedraw = false;
            state.stopIndex = 106;
            state.adController.moreGames.loadIcons(context, resourceManager, state);
        }
        if (currentState == 105 || currentState == 106) {
            int botY = state.heightUnits - 400;
            int offset = midX / 2;
            // The left button is 500 on screen 105 and 503 on screen 106, which is how the exit
            // condition below tells them apart.
            touchRegions.addRegion(effects, currentState == 105 ? 500 : 503, midX - offset, botY, 1050, 330);
            int actionResult = touchRegions.addRegion(effects, 403, midX + offset, botY, 1050, 330);
            if (isWide) {
                int leftX = midX / 2;
                int rightX = midX + leftX;
                // The wide layout places four tiles 90..93 in a 2 by 2 grid around the quarter and
                // three-quarter x positions.
                actionResult = touchRegions.addRegion(effects, 90, leftX + 40, midY - 460, 1330, 590);
                actionResult = touchRegions.addRegion(effects, 91, rightX - 40, midY - 460, 1330, 590);
                actionResult = touchRegions.addRegion(effects, 92, leftX + 40, midY + 900, 1330, 590);
                actionResult = touchRegions.addRegion(effects, 93, rightX - 40, midY + 900, 1330, 590);
            } else {
                int topY = state.cardPadding + 320;
                int botY2 = state.heightUnits - 400;
                // Portrait screens with sizeBucket up to 2 lay out only tiles 90..92. Larger ones
                // add tile 93.
                if (state.sizeBucket <= 2) {
                    int columnX = (int)(state.widthUnits * 0.29f);
                    actionResult = touchRegions.addRegion(effects, 90, columnX, ScreenRenderer.mapTable(10, 1, topY, botY2), 3990, 590);
                    actionResult = touchRegions.addRegion(effects, 91, columnX, ScreenRenderer.mapTable(10, 2, topY, botY2), 3990, 590);
                    actionResult = touchRegions.addRegion(effects, 92, columnX, ScreenRenderer.mapTable(10, 3, topY, botY2), 3990, 590);
                } else {
                    int columnX = (int)(state.widthUnits * 0.29f);
                    actionResult = touchRegions.addRegion(effects, 90, columnX, ScreenRenderer.interpolate(9, 1, topY, botY2), 3990, 590);
                    actionResult = touchRegions.addRegion(effects, 91, columnX, ScreenRenderer.interpolate(9, 2, topY, botY2), 3990, 590);
                    actionResult = touchRegions.addRegion(effects, 92, columnX, ScreenRenderer.interpolate(9, 3, topY, botY2), 3990, 590);
                    actionResult = touchRegions.addRegion(effects, 93, columnX, ScreenRenderer.interpolate(9, 4, topY, botY2), 3990, 590);
                }
            }
            // Closing screen 105 (opened from the menu's 303 button) returns to the menu. Closing
            // screen 106 (reached by back on the menu) finishes the game.
            if (actionResult == 500 && effects.action == Effects.UP || actionResult == 503 && effects.action == Effects.UP || effects.backPressed) {
                if (currentState == 105) {
                    state.stopRound(-100);
                } else {
                    main.finishGame();
                }
            }
            if (effects.action == Effects.UP) {
                if (actionResult == 403) {
                    // Wide screens, or sizeBucket above 1, pass index4. The others pass index3.
                    state.adController.moreGames.selectIndex(context, isWide || state.sizeBucket > 1 ? state.adController.moreGames.index4 : state.adController.moreGames.index3);
                    // Icons are reloaded after selectIndex so the tiles show the newly selected
                    // apps.
                    state.adController.moreGames.loadIcons(context, resourceManager, state);
                } else if (actionResult == 90) {
                    if (!AdController.isOnline(context)) {
                        // returnScreen becomes -105 or -106, so OK on the notice re-enters this
                        // screen through its entry branch, which reloads the icons.
                        state.returnScreen = -currentState;
                        state.stopRound(-200);
                    } else {
                        try {
                            // Tile 90 opens the app at index, 91 at index2, 92 at index3 and 93 at
                            // index4. A failing apps.get or launch is swallowed by the catch, and
                            // nothing opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(state.adController.moreGames.apps.get(state.adController.moreGames.index).appUrl));
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }
                } else if (actionResult == 91) {
                    if (!AdController.isOnline(context)) {
                        state.returnScreen = -currentState;
                        state.stopRound(-200);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(state.adController.moreGames.apps.get(state.adController.moreGames.index2).appUrl));
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }
                } else if (actionResult == 92) {
                    if (!AdController.isOnline(context)) {
                        state.returnScreen = -currentState;
                        state.stopRound(-200);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(state.adController.moreGames.apps.get(state.adController.moreGames.index3).appUrl));
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }
                } else if (actionResult == 93) {
                    if (!AdController.isOnline(context)) {
                        state.returnScreen = -currentState;
                        state.stopRound(-200);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(state.adController.moreGames.apps.get(state.adController.moreGames.index4).appUrl));
                            context.startActivity(intent);
                        } catch (Exception e) {}
                    }
                }
            }
        }
        // -200 is the offline notice. It is entered from the rate button 304 and from the app
        // tiles 90..93.
        if (currentState == -200) {
            state.needsRedraw = false;
            state.stopIndex = 200;
        }
        if (currentState == 200) {
            int botY = midY + 500;
            int startActionResult = touchRegions.addRegion(effects, 401, midX, botY, 1050, 330);
            if (startActionResult == 401 && effects.action == Effects.UP || effects.backPressed) {
                // Returns to whatever entry code was stored in returnScreen before -200 was
                // requested: -100, -105 or -106 as set above.
                state.stopRound(state.returnScreen);
            }
        }
        if (currentState == -107) {
            state.needsRedraw = false;
            state.stopIndex = 107;
        }
        if (currentState == 107) {
            // Buttons are centered on the midpoint between cardPadding and the bottom of the
            // screen.
            int centerY = (state.cardPadding + state.heightUnits) / 2;
            touchRegions.addRegion(effects, 307, midX, centerY - 1200, 1500, 300);
            touchRegions.addRegion(effects, 301, midX, centerY - 400, 1500, 300);
            touchRegions.addRegion(effects, 300, midX, centerY + 400, 1500, 300);
            // The bottom button's id depends on aiMoveDone: 308 records a score before returning
            // to the menu, and 309 only returns.
            int startActionResult = touchRegions.addRegion(effects, state.aiMoveDone ? 308 : 309, midX, centerY + 1600, 1500, 300);
            if (startActionResult == 307 && effects.action == Effects.UP || effects.backPressed) {
                // 307 or back requests entry code 1, which no branch of this method handles.
                state.stopRound(1);
            }
            if (effects.action == Effects.UP) {
                if (startActionResult == 308) {
                    // Slot = (deck52 ? 3 : 0) + 2 + aiLevel * 6 + (gameMode - 1) * 18. With
                    // aiLevel 0..2 and gameMode 1..2, the slot ranges from 2 to 35, so scoreTable
                    // needs at least 36 entries. Example: 52 cards, aiLevel 1, gameMode 2
                    // gives 3 + 2 + 6 + 18 = 29.
                    int scoreIndex = state.deck52 ? 3 : 0;
                    scoreIndex += 2;
                    scoreIndex = scoreIndex + state.aiLevel * 6 + (state.gameMode - 1) * 18;
                    if (state.scoreTable[scoreIndex] < 999) {
                        ++state.scoreTable[scoreIndex];
                        resourceManager.saveScores(context);
                    }
                    // gameResult is set to 2 after the score is counted, whether or not the slot
                    // was already at its cap of 999.
                    state.gameResult = 2;
                    state.stopRound(-100);
                } else if (startActionResult == 309) {
                    state.stopRound(-100);
                } else if (startActionResult == 300) {
                    showGameRules(state);
                } else if (startActionResult == 301) {
                    // 301 opens settings as screen 108, so back from there returns to this screen
                    // through -107.
                    state.stopRound(-108);
                }
            }
        }
    }

    /**
     * Posts the what's-new dialog to adController.handler like showGameRules, in English when
     * languageMode is 0 and in Russian otherwise. The first updateScreen pass through entry -100
     * calls it only while whatsNewPending is set, and any exception leaves no dialog.
     */
    public void showWhatsNew(final DurakTable state) {
        try {
            state.adController.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(state.context)
                        .setTitle(state.languageMode == 0 ? "What's New" : "Что нового")
                        .setMessage(state.languageMode == 0 ?
                        "    This version contains the following changes:\n"
                        + "    1. Added \"Transfer Fool\" mode. Now you can transfer the attack to the attacking player.\n"
                        + "    2. The modes \"Simple\" and \"Throw-up\" merged into one mode \"Simple\".\n"
                        + "    3. Improved graphics.\n"
                        + "    Enjoy your game!" :

                        "    Спасибо, что выбрали эту игру! В этой версии содержатся следующие изменения.\n"
                        + "    1. Добавлен тип игры \"Дурак Переводной\". Теперь вы можете переводить атаку на атакующего игрока.\n"
                        + "    2. Типы игры \"Простой\" и \"Подкидной\" объединились в один \"Простой\".\n"
                        + "    3. Немного изменена графика, добавлено больше анимаций. Появилась возможность выбирать цвет фона.\n"
                        + "    Приятной вам игры!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // User cancelled the dialog
                        }
                    }).create().show();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
        // Cleared right after posting, whether or not the post succeeded, so the dialog is not
        // offered again until whatsNewPending is set once more.
        state.whatsNewPending = false;
    }
}
