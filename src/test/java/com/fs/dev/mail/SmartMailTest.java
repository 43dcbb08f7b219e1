/*
 * Checks the mail classes against a GreenMail SMTP server that is started before each test and
 * stopped after it, with mail.smtp.port pointed at it. MailUtility is set field by field and then
 * sent. SmartMail sends a stored template by id, and values set on it take precedence over the
 * template's. The WorkflowService mail operations are called directly. received waits for a number
 * of copies and renders each one as subject, from, to, cc and body.
 */
package com.fs.dev.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.service.WorkflowService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmartMailTest {
    private GreenMail greenMail;

    @Before
    public void start() {
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
    }

    @After
    public void stop() {
        greenMail.stop();
        System.clearProperty("mail.smtp.port");
    }

    /** Every received copy: its recipient, then subject|from|to|cc|body. */
    private List<String> received(int copies) throws Exception {
        // GreenMail stores one copy per recipient, so a Bcc address adds a copy even though it
        // appears in no header.
        assertTrue(greenMail.waitForIncomingEmail(5000, copies));
        List<String> result = new ArrayList<String>();
        // Copies accumulate within a test, so a later call's count includes the earlier sends.
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            // getHeader returns null when the header is absent, so a mail without Cc shows as
            // "null".
            result.add(m.getSubject() + "|" + m.getHeader("From", ",") + "|" + m.getHeader("To", ",") + "|"
                    + m.getHeader("Cc", ",") + "|" + GreenMailUtil.getBody(m).trim());
        }
        return result;
    }

    @Test
    public void mailUtilitySendsOneMessageToEveryAddress() throws Exception {
        MailUtility mail = new MailUtility();
        mail.setMailServer("localhost");
        mail.setFromAddr("workflow@mail.example");
        mail.setToAddr("a@mail.example,b@mail.example");
        mail.setCcAddr("c@mail.example");
        mail.setBccAddr("d@mail.example");
        mail.setMailSubject("Subject");
        mail.setMailContent("Body");
        mail.send();
        // one copy for each of To, Cc and Bcc
        List<String> copies = received(4);
        assertEquals(4, copies.size());
        assertEquals("Subject|workflow@mail.example|a@mail.example, b@mail.example|c@mail.example|Body", copies.get(0));
    }

    @Test
    public void valuesSetOnSmartMailOverrideTheRowFieldByField() throws Exception {
        SmartMail mail = new SmartMail();
        mail.setMailsubject("program subject");
        // An empty value keeps the template row's To addresses.
        mail.setToaddr("");
        mail.sendSmartMail("M002");
        // an empty value keeps the row's: two copies for To and one for the row's Bcc
        List<String> copies = received(3);
        assertEquals(3, copies.size());
        assertEquals("program subject|workflow@mail.example|arp@mail.example, kse@mail.example|null|Please approve the quotation.",
                copies.get(0));

        mail = new SmartMail();
        mail.setFromaddr("sender@mail.example");
        mail.setToaddr("other@mail.example");
        mail.sendSmartMail("M001");
        // Five is M002's three copies plus the two for M001's To and Cc, so the M001 copy is at
        // index 4.
        copies = received(5);
        assertEquals("Quotation created|sender@mail.example|other@mail.example|arp@mail.example|A quotation is waiting for you.",
                copies.get(4));
    }

    @Test
    public void theServiceSendsItsMails() throws Exception {
        WorkflowService service = new WorkflowService();
        assertEquals("ok", service.mailService("localhost", "me@mail.example", "you@mail.example", null, null, "Hello", "Text"));
        // The values given override M003's cc and body, while the subject stays the template's.
        assertEquals("ok", service.sendMail("M003", null, null, "copy@mail.example", null, null, "Changed"));
        List<String> copies = received(3);
        assertEquals("Hello|me@mail.example|you@mail.example|null|Text", copies.get(0));
        assertEquals("Quotation approved|workflow@mail.example|smt@mail.example|copy@mail.example|Changed", copies.get(1));
    }
}
