package com.telvenor.ylyh.base.util;

import android.content.Context;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.YMResultBinary;
import com.telvenor.ylyh.base.model.YMResult;
import com.telvenor.ylyh.base.model.YMTestResult;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;

/**
 * The menstrual-type test: scoring the answers into a type code and a score, and the result texts
 * of each type (res/raw/ymresult.json, stored in ZYMRESULTBINARY).
 */
public class YMResultUtil {

	private static final String TAG = LogUtil.getTag(YMResultUtil.class);

	/** Type given when no type's questions were answered above 0. */
	static final String NO_TYPE = "Z";

	/** One entry of res/raw/ymresult.json: the question tags that point to a type, and its texts. */
	public static class ResultType {
		public int[] tags;
		public YMResult result;
	}

	/**
	 * Answers are tagID to value (-1 unanswered, 0 no, higher is stronger). Each type sums the
	 * values above 0 of its tags; the highest sum wins (the earlier type on a tie), none above 0
	 * gives Z. The score is 100 less all values above 0. Null without answers or type data.
	 */
	public YMTestResult analyse(Map<Integer, Integer> answers) {
		ResultType[] types = loadTypes(YlyhApplication.getInstance());
		if (answers == null || answers.isEmpty() || types == null) {
			return null;
		}
		YMTestResult testResult = new YMTestResult();
		testResult.tizhiCode = NO_TYPE;
		int best = 0;
		for (ResultType type : types) {
			int sum = 0;
			for (int tag : type.tags) {
				Integer value = answers.get(tag);
				if (value != null && value > 0) {
					sum += value;
				}
			}
			if (sum > best) {
				best = sum;
				testResult.tizhiCode = type.result.yimaCode;
			}
		}
		int total = 0;
		for (Integer value : answers.values()) {
			if (value != null && value > 0) {
				total += value;
			}
		}
		testResult.score = Math.max(0, 100 - total);
		return testResult;
	}

	/** The result texts of a type code, importing them first on a database that has none. */
	public static YMResult getResult(String code) {
		YlyhApplication app = YlyhApplication.getInstance();
		try {
			Dao<YMResultBinary, String> dao = app.dbHelper.getYMResultBinaryDao();
			if (dao.countOf() == 0) {
				importYMResultBinaries(app);
			}
			YMResultBinary binary = dao.queryForId(code);
			return binary != null ? binary.result : null;
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	/** Stores every type's result texts in ZYMRESULTBINARY, keyed by code. */
	public static void importYMResultBinaries(Context context) {
		ResultType[] types = loadTypes(context);
		if (types == null) {
			return;
		}
		try {
			Dao<YMResultBinary, String> dao = YlyhApplication.getInstance().dbHelper
					.getYMResultBinaryDao();
			for (ResultType type : types) {
				YMResultBinary binary = new YMResultBinary();
				binary.yimaCode = type.result.yimaCode;
				binary.result = type.result;
				dao.createOrUpdate(binary);
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
	}

	private static ResultType[] loadTypes(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.ymresult);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return JsonUtil.getInstance().fromJson(out.toString("UTF-8"), ResultType[].class);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			return null;
		}
	}
}
