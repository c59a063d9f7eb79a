package com.minobex.uzlearning.util;

import android.graphics.Color;
import android.widget.TextView;

import com.minobex.uzlearning.R;

public class AnswerStyle {

	/**
	 * Colours a question number or option letter by status: 0 unanswered or unchecked, 1 answered
	 * or checked, 3 right, 4 wrong.
	 */
	public static void setAnswerStyle(TextView view, int status) {
		int background;
		switch (status) {
			case 1:
				background = R.color.bg_primary;
				break;
			case 3:
				background = R.color.bg_answer_right;
				break;
			case 4:
				background = R.color.bg_answer_wrong;
				break;
			// Status 0, status 2 and any unknown value get the unanswered look.
			default:
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setTextColor(view.getResources().getColor(R.color.text_content));
				return;
		}
		view.setBackgroundColor(view.getResources().getColor(background));
		view.setTextColor(Color.WHITE);
	}

	/**
	 * Whole percent of part in total; 0 when total is 0.
	 */
	public static int percentOf(int part, int total) {
		// Integer division truncates, so 2 of 3 gives 66. part must stay below 21474837 so that
		// part * 100 fits in an int.
		return total == 0 ? 0 : part * 100 / total;
	}
}
