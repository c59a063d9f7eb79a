/*
 * Serializable record of a recommended exercise: id, name, skill, count, an int finish, a String
 * finish_flag, and the Tasks it contains, which in turn hold Question items. finish and
 * finish_flag are set and read separately, and nothing here keeps them consistent.
 */
package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

public class Recommend implements Serializable{
	public static final long serialVersionUID = 1L;

	private int count;
	private String exerciseId;
	private String exerciseName;
	private int finish;
	private String finish_flag;
	private String skill;
	/**
	 * Serializing this list works because Task and Question also implement Serializable.
	 */
	private List<Task> tasks;


	public int getCount() {
		return count;
	}

	public String getExerciseId() {
		return exerciseId;
	}

	public String getExerciseName() {
		return exerciseName;
	}

	public int getFinish() {
		return finish;
	}

	public String getFinish_flag() {
		return finish_flag;
	}

	public String getSkill() {
		return skill;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setExerciseId(String exerciseId) {
		this.exerciseId = exerciseId;
	}

	public void setExerciseName(String exerciseName) {
		this.exerciseName = exerciseName;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setFinish_flag(String finish_flag) {
		this.finish_flag = finish_flag;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}
}
