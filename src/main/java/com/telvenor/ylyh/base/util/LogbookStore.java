package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.FeedData;
import com.telvenor.ylyh.base.model.CustomTaskFeed;
import com.telvenor.ylyh.base.model.FeedsDetailInfo;
import com.telvenor.ylyh.base.model.MethodFeed;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Date;

/**
 * The user's log of what she does with her methods and tasks, kept as feed rows (ZFEEDDATA,
 * read by FeedCache) that her partner sees: type "method" with detail_info.method, or
 * "custom_task" with detail_info.custom_task; the action is 1 for added, 3 for removed. New rows
 * carry has_local_change = 1 until FeedCache.markUploaded.
 */
public class LogbookStore {
	private static final String TAG = LogUtil.getTag(LogbookStore.class);
	/** The uid of a user who has not registered yet. */
	private static final String TRIAL_UID = "t1001";
	static LogbookStore instance;
	YlyhApplication application = YlyhApplication.getInstance();
	Dao<FeedData, Integer> feedDao;

	private LogbookStore() {
		try {
			feedDao = application.dbHelper.getFeedDataDao();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	public static synchronized LogbookStore getInstance() {
		if (instance == null) {
			instance = new LogbookStore();
		}
		return instance;
	}

	/**
	 * Logs an action (1 added, 3 removed) on the method titled title, on day date (yyyyMMdd).
	 */
	public void addRecord(int action, String date, String title) {
		FeedsDetailInfo info = new FeedsDetailInfo();
		info.method = new MethodFeed();
		info.method.action = String.valueOf(action);
		info.method.method_name = title;
		save("method", date, info);
	}

	/**
	 * Logs a custom task added on the day with key dayKey.
	 */
	public void addRecord(String dayKey, String title) {
		FeedsDetailInfo info = new FeedsDetailInfo();
		info.custom_task = new CustomTaskFeed();
		info.custom_task.action = "1";
		info.custom_task.custom_task_name = title;
		save("custom_task", dayKey, info);
	}

	/**
	 * Once a partner is linked, the whole log is marked to be sent again, so the partner sees it
	 * all.
	 */
	public void sync() {
		try {
			UpdateBuilder<FeedData, Integer> builder = feedDao.updateBuilder();
			builder.where().eq(FeedData.SUID, application.user.suid).and().in(FeedData.FEEDTYPE, "method", "custom_task");
			builder.updateColumnValue(FeedData.HASLOCALCHANGE, 1);
			builder.update();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * After the trial user got a real uid: the log kept under the trial uid becomes the current
	 * user's.
	 */
	public void reload() {
		try {
			UpdateBuilder<FeedData, Integer> builder = feedDao.updateBuilder();
			builder.where().eq(FeedData.SUID, TRIAL_UID);
			builder.updateColumnValue(FeedData.SUID, application.user.suid);
			builder.update();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	private void save(String type, String day, FeedsDetailInfo info) {
		try {
			Date now = new Date();
			FeedData feed = new FeedData();
			feed.suid = application.user.suid;
			feed.type = type;
			feed.info_time = day;
			feed.created_at = AppConstants.DATE_TIME_FORMAT.format(now);
			feed.action_time = now.getTime() / 1000;
			feed.detail_info = info;
			feed.has_local_change = 1;
			feedDao.create(feed);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}
}
