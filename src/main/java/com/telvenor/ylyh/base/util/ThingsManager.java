/*
 * Reads and writes one user's scheduled tasks (Things), their repeat rules (ThingsRepeat) and
 * per-day log entries (ThingsLogBook) through ORMLite DAOs. Task lookups first select repeat rows
 * by uid, status 1, a date range and a period, then load each Things by the key uid + task_type +
 * task_id. Every write sets has_local_change to 1; the getChanged*Json methods serialise flagged
 * rows, and clearLocalChanges resets the flag on the rows a ThingsRoot lists. The DAOs and
 * application are static fields assigned only in the constructor, so getInstance must have run
 * once before any static method is used. Exceptions are swallowed, and callers get null, an empty
 * string or an unchanged database instead.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.ThingsCache;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsLogBook;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.model.ListThingsContent;
import com.telvenor.ylyh.base.model.MethodStatics;
import com.telvenor.ylyh.base.model.MethodStaticsRoot;
import com.telvenor.ylyh.base.model.Request_ThingsParam;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.model.TreatmentManagement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThingsManager {
	private static final String TAG = LogUtil.getTag(ThingsManager.class);
	

	/**
	 * Fetches the three DAOs from the application's database helper into the static fields. If one
	 * lookup throws, the exception is swallowed and the DAO fields after it are left unassigned.
	 */
	public ThingsManager() {
		application = YlyhApplication.getInstance();
		try {
			repeatDao = application.dbHelper.getThingsRepeatDao();
			thingsDao = application.dbHelper.getThingsDao();
			logBookDao = application.dbHelper.getThingsLogBookDao();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	static YlyhApplication application;

	public static ThingsManager instance;

	/**
	 * The first call builds the instance, and only that construction fills application and the
	 * static DAOs.
	 */
	public static ThingsManager getInstance() {
		if (instance == null) {
			instance = new ThingsManager();
		}
		return instance;
	}

	/**
	 * Extra period value that queryRepeatThings and queryThingsForDate always match alongside the
	 * requested period.
	 */
	private int repeatPeriod = 9;
	/**
	 * Static so the static methods can share them; only the constructor assigns them.
	 */
	public static Dao<ThingsRepeat, Integer> repeatDao;
	public static Dao<Things, String> thingsDao;
	public static Dao<ThingsLogBook, String> logBookDao;

	// 根据当前时间段，查询一定数量的things
	public final ListThingsContent getThingsContent(int period,
			boolean withSixPeriod) {
		// Loads today's tasks for the period through queryRepeatThings and moves the two special
		// type_id values to the end. It stores the full count in noUseMethodSize and returns
		// either all tasks or at most the first two. If the query fails or finds nothing, list is
		// empty and noUseMethodSize keeps its default.
		ListThingsContent ret = new ListThingsContent();
		List<Things> thingsesAll = new ArrayList<Things>();
		List<Things> thingsList = queryRepeatThings(period);
		List<Things> ThingsesUse = new ArrayList<Things>();
		if (thingsList != null && thingsList.size() > 0) {
			// 先放普通任务，再把这两个特殊id的任务放到最后
			for (Things ts : thingsList) {
				if (!TextUtils.equals(ts.type_id,
						"5233d8fbc1e849147f000001") && !TextUtils.equals(ts.type_id,
								"522ae55ec1e849ae06000001")) {
					ThingsesUse.add(ts);
				}
			}
			for (Things ts : thingsList) {
				if (TextUtils.equals(ts.type_id,
						"5233d8fbc1e849147f000001") || TextUtils.equals(ts.type_id,
								"522ae55ec1e849ae06000001")) {
					ThingsesUse.add(ts);
				}
			}
			// Example: [A, S, B, C] with S special becomes [A, B, C, S], so size is 4; without
			// withSixPeriod the result is [A, B].
			int size = ThingsesUse.size();
			ret.noUseMethodSize = ThingsesUse.size();
			thingsesAll = new ArrayList<Things>();
			if (withSixPeriod) {
				thingsesAll.addAll(ThingsesUse);
			} else if (size > 2) {
				for (int i = 0; i < 2; i++) {
					thingsesAll.add(ThingsesUse.get(i));
				}
			} else if (size <= 2 && size > 0) {
				for (Things things : ThingsesUse) {
					thingsesAll.add(things);
				}
			}
		}
		ret.list = thingsesAll;
		return ret;
	}
	
	// 根据当前时间段，查询一定数量的things
		public static List<Things> queryThingsByPeriod(
				int period) {
			// Matches only the given period and loads the task for every matching repeat row, with
			// no weekly or monthly day check.
			List<Things> thingsesAll = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
						Locale.ENGLISH);
				// Zero-padded yyyyMMdd keeps string order equal to date order, so the start and
				// end comparisons below keep rows whose range covers today.
				String date = sdf.format(new Date());
				String uid = application.user.suid;
				QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
						.queryBuilder();
				Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
				where.and(where.eq("uid", uid), where.eq("status", 1),
						where.le("start", date), where.ge("end", date),
						where.in("period", period));
				repeatQuryBuilder.setWhere(where);
				// Grouping by task_id leaves one row per task even when it has rows for several
				// periods, so each Things is loaded once.
				repeatQuryBuilder.groupBy("task_id");
				List<ThingsRepeat> thingsRepeats = repeatQuryBuilder.query();
				thingsesAll = new ArrayList<Things>();
				for (ThingsRepeat repeat : thingsRepeats) {
					// This key has the same form that addThings and syncTreatments give a Things
					// id.
					Things ts = thingsDao.queryForId(uid + repeat.task_type
							+ repeat.task_id);
					if (ts != null) {
						thingsesAll.add(ts);
					}
				}
			} catch (Exception e) {
				// Any failure yields null rather than a partial list.
				e.getLocalizedMessage();
				thingsesAll = null;
			}
			return thingsesAll;
		}
		
		//查询所有的任务
		public static List<Things> queryAllThings(){

			// Returns every Things row with no uid filter, or null if the query throws.
			List<Things> things =null;
			try {
				
				 things = thingsDao.queryForAll();
				
			} catch (Exception e) {
				e.getLocalizedMessage();
			}

			return things; 
			
		}
		
		
		/**
		 * Collects today's remind tasks that ThingsCache does not already hold as type_id/type
		 * pairs and serialises them. Returns null when the query fails or no task is new; calling
		 * getInstance also ensures the DAOs are set.
		 */
		public static String toUploadJson(){
			List<Request_ThingsParam> jsons = new ArrayList<Request_ThingsParam>();
			List<Things> all = ThingsManager.getInstance().getRemindThings();
			if (all == null) {
				return null;
			}
			for (Things things :all) {
				if(!ThingsCache.getInstance().isThingsExisting(things)){
					
					Request_ThingsParam t = new Request_ThingsParam();
					t._id = things.type_id;
					t.type=things.type;
					jsons.add(t);
				}
				
			}
			if(jsons.size()>0){
				
				return JsonUtil.getInstance().toJson(jsons);
			}
			return null;
		}

	/**
	 * Matches the requested period plus repeatPeriod, then checks each repeat row's schedule flags
	 * against today. It loads the task once for each flag combination that matches.
	 */
	private List<Things> queryRepeatThings(int period) {
		List<Things> thingsesAll = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.ENGLISH);
			String date = sdf.format(new Date());
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					where.le("start", date), where.ge("end", date),
					where.in("period", period, repeatPeriod));
			repeatQuryBuilder.setWhere(where);
			repeatQuryBuilder.groupBy("task_id");
			List<ThingsRepeat> thingsRepeats = repeatQuryBuilder.query();
			thingsesAll = new ArrayList<Things>();
			for (ThingsRepeat repeat : thingsRepeats) {
				// The rule's start date is compared with today by weekday and by day of month, so
				// a weekly rule matches on the start's weekday and a monthly rule on the start's
				// day number.
				Calendar calendarTemp = Calendar.getInstance();
				// If start does not parse with AppConstants.DATE_FORMAT, the exception ends the
				// loop and the method returns null.
				calendarTemp.setTime(AppConstants.DATE_FORMAT.parse(repeat.start));
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				// Example: a start on a Monday with week 1 and is_repeat 1 is included every
				// Monday in range and skipped on a Tuesday.
				if (repeat.week == 1 && repeat.is_repeat == 1
						&& calendarTemp.get(Calendar.DAY_OF_WEEK) == now
								.get(Calendar.DAY_OF_WEEK)) {
					Things ts = thingsDao.queryForId(uid + repeat.task_type
							+ repeat.task_id);
					if (ts != null) {
						thingsesAll.add(ts);
					}

				}
				if (repeat.month == 1 && repeat.is_repeat == 1
						&& calendarTemp.get(Calendar.DAY_OF_MONTH) == now
								.get(Calendar.DAY_OF_MONTH)) {
					Things ts = thingsDao.queryForId(uid + repeat.task_type
							+ repeat.task_id);
					if (ts != null) {
						thingsesAll.add(ts);
					}

				}
				// With both flags 0 and is_repeat 1, the task is included on every day its range
				// covers.
				if (repeat.month == 0 && repeat.week == 0
						&& repeat.is_repeat == 1) {
					Things ts = thingsDao.queryForId(uid + repeat.task_type
							+ repeat.task_id);
					if (ts != null) {
						thingsesAll.add(ts);
					}
				}
				// Non-repeating rows are included whenever today lies between start and end, with
				// no day check.
				if (repeat.is_repeat == 0) {
					Things ts = thingsDao.queryForId(uid + repeat.task_type
							+ repeat.task_id);
					if (ts != null) {
						thingsesAll.add(ts);
					}
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			thingsesAll = null;
		}
		return thingsesAll;
	}

	// 查询今天有效、period不为9的任务
	public final List<Things> getRemindThings() {
		
		// The end date must be strictly after today, rows with period 9 are excluded, and the two
		// special type_ids are dropped afterwards. Returns an empty list when nothing matches and
		// null on any failure.
		List<Things> remindThings = null;
		String today = AppConstants.DATE_FORMAT.format(new Date());
		try {
			
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(
					where.eq("uid", uid),
					where.eq("status", 1),
					where.le("start", today),
					where.ne("period", 9),
					where.gt("end", today));

			repeatQuryBuilder.setWhere(where);
			repeatQuryBuilder.groupBy("task_id");
			List<ThingsRepeat> thingsRepeats = repeatQuryBuilder.query();
			List<Things> allThings = new ArrayList<Things>();
			for (ThingsRepeat repeat : thingsRepeats) {
				Things ts = thingsDao.queryForId(uid + repeat.task_type
						+ repeat.task_id);
				if (ts != null) {
					allThings.add(ts);
				}
			}
			remindThings = new ArrayList<Things>();
			if (allThings.size()>0) {
				for (Things things : allThings) {
							if (!TextUtils.equals(things.type_id,
									"5233d8fbc1e849147f000001") && !TextUtils.equals(things.type_id,
											"522ae55ec1e849ae06000001")) {
								remindThings.add(things);
					}

				}
			} 
		} catch (Exception e) {
			e.getLocalizedMessage();
			remindThings = null;
		}
		return remindThings;

	}

	public final List<TreatmentManagement> getTreatmentManagements() {
		
		// Takes the user's active period 9 rows with no date filter and pairs each with its
		// Things, copying display and schedule fields into a TreatmentManagement. Rows whose
		// Things is missing are skipped.
		List<TreatmentManagement> treatmentManagements = null;
		String today = AppConstants.DATE_FORMAT.format(new Date());
		try {
			
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.eq("uid", uid).and().eq("status", 1).and()
					.eq("period", 9);

			repeatQuryBuilder.setWhere(where);
			repeatQuryBuilder.groupBy("task_id");
			List<ThingsRepeat> thingsRepeats = repeatQuryBuilder.query();
			treatmentManagements = new ArrayList<TreatmentManagement>();
			for (ThingsRepeat repeat : thingsRepeats) {
				Things ts = thingsDao.queryForId(uid + repeat.task_type
						+ repeat.task_id);
				if (ts == null) {
					continue;
				}
				TreatmentManagement tm = new TreatmentManagement();
				tm.things=ts;
				tm.doTime = ts.doTime;
				tm.is_remind = ts.is_remind;
				tm.title = ts.title;
				tm.week = repeat.week;
				tm.month = repeat.month;
				tm.is_repeat = repeat.is_repeat;
				tm.start = repeat.start;
				treatmentManagements.add(tm);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			treatmentManagements = null;
		}
		return treatmentManagements;

	}
	
	public final List<String> getThingsTitles(){
		// Always returns a list, which is empty when getRemindThings fails or finds nothing.
		List<String> titles = new ArrayList<String>();
		List<Things> things = getRemindThings();
		if(things!=null&&things.size()>0){
			for (Things t : things ) {
				titles.add(t.title);
			}
		}
		return titles;
	}
	
	public final int countRemindThings(){
		// Counts remind tasks whose type_id differs from the first special value; the count is 0
		// when the query fails.
		int ret = 0;
		List<Things> things = getRemindThings();
		if(things!=null&&things.size()>0){
			for (Things o :things) {
				if(!o.type_id.equals("5233d8fbc1e849147f000001")){
					ret++;
				}
			}
		}
		return ret;
	}

	/**
	 * Cancels all reminders, closes the task's active repeat rows with today as end and
	 * delete_date and status 0, and turns off reminding on the Things. The finally block schedules
	 * reminders again whether or not the updates succeeded.
	 */
	public static void deleteThings(Context context, Things things) {
		try {
			AlarmScheduler.cancelAllReminders(context);
			String uid = application.user.suid;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.ENGLISH);
			String date = sdf.format(new Date());
			LogbookStore.getInstance().addRecord(
					3, date,
					things.title);
			UpdateBuilder<ThingsRepeat, Integer> updateBuilder = repeatDao
					.updateBuilder();
			// Rows are matched by task_id = type_id and task_type = type, the same mapping
			// addThings uses when it creates them.
			updateBuilder.where().eq("uid", uid).and()
					.eq("task_id", things.type_id).and()
					.eq("task_type", things.type).and().eq("status", 1);
			updateBuilder.updateColumnValue("end", date);
			updateBuilder.updateColumnValue("status", 0);
			updateBuilder.updateColumnValue("delete_date", date);
			// The flag keeps these rows in getChangedRepeatsJson output until clearLocalChanges
			// resets it.
			updateBuilder.updateColumnValue("has_local_change", 1);
			updateBuilder.update();
			things.is_remind = false;
			thingsDao.update(things);
		} catch (Exception e) {
			e.getLocalizedMessage();
		} finally {
			try {
				AlarmScheduler.scheduleRepeatingReminders(context,application);
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		}
	}

	public static void addThings(final ThingsExtend corething) {
		try {
			// Tasks with the first special type_id are always stored with reminders off.
			if (TextUtils.equals(corething.type_id,
					"5233d8fbc1e849147f000001")) {
				corething.is_remind = false;
			}
			String uid = application.user.suid;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.ENGLISH);
			String date = sdf.format(new Date());
			ThingsRepeat tp = new ThingsRepeat();
			tp.end = "20991231";// 结束时间
			tp.is_repeat = 0;// 是否重复
			tp.month = 0;// 是否按月重复
			tp.start = date;// 开始时间
			tp.week = 0;
			tp.status = 1;// 有效
			tp.uid = uid;
			tp.task_type = corething.type;// 任务类型
			tp.task_id = corething.type_id;// 对应的任务id
			tp.has_local_change = 1; // 新增和修改，均需标记
			String[] sps = corething.availablePeriods;
			if ("jiankangrenwu".equals(corething.type)) {
				// For jiankangrenwu with no periods given, the four periods "0" to "3" are used.
				// For any other type with no periods, nothing is written, not even the log record.
				if (sps == null || sps.length == 0) {
					sps = new String[4];
					for (int i = 0; i < 4; i++) {
						sps[i] = String.valueOf(i);
					}
				}
			}
			if (sps != null && sps.length > 0) {
				LogbookStore.getInstance().addRecord(
						1, date,
						corething.title);
				for (String s : sps) {
					// Empty entries are skipped. A non-numeric entry makes Integer.valueOf throw,
					// which ends the method before the Things is saved, while repeat rows already
					// created remain.
					if (TextUtils.isEmpty(s)) {
						continue;
					}
					tp.peroid = Integer.valueOf(s);
					repeatDao.create(tp);
				}
				// The id must be uid + type + type_id so the query methods can reach the task from
				// its repeat rows.
				corething.id = uid + corething.type + corething.type_id;
				corething.uid = uid;
				corething.status=1;
				// If either hour or minute is missing, both are reset to the default time, so
				// doTime, hour and minute stay consistent.
				if (!TextUtils.isEmpty(corething.hour)
						&& !TextUtils.isEmpty(corething.minute)) {
					corething.doTime = corething.hour + ":" + corething.minute;
				} else {
					corething.doTime = "20:30";
					corething.hour = "20";
					corething.minute = "30";
				}
				corething.has_local_change = 1; // 新增和修改，均需标记
				thingsDao.createOrUpdate(corething);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Works like the period query but for any date string, excludes customtask rows and has no
	 * groupBy. A task with rows for both period and repeatPeriod is therefore added once per row,
	 * and no weekday or month check is applied.
	 */
	public final List<Things> queryThingsForDate(int period, String date) {
		List<Things> thingsesAll = null;
		try {
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					where.le("start", date), where.ge("end", date),
					where.in("period", period, repeatPeriod),where.ne("task_type", "customtask"));
			repeatQuryBuilder.setWhere(where);
			List<ThingsRepeat> thingsRepeats = repeatQuryBuilder.query();
			thingsesAll = new ArrayList<Things>();
			for (ThingsRepeat repeat : thingsRepeats) {
				Things ts = thingsDao.queryForId(uid + repeat.task_type
						+ repeat.task_id);
				if (ts != null) {
					thingsesAll.add(ts);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			thingsesAll = null;
		}
		return thingsesAll;
	}

	public static List<ThingsRepeat> queryWeeklyRepeats(
			String date) {
		// Returns the user's active, repeating, weekly period 9 rows that started on or before
		// date and end strictly after it; returns null on failure.
		List<ThingsRepeat> thingsRepeats = null;
		try {
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					where.le("start", date), where.gt("end", date),
					where.in("period", 9), where.eq("is_repeat", 1),
					where.eq("week", 1));
			repeatQuryBuilder.setWhere(where);
			thingsRepeats = repeatQuryBuilder.query();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return thingsRepeats;
	}
	public static List<ThingsRepeat> queryCustomTaskRepeats(
			String date) {
		// Returns active non-repeating customtask rows in period 9 that end on or after date;
		// start is not checked.
		List<ThingsRepeat> thingsRepeats = null;
		try {
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					 where.ge("end", date),
					where.eq("period", 9),where.eq("is_repeat", 0),
					where.eq("task_type", "customtask"));
			repeatQuryBuilder.setWhere(where);
			thingsRepeats = repeatQuryBuilder.query();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return thingsRepeats;
	}

	public static List<ThingsRepeat> queryDailyRepeats(String date) {
		// Only end is compared with date here; start is not checked.
		List<ThingsRepeat> thingsRepeats = null;
		try {
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					where.gt("end", date), where.in("period", 9),
					where.eq("is_repeat", 1), where.eq("month", 0),
					where.eq("week", 0));
			repeatQuryBuilder.setWhere(where);
			thingsRepeats = repeatQuryBuilder.query();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return thingsRepeats;
	}

	public static List<ThingsRepeat> queryMonthlyRepeats(
			String date) {
		// Matches month 1 regardless of week; as in the daily query, start is not checked.
		List<ThingsRepeat> thingsRepeats = null;
		try {
			String uid = application.user.suid;
			QueryBuilder<ThingsRepeat, Integer> repeatQuryBuilder = repeatDao
					.queryBuilder();
			Where<ThingsRepeat, Integer> where = repeatQuryBuilder.where();
			where.and(where.eq("uid", uid), where.eq("status", 1),
					where.gt("end", date), where.in("period", 9),
					where.eq("is_repeat", 1), where.eq("month", 1));
			repeatQuryBuilder.setWhere(where);
			thingsRepeats = repeatQuryBuilder.query();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return thingsRepeats;
	}

	static public void resetAllThings() {
		// Deactivates every non-customtask task of the user, then closes their active repeat rows
		// with today's date, flagging both for upload. If the Things update throws, the repeat
		// update never runs. A failure in the inner block leaves the Things update in place.
		try {
			// Uses preferences.getUid(), not user.suid as most methods here do.
			String uid = application.preferences.getUid();
			UpdateBuilder<Things, String> updateThingsBuilder = thingsDao
					.updateBuilder();
			updateThingsBuilder.where().eq("uid", uid).and()
					.ne("type", "customtask");
			updateThingsBuilder.updateColumnValue("status", 0);
			updateThingsBuilder.updateColumnValue("has_local_change", 1);
			updateThingsBuilder.update();
			try {
				String uid2 = application.preferences.getUid();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
						Locale.ENGLISH);
				String date = sdf.format(new Date());
				UpdateBuilder<ThingsRepeat, Integer> updateBuilder = repeatDao
						.updateBuilder();
				updateBuilder.where().eq("uid", uid2).and().ne("task_type", "customtask")
						.and().eq("status", 1);
				updateBuilder.updateColumnValue("end", date);
				updateBuilder.updateColumnValue("status", 0);
				updateBuilder.updateColumnValue("delete_date", date);
				updateBuilder.updateColumnValue("has_local_change", 1);
				updateBuilder.update();
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	// 将有效的用药方案写入任务和重复记录
	public static void syncTreatments() {
		
		// Turns each valid MyTreatment of the user into a Things plus one repeating ThingsRepeat
		// that starts today, both flagged for upload. The loop stops at the first failure, and
		// entries written before it stay.
		String today = AppConstants.DATE_FORMAT.format(new Date());
		String uid = application.preferences.getUid();
		try {
			QueryBuilder<MyTreatment, Integer> queryBuilder = application.dbHelper
					.getMyTreatmentDao().queryBuilder();
			Where<MyTreatment, Integer> where = queryBuilder.where();
			where.eq("isValid", 1).and().eq("uid", uid);
			List<MyTreatment> myTreatments = queryBuilder.query();
			for (MyTreatment au : myTreatments) {
				Things corething = new Things();
				corething.id = uid + au.methodType + au.methodID;
				corething.uid = uid;
				corething.star = au.methodScore;
				corething.type_id = au.methodID;
				corething.type = au.methodType;
				corething.title = au.methodName;
				// A missing time falls back to the default and silences notifications; the
				// MyTreatment is changed only in memory here, not saved.
				if(au.doTime==null){
					au.stopNotification=1;
					au.doTime="20:30";
				}
				corething.doTime= au.doTime;
				AlarmTime at = AlarmScheduler.parseAlarmTime(corething.doTime);
				corething.hour = String.valueOf(at.hour);
				corething.minute = String.valueOf(at.minute);
				corething.has_local_change = 1;
				// Only the treatment type reminds by default, and stopNotification 1 turns that
				// off below.
				if (au.methodType.equals("treatment")) {
					corething.status = 1;
					corething.is_remind = true;
					
				} else {
					corething.status = 1;
					corething.is_remind = false;
				}
				if(au.stopNotification==1){
					corething.is_remind = false;
				}
				thingsDao.createOrUpdate(corething);
				// week and month keep their field defaults, and peroid comes from
				// methodYMPeriodState.
				ThingsRepeat tp = new ThingsRepeat();
				tp.is_repeat = 1;
				tp.task_id = au.methodID;
				tp.peroid = au.methodYMPeriodState;
				tp.task_type = au.methodType;
				tp.start = today;
				tp.status = 1;
				tp.end = "20991231";
				tp.uid = uid;
				tp.has_local_change = 1;
				repeatDao.createOrUpdate(tp);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	public static String getUnrecordedTypeIdsJson() {
		try {
			// Lists type_ids of the user's tasks in the four named types whose getcountDate is not
			// today's date. Returns null when there are none or on failure.
			String date = AppConstants.DATE_FORMAT.format(new Date());
			QueryBuilder<Things, String> queryBuilder = thingsDao
					.queryBuilder();
			queryBuilder
					.where()
					.eq("uid", application.user.suid)
					.and()
					.in("type", "jiankangrenwu",
							"treatment",
							"pianfang",
							"yaoshan");
			List<Things> uthings = queryBuilder.query();
			if (uthings == null || uthings.size() <= 0) {
				return null;
			} else {
				List<String> ids = new ArrayList<String>();
				for (Things u : uthings) {
					if (!TextUtils.equals(date, u.getcountDate)) {
						ids.add(u.type_id);
					}
				}
				if (ids.size() > 0) {
					return JsonUtil.getInstance().toJson(ids);
				} else {
					return null;
				}
			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;
	}

	public static String getUnrecordedTypeMapJson() {
		try {
			// Selects the same rows as getUnrecordedTypeIdsJson but maps type_id to type; a
			// repeated type_id keeps the type of the last row seen.
			String date = AppConstants.DATE_FORMAT.format(new Date());
			QueryBuilder<Things, String> queryBuilder = thingsDao
					.queryBuilder();
			queryBuilder
					.where()
					.eq("uid", application.user.suid)
					.and()
					.in("type", "jiankangrenwu",
							"treatment",
							"pianfang",
							"yaoshan");
			List<Things> uthings = queryBuilder.query();

			if (uthings == null || uthings.size() <= 0) {
				return null;
			} else {
				Map<String, String> ids = new HashMap<String, String>();
				for (Things u : uthings) {
					if (!TextUtils.equals(date, u.getcountDate)) {
						ids.put(u.type_id, u.type);
					}
				}
				if (ids.size() > 0) {
					return JsonUtil.getInstance().toJson(ids);
				} else {
					return null;
				}
			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;

	}

	// 解析使用统计，并且更新useCount属性
	public static void applyUseStatistics(String json) {
		// For each statistics entry, sets useCount and stamps getcountDate with today. Those
		// stamped rows then drop out of the unrecorded lists above. A null root or empty data does
		// nothing, and one failed update stops the remaining entries.
		MethodStaticsRoot root = JsonUtil.getInstance().fromJson(json,
				MethodStaticsRoot.class);
		if (root != null) {
			List<MethodStatics> methodStatics = root.data;
			if (methodStatics != null && methodStatics.size() > 0) {
				try {
					for (MethodStatics m : methodStatics) {
						UpdateBuilder<Things, String> updateBuilder = thingsDao
								.updateBuilder();
						updateBuilder.where().eq("task_id", m.treatmentId);
						updateBuilder.updateColumnValue("useCount", m.count);
						updateBuilder.updateColumnValue("getcountDate",
								AppConstants.DATE_FORMAT.format(new Date()));
						updateBuilder.update();

					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
			}
		}
	}

	public static void recordThingsLog(String type_id, String type) {
		// The id combines user, day and type_id, so repeated calls on the same day update one row.
		// The date field is set only when the row is first created.
		String date = AppConstants.DATE_FORMAT.format(new Date());
		try {
			String bookId = application.user.suid + date + type_id;
			ThingsLogBook book = logBookDao.queryForId(bookId);
			if (book == null) {
				book = new ThingsLogBook();
				book.date = date;
				book.id = bookId;
			}
			book.has_local_change = 1;
			book.status = 1;
			book.type = type;
			book.type_id = type_id;
			book.uid = application.user.suid;
			logBookDao.createOrUpdate(book);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	public static String getChangedThingsJson() {
		// Returns an empty string, not null, when no row is flagged or the query fails.
		try {
			QueryBuilder<Things, String> queryBuilder = thingsDao
					.queryBuilder();
			queryBuilder.where().eq("uid", application.user.suid).and()
					.eq("has_local_change", 1);
			List<Things> things = queryBuilder.query();
			if (things != null && things.size() > 0) {
				return JsonUtil.getInstance().toJson(things);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return "";
	}

	public static String getChangedRepeatsJson() {
		// Follows the same contract as getChangedThingsJson, applied to repeat rows.
		try {
			QueryBuilder<ThingsRepeat, Integer> queryRepeatBuilder = repeatDao
					.queryBuilder();
			queryRepeatBuilder.where().eq("uid", application.user.suid).and()
					.eq("has_local_change", 1);
			List<ThingsRepeat> repeats = queryRepeatBuilder.query();
			if (repeats != null && repeats.size() > 0) {
				return JsonUtil.getInstance().toJson(repeats);
			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return "";

	}

	public static String getChangedLogBooksJson() {
		// Follows the same contract as getChangedThingsJson, applied to logbook rows.
		try {
			QueryBuilder<ThingsLogBook, String> queryBuilder = logBookDao
					.queryBuilder();
			queryBuilder.where().eq("uid", application.user.suid).and()
					.eq("has_local_change", 1);
			List<ThingsLogBook> books = queryBuilder.query();
			if (books != null && books.size() > 0) {

				return JsonUtil.getInstance().toJson(books);
			}
		} catch (Exception exception) {
			exception.getLocalizedMessage();
		}
		return "";
	}

	public static void clearLocalChanges(ThingsRoot root) {
		// Clears the upload flag on each row that root lists: Things by id, repeats by local_id
		// and logbooks by id. One try covers all three, so a failure skips the rest, and a null
		// root throws inside it and is swallowed too.
		try {
			List<Things> things = root.things;
			if (things != null && things.size() > 0) {
				for (Things t : things) {
					UpdateBuilder<Things, String> uut = thingsDao
							.updateBuilder();
					uut.where().eq("id", t.id);
					uut.updateColumnValue("has_local_change", 0);
					uut.update();
				}
			}
			List<ThingsRepeat> repeats = root.things_repeat;
			if (repeats != null && repeats.size() > 0) {
				for (ThingsRepeat tr : repeats) {
					UpdateBuilder<ThingsRepeat, Integer> uurp = repeatDao
							.updateBuilder();
					uurp.where().eq("local_id", tr.local_id);
					uurp.updateColumnValue("has_local_change", 0);
					uurp.update();
				}
			}
			List<ThingsLogBook> logbooks = root.things_logbook;
			if (logbooks != null && logbooks.size() > 0) {
				for (ThingsLogBook book : logbooks) {
					UpdateBuilder<ThingsLogBook, String> updateTlbBuilder = logBookDao
							.updateBuilder();
					updateTlbBuilder.where().eq("id", book.id);
					updateTlbBuilder.updateColumnValue("has_local_change", 0);
					updateTlbBuilder.update();
				}

			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

}
