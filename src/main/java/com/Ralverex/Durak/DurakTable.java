/*
 * Keeps the state of a Durak table and chooses the moves of the side holding handCards. Cards are
 * bytes 0 to 51 with suit card / 13, rank card % 13 and -1 for an empty slot; drawPile is dealt
 * from its end, tableCards is the other hand laid out in a fan, and stackCards holds the cards in
 * play as attack and answer pairs until they go to discardPile or a hand. The constructor measures
 * the display for layout(), which sets the unit scale and the fan and stack coordinates. think()
 * changes the arrays and queues animations on animationQueue; checkGameEnd() closes a round
 * through recordResult() and stopRound().
 */
package com.Ralverex.Durak;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import com.Ralverex.Durak.ads.AdController;

public class DurakTable {
    public static int marginSmall = 60;
    public static int marginLarge = 10;
    public static int marginMedium = 30;
    public static int sizeUnit = 6000;

    /**
     * Each row is a {min, max} pair scaled by scaleByAnchorY. getCardX reads it when vertical
     * is true, so slots run 0 to 6.
     */
    private static final int[][] handSlotRanges = {
        {24, 65},
        {82, 127},
        {148, 217},
        {206, 279},
        {272, 369},
        {330, 431},
        {388, 493}
    };

    /**
     * These rows are scaled by scaleByAnchorX when vertical is false, so slots run 0 to 1.
     */
    private static final int[][] attackSlotRanges = {
        {201, 227},
        {348, 382}
    };

    /**
     * These rows are scaled by scaleByAnchorYAlt when vertical is true, so slots run 0 to 3.
     */
    private static final int[][] defendSlotRanges = {
        {28, 57},
        {95, 135},
        {164, 217},
        {222, 279}
    };

    /**
     * These rows are scaled by scaleByAnchorXAlt when vertical is false, so slots run 0 to 2.
     */
    private static final int[][] drawSlotRanges = {
        {5, 66},
        {282, 369},
        {519, 606}
    };

    public ResourceManager listener;
    public float floatScale;
    public boolean tableLocked;
    public byte lastResult;
    public int gdprStatus;
    /**
     * Suit index compared against card / 13 in isTrump() and compareCards().
     */
    public byte trumpSuit;
    public int pendingTurns;
    public int cardPadding;
    /**
     * attackDelay and hasAttackDelay are written together by setAttackDelay(); think() sets them
     * with getDelay(true) after a take or a refill.
     */
    public float attackDelay;
    public boolean hasAttackDelay;
    /**
     * Set by think() right after handCards picks up the stack; the next think() call clears it,
     * only refills tableCards (or runs takeAllCards() if tableCards is empty) and returns.
     */
    public boolean pendingDefendEnd;
    /**
     * When think() finds this set it clears it and, before choosing any card, runs takeAllCards()
     * if handCards is empty or refills handCards when it holds fewer than 6; otherwise the normal
     * move follows in the same call.
     */
    public boolean pendingTakeTurn;
    /**
     * lastAction and lastDelay are written by takeAllCards() when it discards the stack.
     */
    public byte lastAction;
    public float lastDelay;
    /**
     * Cleared by think() after a transfer; checkDefense() reads it to decide needsBeat.
     */
    public boolean playerAttacks;
    public boolean aiMoveDone;
    public int drawCount;
    public float cardLift;
    /**
     * needsBeat and needsTake are outputs of checkDefense(), which clears both at the start of
     * every call before possibly setting one.
     */
    public boolean needsBeat;
    public boolean needsTake;
    public boolean whatsNewPending;
    public int tickCounter;
    /**
     * Count of cards left in drawPile; cards are dealt from index drawPileSize - 1 downward, so
     * the front of the array goes last.
     */
    public int drawPileSize;
    /**
     * Used length of tableCards; entries below it may be -1 until removeTakenFromTable() compacts
     * them, so countTableCards() gives the real card count.
     */
    public int tableCardCount;
    /**
     * Used length of handCards, with the same -1 gaps as tableCardCount; countHandCards() skips
     * them.
     */
    public int handSize;
    public int discardCount;
    public byte dealtSuit;
    public byte heldSlot;
    /**
     * Used length of stackCards: even indices hold attacking cards and the following odd index
     * holds the card that beat it or -1. An odd stackSize means the last attack has no answer slot
     * yet.
     */
    public int stackSize;
    public boolean allowFlip;
    /**
     * Added to both ranks in compareCards(); it cancels out within one suit and only shifts the
     * score when a trump meets a plain card.
     */
    public int trumpOffset;
    /**
     * think() lets -1 never beat a single attack, plays 0 with simpler rules and treats 1 and 2
     * alike; recordResult() keeps no score for -1.
     */
    public byte aiLevel;
    /**
     * Value 2 lets think() transfer an attack with a card of the same rank, any value from 1 lets
     * it lead several cards of one rank, and recordResult() uses it in the scoreTable index.
     */
    public int gameMode;
    /**
     * shuffledV1 and shuffledV2 each permit one swap in drawToHand() once the pile holds between 4
     * and 24 cards.
     */
    public boolean shuffledV1;
    public boolean shuffledV2;
    /**
     * These fan and stack-area fields are set by updateLayoutConstants() in the unit space of
     * widthUnits and heightUnits.
     */
    public int centerY;
    public int angleOffset;
    public int fanRadius;
    public int handStartX;
    public int handEndX;
    public int handStartY;
    public int handEndY;
    public int scoreDelta;
    /**
     * layout() converts pixels to units with pixels * 60 / boardScale and copies the value to
     * view.scale.
     */
    public int boardScale;
    /**
     * The three anchor values are set by setAnchor() and drive the slot interpolation in
     * getCardX() and getSlotX().
     */
    private int anchorX;
    private int anchorY;
    private int anchorBase;
    public int screenDensity;
    public int screenWidth;
    public int screenHeight;
    public int sizeBucket;
    public int scoreGameType;
    public int screenMode;
    public boolean highQualityCards;
    public boolean doubleBeatDelay;
    /**
     * Screen size in layout units; which of the two is larger selects the portrait or landscape
     * values in getStackSpacing(), layout() and updateLayoutConstants().
     */
    public int widthUnits;
    public int heightUnits;
    public long maxMemory;
    public int returnScreen;
    public boolean needsLayout;
    public byte skin = 0;
    public boolean fastAnimation = true;
    public boolean isGameOver = false;
    public byte backColor = 0;
    public boolean isPaused = false;
    public boolean showHints = true;
    public boolean deck52 = false;
    public int minDelay = 1500;
    public int maxDelay = 2000;
    public boolean isDealing = false;
    public boolean isShuffling = false;
    public float progress = 0.0f;
    /**
     * Parallel result arrays of collectCombos(): entry k holds a combo's total score and the hand
     * indices chosen against each attack card, sorted so entry 0 is the cheapest; collectCombos()
     * never writes past 256 entries.
     */
    int[] moveScores = new int[256];
    int[] moveIndexA = new int[256];
    int[] moveIndexB = new int[256];
    int[] moveIndexC = new int[256];
    int[] moveIndexD = new int[256];

    public GameView view;

    public AdController adController;
    public Context context;
    public Effects touch;
    public int languageMode;
    public float cardScaleA;
    public float cardScaleB;
    public float cardScaleC;
    public float cardScaleD;
    public float cardScaleE;
    public float speedBase;
    public float speedAttack;
    public float speedDefend;
    public float speedDraw;
    public boolean needsRedraw;
    public boolean isAnimating;
    public float shakeOffset;
    public int appPhase;
    public int stopIndex;
    public int tickCount;
    public boolean isHumanTurn;
    public boolean isLayoutReady;
    public boolean isWon;
    public byte gameResult;
    public boolean isRated;
    public TouchRegions regions;
    public MenuRenderer menuRenderer;
    public CardAnimation animationQueue;
    /**
     * Temporary buffer for removeTakenFromTable() and removeTakenFromHand(); its 52 entries match
     * every card array.
     */
    public byte[] scratchHand;
    public byte[] drawPile;
    public byte[] tableCards;
    public byte[] handCards;
    public byte[] discardPile;
    public byte[] stackCards;
    /**
     * Counters indexed by recordResult() from deck size, result, aiLevel and gameMode, each capped
     * at 9999.
     */
    public int[] scoreTable;
    public int frameCounter;

