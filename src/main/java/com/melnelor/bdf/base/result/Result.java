/*
 * Wraps a status, a data payload and a message returned by the controller layer, and serializes
 * itself with json-lib.
 */
package com.melnelor.bdf.base.result;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * 控制层返回结果：状态、数据和消息
 */
public class Result {

	private String status;
	private Object data;
	private String message;

	public Result() {
	}

	public Result(String status) {
		this.status = status;
	}

	public Result(String status, Object data) {
		this.status = status;
		this.data = data;
	}

	public Result(String status, Object data, String message) {
		this.status = status;
		this.data = data;
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * json-lib reads the getters, so the JSON has the keys status, data and message.
	 */
	public String toJson() {
		return JSONObject.fromObject(this).toString();
	}

	/**
	 * Lets the caller choose how cycles in the data graph are handled, for example
	 * CycleDetectionStrategy.LENIENT when entities refer back to each other.
	 */
	public String toJson(CycleDetectionStrategy cycleDetectionStrategy) {
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(cycleDetectionStrategy);
		return JSONObject.fromObject(this, config).toString();
	}
}
