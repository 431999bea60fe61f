/*
 * Checks AttributeContext's static put, get and remove, and that getAppPath returns whatever is
 * stored under APP_PATH.
 */
package com.lanterex.web.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AttributeContextTest {

    @Test
    public void putGetRemoveAndAppPath() {
        AttributeContext.put("key", 42);
        // No cast is needed: get's return type follows the variable it is assigned to.
        Integer value = AttributeContext.get("key");
        assertEquals(Integer.valueOf(42), value);
        AttributeContext.remove("key");
        assertNull(AttributeContext.get("key"));

        assertNull(AttributeContext.getAppPath());
        AttributeContext.put(AttributeContext.APP_PATH, "/app");
        assertEquals("/app", AttributeContext.getAppPath());
        // Removed so the app path set here does not stay visible to later tests.
        AttributeContext.remove(AttributeContext.APP_PATH);
    }
}
