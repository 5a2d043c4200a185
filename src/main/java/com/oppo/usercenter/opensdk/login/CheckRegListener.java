/*
 * Callback that receives each CheckRegResultTask poll result during SMS registration.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;

public interface CheckRegListener {
    public void onCheckRegComplete(CheckRegResultTask.CheckRegResult result);
}
