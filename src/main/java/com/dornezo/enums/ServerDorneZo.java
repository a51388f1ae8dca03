/*
 * Each constant pairs a server address with a label read through getters. The static getLibelle
 * scans values() in declaration order and returns the label of the first address match.
 */
package com.dornezo.enums;

public enum ServerDorneZo {
	DEFAULT("app3.server.example","203.0.113.3"), 
	PROD3("app3.server.example","203.0.113.3"),
	PROD1("app1.server.example","203.0.113.1"),
	PROD2("app2.server.example","203.0.113.2"),
	DEV("test.server.example","203.0.113.4"), 
	DEVELOPEMENT("dev.server.example","dev.server.example");
	
	private String adresse;
	private String libelle;
	
	private ServerDorneZo (String adresse,String Libelle)
	{
		this.adresse=adresse;
		this.libelle=Libelle;
	}
	
	public String getAdresse()
	{
		return adresse;
	}
	
	public String getLibelle()
	{

		return libelle;
	}
	
	/**
	 * Returns "" when no constant has this exact address; DEFAULT is checked before PROD3, which
	 * shares its address.
	 */
	public static String getLibelle(String adresse)
	{

		for (ServerDorneZo item : ServerDorneZo.values())
		{
			if(item.getAdresse().equals(adresse))return item.getLibelle();
		}
		return "";
	}

}
