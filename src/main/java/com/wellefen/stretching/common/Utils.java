package com.wellefen.stretching.common;

import android.content.Context;

public class Utils {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	/** The n lowest bits of mask as flags: flag i is bit i. */
	public static boolean[] intToBooleanArr(int mask, int n) {
		boolean[] flags = new boolean[n];
		for (int i = 0; i < n; i++) {
			flags[i] = (mask & (1 << i)) != 0;
		}
		return flags;
	}

	/** The inverse of intToBooleanArr: flag i sets bit i. */
	public static int booleanArrToInt(boolean[] flags) {
		int mask = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				mask |= 1 << i;
			}
		}
		return mask;
	}
}
