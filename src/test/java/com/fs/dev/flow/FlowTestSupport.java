/*
 * Test helpers that drive the WFOPA workflow and inspect the database afterwards. transit builds
 * the request XML with data and runs one action. The query helpers then open their own WORKFLOW
 * connection, bind positional values as p1, p2 and so on, and flatten rows to text, so tests
 * compare plain strings. workflowId links a quotation to its workflow, and processes, state and
 * mapwf are read through it. output swaps System.out to capture what a job prints.
 */
package com.fs.dev.flow;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.service.WorkflowImplement;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared by the tests: runs quotations through WorkflowImplement on the demo data and reads the
 * rows back. Quotation numbers carry RUN, so runs on the same database never meet.
 */
public class FlowTestSupport {
    /**
     * The current millis written in base 36 and upper-cased; for example, 1295 millis would give
     * "ZZ".
     */
    public static final String RUN = Long.toString(System.currentTimeMillis(), 36).toUpperCase();

    public static String quotation(String name) {
        return name + RUN;
    }

    /**
     * Version is fixed at 1, ApplicationNo is "APP-" plus the quotation, and PolicyNo is left
     * empty.
     */
    public static String data(String user, String quote, String sumInsured) {
        return "<Data><Data0><LoginUser>" + user + "</LoginUser><QuotationNo>" + quote + "</QuotationNo>"
                + "<QuoteVersion>1</QuoteVersion><ApplicationNo>APP-" + quote + "</ApplicationNo>"
                + "<PolicyNo></PolicyNo><SumInsured>" + sumInsured + "</SumInsured></Data0></Data>";
    }

    /**
     * Uses a new WorkflowImplement and an empty map for each call; the workflow code is always
     * WFOPA.
     */
    public static String transit(String user, String quote, String sumInsured, String action) throws Exception {
        return new WorkflowImplement().transitFlow(new HashMap(), "WFOPA", action, data(user, quote, sumInsured));
    }

    public static Connection connection() throws Exception {
        return DBConnection.getConnection("WORKFLOW");
    }

    /**
     * Every row of the query, its columns joined by "|", NULL as "-".
     */
    public static List<String> rows(String sql, Object... values) throws Exception {
        List<String> result = new ArrayList<String>();
        try (Connection c = connection()) {
            KnSQL knsql = new KnSQL(sql);
            // The first value binds to ?p1, the second to ?p2, so SQL must use these names in that
            // order.
            for (int i = 0; i < values.length; i++) {
                knsql.setParameter("p" + (i + 1), values[i]);
            }
            ResultSet rs = knsql.executeQuery(c);
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    String value = rs.getString(i);
                    // For example, values R1, TSO and a NULL give "R1|TSO|-".
                    row.append(i > 1 ? "|" : "").append(value == null ? "-" : value);
                }
                result.add(row.toString());
            }
        }
        return result;
    }

    public static void update(String sql) throws Exception {
        try (Connection c = connection()) {
            new KnSQL(sql).executeUpdate(c);
        }
    }

    public static String value(String sql, Object... values) throws Exception {
        List<String> rows = rows(sql, values);
        // Only the first row is kept; with no rows the result is null, and workflowId then fails
        // in Long.parseLong.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static long workflowId(String quote) throws Exception {
        // Newest keyid first, so the latest mapping wins when a quotation has several.
        return Long.parseLong(value("select workflowid from mapwf where QuoteNo=?p1 order by keyid desc", quote));
    }

    /**
     * The mapr rows of the quotation's workflow in key order: role|owner|action|status|currentstep|finished.
     */
    public static List<String> processes(String quote) throws Exception {
        // The if() column reads "open" while finishdate is NULL and "done" once it is set.
        return rows("select roleid, owner, action, status, currentstep, if(finishdate is null, 'open', 'done') "
                + "from mapr where workflowid=?p1 order by KeyID", workflowId(quote));
    }

    public static String state(String quote) throws Exception {
        return value("select state from twfe where workflowid=?p1", workflowId(quote));
    }

    public static String mapwf(String quote) throws Exception {
        return value("select hierarchygroup, status from mapwf where workflowid=?p1", workflowId(quote));
    }

    /**
     * Lets a lambda that calls a main method throw checked exceptions.
     */
    public interface Job {
        void run() throws Exception;
    }

    /**
     * What the job printed on standard output.
     */
    public static String output(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on and the bytes are UTF-8, matching the decoding below.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            job.run();
        } finally {
            // Restored in finally, so a failing job still gives the real stream back.
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }
}
