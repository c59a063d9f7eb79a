/*
 * Serializable bundle of six int counters: correct, count and finish, plus their total
 * counterparts. Setters store values as given, with no check that a part stays at or below its
 * total. Any ratio a caller computes, such as correct over count, must guard against zero, since
 * int division by zero throws.
 */
package com.minobex.uzlearning.bean;

import java.io.Serializable;

public class RecommendStatic implements Serializable{
	public static final long serialVersionUID = 1l;
	private int correct;
	private int count;
	private int finish;
	private int total;
	private int totalCorrect;
	private int totalFinish;

	public int getCorrect() {
		return correct;
	}

	public int getCount() {
		return count;
	}

	public int getFinish() {
		return finish;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalCorrect() {
		return totalCorrect;
	}

	public int getTotalFinish() {
		return totalFinish;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotalCorrect(int totalCorrect) {
		this.totalCorrect = totalCorrect;
	}

	public void setTotalFinish(int totalFinish) {
		this.totalFinish = totalFinish;
	}
}
