/*
 * Draws the screens selected by stopIndex, such as the title, game type choice, score grid,
 * settings, pause and message screens, over the table background. Positions come from layoutTable
 * through two helpers: mapTable scales a reference position proportionally into a span, and
 * interpolate blends between two reference sizes so spacing adapts to the available room. For
 * scores, each grid cell is handed to drawCardStack, which lays out up to three numbers from
 * scoreTable and sizes them with pickScale. Orientation is chosen by comparing widthUnits with
 * heightUnits.
 */
package com.Ralverex.Durak;

import android.graphics.Canvas;

public class ScreenRenderer {
   // Per layout: one or two rows whose first entry is a reference size and whose other entries are positions at that size.
   public static final short[][][] layoutTable = {
      {{495, 81, 150, 251, 320, 389}, {655, 145, 220, 346, 421, 496}},
      {{331, 70, 164, 236}},
      {{640, 9, 285, 520}, {800, 71, 366, 603}},
      {{495, 26, 86, 136, 188, 238, 293, 362, 420}, {653, 57, 127, 198, 255, 326, 389, 477, 546}},
      {{375, 30, 110, 196, 279}},
      {{495, 63, 141, 231, 321, 411}, {653, 107, 193, 289, 385, 487}},
      {{480, 145, 235, 391}},
      {{331, 58, 123, 183, 254}},
      {{640, 29, 164, 350, 536}, {800, 58, 219, 435, 651}},
      {{572, 89, 213, 336, 460}, {654, 108, 246, 384, 522}},
      {{493, 100, 235, 370}}
   };

   // Smaller text scale for numbers with more digits.
   private int pickScale(int value) {
      // For example 42 gives 100, 250 gives 90 and 1200 gives 75; negative values count as short
      // and get 100.
      return value <= 99 ? 100 : (value <= 999 ? 90 : 75);
   }

   // Interpolates a position between the two reference rows of a layout according to the available span.
   public static int interpolate(int table, int index, int start, int end) {
      // Reference positions are multiplied by 10 because the span is compared at a tenth of its
      // size; ratio is 0 when a tenth of the span equals the first row's size and 1 when it equals
      // the second row's, and spans outside that range extrapolate linearly. Example with layout
      // 8, index 1, span 0 to 8000: from 290, to 580, ratio (800 - 640) / 160 = 1, result 580; a
      // span of 6400 gives 290. The layout must have a second row, so single-row layouts cannot be
      // passed here.
      int from = layoutTable[table][0][index] * 10;
      int to = layoutTable[table][1][index] * 10;
      float ratio = ((float)(end - start) * 0.1F - (float)layoutTable[table][0][0]) * 1.0F / (float)(layoutTable[table][1][0] - layoutTable[table][0][0]);
      return start + (int)((float)(to - from) * ratio + (float)from);
   }

