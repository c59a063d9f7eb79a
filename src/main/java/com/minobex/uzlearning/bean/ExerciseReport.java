package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Put in an Intent, so it and ResultsBean must stay Serializable.
 */
public class ExerciseReport implements Serializable {
	public static final long serialVersionUID = 1L;

	private String exerciseName;
	private List<ResultsBean> results;

	public String getExerciseName() {
		return exerciseName;
	}

	public List<ResultsBean> getResults() {
		return results;
	}

	/**
	 * One score per blank. The report compares userScore and fullScore elements by value.
	 */
	public static class ResultsBean implements Serializable {
		public static final long serialVersionUID = 1L;

		private String itemId;
		/**
		 * Has one element per blank, like fullScore. Compare elements with equals: == on Integer
		 * only matches cached small values.
		 */
		private List<Integer> userScore;
		private List<Integer> fullScore;

		public List<Integer> getFullScore() {
			return fullScore;
		}

		public String getItemId() {
			return itemId;
		}

		public List<Integer> getUserScore() {
			return userScore;
		}
	}
}
