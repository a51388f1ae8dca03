/*
 * Five plain mission-type constants, MissionTypeNone being the first ordinal.
 */
package com.dornezo.enums;

public enum MissionType {
	  MissionTypeNone,
	  MissionTypeBusiness,
	  MissionTypeViolence,
	  MissionTypeRespect,
	  MissionTypeDiplomacy
}