    /**
     * Both casts of context2 require it to be the Main activity; every array and helper is
     * allocated before layout() runs at the end.
     */
    public DurakTable(Context context2, Effects effects, GameView gameView, AdController adController) {
        // view must be set before layout(), which writes view.scale.
        this.view = gameView;
        this.adController = adController;
        this.context = context2;
        this.touch = effects;
        this.languageMode = -1;
        this.cardScaleA = 1.0f;
        this.cardScaleB = 1.0f;
        this.cardScaleC = 1.0f;
        this.cardScaleD = 1.0f;
        this.cardScaleE = 1.0f;
        this.speedBase = 60.0f;
        this.speedAttack = this.speedBase;
        this.speedDefend = this.speedBase;
        this.speedDraw = this.speedBase;
        this.needsRedraw = false;
        this.isAnimating = false;
        this.shakeOffset = 0.0f;
        this.appPhase = 100;
        this.stopIndex = 0;
        this.tickCount = 1;
        this.isHumanTurn = false;
        this.isLayoutReady = false;
        this.isWon = false;
        this.gameResult = 1;
        this.isRated = false;
        // regions is created before menuRenderer, which receives it.
        this.regions = new TouchRegions(effects, this);
        this.menuRenderer = new MenuRenderer(gameView, this.regions);
        this.animationQueue = new CardAnimation();
        this.scratchHand = new byte[52];
        this.drawPile = new byte[52];
        this.tableCards = new byte[52];
        this.handCards = new byte[52];
        this.discardPile = new byte[52];
        this.stackCards = new byte[52];
        this.scoreTable = new int[36];
        // showHints follows Main.hardwareAccelerated, replacing the true default from the field
        // declaration.
        this.showHints = ((Main) context2).hardwareAccelerated;
        this.frameCounter = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context2).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Subtracting bannerHeight keeps the banner's height out of heightUnits; layout() reads
        // densityDpi again itself.
        layout(context2, displayMetrics.widthPixels, displayMetrics.heightPixels - adController.bannerHeight);
    }

    /**
     * 判断所选的应牌组合中是否含有过多值得保留的牌（rank 为组合中的牌数）。
     */
    private boolean hasTrumpCover(int attackIdx, int defendIdx, int attackIdx2, int attackIdx3, byte rank) {
        // Counts how many chosen answer cards shouldPlayCard() flags for keeping, reading only as
        // many indices as rank says: 4 checks all four, 3 skips attackIdx3, 2 checks defendIdx and
        // attackIdx, 1 only attackIdx.
        int count = 0;
        if (rank == 4 && shouldPlayCard(handCards[attackIdx3])) {
            count = 1;
        }
        if (rank >= 3 && shouldPlayCard(handCards[attackIdx2])) {
            count++;
        }
        if (rank >= 2 && shouldPlayCard(handCards[defendIdx])) {
            count++;
        }
        if (shouldPlayCard(handCards[attackIdx])) {
            count++;
        }
        // Two flagged cards always veto the combo; one flagged card vetoes it only for combos of
        // one or two cards. Example: rank 3 with one flagged trump returns false, so think() still
        // plays it, while rank 2 with one flagged returns true and think() takes instead.
        return count > 1 || (rank <= 2 && count == 1);
    }

    /**
     * 按锚点X坐标在两个区间值之间线性插值。
     */
    private int scaleByAnchorX(int min, int max) {
        // Returns ten times a value that moves from min at anchorX 4800 to max at 5400 and
        // extrapolates beyond; integer division truncates toward zero. Example: {201, 227} at
        // anchorX 5100 gives 2010 + 300 * 10 * 26 / 600 = 2140.
        return (min * 10) + (((this.anchorX - 4800) * 10 * (max - min)) / 600);
    }

    /**
     * 按锚点Y坐标在两个区间值之间线性插值。
     */
    private int scaleByAnchorY(int min, int max) {
        // Same scheme along anchorY, from min * 10 at 4250 to max * 10 at 5850. Example: {24, 65}
        // at anchorY 5050 gives 240 + 800 * 10 * 41 / 1600 = 445.
        return (min * 10) + (((this.anchorY - 4250) * 10 * (max - min)) / 1600);
    }

    /**
     * 按锚点X坐标在两个区间值之间线性插值（备用 X 槽位）。
     */
    private int scaleByAnchorXAlt(int min, int max) {
        // Runs from anchorX 6400 to 8000. Example: {282, 369} at anchorX 7200 gives 2820 + 800 *
        // 10 * 87 / 1600 = 3255.
        return (min * 10) + (((this.anchorX - 6400) * 10 * (max - min)) / 1600);
    }

    /**
     * 将 handCards 中的一张牌放到桌面牌叠上，并启动移动动画。
     */
    private void dealCardToFan(int idx) {
        // The card fills the next stackCards slot, so it becomes an attack when stackSize was even
        // and the answer to the last attack when it was odd. handCards keeps -1 in its place and
        // handSize stays until removeTakenFromHand() compacts.
        byte card = this.handCards[idx];
        this.stackCards[this.stackSize] = card;
        this.stackSize++;
        this.handCards[idx] = -1;
        // The start angle spreads handCards over -spacing to +spacing degrees by index. Example:
        // five cards in portrait give spacing 43, so index 1 starts at 43 * 2 * 1 / 4 - 43 = -22
        // degrees and index 2 at 0.
        int spacing = getStackSpacing(this.handSize);
        int angle;
        if (this.handSize > 1) {
            angle = spacing * 2 * idx / (this.handSize - 1) - spacing;
        } else {
            angle = 0;
        }
        double radians = angle * 3.141592653589793d / 180.0d;
        // The start point mirrors the tableCards fan: x subtracts the sine and y adds angleOffset,
        // so with the portrait values 2190 and -1290 a card at angle 0 starts at y = 900.
        int startX = (int) (this.widthUnits / 2 - Math.sin(radians) * this.fanRadius);
        double offset = this.angleOffset;
        int startY = (int) (Math.cos(radians) * this.fanRadius + offset);
        // The target column is (stackSize - 1) / 2 at the pitch stackOffset() gives for the new
        // size, and the row is 0 for an attack or 420 units lower for an answer, both shifted by
        // 570 and 790.
        this.animationQueue.startMove(this, (byte) 3, card, startX, startY, this.handStartX + (this.stackSize - 1) / 2 * stackOffset() + 570, this.handStartY + (this.stackSize - 1) % 2 * 420 + 790, angle, 0.0f);
        // Doubles the animation when this card answered an attack (stack now even), the pile is
        // empty and handCards has no card left.
        if (this.drawPileSize == 0 && this.stackSize % 2 == 0 && countHandCards() == 0) {
            this.animationQueue.duration *= 2.0f;
        }
    }

    /**
     * 按锚点Y坐标在两个区间值之间线性插值（备用 Y 槽位）。
     */
    private int scaleByAnchorYAlt(int min, int max) {
        // Runs from anchorY 2610 to 3500. Example: {28, 57} at anchorY 3055 gives 280 + 445 * 10 *
        // 29 / 890 = 425.
        return (min * 10) + (((this.anchorY - 2610) * 10 * (max - min)) / 890);
    }

    /**
     * 判断某牌是否为王牌且牌库中仍多于 3 张牌。
     */
    private boolean isStrongCard(byte card) {
        return isTrump(card) && this.drawPileSize > 3;
    }

    /**
     * 根据难度判断该牌是否值得保留而暂不打出。
     */
    private boolean shouldPlayCard(byte card) {
        // Returns true for a card think() should hold back. With a 36-card deck at aiLevel 0, a
        // trump is held while the pile has more than 6 cards and handCards has fewer than 6
        // trumps: pile 7 holds it, pile 6 releases it.
        boolean z = false;
        // With 52 cards, 12 more cards must remain in the draw pile before trumps are held back.
        int reserve = this.deck52 ? 12 : 0;
        int trumpCount = 0;
        for (int i = 0; i < this.handSize; i++) {
            if (this.handCards[i] > -1 && isTrump(this.handCards[i])) {
                trumpCount++;
            }
        }
        if (this.aiLevel == 0) {
            if (isTrump(card) && this.drawPileSize > reserve + 6 && trumpCount < 6) {
                z = true;
            }
        } else if (this.aiLevel == 1 || this.aiLevel == 2) {
            // Levels 1 and 2 hold trumps longer (pile above reserve + 9) but only while handSize <
            // drawPileSize / 4 + 10, e.g. below 15 with 20 cards left; a rank-12 trump is held
            // until the pile is empty. Any other aiLevel never holds a card.
            if (isTrump(card) && this.drawPileSize > reserve + 9 && trumpCount < 6 && this.handSize < (this.drawPileSize / 4) + 10) {
                return true;
            }
            if (isTrump(card) && isAce(card) && this.drawPileSize > 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * 判断某牌是否为 A（点数同花色第 12 张）。
     */
    private boolean isAce(byte card) {
        // Rank 12 is the highest rank compareCards() can order within a suit.
        return card != -1 && card % 13 == 12;
    }

    /**
     * 记录对局结果、更新并保存分数表，然后结束本局。
     */
    private void recordResult(byte result) {
        // result is 0 when tableCards ran out while handCards still has cards, 1 when both are
        // empty and 2 when only handCards ran out, as checkGameEnd() passes it.
        this.lastResult = result;
        this.gameResult = result;
        if (this.aiLevel != -1) {
            // Index layout: +3 with 52 cards, plus the result 0 to 2, plus 6 per aiLevel, plus
            // 18 per gameMode above 1. For example, 52 cards, result 2, level 2, mode 2 gives
            // 3+2+12+18 = 35, the last of the 36 entries.
            int i2 = (this.deck52 ? 3 : 0) + result + (this.aiLevel * 6) + ((this.gameMode - 1) * 18);
            // The index stays within the 36 entries only for aiLevel 0 to 2 and gameMode 1 or 2. A
            // counter at 9999 stops and nothing is saved; otherwise listener must already be set
            // by setListener().
            if (this.scoreTable[i2] < 9999) {
                this.scoreTable[i2]++;
                this.listener.saveScores(this.context);
            }
        }
        // The round ends with stopIndex -2 whether or not a score was kept.
        stopRound(-2);
    }

    /**
     * 压缩 tableCards，去掉空槽位。
     */
    private void removeTakenFromTable() {
        // Keeps the live cards in order: {5, -1, 9, -1} with count 4 becomes {5, 9} with count 2.
        // Entries past the new count keep old values and are ignored from then on.
        int i = 0;
        this.needsRedraw = false;
        int count = 0;
        for (int i2 = 0; i2 < this.tableCardCount; i2++) {
            byte card = this.tableCards[i2];
            if (card > -1) {
                this.scratchHand[count] = card;
                count++;
            }
        }
        this.tableCardCount = count;
        for (; i < this.tableCardCount; i++) {
            this.tableCards[i] = this.scratchHand[i];
        }
    }

    /**
     * 压缩 handCards，去掉空槽位。
     */
    private void removeTakenFromHand() {
        // Same two-pass compaction for handCards; callers run animationQueue.recordDefenseSlots()
        // first, while the gaps are still in place.
        int i = 0;
        this.needsRedraw = false;
        int count = 0;
        for (int i2 = 0; i2 < this.handSize; i2++) {
            byte card = this.handCards[i2];
            if (card > -1) {
                this.scratchHand[count] = card;
                count++;
            }
        }
        this.handSize = count;
        for (; i < this.handSize; i++) {
            this.handCards[i] = this.scratchHand[i];
        }
    }

    /**
     * 返回坐标 (x, y) 所指向的扇形区 tableCards 中的牌索引，未命中返回 -1。
     */
    public byte findAttackTarget(int x, int y) {
        if (this.tableCardCount < 1) {
            return -1;
        }
        int center = this.widthUnits / 2;
        // Ring test on squared distances, so no square root: the point must lie within 790 units
        // of the circle of radius fanRadius around (widthUnits / 2, centerY).
        int distSq = (center - x) * (center - x) + ((this.centerY - y) * (this.centerY - y));
        if (distSq < (this.fanRadius - 790) * (this.fanRadius - 790) || distSq > (this.fanRadius + 790) * (this.fanRadius + 790)) {
            return -1;
        }
        int spacing = getStackSpacing(this.tableCardCount);
        // Scans from the highest index down, so where two cards both contain the point the higher
        // index is returned; -1 slots are skipped.
        for (byte b = (byte) (this.tableCardCount - 1); b >= 0; b--) {
            if (this.tableCards[b] > -1) {
                // Each card is a strip 1140 units wide (570 either side of its angle line)
                // reaching 1580 units outward from the circle; the angle uses the same spread as
                // dealCardToFan() but with positive sine to the right.
                double radians = (this.tableCardCount > 1 ? -spacing + spacing * 2 * b / (this.tableCardCount - 1) : 0) * 3.141592653589793d / 180.0d;
                double innerX = center + Math.sin(radians) * this.fanRadius;
                double innerY = this.centerY - Math.cos(radians) * this.fanRadius;
                double innerLeftX = innerX - 570.0d * Math.cos(radians);
                double innerLeftY = innerY - 570.0d * Math.sin(radians);
                double innerRightX = innerX + 570.0d * Math.cos(radians);
                double innerRightY = innerY + 570.0d * Math.sin(radians);
                double outerX = center + Math.sin(radians) * (this.fanRadius + 1580);
                double outerY = this.centerY - Math.cos(radians) * (this.fanRadius + 1580);
                double outerLeftX = outerX - 570.0d * Math.cos(radians);
                double outerLeftY = outerY - 570.0d * Math.sin(radians);
                double outerRightX = outerX + 570.0d * Math.cos(radians);
                double outerRightY = Math.sin(radians) * 570.0d + outerY;
                // Cross products put the point right of the left edge and left of the right edge.
                // At angle 0 they reduce to 1580 * (x - center + 570) > 0 and 1580 * (x - center -
                // 570) < 0, i.e. center - 570 < x < center + 570.
                if ((y - innerLeftY) * (outerLeftX - innerLeftX) - (x - innerLeftX) * (outerLeftY - innerLeftY) > 0.0d
                        && (y - innerRightY) * (outerRightX - innerRightX) - (outerRightY - innerRightY) * (x - innerRightX) < 0.0d) {
                    return b;
                }
            }
        }
        return -1;
    }

    /**
     * 返回下一张卡的 X 偏移量。
     */
    public int stackOffset() {
        // Column pitch for the current stack size; dealCardToFan() calls it after incrementing
        // stackSize.
        return getCardWidth(this.stackSize);
    }

    /**
     * 比较两张牌大小，返回正数表示 c1 大于 c2，0 表示同一张牌，负数表示较小、无法比较或无效。
     */
    public int compareCards(byte c1, byte c2) {
        // Stays -1 for an empty card and when neither suit rule below applies.
        int i = -1;
        if (c1 != -1 && c2 != -1) {
            if (c1 == c2) {
                i = 0;
            } else {
                int cs1 = c1 / 13;
                int cs2 = c2 / 13;
                // Same suit gives the plain rank difference, since trumpOffset - 13 cancels.
                // Example: ranks 5 and 2 give 3, ranks 2 and 5 give -3.
                int cr1 = (c1 % 13) + this.trumpOffset - 13;
                int cr2 = (c2 % 13) + this.trumpOffset - 13;
                if (cs1 == cs2) {
                    i = cr1 - cr2;
                } else if (cs1 == this.trumpSuit) {
                    // A trump on a plain card scores the rank difference plus trumpOffset. A plain
                    // card against a trump, or two different plain suits, keep -1. Callers treat
                    // the smallest positive result as the cheapest beat.
                    i = cr1 - cr2 + this.trumpOffset;
                }
            }
        }
        return i;
    }

    /**
     * 收集能依次打过 c1..c4 的单张/两张/三张/四张组合，按得分升序保存到 moveScores/moveIndex*。
     */
    public int collectCombos(int mode, byte c1, byte c2, byte c3, byte c4, int n, byte[] hand) {
        // hand[i0] must beat c1, hand[i1] c2 and so on, at distinct indices; modes 1 to 3 stop at
        // that depth and any larger mode fills four. Order matters, so the same cards against
        // swapped attacks form separate entries.
        int count = 0;
        for (int i0 = 0; i0 < n; i0++) {
            if (hand[i0] > -1) {
                int score0 = compareCards(hand[i0], c1);
                if (score0 > 0) {
                    if (mode == 1) {
                        moveScores[count] = score0;
                        moveIndexA[count] = i0;
                        count++;
                    } else {
                        for (int i1 = 0; i1 < n; i1++) {
                            // The 256 cap is checked before each deeper write; mode 1 needs none
                            // since n is at most 52. Only the index arrays of the used depth are
                            // written, the rest keep earlier values.
                            if (i0 != i1 && count < 256 && hand[i1] > -1) {
                                int score1 = compareCards(hand[i1], c2);
                                if (score1 > 0) {
                                    if (mode == 2) {
                                        moveScores[count] = score0 + score1;
                                        moveIndexA[count] = i0;
                                        moveIndexB[count] = i1;
                                        count++;
                                    } else {
                                        for (int i2 = 0; i2 < n; i2++) {
                                            if (i0 != i2 && i1 != i2 && count < 256 && hand[i2] > -1) {
                                                int score2 = compareCards(hand[i2], c3);
                                                if (score2 > 0) {
                                                    if (mode == 3) {
                                                        moveScores[count] = score2 + (score0 + score1);
                                                        moveIndexA[count] = i0;
                                                        moveIndexB[count] = i1;
                                                        moveIndexC[count] = i2;
                                                        count++;
                                                    } else {
                                                        for (int i3 = 0; i3 < n; i3++) {
                                                            if (i0 != i3 && i1 != i3 && i2 != i3 && count < 256 && hand[i3] > -1) {
                                                                int score3 = compareCards(hand[i3], c4);
                                                                if (score3 > 0) {
                                                                    moveScores[count] = score3 + (score0 + score1 + score2);
                                                                    moveIndexA[count] = i0;
                                                                    moveIndexB[count] = i1;
                                                                    moveIndexC[count] = i2;
                                                                    moveIndexD[count] = i3;
                                                                    count++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Exchange sort on the score that swaps all five arrays together, so every entry keeps its
        // indices. Example: scores {5, 2, 3} end as {2, 3, 5}, leaving the cheapest combo at entry
        // 0.
        if (count > 0) {
            for (int i4 = 0; i4 < count - 1; i4++) {
                for (int i5 = i4 + 1; i5 < count; i5++) {
                    if (moveScores[i4] > moveScores[i5]) {
                        int temp = moveScores[i4];
                        moveScores[i4] = moveScores[i5];
                        moveScores[i5] = temp;
                        int temp2 = moveIndexA[i4];
                        moveIndexA[i4] = moveIndexA[i5];
                        moveIndexA[i5] = temp2;
                        int temp3 = moveIndexB[i4];
                        moveIndexB[i4] = moveIndexB[i5];
                        moveIndexB[i5] = temp3;
                        int temp4 = moveIndexC[i4];
                        moveIndexC[i4] = moveIndexC[i5];
                        moveIndexC[i5] = temp4;
                        int temp5 = moveIndexD[i4];
                        moveIndexD[i4] = moveIndexD[i5];
                        moveIndexD[i5] = temp5;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 按槽位号和方向计算坐标。
     */
    public int getCardX(int slotIndex, boolean vertical) {
        // vertical picks handSlotRanges through scaleByAnchorY() plus anchorBase, otherwise
        // attackSlotRanges through scaleByAnchorX(); slotIndex is not range-checked. Example:
        // getCardX(0, false) at anchorX 4800 returns 2010.
        return !vertical ? scaleByAnchorX(attackSlotRanges[slotIndex][0], attackSlotRanges[slotIndex][1]) : this.anchorBase + scaleByAnchorY(handSlotRanges[slotIndex][0], handSlotRanges[slotIndex][1]);
    }

    /**
     * 返回动作延迟值。
     */
    public int getDelay(boolean longer) {
        // Values: fast with false gives 6, fast with true gives 10, slow with true
        // gives 16, otherwise 10.
        int i = 10;
        if (this.fastAnimation) {
            if (!longer) {
                i = 6;
            }
        } else if (longer) {
            i = 16;
        }
        return i;
    }

    /**
     * 结束本局并重置效果与触摸状态。
     */
    public void stopRound(int result) {
        // result goes to stopIndex (recordResult() passes -2). touch is the Effects given to the
        // constructor and both it and regions are null-checked before their pending action, touch
        // phase and pressed id are cleared.
        this.needsRedraw = false;
        this.stopIndex = result;
        this.needsLayout = true;
        if (this.touch != null) {
            this.touch.action = Effects.NONE;
            this.touch.touchPhase = Effects.TOUCH_NONE;
            this.touch.pendingTouch = Effects.NONE;
        }
        if (this.regions != null) {
            this.regions.pressedId = -1;
        }
    }

    /**
     * 设置底部底边距与锚点坐标。
     */
    public void setAnchor(int x, int insetBottom, int heightPx) {
        // anchorY is measured without the bottom inset, which getCardX() and getSlotX() add back
        // through anchorBase. Example: setAnchor(x, 400, 5000) gives anchorY 4600, 350 past the
        // 4250 start of scaleByAnchorY().
        this.anchorX = x;
        this.anchorBase = insetBottom;
        this.anchorY = heightPx - insetBottom;
    }

    /**
     * 根据系统语言检测游戏界面是否使用俄语（1=俄语，0=英语）。
     */
    public void detectLanguage(Context context2) {
        // Decides only while languageMode is -1, so later calls keep the first answer; the
        // Russian, Ukrainian, Belarusian and Kazakh codes give 1, anything else or any exception
        // gives 0.
        try {
            if (this.languageMode == -1) {
                String lang = context2.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                if (lang.equals("ru") || lang.equals("uk") || lang.equals("be") || lang.equals("kk")) {
                    this.languageMode = 1;
                } else {
                    this.languageMode = 0;
                }
            }
        } catch (Exception e) {
            this.languageMode = 0;
        }
    }

    /**
     * 根据屏幕宽高和密度计算布局尺寸。
     */
    public void layout(Context context2, int screenWidth2, int screenHeight2) {
        // boardScale, view.scale and cardPadding are computed only while isLayoutReady is false;
        // later calls reuse boardScale and recompute the unit sizes.
        if (!this.isLayoutReady) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context2).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenDensity = displayMetrics.densityDpi;
            // boardScale is the shorter side / 80, lowered by 1 from 10 and again from 16, capped
            // at 18. Examples: 1080 px gives 13 then 12; 1440 gives 18, 17, then 16; 2160 gives 27
            // and ends at 18.
            if (screenWidth2 < screenHeight2) {
                this.boardScale = screenWidth2 / 80;
            } else {
                this.boardScale = screenHeight2 / 80;
            }
            if (this.boardScale >= 10) {
                this.boardScale--;
            }
            if (this.boardScale >= 16) {
                this.boardScale--;
            }
            if (this.boardScale > 18) {
                this.boardScale = 18;
            }
            this.view.scale = this.boardScale;
            // Example: 480 dpi with boardScale 12 gives 480 * 300 / 192 = 750.
            this.cardPadding = (this.screenDensity * 300) / (this.boardScale * 16);
        }
        this.screenWidth = screenWidth2;
        this.screenHeight = screenHeight2;
        // Example: 1080 x 1800 pixels at boardScale 12 give 5400 x 9000 units.
        this.widthUnits = (screenWidth2 * 60) / this.boardScale;
        this.heightUnits = (screenHeight2 * 60) / this.boardScale;
        // sizeBucket grades the longer side: under 6400 is 0, under 7200 is 1, under 7790 is 2,
        // under 8540 is 3, otherwise 4, so the 9000 above gives 4.
        if (this.heightUnits > this.widthUnits) {
            if (this.heightUnits < 6400) {
                this.sizeBucket = 0;
            } else if (this.heightUnits < 7200) {
                this.sizeBucket = 1;
            } else if (this.heightUnits < 7790) {
                this.sizeBucket = 2;
            } else if (this.heightUnits < 8540) {
                this.sizeBucket = 3;
            } else {
                this.sizeBucket = 4;
            }
        } else if (this.widthUnits < 6400) {
            this.sizeBucket = 0;
        } else if (this.widthUnits < 7200) {
            this.sizeBucket = 1;
        } else if (this.widthUnits < 7790) {
            this.sizeBucket = 2;
        } else if (this.widthUnits < 8540) {
            this.sizeBucket = 3;
        } else {
            this.sizeBucket = 4;
        }
        // The fan and stack coordinates depend on the new widthUnits and heightUnits, so they are
        // recomputed last.
        updateLayoutConstants();
    }

    public void setListener(ResourceManager listener2) {
        this.listener = listener2;
    }

    /**
     * 判断某牌是否为王牌花色。
     */
    public boolean isTrump(byte card) {
        // -1 is excluded explicitly because Java's -1 / 13 is 0, which would match trumpSuit 0.
        return card != -1 && card / 13 == this.trumpSuit;
    }

    /**
     * 判断某牌能否加到桌上的进攻中；isTableTarget 为 true 时以 handCards 数量为上限，否则以 tableCards 数量为上限。
     */
    public boolean checkDefense(byte card, boolean isTableTarget, boolean handChecked) {
        // Decides by rank whether card may join the attack; an empty stack accepts any card as a
        // lead.
        this.needsBeat = false;
        this.needsTake = false;
        if (this.stackSize == 0) {
            return true;
        }
        byte rank = (byte) (card % 13);
        // isTableTarget measures against countHandCards(), otherwise against countTableCards();
        // open attacks from countPairs() may not reach that count.
        int tableCount = isTableTarget ? countHandCards() : countTableCards();
        if (isTableTarget) {
            // Any stack entry, attack or answer, of the same rank qualifies. When open attacks
            // already equal the limit the card is refused, and needsBeat is set if playerAttacks
            // is true or, with handChecked, no answer is on the stack.
            for (int i0 = 0; i0 < this.stackSize; i0++) {
                if (this.stackCards[i0] > -1 && this.stackCards[i0] % 13 == rank) {
                    if (countPairs() >= tableCount) {
                        if (this.playerAttacks || (handChecked && !hasUnansweredCard())) {
                            this.needsBeat = true;
                        }
                        return false;
                    }
                    // needsTake is set only when the match is an attack slot (even index),
                    // handChecked is true and no answer is on the stack yet.
                    if (handChecked && i0 % 2 == 0 && !hasUnansweredCard()) {
                        this.needsTake = true;
                    }
                    return true;
                }
            }
            return false;
        }
        // Here the scan stops at the first answer card present, so only attacks before it count.
        // Example: {A rank 5, -1, B rank 7} and a rank-7 card: B matches at index 2, countPairs()
        // is 2, and the card passes if tableCards holds more than 2 cards.
        for (int i02 = 0; i02 < this.stackSize; i02++) {
            if (this.stackCards[i02] > -1) {
                if (i02 % 2 == 1) {
                    return false;
                }
                if (this.stackCards[i02] % 13 == rank) {
                    return countPairs() < tableCount;
                }
            }
        }
        return false;
    }

    /**
     * 返回扇形区 tableCards 中角度最接近坐标 (x, y) 的牌索引，不在扇形区内返回 -1。
     */
    public byte findNearestCard(int x, int y) {
        // After the same ring test as findAttackTarget(), picks the card whose fan angle is
        // closest to the pointer's angle; the returned index can point at a -1 slot.
        byte b = -1;
        int center = this.widthUnits / 2;
        int distSq = (center - x) * (center - x) + ((this.centerY - y) * (this.centerY - y));
        if (distSq < (this.fanRadius - 790) * (this.fanRadius - 790) || distSq > (this.fanRadius + 790) * (this.fanRadius + 790)) {
            return -1;
        }
        if (this.tableCardCount < 1) {
            return -1;
        }
        if (this.tableCardCount == 1) {
            return 0;
        }
        double d = 1000.0d;
        // Pointer angle from the circle centre: above centerY, x right of centre gives a positive
        // angle, matching the fan. The division is in float, so y equal to centerY yields an
        // infinite ratio rather than an exception.
        double atan = (float) Math.atan((x - center) * -1.0f / (y - this.centerY));
        int stackSpacing = getStackSpacing(this.tableCardCount);
        for (byte b2 = (byte) (this.tableCardCount - 1); b2 >= 0; b2--) {
            double cardAngle = (this.tableCardCount > 1 ? -stackSpacing + stackSpacing * 2 * b2 / (this.tableCardCount - 1) : 0) * 3.141592653589793d / 180.0d;
            // d always ends as the smallest difference seen; with the strict < a tie keeps the
            // higher index, met first.
            double abs = Math.abs(cardAngle - atan);
            if (abs < d) {
                b = b2;
            } else {
                abs = d;
            }
            d = abs;
        }
        return b;
    }

    /**
     * 根据牌数返回扇形展开的角度范围。
     */
    public int getStackSpacing(int stackCount) {
        // Half-width in degrees of a fan of stackCount cards. Portrait: 10 or more 45, 8 to 9 44,
        // 5 to 7 43, 4 gives 35, 3 gives 25, 2 or fewer 18. Landscape: 6 or more 30, 5 gives 28, 4
        // gives 26, 3 gives 25, 2 or fewer 18.
        int i = 25;
        if (this.widthUnits > this.heightUnits) {
            if (stackCount > 5) {
                i = 30;
            } else if (stackCount > 4) {
                i = 28;
            } else if (stackCount > 3) {
                i = 26;
            } else if (stackCount <= 2) {
                i = 18;
            }
        } else if (stackCount > 9) {
            i = 45;
        } else if (stackCount > 7) {
            i = 44;
        } else if (stackCount > 4) {
            i = 43;
        } else if (stackCount > 3) {
            i = 35;
        } else if (stackCount <= 2) {
            i = 18;
        }
        return i;
    }

    /**
     * 按槽位号和方向计算坐标（第二组槽位）。
     */
    public int getSlotX(int slotIndex, boolean vertical) {
        // Same pattern as getCardX(): defendSlotRanges with scaleByAnchorYAlt() plus anchorBase
        // when vertical, drawSlotRanges with scaleByAnchorXAlt() otherwise; slotIndex is not
        // range-checked.
        return !vertical ? scaleByAnchorXAlt(drawSlotRanges[slotIndex][0], drawSlotRanges[slotIndex][1]) : this.anchorBase + scaleByAnchorYAlt(defendSlotRanges[slotIndex][0], defendSlotRanges[slotIndex][1]);
    }

    /**
     * AI 的一步：进攻、追加、转移、防守或收牌。
     */
    public void think() {
        // One move for the handCards side per call: each path changes the arrays, queues
        // animations and returns. openPairs counts answer slots still -1.
        this.needsRedraw = false;
        int handCount = countHandCards();
        int tableCount = countTableCards();
        int openPairs = 0;
        for (int i0 = 0; i0 < this.stackSize; i0++) {
            if (this.stackCards[i0] == -1 && i0 % 2 == 1) {
                openPairs++;
            }
        }
        // checkGameEnd() runs only when every attack is answered, because || stops at the first
        // true operand; when it ends the game nothing else happens here.
        if (this.stackSize % 2 != 0 || openPairs != 0 || !checkGameEnd()) {
            if (this.pendingDefendEnd) {
                this.pendingDefendEnd = false;
                // tableCards is empty, so takeAllCards() runs (after finishDefense() the stack is
                // already empty); otherwise tableCards is refilled when it holds fewer than 6 and
                // the pile has cards.
                if (tableCount == 0) {
                    takeAllCards();
                } else if (this.drawPileSize > 0 && tableCount < 6) {
                    drawToTable();
                }
                return;
            }
            if (this.pendingTakeTurn) {
                this.pendingTakeTurn = false;
                // Same refill step for handCards, which also sets the longer delay; if neither
                // case applies, the normal move below still runs.
                if (handCount == 0) {
                    takeAllCards();
                    return;
                } else if (this.drawPileSize > 0 && handCount < 6) {
                    drawToHand();
                    setAttackDelay(getDelay(true));
                    return;
                }
            }
            if (this.stackSize % 2 != 0 || openPairs != 0) {
                // Open attacks sit at stackSize - 1, - 3, - 5 and - 7 with -1 answer slots between
                // them, and countStack() gives their count. Example: {A, -1, B} has count 2,
                // lastAttack B and secondAttack A.
                byte lastAttack = this.stackCards[this.stackSize - 1];
                byte secondAttack = -1;
                byte thirdAttack = -1;
                byte fourthAttack = -1;
                byte stackCount = countStack();
                if (stackCount > 1) {
                    secondAttack = this.stackCards[this.stackSize - 3];
                    if (stackCount > 2) {
                        thirdAttack = this.stackCards[this.stackSize - 5];
                        if (stackCount > 3) {
                            fourthAttack = this.stackCards[this.stackSize - 7];
                        }
                    }
                }
                int rank = lastAttack % 13;
                byte rankTrump = -1;
                int transferCount = 0;
                boolean hasRankTrump = false;
                // 转移模式：尝试用同点数的牌把进攻转给对方
                if (this.gameMode == 2 && !hasUnansweredCard()) {
                    // Allowed only while no answer is on the stack; counts the same-rank cards in
                    // handCards and remembers a trump among them.
                    for (int i = 0; i < this.handSize; i++) {
                        if (this.handCards[i] > -1 && this.handCards[i] % 13 == rank) {
                            transferCount++;
                            if (isTrump(this.handCards[i])) {
                                rankTrump = this.handCards[i];
                                hasRankTrump = true;
                            }
                        }
                    }
                    boolean keepTrump = false;
                    // From aiLevel 1 that trump is kept back unless handCards holds a higher
                    // trump, and a kept trump is not counted for the transfer.
                    if (hasRankTrump && this.aiLevel >= 1) {
                        keepTrump = true;
                        for (int i = 0; i < this.handSize; i++) {
                            if (this.handCards[i] > -1 && isTrump(this.handCards[i]) && compareCards(this.handCards[i], rankTrump) > 0) {
                                keepTrump = false;
                                break;
                            }
                        }
                    }
                    if (keepTrump) {
                        transferCount--;
                    }
                    // Open attacks plus transferred cards may not exceed tableCount. Example:
                    // tableCount 3, stackCount 2 and two candidates cut transferCount to 1, and
                    // the same-rank trump is then kept as well.
                    if (transferCount + stackCount > tableCount) {
                        transferCount = tableCount - stackCount;
                        if (hasRankTrump && !keepTrump) {
                            keepTrump = true;
                        }
                    }
                    // With the pile empty, levels 1 and 2 cancel the transfer when collectCombos()
                    // finds that tableCards can beat the transferred cards together with the
                    // current attacks.
                    if (this.drawPileSize == 0 && transferCount > 0 && this.aiLevel >= 1) {
                        int comboSize = 0;
                        byte[] combo = new byte[4];
                        for (int i = 0; i < this.handSize; i++) {
                            if (this.handCards[i] > -1 && this.handCards[i] % 13 == rank && (!isTrump(this.handCards[i]) || !keepTrump)) {
                                combo[comboSize] = this.handCards[i];
                                comboSize++;
                            }
                        }
                        combo[comboSize] = lastAttack;
                        comboSize++;
                        if (stackCount > 1) {
                            combo[comboSize] = secondAttack;
                            comboSize++;
                            if (stackCount > 2) {
                                combo[comboSize] = thirdAttack;
                                comboSize++;
                            }
                        }
                        if (collectCombos(comboSize, combo[0], combo[1], combo[2], combo[3], this.tableCardCount, this.tableCards) > 0) {
                            transferCount = 0;
                        }
                    }
                    if (transferCount > 0) {
                        int moved = 0;
                        int[] movedIdx = new int[4];
                        for (int i = 0; i < this.handSize; i++) {
                            if (this.handCards[i] > -1 && this.handCards[i] % 13 == rank && (!isTrump(this.handCards[i]) || !keepTrump)) {
                                // Each moved card is appended as a -1 answer slot followed by the
                                // card as a new attack. Example: {A} with stackSize 1 becomes {A,
                                // -1, T} with stackSize 3.
                                this.stackCards[this.stackSize] = -1;
                                this.stackSize++;
                                this.stackCards[this.stackSize] = this.handCards[i];
                                this.stackSize++;
                                movedIdx[moved] = i;
                                moved++;
                                this.handCards[i] = -1;
                                if (moved >= transferCount) {
                                    break;
                                }
                            }
                        }
                        // movedIdx has four entries for startSlideBack(); after the transfer
                        // playerAttacks is cleared and the method returns.
                        this.animationQueue.startSlideBack(this, moved, movedIdx[0], movedIdx[1], movedIdx[2], movedIdx[3]);
                        this.animationQueue.hold();
                        this.playerAttacks = false;
                        return;
                    }
                }
                if (stackCount > 1) {
                    boolean mustTake = false;
                    // Several open attacks: the cheapest combo in handCards that beats them all is
                    // used unless hasTrumpCover() vetoes it, in which case handCards takes the
                    // stack.
                    if (collectCombos(stackCount, lastAttack, secondAttack, thirdAttack, fourthAttack, this.handSize, this.handCards) > 0 && !hasTrumpCover(this.moveIndexA[0], this.moveIndexB[0], this.moveIndexC[0], this.moveIndexD[0], stackCount)) {
                        this.animationQueue.startSlide(this, stackCount, this.moveIndexA[0], this.moveIndexB[0], this.moveIndexC[0], this.moveIndexD[0]);
                        // Answers go right after their attacks, indexed from the old stackSize:
                        // lastAttack's to stackSize, the second's to stackSize - 2, then - 4 and -
                        // 6; each card is copied before its hand slot is cleared. Example: {A, -1,
                        // B} gets B's answer at 3 and A's at 1, then stackSize 4.
                        this.stackCards[this.stackSize] = this.handCards[this.moveIndexA[0]];
                        this.stackCards[this.stackSize - 2] = this.handCards[this.moveIndexB[0]];
                        this.handCards[this.moveIndexA[0]] = -1;
                        this.handCards[this.moveIndexB[0]] = -1;
                        if (stackCount >= 3) {
                            this.stackCards[this.stackSize - 4] = this.handCards[this.moveIndexC[0]];
                            this.handCards[this.moveIndexC[0]] = -1;
                            if (stackCount == 4) {
                                this.stackCards[this.stackSize - 6] = this.handCards[this.moveIndexD[0]];
                                this.handCards[this.moveIndexD[0]] = -1;
                            }
                        }
                        this.stackSize++;
                        if (this.drawPileSize == 0 && countHandCards() == 0) {
                            this.animationQueue.duration *= 2.0f;
                        }
                    } else {
                        mustTake = true;
                    }
                    if (mustTake) {
                        // firstSlot must be computed before finishDefense() zeroes stackSize; the
                        // returned mask marks the pairs without answers, and pendingDefendEnd
                        // makes the next call refill tableCards.
                        int firstSlot = (this.stackSize + 1) - stackCount;
                        int mask = finishDefense();
                        this.animationQueue.startStackMasked(this, (byte) 5, firstSlot, mask);
                        this.pendingDefendEnd = true;
                        setAttackDelay(getDelay(true));
                    }
                } else {
                    // Single attack: take the card with the smallest positive compareCards()
                    // score, the cheapest card that beats it.
                    int bestScore = 1024;
                    int bestIdx = -1;
                    for (int i = 0; i < this.handSize; i++) {
                        if (this.handCards[i] > -1) {
                            int score = compareCards(this.handCards[i], lastAttack);
                            if (score < bestScore && score > 0) {
                                bestIdx = i;
                                bestScore = score;
                            }
                        }
                    }
                    // aiLevel -1 never beats; level 0 drops a card shouldPlayCard() wants to hold;
                    // levels 1 and 2 do so only while the pile has cards.
                    if (this.aiLevel == -1) {
                        bestIdx = -1;
                    } else if (this.aiLevel == 0) {
                        if (bestIdx > -1 && shouldPlayCard(this.handCards[bestIdx])) {
                            bestIdx = -1;
                        }
                    } else if ((this.aiLevel == 1 || this.aiLevel == 2) && this.drawPileSize != 0 && bestIdx > -1 && shouldPlayCard(this.handCards[bestIdx])) {
                        bestIdx = -1;
                    }
                    if (bestIdx == -1) {
                        // stackEnd is read before finishDefense() resets stackSize to 0.
                        int stackEnd = this.stackSize;
                        int mask = finishDefense();
                        this.animationQueue.startStackMasked(this, (byte) 5, stackEnd, mask);
                        this.pendingDefendEnd = true;
                        setAttackDelay(getDelay(true));
                    } else {
                        dealCardToFan(bestIdx);
                    }
                }
                return;
            }
            // Every attack is answered: with tableCards empty the stack is discarded, otherwise a
            // card is led or added.
            if (tableCount == 0) {
                takeAllCards();
            } else {
                // topTrump is the rank-12 trump. compareCards(topTrump, card) is 12 minus the rank
                // for a trump and adds trumpOffset for a plain card; the first loop keeps the
                // largest score (the weakest playable card), the second the smallest. Example: a
                // trump of rank 3 scores 9.
                byte topTrump = (byte) (((this.trumpSuit * 13) + 13) - 1);
                int weakestIdx = -1;
                int weakestScore = -1;
                for (int i = 0; i < this.handSize; i++) {
                    byte card = this.handCards[i];
                    if (card > -1 && checkDefense(card, false, false)) {
                        int score = compareCards(topTrump, card);
                        if (score > weakestScore) {
                            weakestIdx = i;
                            weakestScore = score;
                        }
                    }
                }
                int strongestScore = 999999;
                int chosenIdx = -1;
                for (int i = 0; i < this.handSize; i++) {
                    byte card = this.handCards[i];
                    if (card > -1 && checkDefense(card, false, false)) {
                        int score = compareCards(topTrump, card);
                        if (score < strongestScore) {
                            chosenIdx = i;
                            strongestScore = score;
                        }
                    }
                }
                // Only level 0 with an empty pile and one card left in tableCards keeps the
                // strongest choice from the second loop; every other path overwrites chosenIdx.
                if (this.aiLevel <= 0) {
                    if (weakestIdx > -1) {
                        byte weakest = this.handCards[weakestIdx];
                        if (this.drawPileSize == 0) {
                            if (tableCount != 1) {
                                chosenIdx = weakestIdx;
                            }
                        } else if (isStrongCard(weakest)) {
                            // A trump is not spent on an attack while more than 3 cards remain in
                            // the pile.
                            chosenIdx = -1;
                        } else {
                            chosenIdx = weakestIdx;
                        }
                    } else {
                        chosenIdx = weakestIdx;
                    }
                } else if (this.aiLevel == 1 || this.aiLevel == 2) {
                    if (this.drawPileSize == 0) {
                        if (this.stackSize == 0) {
                            // 牌库已空：优先出对方打不过的牌
                            int unbeatableCount = 0;
                            int unbeatableIdx = weakestIdx;
                            int unbeatableScore = -1;
                            for (int i = 0; i < this.handSize; i++) {
                                byte card = this.handCards[i];
                                // A card counts when no single card in tableCards beats it. It is
                                // passed over as the lead in transfer mode with no answers yet, 3
                                // or more cards in hand, its rank in tableCards and fewer than two
                                // of it in handCards; among the rest the weakest wins, later ties
                                // included.
                                if (card > -1 && collectCombos(1, card, (byte) -1, (byte) -1, (byte) -1, this.tableCardCount, this.tableCards) == 0) {
                                    unbeatableCount++;
                                    if (!(this.gameMode == 2 && !hasUnansweredCard() && handCount >= 3 && countTableRank(card) > 0 && countHandRank(card) < 2)) {
                                        int score = compareCards(topTrump, card);
                                        if (score >= unbeatableScore) {
                                            unbeatableIdx = i;
                                            unbeatableScore = score;
                                        }
                                    }
                                }
                            }
                            // More than one beatable card would remain: lead the weakest;
                            // otherwise lead the unbeatable one. Example: three cards with two
                            // unbeatable give 3 - 2 = 1, so the unbeatable card goes.
                            // unbeatableIdx falls back to weakestIdx when none qualifies.
                            chosenIdx = handCount - unbeatableCount > 1 ? weakestIdx : unbeatableIdx;
                        } else {
                            chosenIdx = weakestIdx;
                        }
                    } else if (weakestIdx > -1 && isStrongCard(this.handCards[weakestIdx])) {
                        chosenIdx = -1;
                    } else {
                        chosenIdx = weakestIdx;
                    }
                } else {
                    chosenIdx = weakestIdx;
                }
                // No card chosen: with cards on the stack the attack ends by discarding them,
                // which also covers having no card to add; an opening lead must happen, so the
                // weakest card is used.
                if (chosenIdx == -1) {
                    if (this.stackSize > 0) {
                        takeAllCards();
                        return;
                    }
                    chosenIdx = weakestIdx;
                }
                // Several cards of the chosen rank go out together only when tableCards has more
                // than one card. skipTrumps keeps same-rank trumps out of the group for a plain
                // chosen card while the pile still has cards (more than 4 at level 0).
                if (this.gameMode >= 1 && tableCount > 1) {
                    byte chosen = this.handCards[chosenIdx];
                    int countHandRank = countHandRank(chosen);
                    boolean skipTrumps = false;
                    if (countHandRank > 1 && !isTrump(chosen)) {
                        if (this.aiLevel == 0 && this.drawPileSize > 4) {
                            skipTrumps = true;
                        } else if ((this.aiLevel == 1 || this.aiLevel == 2) && this.drawPileSize > 0) {
                            skipTrumps = true;
                        }
                    }
                    // With the pile empty, levels 1 and 2 drop one card from the group in transfer
                    // mode with no answers yet, when tableCards holds exactly one card of the rank
                    // and handCards holds 2 or 3 of it and at least twice that plus one cards in
                    // total.
                    if (countHandRank > 1 && (this.aiLevel == 1 || this.aiLevel == 2) && this.drawPileSize == 0) {
                        int countTableRank = countTableRank(chosen);
                        if (this.gameMode == 2 && !hasUnansweredCard() && countHandRank < 4 && handCount >= (countHandRank * 2) + 1 && countTableRank > 0 && countHandRank >= 2 && countTableRank == 1) {
                            countHandRank--;
                        }
                    }
                    // tableCount becomes the group limit, the smaller of the same-rank count and
                    // tableCards' count. Example: 3 of the rank against 2 cards leaves 2.
                    if (countHandRank <= tableCount) {
                        tableCount = countHandRank;
                    }
                    if (tableCount > 1) {
                        int secondIdx = -1;
                        int thirdIdx = -1;
                        int fourthIdx = -1;
                        int thrown = 1;
                        // thrown counts the chosen card as 1 and stops at the limit; if no extra
                        // card qualifies it stays 1 and the single-card path below runs.
                        for (int i = 0; i < this.handSize; i++) {
                            byte card = this.handCards[i];
                            if (card > -1 && i != chosenIdx && card % 13 == chosen % 13 && (!skipTrumps || !isTrump(card))) {
                                thrown++;
                                if (thrown == 2) {
                                    secondIdx = i;
                                } else if (thrown == 3) {
                                    thirdIdx = i;
                                } else {
                                    fourthIdx = i;
                                }
                                if (thrown >= tableCount) {
                                    break;
                                }
                            }
                        }
                        if (thrown > 1) {
                            this.animationQueue.startSlideBack(this, thrown, chosenIdx, secondIdx, thirdIdx, fourthIdx);
                            // Cards go in as attack and -1 pairs from the current stackSize, and
                            // stackSize grows by thrown * 2 - 1 so the last attack is the final
                            // entry. Example: an empty stack with thrown 2 gets {c1, -1, c2, -1}
                            // and stackSize 3.
                            this.stackCards[this.stackSize] = this.handCards[chosenIdx];
                            this.stackCards[this.stackSize + 1] = -1;
                            this.stackCards[this.stackSize + 2] = this.handCards[secondIdx];
                            this.stackCards[this.stackSize + 3] = -1;
                            this.handCards[chosenIdx] = -1;
                            this.handCards[secondIdx] = -1;
                            if (thrown >= 3) {
                                this.stackCards[this.stackSize + 4] = this.handCards[thirdIdx];
                                this.stackCards[this.stackSize + 5] = -1;
                                this.handCards[thirdIdx] = -1;
                                if (thrown == 4) {
                                    this.stackCards[this.stackSize + 6] = this.handCards[fourthIdx];
                                    this.stackCards[this.stackSize + 7] = -1;
                                    this.handCards[fourthIdx] = -1;
                                }
                            }
                            this.stackSize += (thrown * 2) - 1;
                            return;
                        }
                    }
                }
                dealCardToFan(chosenIdx);
            }
        }
    }

    /**
     * 判断 tableCards 中是否有与该牌同点数的牌。
     */
    public boolean tableHasRank(byte card) {
        boolean z = false;
        byte rank = (byte) (card % 13);
        for (int i = 0; i < this.tableCardCount; i++) {
            if (this.tableCards[i] > -1 && this.tableCards[i] % 13 == rank) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * 返回该牌最适合去打的未被打过的进攻牌在牌叠中的位置，没有则返回 -1。
     */
    public int findBeatTarget(byte card) {
        // Looks only at attack slots (even indices) whose answer slot is -1 or which are the final
        // entry of an odd stack, and returns the even index of the cheapest one card beats, or -1.
        int bestScore = 65535;
        int bestSlot = -1;
        for (int i = 0; i < this.stackSize; i += 2) {
            if (this.stackCards[i + 1] == -1 || i == this.stackSize - 1) {
                byte target = this.stackCards[i];
                int score = compareCards(card, target);
                if (score > -1 && score < bestScore) {
                    // A trump on a plain attack is charged 512 for each tableCards card of that
                    // suit ranked above the attack. Example: a score of 10 with two such cards
                    // becomes 1034 and loses to any target without penalty.
                    if (isTrump(card) && !isTrump(target)) {
                        for (int j = 0; j < this.tableCardCount; j++) {
                            byte other = this.tableCards[j];
                            if (other > -1 && target / 13 == other / 13 && target % 13 < other % 13) {
                                score += 512;
                            }
                        }
                    }
                    if (score < bestScore) {
                        bestScore = score;
                        bestSlot = i;
                    }
                }
            }
        }
        return bestSlot;
    }

    /**
     * 根据牌叠中的牌数计算每列的横向间距。
     */
    public int getCardWidth(int cardCount) {
        // Columns hold an attack and its answer, so 7 cards need 4 columns. The pitch stays 650
        // while (columns - 1) * 650 fits handEndX - handStartX - 1140; otherwise that span is
        // shared. Portrait example: span 2120, 9 cards need 5 columns, 2600 > 2120, so the pitch
        // is 2120 / 4 = 530.
        int width = 650;
        if (cardCount > 2) {
            int columns = (cardCount + 1) / 2;
            if ((columns - 1) * 650 > this.handEndX - this.handStartX - 1140) {
                int available = this.handEndX - this.handStartX - 1140;
                columns--;
                width = available / columns;
            }
        }
        return width;
    }

    /**
     * 将桌面牌叠全部移入弃牌堆，必要时整理双方手牌。
     */
    public void takeAllCards() {
        // Discards the whole stack in reverse order and empties it. Compaction runs here only when
        // a hand already holds 6 or more cards or the pile is empty, the cases in which
        // drawToTable() and drawToHand() add no card.
        this.lastDelay = getDelay(true);
        this.lastAction = 1;
        this.animationQueue.startFan(this, this.stackSize);
        for (int i = 0; i < this.stackSize; i++) {
            this.discardPile[this.discardCount] = this.stackCards[this.stackSize - i - 1];
            this.discardCount++;
        }
        this.stackSize = 0;
        if (countTableCards() >= 6 || this.drawPileSize <= 0) {
            this.animationQueue.recordAttackSlots(this);
            removeTakenFromTable();
        }
        if (countHandCards() >= 6 || this.drawPileSize <= 0) {
            this.animationQueue.recordDefenseSlots(this);
            removeTakenFromHand();
        }
    }

    /**
     * 统计 tableCards 中与该牌同点数的牌数。
     */
    public int countTableRank(byte card) {
        int count = 0;
        for (int i = 0; i < this.tableCardCount; i++) {
            if (this.tableCards[i] > -1 && this.tableCards[i] % 13 == card % 13) {
                count++;
            }
        }
        return count;
    }

    /**
     * 将桌面牌叠中的牌全部收入 tableCards。
     */
    public void tableTakesCards() {
        // tableCards is compacted first so the picked-up cards follow its live cards; -1 answer
        // slots are skipped. handCards is compacted under the same condition as in takeAllCards().
        this.animationQueue.recordAttackSlots(this);
        removeTakenFromTable();
        for (int i = 0; i < this.stackSize; i++) {
            if (this.stackCards[i] > -1) {
                this.tableCards[this.tableCardCount] = this.stackCards[i];
                this.tableCardCount++;
            }
        }
        this.stackSize = 0;
        if (countHandCards() >= 6 || this.drawPileSize <= 0) {
            this.animationQueue.recordDefenseSlots(this);
            removeTakenFromHand();
        }
    }

    public void setAttackDelay(int delay) {
        this.hasAttackDelay = true;
        this.attackDelay = delay;
    }

    /**
     * 将桌面牌叠中的牌全部收入 handCards，返回空槽位的位掩码。
     */
    public int finishDefense() {
        // Same pickup for handCards, returning bit i / 2 for each -1 stack slot i. Example: {A,
        // -1, B, b} yields mask 1, and {A, -1, B} with an open last attack also yields 1, since
        // the missing trailing slot is not counted.
        this.animationQueue.recordDefenseSlots(this);
        removeTakenFromHand();
        int mask = 0;
        for (int i = 0; i < this.stackSize; i++) {
            if (this.stackCards[i] > -1) {
                this.handCards[this.handSize] = this.stackCards[i];
                this.handSize++;
            } else {
                mask += 1 << i / 2;
            }
        }
        this.stackSize = 0;
        if (countTableCards() >= 6 || this.drawPileSize <= 0) {
            this.animationQueue.recordAttackSlots(this);
            removeTakenFromTable();
        }
        return mask;
    }

    /**
     * 统计 handCards 中与该牌同点数的牌数。
     */
    public int countHandRank(byte card) {
        int count = 0;
        for (int i = 0; i < this.handSize; i++) {
            if (this.handCards[i] > -1 && this.handCards[i] % 13 == card % 13) {
                count++;
            }
        }
        return count;
    }

    /**
     * 从牌库为 tableCards 补牌到 6 张，返回补牌数。
     */
    public int drawToTable() {
        // Compacts tableCards first, after recording its slots, then moves min(6 - count, pile)
        // cards from the end of drawPile. Example: 4 cards and a pile of 1 draw 1; with nothing to
        // draw attackRecorded is reset.
        int i = 0;
        this.animationQueue.recordAttackSlots(this);
        removeTakenFromTable();
        int drawn;
        if (this.drawPileSize > 0 && this.tableCardCount < 6) {
            drawn = 6 - this.tableCardCount;
            if (drawn > this.drawPileSize) {
                drawn = this.drawPileSize;
            }
            for (; i < drawn; i++) {
                this.tableCards[this.tableCardCount] = this.drawPile[this.drawPileSize - 1];
                this.tableCardCount++;
                this.drawPileSize--;
            }
            this.animationQueue.startStack(this, (byte) 7, drawn);
        } else {
            this.animationQueue.attackRecorded = false;
            drawn = 0;
        }
        return drawn;
    }

    /**
     * 从牌库为 handCards 补牌到 6 张，返回补牌数。
     */
    public int drawToHand() {
        // Same refill for handCards, reset of defenseRecorded included when nothing is drawn.
        int i = 0;
        this.animationQueue.recordDefenseSlots(this);
        removeTakenFromHand();
        int drawn;
        if (this.drawPileSize > 0 && this.handSize < 6) {
            // Before drawing, once the pile holds between 4 and 24 cards, the first such refill
            // swaps the next card to draw with drawPile[1] and the next one with drawPile[2]; each
            // flag allows its swap only once.
            if (!this.shuffledV1 && this.drawPileSize <= 24 && this.drawPileSize > 3) {
                this.shuffledV1 = true;
                byte swap = this.drawPile[1];
                this.drawPile[1] = this.drawPile[this.drawPileSize - 1];
                this.drawPile[this.drawPileSize - 1] = swap;
            } else if (!this.shuffledV2 && this.drawPileSize <= 24 && this.drawPileSize > 3) {
                this.shuffledV2 = true;
                byte swap = this.drawPile[2];
                this.drawPile[2] = this.drawPile[this.drawPileSize - 1];
                this.drawPile[this.drawPileSize - 1] = swap;
            }
            drawn = 6 - this.handSize;
            if (drawn > this.drawPileSize) {
                drawn = this.drawPileSize;
            }
            for (; i < drawn; i++) {
                this.handCards[this.handSize] = this.drawPile[this.drawPileSize - 1];
                this.handSize++;
                this.drawPileSize--;
            }
            this.animationQueue.startStack(this, (byte) 8, drawn);
        } else {
            this.animationQueue.defenseRecorded = false;
            drawn = 0;
        }
        return drawn;
    }

    public int countTableCards() {
        int count = 0;
        for (int i = 0; i < this.tableCardCount; i++) {
            if (this.tableCards[i] > -1) {
                count++;
            }
        }
        return count;
    }

    public int countHandCards() {
        int count = 0;
        for (int i = 0; i < this.handSize; i++) {
            if (this.handCards[i] > -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 统计牌叠中尚未被打过的进攻牌数。
     */
    public int countPairs() {
        // Counts -1 answer slots plus the trailing attack of an odd stack. Example: {A, -1, B}
        // gives 1 + 1 = 2; {A, a} gives 0.
        int count = 0;
        int size = this.stackSize;
        for (int i = 1; i < size; i += 2) {
            if (this.stackCards[i] == -1) {
                count++;
            }
        }
        return this.stackSize % 2 == 1 ? count + 1 : count;
    }

    /**
     * 若牌库已空且有一方出完牌则记录结果并返回 true。
     */
    public boolean checkGameEnd() {
        // The game ends only with an empty pile and at least one empty hand; a true result means
        // recordResult() has already stored the outcome and stopped the round.
        boolean z = true;
        int tableCount = countTableCards();
        int handCount = countHandCards();
        if ((tableCount != 0 && handCount != 0) || this.drawPileSize != 0) {
            z = false;
        } else if (handCount == 0 && tableCount == 0) {
            recordResult((byte) 1);
        } else if (tableCount == 0) {
            recordResult((byte) 0);
        } else {
            recordResult((byte) 2);
        }
        return z;
    }

    /**
     * Clears the counters in memory only; saveScores() is not called here.
     */
    public void resetScores() {
        for (int i = 0; i < this.scoreTable.length; i++) {
            this.scoreTable[i] = 0;
        }
    }

    /**
     * 按横竖屏计算扇形区和牌叠区域的坐标。
     */
    public void updateLayoutConstants() {
        // centerY puts the circle centre below the screen, so the top of the tableCards fan lies
        // at heightUnits - 1100 in portrait and heightUnits - 550 in landscape; angleOffset plus
        // fanRadius puts the top of the mirrored handCards fan at 900 and 340 units.
        if (this.heightUnits > this.widthUnits) {
            this.centerY = this.heightUnits + 1090;
            this.angleOffset = -1290;
            this.fanRadius = 2190;
            this.handStartX = (int) (this.widthUnits * 0.06f);
            this.handEndX = this.handStartX + 3260;
            // The stack area is 2000 units tall and starts 1100 above mid-height in both
            // orientations; its width of 3260 or 4510 bounds getCardWidth().
            this.handStartY = this.heightUnits / 2 - 1100;
            this.handEndY = this.handStartY + 2000;
        } else {
            this.centerY = this.heightUnits + 3240;
            this.angleOffset = -3450;
            this.fanRadius = 3790;
            this.handStartX = (int) (this.widthUnits * 0.07f);
            this.handEndX = this.handStartX + 4510;
            this.handStartY = this.heightUnits / 2 - 1100;
            this.handEndY = this.handStartY + 2000;
        }
    }

    /**
     * 牌叠中空槽位数加一。
     */
    public byte countStack() {
        // Starts at 1 for the last attack, which has no answer slot when the stack is odd.
        // Example: {A, -1, B} gives 2; think() reads this as the number of open attacks.
        byte count = 1;
        for (int i = 0; i < this.stackSize; i++) {
            if (this.stackCards[i] == -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断牌叠中是否还有未被打过的进攻牌。
     */
    public boolean needsDefense() {
        // An odd stack always has its last attack open; an even one needs defence only if some
        // answer slot is -1.
        boolean z = true;
        if (this.stackSize % 2 != 1) {
            for (int i = 1; i < this.stackSize; i += 2) {
                if (this.stackCards[i] == -1) {
                    return z;
                }
            }
            z = false;
        }
        return z;
    }

    /**
     * 判断牌叠中是否已有打出的应牌。
     */
    public boolean hasUnansweredCard() {
        // True as soon as any answer slot holds a card; think() allows a transfer only while this
        // is false.
        for (int i = 1; i < this.stackSize; i += 2) {
            if (this.stackCards[i] != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 统计牌叠中尚未被打过的进攻牌数。
     */
    public int countOpenAttacks() {
        // Unlike countPairs() it requires a card in the attack slot. Example: {A, -1, B} gives 2,
        // {A, a, B} gives 1.
        int count = 0;
        for (int i = 0; i < this.stackSize; i += 2) {
            if (this.stackCards[i] > -1 && (this.stackCards[i + 1] == -1 || i == this.stackSize - 1)) {
                count++;
            }
        }
        return count;
    }

    /**
     * listener must have been set through setListener(), or the saveOptions() call throws on a
     * null listener.
     */
    public void finishGame() {
        this.gdprStatus = 10;
        this.listener.saveOptions(this.context);
        this.adController.showBanner(this.context, this);
    }
}
