/*
 * Changes the text of a shared header view as the forget-password flow moves between steps, by
 * overriding the beforeShowFragment hook of SDKFragmentManager. The index that hook receives is
 * compared with the step constants below, and each step maps to one of two title strings.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.SDKFragmentManager;
import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.List;

/**
 * 忘记密码fragment管理类
 *
 */

public class    FindPswFragmentManager extends SDKFragmentManager {
    /**
     * Step numbers matched against the index given to beforeShowFragment: the three verification
     * steps share one title, and the account check and reset steps share the other.
     */
    public static final int FINDPSW_STEP_CHECK_ACCOUNT = 0;
    public static final int FINDPSW_STEP_VERIFY_AUTH = 1;
    public static final int FINDPSW_STEP_VERIFY_MOBILE = 2;
    public static final int FINDPSW_STEP_VERIFY_QUESITION = 3;
    public static final int FINDPSW_STEP_RESET_PSW = 4;

    private Context mContext;
    private TextView mHeadView;

    public FindPswFragmentManager(Context context, FragmentManager fm, List<Fragment> list,
                                  int contentId, TextView headView) {
        super(context, fm, list, contentId);
        // headView may be null, and beforeShowFragment then leaves the title untouched.
        mHeadView = headView;
        mContext = context;
    }

    @Override
    protected void beforeShowFragment(int index) {
        // Example: index 2 (mobile check) sets the security-verification title, index 4 sets the
        // forget-password title, and an index outside 0 to 4 changes nothing.
        switch (index) {
            case FINDPSW_STEP_VERIFY_AUTH:
            case FINDPSW_STEP_VERIFY_MOBILE:
            case FINDPSW_STEP_VERIFY_QUESITION:{
                if (mHeadView != null) {
                    mHeadView.setText(GetResource.getStringResource(mContext, "verify_user_security_title"));
                }
                break;
            }
            case FINDPSW_STEP_CHECK_ACCOUNT:
                case FINDPSW_STEP_RESET_PSW:{
                if(mHeadView != null) {
                    mHeadView.setText(GetResource.getStringResource(mContext, "activity_forget_password_title"));
                }
                break;
                }
            default:
                break;
        }
    }
}
