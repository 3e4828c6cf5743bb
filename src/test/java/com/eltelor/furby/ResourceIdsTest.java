/*
 * Checks that the ids compiled into R match the resource table at run time: each int field of each
 * nested R class is looked up by field and type name in the app's package, and any id found must
 * equal the field's value. Names the table doesn't know return 0 and are skipped, and at least one
 * match is required.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every resource the package holds under a name of R.java has R.java's id. */
	@Test
	public void packageIdsMatchRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() != int.class) {
					continue;
				}
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.eltelor.furby");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 0);
	}
}
