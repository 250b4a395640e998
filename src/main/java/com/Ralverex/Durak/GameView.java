/*
 * Draws the Durak game onto a SurfaceView, either through a locked SurfaceHolder canvas in render
 * or through onDraw when the host activity reports hardware acceleration. drawScene picks the
 * splash, table or screen renderer from the table state and draws the menu layer both before and
 * after that middle layer. Positions are in screen units of scale / 60 pixels, sprite-sheet
 * offsets are in sheet units of scale / 6 pixels, and an anchor code picks which corner or center
 * of the image lands on the point. The text and number helpers measure a string in one pass and
 * draw its glyphs from bitmap font sheets in a second pass. A size change only sets a flag, and
 * the next frame runs layout before it draws.
 */
package com.Ralverex.Durak;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView {
	/**
	 * Glyph start offsets in sheet units, indexed by the glyph code from drawTextScaled; the
	 * difference R[cch + 1] - R[cch] is a glyph's source width, and offsets past the row
	 * thresholds there are folded into lower rows of the sheet.
	 */
	public static final int[] R = { 0, 30, 54, 78, 102, 126, 150, 174, 198, 210,
			228, 252, 276, 306, 330, 354, 378, 402, 432, 456, 486, 510, 540,
			576, 606, 630, 654, 678, 702, 720, 744, 768, 786, 810, 834, 846,
			864, 888, 900, 936, 960, 984, 1008, 1032, 1050, 1074, 1092, 1116,
			1140, 1176, 1200, 1224, 1248, 1272, 1296, 1320, 1344, 1368, 1392,
			1416, 1440, 1464, 1488, 1500, 1512, 1524, 1536, 1554, 1578, 1608,
			1620, 1644, 1656, 1680, 1710, 1734, 1758, 1782, 1818, 1842, 1878,
			1902, 1926, 1950, 1974, 2004, 2034, 2058, 2082, 2106, 2130, 2154,
			2184, 2208, 2244, 2274, 2304, 2328, 2364, 2406, 2436, 2466, 2490,
			2514, 2550, 2580, 2604, 2628, 2652, 2670, 2700, 2724, 2754, 2778,
			2802, 2826, 2850, 2874, 2898, 2922, 2946, 2970, 2994, 3012, 3036,
			3060, 3090, 3114, 3138, 3162, 3198, 3234, 3264, 3294, 3318, 3342,
			3372, 3396, 3420 };

	/**
	 * Advance width of each glyph code in sheet units; drawTextScaled multiplies it by 10 to get
	 * screen units and adds half before the glyph and half after, so each glyph is drawn centered
	 * in its cell.
	 */
	public static final int[] S = { 22, 20, 15, 20, 16, 16, 20, 20, 5, 15, 20,
			16, 23, 21, 20, 20, 20, 21, 18, 21, 20, 21, 30, 20, 20, 19, 16, 17,
			14, 17, 16, 10, 17, 16, 5, 11, 16, 4, 27, 16, 17, 17, 17, 11, 16,
			10, 16, 16, 27, 17, 16, 16, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19,
			5, 4, 7, 5, 12, 14, 20, 6, 16, 4, 19, 22, 20, 20, 16, 30, 16, 30,
			18, 21, 21, 20, 21, 23, 20, 20, 20, 20, 15, 21, 19, 29, 20, 24, 19,
			30, 34, 27, 26, 20, 16, 29, 21, 16, 17, 16, 13, 20, 16, 27, 15, 17,
			17, 16, 18, 21, 16, 17, 16, 17, 14, 13, 16, 25, 17, 19, 16, 27, 30,
			22, 23, 16, 15, 24, 17, 17 };

	/**
	 * Digit start offsets in the number font sheets, with one more entry than there are digits, so
	 * T[d + 1] - T[d] gives the source width of digit d.
	 */
	public static final int[] T = { 0, 24, 48, 72, 96, 120, 144, 168, 192, 216,
			240 };

	/**
	 * Advance width of each digit in sheet units, used by drawNumber the same way drawTextScaled
	 * uses S.
	 */
	public static final int[] U = { 19, 19, 19, 19, 19, 19, 19, 19, 19, 19 };

	public static final int[] W = { 0x8000, 0x0080, 0x800000, 0x800080,
			0x404040 };

	/**
	 * Five colours, one per skin, stored without alpha; drawTableBackground ORs in 0xFF000000 to
	 * make them opaque.
	 */
	public static final int[] backgroundColors = { 0x6800, 0x0068, 0x680000, 0x680068,
			0x4b4b4b };

	/**
	 * Bottom-bar colours per skin, made opaque the same way by drawBottomBar.
	 */
	public static final int[] barColors = { 0xb400, 0x1133d0, 0xd03322, 0xd000d0,
			0x909090 };

	public static final int[] shadowColors = { 0x5500, 0x08083a, 0x500000, 0x500050,
			0x252525 };

	public static final int[] highlightColors = { 0x8c00, 0x0822c0, 0xa52211, 0x9b009b,
			0x545454 };

	public static final int[] glowColors = { 0x9b00, 0x1133d0, 0xd03322, 0xbb00bb,
			0x656565 };

	/**
	 * Pixel size of the view, stored by onSizeChanged and passed to layout on the next frame.
	 */
	private int viewHeight;
	private int viewWidth;

	public Bitmap[] cardImages;

	/**
	 * Set only when frames go through render; it stays null when useOwnCanvas is true.
	 */
	private SurfaceHolder holder = null;

	/**
	 * True when the context reports hardware acceleration; frames then come from onDraw instead of
	 * render.
	 */
	private boolean useOwnCanvas;
	/**
	 * Set true at construction and again at the end of each frame, in render or onDraw.
	 */
	public boolean ready;
	private ScreenRenderer screenRenderer;
	private TableDrawer tableDrawer;
	private SplashRenderer splashRenderer;
	public Bitmap[] backImages;
	public Paint screenPaint;
	public Paint barPaint;
	public Paint textPaint;
	public Paint bitmapPaint;
	public Paint glowPaint;
	public Paint overlayPaint;
	/**
	 * Pixels per six screen units: screen units convert with scale / 60 and sheet units with scale
	 * / 6, so one sheet unit equals ten screen units.
	 */
	public int scale;
	/**
	 * Table state and effects saved by setRenderState for onDraw, which gets no such arguments of
	 * its own.
	 */
	private DurakTable state;
	private Effects touch;
	public Bitmap tableBackground;
	public Bitmap tabImage;

	public Bitmap circleImage;
	public Bitmap transferImage;
	public Bitmap cupImage;
	public Bitmap foolImage;
	public Bitmap questionImage;
	public Bitmap goldImage;
	public Bitmap silverImage;

	/**
	 * Set by onSizeChanged and cleared by the next frame once it has rerun layout with the new
	 * size.
	 */
	private boolean sizeChanged;

	public Bitmap frameImage;
	public Bitmap textFontNormal;
	public Bitmap textFontBold;
	public Bitmap numberFontBoldAlt;
	public Bitmap numberFontDim;
	public Bitmap ghostImage;
	public Bitmap redImage;
	public Bitmap chipImage;
	public Bitmap buttonImage;
	public Bitmap buttonPressedImage;
	public Bitmap panelImage;
	public Bitmap iconImage;
	public Bitmap arrowImage;
	public Bitmap logoImage;
	public Bitmap pinImage;
	public Bitmap titleImage;
	public Bitmap crownImage;
	public Bitmap lockImage;
	public Bitmap starImage;
	public Bitmap tickImage;
	public Bitmap crossImage;
	public Bitmap hintImage;
	public Bitmap glowImage;
	public Bitmap shadowImage;
	public Bitmap overlayImage;

	public int drawLabel(Canvas canvas, int language, String engText,
			String rusText, int centerX, int topY, int spacing, int shadow,
			Paint alphaPaint, int ancId) {
		// language 0 selects engText; any other value selects rusText.
		if (language == 0)
			return drawText(canvas, false, engText, centerX, topY, spacing,
					shadow, alphaPaint, ancId);
		return drawText(canvas, false, rusText, centerX, topY, spacing, shadow,
				alphaPaint, ancId);
	}

	/**
	 * Same language choice as drawLabel, passing sc through as a percentage scale of the text.
	 */
	public int drawLabelScaled(Canvas canvas, int language, String engText,
			String rusText, int centerX, int topY, int spacing, int shadow,
			Paint alphaPaint, int ancId, int sc) {
		if (language == 0)
			return drawTextScaled(canvas, false, engText, centerX, topY,
					spacing, shadow, alphaPaint, ancId, sc);
		return drawTextScaled(canvas, false, rusText, centerX, topY, spacing,
				shadow, alphaPaint, ancId, sc);
	}

	// The first pass measures the total width, the second one draws (only
	// done when a canvas is given).
	public int drawNumber(Canvas canvas, boolean shadowOn, int value,
			int centerX, int topY, int gapShadow, Paint alphaPaint, int ancId,
			int sc) {
		// shadowOn picks which of the two number font sheets the digits come from.
		Bitmap d = shadowOn ? numberFontBoldAlt : numberFontDim;
		String str = value + "";
		// With no canvas only the measuring pass runs, so the call just returns the width.
		int passCount = (canvas == null) ? 1 : 2;

		int xx = centerX;
		// Keeps the vertical anchor of ancId but forces horizontal centering, because xx advances
		// by half a digit before drawing and by the other half after.
		int new_id2 = ancId / 3 * 3 + 1;
		// Starts at minus one gap, so n digits add only n - 1 gaps; at sc 100 with gap 2 the value
		// 12 gives total = -2 + 192 + 192 = 382.
		int total = -gapShadow;
		for (int pass = 0; pass < passCount; pass++) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				// Characters other than digits, such as a minus sign, are skipped and add no
				// width.
				if ((ch < '0') || (ch > '9'))
					continue;
				int ch2 = ch - '0';
				if (pass == 0) {
					total += (U[ch2] * 10 + gapShadow) * sc / 100;
				} else if (pass == 1) {
					xx += U[ch2] * 5 * sc / 100;
					// At full scale the digit is copied at its sheet size; at any other scale
					// drawBitmapRegion stretches it to the scaled size in screen units.
					if (sc == 100) {
						drawBitmapPart(canvas, d, xx, topY, T[ch2], 0, T[ch2 + 1]
										- T[ch2], 36, alphaPaint, new_id2);
					} else {
						drawBitmapRegion(canvas, d, xx, topY, (T[ch2 + 1] - T[ch2]) * 10 * sc / 100, 36 * 10 * sc / 100,
										T[ch2], 0, T[ch2 + 1] - T[ch2], 36,
										alphaPaint, new_id2);
					}
					xx += U[ch2] * 5 * sc / 100 + gapShadow * sc / 100;
				}

			}
			// After measuring, the start moves left by half of the width for a center anchor or by
			// all of it for a right anchor; with width 382 and a center anchor, drawing starts at
			// centerX - 191.
			if (pass == 0) {
				int id2 = ancId % 3;
				if (id2 == 1)
					xx -= total / 2;
				else if (id2 == 2)
					xx -= total;
			}
		}
		return total;
	}

	public int drawText(Canvas canvas, boolean shadowOn, String str,
			int centerX, int topY, int gapShadow, int shadow, Paint alphaPaint,
			int ancId) {
		return drawTextScaled(canvas, shadowOn, str, centerX, topY, gapShadow,
				shadow, alphaPaint, ancId, 100);
	}

	// The first pass measures the total width, the second one draws (only
	// done when a canvas is given). Characters without a glyph advance by
	// the given space width.
	public int drawTextScaled(Canvas canvas, boolean shadowOn, String str,
			int centerX, int topY, int gapShadow, int shadow, Paint alphaPaint,
			int ancId, int sc) {
		Bitmap d = shadowOn ? textFontBold : textFontNormal;
		int cch = 0;
		int passCount = (canvas == null) ? 1 : 2;

		int xx = centerX;
		// Glyphs sit 30 screen units below topY at full scale, and this offset shrinks with sc.
		int yy = topY + sc * 30 / 100;
		int new_id2 = ancId / 3 * 3 + 1;
		// Starts at minus one gap, so the gap is counted only between characters.
		int total = -gapShadow;
		for (int pass = 0; pass < passCount; pass++) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				// Maps the character to a glyph code: A-Z to 0-25, a-z to 26-51, digits to 52-61,
				// the listed punctuation to 62-72, Cyrillic capitals to 73-104, Cyrillic lowercase
				// to 105-136 and U+0451 to 137; anything else, a space included, becomes -1.
				if ((ch >= '0') && (ch <= '9'))
					cch = ch - '0' + 52;
				else if ((ch >= 'A') && (ch <= 'Z'))
					cch = ch - 'A';
				else if ((ch >= 'a') && (ch <= 'z'))
					cch = ch - 'a' + 26;
				else if ((ch >= '\u0410') && (ch <= '\u042F'))
					cch = ch - '\u0410' + 73;
				else if ((ch >= '\u0430') && (ch <= '\u044F'))
					cch = ch - '\u0430' + 105;
				else if (ch == '.')
					cch = 62;
				else if (ch == ',')
					cch = 63;
				else if (ch == ';')
					cch = 64;
				else if (ch == ':')
					cch = 65;
				else if (ch == '-')
					cch = 66;
				else if (ch == '+')
					cch = 67;
				else if (ch == '#')
					cch = 68;
				else if (ch == '!')
					cch = 69;
				else if (ch == '?')
					cch = 70;
				else if (ch == '\'')
					cch = 71;
				else if (ch == '$')
					cch = 72;
				else if (ch == '\u0451')
					cch = 137;
				else
					cch = -1;

				if (pass == 0) {
					if (cch >= 0)
						total += (S[cch] * 10 + gapShadow) * sc / 100;
					else {
						// An unmapped character counts as shadow screen units of blank space; at
						// sc 100 with shadow 20 and gap 3, a space adds 23.
						total += (shadow + gapShadow) * sc / 100;
					}
				} else if (pass == 1) {
					if (cch >= 0) {
						xx += S[cch] * 5 * sc / 100;
						// glyph sheet is split into rows of 42 units height
						int u = 0;
						int v = R[cch];
						// The highest threshold is tested first, so each offset lands in exactly
						// one row; v becomes the x position inside that row and u the top edge of
						// the row.
						if (v >= 2898) {
							v -= 2898;
							u = 210;
						} else if (v >= 2328) {
							v -= 2328;
							u = 168;
						} else if (v >= 1758) {
							v -= 1758;
							u = 126;
						} else if (v >= 1176) {
							v -= 1176;
							u = 84;
						} else if (v >= 576) {
							v -= 576;
							u = 42;
						}
						if (sc == 100) {
							drawBitmapPart(canvas, d, xx, yy, v, u, R[cch + 1]
																			- R[cch],
									42, alphaPaint, new_id2);

						} else {
							drawBitmapRegion(canvas, d, xx, yy,
									(R[cch + 1] - R[cch]) * 10 * sc / 100,
									42 * 10 * sc / 100, v, u, R[cch + 1]
											- R[cch], 42, alphaPaint, new_id2);
						}

						xx += S[cch] * 5 * sc / 100;
					} else {
						xx += shadow * sc / 100;
					}
					xx += gapShadow * sc / 100;
				}
			}
			// Same anchor shift as in drawNumber, applied before the drawing pass starts.
			if (pass == 0) {
				int id2 = ancId % 3;
				if (id2 == 1)
					xx -= total / 2;
				else if (id2 == 2)
					xx -= total;
			}
		}
		// Returns the measured width in screen units, sc scaling included, whether or not anything
		// was drawn.
		return total;
	}

	public void fillRect(Canvas canvas, int x, int y, int width, int height,
			Paint alphaPaint) {
		// All four values convert from screen units to pixels; at scale 30, an x of 120 gives 60
		// pixels.
		int w = scale * width / 60;
		int h = scale * height / 60;
		int xx = scale * x / 60;
		int yy = scale * y / 60;
		canvas.drawRect(xx, yy, xx + w, yy + h, alphaPaint);
	}

	public void drawBitmapTransformed(Canvas canvas, Bitmap d, float angle,
			float scaleX, float scaleY, int pivotX, int pivotY, int c, int u,
			Paint alphaPaint, int ancId) {
		int ww = d.getWidth();
		int hh = d.getHeight();
		// ancId / 3 picks the vertical anchor and ancId % 3 the horizontal one, each 0 for top or
		// left, 1 for center and 2 for bottom or right; an ancId of 4 centers the bitmap on the
		// point.
		int id2 = ancId / 3;
		int dy = 0;
		if (id2 == 1)
			dy = hh / 2;
		else if (id2 == 2)
			dy = hh;
		id2 = ancId % 3;
		int dx = 0;
		if (id2 == 1)
			dx = ww / 2;
		else if (id2 == 2)
			dx = ww;

		// Scales first, then rotates around a pivot given in sheet units of the scaled bitmap,
		// then translates so the anchor point, scaled along with the bitmap, lands on (c, u) in
		// screen units.
		Matrix m = new Matrix();
		m.setScale(scaleX, scaleY);
		if (angle != 0) {
			m.postRotate(angle, pivotX * scaleX * scale / 6, pivotY * scaleY
					* scale / 6);
		}
		m.postTranslate(scale * c / 60 - dx * scaleX, scale * u / 60 - dy
				* scaleY);
		canvas.drawBitmap(d, m, alphaPaint);
	}

	public void drawBitmapRotated(Canvas canvas, Bitmap d, float angle,
			int pivotX, int pivotY, int c, int u, Paint alphaPaint, int ancId) {
		int ww = d.getWidth();
		int hh = d.getHeight();
		int id2 = ancId / 3;
		int dy = 0;
		if (id2 == 1)
			dy = hh / 2;
		else if (id2 == 2)
			dy = hh;
		id2 = ancId % 3;
		int dx = 0;
		if (id2 == 1)
			dx = ww / 2;
		else if (id2 == 2)
			dx = ww;

		Matrix m = new Matrix();
		// Rotates around a pivot in sheet units, then translates so the anchor, measured in bitmap
		// pixels, sits at (c, u) in screen units.
		m.setRotate(angle, scale * pivotX / 6, scale * pivotY / 6);
		m.postTranslate(scale * c / 60 - dx, scale * u / 60 - dy);
		canvas.drawBitmap(d, m, alphaPaint);
	}

	// Destination size is in screen units (scale / 60), the source rectangle
	// in sheet units (scale / 6).
	public void drawBitmapRegion(Canvas canvas, Bitmap d, int x, int y,
			int destW, int destH, int srcX, int srcY, int srcW, int srcH,
			Paint alphaPaint, int ancId) {
		// At scale 30, destW 120 gives 60 pixels and srcW 12 also gives 60 pixels, so a region
		// drawn with destW ten times srcW keeps its size.
		int w = scale * destW / 60;
		int h = scale * destH / 60;
		int sw = scale * srcW / 6;
		int sh = scale * srcH / 6;
		int sx = scale * srcX / 6;
		int sy = scale * srcY / 6;

		// Anchoring uses the destination size in pixels, so a centered region stays centered after
		// scaling.
		int id2 = ancId / 3;
		int dy = 0;
		if (id2 == 1)
			dy = h / 2;
		else if (id2 == 2)
			dy = h;
		id2 = ancId % 3;
		int dx = 0;
		if (id2 == 1)
			dx = w / 2;
		else if (id2 == 2)
			dx = w;

		int xx1 = scale * x / 60 - dx;
		int yy1 = scale * y / 60 - dy;

		canvas.drawBitmap(d, new Rect(sx, sy, sx + sw, sy + sh),
				new Rect(xx1, yy1, xx1 + w, yy1 + h), alphaPaint);
	}

	public void drawBitmapPart(Canvas canvas, Bitmap d, int c, int u,
			int wi1, int he1, int wi2, int he2, Paint alphaPaint, int ancId) {
		// Source origin and size convert from sheet units, and the destination uses the same pixel
		// size, so the region is copied without scaling.
		wi2 = scale * wi2 / 6;
		he2 = scale * he2 / 6;
		wi1 = scale * wi1 / 6;
		he1 = scale * he1 / 6;

		int id2 = ancId / 3;
		int dy = 0;
		if (id2 == 1)
			dy = he2 / 2;
		else if (id2 == 2)
			dy = he2;
		id2 = ancId % 3;
		int dx = 0;
		if (id2 == 1)
			dx = wi2 / 2;
		else if (id2 == 2)
			dx = wi2;

		int xx1 = scale * c / 60 - dx;
		int yy1 = scale * u / 60 - dy;

		canvas.drawBitmap(d, new Rect(wi1, he1, wi1 + wi2, he1 + he2),
				new Rect(xx1, yy1, xx1 + wi2, yy1 + he2), alphaPaint);
	}

	public void drawBitmapAt(Canvas canvas, Bitmap d, int c, int u,
			Paint alphaPaint, int anc) {
		// Anchoring uses the bitmap's own pixel size; the bitmap is drawn at its natural size, and
		// only its position converts from screen units.
		int ww = d.getWidth();
		int hh = d.getHeight();
		int an = anc / 3;
		int dy = 0;
		if (an == 1)
			dy = hh / 2;
		else if (an == 2)
			dy = hh;
		an = anc % 3;
		int dx = 0;
		if (an == 1)
			dx = ww / 2;
		else if (an == 2)
			dx = ww;

		canvas.drawBitmap(d, scale * c / 60 - dx, scale * u / 60 - dy,
				alphaPaint);
	}

	public GameView(Context context) {
		super(context);
		// The cast requires the context to be a Main.
		useOwnCanvas = ((Main) context).hardwareAccelerated;
		if (useOwnCanvas) {
			// When the view owns its canvas it must clear willNotDraw, or onDraw would not be
			// called.
			setWillNotDraw(false);
		} else {
			// Otherwise render draws each frame into the surface through this holder.
			holder = getHolder();
		}
		ready = true;
		screenRenderer = new ScreenRenderer();
		tableDrawer = new TableDrawer();
		splashRenderer = new SplashRenderer();
		cardImages = new Bitmap[52];
		backImages = new Bitmap[4];
		screenPaint = new Paint();
		// SCREEN blending can only lighten what is already drawn, which suits glow-like overlays.
		PorterDuffXfermode mode = new PorterDuffXfermode(
				PorterDuff.Mode.SCREEN);
		screenPaint.setXfermode(mode);
		barPaint = new Paint();
		textPaint = new Paint();
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		PorterDuffXfermode mode2 = new PorterDuffXfermode(
				PorterDuff.Mode.SCREEN);
		glowPaint = new Paint();
		glowPaint.setXfermode(mode2);
		glowPaint.setAntiAlias(true);
		glowPaint.setFilterBitmap(true);
		glowPaint.setDither(true);
		// Same smoothing as bitmapPaint, but with normal blending.
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		overlayPaint.setFilterBitmap(true);
		overlayPaint.setDither(true);
		sizeChanged = false;
	}

	/**
	 * Both render and onDraw call this, so both drawing paths produce the same frame.
	 */
	public void drawScene(Canvas canvas, DurakTable gameState, Effects event) {
		// appPhase 1 and 2 show the splash and 3 the game itself; any other phase draws nothing.
		if ((gameState.appPhase == 1)
				|| (gameState.appPhase == 2)) {
			splashRenderer.drawSplash(this, gameState, canvas);
		} else if (gameState.appPhase == 3) {
			int stopIndex = gameState.stopIndex;
			// A stopIndex of 0 or less leaves the frame untouched.
			if (stopIndex > 0) {
				// The table background is drawn first, so everything after paints over it.
				if ((stopIndex == 1) || (stopIndex == 2) || (stopIndex == 3)) {
					gameState.view.drawTableBackground(canvas, gameState);
				}

				// The menuRenderer layer is drawn twice, before (true) and after (false) the table
				// or screen, bracketing it.
				gameState.menuRenderer.drawMenu(canvas, gameState, true);

				// A stopIndex of 100 or more selects the full-screen renderer; lower positive
				// values draw the card table.
				if (stopIndex >= 100) {
					screenRenderer.drawScreen(this,
							gameState, canvas);
				} else {
					tableDrawer.drawTable(this,
							gameState, canvas, event);
				}
				gameState.menuRenderer.drawMenu(canvas, gameState, false);
			}
		}
	}

	/**
	 * Must run before the view draws with its own canvas, because onDraw reads these fields.
	 */
	public void setRenderState(DurakTable gameState, Effects event) {
		this.state = gameState;
		this.touch = event;
	}

	public int drawLabelShadow(Canvas canvas, int language, String engText,
			String rusText, int centerX, int topY, int spacing, int shadow,
			Paint alphaPaint, int ancId) {
		if (language == 0)
			return drawText(canvas, true, engText, centerX, topY, spacing,
					shadow, alphaPaint, ancId);
		return drawText(canvas, true, rusText, centerX, topY, spacing, shadow,
				alphaPaint, ancId);
	}

	public int drawLabelShadowScaled(Canvas canvas, int language,
			String engText, String rusText, int centerX, int topY, int spacing,
			int shadow, Paint alphaPaint, int ancId, int sc) {
		if (language == 0)
			return drawTextScaled(canvas, true, engText, centerX, topY,
					spacing, shadow, alphaPaint, ancId, sc);
		return drawTextScaled(canvas, true, rusText, centerX, topY, spacing,
				shadow, alphaPaint, ancId, sc);
	}

	// The source rectangle is given in bitmap pixels.
	public void drawBitmapCropped(Canvas canvas, Bitmap d, int x, int y,
			int destW, int destH, int srcX, int srcY, int srcW, int srcH,
			Paint alphaPaint, int ancId) {
		int w = scale * destW / 60;
		int h = scale * destH / 60;

		int id2 = ancId / 3;
		int dy = 0;
		if (id2 == 1)
			dy = h / 2;
		else if (id2 == 2)
			dy = h;
		id2 = ancId % 3;
		int dx = 0;
		if (id2 == 1)
			dx = w / 2;
		else if (id2 == 2)
			dx = w;

		int xx1 = scale * x / 60 - dx;
		int yy1 = scale * y / 60 - dy;

		canvas.drawBitmap(d, new Rect(srcX, srcY, srcX + srcW, srcY + srcH),
				new Rect(xx1, yy1, xx1 + w, yy1 + h), alphaPaint);
	}

	public void drawTableBackground(Canvas canvas, DurakTable gameState) {
		// skin indexes the five-entry color tables, so it must be 0 to 4.
		canvas.drawColor(0xFF000000 | backgroundColors[gameState.skin]);
		// Vertical center of the table image: 36% of the height in landscape and 21% otherwise; a
		// heightUnits of 1000 in landscape gives 360.
		int k2 = gameState.widthUnits > gameState.heightUnits ? (int) (gameState.heightUnits * 0.36F)
				: (int) (gameState.heightUnits * 0.21F);

		// Image height follows the width at a 1.8 ratio and its width is widthUnits + 9; anchor 3
		// centers it vertically on k2 with its left edge at 0, and the whole bitmap is the source.
		int ss = (int) (gameState.widthUnits / 1.8);
		drawBitmapCropped(canvas, tableBackground, 0, k2,
				gameState.widthUnits + 9, ss, 0, 0, tableBackground.getWidth(),
				tableBackground.getHeight(), bitmapPaint, 3);
	}

	public void render(DurakTable gameState, Effects event) {
		// Layout runs before drawing, so the first frame after a resize already uses the new size.
		if (sizeChanged) {
			sizeChanged = false;
			gameState.layout(getContext(), viewWidth, viewHeight);
			gameState.isLayoutReady = true;
		}
		if (holder.getSurface().isValid()) {
			Canvas canvas = holder.lockCanvas(null);
			if (canvas != null) {
				// Any exception thrown while drawing is swallowed, so execution still reaches
				// unlockCanvasAndPost below.
				try {
					drawScene(canvas, gameState, event);
				} catch (Exception expr) {
				}
				holder.unlockCanvasAndPost(canvas);
			}
		}
		ready = true;
	}

	public void drawBottomBar(Canvas canvas, DurakTable gameState) {
		barPaint.setColor(0xFF000000 | barColors[gameState.skin]);
		// The bar covers the bottom 800 screen units and reaches 9 units past the bottom edge.
		fillRect(canvas, 0, gameState.heightUnits - 800,
				gameState.widthUnits, 809, barPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only when the view owns its canvas; otherwise render does this work.
		if (useOwnCanvas) {
			if (sizeChanged) {
				sizeChanged = false;
				// state and touch come from setRenderState, which must run before the first
				// onDraw.
				state.layout(getContext(), viewWidth, viewHeight);
				state.isLayoutReady = true;
			}
			try {
				drawScene(canvas, state, touch);
			} catch (Exception e) {
			}
			ready = true;
		}
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		// Layout does not run here; it waits for the next frame through sizeChanged.
		sizeChanged = true;
		this.viewWidth = newWidth;
		this.viewHeight = newHeight;
	}
}
