/*
 * Serializable bundle of init options: orientation, a test flag and a location code whose default
 * comes from CommonLocation.
 */
package com.evvanor.common.model;

import java.io.Serializable;

public class QxInitParams  implements Serializable {
	private boolean testEnvironment;
	private boolean isLandScape;
	private int location;
	private boolean debug;

	/**
	 * Writes isTestDebug, not the debug field.
	 */
	@Deprecated
	public void setDebug(boolean debug) {
		isTestDebug = debug;
	}

	private boolean isTestDebug;
	private boolean isMMPay;
	private String launcherActivity;



	public boolean isTestEnvironment() {
		return testEnvironment;
	}

	@Deprecated
	public void setTestEnvironment(boolean testEnvironment) {
		this.testEnvironment = testEnvironment;
	}

	public boolean isLandScape() {
		return isLandScape;
	}

	public void setLandScape(boolean landScape) {
		isLandScape = landScape;
	}

	public int getLocation() {
		return location;
	}

	@Deprecated
	public void setLocation(int location) {
		this.location = location;
	}
	{
		location=CommonLocation.LOCATION_CENTER_HORIZONTAL_TOP;
	}

	/**
	 * Accepts and discards its argument, as does setProductName below.
	 */
	@Deprecated
	public void setRate(int rate) {
	}
	@Deprecated
	public void setProductName(String productName) {

	}
}
