package com.obvavia.traveladventureshow.models;

/**
 * What a filter list row stands for; CheckBoxListItemView only carries it.
 */
public class FilterObject {
}
