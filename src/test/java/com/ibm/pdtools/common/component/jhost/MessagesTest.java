/*
 * Checks each non-final public field of both Messages classes against the bundle that bears the
 * class's name, then formats three texts. Final fields are left out of the comparison.
 */
package com.ibm.pdtools.common.component.jhost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/** Both message classes get their texts from their bundles. */
class MessagesTest {

	@Test
	void bundleTextsAreLoadedAndFormatTheirArguments() throws Exception {
		for (Class<?> messages : new Class<?>[] { Messages.class, com.ibm.pdtools.common.component.jhost.core.Messages.class }) {
			ResourceBundle bundle = ResourceBundle.getBundle(messages.getName());
			for (Field field : messages.getFields()) {
				if (!Modifier.isFinal(field.getModifiers())) {
					// The field name is passed as the assertion message, so a failure names the
					// text that differs.
					assertEquals(bundle.getString(field.getName()), field.get(null), field.getName());
				}
			}
		}
		// The expected text shows 2800 with no grouping separator, so the bundle pattern must
		// format the port that way.
		assertEquals("Checking the connection to hostA on port 2800.\n",
				MessageFormat.format(Messages.NewConnectionProvider_2, "hostA", 2800));
		assertEquals("The logon of user u1 with configuration CFG failed: 'X'",
				MessageFormat.format(Messages.Connection_OtherErr, "u1", "CFG", "'X'"));
		// Only the trailing placeholder is checked, so the wording before it may change.
		assertTrue(com.ibm.pdtools.common.component.jhost.core.Messages.__LOAD_FAILED_DUE_TO_X.endsWith("{0}"));
	}
}
