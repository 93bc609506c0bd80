// Stand-in for Google Play services com.google.android.gms.plus.model.people.PersonBuffer: the people a
// stand-in PlusClient.loadPeople found, by their account names.
package com.google.android.gms.plus.model.people;

public class PersonBuffer {
	private final String[] mPeople;

	public PersonBuffer(String... people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.length;
	}
}
