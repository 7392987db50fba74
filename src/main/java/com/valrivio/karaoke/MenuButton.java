/*
 * Swaps a button's background image by touch and selection state. A down touch shows the touched
 * image, and lifting or cancelling restores the pressed or unpressed image. For toggle buttons,
 * setSelected switches between pressed and unpressed and records which of them a later touch
 * returns to.
 */
package com.valrivio.karaoke;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MenuButton extends Button {

	private int unpressedId;
	private int pressedId;
	private int touchedId;
	private int touchedWhenPressedId;

	private boolean toogle;
	private boolean actived;
	private boolean wasPressed;

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes every image id stays 0 and toogle stays false, so setSelected changes
		// no image.
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.MenuButton, 0, 0);
			// Missing images fall back in a chain: pressed to unpressed, touched to pressed, and
			// touched-when-pressed to touched. Setting only unpressedImage therefore uses one
			// image for every state.
			unpressedId = typedArray.getResourceId(
					R.styleable.MenuButton_unpressedImage,
					R.drawable.bottom_home);
			pressedId = typedArray.getResourceId(
					R.styleable.MenuButton_pressedImage, unpressedId);
			touchedId = typedArray.getResourceId(
					R.styleable.MenuButton_touchedImage, pressedId);
			touchedWhenPressedId = typedArray.getResourceId(
					R.styleable.MenuButton_touchedWhenPressedImage, touchedId);
			toogle = typedArray.getBoolean(R.styleable.MenuButton_toogle, false);
			typedArray.recycle();
			setBackgroundResource(unpressedId);
			actived = false;
			wasPressed = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean released = (event.getAction() == MotionEvent.ACTION_CANCEL || event
				.getAction() == MotionEvent.ACTION_UP);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundResource(actived ? touchedWhenPressedId : touchedId);
		} else if (released) {
			setBackgroundResource(actived ? pressedId : unpressedId);
		}

		// Calling super keeps the normal click and press handling; the image swap only adds to it.
		return super.onTouchEvent(event);
	}

	@Override
	public void setSelected(boolean selected) {
		// A button without toogle keeps its image here and only passes the selection on.
		if (toogle && selected) {
			actived = true;
			setBackgroundResource(pressedId);
		} else if (toogle && !selected) {
			actived = false;
			setBackgroundResource(unpressedId);
		}

		super.setSelected(selected);
	}
}
