/*
 * Paints the startup screens. In phase 1 it draws the splash frame centred on white, fading in
 * over the first marginSmall of floatScale and out over the last. In phase 2 it draws a plain fill
 * in the skin's glow colour.
 */
package com.Ralverex.Durak;

import android.graphics.Canvas;
import android.graphics.Color;

public class SplashRenderer {
	
	public void drawSplash(GameView view, DurakTable state, Canvas canvas) {
		if (state.appPhase == 1) {
			canvas.drawColor(Color.rgb((int)255, (int)255, (int)255));
			if (state.floatScale < DurakTable.marginSmall) {
				view.textPaint.setAlpha((int)(255.0f * state.floatScale / (float)DurakTable.marginSmall));
			} else if (state.floatScale > DurakTable.sizeUnit - DurakTable.marginSmall) {
				view.textPaint.setAlpha((int)(255.0f * (DurakTable.sizeUnit - state.floatScale) / (float)DurakTable.marginSmall));
			} else {
				view.textPaint.setAlpha((int)255);
			}
			int xOffset2 = 0;
			int yOffset2 = 0;
			view.drawBitmapAt(canvas, view.frameImage, (int)((state.widthUnits - xOffset2) / 2), (int)((state.heightUnits - yOffset2) / 2), view.textPaint, 1 * 4);
			return;
		} else if (state.appPhase == 2) {
			// The OR forces full alpha, so the fill is opaque whatever glowColors holds.
			canvas.drawColor(0xFF000000 | (int)GameView.glowColors[state.skin]);
			return;
		}
		return;
	}

	public SplashRenderer() {
		
	}
	
}
