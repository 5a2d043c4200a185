/*
 * Offers patterns for two operators' gateway sender numbers and extracts the first standalone run
 * of four to six digits from an SMS body.
 */
package com.oppo.usercenter.opensdk.util;

import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises the verification SMS: the operators' gateway senders and the 4 to 6 digit code in
 * the text.
 */
public class SMSCodeProvider {
    /**
     * An optional 86 or +86 prefix is followed by the gateway number at the start; the 1065 branch
     * also matches longer numbers that begin with it.
     */
    public static final Pattern SMSMachineMobile = Pattern.compile("^(\\+?86)?(10086|1065)");
    public static final Pattern SMSMachineUnicom = Pattern.compile("^(\\+?86)?(10010|1069)");
    /**
     * The lookarounds reject digits inside longer numbers: "code 1234567" matches nothing, while
     * "code 4821, expires" yields 4821.
     */
    private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])");

    public static String getSMSCode(SmsMessage message) {
        String body = message == null ? null : message.getMessageBody();
        if (body != null) {
            Matcher m = CODE.matcher(body);
            if (m.find()) {
                return m.group();
            }
        }
        // Returns an empty string, never null, when the message or body is null or no code is
        // found.
        return "";
    }
}
