/*
 * ResultContent subclass that adds one boyfriend_invite_link string to the fields it inherits.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class InviteResponse extends ResultContent implements Serializable {


    private static final long serialVersionUID = -553546858854651688L;
    public String boyfriend_invite_link;

}
