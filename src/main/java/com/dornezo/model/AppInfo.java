/*
 * Holds app version information: the latest and latest compatible version numbers, a link, a state
 * string, unsupported OS versions and a minimum supported version. The one constructor sets all
 * six fields. Only the OS-version list and the minimum supported version have setters; the rest
 * can only be read.
 */
package com.dornezo.model;

public class AppInfo {
	
	
	/**
	 * These initial values never show through the getters, since the only constructor overwrites
	 * every field, with null too if null is passed.
	 */
	private Double lastVersion = 0.0;
	private Double lastCompatibleVersion = 0.0;
	private String link = "";
	private String inscrState;
	private String [] unsupportedOsVersion;
	
	private String minimumSupportedVersion = "";
	
	public String getMinimumSupportedVersion() {
		return minimumSupportedVersion;
	}

	public void setMinimumSupportedVersion(String minimumSupportedVersion) {
		this.minimumSupportedVersion = minimumSupportedVersion;
	}

	public String[] getUnsupportedOsVersion() {
		return unsupportedOsVersion;
	}

	public void setUnsupportedOsVersion(String[] unsupportedOsVersion) {
		this.unsupportedOsVersion = unsupportedOsVersion;
	}

	public AppInfo(Double lastVersion,
            Double lastCompatibleVersion,
            String link,
            String inscrState,
            String[] unsupportedOsVersion,
            String minimumSupportedVersion) {
	    super(); 
	    this.lastVersion = lastVersion;
	    this.lastCompatibleVersion = lastCompatibleVersion;
	    this.link = link;
	    this.inscrState = inscrState;
	    this.unsupportedOsVersion = unsupportedOsVersion;
	    this.minimumSupportedVersion = minimumSupportedVersion;
	}

		
	public Double getLastVersion() {
		return lastVersion;
	}


	public Double getLastCompatibleVersion() {
		return lastCompatibleVersion;
	}


	public String getLink() {
		return link;
	}


	public String getInscrState() {
		return inscrState;
	}	

}
