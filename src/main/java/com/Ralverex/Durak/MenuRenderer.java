/*
 * Draws the menu and in-game buttons that are already registered in a TouchRegions object onto a
 * Canvas. Each region's tag picks a background image and usually a label, with English or Russian
 * text chosen by state.languageMode. The pressed look comes from drawing the same image a second
 * time with view.screenPaint whenever the region's tag equals regions.hitIndex. Option rows and
 * pickers also read DurakTable fields such as deck52, aiLevel, backColor, skin and scoreGameType
 * to mark the current choice.
 */
package com.Ralverex.Durak;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class MenuRenderer {
	/**
	 * Supplies every bitmap, paint and draw helper used here. Nothing else in the class draws
	 * directly.
	 */
	public GameView view;
	/**
	 * Read-only here: count, tags, centerX, centerY and hitIndex must already be filled in for the
	 * current frame.
	 */
	public TouchRegions regions;
	public MenuRenderer(GameView view, TouchRegions regions){
		this.view = view;
		this.regions = regions;
	}
	
	/**
	 * Draws each registered region according to its tag range. With gameButtons set, only tags
	 * 100-103 are drawn.
	 */
	public void drawMenu(Canvas canvas,DurakTable state,boolean gameButtons){
		// hit is 0 when idle and -1 when pressed. Only its non-zero test is used.
		int hit,ID,x,y,i;
		Bitmap b;
		// option mark; keeps its value from one region to the next
		boolean done = false;
		// Sets full alpha up front, because the 801 and 802 branches leave screenPaint at alpha
		// 160.
		view.screenPaint.setAlpha(255);
		for (i=0 ; i<regions.count ; i++) {
			ID = regions.tags[i];
			hit = 0;
			// hitIndex holds a region tag, not an array position, so it is compared with ID
			// directly.
			if (regions.hitIndex == ID) 
				hit = -1;
			x = regions.centerX[i];
			y = regions.centerY[i];
			
			// In game-button mode any tag outside 100-103 draws nothing. In the other mode tags
			// 100-103 match no range and are skipped too.
			if (gameButtons) {
				if (ID == 100) {
					// Draws the image plainly first, then repeats it with screenPaint for the
					// pressed state. The visible change depends on screenPaint's other settings.
					view.drawBitmapAt(canvas,view.buttonImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.buttonImage,x,y, view.screenPaint,4);
					}
				} else if (ID == 101) {
					view.drawBitmapAt(canvas,view.buttonPressedImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.buttonPressedImage,x,y, view.screenPaint,4);
					}
				} else if (ID == 103) {
					view.drawBitmapAt(canvas,view.chipImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.chipImage,x,y, view.screenPaint, 4);
					}
				}  else if (ID == 102) {
					view.drawBitmapAt(canvas,view.panelImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.panelImage,x,y, view.screenPaint, 4);
					}
				}
			} else {
				// Tags in 300-399 that have no label branch below, such as 310, get only the tick
				// image.
				if ((ID >= 300) && (ID <= 399)) {
					view.drawBitmapAt(canvas,view.tickImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.tickImage,x,y, view.screenPaint, 4);
					}
					if (ID == 300) 
						view.drawLabel(canvas,state.languageMode,"Game Rules","Правила игры",x,y,40,120,null,4);
					else if (ID == 302) 
						view.drawLabel(canvas,state.languageMode,"Score","Рекорды",x,y,40,120,null,4);
					else if (ID == 301) 
						view.drawLabel(canvas,state.languageMode,"Settings","Настройки",x,y,40,120,null,4);
					else if (ID == 304) 
						view.drawLabel(canvas,state.languageMode,"Rate App","Оценить",x,y,40,120,null,4);
					else if (ID == 305) 
						view.drawLabel(canvas,state.languageMode,"Share","Поделиться",x,y,40,120,null,4);
					else if (ID == 303) 
						view.drawLabel(canvas,state.languageMode,"More Games","Ещё игры",x,y,40,120,null,4);
					else if (ID == 306) 
						view.drawLabel(canvas,state.languageMode,"Exit","Выход",x,y,40,120,null,4);
					else if (ID == 307) 
						view.drawLabel(canvas,state.languageMode,"Resume","Продолжить",x,y,40,120,null,4);
					else if (ID == 308) 
						view.drawLabel(canvas,state.languageMode,"Give Up","Сдаться",x,y,40,120,null,4);
					else if (ID == 309) 
						view.drawLabel(canvas,state.languageMode,"Menu","Меню",x,y,40,120,null,4);
				} else if ((ID >= 200) && (ID <= 299)) {
					view.drawBitmapAt(canvas,view.crownImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.crownImage,x,y, view.screenPaint, 4);
					}
					// Only tag 200 in this range carries a label.
					if (ID == 200) {
						view.drawLabel(canvas,state.languageMode,"New Game","Новая игра",x,y,40,120,null,4);
					}
				} else if ((ID >= 400) && (ID <= 499)) {
					view.drawBitmapAt(canvas,view.crossImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.crossImage,x,y, view.screenPaint, 4);
					}
					// Where languageMode is 0 the English text is shown, as the English row 606
					// confirms.
					if (ID == 400) {
						view.drawLabel(canvas,state.languageMode,"Start","Старт",x,y,40,120,null,4);
					} else if (ID == 401) 
						view.drawLabel(canvas,state.languageMode,"OK","OK",x,y,40,120,null,4);
					else if (ID == 402) 
						view.drawLabel(canvas,state.languageMode,"Yes","Да",x,y,40,120,null,4);
					else if (ID == 403) 
						view.drawLabel(canvas,state.languageMode,"Next","Далее",x,y,40,120,null,4);
					else if (ID == 404) 
						view.drawLabel(canvas,state.languageMode,"Replay","Снова",x,y,40,120,null,4);
					else if (ID == 405) 
						view.drawLabel(canvas,state.languageMode,"Beat","Побить",x,y,40,120,null,4);
					else if (ID == 406) 
						view.drawLabelScaled(canvas,state.languageMode,"Transfer","Перевести",x,y,40,120,null,4,
								(state.languageMode==0)?100:90);
			    } else if ((ID >= 500) && (ID <= 599)) {
					view.drawBitmapAt(canvas,view.hintImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.hintImage,x,y, view.screenPaint, 4);
					}
			
					if (ID == 500) 
						view.drawLabel(canvas,state.languageMode,"Back","Назад",x,y,40,120,null,4);
					else if (ID == 501) 
						view.drawLabel(canvas,state.languageMode,"Clean","Стереть",x,y,40,120,null,4);
					else if (ID == 502) 
						view.drawLabel(canvas,state.languageMode,"No","Нет",x,y,40,120,null,4);
					else if (ID == 503) 
						view.drawLabel(canvas,state.languageMode,"Exit","Выход",x,y,40,120,null,4);
					else if (ID == 504) 
						view.drawLabel(canvas,state.languageMode,"Menu","Меню",x,y,40,120,null,4);
				} else if ((ID >= 600) && (ID <= 699)) {
					// Option labels sit 60 units right of the region centre, leaving room for the
					// mark on the left.
					view.drawBitmapAt(canvas,view.glowImage,x,y, null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapAt(canvas,view.glowImage,x,y, view.screenPaint, 4);
					}
					if (ID == 601) {
						view.drawLabel(canvas,state.languageMode,"36 cards","36 карт",x+60,y,40,80,null,4);
						done = !state.deck52;
					} else if (ID == 602) {
						// The Russian label passes 35 instead of 40 in this argument, unlike the
						// 36-card row.
						view.drawLabel(canvas,state.languageMode,"52 cards","52 карты",x+60,y,(state.languageMode==1)?35:40,80,null,4);
						done = state.deck52;
					} else if (ID == 603) {
						view.drawLabel(canvas,state.languageMode,"Easy","Легко",x+60,y,40,120,null,4);
						done = (state.aiLevel == 0);
					} else if (ID == 604) {
						view.drawLabel(canvas,state.languageMode,"Normal","Средне",x+60,y,40,120,null,4);
						done = (state.aiLevel == 1);
					} else if (ID == 605) {
						view.drawLabel(canvas,state.languageMode,"Hard","Сложно",x+60,y,40,120,null,4);
						done = (state.aiLevel == 2);
					} else if (ID == 606) {
						view.drawText(canvas,false,"English",x+60,y,40,120,null,4);
						done = (state.languageMode == 0);
					} else if (ID == 607) {
						view.drawText(canvas,false,"Русский",x+60,y,40,120,null,4);
						done = (state.languageMode == 1);
					}  else if (ID == 608) {
						view.drawLabelScaled(canvas,state.languageMode,"Slow"," Медленно",x+60,y,40,120,null,4,
								(state.languageMode == 0)?100:90);
						done = !state.fastAnimation;
					}  else if (ID == 609) {
						view.drawLabel(canvas,state.languageMode,"Fast","Быстро",x+60,y,40,120,null,4);
						done = state.fastAnimation;
					}  else if (ID == 611) {
						view.drawLabel(canvas,state.languageMode,"Simple","Простой",x+60,y,(state.languageMode == 1)?30:40,120,null,4);
						done = (state.gameMode == 1);
					}  else if (ID == 612) {
						view.drawLabelScaled(canvas,state.languageMode,"Transfer"," Переводной",x+60,y,(state.languageMode == 1)?30:40,120,null,4,
								(state.languageMode == 0)?100:85);
						done = (state.gameMode == 2);
					}
					// The mark lands at x+60-1140+220 = x-860, so a row centred at x=1000 puts it
					// at 140.
					if (done)
						view.drawBitmapAt(canvas,view.shadowImage,x+60-1140+220,y, null, 4);
				} else if ((ID >= 700) && (ID <= 703)) {
					// Tags 700-703 map to backImages 0..3. That index is also compared with
					// state.backColor to mark the current choice.
					view.drawBitmapRegion(canvas,view.backImages[ID-700],x,y,995,627,0,0,158,114,view.bitmapPaint,4);
					// The pressed overlay repeats the same crop and size arguments as the plain
					// draw, so both line up exactly.
					if (hit != 0) {
						view.screenPaint.setAlpha(255);
						view.drawBitmapRegion(canvas,view.backImages[ID-700],x,y,995,627,0,0,158,114,view.screenPaint, 4);
					}
					if ((ID-700) == state.backColor) {
						view.drawBitmapAt(canvas,view.shadowImage,x,y, null, 4);
					}
				} else if ((ID >= 710) && (ID <= 714)) {
					// Tags 710-714 are colour swatches drawn as filled rectangles rather than
					// bitmaps.
					view.barPaint.setColor(Color.WHITE);
					// Moves from the centre to the top-left corner by half of the 730x480 swatch.
					x -= 365;
					y -= 240;
					// The white backing starts 20 units earlier and is 40 larger in each
					// dimension, leaving a 20-unit white border on every side.
					view.fillRect(canvas,x-20,y-20,770,520,view.barPaint);
					// OR-ing in 0xff000000 forces full opacity onto the table colour. A pressed
					// swatch shows its barColors entry instead of its backgroundColors entry. Both
					// arrays need at least five entries for indices 0-4.
					if (hit!=0)
						view.barPaint.setColor(0xff000000 | GameView.barColors[ID - 710]);
					else
						view.barPaint.setColor(0xff000000 | GameView.backgroundColors[ID - 710]);
					view.fillRect(canvas,x,y,730,480,view.barPaint);
					
					// Adds back the 365 and 240 subtracted above, so the mark is centred on the
					// swatch.
					if ((ID-710) == state.skin) {
						view.drawBitmapAt(canvas,view.shadowImage,x+365,y+240, null, 4);
					}
				} else if ((ID >= 90) && (ID <= 99)) {
					// Tag 90 keeps moreGames.index, 91 and 92 use index2 and index3, and any of
					// 93-99 falls to icon4 with index4.
					int index = state.adController.moreGames.index;
					if (ID == 90) {
						b = state.adController.moreGames.icon1;
					} else if (ID == 91) {
						b = state.adController.moreGames.icon2;
						index = state.adController.moreGames.index2;
					} else if (ID == 92) {
						b = state.adController.moreGames.icon3;
						index = state.adController.moreGames.index3;
					} else {
						b = state.adController.moreGames.icon4;
						index = state.adController.moreGames.index4;
					}
					// A missing or recycled icon is skipped, but its text below is still drawn.
					if ((b != null) && (!b.isRecycled())) {
						view.drawBitmapAt(canvas,b,x,y, null,4);
						if (hit != 0) {
							view.screenPaint.setAlpha(255);
							view.drawBitmapAt(canvas,b,x,y, view.screenPaint, 4);
						}
					}
					// vertical layout only
					if (state.widthUnits <= state.heightUnits) { // portrait
						// Text is placed at 79% of the screen width, not at the region centre.
						// With widthUnits 1000 it sits at x=790.
						x = (int)(state.widthUnits * 0.79F);   
						// A blank second line gives one line at the centre height. Otherwise the
						// two lines go 230 units above and below it.
						if (state.adController.moreGames.apps.get(index).line2.equals("")) {
							view.drawText(canvas,true,state.adController.moreGames.apps.get(index).line1,x,y,40,120,null, 4);
						} else {
							view.drawText(canvas,true,state.adController.moreGames.apps.get(index).line1,x,y-230,40,120,null, 4);
							view.drawText(canvas,true,state.adController.moreGames.apps.get(index).line2,x,y+230,40,120,null, 4);
						}
					}
				} else if (ID == 801) {
					// The tab is shown only on the option matching scoreGameType. The pressed
					// overlay is drawn at alpha 160 either way.
					if (state.scoreGameType == 1)
						view.drawBitmapAt(canvas,view.tabImage,x,y,null, 4);
					// Uses alpha 160 for a lighter pressed tab. The earlier branches reset alpha
					// to 255 before their own overlays, so this value does not carry into them.
					if (hit != 0) {
						view.screenPaint.setAlpha(160);
						view.drawBitmapAt(canvas,view.tabImage,x,y, view.screenPaint, 4);
					}
					// The label is drawn whether or not this tab is selected.
					view.drawLabelShadow(canvas,state.languageMode,"Simple","Простой",x,y, (state.languageMode==1)?30:40,120,null,4);
				} else if (ID == 802) {
					// Mirrors tag 801 but shows the tab when scoreGameType is 2.
					if (state.scoreGameType == 2)
						view.drawBitmapAt(canvas,view.tabImage,x,y,null, 4);
					if (hit != 0) {
						view.screenPaint.setAlpha(160);
						view.drawBitmapAt(canvas,view.tabImage,x,y, view.screenPaint, 4);
					}
					view.drawLabelShadow(canvas,state.languageMode,"Transfer","Переводной",x,y,(state.languageMode==1)?30:40,120,null,4);
				}
			}
		} // ~loop through regions
	}
}
