// Stands in for the NativeX SDK's AdEvent: the outcomes of an ad fetch.
package com.nativex.monetization.enums;

public enum AdEvent
{
    FETCHED, NO_AD, ERROR
}
