package com.telvenor.ylyh.base.util;

import android.util.SparseArray;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.cache.QuestionCache;
import com.telvenor.ylyh.base.datamodel.MattersandtagReview;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.datamodel.YMQuestion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The kinds a user's reviews and targets are counted under, besides matters: the question tags of
 * the methods she finished, with their names, the names of target (matter) codes, and the user's
 * own symptoms.
 */
public class ReviewTypeRegistry {

	private static final String TAG = LogUtil.getTag(ReviewTypeRegistry.class);
	static ReviewTypeRegistry instance;
	YlyhApplication application = YlyhApplication.getInstance();

	public static synchronized ReviewTypeRegistry getInstance() {
		if (instance == null) {
			instance = new ReviewTypeRegistry();
		}
		return instance;
	}

	/** The question tags the user's review rows are kept under: the tags of the methods she finished. */
	public ArrayList<Integer> getReviewIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			for (MattersandtagReview review : application.dbHelper.getMattersAndTagReviewDao().queryBuilder().where()
					.eq("uid", application.user.suid).and().eq("type", "tag").and().eq("status", 1).query()) {
				ids.add(review.type_id);
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		return ids;
	}

	/** Tag id to the question's short name for getReviewIds, the name the review rows are stored under. */
	public SparseArray<String> getReviewNames() {
		SparseArray<String> names = new SparseArray<String>();
		int[] ids = DeviceUtil.toIntArray(getReviewIds());
		for (Map.Entry<Integer, YMQuestion> entry : QuestionCache.getInstance().getQuestionsByTags(ids).entrySet()) {
			names.put(entry.getKey(), entry.getValue().shortTag);
		}
		return names;
	}

	/** Target (matter) code to its name, for the known codes among the given ones. */
	public SparseArray<String> getTypeNames(List<Integer> codes) {
		SparseArray<String> names = new SparseArray<String>();
		Map<Integer, YBMatterMaster> matters = MatterCache.getInstance().getMattersByCode(DeviceUtil.toIntArray(codes));
		if (matters != null) {
			for (Map.Entry<Integer, YBMatterMaster> entry : matters.entrySet()) {
				names.put(entry.getKey(), entry.getValue().name);
			}
		}
		return names;
	}

	/** The ids of the user's own symptoms that are not deleted. */
	public ArrayList<Integer> getCustomSymptomIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			for (MySymptom symptom : application.dbHelper.getMySymptomDao().queryBuilder().where()
					.eq("uid", application.user.suid).and().eq("isdel", 0).query()) {
				ids.add(symptom.symptomId);
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		return ids;
	}
}
