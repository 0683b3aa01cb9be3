/*
 * Immutable query parameters made by Builder, where only mid is required. Defaults are: no LIKE
 * text, sort type 0, descending, NTYPE.ALL, limit 0 and offset 0. build copies the builder's
 * current values, so one builder can produce several queries that differ by later setter calls.
 */
package com.zalrano.data.sql.expand;

import com.zalrano.data.sql.expand.FollowBean.NTYPE;

/**
 * Query of an expand table: owner mid, LIKE text, sort type (0 last modified, 1 tag, 2 id), order and account type.
 */
public class QueueArgument {

	private final String mid;
	private final String like;
	/**
	 * One of the codes 0, 1 or 2 listed above; other values are not checked here.
	 */
	private final byte sortType;
	private final boolean asc;
	private final NTYPE ntype;
	private final int limit;
	private final int offset;

	private QueueArgument(Builder builder) {
		mid = builder.mid;
		like = builder.like;
		sortType = builder.sortType;
		asc = builder.asc;
		ntype = builder.ntype;
		limit = builder.limit;
		offset = builder.offset;
	}

	public String getMid() {
		return mid;
	}

	public String getLike() {
		return like;
	}

	public byte getSortType() {
		return sortType;
	}

	public boolean isAsc() {
		return asc;
	}

	public NTYPE getNtype() {
		return ntype;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public static class Builder {
		private String mid;
		private String like;
		private byte sortType = 0;
		/**
		 * false means descending by default.
		 */
		private boolean asc = false;
		private NTYPE ntype = NTYPE.ALL;
		private int limit = 0;
		private int offset = 0;

		public Builder(String mid) {
			this.mid = mid;
		}

		public Builder setLike(String like) {
			this.like = like;
			return this;
		}

		public Builder setSortType(byte sortType) {
			this.sortType = sortType;
			return this;
		}

		public Builder setAsc(boolean asc) {
			this.asc = asc;
			return this;
		}

		public Builder setNtype(NTYPE ntype) {
			this.ntype = ntype;
			return this;
		}

		public Builder setLimit(int limit) {
			this.limit = limit;
			return this;
		}

		public Builder setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		/**
		 * Each call returns a new object that later builder changes do not affect.
		 */
		public QueueArgument build() {
			return new QueueArgument(this);
		}
	}
}
