/*
 * Merges user data received as JSON into the application's in-memory user and partner, its
 * database and its preferences. syncUserData keeps the local user when the server copy looks
 * incomplete, and does nothing when the copy has no suid. Otherwise it stores the copy's body and
 * test records, turns its menstrual test answers into at most three tags per cycle phase,
 * recomputes its period through PeriodCalculator, and makes it the new application.user.
 * syncPartner and syncPregnantDate update only the partner or the pregnancy date and report
 * whether anything changed. refreshPeriod recomputes the period from the user already held.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.UserLoad;
import com.telvenor.ylyh.base.model.YMPeriod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 本地数据与网络数据同步的工具方法
 * 
 */
public class UserSyncUtil {
	private static final String tag = LogUtil.getTag(UserSyncUtil.class);

	/**
	 * An empty JSON string returns at once. forceSave skips the validity check, so a server copy
	 * with an empty birthday or a zero cycle is still applied if it has a suid.
	 */
	public static void syncUserData(String userJson, YlyhApplication application,
			String password, String loginName, Context context, boolean forceSave) {
		if (TextUtils.isEmpty(userJson)) {
			return;
		}
		UserLoad userLoad = JsonUtil.getInstance().fromJson(userJson, UserLoad.class);
		if (!(forceSave) && (
                userLoad == null
				|| TextUtils.isEmpty(userLoad.birthday)
				|| TextUtils.equals(userLoad.birthday, "0000-00-00")
				|| (userLoad.ymCycle == 0))) {
			// Server data looks invalid, so the local copy is kept and flagged as changed; the
			// account's email and nickname are still the server's.
			LogUtil.e(tag, "普通用户账号有错误数据，保存本地的");
			application.user.hasLocalChange = 1;
			if (userLoad != null) {
				application.user.email = userLoad.email;
				application.user.nickname = userLoad.nickname;
			}
			application.saveUser();
		} else if (userLoad != null && !TextUtils.isEmpty(userLoad.suid)) {
			// A non-empty password or login name given by the caller replaces the server's value
			// after trimming.
			if(!TextUtils.isEmpty(password)) {
				userLoad.password =  password.trim();
			}
			if(!TextUtils.isEmpty(loginName)) {
				userLoad.loginname =  loginName.trim();
			}
			
			if (userLoad.ybtest != null) {

				try {
					// Height and weight are copied from the body test onto the user before that
					// record is stored.
					userLoad.height = userLoad.ybtest.height;
					userLoad.weight = userLoad.ybtest.weight;
					application.dbHelper.getUserYbTestDao().createOrUpdate(
							userLoad.ybtest);
				} catch (SQLException e) {
					LogUtil.e(tag, e.getLocalizedMessage());
				}

			}

			if (userLoad.ybinfo != null) {

				try {
					application.dbHelper.getUserYbInfoDao().createOrUpdate(
							userLoad.ybinfo);
					application.saveUser();
				} catch (SQLException e) {
					LogUtil.e(tag, e.getLocalizedMessage());
				}

			}

			// 同步月经小测试数据
			if (userLoad.test != null
					&& !TextUtils.isEmpty(userLoad.test.detail)) {
				userLoad.ymTestTime = userLoad.test.testtime;
				final String testAnswers = userLoad.ymTest = userLoad.test.detail;

				try {
					final MyTestRecord testRecord = new MyTestRecord();
					testRecord.detail = testAnswers;
					testRecord.uid = userLoad.suid;
					testRecord.testAnswer = testAnswers;
					testRecord.tizhiCode = userLoad.ymType;
					testRecord.tizhiName = TizhiNameUtil.getTizhiName(userLoad.ymType,context);
					testRecord.totalScore = userLoad.test.score;
					testRecord.testTime = userLoad.test.testtime;
					testRecord.has_local_change = 0;// 网络数据同步到本地的，设置为0
					application.dbHelper.getMyTestRecordDao()
					.createIfNotExists(testRecord);
				} catch (Exception e) {
					LogUtil.e(tag, e.getLocalizedMessage());
				}

				// The answers are read as id:value pairs. For example, '{"12":2,"30":1}' splits
				// into '"12":2' and '"30":1'. A pair without a colon is skipped. A non-numeric id
				// or value throws NumberFormatException out of the method before application.user
				// is replaced.
				String[] str = testAnswers.replace("{", "").replace("}", "")
						.split(",");



				ArrayList<String> mensesTags = new ArrayList<String>();
				ArrayList<String> afterMensesTags = new ArrayList<String>();
				ArrayList<String> ovulationTags = new ArrayList<String>();
				ArrayList<String> beforeMensesTags = new ArrayList<String>();
				ArrayList<Integer> seriousTagIds = new ArrayList<Integer>();

				for (String s : str) {
					String[] keyValues = s.split(":");
					if (keyValues.length < 2) {
						continue;
					}
					// Quotes and surrounding spaces are stripped from key and value, so '"12":2'
					// yields tag 12 with value 2.
					int tagId = Integer.valueOf(keyValues[0].replace("\"", "").trim());
					int tagValue = Integer.valueOf(keyValues[1].replace("\"", "").trim());
					// Every answered tag is offered to all four phase lists. Only its position in
					// each list depends on the phase's id list.
					if (tagValue > 0) {
						String tagName = application.tagNames
								.get(tagId);
						addTag(mensesTags, AppConstants.MENSES_TAG_IDS,
								tagId, tagName);
						addTag(afterMensesTags,
								AppConstants.AFTER_MENSES_TAG_IDS, tagId, tagName);
						addTag(ovulationTags,
								AppConstants.OVULATION_TAG_IDS, tagId, tagName);
						addTag(beforeMensesTags,
								AppConstants.BEFORE_MENSES_TAG_IDS, tagId, tagName);
					}

					// A value above 1 marks the tag as serious, so in the example tag 12 counts
					// and tag 30 does not.
					if (tagValue > 1) {
						seriousTagIds.add(tagId);
					}
				}
				// seriousTagIDs is replaced only when at least one serious tag exists; otherwise
				// the parsed value stays.
				if (seriousTagIds.size() > 0) {
					userLoad.seriousTagIDs = new int[seriousTagIds.size()];
					for (int i = 0, n = seriousTagIds.size(); i < n; i++) {
						userLoad.seriousTagIDs[i] = seriousTagIds.get(i);
					}
				}


				// Each phase keeps the first three names of its list, or null when the list is
				// empty.
				userLoad.periodTag0 = pickPeriodTags(mensesTags);
				userLoad.periodTag1 = pickPeriodTags(afterMensesTags);
				userLoad.periodTag2 = pickPeriodTags(ovulationTags);
				userLoad.periodTag3 = pickPeriodTags(beforeMensesTags);
			}

			// 同步体质测试数据
			if (userLoad.tizhitest != null) {
				if (!TextUtils.isEmpty(userLoad.tizhitest.tizhi)) {
					userLoad.zyTestTime = userLoad.tizhitest.testtime;
					userLoad.zyTizhiCode = userLoad.tizhitest.tizhi;
				}
			}

			// From here application.user is the server copy, so ymPeriod below comes from the
			// server object; the wish (isPregnant) is the device's own and is never uploaded.
			userLoad.isPregnant = application.preparePregnancyMode;
			application.user = userLoad;
			YMPeriod ym = application.user.ymPeriod;
			if (ym == null) {
				ym = new YMPeriod();
			}
			ym.lastYMStartDate = userLoad.lastYMDateStr;
			application.preferences.setLastPeriodDate(userLoad.lastYMDateStr);
			ym.periodDays = application.user.ymCycle;
			ym.mensesDays = application.user.mensesDays;
			ym.longPeriodDays = userLoad.longest;
			ym.shortPeriodDays = userLoad.shortest;
			// The period is recomputed from the cycle length, and the result is stored back on the
			// user.
			ym = PeriodCalculator.calculatePeriod(ym, ym.periodDays);
			application.user.ymPeriod = ym;

			if (application.user.currentMensesDays == 0
					&& !TextUtils.isEmpty(application.user.ymPeriod.lastYMEndDate)){
				// The +1 counts both the start day and the end day of the last period.
				int currentMensesDays = DateUtil.daysBetween(application.user.ymPeriod.lastYMEndDate,
						application.user.ymPeriod.lastYMStartDate, AppConstants.DATE_FORMAT) + 1;

				application.user.currentMensesDays = currentMensesDays;
			}

			application.saveUser();

			// 接入对方数据
			if (userLoad.partner == null) {
				// A server copy without a partner clears the in-memory partner and the stored
				// partner uid.
				application.partner = null;
				application.preferences.setPartnerUid("");
			} else {
				application.partner = userLoad.partner;
				application.preferences.setPartnerUid(application.partner.suid);
				application.savePartner();

				LogbookStore.getInstance().sync();
			}
		}
	}

