/*
 * Serializable request parameter holding a type string and an _id.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class Request_ThingsParam implements Serializable {

    private static final long serialVersionUID = 7064694686575019609L;


    public String type;
    public String _id;
}
