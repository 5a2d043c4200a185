/*
 * Switches a container view between a rotating loading indicator and an error hint, then hides it
 * on dismiss. The constructor looks up the child groups, texts and the spinner image once by
 * resource name, so the root passed in must already contain views with those ids. showLoading
 * makes the loading group visible, hides the hint and restarts the rotation. Both showErrorHint
 * variants do the reverse and cancel the rotation. Separate setters change the root and
 * loading-group backgrounds and attach click or touch handling to the hint area.
 */
package com.nearme.gamecenter.open.core.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.webview.IFullLoader;

/**
 * 加载进度框
 */
public class FullLoader implements IFullLoader{
    private ViewGroup mRoot;
    private ViewGroup mLoadingRoot;
    private ViewGroup mHintRoot;
    private TextView mHint;
    private TextView mLoadingText;
    private ImageView mLoadingView;

    /**
     * Of the looked-up views, only mLoadingView is null-checked later, so the other ids must
     * resolve or the show and setter methods will fail when they use them.
     */
    public FullLoader(ViewGroup root) {
        mRoot = root;
        mLoadingRoot = (ViewGroup) root.findViewById(GetResource.getIdResource("inc_loading_full_loding_root"));
        mHintRoot = (ViewGroup) root.findViewById(GetResource.getIdResource("inc_loading_full_hint_root"));
        mHint = (TextView) root.findViewById(GetResource.getIdResource("inc_loading_full_hint_text"));
        mLoadingText = (TextView) root.findViewById(GetResource.getIdResource("inc_loading_progress_txt"));
        mLoadingView = (ImageView) root.findViewById(GetResource.getIdResource("inc_loading_full_loading_view"));
        tryShowCacheLoadingWord();
    }

    /**
     * Android's setOnClickListener also makes the view clickable, so call
     * enabledErrorHintOnClick(false) after this if the hint should start disabled.
     */
    public void setErrorHintOnClickListener(View.OnClickListener l) {
        mHintRoot.setOnClickListener(l);
    }

    public void enabledErrorHintOnClick(boolean enabled) {
        mHintRoot.setClickable(enabled);
    }

    public TextView getHint() {
        return mHint;
    }


    private void startAnimation(Context context){

        // A fresh animation is loaded on each call, and any animation still attached to the
        // spinner is cancelled first so the new rotation starts cleanly.
        Animation anim = AnimationUtils.loadAnimation(context, GetResource.getAnimResource("nmgc_rotate_ani"));
        if(mLoadingView != null) {
            if(mLoadingView.getAnimation() != null) {
                mLoadingView.getAnimation().cancel();
            }

            mLoadingView.startAnimation(anim);
        }
    }

    /**
     * Only cancels the current animation; the spinner's visibility is left to the caller, which
     * hides the loading group.
     */
    private void stopAnimation(){
        if(mLoadingView != null) {
            if(mLoadingView.getAnimation() != null) {
                mLoadingView.getAnimation().cancel();
            }
        }
    }

    @Override
    public void showLoading() {
        mRoot.setVisibility(View.VISIBLE);
        mLoadingRoot.setVisibility(View.VISIBLE);
        mHintRoot.setVisibility(View.GONE);
        mHint.setVisibility(View.GONE);
        tryShowCacheLoadingWord();
        startAnimation(mRoot.getContext());
    }

    private void tryShowCacheLoadingWord(){
    }


    @Override
    public void showErrorHint() {
        mRoot.setVisibility(View.VISIBLE);
        mLoadingRoot.setVisibility(View.GONE);
        mHintRoot.setVisibility(View.VISIBLE);
        mHint.setVisibility(View.VISIBLE);
        // The no-argument variant shows the fixed string resource, while the overload below shows
        // caller-supplied text with the same visibility changes.
        mHint.setText(GetResource.getStringResource("nmgc_data_error"));
        stopAnimation();
    }

    public void showErrorHint(String value) {
        mRoot.setVisibility(View.VISIBLE);
        mLoadingRoot.setVisibility(View.GONE);
        mHintRoot.setVisibility(View.VISIBLE);
        mHint.setVisibility(View.VISIBLE);
        mHint.setText(value);
        stopAnimation();
    }

    /**
     * Touch handling is on the whole hint group, not just the text, so touches anywhere in that
     * area reach the listener.
     */
    public void setErrorHintOnTouchListener(View.OnTouchListener l) {
        mHintRoot.setOnTouchListener(l);
    }

    //设置背景， true 透明， false 显示
    @Override
    public void setLoadingFloat(boolean b) {
        if (b) {
            mRoot.setBackgroundResource(android.R.color.transparent);
        }else {
            mRoot.setBackgroundResource(GetResource.getDrawableResource("rank_listitem_bg"));
        }
    }

    @Override
    public void setLoadingRootBGEnable(boolean enable){
        // Enabling only adds 8 dp of padding (converted to pixels through Util.dip2px) and white
        // text; it sets no background. Disabling makes the background transparent and the text
        // black, and it leaves any earlier padding in place.
        if (enable) {
            int padding = Util.dip2px(mRoot.getContext(), 8);
            mLoadingRoot.setPadding(padding, padding, padding, padding);
            mLoadingText.setTextColor(mRoot.getContext().getResources().getColor(android.R.color.white));
        }else {
            mLoadingRoot.setBackgroundResource(android.R.color.transparent);
            mLoadingText.setTextColor(mRoot.getContext().getResources().getColor(android.R.color.black));
        }
    }


    @Override
    public void dismiss() {
        // Hides only the root; the children keep their visibility, and the next showLoading or
        // showErrorHint sets them again.
        mRoot.setVisibility(View.GONE);
    }

}
