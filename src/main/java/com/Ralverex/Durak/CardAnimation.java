/*
 * Holds the state of one card animation on the board and draws it each frame. A start method sets
 * the kind, the endpoints and the duration, and marks the layer active. advance adds the step to
 * elapsed, interpolates position and angle in a straight line, and clears the active, holding and
 * recorded flags once elapsed reaches duration. draw picks a branch by kind and reads the table,
 * hand, stack and discard arrays of the DurakTable passed in, placing cards on a circle of
 * fanRadius. Several branches flip a card by scaling it through zero at the halfway point.
 */
package com.Ralverex.Durak;

import android.graphics.Canvas;

/**
 * Describes one independent animation layer on the game board.
 */
public class CardAnimation {
	/**
	 * Only an active layer is drawn or advanced; advance clears this flag once elapsed reaches
	 * duration.
	 */
	public boolean active;
	/**
	 * Selects the branch of draw; the values with a branch are 0 to 5 and 7 to 12, and any other
	 * value draws nothing.
	 */
	public byte kind;
	/**
	 * In the same units as the step passed to advance; set by computeDuration, except for the
	 * fixed 4 in startCollect and the tripled value in startFlip.
	 */
	public float duration;
	public float elapsed;
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	/**
	 * advance interpolates these for single-card moves; the multi-card branches of draw overwrite
	 * them card by card.
	 */
	public float currentX;
	public float currentY;
	public float startAngle;
	public float endAngle;
	public float currentAngle;
	public byte drawSlot; // card drawn by single-card moves
	public int count;     // number of cards in this layer (first index for kind 0)
	public int rangeEnd;  // last index for kind 0, bitmask of skipped places for kinds 4 and 5
	public boolean reversed; // shift direction for kind 0
	public int[] slotIndices = new int[4]; // fan positions for kinds 10 and 11
	/**
	 * hold sets this, and finishing or reset clears it; this class itself only writes it.
	 */
	public boolean holding;
	boolean attackRecorded;
	/**
	 * Holds table indices whose card is not -1, in order; 52 places is the upper limit on
	 * tableCardCount that recording can take.
	 */
	int[] attackSlots = new int[52]; // occupied slot positions [0, tableCardCount)
	int attackCount;       // number of recorded slots
	boolean defenseRecorded;
	/**
	 * Holds hand indices whose card is not -1, in order; handSize must not pass 52.
	 */
	int[] defenseSlots = new int[52]; // occupied slot positions [0, handSize)
	int defenseCount;      // number of recorded slots

	public CardAnimation() {
		reset();
	}

	/**
	 * Slow animations run longer than fast ones: 12 against 8 for a single unit, 6
	 * against 4 otherwise.
	 */
	public int computeDuration(DurakTable parent, boolean singleUnit) {
		return !parent.fastAnimation ? (singleUnit ? 12 : 6) : (singleUnit ? 8 : 4);
	}

	public void hold() {
		holding = true;
	}

	public void advance(float t) {
		if (active) {
			elapsed += t;
			// Finishing clears the recorded flags, so slots must be recorded again for the next
			// animation. The current values stay at the last interpolated step and are never set
			// exactly to the end point.
			if (elapsed >= duration) {
				active = false;
				holding = false;
				attackRecorded = false;
				defenseRecorded = false;
			} else {
				// Linear interpolation: start 0, end 100, duration 8 and elapsed 2 give 0 + 100 *
				// 2 / 8 = 25.
				currentX = startX + ((endX - startX) * elapsed) / duration;
				currentY = startY + ((endY - startY) * elapsed) / duration;
				currentAngle = (startAngle + ((endAngle - startAngle) * elapsed) / duration);
			}
		}
	}

	public void startFlip(DurakTable parent) {
		active = true;
		kind = 12;
		// Kind 12 deals in two halves, so it takes three single-unit durations: 36 when slow, 24
		// when fast.
		duration = (float)(computeDuration(parent, true) * 3);
		elapsed = 0;
	}

	public void startMove(DurakTable parent, byte moveType, byte slot, float srcX, float srcY, float dstX, float dstY, float srcA, float dstA) {
		active = true;
		kind = moveType;
		startX = srcX;
		startY = srcY;
		endX = dstX;
		endY = dstY;
		drawSlot = slot;
		// Kind 3, the flip, gets the longer single-unit time of 12 or 8; other moves get 6 or 4.
		// The current values start at the source, so a draw before the first advance shows the
		// card where it begins.
		duration = (moveType == 3 ? computeDuration(parent, true) : computeDuration(parent, false));
		elapsed = 0;
		currentX = startX;
		currentY = startY;
		startAngle = srcA;
		endAngle = dstA;
		currentAngle = srcA;
	}

