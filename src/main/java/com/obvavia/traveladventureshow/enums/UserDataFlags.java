package com.obvavia.traveladventureshow.enums;

/**
 * The user data features a data type's list or detail can have switched on in the settings. See
 * SeedPreferences.hasFlag.
 */
public enum UserDataFlags {
	FavoritesEnabled, RatingsEnabled, VotesEnabled, TotalFavoritesEnabled, AvgRatingEnabled, TotalVotesEnabled
}