	/**
	 * Returns at most the first three names, so four names give the first three and zero names
	 * give null.
	 */
	private static String[] pickPeriodTags(ArrayList<String> tags) {
		int n = Math.min(tags.size(), 3);
		if (n > 0) {
			return tags.subList(0, n).toArray(new String[n]);
		} else {
			return null;
		}
	}

	/**
	 * Adding stops once the list holds more than three names, so at most four are kept. Names
	 * whose id is in lackTags go to the front, with the latest such name first; others go to the
	 * end. For example, id 5 (not listed) followed by id 9 (listed) gives [name9, name5].
	 */
	private static void addTag(ArrayList<String> periodTags,
			List<Integer> lackTags, Integer tagId, String tagName) {
		if (periodTags.size() > 3) {
			return;
		}
		if (lackTags.contains(tagId)) {
			periodTags.add(0, tagName);
		} else {
			periodTags.add(tagName);
		}
	}

	/**
	 * 同步partner内容
	 * @param userJson
	 * @return 返回是否同步了数据
	 */
	public static boolean syncPartner(String userJson) {
		// The partner is replaced, and true is returned, when there is no local partner, when only
		// the server's avatar is set, when the avatars differ, or when the nicknames differ.
		// Unparseable JSON, or a server copy without a partner, returns false and keeps the local
		// partner.
		UserLoad userLoad = JsonUtil.getInstance().fromJson(userJson, UserLoad.class);
		if (userLoad!=null){
			YlyhApplication application = YlyhApplication.getInstance();
			 if (application.partner==null && userLoad.partner!=null){
				setPartner(application, userLoad.partner);
				 return true;
			 }else if (application.partner!=null && TextUtils.isEmpty(application.partner.avatar) &&
					 userLoad.partner!=null && !TextUtils.isEmpty(userLoad.partner.avatar)){
				setPartner(application, userLoad.partner);
				return true;
			 }else if (application.partner!=null && !TextUtils.isEmpty( application.partner.avatar) &&
					 userLoad.partner!=null && !TextUtils.equals( userLoad.partner.avatar , application.partner.avatar)){
				setPartner(application, userLoad.partner);
				return true;
			 }else if (application.partner!=null && userLoad.partner!=null &&
					 !TextUtils.equals( userLoad.partner.nickname, application.partner.nickname)){
				 setPartner(application, userLoad.partner);
				 return true;
			 }
		}
		return false;
	}

