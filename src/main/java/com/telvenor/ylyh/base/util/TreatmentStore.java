package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.util.Log;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.model.TreatmentPeriod;
import com.telvenor.ylyh.base.model.TreatmentRoot;
import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.Map;

/**
 * Stores the methods of the user's plan from /dym/treatment/, a TreatmentPeriod: per phase
 * (xingjing 0 menses, jinghou 1 after, pailuan 2 ovulation, jingqian 3 before) a TreatmentRoot of
 * treatment, pianfang and yaoshan. Each method's details go to its own table, and a valid
 * MyTreatment row per user, method and phase (itype 0, 1, 2 in that order of kinds) is what the
 * plan screen lists; its name is the item's "title" (or "name").
 */
public class TreatmentStore {
	private static final String TAG = LogUtil.getTag(TreatmentStore.class);
	private static final String[] PHASES = { "xingjing", "jinghou", "pailuan", "jingqian" };
	private static final String[] KINDS = { "treatment", "pianfang", "yaoshan" };
	static TreatmentStore instance;
	YlyhApplication application;

	private TreatmentStore(Context context) {
		application = (YlyhApplication) context.getApplicationContext();
	}

	public static synchronized TreatmentStore getInstance(Context context) {
		if (instance == null) {
			instance = new TreatmentStore(context);
		}
		return instance;
	}

	/**
	 * Stores the reply; a reply that can't be read stores nothing.
	 */
	@SuppressWarnings("unchecked")
	public void saveTreatments(String json) {
		TreatmentPeriod period = JsonUtil.getInstance().fromJson(json, TreatmentPeriod.class);
		// the same reply as plain maps, for the names that the entities don't keep; besides the four
		// phases it holds the reply's code and message
		Map<String, Object> items = JsonUtil.getInstance().fromJsonType(json, new TypeReference<Map<String, Object>>() {
		});
		if (period == null || items == null) {
			return;
		}
		TreatmentRoot[] roots = { period.xingjing, period.jinghou, period.pailuan, period.jingqian };
		try {
			for (int phase = 0; phase < roots.length; phase++) {
				TreatmentRoot root = roots[phase];
				if (root == null) {
					continue;
				}
				Object[][] rows = { root.treatment, root.pianfang, root.yaoshan };
				for (int kind = 0; kind < KINDS.length; kind++) {
					if (rows[kind] == null) {
						continue;
					}
					List<Map<String, Object>> kindItems = ((Map<String, List<Map<String, Object>>>) items.get(PHASES[phase])).get(KINDS[kind]);
					for (int i = 0; i < rows[kind].length; i++) {
						try {
							saveMethod(phase, kind, rows[kind][i], kindItems.get(i));
						} catch (Exception e) {
							Log.e(TAG, "Could not save method " + i + " of " + KINDS[kind] + " in " + PHASES[phase], e);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not save treatments", e);
		}
	}

	@SuppressWarnings("unchecked")
	private void saveMethod(int phase, int kind, Object row, Map<String, Object> item) throws Exception {
		Object id = item.get("id");
		if (id == null) {
			return;
		}
		Dao<?, String> dao = kind == 0 ? application.dbHelper.getTreatmentDao()
				: kind == 1 ? application.dbHelper.getPianFangDao() : application.dbHelper.getYaoShanDao();
		((Dao<Object, String>) dao).createOrUpdate(row);
		String uid = application.user.suid;
		Dao<MyTreatment, Integer> myTreatmentDao = application.dbHelper.getMyTreatmentDao();
		MyTreatment my = myTreatmentDao.queryBuilder().where().eq("uid", uid).and()
				.eq("methodID", String.valueOf(id)).and().eq("methodYMCycle", phase).queryForFirst();
		if (my == null) {
			my = new MyTreatment();
		}
		Object name = item.containsKey("title") ? item.get("title") : item.get("name");
		my.uid = uid;
		my.methodID = String.valueOf(id);
		my.methodType = KINDS[kind];
		my.methodName = name == null ? "" : String.valueOf(name);
		my.methodYMCycle = phase;
		my.methodYMPeriodState = phase;
		my.itype = kind;
		my.isValid = 1;
		myTreatmentDao.createOrUpdate(my);
	}
}
