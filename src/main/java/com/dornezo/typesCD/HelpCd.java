/*
 * Holds one help entry: an int id, a content id kept as text, and title, body and tip texts. The
 * only constructor takes all five values, so there is no empty instance to fill later, and each
 * field has a plain getter and setter with no checks.
 */
package com.dornezo.typesCD;

public class HelpCd {

	private int help_ID;
	private String content_ID;
	private String title_text;
	private String content_text;
	private String protip_text;
	
	public HelpCd(int help_ID, String content_ID, String title_text, String content_text, String protip_text)
	{
		this.help_ID = help_ID;
		this.content_ID = content_ID;
		this.title_text = title_text;
		this.content_text = content_text;
		this.protip_text = protip_text;
	}
	
	public int get_help_ID() {
		return help_ID;
	}
	public void set_help_ID(int help_ID) {
		this.help_ID = help_ID;
	}
	public String get_content_ID() {
		return content_ID;
	}
	public void set_content_ID(String content_ID) {
		this.content_ID = content_ID;
	}
	public String get_title_text() {
		return title_text;
	}
	public void set_title_text(String title_text) {
		this.title_text = title_text;
	}
	public String get_content_text() {
		return content_text;
	}
	public void set_content_text(String content_text) {
		this.content_text = content_text;
	}
	public String get_protip_text() {
		return protip_text;
	}
	public void set_protip_text(String protip_text) {
		this.protip_text = protip_text;
	}
}
