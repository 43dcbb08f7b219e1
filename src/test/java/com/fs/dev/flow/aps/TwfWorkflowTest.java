/*
 * Drives TwfWorkflow in two ways. The first calls doAction with a controller whose postProcess
 * only records the flow id and the three all-flags it receives. The second runs the console main
 * with scripted standard input, then checks the printed text and the mapr rows written for the
 * workflow.
 */
package com.fs.dev.flow.aps;

import static com.fs.dev.flow.FlowTestSupport.quotation;
import static com.fs.dev.flow.FlowTestSupport.rows;
import static com.fs.dev.flow.FlowTestSupport.transit;
import static com.fs.dev.flow.FlowTestSupport.workflowId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.FlowTestSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TwfWorkflowTest {

    /**
     * Replaces System.in with the given text and restores it in finally; the output is captured
     * through FlowTestSupport.output.
     */
    private static String console(String input, String... args) throws Exception {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
        try {
            return FlowTestSupport.output(() -> TwfWorkflow.main(args));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void eachActionHandsOnFlagsOfItsOwn() throws Exception {
        String approved = quotation("FLA");
        String closed = quotation("FLC");
        // Both quotations go through action 01 by TSO and 02 by ARP before the two actions under
        // test.
        for (String quote : new String[] {approved, closed}) {
            transit("TSO", quote, "500000", "01");
            transit("ARP", quote, "500000", "02");
        }
        final List<String> seen = new ArrayList<String>();
        // Overrides getController so postProcess records into seen and writes nothing; each call
        // makes a new controller, but all add to the same list.
        TwfWorkflow wf = new TwfWorkflow("SMT") {
            public TwfWorkflowController getController() {
                return new TwfWorkflowController() {
                    public void postProcess(String flowId, Map transientVars, Map args) {
                        seen.add(flowId + ":" + args.get("isAllApprove") + args.get("isAllReject") + args.get("isAllReturn"));
                    }
                };
            }
        };
        wf.setWorkflowName("WFOPA");
        wf.setHierarchyGroup("WFSMALL");
        Map vars = new HashMap();
        vars.put("caller", "SMT");
        wf.doAction(workflowId(approved), "030", "04", "R4", vars);
        wf.doAction(workflowId(closed), "030", "07", "R4", vars);
        // Action 04 reaches flow 2 with all three flags true, and action 07 reaches flow 5 with
        // all three false.
        assertEquals(Arrays.asList("2:truetruetrue", "5:falsefalsefalse"), seen);
    }

    @Test
    public void consoleCreatesAnEntryListsItAndDoesTheTypedActions() throws Exception {
        String out = console("\n01\nq\n", "-name", "WFOPA", "-caller", "TSO", "-create");
        Matcher created = Pattern.compile("workflow ID = (\\d+) do action = 01").matcher(out);
        assertTrue(out, created.find());
        String id = created.group(1);
        assertTrue(out.contains("Action 01 - Create"));
        // After create, R1 is done by TSO, R2 is open for ARP, and two open R3 rows have no owner
        // yet.
        assertEquals(Arrays.asList("R1|TSO|01|010|done", "R2|ARP|-|020|open", "R3|-|-|-|open", "R3|-|-|-|open"),
                rows("select roleid, owner, action, status, if(finishdate is null, 'open', 'done') from mapr "
                        + "where workflowid=?p1 order by KeyID", Long.valueOf(id)));

        // the listing pauses after every ten entries; then the ID is typed
        int open = new TwfWorkflow("ARP").query().size();
        StringBuilder input = new StringBuilder();
        // One Enter per extra page of ten; for example, 23 open entries give page values 10 and
        // 20, so two blank lines.
        for (int page = 10; page < open; page += 10) {
            input.append("\n");
        }
        // Then the ID, a blank line, action 02, and q to quit.
        input.append(id).append("\n\n02\nq\n");
        out = console(input.toString(), "-name", "WFOPA", "-caller", "ARP");
        assertTrue(out.contains("listing size = " + open));
        assertTrue(out.contains("query[" + (open - 1) + "]"));
        assertTrue(out.contains("Action 02 - Send"));
        // After the send, each R3 row has an owner, KSE and SMT, at status 030 on step 1.
        assertEquals(Arrays.asList("R3|KSE|030|1", "R3|SMT|030|1"),
                rows("select roleid, owner, status, currentstep from mapr where workflowid=?p1 and roleid='R3' order by KeyID",
                        Long.valueOf(id)));
    }
}
