package com.norbemex.wisdom.teaching.util;

import java.util.Random;

public class RandomUtil {
	
	/**
	 * One shared generator for all callers.
	 */
	private static Random random = new Random();
	
	public static int getNextInt(int max) {
		return random.nextInt(max);
	}
	
	/**
	 * Draws values below max until one is not below min.
	 * @param min
	 * @param max
	 * @return
	 */
	public static int getNextInt(int min, int max) {
		// max must be positive and greater than min; if min is not below max the loop never ends,
		// and a negative min is never produced.
		int nRan = random.nextInt(max);
		while (nRan < min) {
			nRan = random.nextInt(max);
		}
		return nRan;
	}
	
	public static float getNextFloat(float max) {
		return (random.nextFloat() * max);
	}
	
	/**
	 * Draws values below max until one is not below min.
	 * @param min
	 * @param max
	 * @return
	 */
	public static float getNextFloat(float min, float max) {
		float ran = random.nextFloat() * max;
		// Retries until the draw reaches min, so min must be below max or this spins forever.
		while (ran < min) {
			ran = random.nextFloat() * max;
		}
		return ran;
	}
	
	/**
	 * Returns the indices 0..SIZE-1 in shuffled order.
	 * @param SIZE
	 * @return
	 */
	public static int[] changePosition(int SIZE) {
		int[] positions = new int[SIZE];
		for (int index = 0; index < SIZE; index++) {
			positions[index] = index;
		}
		// Fisher-Yates: each slot swaps with a random slot at or below it, so every order is
		// equally likely; SIZE 0 returns an empty array.
		for (int index = positions.length - 1; index >= 0; index--) {
			exchange(positions, random.nextInt(index + 1), index);
		}
		return positions;
	}
	
	private static void exchange(int[] positions, int firstIndex, int secondIndex) {
		int temp = positions[firstIndex];
		positions[firstIndex] = positions[secondIndex];
		positions[secondIndex] = temp;
	}
	
}
