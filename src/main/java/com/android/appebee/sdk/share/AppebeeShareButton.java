/*
 * Image button that opens the sharing flow. It builds a pressed and a normal background from
 * bitmaps loaded from the classpath, sizes itself to wrap its content and handles its own clicks.
 * Each click starts a new AppebeeShare, passing the edition id in as the game id.
 */
package com.android.appebee.sdk.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.InputStream;

public class AppebeeShareButton extends ImageButton implements View.OnClickListener {

	private String _editionId;

    public AppebeeShareButton(Context context, String editionId) {
        super(context);
        this._editionId = editionId;

        InputStream pressed = getClass().getClassLoader().getResourceAsStream("com/zagtech/appebee/sdk/share/button_press1.png");
        InputStream normal = getClass().getClassLoader().getResourceAsStream("com/zagtech/appebee/sdk/share/button_normal1.png");
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added before the empty state set: StateListDrawable uses the
        // first state that matches, and an empty set matches every state.
        states.addState(new int[] {android.R.attr.state_pressed},
            new BitmapDrawable(
            		getResources(), BitmapFactory.decodeStream(pressed)));  
        states.addState(new int[] { },
                new BitmapDrawable(
                		getResources(), BitmapFactory.decodeStream(normal)));  
        try {
            pressed.close();
            normal.close();
        } catch (Exception e) {
        }
        
        
        this.setBackgroundDrawable(states);

        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(l);

		this.setOnClickListener(this);
    }
	
	public void onClick(View view) {
		// A new flow object is created on every click and not kept; login state persists through
		// AppebeeShare's static fields.
		new AppebeeShare(this.getContext(), _editionId);
	}
}
