/*
 * A compound input row for the recharge screen, made of a label, an edit field and a clear button
 * inflated from a layout resource. The attribute-set constructor inflates that layout into this
 * FrameLayout and then configures it from four XML attributes read under NAMESPACE. A text watcher
 * shows the clear button only while the field holds text, and the button empties the field. Focus
 * on the field is mirrored into this view's selected state, and public setters change the text,
 * root background and label.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * 充值界面中的输入框.同时提供标签，输入框，与清楚按钮
 * */
public class InputBar extends FrameLayout {
    private TextView mInputLabel;
    public EditText mInputArea;
    private ImageView mInputClear;
    private View mLayoutRoot;
    /**
     * setupViews looks up attributes under this exact URI, so a layout must declare its attributes
     * under it for them to be found.
     */
    private String NAMESPACE = "http://com.nearme.gamecenter.open.core.view";
    /**
     * Inflates no layout and runs no setup, so every view field stays null in instances built this
     * way.
     */
    public InputBar(Context context) {
        super(context);
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because the child views that setupViews looks up by id exist
        // only after it.
        LayoutInflater.from(context).inflate(GetResource.getLayoutResource("nmgc_input_bar_layout"),this, true);
        setupViews(attrs, context);
    }

    private void setupViews(AttributeSet attrs, Context context) {
        // The resource attributes default to 0 and the length to -1, which the checks below treat
        // as not given. A length of 0 still installs a filter, and that filter blocks all input.
        int editHintResId = attrs.getAttributeResourceValue(NAMESPACE,"input_hint",0);
        int labelResId = attrs.getAttributeResourceValue(NAMESPACE,"input_label",0);
        int maxLength = attrs.getAttributeIntValue(NAMESPACE,"input_length",-1);
        boolean isPassword = attrs.getAttributeBooleanValue(NAMESPACE, "is_password", false);
        mInputArea = (EditText) findViewById(GetResource.getIdResource("input_bar_edit_id"));
        mInputClear = (ImageView) findViewById(GetResource.getIdResource("input_bar_clear_id"));
        mInputLabel = (TextView) findViewById(GetResource.getIdResource("input_bar_label_id"));
        mLayoutRoot = (RelativeLayout) findViewById(GetResource.getIdResource("input_root"));
        if(labelResId !=0){
            mInputLabel.setText(labelResId);
        }
        if(editHintResId !=0){
            mInputArea.setHint(editHintResId);
        }
        if(maxLength>=0){
            mInputArea.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // mTextWatcher is already set at this point, because field initializers run after super
        // returns and before the rest of the constructor body.
        mInputArea.addTextChangedListener(mTextWatcher);
        if(isPassword){
            mInputArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mInputClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除输入框中的文字
                mInputArea.setText("");
            }
        });
        mInputArea.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirroring focus into selected lets state-list drawables on this bar change while
                // the field is being edited.
                InputBar.this.setSelected(hasFocus);
            }
        });
    }

    /**
    * 获取输入的内容.
    * */
    public CharSequence getInputText(){
        return mInputArea.getText();
    }

    /**
     *  输入框的文本字符
     * */
    public void setInputText(CharSequence str){
        mInputArea.setText(str);
        // setText also fires the watcher, so the clear button follows the new text. The cursor is
        // moved to the end only when there is text.
        if(!TextUtils.isEmpty(str)){
            // 将光标置于最后
            mInputArea.setSelection(mInputArea.getText().length());
        }
    }

    /**
     * 输入框的背景
     * */
    public void setInputBackground(int imageId){
        if(mLayoutRoot!=null){
            mLayoutRoot.setBackgroundDrawable(getResources().getDrawable(imageId));
        }
    }

    /**
     * TextView 标签的字体
     * */
    public void setLabelTextSize(float textSize){
        if(mInputLabel!=null){
            mInputLabel.setTextSize(textSize);
        }
    }

    /**
     * TextView 标签的可见性
     * */
    public void setLabelVisiblity(boolean IsVisible){
        if(mInputLabel!=null){
            if(IsVisible){
                mInputLabel.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the label's space, so the edit field does not
                // shift.
                mInputLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the clear button's setText and setInputText, so the
            // button hides itself once the field is empty.
            if(!TextUtils.isEmpty(s)){
                mInputClear.setVisibility(View.VISIBLE);
            }else{
                mInputClear.setVisibility(View.GONE);
            }
        }
    };

}
