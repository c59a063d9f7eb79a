package com.minobex.uzlearning.bean;

/**
 * The envelope of every server reply. status 1 with msg "SUCCESS" is success; the callers also read
 * 0, -1, 888 (already submitted) and 999 (nothing to recommend).
 */
public class ResultInfo<T> {

	/**
	 * Success needs both status 1 and msg "SUCCESS"; either one alone is not success.
	 */
	private int status;
	private String msg;
	private T data;

	public T getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}
}
