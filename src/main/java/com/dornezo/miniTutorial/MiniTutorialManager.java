/*
 * Tracks one guided mini-tutorial at a time through a shared singleton: startMiniTutorial picks a
 * sequence type and stores the name of the first constant of the matching step enum, goToNextStep
 * replaces it with the name at the next position, and hasNextStep compares the current position
 * with that enum's length. The step is kept as a constant name, and its position is found again on
 * each query by scanning the enum. Static helpers add a tutorial bubble layout to a window,
 * reposition its inner layout and run looping arrow animations. endMiniTutorial only clears the
 * active flag, leaving the type and step as they were.
 */
package com.dornezo.miniTutorial;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretro.dornezo.R;

public class MiniTutorialManager {

	private static MiniTutorialManager instance;
	public enum MiniTutorialType{WARDS,GANG_INVITATION,OTHER_GANG,PACKS};
	
	/**
	 * Selects which step enum every step method consults; null until startMiniTutorial is first
	 * called.
	 */
	private MiniTutorialType type;
	/**
	 * Holds the enum constant's name rather than the constant, so position lookups compare
	 * strings.
	 */
	private String step;
	private boolean doingMiniTuto = false;

	
	public MiniTutorialType getType() {
		return type;
	}
	
	/**
	 * Returns false once the 1-based position reaches the enum length, or when the type is null;
	 * for PACKS at CLICK_ON_PACKS_BUTTON the position is 2, below 3, so true, while at
	 * AL_CAPONE_EXPLAINS it is 3, so false.
	 */
	public boolean hasNextStep(){
		boolean has = true;
		
		if (type == MiniTutorialType.WARDS){
			if (getCurrentStepNumber() >= StepWards.values().length)
				has = false;
		}
		else if (type == MiniTutorialType.OTHER_GANG){
			if (getCurrentStepNumber() >= StepOtherGang.values().length)
				has = false;
		}
		else if (type == MiniTutorialType.GANG_INVITATION){
			if (getCurrentStepNumber() >= StepGangInvitation.values().length)
				has = false;
		}
		else if (type == MiniTutorialType.PACKS){
			if (getCurrentStepNumber() >= StepPacks.values().length)
				has = false;
		}
		else {
			has = false;
		}
			
		return has;
	}
	
	/**
	 * The sequence always restarts at its first constant, even if a tutorial is already running.
	 */
	public void startMiniTutorial(MiniTutorialType _type){
		this.type = _type;
		if (_type == MiniTutorialType.WARDS)
			step 	= StepWards.values()[0].name();
		else if (_type == MiniTutorialType.OTHER_GANG)
			step 	= StepOtherGang.values()[0].name();
		else if (_type == MiniTutorialType.GANG_INVITATION)
			step 	= StepGangInvitation.values()[0].name();
		else if (_type == MiniTutorialType.PACKS)
			step 	= StepPacks.values()[0].name();
		
		doingMiniTuto = true;
		
		Log.v("mini-tuto", "Mini-Tutoriel d?marr?.");
		Log.v("mini-tuto", "Etape actuelle : " + getCurrentStepName());
	}
	
	/**
	 * getNextStepNumber is 1-based, so subtracting 1 gives the array index of the following
	 * constant: GANG_INVITATION at CLICK_ON_GANG_BUTTON gives 2, index 1, CLICK_ON_MENU_BUTTON. On
	 * the last step the index equals the length and the lookup throws, so check hasNextStep first.
	 */
	public void goToNextStep(){
		if (type == MiniTutorialType.WARDS)
			step = StepWards.values()[getNextStepNumber()-1].name();
		else if (type == MiniTutorialType.OTHER_GANG)
			step = StepOtherGang.values()[getNextStepNumber()-1].name();
		else if (type == MiniTutorialType.GANG_INVITATION)
			step = StepGangInvitation.values()[getNextStepNumber()-1].name();
		else if (type == MiniTutorialType.PACKS)
			step = StepPacks.values()[getNextStepNumber()-1].name();
		
		Log.v("mini-tuto", "Etape actuelle : " + getCurrentStepName());
	}
	