   /**
    * Places up to three numbers inside the cell from left,top to right,bottom, skipping zeros: one
    * number goes to the centre, two go to 27% and 73% across on the centre line, and three either
    * share one line at 18%, 50% and 82% when wide, or, when not wide, the first and third sit 30%
    * down at 27% and 73% while the second sits 70% down in the middle. The first is drawn with
    * drawNumber's flag set, the second without it, and the third as text through drawTextScaled.
    */
   private void drawCardStack(GameView renderer, Canvas canvas, boolean wide, int first, int second, int third, int left, int top, int right, int bottom) {
      int centerX = (left + right) / 2;
      int centerY = (top + bottom) / 2;
      int leftX = (left * 73 + right * 27) / 100;
      int rightX = (left * 27 + right * 73) / 100;
      int lastX;
      int firstX;
      int middleY;
      int outerY;
      if (wide) {
         firstX = (left * 82 + right * 18) / 100;
         lastX = (left * 18 + right * 82) / 100;
         middleY = centerY;
         outerY = centerY;
      } else {
         firstX = (left * 73 + right * 27) / 100;
         lastX = (left * 27 + right * 73) / 100;
         outerY = (top * 70 + bottom * 30) / 100;
         middleY = (top * 30 + bottom * 70) / 100;
      }

      // Zero means empty: when all three are zero nothing is drawn, and a third value standing
      // alone is drawn only if positive, while in every other case any non-zero value, negative
      // included, is drawn.
      if (first == 0) {
         if (second == 0) {
            if (third > 0) {
               renderer.drawTextScaled(canvas, false, third + "", centerX, centerY, 40, 0, null, 4, this.pickScale(third));
            }
         } else if (third == 0) {
            renderer.drawNumber(canvas, false, second, centerX, centerY, 40, null, 4, this.pickScale(second));
         } else {
            renderer.drawNumber(canvas, false, second, leftX, centerY, 40, null, 4, this.pickScale(second));
            renderer.drawTextScaled(canvas, false, third + "", rightX, centerY, 40, 0, null, 4, this.pickScale(third));
         }
      } else if (second == 0) {
         if (third == 0) {
            renderer.drawNumber(canvas, true, first, centerX, centerY, 40, null, 4, this.pickScale(first));
         } else {
            renderer.drawNumber(canvas, true, first, leftX, centerY, 40, null, 4, this.pickScale(first));
            renderer.drawTextScaled(canvas, false, third + "", rightX, centerY, 40, 0, null, 4, this.pickScale(third));
         }
      } else if (third == 0) {
         renderer.drawNumber(canvas, true, first, leftX, centerY, 40, null, 4, this.pickScale(first));
         renderer.drawNumber(canvas, false, second, rightX, centerY, 40, null, 4, this.pickScale(second));
      } else {
         renderer.drawNumber(canvas, true, first, firstX, outerY, 40, null, 4, this.pickScale(first));
         renderer.drawNumber(canvas, false, second, centerX, middleY, 40, null, 4, this.pickScale(second));
         renderer.drawTextScaled(canvas, false, third + "", lastX, outerY, 40, 0, null, 4, this.pickScale(third));
      }

   }

   // Scales a position of the first layout row proportionally into the given span.
   public static int mapTable(int table, int index, int start, int end) {
      // Unlike interpolate, the entry is divided by the row's reference size instead of being
      // multiplied by 10, so only the proportion counts: layout 7, index 2 over a span of 0 to
      // 3310 gives roughly 123 / 331 * 3310 = 1230, truncated toward zero.
      return (int)(1.0F * (float)layoutTable[table][0][index] / (float)layoutTable[table][0][0] * (float)(end - start)) + start;
   }

