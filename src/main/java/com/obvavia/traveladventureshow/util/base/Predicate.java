package com.obvavia.traveladventureshow.util.base;

/**
 * A basic predicate that tests objects of a list.
 */
public interface Predicate<T> {

	/**
	 * Determines whether the supplied object matches.
	 *
	 * @param object The supplied object to evaluate.
	 * @param index  The index of the current object in the list.
	 * @return {@code true} if the object matches.
	 */
	boolean isMatch(T object, int index);
}
