/*
 * Holds SDK settings collected through a fluent Builder. Each setter logs the new value through
 * LogUtil, stores it, and returns the builder. build() wraps that same builder, so the
 * configuration's getters read the builder's fields directly. Two nested exception types, one
 * checked and one unchecked, are declared alongside.
 */
package com.tornerel.ads.core.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.utils.LogUtil;

@Deprecated
public final class TorneRelAdsConfiguration {

	/**
	 * The configuration keeps the builder itself, not copies of its values, so setters called on
	 * the builder after build() change what the getters return.
	 */
	private Builder builder;

	/**
	 * Static factory named like the nested class; it returns a builder whose appId and testServer
	 * start as empty strings rather than null.
	 */
	public static Builder Builder() {
		return new Builder();
	}

	private TorneRelAdsConfiguration(Builder builder) {
		this.builder = builder;
	}

	public String getAppId() {
		return builder.appId;
	}

	public boolean isLogEnable() {
		return builder.logEnable;
	}

	public boolean isTestMode() {
		return builder.testMode;
	}

	public String getTestServer() {
		return builder.testServer;
	}

	/**
	 * Null unless setSegment was called on the builder.
	 */
	@Nullable
	public Segment getSegment() {
		return builder.segment;
	}

	@Deprecated
	public static class Builder {
		private String appId;
		private boolean logEnable;
		private boolean testMode;
		private String testServer;
		private Segment segment;

		public Builder() {
			appId = "";
			testServer = "";
		}

		/**
		 * Unlike the no-argument constructor, this one leaves appId and testServer null, and the
		 * context is not stored.
		 */
		public Builder(Context context) {
		}

		public Builder appId(@NonNull String appId) {
			LogUtil.d(
					"TorneRelAdsConfiguration",
					"setAppId: " + appId);
			this.appId = appId;
			return this;
		}

		@Deprecated
		public Builder debug(boolean debug) {
			return this;
		}

		public Builder setLogEnable(boolean logEnable) {
			LogUtil.d(
					"TorneRelAdsConfiguration",
					"setLogEnable: " + logEnable);
			this.logEnable = logEnable;
			return this;
		}

		public Builder setTestMode(boolean testMode) {
			LogUtil.d(
					"TorneRelAdsConfiguration",
					"setTestMode: " + testMode);
			this.testMode = testMode;
			return this;
		}

		public Builder setTestServer(@NonNull String testServer) {
			LogUtil.d(
					"TorneRelAdsConfiguration",
					"setTestServer: " + testServer);
			this.testServer = testServer;
			return this;
		}

		public Builder setSegment(@NonNull Segment segment) {
			LogUtil.d(
					"TorneRelAdsConfiguration",
					"setSegment: " + segment);
			this.segment = segment;
			return this;
		}

		public TorneRelAdsConfiguration build() {
			return new TorneRelAdsConfiguration(this);
		}
	}

	public static class TorneRelAdsException extends Exception {
		private static final long serialVersionUID = -996812356902545308L;

		public TorneRelAdsException() {
		}

		public TorneRelAdsException(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class TorneRelAdsRuntimeException extends RuntimeException {
		private static final long serialVersionUID = -996812356902545307L;

		public TorneRelAdsRuntimeException() {
		}

		public TorneRelAdsRuntimeException(String message) {
			super(message);
		}
	}
}
