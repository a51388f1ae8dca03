package com.dornezo;

/**
 * Lets a host, such as a tab, ask a fragment to reload its data.
 */
public interface IDorneZoFragment {
	/*
	 * Si cette méthode est implémenté elle sera déclancher, a programmer pour rafaicher les
	 * données dans les Fragment ( utiliser notamment avec les onglets )
	 */
	public void Refresh(); 
}
