/*
 * Tests FlowConfiguration loading and saving. describe flattens a whole configuration into text,
 * so two configurations can be compared as strings. One test runs main on the shipped file with a
 * save path and checks that the saved file loads back to the same description. Others check that
 * an indented value element keeps its text and that the shared instance finds WFOPA on the class
 * path.
 */
package com.fs.dev.flow.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.FlowTestSupport;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class FlowConfigurationTest {

    /** Every workflow, flow, step and argument, as text. */
    private static String describe(FlowConfiguration config) {
        StringBuilder buf = new StringBuilder();
        // Output follows the maps' iteration order, so equal descriptions also need both loads to
        // yield the same order.
        for (Iterator w = config.workflows().values().iterator(); w.hasNext();) {
            WorkflowElement workflow = (WorkflowElement) w.next();
            buf.append(workflow.getName()).append('\n');
            for (Iterator f = workflow.flows().values().iterator(); f.hasNext();) {
                FlowElement flow = (FlowElement) f.next();
                buf.append(" flow ").append(flow.getId()).append(' ').append(flow.getName()).append('\n');
                for (Object s : flow.steps()) {
                    StepElement step = (StepElement) s;
                    buf.append("  ").append(step.getType()).append(' ').append(step.isPost()).append(' ')
                            .append(step.getClassName()).append(' ').append(step.getMethod());
                    for (Object a : step.arguments()) {
                        buf.append(' ').append(((ArgumentElement) a).getName()).append('=').append(((ArgumentElement) a).getValue());
                    }
                    buf.append('\n');
                }
            }
        }
        return buf.toString();
    }

    @Test
    public void mainPrintsAWorkflowAndSavesAFileThatLoadsBackTheSame() throws Exception {
        File saved = File.createTempFile("config", ".xml");
        String shipped = "src/main/resources/workflow_config.xml";
        // Runs main with -f for the input file, -id for the workflow to print, and -s for the file
        // to save.
        String out = FlowTestSupport.output(() -> FlowConfiguration.main(new String[] {"-f", shipped, "-id", "WFOPA", "-s", saved.getPath()}));
        assertTrue(out.contains("{name=WFOPA,"));
        FlowConfiguration original = new FlowConfiguration();
        original.load(shipped);
        FlowConfiguration reloaded = new FlowConfiguration();
        reloaded.load(saved);
        assertEquals(describe(original), describe(reloaded));
        // A post function with no method, whose ${...} arguments are kept as literal text.
        assertTrue(describe(reloaded).contains("  function true com.fs.dev.flow.app.SmartFlowFunction null method=approveApplication "
                + "workflowid=${workflowid} wfcode=${wfcode}\n"));
    }

    @Test
    public void anIndentedValueElementKeepsItsValue() throws Exception {
        FlowConfiguration config = new FlowConfiguration();
        // The value sits in its own element with tabs and newlines around it, and only its inner
        // text is expected back.
        config.loadXML("<config><workflow name=\"W\"><flow id=\"1\"><step type=\"function\">\n\t<arg name=\"method\">\n"
                + "\t\t<value>approveApplication</value>\n\t</arg>\n</step></flow></workflow></config>");
        StepElement step = (StepElement) config.getWorkflowElement("W").getFlowElement(1).steps().get(0);
        assertEquals("approveApplication", ((ArgumentElement) step.arguments().get(0)).getValue());
    }

    @Test
    public void theSharedInstanceLoadsWorkflowConfigFromTheClassPath() {
        Map flows = FlowConfiguration.getInstance().getWorkflowElement("WFOPA").flows();
        // The shipped WFOPA workflow has five flows, one of them with id 2.
        assertEquals(5, flows.size());
        assertNotNull(FlowConfiguration.getInstance().getWorkflowElement("WFOPA").getFlowElement(2));
    }
}
