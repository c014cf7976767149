package com.telvenor.ylyh.base.cache;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The user's own tasks. A custom task is a ZCUSTOMTASK row (title, description) plus, like any
 * other task, a Things row of type "customtask" and a ThingsRepeat row of period 9 (see
 * ThingsManager), both keyed by the task's local_id. New and changed rows keep
 * has_local_change = 1 until the server's reply to the upload is stored.
 */
public class CustomTaskManager {
    private static final String TAG = LogUtil.getTag(CustomTaskManager.class);
    static CustomTaskManager instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<CustomTask, Integer> customTaskDao;

    private CustomTaskManager() {
        try {
            customTaskDao = application.dbHelper.getCustomTaskDao();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized CustomTaskManager getInstance() {
        if (instance == null) {
            instance = new CustomTaskManager();
        }
        return instance;
    }

    /**
     * Stores a new task from the add screen: date is yyyyMMdd, hour and minute its time, repeat
     * one of the screen's texts "不重复" (once), "每天", "每周" or "每月".
     */
    public void addCustomTask(String title, String content, Boolean remind, String date, String hour, String minute,
                              String repeat) {
        addCustomTask(title, content, remind, date, hour, minute, repeat, null);
    }

    /** As above; end (yyyyMMdd) ends the repeat, null leaves it open. */
    public void addCustomTask(final String title, final String content, final Boolean remind, final String date,
                              final String hour, final String minute, final String repeat, final String end) {
        try {
            TransactionManager.callInTransaction(customTaskDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    String uid = application.user.suid;
                    String now = AppConstants.DATE_TIME_FORMAT.format(new Date());
                    CustomTask task = new CustomTask();
                    task.suid = uid;
                    task.title = title;
                    task.desc = content;
                    task.addtime = now;
                    task.updatetime = now;
                    task.has_local_change = 1;
                    customTaskDao.create(task);
                    task.local_id = task.generid;
                    customTaskDao.update(task);

                    String taskId = String.valueOf(task.local_id);
                    Things things = new Things();
                    things.id = uid + "customtask" + taskId;
                    things.uid = uid;
                    things.type = "customtask";
                    things.type_id = taskId;
                    things.title = title;
                    things.hour = hour;
                    things.minute = minute;
                    things.doTime = hour + ":" + minute;
                    things.is_remind = remind != null && remind;
                    things.status = 1;
                    things.has_local_change = 1;
                    application.dbHelper.getThingsDao().createOrUpdate(things);

                    ThingsRepeat tp = new ThingsRepeat();
                    tp.uid = uid;
                    tp.task_id = taskId;
                    tp.task_type = "customtask";
                    tp.peroid = 9;
                    tp.start = date;
                    tp.end = TextUtils.isEmpty(end) ? "20991231" : end;
                    tp.is_repeat = "不重复".equals(repeat) ? 0 : 1;
                    tp.week = "每周".equals(repeat) ? 1 : 0;
                    tp.month = "每月".equals(repeat) ? 1 : 0;
                    tp.status = 1;
                    tp.has_local_change = 1;
                    application.dbHelper.getThingsRepeatDao().create(tp);
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Changes the task of things (type "customtask") from the edit screen, with the values that
     * addCustomTask takes (a null end keeps the repeat's end): its row, its Things row and its
     * active repeat row are marked changed.
     */
    public void updateCustomTask(final Things things, final String title, final String content, final Boolean remind,
                                 final String date, final String hour, final String minute, final String repeat,
                                 final String end) {
        try {
            TransactionManager.callInTransaction(customTaskDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CustomTask task = customTaskDao.queryBuilder().where().eq(CustomTask.UID, things.uid).and()
                            .eq(CustomTask.LOCAL_ID, Integer.valueOf(things.type_id)).queryForFirst();
                    if (task != null) {
                        task.title = title;
                        task.desc = content;
                        task.updatetime = AppConstants.DATE_TIME_FORMAT.format(new Date());
                        task.has_local_change = 1;
                        customTaskDao.update(task);
                    }
                    things.title = title;
                    things.hour = hour;
                    things.minute = minute;
                    things.doTime = hour + ":" + minute;
                    things.is_remind = remind != null && remind;
                    things.has_local_change = 1;
                    application.dbHelper.getThingsDao().update(things);

                    UpdateBuilder<ThingsRepeat, Integer> updateBuilder = application.dbHelper.getThingsRepeatDao().updateBuilder();
                    updateBuilder.where().eq("uid", things.uid).and().eq("task_id", things.type_id).and()
                            .eq("task_type", things.type).and().eq("status", 1);
                    updateBuilder.updateColumnValue("start", date);
                    updateBuilder.updateColumnValue("is_repeat", "不重复".equals(repeat) ? 0 : 1);
                    updateBuilder.updateColumnValue("week", "每周".equals(repeat) ? 1 : 0);
                    updateBuilder.updateColumnValue("month", "每月".equals(repeat) ? 1 : 0);
                    if (!TextUtils.isEmpty(end)) {
                        updateBuilder.updateColumnValue("end", end);
                    }
                    updateBuilder.updateColumnValue("has_local_change", 1);
                    updateBuilder.update();
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The current user's tasks with local changes as JSON, or null when there are none.
     */
    public String getChangedTasksJson() {
        try {
            List<CustomTask> tasks = customTaskDao.queryBuilder().where().eq(CustomTask.UID, application.user.suid)
                    .and().eq(CustomTask.HAS_LOCAL_CHANGE, 1).query();
            if (tasks != null && tasks.size() > 0) {
                return JsonUtil.getInstance().toJson(tasks);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * Stores the server's tasks as synced: each replaces the local row with its local_id (or, for
     * a task made elsewhere, its server id), which keeps the local key. The reminders are then set
     * again, as the tasks may have changed.
     */
    public void saveCustomTasks(List<CustomTask> tasks, Context context) {
        if (tasks == null) {
            return;
        }
        for (CustomTask task : tasks) {
            try {
                if (TextUtils.isEmpty(task.suid)) {
                    task.suid = application.user.suid;
                }
                CustomTask local = null;
                if (task.local_id > 0) {
                    local = customTaskDao.queryBuilder().where().eq(CustomTask.UID, task.suid).and()
                            .eq(CustomTask.LOCAL_ID, task.local_id).queryForFirst();
                }
                if (local == null && task.id > 0) {
                    local = customTaskDao.queryBuilder().where().eq(CustomTask.UID, task.suid).and()
                            .eq(CustomTask.ID, task.id).queryForFirst();
                }
                task.has_local_change = 0;
                if (local != null) {
                    task.generid = local.generid;
                    customTaskDao.update(task);
                } else {
                    task.generid = 0;
                    customTaskDao.create(task);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getLocalizedMessage());
            }
        }
        if (context != null) {
            AlarmScheduler.rescheduleAlarms(context, application);
        }
    }
}
