// Stand-in for Google Play services com.google.android.gms.plus.model.people.PersonBuffer: what a stand-in PlusClient.loadPeople
// answers with (the fragment reads nothing of it, and closes it).
package com.google.android.gms.plus.model.people;

public class PersonBuffer {

	public void close() {
	}
}
