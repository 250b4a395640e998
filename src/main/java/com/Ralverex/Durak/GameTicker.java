/*
 * Advances the shared DurakTable state by one frame: it resets the touch regions, moves a wrapping
 * offset, settles the redraw flags, then hands the frame to one of three helper objects chosen by
 * appPhase and stopIndex.
 */
package com.Ralverex.Durak;

import android.content.Context;

import java.util.TimerTask;

public class GameTicker {
   private GameScreen turnLogic = new GameScreen();
   private ScreenController screenLogic = new ScreenController();
   private GameStateUpdater dealLogic = new GameStateUpdater();

   public void update(Main main, TimerTask task, Context context, DurakTable state, Effects touch, ResourceManager resources) {
      state.regions.reset(touch);
      state.shakeOffset += state.cardScaleA;
      // A single subtraction keeps the offset below 65536 as long as one step adds less than that,
      // e.g. 65530 + 10 becomes 4.
      if (state.shakeOffset >= 65536.0F) {
         state.shakeOffset -= 65536.0F;
      }

      // isAnimating keeps last frame's needsRedraw; needsRedraw stays true only when progress is
      // not positive and no deal runs.
      state.isAnimating = state.needsRedraw;
      state.needsRedraw = true;
      if (state.progress > 0.0F) {
         state.progress -= state.cardScaleA;
         state.needsRedraw = false;
      }

      if (state.isDealing) {
         state.needsRedraw = false;
      } else if (state.appPhase == 3) {
         // Strictly between -100 and 100 goes to turnLogic; values such as 100 or 200 go to
         // screenLogic.
         if (state.stopIndex < 100 && state.stopIndex > -100) {
            this.turnLogic.update(context, state, resources, touch);
         } else {
            this.screenLogic.updateScreen(main, context, state, resources, touch);
         }

         state.adController.tick(context, state, state.cardScaleA);
      } else if (state.appPhase == 1 || state.appPhase == -1 || state.appPhase == 2 || state.appPhase == -2) {
         this.dealLogic.updateState(context, state, resources, touch);
      }

   }
}
