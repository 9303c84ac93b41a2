/*
 * Response model for a message list, whose fields are filled from the JSON keys named in each
 * JsonField annotation. Each list item is a nested Message2 carrying its id, type, title, creation
 * value and red-dot flag.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList extends BaseResponse {
	@SerializeOption
	@JsonField(value = "flush")
	private int flush;
	@SerializeOption
	@JsonField(value = "items")
	private ArrayList<Message2> items;

	public MessageList() {
	}

	public int getFlush() {
		return flush;
	}

	public ArrayList<Message2> getItems() {
		return items;
	}

	public void setFlush(int flush) {
		this.flush = flush;
	}

	public void setItems(ArrayList<Message2> items) {
		this.items = items;
	}

	/**
	 * One entry of items; each field is read from the snake_case key in its annotation, such as
	 * show_redot into redot.
	 */
	public static class Message2 implements Serializable {
		@SerializeOption
		@JsonField(value = "created_at")
		private long createdTime;
		@SerializeOption
		@JsonField(value = "id")
		private int id;
		@SerializeOption
		@JsonField(value = "msg_type")
		private int msgType;
		@SerializeOption
		@JsonField(value = "show_redot")
		private int redot;
		@SerializeOption
		@JsonField(value = "title")
		private String title;

		public Message2() {
		}

		public long getCreatedTime() {
			return createdTime;
		}

		public int getId() {
			return id;
		}

		public int getMsgType() {
			return msgType;
		}

		public int getRedot() {
			return redot;
		}

		public String getTitle() {
			return title;
		}

		public void setCreatedTime(long createdTime) {
			this.createdTime = createdTime;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public void setRedot(int redot) {
			this.redot = redot;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
