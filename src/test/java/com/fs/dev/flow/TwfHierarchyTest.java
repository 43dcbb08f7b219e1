/*
 * Loads the WFOPA hierarchy once from the demo database and shares it, read-only, across every
 * test. The tests check group step order and links, role and user links in both directions, a
 * group parsed from XML that has an unknown role, NULL columns, leave, and toXML output.
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.sql.Connection;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class TwfHierarchyTest {
    private static TwfHierarchy hierarchy;

    @BeforeClass
    public static void load() throws Exception {
        try (Connection c = FlowTestSupport.connection()) {
            hierarchy = new TwfHierarchy("WFOPA");
            // The same connection is passed as both the main and the workflow connection.
            hierarchy.load(c, c, "WFOPA");
        }
    }

    @Test
    public void groupsHoldTheirStepsInStepOrder() {
        assertEquals(Arrays.asList("R1", "R2", "R3", "R4"), Arrays.asList(hierarchy.findGroup("WFBIG").getRoleIds()));
        TwfGroup small = hierarchy.findGroup("WFSMALL");
        assertEquals(Arrays.asList("R1", "R2", "R4"), Arrays.asList(small.getRoleIds()));
        assertEquals("CMDSMALL", small.getCommandid());
        // Steps form a chain: step 2's previous is the first step, and its next holds R4 and ends
        // the chain.
        TwfStep second = small.getFirstStep().getNext();
        assertEquals(2, second.getStepId());
        assertSame(small.getFirstStep(), second.getPrevious());
        assertEquals("R4", second.getNext().getRoleId());
        assertNull(second.getNext().getNext());
        assertNull(hierarchy.findGroup("NOGROUP"));
    }

    @Test
    public void rolesAndUsersAreLinkedBothWays() {
        // A role lists its users' ids joined by commas, in link order.
        assertEquals("KSE,SMT", hierarchy.findRole("R3").getUserIds());
        assertEquals("R3", hierarchy.findUser("SMT").getRoleIds());
        assertSame(hierarchy.findRole("R2"), hierarchy.findUser("ARP").getRole());
        assertEquals("ARP", hierarchy.findUser("TSO").getSupervisor());
        // Reaching MGR through group, step and role returns the same object as findUser, so no
        // copies are made.
        assertSame(hierarchy.findUser("MGR"), hierarchy.findGroup("WFBIG").findStepByUser("MGR").getRole().findUser("MGR"));
    }

    @Test
    public void aStepWhoseRoleIsNotInTheHierarchyIsPassedOver() throws Exception {
        // RX is not in the hierarchy, so only ARP's step 2 contributes a user.
        String xml = "<group id=\"G\"><step id=\"1\" roleid=\"RX\"/><step id=\"2\" roleid=\"R2\"/></group>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
        TwfGroup group = new TwfGroup(root, hierarchy);
        TwfUser arp = hierarchy.findUser("ARP");
        assertEquals(Arrays.asList(arp), group.getUsers());
        assertEquals(2, group.findStepByUser("ARP").getStepId());
        assertSame(arp, group.findUser("ARP"));
        assertTrue(group.getUsersInRole("RX").isEmpty());
    }

    @Test
    public void splitRoleKeepsItsAcceptanceAndNullColumnsReadEmpty() {
        TwfRole committee = hierarchy.findRole("R3");
        // In the demo data R3 is split with acceptance 2, while R1 has acceptance 0 and a NULL
        // supflag.
        assertTrue(committee.isSplited());
        assertEquals(2, committee.getAcceptance());
        TwfRole sales = hierarchy.findRole("R1");
        assertFalse(sales.isSplited());
        assertEquals(0, sales.getAcceptance());
        assertEquals("", sales.getSupervisorflag());
        assertEquals("", hierarchy.findUser("TSO").getGroupName());
    }

    @Test
    public void onlyTheUserOnLeaveTodayIsALeaver() {
        // In the demo data MGR has a leave row covering today and SMT has none.
        assertSame(hierarchy.findUser("MGR"), hierarchy.findLeaver("MGR"));
        assertTrue(hierarchy.findUser("MGR").isLeave());
        assertNull(hierarchy.findLeaver("SMT"));
        assertFalse(hierarchy.findUser("SMT").isLeave());
    }

    @Test
    public void toXMLHoldsRolesUsersAndGroups() throws Exception {
        String xml = hierarchy.toXML();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        assertEquals("WFOPA", doc.getDocumentElement().getAttribute("id"));
        // The counts are those of the demo tables: four roles, five users, four groups.
        assertEquals(4, count(doc, "roles", "role"));
        assertEquals(5, count(doc, "users", "user"));
        assertEquals(4, doc.getElementsByTagName("group").getLength());
        assertTrue(xml.contains("\t\t<group id=\"WFSMALL\" name=\"\">\n\t\t\t<step id=\"1\" roleid=\"R1\"></step>\n"));
    }

    /**
     * Counts only inside the first element named container, not across the whole document.
     */
    private static int count(Document doc, String container, String element) {
        return ((Element) doc.getElementsByTagName(container).item(0)).getElementsByTagName(element).getLength();
    }
}
