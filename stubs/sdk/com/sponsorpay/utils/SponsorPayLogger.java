// Stands in for the SponsorPay (Fyber) SDK's SponsorPayLogger: the stand-in has nothing to log.
package com.sponsorpay.utils;

public class SponsorPayLogger
{
    public static void enableLogging(boolean enable)
    {
    }
}
