package com.callenia.pointcu.advertise;

import com.callenia.pointcu.data.model.PopcornAdType;

public abstract class PopcornAdOrdinalMap
{
	// Maps PopcornAdType ordinals to switch case indices
	public static final int[] adTypeOrdinals;

	/**
	 * Zero means no case, so each listed PopcornAdType gets a nonzero index. A NoSuchFieldError is
	 * swallowed, which leaves that slot zero.
	 */
	static
	{
		final int[] ordinals = new int[PopcornAdType.values().length];
		try
		{
			ordinals[PopcornAdType.AD_POPCORN_FULL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[PopcornAdType.AD_POPCORN_REWARD.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[PopcornAdType.AD_POPCORN_BANNER_POPUP.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			ordinals[PopcornAdType.AD_POPCORN_REWARD_BANNER.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		try
		{
			// Indices 1, 2 and 5 match BannerAdOrdinalMap, but 3 and 4 stand for different AdTypes
			// there.
			ordinals[PopcornAdType.MOBIWITH_POPUP_SCRIPT.ordinal()] = 5;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		adTypeOrdinals = ordinals;
	}
}
