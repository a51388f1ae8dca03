/*
 * Serializable value for one purchasable pack: id, value, type string, nblingots count and
 * description, all supplied by the single constructor and changeable afterwards through
 * lowercase-named accessors.
 */
package com.dornezo.typesCD;

import java.io.Serializable;

public class PackCd implements Serializable
{
	/**
	 * A fixed serialVersionUID lets serialized packs be read back after recompiling; changing it
	 * makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5712269136975285400L;

	private int		id					;
	private int		value				;
	private String	type				;
	private int 	nblingots			;
	private String	description			;

	public PackCd(int id, int value, String type, int nblingots, String description)
	{
		this.id = id;
		this.value = value;
		this.type = type;
		this.nblingots = nblingots;
		this.description = description;
	}

	public int getid()
	{
		return id;
	}
	public void setid(int id)
	{
		this.id = id;
	}

	public int getvalue()
	{
		return value;
	}
	public void setvalue(int value)
	{
		this.value = value;
	}

	public String gettype()
	{
		return type;
	}
	public void settype(String type)
	{
		this.type = type;
	}

	public int getnblingots()
	{
		return nblingots;
	}
	public void setnblingots(int nblingots)
	{
		this.nblingots = nblingots;
	}

	public String getdescription()
	{
		return description;
	}
	public void setdescription(String description)
	{
		this.description = description;
	}

}
