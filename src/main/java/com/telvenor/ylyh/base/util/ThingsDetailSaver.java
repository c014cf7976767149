package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsLogBook;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.TreatmentStep;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Stores what the server sends about tasks: method details (/dym/treatment/getinfo) and the
 * user's tasks, repeat rows and logbook (/dym/things/load). Rows from the server are stored as
 * synced (has_local_change = 0). Each list is stored on its own, so one failure keeps the others.
 */
public class ThingsDetailSaver {
	private static final String TAG = LogUtil.getTag(ThingsDetailSaver.class);

	/**
	 * Stores the four kinds of method details; a treatment's steps go to TreatmentStep, keyed to
	 * it by ZTREATMENTID.
	 */
	public static void saveDetail(YlyhApplication app, ThingsDetailRoot root) {
		if (root == null) {
			return;
		}
		try {
			createOrUpdate(app.dbHelper.getYaoShanDao(), root.yaoshan);
			createOrUpdate(app.dbHelper.getPianFangDao(), root.pianfang);
			createOrUpdate(app.dbHelper.getJianKangRenWuDao(), root.jiankangrenwu);
			createOrUpdate(app.dbHelper.getTreatmentDao(), root.treatment);
			if (root.treatment != null) {
				Dao<TreatmentStep, String> stepDao = app.dbHelper.getTreatmentStepDao();
				for (Treatment treatment : root.treatment) {
					if (treatment.steps == null) {
						continue;
					}
					for (TreatmentStep step : treatment.steps) {
						step.treatmentID = treatment.id;
						if (TextUtils.isEmpty(step.id)) {
							step.id = treatment.id + "_" + step.order;
						}
					}
					createOrUpdate(stepDao, treatment.steps);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * The user's tasks; a task without an id gets uid + type + type_id.
	 */
	public static void saveThings(YlyhApplication app, List<Things> things) {
		if (things == null) {
			return;
		}
		for (Things t : things) {
			if (TextUtils.isEmpty(t.uid)) {
				t.uid = app.user.suid;
			}
			if (TextUtils.isEmpty(t.id)) {
				t.id = t.uid + t.type + t.type_id;
			}
			t.has_local_change = 0;
		}
		try {
			createOrUpdate(app.dbHelper.getThingsDao(), things);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * The user's repeat rows; the reminders are then set again from them.
	 */
	public static void saveRepeatThings(Context context, YlyhApplication app, List<ThingsRepeat> repeats) {
		if (repeats == null) {
			return;
		}
		for (ThingsRepeat r : repeats) {
			if (TextUtils.isEmpty(r.uid)) {
				r.uid = app.user.suid;
			}
			r.has_local_change = 0;
		}
		try {
			createOrUpdate(app.dbHelper.getThingsRepeatDao(), repeats);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		AlarmScheduler.rescheduleAlarms(context, app);
	}

	public static void saveLogbook(YlyhApplication app, List<ThingsLogBook> books) {
		if (books == null) {
			return;
		}
		for (ThingsLogBook b : books) {
			if (TextUtils.isEmpty(b.uid)) {
				b.uid = app.user.suid;
			}
			b.has_local_change = 0;
		}
		try {
			createOrUpdate(app.dbHelper.getThingsLogBookDao(), books);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	private static <T, ID> void createOrUpdate(Dao<T, ID> dao, List<T> rows) {
		if (rows == null) {
			return;
		}
		for (T row : rows) {
			try {
				dao.createOrUpdate(row);
			} catch (Exception e) {
				Log.e(TAG, "createOrUpdate failed for a server row", e);
			}
		}
	}
}