	/**
	 * Recomputes the period from the held user's last start date, cycle and menses length. The
	 * longest and shortest cycle values stay as the existing ymPeriod holds them.
	 */
	public static YMPeriod refreshPeriod(){
		YlyhApplication application = YlyhApplication.getInstance();
		YMPeriod ym = application.user.ymPeriod;
		if (ym == null) {
			ym = new YMPeriod();
		}
		ym.lastYMStartDate = application.user.lastYMDateStr;
		ym.periodDays = application.user.ymCycle;
		ym.mensesDays = application.user.mensesDays;
		ym = PeriodCalculator.calculatePeriod(ym, ym.periodDays);
		application.user.ymPeriod = ym;
		application.saveUser();
		return ym;
	}

	/**
	 * 同步备孕讯息。如同步了返回true
	 */
	public static boolean syncPregnantDate(String userJson){
		boolean wasSync = false;
		YlyhApplication application = YlyhApplication.getInstance();
		UserLoad newUserLoad = JsonUtil.getInstance().fromJson(userJson, UserLoad.class);
		// TextUtils.equals treats two nulls as equal, so a change from null to a date, or from a
		// date to null, counts as a change. The user is then flagged as changed locally and saved.
		if(!TextUtils.equals(application.user.pregnantedDate, newUserLoad.pregnantedDate)){
			application.user.pregnantedDate = newUserLoad.pregnantedDate;
			application.user.hasLocalChange=1;
			application.saveUser();
			wasSync = true;
		}
		return wasSync;
	}

	/**
	 * Shared path for syncPartner: sets the partner in memory, stores its uid in preferences and
	 * saves it.
	 */
	private static void setPartner(YlyhApplication application, User user){
		application.partner = user;
		application.preferences.setPartnerUid(user.suid);
		application.savePartner();
	}

}
