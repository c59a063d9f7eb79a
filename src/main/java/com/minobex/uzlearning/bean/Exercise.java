package com.minobex.uzlearning.bean;

import java.util.List;

/**
 * task is the one task sent whole; the other sheets carry only their task id and items.
 */
public class Exercise {

	private String exerciseId;
	private List<Sheet> sheets;
	/**
	 * This is the only task sent whole; fetch the others with getTask using their sheet's task id.
	 */
	private Task task;

	public String getExerciseId() {
		return exerciseId;
	}

	public List<Sheet> getSheets() {
		return sheets;
	}

	public Task getTask() {
		return task;
	}
}
