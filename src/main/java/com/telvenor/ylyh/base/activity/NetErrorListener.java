/*
 * Volley error listener for HomeActivity requests: every failure, whatever its cause, shows the
 * same short net_error toast on the activity's appContext.
 */
package com.telvenor.ylyh.base.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenor.ylyh.base.R;

final class NetErrorListener implements Response.ErrorListener{
	
	/** Host activity */
	final HomeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param act - Host activity
	 */
	NetErrorListener(final HomeActivity act){
		activity = act;
	}

	@Override
	public final void onErrorResponse(final VolleyError error){
		error.toString();
		Toast toast = Toast.makeText(activity.appContext, R.string.net_error, Toast.LENGTH_SHORT);
		toast.show();
	}
}
