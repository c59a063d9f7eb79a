/*
 * Read-only holder that Gson fills with three analysis texts; with no setters, only parsing sets
 * its fields.
 */
package com.minobex.uzlearning.bean;

public class AnalysisEntry {

	private String materialAnalysis;
	private String subjectAnalysis;
	private String learningAdvice;

	public String getLearningAdvice() {
		return learningAdvice;
	}

	public String getMaterialAnalysis() {
		return materialAnalysis;
	}

	public String getSubjectAnalysis() {
		return subjectAnalysis;
	}
}
