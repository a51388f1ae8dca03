package com.dornezo.typesCD;

import java.util.Date;

/**
 * One line of a gang building's news feed. type is the server's word for the event ("attack",
 * "invest", ...), message is HTML.
 */
public class NewsFeedCd {

	private int id;
	private Date news_date;
	private String message;
	private String type;

	public NewsFeedCd(int id, Date news_date, String message, String type) {
		this.id = id;
		this.news_date = news_date;
		this.message = message;
		this.type = type;
	}

	public Date getNews_date() {
		return news_date;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}
}
