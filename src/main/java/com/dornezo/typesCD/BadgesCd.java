package com.dornezo.typesCD;

import android.util.Log;

import java.util.ArrayList;

/**
 * Class Badge
 *
 */
public class BadgesCd implements Comparable {

	/** Text title of the badge */
	private String title;
	/** Badge's icon */
	private int icone = 0;
	/** Badge's bonus value */
	private String bonus;
	/**
	 *  Badge's avancement of the user in this category
	 
	 */
	private int avancement;
	private final static String Tag="BadgesCd";
	/**
	 * Array type list of the levels of category
	 
	 */
	private ArrayList<Integer> levels;
	/**
	 * Array type list of the badges title
	 
	 */
	private ArrayList<String> names;
	/**
	 * Description of Badge
	 	 */
	private String description;
	/** Badge's id */
	private int id;
	/**
	 * -1 means not computed yet. Both values are cached on first use and never reset, so later
	 * changes to levels or avancement are not reflected.
	 */
	private int typeLevel = -1;
	private int incrementLevel = -1;
	/**
	 * Array list of Bonus Ingots for each levels
	 */
	private ArrayList<Integer> bonusIngots;

	/**
	 * Default Constructor
	 
	 */
	public BadgesCd() {

	}

	/**
	 * icone stays 0 and bonusIngots stays null with this constructor.
	 */
	public BadgesCd(String title, String description, String bonus,
			int avancement, ArrayList<Integer> levels, ArrayList<String> names, int id) {
		super();
		this.title = title;
		this.description = description;
		this.bonus = bonus;
		this.avancement = avancement;
		this.levels = levels;
		this.names = names;
		this.id = id;
	}

	public BadgesCd(String title, String description, String bonus,
			int avancement, ArrayList<Integer> levels, ArrayList<String> names, int id, ArrayList<Integer> bonusIngots) {
		super();
		this.title = title;
		this.description = description;
		this.bonus = bonus;
		this.avancement = avancement;
		this.levels = levels;
		this.names = names;
		this.id = id;
		this.setBonusIngots(bonusIngots);
	}

	/**
	 * Get the badge's bonus
	 * @return the bonus
	 */
	public String getBonus() {
		return bonus;
	}

	/**
	 * Counts the leading thresholds already reached, stopping at the first -1 or unreached one,
	 * capped at the last index. With levels [10, 50, 100], avancement 60 gives 2, and 150 gives 3,
	 * capped to 2. An empty list gives -1, which is not cached.
	 */
	public int getIncrementLevel() {
		if (incrementLevel == -1) {
			int inc = 0;
			final int avancement = this.getAvancement();
			for (int i = 0; i < this.getLevels().size(); i++) {
				if (this.getLevels().get(i) != -1
						&& avancement >= this.getLevels().get(i)) {
					inc++;
				} else {
					break;
				}
			}

			if (inc >= this.getLevels().size()) {
				inc = this.getLevels().size() - 1;
			}
			incrementLevel = inc;
		}
		return incrementLevel;
	}

	/**
	 * Get the badge's icon
	 * @return the icon
	 */
	public int getIcone() {
		return icone;
	}

	/**
	 * Get the badge's description
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Return true if one of this badge's levels is -1
	 */
	public boolean isOnelevel() {
		// typeLevel 1 means a -1 threshold was found, 2 means none.
		if (typeLevel == -1) {
			boolean palier1 = false;
			for (int i = 0; i < this.getLevels().size(); i++) {
				if (this.getLevels().get(i) == -1) {
					palier1 = true;
					break;
				}
			}
			if (palier1) {
				typeLevel = 1;
				return true;
			} else {
				typeLevel = 2;
				return false;
			}
		} else {
			return typeLevel == 1;
		}
	}

