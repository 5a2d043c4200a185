// Stands in for the APK expansion downloader's Helpers: names and checks expansion files in the
// shared storage's Android/obb/<package> folder.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName);
        if (!file.exists())
        {
            return false;
        }
        if (file.length() == fileSize)
        {
            return true;
        }
        if (deleteFileOnMismatch)
        {
            file.delete();
        }
        return false;
    }
}
