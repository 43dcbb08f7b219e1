/*
 * Expands ${name} placeholders against a map of variables. translateVariables takes one of two
 * paths: a string that is exactly one placeholder returns the looked-up object itself, possibly
 * null, while any other string is rewritten in a loop that splices each value's text in place of
 * its placeholder. Both paths resolve a name through getVariableFromMaps, and main prints sample
 * expansions.
 */
package com.fs.dev.flow.aps;

import java.util.Hashtable;
import java.util.Map;

public class ScriptParser {
    public static Object getVariableFromMaps(String var, Map transientVars) {
        // only the part before the first dot is looked up
        int firstDot = var.indexOf('.');
        // For "caller.name" the key is "caller"; a name with no dot is used whole, and an absent
        // key yields null.
        String actualVar = var;
        if (firstDot != -1) {
            actualVar = var.substring(0, firstDot);
        }
        return transientVars.get(actualVar);
    }

    public static void main(String[] args) {
        Hashtable transientVars = new Hashtable();
        transientVars.put("caller", "TSO");
        transientVars.put("approver1", "ARP");
        transientVars.put("approver2", "KSE");
        transientVars.put("approver3", "SMT");

        String singleTemplate = "${caller}";
        String listTemplate = "${approver1},${approver2},${approver3}";

        System.out.println(translateVariables(singleTemplate, transientVars));
        System.out.println(translateVariables(listTemplate, transientVars));
        // A key absent from the table takes the single path, so this prints null.
        System.out.println(translateVariables("${reveiwer}", transientVars));
        System.out.println(translateVariables("reviewer", transientVars));
    }

    public static Object translateVariables(String s, Map transientVars) {
        // checking single template
        String temp = s.trim();
        // A second $ anywhere after index 0 sends the string to the loop, so
        // "${approver1},${approver2},${approver3}" becomes "ARP,KSE,SMT" there.
        if (temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$', 1) == -1) {
            String var = temp.substring(2, temp.length() - 1);
            return getVariableFromMaps(var, transientVars);
        }

        // looking through multi template
        String var;
        while (true) {
            // find the next ${ and }
            int x = s.indexOf("${");
            // Each pass restarts at the start of the updated string, so text inserted by a
            // substitution is scanned again; the loop ends once no ${ with a later } remains.
            int y = s.indexOf("}", x);

            if (x == -1 || y == -1) {
                return s;
            }

            var = s.substring(x + 2, y);
            String t = null;
            Object o = getVariableFromMaps(var, transientVars);
            if (o != null) {
                t = o.toString();
            }

            // replace the placeholder with its value, or drop it when there is none
            if (t != null) {
                s = s.substring(0, x) + t + s.substring(y + 1);
            } else {
                // Unlike the single path, an unknown name just disappears: "a${x}b" becomes "ab".
                s = s.substring(0, x) + s.substring(y + 1);
            }

        }

    }
}