	/**
	 * Set the badge's description
	 * @param description the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set the badge's bonus
	 * @param bonus the bonus
	 */
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	/**
	 * Get the badge's title
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the badge's title
	 * @param title the title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the badge's icon
	 * @param icone the icon
	 */
	public void setIcone(int icone) {
		this.icone = icone;
	}

	/**
	 * Get the badge's avancement
	 * @return the avancement
	 */
	public int getAvancement() {
		return avancement;
	}

	/**
	 * Get the badge's level
	 * @return The array of levels
	 */
	public ArrayList<Integer> getLevels() {
		return levels;
	}

	/**
	 * Set the badge's avancement
	 * @param avancement 
	 */
	public void setAvancement(int avancement) {
		this.avancement = avancement;

	}

	/**
	 * Get the badge's names
	 * @return The array of names
	 */
	public ArrayList<String> getNames() {
		return names;
	}

	/**
	 * Set the levels
	 * @param levels the array of levels
	 */
	public void setLevels(ArrayList<Integer> levels) {
		this.levels = levels;
	}

	/**
	 * Set the names
	 	 * @param names the array of names
	 */
	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	/**
	 * Get the badge's id
	 
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the badge's id
	 
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Log the badge's content
	 * @return The default string of the object
	 */
	@Override
	public String toString() {
		// Calling toString writes eight verbose log lines; the returned text is Object's default.
		Log.v(Tag, "Icone "+icone);
		Log.v(Tag, "Id : "+id);
		Log.v(Tag, "Titre :"+title);
		Log.v(Tag, "Description :"+description);
		Log.v(Tag, "Bonus"+bonus);
		Log.v(Tag, "Avancement "+avancement);
		Log.v(Tag, "Niveaux :"+levels);
		Log.v(Tag, "Noms :"+names);
		return super.toString();
	}

	public boolean isMaximum() {
		int incr = this.getIncrementLevel();
		return incr >= 0 && incr == this.getLevels().size() - 1
				&& this.getLevels().get(incr) != -1
				&& this.getAvancement() >= this.getLevels().get(incr);
	}

	/**
	 * avancement over the threshold at the current level, e.g. 60 / 100 = 0.6. This is float
	 * division, so a 0 threshold yields infinity or NaN rather than an exception.
	 */
	public float getPercentTot() {
		return ((float) avancement) / ((float) levels.get(this.getIncrementLevel()));
	}

	/**
	 * Orders badges with a -1 threshold first, then maxed ones, then by higher level, then by
	 * higher percentage. Both percentages are computed up front, so an empty levels list throws
	 * even when an earlier branch would decide. Throws ClassCastException for other types.
	 */
	public int compareTo(Object o) {
		BadgesCd badge1 = (BadgesCd) o;

		final float percentTot = this.getPercentTot();
		final float percentTot1 = badge1.getPercentTot();

		if (this.isOnelevel() && (!badge1.isOnelevel())) {
			return -1;
		} else if (this.isOnelevel() && badge1.isOnelevel()) {
			return 0;
		} else if ((!this.isOnelevel()) && badge1.isOnelevel()) {
			return 1;
		} else if (badge1.isMaximum() && this.isMaximum()) {
			return 0;
		} else if (badge1.isMaximum() && (!this.isMaximum())) {
			return -1;
		} else if ((!badge1.isMaximum()) && this.isMaximum()) {
			return 1;
		} else if (this.getIncrementLevel() > badge1.getIncrementLevel()) {
			return -1;
		} else if (this.getIncrementLevel() < badge1.getIncrementLevel()) {
			return 1;
		} else {
			if (percentTot > percentTot1) {
				return -1;
			} else if (percentTot == percentTot1) {
				return 0;
			} else if (percentTot < percentTot1) {
				return 1;
			}
		}
		return 0;
	}

	public ArrayList<Integer> getBonusIngots() {
		return bonusIngots;
	}

	public void setBonusIngots(ArrayList<Integer> bonusIngots) {
		this.bonusIngots = bonusIngots;
	}
}
