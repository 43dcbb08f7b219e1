package com.fs.dev.flow;

import com.fs.bean.misc.Trace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TwfHierarchyManager manage workflow hierarchies of current System or Application.
 */

public class TwfHierarchyManager {
    private static volatile Map<String, TwfHierarchy> hirPool = null;
    private static TwfHierarchyManager manager = null;

    //~ Constructors =============================================================================

    private TwfHierarchyManager() {
        super();
    }

    //~ Methods ==================================================================================

    public static synchronized TwfHierarchyManager getInstance() {
        if (manager == null) {
            manager = new TwfHierarchyManager();
        }
        return manager;
    }

    /**
     * Create a TwfHierarchyManager, and initiate all TwfHierarchies from DB.
     * 
     * @param connection
     * @param wfconnection
     * @return the shared manager
     * @exception Exception
     */
    public static TwfHierarchyManager getInstance(Connection connection, Connection wfconnection) throws Exception {
        TwfHierarchyManager man = getInstance();
        man.load(connection, wfconnection);
        return man;
    }

    public TwfHierarchy getHierarchy(String hierarchyId) {
        if (hierarchyId == null) {
            return null;
        }
        // Throws NullPointerException if nothing has been loaded yet, since the pool is created
        // only by reload.
        return hirPool.get(hierarchyId);
    }

    /**
     * Load all hierarchies from database when no hierarchies are loaded yet.
     * 
     * @param connection
     * @param wfconnection
     * @exception Exception
     */
    public synchronized void load(Connection connection, Connection wfconnection)
            throws Exception {
        // Loads only once; later calls with other connections do nothing, so use reload to pick up
        // database changes.
        if (hirPool == null) {
            reload(connection, wfconnection);
        }
    }

    /**
     * Reload all hierarchies from DB.
     * 
     * @param connection
     * @param wfconnection
     * @exception Exception
     */
    public synchronized void reload(Connection connection, Connection wfconnection)
            throws Exception {
        // The new pool replaces the old one only when all hierarchies have loaded, so lookups
        // made during a reload, or after a failed one, still see the earlier hierarchies.
        Map<String, TwfHierarchy> pool = new ConcurrentHashMap<>();
        StringBuffer sql = new StringBuffer();
        sql.append("select wfcode from twf ");
        Trace.debug(sql);
        List<String> wfcodes = new ArrayList<String>();
        // All codes are read and the statement closed before any hierarchy loads, so only one
        // statement is open on wfconnection at a time.
        try (Statement wfstm = wfconnection.createStatement()) {
            ResultSet rs = wfstm.executeQuery(sql.toString());
            while (rs.next()) {
                wfcodes.add(rs.getString("wfcode"));
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        for (String wfcode : wfcodes) {
            // Null and blank codes are skipped; a repeated code replaces the hierarchy loaded
            // earlier.
            if (wfcode != null && wfcode.trim().length() > 0) {
                TwfHierarchy hir = new TwfHierarchy(wfcode);
                hir.load(connection, wfconnection, wfcode);
                pool.put(wfcode, hir);
            }
        }
        hirPool = pool;
    }

    /**
     * Reset a assigned hierarchy.
     * 
     * @param connection
     * @param wfconnection
     * @param hierarchyId
     * @exception Exception
     */
    public synchronized void reset(Connection connection, Connection wfconnection, String hierarchyId) throws Exception {
        // Replaces or adds one hierarchy without touching the others; load or reload must have run
        // first or this throws NullPointerException.
        TwfHierarchy hir = new TwfHierarchy(hierarchyId);
        hir.load(connection, wfconnection, hierarchyId);
        hirPool.put(hierarchyId, hir);
    }

    public String toString() {
        return super.toString() + hirPool;
    }
}
