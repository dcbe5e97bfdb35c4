/*
 * Checks that MyLicenseStore reads 1 when nothing is stored, and that a value set through one
 * instance is read by a new instance on the same application.
 */
package com.solvera.kidstory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLicenseStoreTest {

	@Test
	public void storesOneFirstThenWhatIsSet() {
		MyLicenseStore store = new MyLicenseStore(RuntimeEnvironment.getApplication());
		assertEquals(1, store.getLisence());
		store.setLisence(7);
		assertEquals(7, new MyLicenseStore(RuntimeEnvironment.getApplication()).getLisence());
	}
}