	/**
	 * Returns the 1-based position found by matching the stored name against each constant;
	 * starting at -2 makes an unmatched name or a null type yield -1.
	 */
	public int getCurrentStepNumber(){
		int n = -2;
		
		if (type == MiniTutorialType.WARDS){
			for(StepWards sw : StepWards.values()) {
				if (sw.name().equals(step)){
					n = sw.ordinal();
		    	}
			}
		}
		else if (type == MiniTutorialType.OTHER_GANG){
			for(StepOtherGang sog : StepOtherGang.values()) {
				if (sog.name().equals(step)){
					n = sog.ordinal();
		    	}
			}
		}
		else if (type == MiniTutorialType.GANG_INVITATION){
			for(StepGangInvitation sgi : StepGangInvitation.values()) {
				if (sgi.name().equals(step)){
					n = sgi.ordinal();
		    	}
			}
		}
		else if (type == MiniTutorialType.PACKS){
			for(StepPacks sp : StepPacks.values()) {
				if (sp.name().equals(step)){
					n = sp.ordinal();
		    	}
			}
		}
		
		return n + 1;
	}
	
	public String getCurrentStepName(){
		return step;
	}
	
	public int getNextStepNumber(){
		return (getCurrentStepNumber() + 1);
	}
	
	public void endMiniTutorial(){
		doingMiniTuto = false;
		
		Log.v("mini-tuto", "Mini-Tutoriel termin?.");
	}
	
	public boolean isDoingMiniTuto(){
		return doingMiniTuto;
	}
	
	private MiniTutorialManager() {
		
    }
	
	/**
	 * Created on the first call; later calls return the same object, so every caller shares one
	 * tutorial state.
	 */
	public static MiniTutorialManager getInstance(){
		if (instance == null)
			instance = new MiniTutorialManager();
		
		return instance;
	}
	
	/**
	 * Inflated without a parent and added on top of the window's existing content, using the
	 * wrap-content parameters given here.
	 */
	public static View createBubbleView(LayoutInflater inflater, Window window){
		View bubble = inflater.inflate(R.layout.tutorial_bubble, null);
		
		window.addContentView(bubble, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return bubble;
	}
	
	/**
	 * Wraps the bubble in a full-window RelativeLayout; aligning it to both the left and the right
	 * edge stretches it across the width, less the pixel margins. The bubble, not the wrapper, is
	 * returned, so the move helpers can locate its inner layout.
	 */
	public static View createBubbleViewLittleWindow(LayoutInflater inflater, Window window, Context context){
		View bubble = inflater.inflate(R.layout.tutorial_bubble, null);
		
		RelativeLayout layout = new RelativeLayout(context);
	    layout.setLayoutParams(new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.FILL_PARENT,
	                        RelativeLayout.LayoutParams.FILL_PARENT));
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    		RelativeLayout.LayoutParams.WRAP_CONTENT );
	    
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.setMargins(15,25,15,25);
	    bubble.setLayoutParams(params);

	    layout.addView(bubble);
	    
		window.addContentView(layout, 
				new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT));
		
		return bubble;
	}
	
	/**
	 * Changes the parameters of the inner view with id relativeLayoutTutorial rather than the
	 * bubble itself, anchoring it to its parent's bottom.
	 */
	public static void moveBubbleViewToBottom(View bubble){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout relativeLayoutTuto = (RelativeLayout) bubble.findViewById(R.id.relativeLayoutTutorial);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(15,25,15,25);
		relativeLayoutTuto.setLayoutParams(params);
	}
	
	public static void moveBubbleViewToTop(View bubble){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		RelativeLayout relativeLayoutTuto = (RelativeLayout) bubble.findViewById(R.id.relativeLayoutTutorial);
		// A rule value of 0 clears the bottom anchor, so the inner layout falls back to its
		// parent's top.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		params.setMargins(15,25,15,25);
		relativeLayoutTuto.setLayoutParams(params);
	}

	/**
	 * Slides the image 50 pixels left or right and back, 1200 ms per direction, repeating until
	 * stopArrowMovement clears it.
	 */
	public static void startHorizontalMovement(ImageView image, boolean isToLeftSide){
		TranslateAnimation anim = null;
		
		if(isToLeftSide)
			anim = new TranslateAnimation(0, -50, 0, 0);
		else
			anim = new TranslateAnimation(0, 50, 0, 0);
		
		anim.setDuration(1200);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        image.startAnimation(anim);
	}
	
	/**
	 * Same loop as the horizontal movement, but 50 pixels down or up.
	 */
	public static void startVerticalMovement(ImageView image, boolean isToBottom){
		TranslateAnimation anim = null;
		
		if(isToBottom)
			anim = new TranslateAnimation(0, 0, 0, 50);
		else
			anim = new TranslateAnimation(0, 0, 0, -50);
		
		anim.setDuration(1200);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        image.startAnimation(anim);
	}
	
	public static void stopArrowMovement(View image){
		image.clearAnimation();
	}
	
	@Override
	public String toString() {
		return "Mini-Tutoriel " + 
				(isDoingMiniTuto() ? 
						"en cours (?tape: " + getCurrentStepName() + ")."
						:"non d?marr?.");
	}
}
