/*
 * Callback that receives the CheckSimStateTask result saying which SIM ids can register.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.CheckSimStateTask;

public interface CheckSimListener {
    public void onCheckCompleted(CheckSimStateTask.CheckSimResult result);
}
