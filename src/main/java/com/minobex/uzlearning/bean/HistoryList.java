/*
 * Row of the list that InfoApi.getHistoryList returns; the field names are the JSON keys, so
 * renaming one leaves it null.
 */
package com.minobex.uzlearning.bean;

public class HistoryList {

	private String exercise_id;
	private String exercise_name;
	private String recommend_date;
	private String skill;

	public String getExercise_id() {
		return exercise_id;
	}

	public String getExercise_name() {
		return exercise_name;
	}

	public String getRecommend_date() {
		return recommend_date;
	}

	public String getSkill() {
		return skill;
	}
}
