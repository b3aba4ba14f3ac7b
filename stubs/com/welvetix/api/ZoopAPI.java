// Stand-in for the card-terminal SDK's ZoopAPI, not the SDK: keeps the application and the credentials the payment service is called with.
package com.welvetix.api;

import android.app.Application;
import android.content.Context;

public class ZoopAPI {
	private static final ZoopAPI instance = new ZoopAPI();

	private static Context applicationContext;

	private String marketplaceId;
	private String publishableKey;

	public static ZoopAPI getInstance() {
		return instance;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/** The seller id is accepted and not used by the stand-in. */
	public void initialize(Application application, String marketplaceId, String sellerId, String publishableKey) {
		applicationContext = application;
		this.marketplaceId = marketplaceId;
		this.publishableKey = publishableKey;
	}

	public String getMarketplaceId() {
		return marketplaceId;
	}

	public String getPublishableKey() {
		return publishableKey;
	}
}