	public void startStack(DurakTable parent, byte moveType, int count) {
		active = true;
		kind = moveType;
		this.count = count;
		duration = computeDuration(parent, true);
		elapsed = 0;
	}

	/**
	 * The mask is stored in rangeEnd. For kinds 4 and 5, a set bit i leaves an empty grid place
	 * after card i.
	 */
	public void startStackMasked(DurakTable parent, byte kind, int count, int mask) {
		active = true;
		this.kind = kind;
		this.count = count;
		rangeEnd = mask;
		duration = computeDuration(parent, true);
		elapsed = 0;
	}

	public void startFan(DurakTable parent, int count) {
		active = true;
		kind = 9;
		this.count = count;
		duration = computeDuration(parent, true);
		elapsed = 0;
	}

	/**
	 * first and last become the inclusive range of table indices that kind 0 draws. The duration
	 * is a fixed 4, whatever fastAnimation says.
	 */
	public void startCollect(DurakTable parent, int first, int last, boolean flag) {
		active = true;
		kind = 0;
		count = first;
		rangeEnd = last;
		reversed = flag;
		duration = 4;
		elapsed = 0;
	}
	
	/**
	 * Only the first count entries of slotIndices are read by draw, so count must not exceed 4.
	 */
	public void startSlide(DurakTable parent, int count, int slot0, int slot1, int slot2, int slot3) {
		this.count = count;
		slotIndices[0]=slot0;
		slotIndices[1]=slot1;
		slotIndices[2]=slot2;
		slotIndices[3]=slot3;
		kind = 10;
		active = true;
		duration = computeDuration(parent, true);
		elapsed = 0;
	}

	/**
	 * Same setup as startSlide, but kind 11 moves the cards along the upper grid row.
	 */
	public void startSlideBack(DurakTable parent, int count, int slot0, int slot1, int slot2, int slot3) {
		this.count = count;
		slotIndices[0]=slot0;
		slotIndices[1]=slot1;
		slotIndices[2]=slot2;
		slotIndices[3]=slot3;
		kind = 11;
		active = true;
		duration = computeDuration(parent, true);
		elapsed = 0;
	}

