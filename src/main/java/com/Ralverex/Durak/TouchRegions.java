package com.Ralverex.Durak;

import android.graphics.Rect;

/**
 * Fixed-size list of touch rectangles, rebuilt each frame. hitIndex and pressedId hold region
 * tags, not array positions.
 */
public class TouchRegions {
	public static int capacity = 16;
	public DurakTable state;
	public Rect [] rects;       	// array of rectangles for regions
	public int[] tags;				// array of region ids
	public int[] centerX;			// array of centerX
	public int[] centerY;			// array of centerY
	public int count;				// region count
	public int hitIndex;    // id of last hit region
	public int pressedId;
	public int dragOffsetX; // save x offset for dragging region
	
	public TouchRegions(Effects t, DurakTable state) {
		this.state = state;
		rects = new Rect[capacity];
		tags  = new int[capacity];
		centerX  = new int[capacity];
		centerY  = new int[capacity];
		reset(t);
		pressedId = -1;
	}

	//add region to list
	public int addRegion(Effects t, int id, int x, int y, int xpad, int ypad) {
		// When all 16 slots are used, the region is dropped and no hit test runs.
		if (count >= capacity) {
			return -1;
		}
		// Adds 10 px beyond the padding on each side, e.g. x=100, xpad=50 gives left 40 and right
		// 160.
		Rect r = new Rect(x - xpad-10, y - ypad-10, x+xpad+10, y+ypad+10);
		centerX[count] = x;
		centerY[count] = y;
		tags[count] = id;
		rects[count] = r;
		hitIndex = checkRegion(t, count);
		count++;
		return hitIndex;
	}

	/**
	 * pressedId is kept, so a press that began in an earlier frame still matches here.
	 */
	public void reset(Effects t) {
		count = 0;
		hitIndex = -1;
		dragOffsetX = 0;
	}

	// check if the pointer was over a region
	public int checkRegion(Effects t, int index) {
		if (t.action != Effects.NONE) {
			state.needsRedraw = false;
			if (rects[index].contains((int) t.x,(int) t.y)) {
				if (t.action == Effects.DOWN)
					pressedId = tags[index];
				// Only the region that got DOWN reports a hit, so sliding onto another region does
				// not select it.
				if (pressedId == tags[index])
					hitIndex = tags[index];
				// save offset for dragging
				dragOffsetX = (int) t.x - centerX[index];
			}
		}
		return hitIndex;
	};
};
