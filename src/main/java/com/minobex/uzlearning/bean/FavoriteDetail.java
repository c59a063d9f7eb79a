package com.minobex.uzlearning.bean;

import java.util.List;

/**
 * One page of a wrong-answer or favourite list: the ids of its tasks and the first of them whole.
 * totalTask is a number sent as text.
 */
public class FavoriteDetail {

	private String totalTask;
	private List<String> taskIds;
	/**
	 * Only the first task arrives whole; the rest are known by id in taskIds.
	 */
	private Task task0;

	public Task getTask0() {
		return task0;
	}

	public List<String> getTaskIds() {
		return taskIds;
	}

	public String getTotalTask() {
		return totalTask;
	}
}
