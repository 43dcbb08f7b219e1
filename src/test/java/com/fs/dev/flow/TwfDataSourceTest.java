/*
 * Checks that a TwfDataSource connection opens on the catalog named workflow, and that
 * fetchVersion returns its revision line with a trailing newline.
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

public class TwfDataSourceTest {

    @Test
    public void theGlobalsPointTheDataSourceAtTheWorkflowDatabase() throws Exception {
        try (Connection c = new TwfDataSource().getConnection()) {
            assertEquals("workflow", c.getCatalog());
        }
    }

    @Test
    public void versionAnswersItsRevisionLine() {
        assertEquals("com.fs.dev.flow.Version=$Revision: FS-20151015-083500 $\n", new Version().fetchVersion());
    }
}
