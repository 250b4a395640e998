/*
 * Advances the startup screens by one step per call. A negative appPhase marks a phase just
 * entered: it is made positive and that phase's state is reset. Phase 2 loads the card bitmaps on
 * the call after entry and finishes on the call after that. Phase 1 runs until floatScale reaches
 * sizeUnit. Both phases then move to phase 3 with needsLayout set.
 */
package com.Ralverex.Durak;

import android.content.Context;

public class GameStateUpdater {
	
	public void updateState(Context context, DurakTable state, ResourceManager resources, Effects effects) {
		state.needsRedraw = false;
		if (state.appPhase == 2 || state.appPhase == -2) {
			if (state.appPhase == -2) {
				state.appPhase = 2;
				state.tableLocked = false;
				resources.refreshDensity(context);
				state.floatScale = 0;
				return;
			}
			if (!state.tableLocked) {
				resources.loadCardBitmaps(context);
				state.tableLocked = true;
			} else {
				resources.onResume();
				state.needsLayout = true;
				state.appPhase = 3;
				state.stopRound(-Math.abs(state.stopIndex));
			}
			return;
		}
		if (state.appPhase != 1 && state.appPhase != -1) {
			return;
		}
		if (state.appPhase == -1) {
			state.appPhase = 1;
			state.floatScale = 0;
			state.tableLocked = false;
			resources.loadBackground(context);
		}
		if (state.appPhase == 1) {
			state.floatScale += state.speedBase;
			// Cards load once, partway through, when floatScale passes marginLarge; tableLocked
			// stops the load from repeating.
			if (!state.tableLocked && state.floatScale >= DurakTable.marginLarge) {
				resources.loadCardBitmaps(context);
				state.tableLocked = true;
			}
			if (state.floatScale < DurakTable.sizeUnit) return;
			resources.recycleBackground();
			state.needsLayout = true;
			state.appPhase = 3;
			state.stopRound(-100);
			state.finishGame();
		}
		return;
	}
	
	public GameStateUpdater() {
		
	}
	
}
