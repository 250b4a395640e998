/*
 * Prepares the game's bitmaps, saved data and deal. Bitmaps are decoded from assets into GameView
 * fields, scores and options are kept in the "options" shared preferences, and dealCards writes a
 * shuffled deal into DurakTable. The BitmapFactory.Options built in the constructor carry a source
 * density of 240 or 360. setDensityScale derives their target density from state.boardScale, so
 * decodes that use those options come out scaled to the board. recycleBitmaps and
 * recycleBackground free the view's bitmaps, and a load has to follow before they are drawn again.
 */
package com.Ralverex.Durak;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.InputStream;
import java.util.Random;

public class ResourceManager {
	
	private DurakTable state;
	private GameView view;
	
	/**
	 * Each Options pairs a preferred pixel format with a source density; loadCardBitmaps uses the
	 * 240 sets with cards_x6 assets and the 360 sets with cards_x9. Below API 19 the dithered sets
	 * fall back to ARGB_4444, half the bytes per pixel of ARGB_8888. Target densities stay unset
	 * until setDensityScale runs, except in fullscreenOptions, whose target equals its source so
	 * its bitmaps decode unscaled.
	 */
	public ResourceManager(GameView view, DurakTable state) {
		this.view = view;
		this.state = state;
		this.rgb565Options = new Options();
		this.rgb565Options.inPreferredConfig = Bitmap.Config.RGB_565;
		this.rgb565Options.inDither = true;
		this.rgb565Options.inDensity = 240;
		this.dither240Options = new Options();
		this.dither240Options.inPreferredConfig = android.os.Build.VERSION.SDK_INT < 19 ? Config.ARGB_4444 : Config.ARGB_8888;
		this.dither240Options.inDither = true;
		this.dither240Options.inDensity = 240;
		this.argb240Options = new Options();
		this.argb240Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.argb240Options.inDensity = 240;
		this.argb240PlainOptions = new Options();
		this.argb240PlainOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.argb240PlainOptions.inDensity = 240;
		this.fullscreenOptions = new Options();
		this.fullscreenOptions.inPreferredConfig = android.os.Build.VERSION.SDK_INT < 19 ? Config.ARGB_4444 : Config.ARGB_8888;
		this.fullscreenOptions.inDither = true;
		this.fullscreenOptions.inDensity = 240;
		this.fullscreenOptions.inTargetDensity = 240;
		this.argb360Options = new Options();
		this.argb360Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.argb360Options.inDensity = 360;
		this.dither360Options = new Options();
		this.dither360Options.inPreferredConfig = android.os.Build.VERSION.SDK_INT < 19 ? Config.ARGB_4444 : Config.ARGB_8888;
		this.dither360Options.inDither = true;
		this.dither360Options.inDensity = 360;
		this.scaledOptions = new Options();
		this.scaledOptions.inPreferredConfig = android.os.Build.VERSION.SDK_INT < 19 ? Config.ARGB_4444 : Config.ARGB_8888;
		this.scaledOptions.inDither = true;
		this.scaledOptions.inDensity = 240;
		// loadedDensity starts at -1, and recycleBitmaps sets it back to the same value.
		this.loadedDensity = -1;
		return;
	}
	
	/**
	 * Both families come out at 40 per board unit, since 240 / 6 and 360 / 9 are each 40. Max 6
	 * gives 240 and max 9 gives 360, so art from either folder decodes at the same size for a
	 * given scale. With max 4 every target is 160, two thirds of a 240-source image. A zero scale
	 * returns early and leaves the previous targets in place.
	 */
	public void setDensityScale(int max) {
		if (max == 0) {
			return;
		}
		this.rgb565Options.inTargetDensity = 240 * max / 6;
		this.dither240Options.inTargetDensity = 240 * max / 6;
		this.argb240Options.inTargetDensity = 240 * max / 6;
		this.argb360Options.inTargetDensity = 360 * max / 9;
		this.dither360Options.inTargetDensity = 360 * max / 9;
		// scaledOptions stops growing at 6, so from max 7 upward it stays at 240 and no longer
		// enlarges its 240-source art.
		this.scaledOptions.inTargetDensity = 240 * (max > 6 ? 6 : max) / 6;
		return;
	}
	
