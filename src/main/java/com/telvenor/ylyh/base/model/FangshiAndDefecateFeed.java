/*
 * Serializable feed payload with one boolean action_num; FeedsDetailInfo uses this type for both
 * fangshi and defecate.
 */
package com.telvenor.ylyh.base.model;

import java.io.Serializable;

public class FangshiAndDefecateFeed implements Serializable {
    private static final long serialVersionUID = -5996988158635697772L;

    public boolean action_num;
}
