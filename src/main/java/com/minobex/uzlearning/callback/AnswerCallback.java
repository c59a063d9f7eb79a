package com.minobex.uzlearning.callback;

import java.util.List;

public interface AnswerCallback {
	/**
	 * One question's answer: the entry whose original id is itemId gets the list and status 1.
	 */
	void onAnswerSubmitted(List<String> answerList, String itemId);

	/**
	 * A group of entries' answers: each entry whose question id's first 36 characters are itemId
	 * gets the whole list, with status 0 where its own slot is blank and 1 otherwise.
	 */
	void onAnswersBatchUpdated(List<String> answerList, String itemId);

	/**
	 * The screen's mode: 0 recommended practice, 1 analysis, 2 wrong-answer book, 3 favourites,
	 * 4 history (read-only), 5 homework, 6 writing.
	 */
	int getExerciseType();
}
