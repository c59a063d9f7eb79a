package com.minobex.uzlearning.bean;

/**
 * count and skill must keep these names: FavoriteListActivity reads them back from Gson's output by
 * these keys.
 */
public class FavoriteList {

	/**
	 * The count is held as text, so parse it before comparing or adding.
	 */
	private String count;
	private String skill;

	public String getCount() {
		return count;
	}

	public String getSkill() {
		return skill;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}
}
