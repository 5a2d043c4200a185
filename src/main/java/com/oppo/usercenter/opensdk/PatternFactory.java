package com.oppo.usercenter.opensdk;

import java.util.regex.Pattern;

/**
 * Compiles the input rules of the screens.
 */
public class PatternFactory {
    public static Pattern create(String regex) {
        return Pattern.compile(regex);
    }
}
