/*
 * Builds a controller from an inline configuration whose workflow TESTCTL has five flows mixing a
 * passing condition and a failing one. It then checks how controlProcess combines their results. A
 * second test runs postProcess on a real WFOPA workflow, created through action 01, and reads the
 * status that lands in mapwf.
 */
package com.fs.dev.flow.aps;

import static com.fs.dev.flow.FlowTestSupport.mapwf;
import static com.fs.dev.flow.FlowTestSupport.quotation;
import static com.fs.dev.flow.FlowTestSupport.transit;
import static com.fs.dev.flow.FlowTestSupport.workflowId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class TwfWorkflowControllerTest {
    /**
     * This condition class with method check is expected to pass.
     */
    private static final String PASS = "<step type=\"condition\"><class>com.fs.dev.flow.app.SmartFlowCondition</class>"
            + "<arg name=\"method\">check</arg></step>";
    // a class that cannot be loaded fails the condition
    private static final String FAIL = "<step type=\"condition\"><class>com.fs.dev.flow.app.NoSuchCondition</class></step>";

    private static TwfWorkflowController controller;

    @BeforeClass
    public static void configure() throws Exception {
        controller = new TwfWorkflowController();
        controller.getConfiguration().loadXML("<config><workflow name=\"TESTCTL\">"
                + "<flow id=\"1\" operator=\"AND\">" + PASS + FAIL + "</flow>"
                + "<flow id=\"2\" operator=\"OR\">" + FAIL + PASS + "</flow>"
                + "<flow id=\"3\" operator=\"OR\">" + FAIL + "</flow>"
                + "<flow id=\"4\"><step type=\"condition\"/><step type=\"function\"/></flow>"
                + "<flow id=\"5\" operator=\"AND\">" + FAIL + "<step type=\"function\"><arg name=\"ran\">yes</arg></step>" + PASS
                + "</flow>"
                + "</workflow></config>");
    }

    /**
     * The entry carries the id, the workflow name and state 0; workflowid and wfcode repeat the id
     * and name.
     */
    private static Map vars(String workflow, long id) {
        Map vars = new HashMap();
        vars.put("entry", new WorkflowEntity(id, workflow, 0));
        vars.put("workflowid", Long.valueOf(id));
        vars.put("wfcode", workflow);
        return vars;
    }

    @Test
    public void conditionsCombineByTheFlowsOperator() throws Exception {
        // Flow 1 is PASS AND FAIL, so false; flow 2 is FAIL OR PASS, so true; flow 3 has one
        // failing condition under OR, so false.
        assertFalse(controller.controlProcess("1", vars("TESTCTL", 1), new HashMap()));
        assertTrue(controller.controlProcess("2", vars("TESTCTL", 1), new HashMap()));
        assertFalse(controller.controlProcess("3", vars("TESTCTL", 1), new HashMap()));
        // with AND a failed first condition stops the flow before its functions
        Map args = new HashMap();
        assertFalse(controller.controlProcess("5", vars("TESTCTL", 1), args));
        // The function step's arg ran would be the sign that the step ran.
        assertFalse(args.containsKey("ran"));
        // a step that names no class runs the shared condition, which passes
        assertTrue(controller.controlProcess("4", vars("TESTCTL", 1), new HashMap()));
        // no flow, no entry's workflow: nothing vetoes
        assertTrue(controller.controlProcess("9", vars("TESTCTL", 1), new HashMap()));
        assertTrue(controller.controlProcess("1", vars("NOSUCHFLOW", 1), new HashMap()));
    }

    @Test
    public void postFunctionsOfWorkflowConfigSetTheStatus() throws Exception {
        String quote = quotation("CTL");
        // Action 01 creates the workflow and its mapwf row that postProcess updates.
        transit("TSO", quote, "500000", "01");
        long id = workflowId(quote);
        Map args = new HashMap();
        args.put("isAllApprove", "true");
        args.put("twfestate", "1");
        controller.postProcess("2", vars("WFOPA", id), args);
        // mapwf reads hierarchygroup|status; here the group is empty and the status is 020.
        assertEquals("|020", mapwf(quote));
        args.put("twfestate", "4");
        controller.postProcess("2", vars("WFOPA", id), args);
        assertEquals("|300", mapwf(quote));
        // The same args map is reused, so isAllApprove and twfestate 4 stay set for the later
        // calls.
        args.put("isAllReturn", "true");
        controller.postProcess("3", vars("WFOPA", id), args);
        assertEquals("|800", mapwf(quote));
        controller.postProcess("5", vars("WFOPA", id), args);
        assertEquals("|910", mapwf(quote));
    }
}
