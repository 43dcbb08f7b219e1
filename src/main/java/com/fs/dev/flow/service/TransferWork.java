/*
 * Escalation template: process walks each hierarchy group, looks up its current user and its
 * next-user candidates, and calls transfer with the first candidate only when isOverDeathLine
 * reports the deadline has passed. Every hook here returns null or false or does nothing, so
 * process as written makes no transfers; subclasses override the protected hooks to supply data
 * and act.
 */
package com.fs.dev.flow.service;

import java.io.Serializable;
import java.util.Vector;

public class TransferWork implements Serializable
{

    private int limitedHour;

    protected Vector getHierarchyGroups()
    {
        return null;
    }

    /* ================== limited hour ============================================ */

    public int getLimitHour()
    {
        return limitedHour;
    }

    /* ================== module ================================================== */

    /** 取得單位職級關係 交易人 */
    protected String getCurrentUser(String hierarchyGroup)
    {
        return null;
    }

    /** 由單位職級關係取得下任交易人 */
    protected Vector findNextUser(String hierarchyGroup)
    {
        return null;
    }

    /** 取得幾階主管 */
    protected String getSecondLineUser(String hierarchyGroup, String user)
    {
        return null;
    }

    /** 是否已逾期 */
    protected boolean isOverDeathLine(String hierarchyGroup, String user)
    {
        return false;
    }

    /** 傳遞到下任,或幾階主管 */
    protected void transfer(String currentUser, String nextUser,
            String hierarchyGroup)
    {

    }

    public void process()
    {
        Vector hierarchyGroupVec = getHierarchyGroups();

        if (hierarchyGroupVec != null)
        {
            for (int i = 0; i < hierarchyGroupVec.size(); i++)
            {
                String hierarchyGroup = (String) hierarchyGroupVec.elementAt(i);

                String user = getCurrentUser(hierarchyGroup);

                Vector nextUserVec = findNextUser(hierarchyGroup);

                // A null candidate list skips the group, but an empty Vector makes elementAt(0)
                // throw ArrayIndexOutOfBoundsException, which ends the loop for all remaining
                // groups.
                if (nextUserVec != null)
                {
                    String nextUser = (String) nextUserVec.elementAt(0);
                    if (isOverDeathLine(hierarchyGroup, user))
                    {
                        transfer(user, nextUser, hierarchyGroup);
                    }
                }
            }
        }
    }

    public static void main(String[] args)
    {
        TransferWork transferWork = new TransferWork();
        transferWork.process();
    }
}
