/*
 * Serializable snapshot of a player's progression: points toward the next step, sublevel, level,
 * next-step points, power points, mafia points, an action reward string and a police badge flag.
 * All three constructors take the same six leading values; one also takes mafia points and another
 * the badge flag. Whatever a constructor does not receive keeps its default of -1 or false. After
 * construction only power points and the badge flag can change.
 */
package com.dornezo.typesCD;

import java.io.Serializable;

/**
 * Class representing progression of a player.
 */
public class ProgressionCd implements Serializable
{
	//region [Private variables]
	private static final long serialVersionUID = 6986940268501635484L;

    /**
     * The -1 defaults mean a value was not supplied, so a reader can tell it apart from a real 0.
     */
    private int             pointstonextstep      		= -1;
    private int				sublevel						= -1;
    private int				level							= -1;
    private int				pointsnextstep					= -1;
    private int				powerpoints						= -1;
	/**
	 * Only the constructor taking p_mafiapoints sets this; objects built by the other two
	 * constructors report -1.
	 */
	private int 			mafiapoints 					= -1;
    private String			actionReward					= null;
    private boolean			ispolicebadgeenabled            = false;
	//endregion [Private variables]

	//region [Constructor]
	public ProgressionCd(int p_pointstonextstep, int p_sublevel, int p_level, int p_pointsnextstep, int p_powerpoints, String p_actionReward)
	{
		pointstonextstep	= p_pointstonextstep ;
		sublevel			= p_sublevel		 ;
		level				= p_level			 ;
		pointsnextstep		= p_pointsnextstep	 ;
		powerpoints			= p_powerpoints		 ;
		actionReward		= p_actionReward	 ;
	}
	
	public boolean isIspolicebadgeenabled() {
		return ispolicebadgeenabled;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in ispolicebadgeenabled.
	 */
	public void setIspolicebadgeenabled(boolean isactiveactionreward) {
		this.ispolicebadgeenabled = isactiveactionreward;
	}
	
	public ProgressionCd(int p_pointstonextstep, int p_sublevel, int p_level, int p_pointsnextstep, int p_powerpoints, String p_actionReward, int p_mafiapoints)
	{
		pointstonextstep	= p_pointstonextstep ;
		sublevel			= p_sublevel		 ;
		level				= p_level			 ;
		pointsnextstep		= p_pointsnextstep	 ;
		powerpoints			= p_powerpoints		 ;
		mafiapoints			= p_mafiapoints		 ;
		actionReward		= p_actionReward	 ;
	}
	
	public ProgressionCd(int p_pointstonextstep, int p_sublevel, int p_level, int p_pointsnextstep, int p_powerpoints, String p_actionReward, boolean p_ispolicebadgeenabled)
	{
		pointstonextstep	= p_pointstonextstep ;
		sublevel			= p_sublevel		 ;
		level				= p_level			 ;
		pointsnextstep		= p_pointsnextstep	 ;
		powerpoints			= p_powerpoints		 ;
		actionReward		= p_actionReward	 ;
		ispolicebadgeenabled= p_ispolicebadgeenabled	 ;
	}
	//endregion [Constructor]

	//region [Getters and setters]
	public int 						getpointstonextstep() 											{ return pointstonextstep		; }
	public int 						getsublevel() 												{ return sublevel				; }
	public int 						getlevel() 													{ return level					; }
	public int 						getpointsnextstep() 										{ return pointsnextstep			; }
	public int 						getpowerpoints() 											{ return powerpoints			; }
	/**
	 * The only numeric field with a setter; every other progression value is fixed at
	 * construction.
	 */
	public void 					setpowerpoints(int p_powerpoints) 							{powerpoints = p_powerpoints	; }

	public int getMafiapoints() {
		return mafiapoints;
	}

	public String					getactionReward() 											{ return actionReward			; }
	//endregion [Getters and setters]
}
