/*
 * Mutable holder for a parsed server response. A parser fills in code, message and the raw data or
 * list, then stores its typed output in result. Callers cast result to whatever type that parser
 * put there.
 */
package com.melvetix.model;

/**
 * 接口返回的公共结构：code, message, data(对象), list(数组), pagination, hasNew；
 * result为各解析器解析后的结果
 */
public class BaseModel {

	private int code;
	private String message;
	private Object data;// JSON对象
	private Object list;// JSON数组
	/**
	 * Set by the specific parser; for example, VersionParser stores a VersionModel here, and
	 * MyCollectionShops casts it to a list.
	 */
	private Object result;
	private Pagination pagination;
	/**
	 * Defaults to false. VersionParser converts data into a VersionModel only when this is true.
	 */
	private boolean hasNew;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getList() {
		return list;
	}

	public void setList(Object list) {
		this.list = list;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	/**
	 * 分页
	 */
	public static class Pagination {

		private boolean hasMore;

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
	}
}
