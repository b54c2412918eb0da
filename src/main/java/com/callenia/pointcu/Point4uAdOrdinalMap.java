/*
 * Builds a lookup from a Point4uAd ordinal to a small case number, 1 to 4, so code can switch over
 * that enum by index.
 */
package com.callenia.pointcu;

public abstract class Point4uAdOrdinalMap
{
	// Maps Point4uAd ordinals to switch case indices
	public static final int[] point4uAdOrdinals;

	static
	{
		// Slots for constants that are not listed stay zero; a NoSuchFieldError from a listed
		// constant is swallowed and also leaves its slot zero.
		final int[] ordinals = new int[Point4uAd.values().length];
		try
		{
			ordinals[Point4uAd.P4U_AD_EAT.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[Point4uAd.P4U_AD_INVENTORY.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[Point4uAd.P4U_AD_NEW_PRODUCT.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[Point4uAd.P4U_AD_PRE_ORDER.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		point4uAdOrdinals = ordinals;
	}
}
