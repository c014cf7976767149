/*
 * Four fixed states; DimensionResult stores one of them as its pregnantState.
 */
package com.telvenor.ylyh.base.model;

public enum  PregnantState{
    BEAUTIFUL,NORMAL,NEEDATTENTION,OTHER

}
