/*
 * Switches one container view among a list of fragments by hiding and showing them, so fragments
 * that have been shown stay added. The constructor adds the first fragment at once, which is why
 * mCurrentIndex starts at 0. jumpToFargmentByIndex builds one transaction and picks a slide
 * animation from the index order. It then hides the current fragment, runs the beforeShowFragment
 * hook, shows the target or adds it on its first visit, and commits.
 */
package com.oppo.usercenter.opensdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.List;

/**
 * 
 * 管理多个Fragment之间的切换
 * 
 */
public class SDKFragmentManager {
    protected FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    private int mFragmentContentId;
    /**
     * Starts at 0 because the constructor always adds the fragment at index 0, so the first jump
     * hides that one.
     */
    private int mCurrentIndex = 0;
    private Context mContext;

    /**
     * 
     * 构造函数
     * 
     * @param context
     *            上下文环境
     * 
     * @param fragmentManager
     *            fragmentManager管理器
     * @param fragments
     *            集合
     * @param fragmentContentId
     *            内容id
     */
    public SDKFragmentManager(Context context, FragmentManager fragmentManager, List<Fragment> fragments, int fragmentContentId) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
        this.mFragmentContentId = fragmentContentId;
        this.mContext = context;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Precondition: fragments must be non-null and hold at least one entry, since get(0) is
        // read here.
        transaction.add(fragmentContentId, fragments.get(0));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 
     * 跳转到指定的页面
     * 
     * @param fragmentIndex
     *            页面索引值
     * @param bundle
     *            传递的参数
     */
    public void jumpToFargmentByIndex(int fragmentIndex, Bundle bundle) {
        // Out-of-range indexes and a jump to the page already shown return early, so no
        // transaction or animation is started.
        if ((fragmentIndex < 0) || (fragmentIndex >= getFragmentCount()) || (fragmentIndex == mCurrentIndex)) {
            return;
        }

        // Order matters: mCurrentIndex must still hold the old page here so that the slide
        // direction and the hidden fragment come from it; showIndexFragment updates it last.
        FragmentTransaction transaction = obtainFragmentTransaction(fragmentIndex);
        hideCurrentFragment(transaction);
        beforeShowFragment(fragmentIndex);
        showIndexFragment(transaction, fragmentIndex, bundle);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 
     * 获取当前页面的索引值
     * 
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private Fragment getFragmentByIndex(int fragmentIndex) {
        if ((mFragments == null) || (fragmentIndex < 0) || (fragmentIndex >= mFragments.size())) {
            return null;
        }

        return mFragments.get(fragmentIndex);
    }

    private int getFragmentCount() {
        if (mFragments == null) {
            return 0;
        }
        return mFragments.size();
    }

    private FragmentTransaction obtainFragmentTransaction(int fragmentIndex) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // A higher index slides left: 0 to 2 uses the left-in/left-out pair, and 2 back to 1 uses
        // the right pair.
        if (fragmentIndex > mCurrentIndex) {
            transaction.setCustomAnimations(GetResource.getAnimResource(mContext, "uc_slide_left_in"),
                    GetResource.getAnimResource(mContext, "uc_slide_left_out"));
        } else {
            transaction.setCustomAnimations(GetResource.getAnimResource(mContext, "uc_slide_right_in"),
                    GetResource.getAnimResource(mContext, "uc_slide_right_out"));
        }
        return transaction;
    }

    private void hideCurrentFragment(FragmentTransaction transaction) {
        final Fragment currentFragment = getFragmentByIndex(mCurrentIndex);
        if ((transaction != null) && (currentFragment != null)) {
            // Hiding a fragment does not change its lifecycle state, so the visibility hint and
            // onPause are driven by hand; showIndexFragment mirrors this with onResume.
            currentFragment.setUserVisibleHint(false);
            currentFragment.onPause();
            transaction.hide(currentFragment);
        }
    }

    /**
     * Empty hook that runs after the old page is queued for hiding, before the new one is shown
     * and committed; subclasses override it.
     */
    protected void beforeShowFragment(int fragmentIndex) {
    }

    private void showIndexFragment(FragmentTransaction transaction, int fragmentIndex, Bundle bundle) {
        final Fragment indexFragment = getFragmentByIndex(fragmentIndex);
        // New arguments are merged into existing ones, and keys in bundle overwrite earlier
        // values; with no existing arguments, bundle itself becomes the argument set.
        if (bundle != null) {
            Bundle arguments = indexFragment.getArguments();
            if (arguments != null) {
                arguments.putAll(bundle);
            } else {
                indexFragment.setArguments(bundle);
            }
        }
        if (indexFragment != null) {
            if (indexFragment.isAdded()) {
                indexFragment.onResume();
                transaction.show(indexFragment);
            } else {
                // First visit: the fragment goes through its normal lifecycle when added, so
                // onResume is called by hand only for fragments already added.
                transaction.add(mFragmentContentId, indexFragment);
            }
            indexFragment.setUserVisibleHint(true);
            mCurrentIndex = fragmentIndex;
        }
    }
}
