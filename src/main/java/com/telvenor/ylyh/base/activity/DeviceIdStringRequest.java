/*
 * A Volley POST string request tied to a HomeActivity. Volley asks it for headers and form params
 * when the request is sent, and it builds both from the activity's appContext. The body has one
 * field, the device id after CryptoUtil.encrypt. Replies and errors go to the listeners passed in.
 */
package com.telvenor.ylyh.base.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

final class DeviceIdStringRequest extends StringRequest
{
	/** Host activity */
	final HomeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param act - Host activity
	 */
	DeviceIdStringRequest(final HomeActivity act, final String url,
						  Response.Listener listener,
						  Response.ErrorListener errorListener)
	{
		// The method is fixed to POST, so Volley sends the map from getParams as a form-encoded
		// body.
		super(Request.Method.POST, url, listener, errorListener);
		activity = act;
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError{
		return NetworkUtil.getHeaders(activity.appContext, false);
    }
    
	@Override
    protected final Map<String, String> getParams() throws AuthFailureError{
		Map<String, String> data = new HashMap<String, String>();
		String deviceId = DeviceUtil.getDeviceId(activity.appContext);
		// The raw device id is passed through CryptoUtil.encrypt before it is put under the
		// "deviceid" key.
		data.put("deviceid", CryptoUtil.encrypt(deviceId));
		return data;
    }
}