   /**
    * Each tested screen value draws its own fixed content; any value not tested below draws
    * nothing.
    */
   public void drawScreen(GameView renderer, DurakTable state, Canvas canvas) {
      int centerX = state.widthUnits / 2;
      int width = state.widthUnits;
      int centerY = state.heightUnits / 2;
      int screen = state.stopIndex;
      boolean landscape;
      // Landscape means strictly wider than tall, so a square screen takes the portrait layouts.
      if (state.widthUnits > state.heightUnits) {
         landscape = true;
      } else {
         landscape = false;
      }

      if (screen == 100) {
         renderer.drawTableBackground(canvas, state);
         int logoY;
         if (landscape) {
            logoY = (int)(state.heightUnits * 0.26F);
         } else {
            logoY = (int)(state.heightUnits * 0.21F);
         }

         // titleImage holds one 384x99 strip per language, stacked vertically; languageMode picks
         // the row.
         renderer.drawBitmapPart(canvas, renderer.titleImage, centerX, logoY, 0, state.languageMode * 99, 384, 99, null, 4);
      } else {
         short align;
         if (screen == 101) {
            renderer.drawTableBackground(canvas, state);
            renderer.drawBottomBar(canvas, state);
            // setAnchor runs before the getSlotX and getCardX calls that supply the label
            // coordinates below.
            state.setAnchor(width, state.cardPadding + 640, state.heightUnits - 800);
            renderer.drawLabelShadow(canvas, state.languageMode, "TYPE OF GAME", "ВЫБЕРИТЕ ТИП ИГРЫ", centerX, state.cardPadding + 320, 40, 120, null, 4);
            // Landscape labels use slot indices 0, 1 and 2, while portrait labels use card indices
            // 0, 2 and 4.
            if (landscape) {
               align = 3;
               renderer.drawLabelShadow(canvas, state.languageMode, "Deck", "Колода", state.getSlotX(0, false), state.getSlotX(0, true), 40, 120, null, align);
               renderer.drawLabelShadow(canvas, state.languageMode, "Game Type", "Тип игры", state.getSlotX(0, false), state.getSlotX(1, true), 40, 120, null, align);
               renderer.drawLabelShadow(canvas, state.languageMode, "Difficulty", "Сложность", state.getSlotX(0, false), state.getSlotX(2, true), 40, 120, null, align);
            } else {
               align = 5;
               renderer.drawLabelShadow(canvas, state.languageMode, "Deck", "Колода", state.getCardX(0, false), state.getCardX(0, true), 40, 120, null, align);
               renderer.drawLabelShadow(canvas, state.languageMode, "Kind", "Тип игры", state.getCardX(0, false), state.getCardX(2, true), 40, 120, null, align);
               renderer.drawLabelShadow(canvas, state.languageMode, "Difficulty", "Сложность", state.getCardX(0, false), state.getCardX(4, true), 40, 120, null, align);
            }
         } else if (screen != 102 && screen != 108) {
            if (screen == 103) {
               renderer.drawTableBackground(canvas, state);
               renderer.drawBottomBar(canvas, state);
               int top = state.cardPadding + 320;
               int bottom = state.heightUnits - 400;
               // OR-ing with -16777216 (0xFF000000) sets the alpha byte to full, so the skin
               // colour tables only need to hold the RGB part.
               renderer.barPaint.setColor(-16777216 | GameView.glowColors[state.skin]);
               // A header band in the glow colour covers everything down to cardPadding + 660,
               // then a 10-unit strip in the background colour runs along its lower edge.
               renderer.fillRect(canvas, 0, 0, state.widthUnits + 10, state.cardPadding + 660, renderer.barPaint);
               renderer.barPaint.setColor(-16777216 | GameView.backgroundColors[state.skin]);
               renderer.fillRect(canvas, 0, state.cardPadding + 660, state.widthUnits + 10, 10, renderer.barPaint);
               // The heading appears only when adController.online is false and cardPadding is at
               // least 435, and it is centred at half of cardPadding.
               if (!state.adController.online && state.cardPadding >= 435) {
                  renderer.drawLabelShadow(canvas, state.languageMode, "MY SCORE", "МОИ РЕКОРДЫ", centerX, state.cardPadding / 2, 40, 120, null, 4);
               }

               if (landscape) {
                  // In landscape, difficulty runs across as columns from layout 8 and deck size
                  // runs down as rows from layout 7; entry 1 of layout 7 gives the header row and
                  // entry 4 the footer.
                  int deckX = interpolate(8, 1, 0, state.widthUnits);
                  int easyX = interpolate(8, 2, 0, state.widthUnits);
                  int normalX = interpolate(8, 3, 0, state.widthUnits);
                  int hardX = interpolate(8, 4, 0, state.widthUnits);
                  int headerY = mapTable(7, 1, top, bottom);
                  int deck36Y = mapTable(7, 2, top, bottom);
                  int deck52Y = mapTable(7, 3, top, bottom);
                  int footerY = mapTable(7, 4, top, bottom);
                  renderer.drawText(canvas, true, "36", deckX, deck36Y, 40, 120, null, 4);
                  renderer.drawText(canvas, true, "52", deckX, deck52Y, 40, 120, null, 4);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Easy", "Легко", easyX, headerY, 40, 120, null, 4);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Normal", "Средне", normalX, headerY, 40, 120, null, 4);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Hard", "Сложно", hardX, headerY, 40, 120, null, 4);
                  renderer.drawBitmapPart(canvas, renderer.overlayImage, centerX, footerY, 0, state.languageMode * 42, 432, 42, null, 4);
                  // Cells are as wide as the gap between the normal and hard columns and as tall
                  // as the gap between the two deck rows; the fills alternate like a checkerboard,
                  // with easy/36, normal/52 and hard/36 in the highlight colour.
                  int cellWidth = hardX - normalX;
                  int cellHeight = deck52Y - deck36Y;
                  int halfWidth = cellWidth / 2;
                  int halfHeight = cellHeight / 2;
                  renderer.barPaint.setColor(-16777216 | GameView.highlightColors[state.skin]);
                  renderer.fillRect(canvas, easyX - halfWidth, deck36Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, normalX - halfWidth, deck52Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, hardX - halfWidth, deck36Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.barPaint.setColor(-16777216 | GameView.shadowColors[state.skin]);
                  renderer.fillRect(canvas, easyX - halfWidth, deck52Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, normalX - halfWidth, deck36Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, hardX - halfWidth, deck52Y - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  // scoreTable holds 18 values per player count, starting at (scoreGameType - 1) *
                  // 18. Within a block the order is easy/36, easy/52, normal/36, normal/52,
                  // hard/36, hard/52, with three values each.
                  int scoreBase = (state.scoreGameType - 1) * 18;
                  // wide is true here, so a cell holding three values shows them on one line; each
                  // call takes one triple of the block and the bounds of its matching cell.
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 0], state.scoreTable[scoreBase + 1], state.scoreTable[scoreBase + 2], easyX - halfWidth, deck36Y - halfHeight, easyX + halfWidth, deck36Y + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 3], state.scoreTable[scoreBase + 4], state.scoreTable[scoreBase + 5], easyX - halfWidth, deck52Y - halfHeight, easyX + halfWidth, deck52Y + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 6], state.scoreTable[scoreBase + 7], state.scoreTable[scoreBase + 8], normalX - halfWidth, deck36Y - halfHeight, normalX + halfWidth, deck36Y + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 9], state.scoreTable[scoreBase + 10], state.scoreTable[scoreBase + 11], normalX - halfWidth, deck52Y - halfHeight, normalX + halfWidth, deck52Y + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 12], state.scoreTable[scoreBase + 13], state.scoreTable[scoreBase + 14], hardX - halfWidth, deck36Y - halfHeight, hardX + halfWidth, deck36Y + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 15], state.scoreTable[scoreBase + 16], state.scoreTable[scoreBase + 17], hardX - halfWidth, deck52Y - halfHeight, hardX + halfWidth, deck52Y + halfHeight);
               } else {
                  // Portrait swaps the axes: deck sizes become columns from layout 6 via mapTable,
                  // difficulties become rows from layout 5 via interpolate, and entry 5 of layout
                  // 5 places the footer.
                  int headerY = interpolate(5, 1, top, bottom);
                  int labelX = mapTable(6, 1, 0, state.widthUnits);
                  int deck36X = mapTable(6, 2, 0, state.widthUnits);
                  int deck52X = mapTable(6, 3, 0, state.widthUnits);
                  renderer.drawText(canvas, true, "36", deck36X, headerY, 40, 120, null, 4);
                  renderer.drawText(canvas, true, "52", deck52X, headerY, 40, 120, null, 4);
                  int easyY = interpolate(5, 2, top, bottom);
                  int normalY = interpolate(5, 3, top, bottom);
                  int hardY = interpolate(5, 4, top, bottom);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Easy", "Легко", labelX, easyY, 40, 120, null, 5);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Normal", "Средне", labelX, normalY, 40, 120, null, 5);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Hard", "Сложно", labelX, hardY, 40, 120, null, 5);
                  // Cell size here comes from the 36-to-52 column gap and the normal-to-hard row
                  // gap; the checkerboard again puts easy/36, normal/52 and hard/36 in the
                  // highlight colour.
                  int cellWidth = deck52X - deck36X;
                  int cellHeight = hardY - normalY;
                  int halfWidth = cellWidth / 2;
                  int halfHeight = cellHeight / 2;
                  renderer.barPaint.setColor(-16777216 | GameView.highlightColors[state.skin]);
                  renderer.fillRect(canvas, deck36X - halfWidth, easyY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, deck52X - halfWidth, normalY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, deck36X - halfWidth, hardY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.barPaint.setColor(-16777216 | GameView.shadowColors[state.skin]);
                  renderer.fillRect(canvas, deck52X - halfWidth, easyY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, deck36X - halfWidth, normalY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  renderer.fillRect(canvas, deck52X - halfWidth, hardY - halfHeight, cellWidth, cellHeight, renderer.barPaint);
                  int footerY = interpolate(5, 5, top, bottom);
                  int scoreBase = (state.scoreGameType - 1) * 18;
                  // overlayImage is cut like the title strip, one 432x42 row per language selected
                  // by languageMode.
                  renderer.drawBitmapPart(canvas, renderer.overlayImage, centerX, footerY, 0, state.languageMode * 42, 432, 42, null, 4);
                  // wide is false in portrait, so cells holding three values split them over two
                  // heights.
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 0], state.scoreTable[scoreBase + 1], state.scoreTable[scoreBase + 2], deck36X - halfWidth, easyY - halfHeight, deck36X + halfWidth, easyY + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 3], state.scoreTable[scoreBase + 4], state.scoreTable[scoreBase + 5], deck52X - halfWidth, easyY - halfHeight, deck52X + halfWidth, easyY + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 6], state.scoreTable[scoreBase + 7], state.scoreTable[scoreBase + 8], deck36X - halfWidth, normalY - halfHeight, deck36X + halfWidth, normalY + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 9], state.scoreTable[scoreBase + 10], state.scoreTable[scoreBase + 11], deck52X - halfWidth, normalY - halfHeight, deck52X + halfWidth, normalY + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 12], state.scoreTable[scoreBase + 13], state.scoreTable[scoreBase + 14], deck36X - halfWidth, hardY - halfHeight, deck36X + halfWidth, hardY + halfHeight);
                  this.drawCardStack(renderer, canvas, landscape, state.scoreTable[scoreBase + 15], state.scoreTable[scoreBase + 16], state.scoreTable[scoreBase + 17], deck52X - halfWidth, hardY - halfHeight, deck52X + halfWidth, hardY + halfHeight);
               }
            } else if (screen == 104) {
               renderer.drawTableBackground(canvas, state);
               renderer.drawLabelShadow(canvas, state.languageMode, "Are You Sure?", "Удалить рекорды?", centerX, centerY - 500, 40, 120, null, 4);
            } else if (screen != 105 && screen != 106) {
               if (screen == 200) {
                  renderer.drawTableBackground(canvas, state);
                  renderer.drawLabelShadow(canvas, state.languageMode, "Network Error", "Нет интернета", centerX, centerY - 500, 40, 120, null, 4);
               } else if (screen == 107) {
                  renderer.drawTableBackground(canvas, state);
                  if (!landscape) {
                     // The pause label appears only in portrait, 2200 units above the midpoint
                     // between cardPadding and the bottom edge.
                     int pauseY = (state.cardPadding + state.heightUnits) / 2 - 2200;
                     renderer.drawLabelShadow(canvas, state.languageMode, "PAUSE", "ПАУЗА", centerX, pauseY, 40, 120, null, 4);
                  }
               }
            } else {
               renderer.drawTableBackground(canvas, state);
               renderer.drawBottomBar(canvas, state);
               int titleY = state.cardPadding + 320;
               renderer.drawLabelShadow(canvas, state.languageMode, "Recommended Apps", "Рекомендуем игры", centerX, titleY, 40, 120, null, 4);
            }
         } else {
            renderer.drawTableBackground(canvas, state);
            renderer.drawBottomBar(canvas, state);
            // The settings area starts 160 units below cardPadding, higher than the score screen's
            // 320, and ends 400 units above the bottom.
            int top = state.cardPadding + 160;
            int bottom = state.heightUnits - 400;
            if (!state.adController.online && state.cardPadding >= 435) {
               renderer.drawLabelShadow(canvas, state.languageMode, "SETTINGS", "НАСТРОЙКИ", centerX, state.cardPadding / 2, 40, 120, null, 4);
            }

            if (landscape) {
               align = 3;
               // Landscape puts all four labels in one column at layout 2's first position, with
               // their rows spread proportionally by layout 4.
               int labelX = interpolate(2, 1, 0, state.widthUnits);
               int rowY = mapTable(4, 1, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Language", "Язык", labelX, rowY, 40, 120, null, align);
               rowY = mapTable(4, 2, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Canvas", "Фон", labelX, rowY, 40, 120, null, align);
               rowY = mapTable(4, 3, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Back", "Рубашка", labelX, rowY, 40, 120, null, align);
               rowY = mapTable(4, 4, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Animation", "Анимация", labelX, rowY, 40, 120, null, align);
            } else {
               // Portrait reads only the odd entries 1, 3, 5 and 7 of layout 3 for label rows;
               // Language and Animation sit 400 units left of centre with alignment 5, while the
               // two colour labels are centred.
               int rowY = interpolate(3, 1, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Language", "Язык", centerX - 400, rowY, 40, 120, null, 5);
               rowY = interpolate(3, 3, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Canvas Color", "Цвет фона", centerX, rowY, 40, 120, null, 4);
               rowY = interpolate(3, 5, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Back Color", "Цвет рубашки", centerX, rowY, 40, 120, null, 4);
               rowY = interpolate(3, 7, top, bottom);
               renderer.drawLabelShadow(canvas, state.languageMode, "Animation", "Анимация", centerX - 400, rowY, 40, 120, null, 5);
            }
         }
      }

   }
}
