package com.telvenor.ylyh.base.activity;

import com.telvenor.ylyh.base.util.HomeViewUtil;

/**
 * Runnable that starts HomeViewUtil blinking on the activity's starBottomImage with its handler,
 * both read from HomeActivity when run, not when built.
 */
final class StarBlinkTask implements Runnable{
	
	/** Host activity */
	final HomeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param act - Host activity
	 */
	StarBlinkTask(final HomeActivity act){
		activity = act;
	}
	
	@Override
	public final void run(){
		HomeViewUtil.startBlinking(activity.starBottomImage, activity.handler);
	}
}
