/*
 * Serializable pairing of a task id with a list of ItemsBean entries, each holding an item id and
 * its stem lines. ItemsBean is a static nested class that also implements Serializable, which Java
 * serialization of the items list requires.
 */
package com.minobex.uzlearning.bean;

import java.io.Serializable;
import java.util.List;

public class Sheet implements Serializable {
	public static final long serialVersionUID = 1L;

	private List<ItemsBean> items;
	private String taskId;

	public List<ItemsBean> getItems() {
		return items;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public static class ItemsBean implements Serializable {
		public static final long serialVersionUID = 1L;

		private String item_id;
		private List<String> item_stem;

		public String getItem_id() {
			return item_id;
		}

		public List<String> getItem_stem() {
			return item_stem;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

		public void setItem_stem(List<String> item_stem) {
			this.item_stem = item_stem;
		}
	}
}
