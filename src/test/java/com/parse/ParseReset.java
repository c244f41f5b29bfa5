package com.parse;

/**
 * Test helper: clears Parse's static state so that the next test's App can initialize it again.
 */
public class ParseReset {

    /**
     * Lives in package com.parse to reach Parse's package-level static state.
     */
    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
