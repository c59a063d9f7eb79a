package com.minobex.uzlearning.bean;

import java.io.Serializable;

/**
 * Passed to MessageDetailActivity in an Intent, so it must stay Serializable.
 */
public class Message implements Serializable {
	/**
	 * A fixed value lets fields be added without breaking the deserialization of existing
	 * instances.
	 */
	public static final long serialVersionUID = 1L;

	private String msg_title;
	private String msg_content;

	public String getMsg_content() {
		return msg_content;
	}

	public String getMsg_title() {
		return msg_title;
	}
}
