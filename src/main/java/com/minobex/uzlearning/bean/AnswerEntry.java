package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One blank of an exercise as answered on this device; built here, never parsed from a reply.
 * Cached with CacheHelper and put in Intents, so it must stay Serializable.
 */
public class AnswerEntry implements Serializable {
	/**
	 * Keep this at 1L. Changing it makes entries already cached unreadable.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * "<item_id>_<n>", n counting the blanks of the item.
	 */
	private String questionID;
	private String originalID;
	private String taskId;
	private int questionIndex;
	private int taskIndex;
	private String questionNo;
	/**
	 * 0 unanswered, 1 answered, 3 right, 4 wrong.
	 */
	private int answerStatus;
	private String method;
	/**
	 * Held by reference: the widgets change the list the getter returns.
	 */
	private List<String> userAnswer;

	public int getAnswerStatus() {
		return answerStatus;
	}

	public String getMethod() {
		return method;
	}

	public String getOriginalID() {
		return originalID;
	}

	public String getQuestionID() {
		return questionID;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public String getQuestionNo() {
		return questionNo;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getTaskIndex() {
		return taskIndex;
	}

	public List<String> getUserAnswer() {
		return userAnswer;
	}

	/**
	 * Use the codes listed on answerStatus. AnswerStyle shows any other value as unanswered.
	 */
	public void setAnswerStatus(int answerStatus) {
		this.answerStatus = answerStatus;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	/**
	 * Keep the "<item_id>_<n>" form described on the field.
	 */
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public void setQuestionNo(String questionNo) {
		this.questionNo = questionNo;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}

	public void setUserAnswer(List<String> userAnswer) {
		this.userAnswer = userAnswer;
	}
}
