package com.dornezo.typesCD;

/**
 * A mission as the server describes it. Chained missions (isChain 1) run step after step.
 */
public class MissionCd {

	/**
	 * Values of type, in the order of enums.MissionType (0 is none).
	 */
	public static final int MissionTypeBusiness = 1;
	public static final int MissionTypeViolence = 2;
	public static final int MissionTypeRespect = 3;
	public static final int MissionTypeDiplomacy = 4;

	private int id;
	private int type;
	private int step;
	private int isChain;
	private String description;

	public MissionCd(int id, int type, int step, int isChain, String description) {
		this.id = id;
		this.type = type;
		this.step = step;
		this.isChain = isChain;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStep() {
		return step;
	}

	public int getIsChain() {
		return isChain;
	}

	public String getDescription() {
		return description;
	}
}
