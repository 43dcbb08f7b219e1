/*
 * Starts one Jetty server on a free port for the whole class, serving src/main/webapp at /axis.
 * The tests reach it over the network in three ways: JAX-RPC SOAP calls made as wfuser, the
 * TheTransmitter command-line client, and plain HTTP GETs to /gathering. Refusal and acceptance
 * depend on the test user_config.xml, and database effects are read back through FlowTestSupport.
 * Mail operations are checked against a GreenMail SMTP server started inside the test.
 */
package com.fs.dev.flow.service;

import static com.fs.dev.flow.FlowTestSupport.processes;
import static com.fs.dev.flow.FlowTestSupport.quotation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.FlowTestSupport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as deployed by src/main/webapp (web.xml, server-config.wsdd) in a Jetty of
 * its own.
 */
public class WorkflowServiceWebTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startJetty() throws Exception {
        // Port 0 lets the system pick a free port; base is built only after start, from the
        // connector's actual port.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/axis");
        // Jetty's webapp loader then asks the test class path first, so the classes and resources
        // it sees are the test run's.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/axis";
    }

    @AfterClass
    public static void stopJetty() throws Exception {
        server.stop();
    }

    private static String soap(String operation, String... values) throws Exception {
        return soapAs("secret", operation, values);
    }

    /** As wfuser of the test user_config.xml, with the given password. */
    private static String soapAs(String password, String operation, String... values) throws Exception {
        // A dynamic call made without a WSDL: each value becomes an xsd:string parameter named
        // in0, in1 and so on, in the service namespace, and a string comes back.
        Call call = ServiceFactory.newInstance().createService(null).createCall();
        call.setProperty(Call.USERNAME_PROPERTY, "wfuser");
        call.setProperty(Call.PASSWORD_PROPERTY, password);
        call.setTargetEndpointAddress(base + "/services/WorkflowService");
        call.setOperationName(new QName("http://service.flow.dev.fs.com", operation));
        for (int i = 0; i < values.length; i++) {
            call.addParameter("in" + i, XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.XSD_STRING);
        return (String) call.invoke(values);
    }

    private static String gather(String query) throws Exception {
        try (InputStream in = new URL(base + "/gathering" + query).openStream()) {
            // The \A delimiter makes the whole stream one token; ISO-8859-1 maps each byte to
            // exactly one character.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().trim();
        }
    }

    @Test
    public void theTransmitterCarriesTransitFlowToTheService() throws Exception {
        String quote = quotation("WEB");
        File data = File.createTempFile("data", ".xml");
        File answer = File.createTempFile("answer", ".xml");
        Files.write(data.toPath(), FlowTestSupport.data("TSO", quote, "500000").getBytes("UTF-8"));
        TheTransmitter.main(new String[] {"-url", base + "/services/WorkflowService", "-f", data.getPath(), "-pid", "WFOPA",
                "-a", "01", "-s", answer.getPath(), "-u", "wfuser", "-p", "secret"});
        assertEquals("<response type=\"result\">\n\t<message>Action done</message>\n</response>",
                new String(Files.readAllBytes(answer.toPath()), "UTF-8"));
        assertEquals("R2|ARP|-|020|1|open", processes(quote).get(1));
        // the service keeps its implementation; the next call runs on a fresh connection
        assertTrue(soap("transitFlow", "WFOPA", "02", FlowTestSupport.data("ARP", quote, "500000")).contains("Action done"));
        assertEquals("R4|SMT|-|030|1|open", processes(quote).get(4));
    }

    @Test
    public void theTransmitterSendsNothingWhenItCannotReadTheFile() throws Exception {
        File answer = new File(Files.createTempDirectory("answer").toFile(), "answer.xml");
        TheTransmitter.main(new String[] {"-url", base + "/services/WorkflowService", "-f", answer.getPath() + ".missing",
                "-pid", "WFOPA", "-a", "01", "-s", answer.getPath(), "-u", "wfuser", "-p", "secret"});
        // With an unreadable data file, no answer file is written at all.
        assertFalse(answer.exists());
    }

    @Test
    public void aCallerNotInTheUserConfigurationIsRefused() throws Exception {
        String data = FlowTestSupport.data("TSO", quotation("DENY"), "500000");
        assertTrue(soapAs("wrong", "transitFlow", "WFOPA", "01", data).contains("<message>Invalid Authenticator</message>"));
        assertTrue(soapAs("wrong", "getHierarchy", "WFOPA", "", data).contains("<message>Invalid Authenticator</message>"));
        // A refused call leaves no mapwf row for the quotation.
        assertEquals("0", FlowTestSupport.value("select count(*) from mapwf where QuoteNo=?p1", quotation("DENY")));
    }

    @Test
    public void everyOperationAnswers() throws Exception {
        assertEquals("Hi WFOPA", soap("sayHi", "WFOPA"));
        assertEquals("test WFOPA", soap("testFlow", "WFOPA"));
        assertEquals("WFOPA : ", soap("reloadFlow", "WFOPA"));
        assertEquals("ok", soap("resetFlow", "WFOPA"));
        assertTrue(soap("getHierarchy", "WFOPA", "", "<NewDataSet><DataSet><workflowname>WFOPA</workflowname>"
                + "<SumInsured>2000000</SumInsured></DataSet></NewDataSet>").contains("<groupId>WFBIG</groupId>"));
        String error = soap("transitFlow", "WFOPA", "01", null);
        // A null data argument produces an error envelope with an XML declaration, a message
        // naming xmlDatas and a timestamp.
        assertTrue(error, error.matches("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>\n<response type=\"error\">\n"
                + "\t<message>.*xmlDatas.*</message>\n\t<datetime>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</datetime>\n</response>"));

        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        // mail.smtp.port points the mail code at GreenMail's test port; it is cleared in finally
        // so that later tests are not affected.
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        try {
            assertEquals("ok", soap("mailService", "localhost", "me@mail.example", "you@mail.example", null, null, "Over SOAP", "Text"));
            assertEquals("ok", soap("sendMail", "M003", null, null, null, null, "Approved over SOAP", null));
            // Waits up to five seconds for both copies; index 0 is taken to be mailService's and
            // index 1 sendMail's.
            assertTrue(greenMail.waitForIncomingEmail(5000, 2));
            assertEquals("Over SOAP", greenMail.getReceivedMessages()[0].getSubject());
            assertEquals("Approved over SOAP", greenMail.getReceivedMessages()[1].getSubject());
        } finally {
            greenMail.stop();
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void theGatheringAnswersEachType() throws Exception {
        String hierarchy = gather("?type=hierarchy");
        assertTrue(hierarchy.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hierarchy id=\"WFOPA\">"));
        assertTrue(hierarchy.contains("<group id=\"WFBIG\""));
        // Each reset type echoes its own type with the body ok.
        for (String type : new String[] {"reset", "resetdata", "resetdataflow", "resetflow", "resethierarchy"}) {
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message type=\"" + type + "\"><body>ok</body></message>",
                    gather("?type=" + type));
        }
        String unknown = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message type=\"none\"><body>Unknown request</body></message>";
        // A missing type and an unknown type both give the same none message.
        assertEquals(unknown, gather(""));
        assertEquals(unknown, gather("?type=other"));
    }
}
