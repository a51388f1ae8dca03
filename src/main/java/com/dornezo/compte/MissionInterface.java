package com.dornezo.compte;

import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.ProgressionCd;

/**
 * Callbacks for the outcomes of mission requests to the server, each carrying the mission
 * concerned. Only onCollectedRewards carries more: a string array, battleMissionXpEarned, a flag,
 * an hour count and a ProgressionCd.
 */
public interface MissionInterface {

	/**
	 * Méthode appelée lors d'un retour d'un serveur avec la confirmation de la lancement de la mission
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onStartMission(ActionMissionCd actionMissionCd);
	
	/**
	 * Appelée lorsqu'une mission est en cours et que l'utilisateur tente de relancer une nouvelle mission
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onMissionAlreadyRunning(ActionMissionCd actionMissionCd);
	
	/**
	 * Appelée lorsqu'une mission se termine avec succès
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onCollectedRewards(ActionMissionCd actionMissionCd, String[] array, int battleMissionXpEarned, boolean b, int hours, ProgressionCd progressionCd);
	
	/**
	 * Appelée lorsqu'une mission se termine avec succès mais que la récompense a déjà été récupérée
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onAlreadyCollectedRewards(ActionMissionCd actionMissionCd);
	
	/**
	 * Appelée lorsqu'une mission se termine avec succès mais que la récompense n'a pas encore été récupérée
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onNotCollectedRewards(ActionMissionCd actionMissionCd);
	
	/**
	 * Appelée lorsqu'une mission est accélérée
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onSpeedUpMission(ActionMissionCd actionMissionCd);

	/**
	 * Appelée lorsqu'une mission est en cours d'exécution
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onRunningMission(ActionMissionCd actionMissionCd);

	/**
	 * Appelée lorsqu'il est trop tôt pour cliquer sur le bouton de récupération (ne devrais pas arriver en utilisation normal)
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onTooSoonToStart(ActionMissionCd actionMissionCd);

	/**
	 * Appelée lors d'une erreur de traitement du serveur
	 * @param actionMissionCd Objet contenant les informations de la mission
	 */
	void onErrorMission(ActionMissionCd actionMissionCd);


}
