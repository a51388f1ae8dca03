/*
 * Holds one notification: its id, text, type, date-time string, integer latitude and longitude,
 * state and player id, all given to the constructor. Only the text, type and state have setters.
 * The id, time, coordinates and player id cannot change after construction.
 */
package com.dornezo;

import com.dornezo.enums.EtatNotification;

public class MessageNotif {
    private int idMessageNotif;
    private String dateHeure;
    private String messageText;
    private String typeNotif;
    private int coordLat;
    private int coordLong;
    private EtatNotification etat;
    private int idPlayer;

    /**
     * The arguments come in a different order than the fields: text and type come before
     * dateHeure. Because all three are Strings, passing them in field order would silently swap
     * the values.
     */
    public MessageNotif(int idMessageNotif, String messageText, String typeNotif, String dateHeure, int lat, int longi, EtatNotification etat, int idPlayer) {
        this.idMessageNotif = idMessageNotif;
        this.messageText = messageText;
        this.typeNotif = typeNotif;
        this.dateHeure = dateHeure;
        this.coordLat = lat;
        this.coordLong = longi;
        this.etat = etat;
        this.idPlayer = idPlayer;
    }

    public int getIdMessageNotif() {
        return idMessageNotif;
    }

    public String getDateHeure() {
        return dateHeure;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getTypeNotif() {
        return typeNotif;
    }

    public void setTypeNotif(String typeNotif) {
        this.typeNotif = typeNotif;
    }

    public int getCoordLat() {
        return coordLat;
    }

    public int getCoordLong() {
        return coordLong;
    }

    public int getIdPlayer() {
        return idPlayer;
    }

    public EtatNotification getEtat() {
        return etat;
    }

    /**
     * The state is the only non-String field with a setter, so an existing notification can change
     * state without being rebuilt.
     */
    public void setEtat(EtatNotification etat) {
        this.etat = etat;
    }
}
