/*
 * Drives WorkflowImplement through the WFOPA workflow on the test database and checks the rows it
 * leaves: the entry's state, mapwf's group and status, and the process rows as
 * FlowTestSupport.processes lists them. Each test takes a fresh quotation number, so tests share
 * no entries. Most start with createAndSend, which leaves the entry at step 030 in the group that
 * the sum insured selects. Tests that change tstep, trole or trus, or set a system property, undo
 * the change in finally because later tests read the same configuration.
 */
package com.fs.dev.flow.service;

import static com.fs.dev.flow.FlowTestSupport.mapwf;
import static com.fs.dev.flow.FlowTestSupport.processes;
import static com.fs.dev.flow.FlowTestSupport.quotation;
import static com.fs.dev.flow.FlowTestSupport.rows;
import static com.fs.dev.flow.FlowTestSupport.state;
import static com.fs.dev.flow.FlowTestSupport.transit;
import static com.fs.dev.flow.FlowTestSupport.update;
import static com.fs.dev.flow.FlowTestSupport.value;
import static com.fs.dev.flow.FlowTestSupport.workflowId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.FlowTestSupport;
import com.fs.dev.flow.TwfHierarchyManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class WorkflowImplementTest {
    /**
     * The exact reply to a successful action; the asserts compare the whole text, including its
     * newline and tab.
     */
    private static final String DONE = "<response type=\"result\">\n\t<message>Action done</message>\n</response>";
    /**
     * As the asserts below show, SMALL leads WFOPA to WFSMALL and BIG leads it to WFBIG.
     */
    private static final String SMALL = "500000";
    private static final String BIG = "2000000";

    /** 01 by TSO, then 02 by ARP. */
    private static void createAndSend(String quote, String sumInsured) throws Exception {
        assertEquals(DONE, transit("TSO", quote, sumInsured, "01"));
        assertEquals(DONE, transit("ARP", quote, sumInsured, "02"));
    }

    @Test
    public void mainCreatesTheEntryAndItsRows() throws Exception {
        String quote = quotation("CRE");
        File file = File.createTempFile("create", ".xml");
        Files.write(file.toPath(), FlowTestSupport.data("TSO", quote, SMALL).getBytes("UTF-8"));
        // main takes the data file with -f, the workflow with -pid and the action with -a, and
        // prints the result.
        String out = FlowTestSupport.output(() -> WorkflowImplement.main(new String[] {"-f", file.getPath(), "-pid", "WFOPA", "-a", "01"}));
        assertTrue(out.contains("result = " + DONE));
        assertEquals("0", state(quote));
        // After creation, R1 is done by TSO at 010 and R2 is open for ARP at 020; the two R3 rows
        // and the R4 row have no owner yet.
        assertEquals(Arrays.asList("R1|TSO|01|010|0|done", "R2|ARP|-|020|1|open", "R3|-|-|-|0|open", "R3|-|-|-|0|open",
                "R4|-|-|-|0|open"), processes(quote));
        assertEquals("020|TSO", value("select status, entryuser from mapwf where QuoteNo=?p1", quote));
    }

    @Test
    public void sendPicksTheGroupAndApprovalCompletesThroughTheLeaveDelegate() throws Exception {
        String quote = quotation("SML");
        createAndSend(quote, SMALL);
        // WFSMALL is R1, R2, R4; R4's manager is on leave, so SMT stands in
        assertEquals("WFSMALL|030", mapwf(quote));
        // Index 4 is R4, because the list keeps R1, R2, both R3 rows and R4 in that order.
        assertEquals("R4|SMT|-|030|1|open", processes(quote).get(4));
        assertEquals(DONE, transit("SMT", quote, SMALL, "04"));
        assertEquals("4", state(quote));
        assertEquals("WFSMALL|300", mapwf(quote));
        assertNotNull(value("select completedate from mapwf where QuoteNo=?p1", quote));
    }

    @Test
    public void splitRoleMovesOnAtItsAcceptance() throws Exception {
        String quote = quotation("SPL");
        createAndSend(quote, BIG);
        assertEquals("WFBIG|030", mapwf(quote));
        // In WFBIG, both R3 rows open at once at 030, one for KSE and one for SMT, while R4 waits.
        assertEquals(Arrays.asList("R3|KSE|-|030|1|open", "R3|SMT|-|030|1|open", "R4|-|-|-|0|open"), processes(quote).subList(2, 5));
        transit("KSE", quote, BIG, "04");
        // One acceptance is not enough; R4 stays unopened until the other R3 user answers.
        assertEquals("R4|-|-|-|0|open", processes(quote).get(4));
        transit("SMT", quote, BIG, "04");
        // Once both R3 users accept, R4 opens for SMT at the same step 030.
        assertEquals(Arrays.asList("R3|KSE|04|030|0|done", "R3|SMT|04|030|0|done", "R4|SMT|-|030|1|open"), processes(quote).subList(2, 5));
        assertEquals("0", state(quote));
    }

    @Test
    public void splitRoleRejectsWhenTheLastAnswerIsAReject() throws Exception {
        String quote = quotation("SPJ");
        createAndSend(quote, BIG);
        transit("KSE", quote, BIG, "04");
        transit("SMT", quote, BIG, "09");
        assertEquals("3", state(quote));
        assertEquals("WFBIG|900", mapwf(quote));
    }

    @Test
    public void aSplitRoleFollowedByASplitRoleMovesToTheJoinStep() throws Exception {
        String quote = quotation("JON");
        // With a join step of 040 and R4 also made a split role, the open R4 row ends up at 040
        // rather than 030.
        update("update tstep set joinstep='040' where wfcode='WFOPA' and step='030' and action='04'");
        update("update trole set split='1', accept=1 where roleid='R4'");
        try {
            createAndSend(quote, BIG);
            transit("KSE", quote, BIG, "04");
            transit("SMT", quote, BIG, "04");
            assertEquals("R4|SMT|-|040|1|open", processes(quote).get(4));
        } finally {
            update("update tstep set joinstep=null where wfcode='WFOPA' and step='030' and action='04'");
            update("update trole set split='0', accept=0 where roleid='R4'");
        }
    }

    @Test
    public void theSupervisorOnLeaveIsReplacedEvenWhenTheRolesFirstUserIsNot() throws Exception {
        String quote = quotation("SUP");
        // R4 is then KSE, MGR; ARP's supervisor MGR is chosen, and is on leave
        update("insert into trus (roleid, userid) values ('R4', 'KSE')");
        try {
            createAndSend(quote, SMALL);
            assertEquals("R4|SMT|-|030|1|open", processes(quote).get(4));
        } finally {
            update("delete from trus where roleid='R4' and userid='KSE'");
        }
    }

    /**
     * The timeout makes a call that keeps retrying fail the test instead of hanging it; the test
     * passes only if the SQLException reaches the caller.
     */
    @Test(timeout = 20000, expected = SQLException.class)
    public void anEntryThatCannotBeStoredFailsInsteadOfRetrying() throws Exception {
        // twfe.name holds 20 characters
        new WorkflowImplement().transitFlow(new HashMap(), "WFOPA_NAME_OVER_TWENTY", "01", FlowTestSupport.data("TSO", quotation("LNG"), SMALL));
    }

    @Test
    public void rejectStopsTheEntry() throws Exception {
        String quote = quotation("REJ");
        createAndSend(quote, SMALL);
        assertEquals(DONE, transit("SMT", quote, SMALL, "09"));
        assertEquals("3", state(quote));
        assertEquals("WFSMALL|900", mapwf(quote));
        assertEquals("R4|SMT|09|030|0|done", processes(quote).get(4));
    }

    @Test
    public void returnGoesBackToTheFirstRole() throws Exception {
        String quote = quotation("RET");
        createAndSend(quote, SMALL);
        // Action 08 leaves only R1, reopened for TSO at 010, and five rows are found in hmapr for
        // the entry.
        assertEquals(DONE, transit("SMT", quote, SMALL, "08"));
        assertEquals(Arrays.asList("R1|TSO|-|010|1|open"), processes(quote));
        assertEquals("WFSMALL|800", mapwf(quote));
        assertEquals("5", value("select count(*) from hmapr where workflowid=?p1", workflowId(quote)));
    }

    @Test
    public void closeMovesTheRowsToHistory() throws Exception {
        String quote = quotation("CLO");
        transit("TSO", quote, SMALL, "01");
        // ARP closes with 07 straight after creation: no process row remains, R2's action is kept
        // in hmapr, and mapwf shows an empty group with status 910.
        assertEquals(DONE, transit("ARP", quote, SMALL, "07"));
        assertEquals("5", state(quote));
        assertEquals(0, processes(quote).size());
        assertEquals("R2|ARP|07", value("select roleid, owner, action from hmapr where workflowid=?p1 and action is not null "
                + "and roleid='R2'", workflowId(quote)));
        assertEquals("|910", mapwf(quote));
    }

    @Test
    public void noteRecordsTheActionAndKeepsTheRowOpen() throws Exception {
        String quote = quotation("NOT");
        createAndSend(quote, SMALL);
        assertEquals(DONE, transit("SMT", quote, SMALL, "06"));
        // Action 06 records the action on the row but leaves it open at the same step.
        assertEquals("R4|SMT|06|030|1|open", processes(quote).get(4));
    }

    @Test
    public void resubmitWithDataOfAnotherGroupChangesTheHierarchy() throws Exception {
        String quote = quotation("CHG");
        createAndSend(quote, SMALL);
        long id = workflowId(quote);
        // Resubmitting with BIG keeps the old WFSMALL hierarchy in lmapwf and lmapr, and the new
        // WFBIG rows follow from index 3 with R1 open for TSO at 030.
        assertEquals(DONE, transit("SMT", quote, BIG, "03"));
        assertEquals("WFSMALL|030", value("select hierarchygroup, status from lmapwf where workflowid=?p1", id));
        assertEquals(Arrays.asList("R3|-", "R3|-"), rows("select roleid, owner from lmapr where workflowid=?p1", id));
        assertEquals(Arrays.asList("R1|TSO|-|030|1|open", "R2|-|-|-|0|open", "R3|-|-|-|0|open", "R3|-|-|-|0|open", "R4|-|-|-|0|open"),
                processes(quote).subList(3, 8));
        assertEquals("WFBIG|030", mapwf(quote));
    }

    @Test
    public void anEmptyLoginUserWithoutUserCodeStillCreates() throws Exception {
        String quote = quotation("NUC");
        // With an empty login user, R1's owner is empty, but the entry is still created.
        assertEquals(DONE, transit("", quote, SMALL, "01"));
        assertEquals("R1||01|010|0|done", processes(quote).get(0));
    }

    @Test
    public void anActionNotOfferedAtTheStepIsNotFound() throws Exception {
        String quote = quotation("NFD");
        transit("TSO", quote, SMALL, "01");
        // Action 04 is not offered at step 020, so the reply has type none instead of result.
        assertEquals("<response type=\"none\">\n\t<message>ACTION [04] not found</message>\n</response>",
                transit("ARP", quote, SMALL, "04"));
    }

    @Test
    public void getHierarchyAnswersTheChosenGroup() throws Exception {
        String xml = "<NewDataSet><DataSet><workflowname>WFOPA</workflowname><SumInsured>" + BIG + "</SumInsured></DataSet></NewDataSet>";
        assertTrue(new WorkflowImplement().getHierarchy(new HashMap(), "WFOPA", "", xml).contains("<groupId>WFBIG</groupId>"));
        // transitFlow with the action "hierarchy" answers in the same way as getHierarchy.
        assertTrue(new WorkflowImplement().transitFlow(new HashMap(), "WFOPA", "hierarchy", xml.replace(BIG, SMALL))
                .contains("<groupId>WFSMALL</groupId>"));
    }

    @Test
    public void testFlowRunsEveryFileAtOnce() throws Exception {
        String[] quotes = {quotation("TF1"), quotation("TF2")};
        java.util.List<String> files = new java.util.ArrayList<String>();
        for (String quote : quotes) {
            File file = File.createTempFile("flow", ".xml");
            Files.write(file.toPath(), FlowTestSupport.data("TSO", quote, SMALL).getBytes("UTF-8"));
            files.add(file.getPath());
        }
        // Both files are run with user TSO and action 01, and each entry must end with R2 open for
        // ARP.
        WorkflowImplement.testFlow(files, "UTF-8", "TSO", "", "WFOPA", "01", false);
        for (String quote : quotes) {
            assertEquals("R2|ARP|-|020|1|open", processes(quote).get(1));
        }
    }

    @Test
    public void theHierarchyManagerSuppliesTheHierarchyWhenSet() throws Exception {
        // With HIERARCHY_MANAGER set, the outcome matches the run without it, and the manager
        // holds WFSMALL afterwards.
        System.setProperty("HIERARCHY_MANAGER", "true");
        try {
            String quote = quotation("MAN");
            createAndSend(quote, SMALL);
            assertEquals("R4|SMT|-|030|1|open", processes(quote).get(4));
            assertNotNull(TwfHierarchyManager.getInstance().getHierarchy("WFOPA").findGroup("WFSMALL"));
        } finally {
            System.clearProperty("HIERARCHY_MANAGER");
        }
    }
}
