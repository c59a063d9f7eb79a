/*
 * Serializable data holder for one exercise item. It groups the item's id, stem, options, answer,
 * analysis, prompt and standard text with the learner's own answer, a favorite flag and an answer
 * state. Each getter and setter reads or writes its field directly with no checks. The list
 * setters keep the caller's list instead of copying it, so later changes to that list show through
 * the getter. Task holds these objects in its item list.
 */
package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes Question objects serialized
	 * earlier unreadable.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Item type tags kept as plain lowercase strings. Each hollow tag is its base tag plus the
	 * suffix -hollow, except formation-hollow, which has no base tag here.
	 */
	public static final String SAQ = "saq";
	public static final String MCQ = "mcq";
	public static final String SAQ_HOLLOW = "saq-hollow";
	public static final String MCQ_HOLLOW = "mcq-hollow";
	public static final String FORMATION_HOLLOW = "formation-hollow";
	public static final String SEQUENCING = "sequencing";
	public static final String MM = "mm";
	public static final String MM_HOLLOW = "mm-hollow";
	public static final String WRITING = "writing";


	private String itemAnalysis;
	/**
	 * These fields are lists so that several stems, options or answers keep their order; every
	 * reference field stays null until its setter runs.
	 */
	private List<String> itemAnswer;
	private String itemId;
	private List<String> itemOption;
	private String itemPrompt;
	private String itemStandard;
	private List<String> itemStem;
	private List<String> userAnswer;
	private String method;
	private String subskill;
	private String taskId;

	/**
	 * This value is either 0 or 1. 1 indicates this question is marked as
	 * favorite.
	 * */
	private int favoriteType;

	private int answerState;

	/**
	 * Intended values for favoriteType; setFavoriteType accepts any int, so callers must keep it
	 * to 0 or 1.
	 */
	public static final int FAVORITE_OFF = 0;
	public static final int FAVORITE_ON = 1;

	public int getAnswerState() {
		return answerState;
	}

	public int getFavoriteType() {
		return favoriteType;
	}

	public String getItemAnalysis() {
		return itemAnalysis;
	}

	public List<String> getItemAnswer() {
		return itemAnswer;
	}

	public String getItemId() {
		return itemId;
	}

	public List<String> getItemOption() {
		return itemOption;
	}

	public String getItemPrompt() {
		return itemPrompt;
	}

	public String getItemStandard() {
		return itemStandard;
	}

	public List<String> getItemStem() {
		return itemStem;
	}

	public String getMethod() {
		return method;
	}

	public String getSubskill() {
		return subskill;
	}

	public String getTaskId() {
		return taskId;
	}

	public List<String> getUserAnswer() {
		return userAnswer;
	}

	public void setAnswerState(int answerState) {
		this.answerState = answerState;
	}

	public void setFavoriteType(int favoriteType) {
		this.favoriteType = favoriteType;
	}

	public void setItemAnalysis(String itemAnalysis) {
		this.itemAnalysis = itemAnalysis;
	}

	public void setItemAnswer(List<String> itemAnswer) {
		this.itemAnswer = itemAnswer;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemOption(List<String> itemOption) {
		this.itemOption = itemOption;
	}

	public void setItemPrompt(String itemPrompt) {
		this.itemPrompt = itemPrompt;
	}

	public void setItemStandard(String itemStandard) {
		this.itemStandard = itemStandard;
	}

	public void setItemStem(List<String> itemStem) {
		this.itemStem = itemStem;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSubskill(String subskill) {
		this.subskill = subskill;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setUserAnswer(List<String> userAnswer) {
		this.userAnswer = userAnswer;
	}
}
