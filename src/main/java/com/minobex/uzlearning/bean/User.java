package com.minobex.uzlearning.bean;

import java.io.Serializable;

/**
 * Cached by CacheHelper under "user_", so it must stay Serializable. password holds the encrypted
 * password, which the token is built from.
 */
public class User implements Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * Renaming a field breaks Gson's mapping and the reading of cached Users.
	 */
	private String user_id;
	private String nickname;
	private String avatar;
	private String password;

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Set this to the new encrypted password after resetPassword, because the token is built from
	 * it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
