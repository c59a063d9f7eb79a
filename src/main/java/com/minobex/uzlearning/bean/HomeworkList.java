/*
 * Row of the list that ExerciseApi.getHomeworkList returns. Gson fills the fields by their exact
 * names, and the setters let a row be built or changed on the device too.
 */
package com.minobex.uzlearning.bean;

/**
 * The underscored names are the keys HomeworkFragment reads back from Gson's output; keep them.
 * finish_flag "-1" means unread.
 */
public class HomeworkList {

	/**
	 * create_time, creator, exercise_paper_id and submit_time have setters but no getters, so they
	 * leave this class only through Gson's output.
	 */
	private String create_time;
	private String exercise_id;
	private String exercise_name;
	private String creator;
	private String begin_date;
	private String end_date;
	private String exercise_paper_id;
	private String submit_time;
	/**
	 * A string, so the unread case is a text comparison with "-1", not an int check.
	 */
	private String finish_flag;
	/**
	 * finish and total are plain ints: a missing key leaves them 0, not null, so a percentage from
	 * them must guard against a total of 0, as AnswerStyle.percentOf does (finish 3 and total 4
	 * give 75).
	 */
	private int finish;
	private int total;

	public String getBegin_date() {
		return begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getExercise_id() {
		return exercise_id;
	}

	public String getExercise_name() {
		return exercise_name;
	}

	public int getFinish() {
		return finish;
	}

	public String getFinish_flag() {
		return finish_flag;
	}

	public int getTotal() {
		return total;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setExercise_id(String exercise_id) {
		this.exercise_id = exercise_id;
	}

	public void setExercise_name(String exercise_name) {
		this.exercise_name = exercise_name;
	}

	public void setExercise_paper_id(String exercise_paper_id) {
		this.exercise_paper_id = exercise_paper_id;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setFinish_flag(String finish_flag) {
		this.finish_flag = finish_flag;
	}

	public void setSubmit_time(String submit_time) {
		this.submit_time = submit_time;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
