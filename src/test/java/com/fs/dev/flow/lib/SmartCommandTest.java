/*
 * Checks how SmartCommand chooses a hierarchy group against a live database. Before the class,
 * four conditions (A to D), each prefixed with this run's RUN tag, go into tcondition. Each pick
 * call then inserts its own workflow, group and command whose expression refers to those
 * conditions. After the class, every row containing RUN is deleted from the four tables and the
 * connection is closed. Other tests compare values directly through getResultExecute, and one
 * relies on the WFOPA workflow with its WFBIG and WFSMALL groups.
 */
package com.fs.dev.flow.lib;

import static com.fs.dev.flow.FlowTestSupport.RUN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.FlowTestSupport;

import java.sql.Connection;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SmartCommandTest {
    private static Connection connection;
    /**
     * Static counter shared by every test in the class; it gives each pick call its own letter, so
     * the rows of different expressions never share a key.
     */
    private static int groups = 0;

    @BeforeClass
    public static void conditions() throws Exception {
        connection = FlowTestSupport.connection();
        String[][] rows = {{"A", "Product", "=", "MTR"}, {"B", "SumInsured", ">", "1000000"},
                {"C", "Channel", "in", "(AGT,BRK)"}, {"D", "Missing", "=", "X"}};
        for (String[] row : rows) {
            // Ids carry RUN so that cleanUp's like pattern removes only this run's rows.
            update("insert into tcondition (condid, fieldvalidate, operator, fieldvalue) values (?c, ?f, ?o, ?v)",
                    RUN + row[0], row[1], row[2], row[3]);
        }
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        String like = "%" + RUN + "%";
        update("delete from tcondition where condid like ?c", like);
        update("delete from tcommand where commandcode like ?c", like);
        update("delete from thrg where hierarchygroup like ?c", like);
        update("delete from twfg where wfcode like ?c", like);
        connection.close();
    }

    /**
     * Binds the values to the placeholders c, f, o and v in that order; more than four values
     * would index past names and throw ArrayIndexOutOfBoundsException.
     */
    private static void update(String sql, String... values) throws Exception {
        KnSQL knsql = new KnSQL(sql);
        String[] names = {"c", "f", "o", "v"};
        for (int i = 0; i < values.length; i++) {
            knsql.setParameter(names[i], values[i]);
        }
        knsql.executeUpdate(connection);
    }

    /**
     * The group that a workflow of one group with this expression picks for the data, "" for none.
     * Condition ids are written as single letters and stand for this run's conditions.
     */
    private static String pick(String expression, String... data) throws Exception {
        String id = RUN + (char) ('a' + groups++);
        update("insert into twfg (wfcode, hierarchygroup) values (?c, ?f)", "W" + id, "G" + id);
        update("insert into thrg (hierarchygroup, commandcode, priority) values (?c, ?f, 1)", "G" + id, "X" + id);
        // The word-boundary pattern rewrites only standalone letters A to D. For example, "A^OR^B"
        // becomes RUN+"A^OR^"+RUN+"B", while the letters inside OR and AND stay as they are
        // because they are not bounded on both sides.
        update("insert into tcommand (commandcode, expressionary) values (?c, ?f)", "X" + id,
                expression.replaceAll("\\b([A-D])\\b", RUN + "$1"));
        Hashtable fields = new Hashtable();
        // data alternates field name and value; an odd count would throw at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            fields.put(data[i], data[i + 1]);
        }
        BeanTable bean = new BeanTable();
        bean.retain(fields);
        String group = new SmartCommand("W" + id).getResultHierachygroup(connection, bean);
        // Only whether some group was chosen is reported, because the group name differs on every
        // call.
        return group.equals("") ? "" : "picked";
    }

    @Test
    public void expressionsFoldLeftToRightWithGroupsAndNegation() throws Exception {
        String[] motorSmall = {"Product", "MTR", "SumInsured", "500000", "Channel", "AGT"};
        // For motorSmall, MTR meets A, 500000 is not above 1000000 so B fails, and AGT is in
        // (AGT,BRK) so C holds.
        assertEquals("picked", pick("A", motorSmall));
        assertEquals("", pick("A^AND^B", motorSmall));
        assertEquals("picked", pick("A^OR^B", motorSmall));
        // no precedence: (A OR B) AND B
        assertEquals("", pick("A^OR^B^AND^B", motorSmall));
        // B AND B is false, then false OR A is true.
        assertEquals("picked", pick("B^AND^B^OR^A", motorSmall));
        assertEquals("", pick("! A", motorSmall));
        assertEquals("picked", pick("! B", motorSmall));
        // B is false, the bracketed A AND C is true, so the whole expression holds.
        assertEquals("picked", pick("B^OR^(^A^AND^C^)", motorSmall));
        assertEquals("", pick("! (^A^AND^C^)", motorSmall));
        // a field missing from the data fails its condition
        assertEquals("", pick("D", motorSmall));
        assertEquals("picked", pick("! D", motorSmall));
    }

    @Test
    public void theFirstGroupByPriorityWhoseExpressionHoldsWins() throws Exception {
        Hashtable fields = new Hashtable();
        fields.put("SumInsured", "2000000");
        BeanTable bean = new BeanTable();
        bean.retain(fields);
        // 2000000 and 1000000 fall on opposite sides of the boundary between WFOPA's two groups;
        // the result is the name of the group picked, not a flag.
        assertEquals("WFBIG", new SmartCommand("WFOPA").getResultHierachygroup(connection, bean));
        fields.put("SumInsured", "1000000");
        bean.retain(fields);
        assertEquals("WFSMALL", new SmartCommand("WFOPA").getResultHierachygroup(connection, bean));
    }

    @Test
    public void textOperatorsCompare() {
        SmartCommand cmd = new SmartCommand("");
        assertTrue(cmd.getResultExecute("MTR", "=", "MTR"));
        assertTrue(cmd.getResultExecute("MTR", "<>", "FIR"));
        // Equality fails for "1.0" and "1" while >= holds, and "999" < "1000" holds although that
        // pair would compare the other way as plain text.
        assertFalse(cmd.getResultExecute("1.0", "=", "1"));
        assertTrue(cmd.getResultExecute("1.0", ">=", "1"));
        assertTrue(cmd.getResultExecute("999", "<", "1000"));
        assertTrue(cmd.getResultExecute("(AGT)", "in", "(AGT,BRK)"));
        // Without brackets, the two-item left value is not found in the list.
        assertFalse(cmd.getResultExecute("AGT,DIR", "in", "AGT,BRK"));
        assertTrue(cmd.getResultExecute("AGT,BRK,DIR", "inset", "(AGT,BRK)"));
        assertTrue(cmd.getResultExecute("AGT,BRK", "contain", "BRK"));
        assertTrue(cmd.getResultExecute("AGT", "notcontain", "BRK"));
        // "not in" compares whole items
        assertTrue(cmd.getResultExecute("A", "not in", "AB,C"));
        assertFalse(cmd.getResultExecute("AB", "not in", "(AB,C)"));
    }

    @Test
    public void numberOperatorsCompare() {
        SmartCommand cmd = new SmartCommand("");
        assertTrue(cmd.getResultExecute(5, ">", new double[] {4}));
        assertTrue(cmd.getResultExecute(5, "in", new double[] {1, 5}));
        assertFalse(cmd.getResultExecute(5, "not in", new double[] {1, 5}));
        assertTrue(cmd.getResultExecute(new java.math.BigDecimal("2"), "<=", new java.math.BigDecimal[] {new java.math.BigDecimal("2.0")}));
        // 2 and 2.0 order as equal but are not =, the same split as BigDecimal's compareTo and
        // equals, which differ on scale.
        assertFalse(cmd.getResultExecute(new java.math.BigDecimal("2"), "=", new java.math.BigDecimal[] {new java.math.BigDecimal("2.0")}));
    }
}
