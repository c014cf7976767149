/*
 * Computes BMI as weight divided by height squared, times 10000, which suits weight in kilograms
 * and height in centimetres, rounded to one decimal; if either value is 0 the result is 0.
 */
package com.telvenor.ylyh.base.pregnant.util;

import com.telvenor.ylyh.base.datamodel.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 计算BMI
 */
public final class BodyMassIndex {

    /**
     * 计算BMI即body mass index，是目前世界上最常用的肥胖测量方法，主要用于统计看某人的体重对于一个特定的身高是否在“正常”的范围之内
     */
    public static double calculateBmi(User user) {
        double weight = user.weight;
        double height = user.height;
        double bmi = 0d;
        if (weight != 0d && height != 0d) {

            // Locale.US keeps "." as the decimal separator so Double.valueOf can parse the text.
            // For example, 60 kg and 165 cm give 22.038…, which formats as "22" and parses to
            // 22.0.
            DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            bmi = Double.valueOf(df.format(weight / (height * height) * 10000));
        }

        return bmi;
    }

}
