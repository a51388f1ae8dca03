package com.dornezo.compte;

import android.os.SystemClock;

import java.util.Random;

/**
 * A burst of particles thrown from one point, each living for a random time. The system is alive
 * while one of them is. The account screen keeps one burst per slot and starts a new one only
 * where the last has died.
 */
public class ParticlesSystem {

	private static final int DUREE_VIE_MIN = 500;
	private static final int DUREE_VIE_MAX = 1500;

	private final long fin;

	/**
	 * x and y are where the burst starts, in the parent view's pixels.
	 */
	public ParticlesSystem(int nbParticles, int x, int y) {
		Random random = new Random();
		long dureeVie = 0;
		for (int i = 0; i < nbParticles; i++)
			dureeVie = Math.max(dureeVie, DUREE_VIE_MIN + random.nextInt(DUREE_VIE_MAX - DUREE_VIE_MIN));
		fin = SystemClock.uptimeMillis() + dureeVie;
	}

	public boolean isAlive() {
		return SystemClock.uptimeMillis() < fin;
	}

	public boolean isDead() {
		return !isAlive();
	}
}
