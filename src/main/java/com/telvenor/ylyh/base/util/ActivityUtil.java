package com.telvenor.ylyh.base.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * The step header of the first-run test flow (layout intro_steps, included in the screens'
 * common header part): 1 menstrual-type test, 2 readiness test, 3 diagnosis, 4 plan. Entered
 * from the disease test, the flow starts at the readiness test, so it has three steps.
 */
public class ActivityUtil {

	private static final int[] STEP_IDS = {R.id.intro_step1, R.id.intro_step2, R.id.intro_step3,
			R.id.intro_step4};

	/**
	 * Marks the steps up to the current one.
	 *
	 * @param step the current step, counted in the flow that is shown
	 * @param fromDiseaseTest true for the three-step flow that starts at the readiness test
	 */
	public static void setupIntroHeader(Activity activity, int step, boolean fromDiseaseTest) {
		int current = fromDiseaseTest ? step + 1 : step;
		activity.findViewById(R.id.intro_step1).setVisibility(fromDiseaseTest ? View.GONE : View.VISIBLE);
		for (int i = 0; i < STEP_IDS.length; i++) {
			TextView view = (TextView) activity.findViewById(STEP_IDS[i]);
			view.setSelected(i + 1 <= current);
			view.setTextColor(activity.getResources().getColor(
					i + 1 == current ? R.color.intro_step_current : i + 1 < current
							? R.color.intro_step_done : R.color.intro_step_todo));
		}
	}
}
