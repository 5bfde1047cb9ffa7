package com.obvavia.traveladventureshow.enums;

/**
 * The kinds of record in an event's database, as the numbers that its ParentType and DataType
 * columns and the provider's URIs hold.
 */
public enum DataType {
	None(0), Event(1), Item(2), SubItem(3), Sponsor(4), Vendor(5), VendorItem(6), List(7),
	Location(8), FeaturedContent(9), ScavengerHunt(10), Beacon(11);

	private final int mValue;

	DataType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/**
	 * None for a number that stands for no data type.
	 */
	public static DataType fromInt(int value) {
		for (DataType dataType : values()) {
			if (dataType.mValue == value) return dataType;
		}
		return None;
	}

	/**
	 * The number, so that a data type can be appended into SQL as it is.
	 */
	@Override
	public String toString() {
		return Integer.toString(mValue);
	}
}
