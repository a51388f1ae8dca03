package com.dornezo.typesCD;

/**
 * Gang chat line: a MessageTchatCd without the gang id.
 */
public class MessageGangTchatCd extends MessageTchatCd {

	public MessageGangTchatCd(String date, String pseudo, String message, String idPlayer, int id) {
		super(date, pseudo, message, idPlayer, null, id);
	}
}
