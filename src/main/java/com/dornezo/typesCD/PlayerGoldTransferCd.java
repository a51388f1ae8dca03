/*
 * Record of one gold transfer holding the receiver and sender names, the date as a preformatted
 * string and the amount; values are set once in the constructor and read through getters only,
 * though same-package code can still reach the package-private fields.
 */
package com.dornezo.typesCD;

public class PlayerGoldTransferCd
{
    String reciever;
    String sender;
    String date;
    int value;

    public PlayerGoldTransferCd(String reciever, String sender, String date, int value) {
        this.reciever = reciever;
        this.sender = sender;
        this.date = date;
        this.value = value;
    }

    public String getReciever() {
        return reciever;
    }

    public String getSender() {
        return sender;
    }

    public String getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }
}