	/**
	 * Scans from the top of the pile down to just above targetSlot and swaps the first card equal
	 * to any of the three codes into targetSlot, then returns true. If nothing matches it returns
	 * false and the pile is untouched. Passing -1 disables a candidate, because the codes
	 * dealCards builds are never negative. The card displaced from targetSlot lands where the
	 * match was, which may be inside the two six-card blocks at the top that are about to be
	 * dealt.
	 */
	private boolean moveCardToSlot(byte preferredCard, byte backupCard, byte fallbackCard, int targetSlot) {
		for (int i = state.drawPileSize - 1; i > targetSlot; --i) {
			int value = state.drawPile[i];
			if (value != preferredCard && value != backupCard && value != fallbackCard)
				continue;
			
			state.drawPile[i] = state.drawPile[targetSlot];
			state.drawPile[targetSlot] = (byte)value;
			
			// dealCards sets both flags true just before calling this, so a false flag afterwards
			// means this method filled that slot.
			if (targetSlot == 1) {
				state.shuffledV1 = false;
			} else if (targetSlot == 2) {
				state.shuffledV2 = false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Fills drawPile, shuffles it into a deal that fits the difficulty and the alternating
	 * starter, deals two six-card hands and resets the per-round table state. The pile is consumed
	 * from the top, index drawPileSize - 1, so slot 0 is drawn last and its suit becomes trump.
	 */
	public void dealCards(Context context) {
        byte aiLevel = state.aiLevel;
        int deckSize = 0;
        // Build a deck
        if (state.deck52) {
            // A card code is suit * 13 + rank, with rank 0 the two and rank 12 the ace, the same
            // order loadCardBitmaps uses for file names; the full deck stores codes 0..51 in
            // order.
            deckSize = 52;
            --deckSize;
            while (deckSize >= 0) {
            	state.drawPile[deckSize] = (byte)deckSize;
                --deckSize;
            }
        } else {
            // Short deck
            deckSize = 36;
            --deckSize;
            while (deckSize >= 0) {
            	// The short deck keeps ranks 4..12, sixes to aces, nine per suit. Index 10 gives
            	// suit 10 / 9 = 1 and rank 10 % 9 + 4 = 5, so the code is 1 * 13 + 5 = 18, the
            	// seven of the second suit.
            	state.drawPile[deckSize] = (byte)((deckSize / 9) * 13 + (deckSize % 9) + 4);
                --deckSize;
            }
        }
        
        // Shuffle a deck
        Random rand = new Random();
		// The fill loops leave deckSize at -1, so it is reset to the full size here.
		state.drawPileSize = deckSize = state.deck52 ? 52 : 36;
		// On tickCount 0 a random value is picked first and the next line flips it, so consecutive
		// deals alternate between 1 and 2 unless the retry fallback below overrides the value.
		if (state.tickCount == 0) {
            state.tickCount = rand.nextBoolean() ? 1 : 2;
        }
        state.tickCount = state.tickCount == 2 ? 1 : 2;
        // Passes run with repeat from 10 down to 0, at most eleven shuffles, and the pass that
        // reaches 0 takes the fallback instead of checking again.
        int repeat = 10;
        do {
            // Swap random places
            int swapCount = 4443;
            // Only the first pass starts from the ordered deck, so it makes 4443 to 5466 swaps;
            // later passes reshuffle an already mixed pile with 2533 to 3556.
            if (repeat != 10) {
                swapCount = 2533;
            }
            swapCount += rand.nextInt(1024);
            int deckOffset = swapCount - 1;
            while (deckOffset >= 0) {
                int indexA = rand.nextInt(deckSize);
                int indexB = rand.nextInt(deckSize);
                // Equal indices are skipped, not redrawn, so a pass can make slightly fewer swaps
                // than swapCount.
                if (indexA != indexB) {
                    int temp = state.drawPile[indexA];
                    state.drawPile[indexA] = state.drawPile[indexB];
                    state.drawPile[indexB] = (byte)temp;
                }
                --deckOffset;
            }
            
            // Trump is recomputed on every pass from slot 0, the bottom card.
            state.trumpSuit = (byte)(state.drawPile[0] / 13);
            // Strength of both six-card hands on top of the pile, trumps counting 13 more
            int topValue = 0;
            int i = 0;
            while (i < 6) {
                topValue += state.drawPile[deckSize - 1 - i] % 13 + (state.isTrump(state.drawPile[deckSize - 1 - i]) ? 13 : 0);
                ++i;
            }
            // From here deckOffset holds the second block's strength and, further down, its lowest
            // trump.
            deckOffset = 0;
            i = 0;
            while (i < 6) {
                deckOffset += state.drawPile[deckSize - 1 - i - 6] % 13 + (state.isTrump(state.drawPile[deckSize - 1 - i - 6]) ? 13 : 0);
                ++i;
            }
            // Swap the two hands depending on difficulty
            if (state.aiLevel == 0 && topValue < deckOffset || state.aiLevel == 2 && topValue > deckOffset) {
                // Level 0 leaves the top block with the stronger hand, level 2 with the weaker,
                // and level 1 never swaps; equal strengths are never swapped. With 40 on top and
                // 55 below at level 0, the blocks are exchanged and the top holds 55. Swapping
                // each of the six top positions j with j - 6 exchanges the blocks in place.
                int j = deckSize - 1;
                i = deckSize - 1 - 6;
                while (j > i) {
                    int cardValue = state.drawPile[j];
                    state.drawPile[j] = state.drawPile[j - 6];
                    state.drawPile[j - 6] = (byte)cardValue;
                    --j;
                }
            }
            // Lowest trump in each hand
            topValue = -1;
            i = 0;
            while (i < 6) {
                byte card = state.drawPile[deckSize - 1 - i];
                // Within one suit a lower code is a lower rank, so the smallest trump code is the
                // lowest trump; -1 means the hand holds none.
                if (state.isTrump(card) && (topValue == -1 || card < topValue)) {
                    topValue = card;
                }
                ++i;
            }
            deckOffset = -1;
            i = 0;
            while (i < 6) {
                byte card = state.drawPile[deckSize - 1 - i - 6];
                if (state.isTrump(card) && (deckOffset == -1 || card < deckOffset)) {
                    deckOffset = card;
                }
                ++i;
            }
            if (repeat == 0) {
                // Out of retries: the holder of the lowest trump starts
                if (topValue != -1 && deckOffset != -1) {
                    // tickCount 2 goes with the second block and 1 with the top block, the same
                    // pairing the check below enforces.
                    state.tickCount = deckOffset < topValue ? 2 : 1;
                } else {
                    state.tickCount = rand.nextBoolean() ? 1 : 2;
                }
                break;
            }
            // When both hands hold trumps and the lower trump disagrees with tickCount, the pass
            // repeats: tickCount 1 needs it in the top block, 2 in the second. With top 27, second
            // 30 and tickCount 2, 27 < 30 is true and tickCount == 1 is false, so the XOR is true
            // and the pile is reshuffled. If either hand has no trump, this check lets the pass
            // through.
            if (topValue != -1 && deckOffset != -1 && (topValue < deckOffset ^ state.tickCount == 1)) {
                --repeat;
                continue;
            }
            // Per-suit counts for each hand, indexed by card / 13.
            int[] topBuckets = new int[4];
            int[] bottomBuckets = new int[4];
            int i2 = 0;
            while (i2 < 4) {
                topBuckets[i2] = 0;
                bottomBuckets[i2] = 0;
                ++i2;
            }
            i2 = 0;
            while (i2 < 6) {
                byte card = state.drawPile[deckSize - 1 - i2];
                topBuckets[card / 13]++;
                ++i2;
            }
            i2 = 0;
            while (i2 < 6) {
                byte card = state.drawPile[deckSize - 1 - i2 - 6];
                bottomBuckets[card / 13]++;
                ++i2;
            }
            // Reshuffle while a hand holds four or more cards of one suit
            boolean ok = false;
            int suit = 0;
            while (suit < 4) {
                if (topBuckets[suit] >= 4 || bottomBuckets[suit] >= 4) {
                    ok = true;
                    break;
                }
                ++suit;
            }
            // ok true sends the loop round again and false breaks out. Either way repeat drops by
            // one, so once it reaches 0 the next pass ends at the fallback without checking suits.
            --repeat;
            if (!ok) break;
        } while (true);

        state.shuffledV1 = state.shuffledV2 = true;
        // dealtSuit is the code of the trump two, and adding a rank gives that trump card. Level 1
        // moves whichever of trump king, queen or ten is met first scanning down into slot 1;
        // level 2 does the same with ace, king or queen. If the level's search finds none, the
        // trump jack is tried, and level 0 places nothing. Slot 1 is the second-last card drawn,
        // and a candidate already at slot 0 or 1 is never picked.
        byte dealtSuit = (byte)(state.trumpSuit * 13);
        if (aiLevel == 1 && !this.moveCardToSlot((byte)(dealtSuit + 13 - 2), (byte)(dealtSuit + 10), (byte)(dealtSuit + 13 - 5), 1) ||
                aiLevel == 2 && !this.moveCardToSlot((byte)(dealtSuit + 13 - 1), (byte)(dealtSuit + 13 - 2), (byte)(dealtSuit + 10), 1)) {
        	this.moveCardToSlot((byte)(dealtSuit + 13 - 4), (byte)-1, (byte)-1, 1);
        }
        // Deal.
        for (int dealCount = 0; dealCount < 6; ++dealCount) {
        	// tableCards takes the top block and handCards the next, the two blocks compared
        	// above. So when both held trumps, tickCount 1 means the tableCards hand held the
        	// lower trump.
        	state.tableCards[dealCount] = state.drawPile[state.drawPileSize - dealCount - 1];
        }
        state.tableCardCount = 6;
        state.drawPileSize -= 6;
        for (int dealCount = 0; dealCount < 6; ++dealCount) {
        	state.handCards[dealCount] = state.drawPile[state.drawPileSize - dealCount - 1];
        }
        state.handSize = 6;
        state.drawPileSize -= 6;
        state.discardCount = 0;
        state.stackSize = 0;
        state.dealtSuit = -1;
        state.allowFlip = false;
        state.hasAttackDelay = false;
        // trumpOffset equals the per-suit card count of the current deck, 13 or 9.
        state.trumpOffset = state.deck52 ? 13 : 9;
        state.lastAction = 0;
        state.pendingDefendEnd = false;
        state.pendingTakeTurn = false;
        state.aiMoveDone = false;
        state.animationQueue.reset();
        // With tickCount 1 the player attacks first and no start delay is set.
        state.playerAttacks = state.tickCount == 1;
        state.updateLayoutConstants();
        if (!state.playerAttacks) {
        	state.setAttackDelay(3 * state.animationQueue.computeDuration(state, true) + 2);
        }
        state.animationQueue.startFlip(state);
        state.doubleBeatDelay = false;
	}
	
	public void onStart() {
		
	}
	
	/**
	 * Empty; GameStateUpdater calls it when phase 2 completes.
	 */
	public void onResume() {
		
	}
	
	/**
	 * Reapplies state.boardScale to the decode targets; GameStateUpdater calls it on entering
	 * phase 2, before that phase decodes any bitmap.
	 */
	public void refreshDensity(Context context) {
		this.setDensityScale(state.boardScale);
		return;
	}
	
	public void onPause() {
		
	}
	
	/**
	 * Decodes the card faces, backs and shared interface images for the current board scale, then
	 * the skin images. The pixel format for faces and backs depends on available memory, and the
	 * asset folder depends on the scale.
	 */
	public void loadCardBitmaps(Context context) {
		char[] suits = new char[] {'h', 'd', 'c', 's'};
        String[] values = new String[] {"2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k", "a"};
		AssetManager am = context.getAssets();
		// Full-color cards only when a 52-card deck fits in half of the available budget
		int screenSize = state.boardScale * 18012 * state.boardScale / 36;
		// At boardScale 6, 6 * 18012 * 6 / 36 = 18012, and 18012 * 52 * 4 = 3,746,496, so
		// full-color cards need maxMemory above 7,492,992.
		state.highQualityCards = screenSize * 52 * 4 < state.maxMemory / 2L;
		this.setDensityScale(state.boardScale);
		// Scales 7 and up use the cards_x9 art with the 360-source options, smaller scales
		// cards_x6 with the 240 ones; at scale 9 or 6 the target equals the source and the art
		// decodes 1:1.
		boolean hdGfx = state.boardScale >= 7;
		Options portOptions = hdGfx ? this.argb360Options : this.argb240Options;
		// Without high-quality cards, faces and backs use the same dithered options as the other
		// images, which decode as ARGB_4444 below API 19.
		if (!state.highQualityCards) {
			portOptions = hdGfx ? this.dither360Options : this.dither240Options;
		}
		Options landOptions = hdGfx ? this.dither360Options : this.dither240Options;
		Options commonOptions = this.fullscreenOptions;
		String pathPrefix = hdGfx ? "cards_x9/" : "cards_x6/";
		// File names follow the card code: i = 14 gives suits[1] and values[1], so
		// cards_x6/d3.png. Each card has its own try, so a card whose file fails to open leaves
		// its slot as it was and the loop goes on.
		for (int i = 0; i < view.cardImages.length; ++i) {
			try {
				InputStream cardIs = am.open(pathPrefix + suits[i / 13] + values[i % 13] + ".png");
				view.cardImages[i] = BitmapFactory.decodeStream(cardIs, null, portOptions);
				cardIs.close();
			} catch (Exception e) {
				
			}
		}
		// Back images are named b followed by their index, from b0.png up to backImages.length -
		// 1.
		for (int i = 0; i < view.backImages.length; ++i) {
			try {
				InputStream cardIs = am.open(pathPrefix + "b" + i + ".png");
				view.backImages[i] = BitmapFactory.decodeStream(cardIs, null, portOptions);
				cardIs.close();
			} catch (Exception e) {
				
			}
		}
		// One try covers every image below, so the first asset that fails to open stops the rest
		// of this block; loadSkinBitmaps still runs afterwards.
		try {
			InputStream cardIs = am.open(pathPrefix + "height.png");
			view.arrowImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "colors.png");
			view.iconImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "ghost.png");
			view.ghostImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "red.png");
			view.redImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "round_port.png");
			view.logoImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "round_land.png");
			view.pinImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "alphabet.png");
			view.textFontNormal = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();

			cardIs = am.open(pathPrefix + "alphabet_white.png");
			view.textFontBold = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "title.png");
			view.titleImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "select.png");
			view.shadowImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "legend.png");
			view.overlayImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "numbers_yellow.png");
			view.numberFontBoldAlt = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "numbers_grey.png");
			view.numberFontDim = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "circle.png");
			view.circleImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "transfer.png");
			view.transferImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "cup.png");
			view.cupImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "fool.png");
			view.foolImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "question.png");
			view.questionImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();

			cardIs = am.open(pathPrefix + "gold.png");
			view.goldImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();

			cardIs = am.open(pathPrefix + "silver.png");
			view.silverImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
		} catch (Exception e) {
			
		}
		// skin must be 0..4.
		this.loadSkinBitmaps(context, state.skin);
		return;
	}
	
	/**
	 * Replaces the skin-dependent images by recycling the old bitmaps, then decoding the
	 * background and buttons. skin indexes colorNames and coldSuffixes together: skin 1 loads
	 * large_blue.jpg or small_blue.jpg and button files ending in _cold, and skin 2 loads red
	 * files with no suffix.
	 */
	public void loadSkinBitmaps(Context context, byte skin) {
		boolean hdGfx = state.boardScale >= 7;
		Options portOptions = hdGfx ? this.argb360Options : this.argb240Options;
		if (!state.highQualityCards) {
			portOptions = hdGfx ? this.dither360Options : this.dither240Options;
		}
		Options landOptions = hdGfx ? this.dither360Options : this.dither240Options;
		Options commonOptions = this.fullscreenOptions;
		String pathPrefix = hdGfx ? "cards_x9/" : "cards_x6/";
        // Recycling has its own try, so a failure here does not stop the loads below; until a
        // decode replaces them, the fields still hold the recycled bitmaps.
        try {
            if (view.tableBackground != null) {
            	view.tableBackground.recycle();
            }
            if (view.tabImage != null) {
            	view.tabImage.recycle();
            }
            if (view.buttonImage != null) {
            	view.buttonImage.recycle();
            }
            if (view.chipImage != null) {
            	view.chipImage.recycle();
            }
            if (view.buttonPressedImage != null) {
            	view.buttonPressedImage.recycle();
            }
            if (view.panelImage != null) {
            	view.panelImage.recycle();
            }
            if (view.tickImage != null) {
            	view.tickImage.recycle();
            }
            if (view.crownImage != null) {
            	view.crownImage.recycle();
            }
            if (view.crossImage != null) {
            	view.crossImage.recycle();
            }
            if (view.hintImage != null) {
            	view.hintImage.recycle();
            }
            if (view.glowImage != null) {
            	view.glowImage.recycle();
            }
        } catch (Exception e) {
        	
        }
        AssetManager am = context.getAssets();
		try {
			InputStream cardIs;
			// The background size follows the shorter screen side: 720 by 1280 gives 720 > 480 and
			// the large file, and 480 by 800 gives the small one.
			if (Math.min(state.widthUnits, state.heightUnits) > 480) {
                cardIs = am.open("large_" + colorNames[skin] + ".jpg");
            } else {
                cardIs = am.open("small_" + colorNames[skin] + ".jpg");
            }
			// fullscreenOptions has equal source and target densities, so the background is not
			// density-scaled to the board.
			view.tableBackground = BitmapFactory.decodeStream(cardIs, null, commonOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "tab_" + colorNames[skin] + ".png");
			view.tabImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "next_button_" + colorNames[skin] + ".png");
			view.buttonImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "up_button_" + colorNames[skin] + ".png");
			view.chipImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "down_button_" + colorNames[skin] + ".png");
			view.buttonPressedImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "pause_button_" + colorNames[skin] + ".png");
			view.panelImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "button_dark" + coldSuffixes[skin] + ".png");
			view.tickImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "button_big" + coldSuffixes[skin] + ".png");
			view.crownImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "button_yes" + coldSuffixes[skin] + ".png");
			view.crossImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "button_no" + coldSuffixes[skin] + ".png");
			view.hintImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
			
			cardIs = am.open(pathPrefix + "button_select" + coldSuffixes[skin] + ".png");
			view.glowImage = BitmapFactory.decodeStream(cardIs, null, landOptions);
			cardIs.close();
		} catch (Exception e) {
		}
		return;
	}
	
	/**
	 * Decodes the splash frame drawn in phase 1, after setDensityScale so that argb240Options
	 * scales it to the board. GameStateUpdater calls this on entering phase 1 and frees the frame
	 * with recycleBackground when that phase ends.
	 */
	public void loadBackground(Context context) {
		this.setDensityScale(state.boardScale);
		view.frameImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.cmyksoft, this.argb240Options);
		return;
	}
	
	/**
	 * Frees every bitmap loadCardBitmaps and loadSkinBitmaps decode, plus lockImage and starImage;
	 * the splash frame is left to recycleBackground. The fields keep pointing at recycled bitmaps,
	 * which Android refuses to draw, so loadCardBitmaps must run before they are drawn again.
	 */
	public void recycleBitmaps() {
		// adController may be null. Its draw cache is emptied before the bitmaps are recycled.
		if (state.adController != null) {
    		state.adController.moreGames.recycleIcons();
		}
		for (int i = 0; i < view.cardImages.length; ++i) {
			if (view.cardImages[i] == null) continue;
			view.cardImages[i].recycle();
		}
		for (int i = 0; i < view.backImages.length; ++i) {
			if (view.backImages[i] == null) continue;
			view.backImages[i].recycle();
		}
		if (view.ghostImage != null) {
			view.ghostImage.recycle();
		}
		if (view.redImage != null) {
			view.redImage.recycle();
		}
		if (view.buttonImage != null) {
			view.buttonImage.recycle();
		}
		if (view.chipImage != null) {
			view.chipImage.recycle();
		}
		if (view.buttonPressedImage != null) {
			view.buttonPressedImage.recycle();
		}
		if (view.panelImage != null) {
			view.panelImage.recycle();
		}
		if (view.iconImage != null) {
			view.iconImage.recycle();
		}
		if (view.arrowImage != null) {
			view.arrowImage.recycle();
		}
		if (view.tableBackground != null) {
			view.tableBackground.recycle();
		}
		if (view.logoImage != null) {
			view.logoImage.recycle();
		}
		if (view.pinImage != null) {
			view.pinImage.recycle();
		}
		if (view.textFontNormal != null) {
			view.textFontNormal.recycle();
		}
		if (view.textFontBold != null) {
			view.textFontBold.recycle();
		}
		if (view.titleImage != null) {
			view.titleImage.recycle();
		}
		if (view.crownImage != null) {
			view.crownImage.recycle();
		}
		if (view.lockImage != null) {
			view.lockImage.recycle();
		}
		if (view.starImage != null) {
			view.starImage.recycle();
		}
		if (view.tickImage != null) {
			view.tickImage.recycle();
		}
		if (view.crossImage != null) {
			view.crossImage.recycle();
		}
		if (view.hintImage != null) {
			view.hintImage.recycle();
		}
		if (view.glowImage != null) {
			view.glowImage.recycle();
		}
		if (view.shadowImage != null) {
			view.shadowImage.recycle();
		}
		if (view.overlayImage != null) {
			view.overlayImage.recycle();
		}
		if (view.numberFontDim != null) {
			view.numberFontDim.recycle();
		}
		if (view.numberFontBoldAlt != null) {
			view.numberFontBoldAlt.recycle();
		}
		if (view.tabImage != null) {
			view.tabImage.recycle();
		}
		if (view.circleImage != null) {
			view.circleImage.recycle();
		}
		if (view.transferImage != null) {
			view.transferImage.recycle();
		}
		if (view.questionImage != null) {
			view.questionImage.recycle();
		}
		if (view.foolImage != null) {
			view.foolImage.recycle();
		}
		if (view.cupImage != null) {
			view.cupImage.recycle();
		}
		if (view.goldImage != null) {
			view.goldImage.recycle();
		}
		if (view.silverImage != null) {
			view.silverImage.recycle();
		}
		// Back to -1, the constructor's starting value.
		this.loadedDensity = -1;
		return;
	}
	
	/**
	 * The field is not cleared; SplashRenderer draws it only in phase 1, which has ended when
	 * GameStateUpdater calls this.
	 */
	public void recycleBackground() {
		if (view.frameImage != null) {
			view.frameImage.recycle();
		}
		return;
	}
	
	/**
	 * Reads scores from a 36-byte file named score if it exists, otherwise from preferences. The
	 * file holds 18 scores, each split across the signed bytes at i and i + 18 and recombined with
	 * 256 added: bytes 10 and -100 give 10 - 100 + 256 = 166. After conversion the file is
	 * deleted, so later calls take the preferences branch, and whatsNewPending is raised.
	 */
	public void loadScores(Context context) {
		try {
			InputStream os = context.openFileInput("score");
			byte[] score = new byte[36];
			os.read(score, 0, 36);
			os.close();
			state.resetScores();
			for (int i = 0; i < 18; ++i) {
				state.scoreTable[i] = score[i] + score[i + 18] + 256;
				if (state.scoreTable[i] < 0) {
					state.scoreTable[i] = 0;
				}
			}
			context.deleteFile("score");
			state.whatsNewPending = true;
		} catch (Exception e) {
			// Any exception lands here, including a missing file; entries 0..35 come from keys _0
			// to _35, and unset keys give 0.
			SharedPreferences prefs = context.getSharedPreferences("options", 0);
			for (int i = 0; i < 36; ++i) {
				state.scoreTable[i] = (int)prefs.getInt("_" + i, 0);
			}
		}
		return;
	}
	
	/**
	 * Writes all 36 entries under the keys loadScores reads; commit writes synchronously before
	 * returning.
	 */
	public void saveScores(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("options", 0);
		SharedPreferences.Editor e = prefs.edit();
		for (int i = 0; i < 36; ++i) {
			e.putInt("_" + i, (int)state.scoreTable[i]);
		}
		e.commit();
		return;
	}
	
	/**
	 * On a first run the defaults apply: language -1, fast animation on, the 36-card deck, game
	 * type 1, and 0 or false for everything else. backColor, aiLevel and skin are stored as ints
	 * and narrowed to byte on load.
	 */
	public void loadOptions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("options", 0);
		state.languageMode = (int)prefs.getInt("language", -1);
		state.isRated = (boolean)prefs.getBoolean("isRated", false);
		state.backColor = (byte)prefs.getInt("backColor", 0);
		state.fastAnimation = (boolean)prefs.getBoolean("isFast", true);
		state.aiLevel = (byte)prefs.getInt("difficulty", 0);
		state.deck52 = (boolean)prefs.getBoolean("52cards", false);
		state.gameMode = (int)prefs.getInt("gameType", 1);
		state.skin = (byte)prefs.getInt("skyColor", 0);
		state.gdprStatus = (int)prefs.getInt("gdpr", 0);
		// version is raised to 2 and written once when lower; this method does not otherwise read
		// it.
		if (prefs.getInt("version", 0) < 2) {
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("version", 2);
			e.commit();
		}
		return;
	}
	
	/**
	 * Writes back the same keys loadOptions reads except version, so a save followed by a load
	 * restores these fields.
	 */
	public void saveOptions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("options", 0);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("language", state.languageMode);
		e.putBoolean("isRated", state.isRated);
		e.putInt("backColor", (int)state.backColor);
		e.putBoolean("isFast", state.fastAnimation);
		e.putInt("difficulty", (int)state.aiLevel);
		e.putBoolean("52cards", state.deck52);
		e.putInt("gameType", state.gameMode);
		e.putInt("skyColor", (int)state.skin);
		e.putInt("gdpr", state.gdprStatus);
		e.commit();
		return;
	}
	
	/**
	 * Parallel arrays indexed by skin; coldSuffixes adds _cold to button names only for skins 1
	 * and 3.
	 */
	public static final String[] colorNames = new String[] {"green", "blue", "red", "violet", "grey"};
	public static final String[] coldSuffixes = new String[] {"", "_cold", "", "_cold", ""};
	public Options rgb565Options;
	public Options dither240Options;
	public Options argb240Options;
	public Options argb240PlainOptions;
	public Options fullscreenOptions;
	public Options argb360Options;
	public Options dither360Options;
	public Options scaledOptions;
	public int loadedDensity;

}
