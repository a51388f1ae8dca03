/*
 * Mutable record of one area's ids, flags, defense and income, held in public fields.
 */
package com.dornezo.model;

public class UpdatableArea {

	/**
	 * The arguments take income before defense, with the gang id last.
	 */
	public UpdatableArea(int id_area, Boolean is_piable, Boolean is_qg,
			int income, int defense, int id_gang) {
		super();
		this.id_area = id_area;
		this.id_gang = id_gang;
		this.is_piable = is_piable;
		this.is_QG = is_qg;
		this.defense = defense;
		this.income = income;
	}
	public int id_area;
	public int id_gang;
	public Boolean is_piable;
	public Boolean is_QG;
	public int defense;
	public int income;
	
}
