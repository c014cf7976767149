/*
 * Shows the user's treatment methods and custom tasks as two lists, refreshing their details from
 * the server first when it can. onCreate posts ThingsManager's upload JSON through a RESTLoader.
 * onLoadFinished saves any returned detail and posts message 1001, and the handler then hides the
 * spinner and calls refreshList. refreshList copies both lists from ThingsManager into the things
 * and managements fields that the two adapters read. Delete buttons open a ConfirmDialogFragment
 * whose arguments come back to OnActionTaken, which deletes the item, rebuilds reminders and sets
 * a result that tells the caller to refresh.
 */
package com.telvenor.ylyh.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.holder.ManagementViewHolder;
import com.telvenor.ylyh.base.holder.ThingsViewHolder;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.model.TreatmentManagement;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.RESTLoader.HTTPVerb;
import com.telvenor.ylyh.base.net.RESTLoader.RESTResponse;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.view.FixedListView;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TreatmentManagementActivity extends BaseActivity2 implements LoaderCallbacks<RESTResponse>,
		OnClickListener, BaseDialogFragment.OnActionListener {
	Context context;
	LayoutInflater inflater;
	private static final String TAG = LogUtil
			.getTag(TreatmentManagementActivity.class);
	FixedListView usingMethodList;
	FixedListView addCustomMethodList;
	ThingsAdapter thingsAdapter;
	/**
	 * Read directly by ThingsAdapter; refreshList replaces this list, so the adapter must be
	 * notified after each replacement.
	 */
	List<Things> things;
	/**
	 * Read directly by ManagementAdapter and replaced by refreshList in the same way as things.
	 */
	List<TreatmentManagement> managements;
	ManagementAdapter managementAdapter;
	View loadingView;
	LinearLayout myTaskLayout, customTaskLayout;

	/**
	 * Built on the thread that creates the activity, so message 1001 moves the loader result back
	 * there before views are touched.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				loadingView.setVisibility(View.GONE);
				refreshList("all");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatmentmanagement);
		context = this;
		customTaskLayout = (LinearLayout) findViewById(R.id.customtasklayout);
		myTaskLayout = (LinearLayout) findViewById(R.id.mytasklayout);
		// Callers can pass noShowCustomLayout to hide the custom-task section whatever refreshList
		// finds.
		if (getIntent().getBooleanExtra("noShowCustomLayout", false)) {
			customTaskLayout.setVisibility(View.GONE);
		}
		loadingView = findViewById(R.id.loadingview);
		usingMethodList = (FixedListView) findViewById(R.id.usingmethodlist);
		addCustomMethodList = (FixedListView) findViewById(R.id.addcustomusingmethodlist);
		inflater = getLayoutInflater();

		((TextView) findViewById(R.id.header_title)).setText(R.string.usingmethodtitle);

		ThingsManager thingsManager = ThingsManager.getInstance();
		String toJson = thingsManager.toUploadJson();
		// The server is only asked when there is both a connection and something to send;
		// otherwise the lists are filled at once from local data.
		if (NetworkUtil.isNetworkAvailable(context)
				&& !TextUtils.isEmpty(toJson)) {
			loadingView.setVisibility(View.VISIBLE);
			Bundle params = new Bundle();
			params.putString("treatment_type_id", toJson);
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI",
					Uri.parse("http://api.example/dym/treatment/getinfo"));
			args.putParcelable("ARGS_PARAMS", params);
			// Loader id 1035 must match the case in onCreateLoader and onLoadFinished;
			// restartLoader discards any earlier loader with that id.
			getSupportLoaderManager().restartLoader(1035,
					args, this);
		} else {
			loadingView.setVisibility(View.GONE);
			refreshList("all");
		}
	}

	/**
	 * A null, empty or "all" tag reloads the method list, and "all" or "custom_task" reloads the
	 * task list. For example, a tag of null (a plain method delete) refreshes only things, and
	 * "custom_task" refreshes only managements.
	 */
	private void refreshList(String tag) {
		if (TextUtils.isEmpty(tag) || TextUtils.equals(tag, "all")) {
			things = ThingsManager.getInstance().getRemindThings();
			if (things != null) {
				if (thingsAdapter != null) {
					thingsAdapter.notifyDataSetChanged();
				} else {
					thingsAdapter = new ThingsAdapter();
					usingMethodList.setAdapter(thingsAdapter);
				}
				// The section is only hidden here, never shown again, so an emptied list stays
				// hidden until the activity is recreated.
				if (things.size() == 0) {
					myTaskLayout.setVisibility(View.GONE);
				}
			}
		}

		if (TextUtils.equals(tag, "all")
				|| TextUtils.equals(tag, "custom_task")) {
			managements = ThingsManager.getInstance().getTreatmentManagements();
			if (managements != null) {
				if (managementAdapter != null) {
					managementAdapter.notifyDataSetChanged();
				} else {
					managementAdapter = new ManagementAdapter();
					addCustomMethodList.setAdapter(managementAdapter);
				}
				if (managements.size() == 0) {
					customTaskLayout.setVisibility(View.GONE);
				}
			}
		}

		// Checks the fields rather than the tag, so a list not reloaded on this call still counts
		// with its last contents; the empty view appears only when both lists are empty.
		if (things == null || things.size() == 0) {
			if (managements == null || managements.size() == 0) {
				((ScrollViewExtend) findViewById(R.id.thingslistview))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.nothingslistview))
						.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		// Any id other than 1035, or missing args, gives a null loader.
		if (args != null) {
			Uri uri = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			switch (id) {
			case 1035:
				return new RESTLoader(this, HTTPVerb.POST, uri, params, false);
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse restResponse) {
		// Failed or non-200 responses skip saving but still post 1001, so the spinner always goes
		// away and the lists are shown from whatever is stored locally.
		if (restResponse != null && restResponse.getCode() == 200) {
			String data = restResponse.getData();
			switch (loader.getId()) {
			case 1035:
				// An empty body leaves the stored detail unchanged.
				if (!TextUtils.isEmpty(data)) {
					ThingsDetailRoot thingsDetailRoot = JsonUtil.getInstance()
							.fromJson(data, ThingsDetailRoot.class);
					ThingsDetailSaver.saveDetail(application, thingsDetailRoot);
				}
				break;
			}
			handler.sendEmptyMessage(1001);
		} else {
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {

	}

	/**
	 * Rows open the method in TreatmentActivity; the delete button asks for confirmation before
	 * anything is removed.
	 */
	final class ThingsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return things.size();
		}

		@Override
		public final Object getItem(int position) {
			return things.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ThingsViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_usemethod, null);
				holder = new ThingsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ThingsViewHolder) convertView.getTag();
			}
			// Position 0 is checked first, so a one-item list gets only the first-row background;
			// with three items the backgrounds are first, middle, last.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.listview_item_first_bg);
			} else if (position == (things.size() - 1)) {
				convertView.setBackgroundResource(R.drawable.listview_item_last_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_item_bg);
			}

			final Things thing = things.get(position);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(context, TreatmentActivity.class);
					intent.putExtra("scanTreatment", true);
					intent.putExtra("things", thing);
					startActivity(intent);
				}
			});

			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public final void onClick(View v) {
					// No tagString is set here, so OnActionTaken passes null to refreshList and
					// only the method list reloads.
					ConfirmDialogFragment dialog = new ConfirmDialogFragment();
					dialog.message = getString(R.string.makesuredeletemanagement,
							thing.title);
					dialog.title = "\u786e\u5b9a\u8981\u653e\u5f03\u8fd9\u4e2a\u65b9\u6cd5\uff1f";
					Bundle args = new Bundle();
					args.putSerializable("things", thing);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(),
							ConfirmDialogFragment.TAG);
				}
			});
			holder.bind(context, thing);
			return convertView;
		}
	}

	/**
	 * Rows open the task for editing; a RESULT_OK from that editor refreshes the task list through
	 * onActivityResult.
	 */
	final class ManagementAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return managements.size();
		}

		@Override
		public final Object getItem(int position) {
			return managements.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ManagementViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_addcustomusemethod, null);
				holder = new ManagementViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ManagementViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.listview_item_first_bg);
			} else if (position == (managements.size() - 1)) {
				convertView.setBackgroundResource(R.drawable.listview_item_last_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_item_bg);
			}

			final TreatmentManagement management = managements.get(position);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public final void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TreatmentAddcustomActivity.class);
					intent.putExtra("scanTreatment", true);
					intent.putExtra("things", management.things);
					// The request code routes the edit result back to onActivityResult.
					startActivityForResult(intent, UPDCUSTOM_REQUEST_CODE);
				}
			});

			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public final void onClick(View v) {
					ConfirmDialogFragment dialog = new ConfirmDialogFragment();
					dialog.message = getString(R.string.makesuredeletemanagement,
							management.title);
					dialog.title = "\u786e\u8ba4\u5220\u9664\u8fd9\u4e2a\u4efb\u52a1\uff1f";
					Bundle args = new Bundle();
					// The task's underlying Things goes into the dialog arguments, and tagString
					// makes the later refresh reload only the task list.
					args.putSerializable("things", management.things);
					args.putString("tagString", "custom_task");
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(),
							ConfirmDialogFragment.TAG);
				}
			});
			holder.bind(management);
			return convertView;
		}
	}

	private final static int UPDCUSTOM_REQUEST_CODE = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UPDCUSTOM_REQUEST_CODE:// 部分信息修改
			if (resultCode == Activity.RESULT_OK) {
				// Setting the result before refreshing means the caller is told to refresh even if
				// this screen is closed right away.
				setRefreshResult();
				refreshList("custom_task");
				// refreshList("custom_task") leaves the method adapter alone, so it is notified
				// here as well.
				if (thingsAdapter != null) {
					thingsAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void OnActionTaken(Bundle bundle, String tag) {
		if (ConfirmDialogFragment.TAG.equals(tag)) {
			if (bundle != null) {
				// This local variable hides the things field; only the deleted item is meant here.
				Things things = (Things) bundle.getSerializable("things");
				String string = bundle.getString("tagString");
				if (things != null) {
					setRefreshResult();
					ThingsManager.getInstance().deleteThings(context, things);
					refreshList(string);
					// All reminders are cancelled before scheduling again, so none stay registered
					// for the item just deleted.
					AlarmScheduler.cancelAllReminders(context);
					AlarmScheduler.scheduleRepeatingReminders(context,
							application);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button simply closes the screen; the find button records an analytics event,
		// opens the store list and closes this screen.
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.findmethodlistbutton) {
			MobclickAgent.onEvent(context, "009");
			startActivity(new Intent(TreatmentManagementActivity.this,
					TreatmentStoreListActivity.class));
			finish();
		}
	}
	
	/**
	 * Tells the launching activity to refresh its feed; called after each edit or delete.
	 */
	private void setRefreshResult(){
		Intent intent = new Intent();
		intent.putExtra("refreshFeed", true);
		setResult(RESULT_OK, intent);
	}
}
