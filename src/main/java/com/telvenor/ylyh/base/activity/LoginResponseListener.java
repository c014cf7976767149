/*
 * Volley success listener that applies a login reply to HomeActivity. An empty string does
 * nothing, and a reply that fails to parse shows serverfail. Everything else runs only when the
 * user's suid equals the literal "t1001". With code "1000" it saves the token and uid, and a
 * non-empty uid then sends message 1003 and updates the database, event bus, logbook and home
 * view, in that order.
 */
package com.telvenor.ylyh.base.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.AppEventBus;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogbookStore;

import java.sql.SQLException;

final class LoginResponseListener implements Response.Listener{

	/** Host activity */
	final HomeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param act - Host activity
	 */
	LoginResponseListener(final HomeActivity act){
		activity = act;
	}

	@Override
	public final void onResponse(final Object response){
		String rep = (String)response;
		if (!TextUtils.isEmpty(rep)){
			ResultContent result = JsonUtil.getInstance().fromJson(rep, ResultContent.class);
			if (result == null){
				Toast toast = Toast.makeText(activity.appContext, R.string.serverfail, Toast.LENGTH_SHORT);
				toast.show();
			}else{
				if (TextUtils.equals(activity.application.user.suid, "t1001")){
					if("1000".equals(result.code)){
						String accessToken = result.accesstoken;
						String suid = result.uid;
						activity.application.preferences.setAccessToken(accessToken);
						activity.application.preferences.setUid(suid);
						if (!TextUtils.isEmpty(suid)){
							activity.handler.sendEmptyMessage(1003);
							try{
								// If updateId throws SQLException, the later steps are skipped,
								// but the saved preferences and message 1003 have already taken
								// effect.
								activity.application.dbHelper.getUserDao().updateId(activity.application.user,suid);
								AppEventBus.getInstance().setUid(suid);
								LogbookStore.getInstance().reload();
								activity.showBozhongButton();
								activity.uploadYmInfo();
							}catch (SQLException e){
								String tag = HomeActivity.TAG;
								Log.e(tag, e.getLocalizedMessage(), e);
								Toast.makeText(activity.appContext, R.string.serverfail, Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast toast = Toast.makeText(activity.appContext, result.message, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		}
	}
}
