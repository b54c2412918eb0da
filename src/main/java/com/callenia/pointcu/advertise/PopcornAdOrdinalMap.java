package com.callenia.pointcu.advertise;

import com.callenia.pointcu.data.model.AdType;

public abstract class PopcornAdOrdinalMap
{
	// Maps AdType ordinals to switch case indices
	public static final int[] adTypeOrdinals;

	/**
	 * Zero means no case, so each listed AdType gets a nonzero index. A NoSuchFieldError is
	 * swallowed, which leaves that slot zero.
	 */
	static
	{
		final int[] ordinals = new int[AdType.values().length];
		try
		{
			ordinals[AdType.AD_POPCORN_FULL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[AdType.AD_POPCORN_REWARD.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[AdType.AD_POPCORN_BANNER_POPUP.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[AdType.AD_POPCORN_REWARD_BANNER.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			// Indices 1, 2 and 5 match BannerAdOrdinalMap, but 3 and 4 stand for different AdTypes
			// there.
			ordinals[AdType.MOBIWITH_POPUP_SCRIPT.ordinal()] = 5;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		adTypeOrdinals = ordinals;
	}
}
