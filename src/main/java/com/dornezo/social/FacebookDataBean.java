package com.dornezo.social;

/**
 * A Facebook friend as the Graph API lists it: its Facebook id and name.
 */
public class FacebookDataBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
