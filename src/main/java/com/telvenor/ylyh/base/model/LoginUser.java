/*
 * Serializable username and password pair, both public strings that are never validated here.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

/**
 * basic user login params.
 */
public class LoginUser implements Serializable {

    private static final long serialVersionUID = 5268711176578404824L;

    public String username;
    public String password;

}
