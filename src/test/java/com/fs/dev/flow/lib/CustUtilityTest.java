/*
 * Checks CustUtility's static helpers against captured console output and the settings.xml file on
 * the test class path. The tests cover main's printed list and verdict, XML comparison that
 * ignores row order and can exclude an element, half-up decimal formatting, turning an empty SQL
 * literal into null, and lookups by key, tag and value.
 */
package com.fs.dev.flow.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.FlowTestSupport;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CustUtilityTest {

    @Test
    public void mainPrintsTheQuotedListAndTheVerdict() throws Exception {
        String out = FlowTestSupport.output(() -> CustUtility.main(new String[0]));
        // The first character of the first line is dropped by substring(1, ...), and the rest up
        // to the line separator is compared as a set, so the order of the quoted items does not
        // matter.
        String quoted = out.substring(1, out.indexOf(System.lineSeparator()));
        assertEquals(new HashSet<String>(Arrays.asList("'0036'", "'1555'", "'1571'", "'1863'")),
                new HashSet<String>(Arrays.asList(quoted.split(", "))));
        // the rows' id attributes differ, so the two documents differ
        assertTrue(out.contains("ok=false"));
    }

    @Test
    public void rowsCompareWithoutRegardToOrder() {
        String a = "<row><id>1</id><name>A</name></row><row><id>2</id><name>B</name></row>";
        String b = "<row><id>2</id><name>B</name></row><row><id>1</id><name>A</name></row>";
        assertTrue(CustUtility.isXMLEqual(a, b));
        // "!name" leaves the name element out of the comparison, so the rows that now differ only
        // in name still match; the next line shows that without it they differ.
        assertTrue(CustUtility.isXMLEqual(a, b.replace(">B<", ">C<"), "!name"));
        assertEquals(false, CustUtility.isXMLEqual(a, b.replace(">B<", ">C<")));
    }

    @Test
    public void formatDecimalRoundsHalfUp() {
        // 2.345 at two places gives 2.35, the half-up result.
        assertEquals("2.35", CustUtility.formatDecimal(2.345, "0.00"));
    }

    @Test
    public void onlyAnEmptyLiteralBecomesNull() {
        // Only the '' after "code =" becomes "is null"; the doubled quote inside 'O''Brien' is
        // kept as it is.
        assertEquals("select * from t where name = 'O''Brien' and code is null order by name",
                new CustUtility().convertQuoteToNull("select * from t where name = 'O''Brien' and code = '' order by name"));
    }

    @Test
    public void settingsAreReadFromTheFileUnderPathXml() {
        assertTrue(CustUtility.getXMLPath().endsWith("test-classes/xml/"));
        assertEquals("Quotation locked", CustUtility.getXMLValue("e002", "error", "settings.xml"));
        assertEquals("CM,CR", CustUtility.getElementByRow("settings.xml", "zone").get("NORTH"));
        assertEquals("SOUTH", CustUtility.getTagByValue("settings.xml", "ZONE", "SK"));
        // getXMLGroup reads the XML text it is given rather than a file, and answers with the tag
        // whose list holds CR.
        assertEquals("NORTH", CustUtility.getXMLGroup("CR", "ZONE",
                "<settings><row name=\"ZONE\"><NORTH>CM,CR</NORTH><SOUTH>PK,SK</SOUTH></row></settings>"));
        // An unknown key gives "" rather than null.
        assertEquals("", CustUtility.getXMLValue("E009", "ERROR", "settings.xml"));
    }
}
