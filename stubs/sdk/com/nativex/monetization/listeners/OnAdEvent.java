// Stands in for the NativeX SDK's OnAdEvent: told the outcome of an ad fetch.
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

public interface OnAdEvent
{
    void onEvent(AdEvent event, String message);
}
