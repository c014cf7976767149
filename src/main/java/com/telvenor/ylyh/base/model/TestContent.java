/*
 * Plain pair of an integer process value and a content string.
 */
package com.telvenor.ylyh.base.model;

public class TestContent {
    public int process;
    public String content;
}
