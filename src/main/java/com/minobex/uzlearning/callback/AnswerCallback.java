package com.minobex.uzlearning.callback;

import java.util.List;

public interface AnswerCallback {
	/**
	 * Both outcomes receive the answer list and the id of its task.
	 */
	void onSubmitted(List<String> answerList, String taskId);

	void onFailed(List<String> answerList, String taskId);

	int getPendingCount();
}
