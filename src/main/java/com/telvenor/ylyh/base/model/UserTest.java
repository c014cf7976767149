/*
 * Serializable test record with an int id, user_id, detail and score strings, and a long testtime.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class UserTest implements Serializable {

    private static final long serialVersionUID = 5501784287408145208L;
    public int id;
    public String user_id;
    public String detail;
    public String score;
    public long testtime;
}
