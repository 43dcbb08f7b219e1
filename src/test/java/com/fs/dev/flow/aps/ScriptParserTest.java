/*
 * Runs ScriptParser.main with no arguments and compares its captured output, with line separators
 * normalised to \n, against four expected lines.
 */
package com.fs.dev.flow.aps;

import static org.junit.Assert.assertEquals;

import com.fs.dev.flow.FlowTestSupport;

import org.junit.Test;

public class ScriptParserTest {

    @Test
    public void mainPrintsItsFourTranslations() throws Exception {
        String out = FlowTestSupport.output(() -> ScriptParser.main(new String[0]));
        assertEquals("TSO\nARP,KSE,SMT\nnull\nreviewer\n", out.replace(System.lineSeparator(), "\n"));
    }
}