	/**
	 * The multi-card branches use startX, endX, currentX and drawSlot as scratch for each card, so
	 * after draw these fields hold the last card's values.
	 */
	public void draw(GameView view, Canvas canvas, DurakTable parent) {
		if (!active)
			return;

		if (kind == 0) {
			// Each table card i slides one fan place as elapsed/duration goes from 0 to 1.
			// Unreversed, it moves from place i-1 to place i; reversed, from place i+1 to place i.
			// Example: 5 cards, step 30, i=2, halfway, unreversed: -30 + 60 * 1.5 / 4 = -7.5
			// degrees.
			int step = parent.getStackSpacing(parent.tableCardCount);
			int xOffset = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			for (int i = count; i <= rangeEnd; i++) {
				float angle;
				if (parent.tableCardCount > 1) {
					if (reversed)
						angle = (0 - step) + (step * 2 * (i - (elapsed / duration) + 1)) / (parent.tableCardCount - 1);
					else
						angle = (0 - step) + (step * 2 * (i + (elapsed / duration) - 1)) / (parent.tableCardCount - 1);
				} else
					angle = 0;
				// Angle 0 puts the card fanRadius straight above centerY, and positive angles
				// swing it to the right.
				currentX = (int) (xOffset + Math.sin(angle * Math.PI / 180.0) * radius);
				currentY = (int) (parent.centerY - Math.cos(angle * Math.PI / 180.0) * radius);

				// tableCards must hold valid image indices for the whole range, because draw uses
				// them directly to pick a card image.
				drawSlot = parent.tableCards[i];

				view.drawBitmapRotated(canvas, view.cardImages[drawSlot],
						angle, 57, 79,
						(int) currentX, (int) currentY,
						parent.showHints ? view.bitmapPaint : null,
						4);
			}
		} else if (kind == 1 || kind == 2) {

			// Single-card moves draw drawSlot at the position and angle that advance last
			// interpolated.
			view.drawBitmapRotated(canvas, view.cardImages[drawSlot],
					currentAngle, 57, 79,
					(int) currentX, (int) currentY,
					parent.showHints ? view.bitmapPaint : null,
					4);
		} else if (kind == 3) {
			// The first half squeezes the card back to zero width, drawn turned 90° and so
			// as 79×57. The second half opens the card face vertically.
			float flipPoint = duration * (float) 0.5;
			if (elapsed < flipPoint) {
				// scaleX falls from 1 to 0 during the first half; duration 12 and elapsed 3 give
				// (6 - 3) / 6 = 0.5.
				float scaleX = (flipPoint - elapsed) / flipPoint;
				view.drawBitmapTransformed(canvas, view.backImages[parent.backColor],
						currentAngle + 90,
						scaleX, (float) 1.0,
						79, 57,
						(int) currentX, (int) currentY,
						null,
						4);
			} else {
				// scaleY grows from 0 at the midpoint to 1 at the end, opening the face.
				float flipPoint2 = (float) (elapsed - flipPoint);
				float scaleY = (float) (flipPoint2 / flipPoint);
				view.drawBitmapTransformed(canvas, view.cardImages[drawSlot],
						currentAngle,
						(float) 1.0, scaleY,
						57, 79,
						(int) currentX, (int) currentY,
						null,
						4);
			}
		} else if (kind == 4) {
			// The last count table cards travel from a two-row grid near handStartX/handStartY to
			// their fan places, while their angle grows from 0 to the final fan angle.
			int spacing = parent.getStackSpacing(parent.tableCardCount);
			int centerX = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			int outIndex = 0;
			for (int i = 0; i < count; i++) {
				// Picks the last count table places; tableCardCount 6 and count 2 give slots 4 and
				// 5.
				int slot = parent.tableCardCount - count + i;
				// Integer arithmetic truncates the angle: spacing 30, slot 1 and 6 cards give -30
				// + 60 / 5 = -18.
				float angFrom = (parent.tableCardCount > 1)
					? (-spacing + spacing * 2 * slot / (parent.tableCardCount - 1))
					: 0;
				float angle = angFrom * (elapsed / duration);
				endX = (int) (centerX + Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.centerY - Math.cos(angle * Math.PI / 180.0) * radius);
				// Grid place outIndex maps to column outIndex / 2 and row outIndex % 2, with the
				// rows 420 apart.
				startX = parent.handStartX
					+ outIndex / 2 * parent.getCardWidth(count)
					+ 570;
				startY = parent.handStartY + (outIndex % 2) * 420 + 790;
				currentX = startX + (endX - startX) * elapsed / duration;
				currentY = startY + (endY - startY) * elapsed / duration;
				view.drawBitmapRotated(canvas, view.cardImages[parent.tableCards[slot]],
					angle, 57, 79,
					(int) currentX, (int) currentY, null, 4);
				// a set bit leaves an empty place after this card
				if ((rangeEnd >> i) % 2 == 1) outIndex++;
				// Every card moves on one place. With mask 1, card 0 takes place 0 and card 1
				// takes place 2, the top of the next column.
				outIndex++;
			}
		} else if (kind == 5) {
			// Mirrors kind 4 for the hand: the last count hand cards go from the grid to the fan
			// around angleOffset, with the sine term subtracted, and turn from face to back.
			float fl = 0.5f * duration;
			int spacing = parent.getStackSpacing(parent.handSize);
			int centerX = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			int outIndex = 0;
			for (int i = 0; i < count; i++) {
				// The angle comes from the place counted from the end of the hand (ri), while the
				// image comes from si; card 0 therefore gets the rightmost unmirrored angle.
				int ri = parent.handSize - i - 1;
				float angFrom = (parent.handSize > 1)
					? (-spacing + spacing * 2 * ri / (parent.handSize - 1))
					: 0;
				int si = parent.handSize - count + i;
				float angle = angFrom * (elapsed / duration);
				endX = (int) (centerX - Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.angleOffset + Math.cos(angle * Math.PI / 180.0) * radius);
				startX = parent.handStartX + outIndex / 2 * parent.getCardWidth(count) + 570;
				startY = parent.handStartY + (outIndex % 2) * 420 + 790;
				currentX = startX + (endX - startX) * elapsed / duration;
				currentY = startY + (endY - startY) * elapsed / duration;
				// The face shrinks vertically during the first half, then the card back
				// widens.
				if (elapsed < fl) {
					view.drawBitmapTransformed(canvas, view.cardImages[parent.handCards[si]],
						angle, (float) 1.0, (float) ((fl - elapsed) / fl),
						57, 79,
						(int) currentX, (int) currentY, null, 4);
				} else {
					view.drawBitmapTransformed(canvas, view.backImages[parent.backColor],
						angle + 90, (float) ((elapsed - fl) / fl), (float) 1.0,
						79, 57,
						(int) currentX, (int) currentY, null, 4);
				}
				if ((rangeEnd >> i) % 2 == 1) outIndex++;
				outIndex++;
			}
		} else if (kind == 9) {
			// discarded cards fly off past the left edge while spinning
			for (int i = 0; i < count; i++) {
				// Walks the discard pile from its newest entry down, so card 0 is the top of the
				// pile.
				int ci = parent.discardCount - i - 1;
				drawSlot = parent.discardPile[ci];
				startX = parent.handStartX
						+ (i / 2) * parent.getCardWidth(count) + 570;
				startY = parent.handStartY
						+ (i % 2) * 420 + 790;
				endY = startY;
				endX = -790.0F;
				currentX = startX + (endX - startX) * elapsed / duration;
				currentY = startY + (endY - startY) * elapsed / duration;
				// Each card's spin depends on cos(i + 0.45), so the cards turn by different
				// amounts and directions; card 0 ends near 103 degrees.
				float angle = (float) (Math.cos(i + 0.45F) * 360.0 * elapsed / duration / Math.PI);
				view.drawBitmapRotated(canvas, view.cardImages[drawSlot],
						angle,
						57, 79,
						(int) currentX, (int) currentY,
						null,
						4);
			}
		} else if (kind == 7) {
			// The last count table cards fly from (scoreDelta, pendingTurns) to their fan places,
			// flipping from back to face at the midpoint.
			int step = parent.getStackSpacing(parent.tableCardCount);
			int xOffset = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			for (int i = 0; i < count; i++) {
				int ci = parent.tableCardCount - count + i;
				float angleFrom;
				if (parent.tableCardCount > 1)
					angleFrom = (0 - step) + (step * 2 * ci / (parent.tableCardCount - 1));
				else
					angleFrom = 0;
				// The angle starts at 90, a quarter turn right of the top of the fan, and ends at
				// angleFrom.
				float angle = 90 + (angleFrom - 90) * elapsed / duration;
				endX = (int) (xOffset + Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.centerY - Math.cos(angle * Math.PI / 180.0) * radius);
				startX = parent.scoreDelta;
				startY = parent.pendingTurns;
				currentX = startX + (endX - startX) * elapsed / duration;
				currentY = startY + (endY - startY) * elapsed / duration;
				float halfT = 0.5f * duration;
				if (elapsed < halfT) {
					float scaleX = (halfT - elapsed) / halfT;
					view.drawBitmapTransformed(canvas, view.backImages[parent.backColor],
							angle + 90,
							scaleX, (float) 1.0,
							79, 57,
							(int) currentX, (int) currentY,
							null,
							4);
				} else {
					float scaleY = (elapsed - halfT) / halfT;
					view.drawBitmapTransformed(canvas, view.cardImages[parent.tableCards[ci]],
							angle,
							(float) 1.0, scaleY,
							57, 79,
							(int) currentX, (int) currentY,
							null,
							4);
				}
			}
		} else if (kind == 8) {
			int step = parent.getStackSpacing(parent.handSize);
			int xOffset = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			// Cards are drawn from the last one down, so lower indices end on top. Only the
			// card back is drawn, with no flip.
			for (int i = count - 1; i >= 0; i--) {
				int fanRank = parent.handSize - i - 1;
				float angleFrom;
				if (parent.handSize > 1)
					angleFrom = (0 - step) + (step * 2 * fanRank / (parent.handSize - 1));
				else
					angleFrom = 0;
				int ci = parent.handSize - count + i;
				// The same sweep from 90 to the fan angle as kind 7, but on the mirrored fan
				// around angleOffset, so the card moves mirrored on screen.
				float angle = (angleFrom - 90) * elapsed / duration + 90;
				endX = (int) (xOffset - Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.angleOffset + Math.cos(angle * Math.PI / 180.0) * radius);
				startX = parent.scoreDelta;
				startY = parent.pendingTurns;
				currentX = startX + (endX - startX) * elapsed / duration;
				currentY = startY + (endY - startY) * elapsed / duration;
				view.drawBitmapRotated(canvas, view.backImages[parent.backColor],
						angle + 90,
						79, 57,
						(int) currentX, (int) currentY,
						null,
						4);
			}
		} else if (kind == 10) {
			// These cards run backward: (duration - elapsed) / duration falls from 1 to 0, so each
			// card starts at its fan place and ends on the lower grid row.
			float flipPoint = duration * (float) 0.5;
			int step = parent.getStackSpacing(parent.handSize);
			int xOffset = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			for (int i = count - 1; i >= 0; i--) {
				int fanRank = slotIndices[i];
				// The divisor handSize + count - 1 spreads the angles as if these cards were still
				// in the hand; fanRank comes from slotIndices.
				float angleFrom = (0 - step) + (step * 2 * fanRank / (parent.handSize + count - 1));
				// Takes every second stack card counted from the end: stackSize 6 and count 3 give
				// 5, 3 and 1.
				int ci = parent.stackSize - i * 2 - 1;
				float angle = angleFrom * ((duration - elapsed) / duration);
				endX = (int) (xOffset - Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.angleOffset + Math.cos(angle * Math.PI / 180.0) * radius);
				// Lower grid row (offset 420); card i lands in column stackSize / 2 - i - 1, so
				// stackSize 6 puts i=0 in column 2.
				startX = parent.handStartX +
						(parent.stackSize / 2 - i - 1) * parent.getCardWidth(parent.stackSize) + 570;
				startY = parent.handStartY + 420 + 790;
				currentX = (float) (startX + (endX - startX) * (duration - elapsed) / duration);
				currentY = (float) (startY + (endY - startY) * (duration - elapsed) / duration);
				if (elapsed < flipPoint) {
					float scaleX = (flipPoint - elapsed) / flipPoint;
					view.drawBitmapTransformed(canvas, view.backImages[parent.backColor],
							angle + 90,
							scaleX, (float) 1.0,
							79, 57,
							(int) currentX, (int) currentY,
							null,
							4);
				} else {
					float scaleY = (elapsed - flipPoint) / flipPoint;
					view.drawBitmapTransformed(canvas, view.cardImages[parent.stackCards[ci]],
							angle,
							(float) 1.0, scaleY,
							57, 79,
							(int) currentX, (int) currentY,
							null,
							4);
				}
			}
		} else if (kind == 11) {
			// Same as kind 10, but the cards end on the upper grid row and the column is counted
			// from (stackSize + 1) / 2, so odd stack sizes round up.
			float flipPoint = duration * (float) 0.5;
			int step = parent.getStackSpacing(parent.handSize);
			int xOffset = parent.widthUnits / 2;
			int radius = parent.fanRadius;
			for (int i = count - 1; i >= 0; i--) {
				int fanRank = slotIndices[i];
				float angleFrom = (0 - step) + (step * 2 * fanRank / (parent.handSize + count - 1));
				int ci = parent.stackSize - i * 2 - 1;
				float angle = angleFrom * ((duration - elapsed) / duration);
				endX = (int) (xOffset - Math.sin(angle * Math.PI / 180.0) * radius);
				endY = (int) (parent.angleOffset + Math.cos(angle * Math.PI / 180.0) * radius);
				startX = parent.handStartX +
						((parent.stackSize + 1) / 2 - i - 1) * parent.getCardWidth(parent.stackSize) + 570;
				startY = parent.handStartY + 790;
				currentX = (float) (startX + (endX - startX) * (duration - elapsed) / duration);
				currentY = (float) (startY + (endY - startY) * (duration - elapsed) / duration);
				if (elapsed < flipPoint) {
					float scaleX = (flipPoint - elapsed) / flipPoint;
					view.drawBitmapTransformed(canvas, view.backImages[parent.backColor],
							angle + 90,
							scaleX, (float) 1.0,
							79, 57,
							(int) currentX, (int) currentY,
							null,
							4);
				} else {
					float scaleY = (elapsed - flipPoint) / flipPoint;
					view.drawBitmapTransformed(canvas, view.cardImages[parent.stackCards[ci]],
							angle,
							(float) 1.0, scaleY,
							57, 79,
							(int) currentX, (int) currentY,
							null,
							4);
				}
			}
		} else if (kind == 12) {
			// six cards are dealt one after another, first to one side, then to the other
			float half = duration / 2;
			// t restarts at each half. With playerAttacks, the first half deals the hand side and
			// the second the table side; without it, the order swaps.
			float t = elapsed % half;
			boolean inSecondHalf = !parent.playerAttacks ^ (elapsed >= half);
			if (inSecondHalf) {
				// Table side: six cards leave (scoreDelta, pendingTurns) and spread over six
				// evenly spaced fan places.
				int slotSpacing = parent.getStackSpacing(parent.tableCardCount);
				int xOffset = parent.widthUnits / 2;
				int radius = parent.fanRadius;
				for (int n = 0; n <= 5; n++) {
					// Within a half, 3t / duration reaches 1.5. Card n lags by n / 15, so card 5
					// starts at 0.333 and still reaches the clamp of 1 before the half ends.
					float tn = (3f * t / duration) - (0.3333f * n / 5f);
					if (tn < 0) continue;
					if (tn > 1.0f) tn = 1.0f;
					// The final angles run from -slotSpacing for n=0 to +slotSpacing for n=5;
					// slotSpacing 30 and n=2 give 24 - 30 = -6.
					float angle = 90 + (((2f * slotSpacing * n / 5f) - slotSpacing) - 90) * tn;
					endX = (int) (xOffset + Math.sin(angle * Math.PI / 180.0) * radius);
					endY = (int) (parent.centerY - Math.cos(angle * Math.PI / 180.0) * radius);
					startX = parent.scoreDelta;
					startY = parent.pendingTurns;
					currentX = startX + (endX - startX) * tn;
					// When widthUnits is at least heightUnits, the vertical move eases in with tn
					// squared, so the card drops late; otherwise the move is linear.
					if (parent.widthUnits < parent.heightUnits)
						currentY = startY + (endY - startY) * tn;
					else
						currentY = startY + (endY - startY) * tn * tn;
					// Below tn 0.5 the back narrows; above it the face opens, the same flip as
					// kind 3 in card-local time.
					if (tn < 0.5f)
						view.drawBitmapTransformed(
								canvas, view.backImages[parent.backColor],
								angle + 90,
								1.0f - tn * 2f, 1.0f,
								79, 57,
								(int)currentX, (int)currentY, null, 4);
					else
						view.drawBitmapTransformed(
								canvas, view.cardImages[parent.tableCards[n]],
								angle,
								1.0f, (tn - 0.5f) * 2f,
								57, 79,
								(int)currentX, (int)currentY, null, 4);
				}
			} else {
				// Hand side: card backs only, on the mirrored fan around angleOffset, with no
				// flip.
				int slotSpacing2 = parent.getStackSpacing(parent.handSize);
				int xOffset2 = parent.widthUnits / 2;
				int radius2 = parent.fanRadius;
				for (int n = 0; n <= 5; n++) {
					float tn = (3f * t / duration) - (0.3333f * n / 5f);
					if (tn < 0) continue;
					if (tn > 1.0f) tn = 1.0f;
					float angle = (((2f * slotSpacing2 * n / 5f) - slotSpacing2) - 90) * tn + 90;
					endX = (int) (xOffset2 - Math.sin(angle * Math.PI / 180.0) * radius2);
					endY = (int) (parent.angleOffset + Math.cos(angle * Math.PI / 180.0) * radius2);
					startX = parent.scoreDelta;
					startY = parent.pendingTurns;
					currentX = startX + (endX - startX) * tn;
					currentY = startY + (endY - startY) * tn;
					view.drawBitmapRotated(canvas, view.backImages[parent.backColor],
							angle + 90,
							79, 57,
							(int)currentX, (int)currentY, null, 4);
				}
			}
		}
	}

	/**
	 * Clears flags and counts but keeps positions, kind and duration; a start method sets these
	 * before the layer is active again.
	 */
	public void reset() {
		active = false;
		holding = false;
		attackRecorded = false;
		defenseRecorded = false;
		count = 0;
		rangeEnd = 0;
		attackCount = 0;
		defenseCount = 0;
	}

	/**
	 * attackCount keeps the full tableCardCount, not the number of slots stored. Example:
	 * tableCards {3, -1, 7} store slots 0 and 2 with attackCount 3.
	 */
	public void recordAttackSlots(DurakTable parent) {
		attackRecorded = true;
		attackCount = parent.tableCardCount;
		int idx = 0;
		for (int i = 0; i < attackCount; i++)
			if (parent.tableCards[i] > -1)
				attackSlots[idx++] = i;
	}

	/**
	 * Same as recordAttackSlots for the hand: defenseCount is handSize, and only places holding a
	 * card other than -1 are stored.
	 */
	public void recordDefenseSlots(DurakTable parent) {
		defenseRecorded = true;
		defenseCount = parent.handSize;
		int idx = 0;
		for (int i = 0; i < defenseCount; i++)
			if (parent.handCards[i] > -1)
				defenseSlots[idx++] = i;
	}
}
