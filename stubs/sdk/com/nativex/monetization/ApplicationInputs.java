// Stands in for the NativeX SDK's ApplicationInputs: the app's details for MonetizationManager,
// which sends them nowhere, so none is kept.
package com.nativex.monetization;

public class ApplicationInputs
{
    public void setAppId(int appId)
    {
    }

    public void setPublisherUserId(String publisherUserId)
    {
    }

    public void setApplicationName(String applicationName)
    {
    }

    public void setPackageName(String packageName)
    {
    }
}
