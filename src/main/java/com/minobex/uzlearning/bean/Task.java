/*
 * Serializable description of one task: id, name, skill, instruction, text content, media strings
 * and the Question items it contains. Recommend holds a list of these, forming a Recommend to Task
 * to Question tree. Each setter stores the given reference without copying, so a list passed to
 * setItemList is shared with the caller.
 */
package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable {
	public static final long serialVersionUID = 1l;

	private String instruction;
	private List<Question> itemList;
	private List<String> medias;

	private String skill;
	private String taskId;
	private String taskName;
	private String textContent;

	public String getInstruction() {
		return instruction;
	}

	public List<Question> getItemList() {
		return itemList;
	}

	public List<String> getMedias() {
		return medias;
	}

	public String getSkill() {
		return skill;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setItemList(List<Question> itemList) {
		this.itemList = itemList;
	}

	public void setMedias(List<String> medias) {
		this.medias = medias;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
}
