/*
 * Feeds a list of vouchers on the recharge screen, binding each row from a VouchersInfo through a
 * recycled ViewHolder. Selection and gray flags live in static maps keyed by list position and are
 * shared by every instance. init rebuilds the maps, and refreshList extends them after the list
 * changes. getView picks one of three row styles from those flags, isEnabled reports gray rows as
 * not clickable, and amounts stored in hundredths are formatted by getFormatDoubleString.
 */
package com.nearme.gamecenter.open.core.vouchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 充值界面中的代金券列表的适配器类。
 * */
@SuppressLint("UseSparseArrays")
public class VoucherInfoAdapter extends BaseAdapter{
	/**
	 * 初始状态，默认显示2张代金券
	 * */
	public static int showCountTwo = 2;
	/**
	 * 点击更多代金券之后，默认显示3张代金券
	 * */
	public static int showCountThree = 3;
	/**
	 * 是否被选中
	 * */
	public static HashMap<Integer, Boolean> isSelected;
	/**
	 * 是否为置灰状态
	 * */
	public static HashMap<Integer, Boolean> isGray;
	
	/**
	 * 充值标识
	 * */
	public static HashMap<Integer, Integer> vouchersState;
	
	private Context mContext;
	private List<VouchersInfo> mVouchers;
	private LayoutInflater inflater;
	
	
	public VoucherInfoAdapter(Context ctx, List<VouchersInfo> vouchers) {
        mContext = ctx;
        mVouchers = vouchers;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }
	/**
	 * 初始化
	 * */
	public void init(){
		// New maps replace the static ones, so building any adapter also resets the flags seen
		// through other instances.
		isSelected = new HashMap<Integer, Boolean>();  
        isGray = new HashMap<Integer, Boolean>(); 
        // Every position needs an entry in both maps, because getView and isEnabled unbox the
        // stored Boolean directly and a missing key would throw.
        for (int i = 0; i < mVouchers.size(); i++) {
        	isSelected.put(i, false);
        	isGray.put(i, false);
        }
	}
	
	public void refreshList(List<VouchersInfo> vouchers) {
		mVouchers = vouchers;
		// Positions below showCountTwo keep their selection. isGray keeps its existing entries, and
		// new positions get a false entry in both maps.
		for (int i = showCountTwo; i < mVouchers.size(); i++) {
        	isSelected.put(i, false);
        }
		// Entries beyond the new size are left in place, but they are never read, because the list
		// only asks for positions below getCount.
		for (int i = 0; i < mVouchers.size(); i++) {
			if (!isGray.containsKey(i)) {
				isGray.put(i, false);
			}
			if (!isSelected.containsKey(i)) {
				isSelected.put(i, false);
			}
		}
	}
	
    @Override
    public int getCount() {
        return mVouchers.size();
    }

    @Override
    public VouchersInfo getItem(int position) {
        return mVouchers.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder holder;
    	VouchersInfo vouchers = getItem(position);
    	
        // A null view means nothing can be recycled, so the row is inflated and its children are
        // looked up once and cached in the tag. Recycled rows reuse that holder.
        if (view == null) {
        	holder = new ViewHolder();
            view = inflater.inflate(GetResource.getLayoutResource("kebi_vouchers_list_item"), parent, false);
            holder.voucherType = (TextView) view.findViewById(GetResource.getIdResource("voucher_type"));
            holder.voucherPrice = (TextView) view.findViewById(GetResource.getIdResource("voucher_price"));
            holder.voucherCondition = (TextView) view.findViewById(GetResource.getIdResource("voucher_condition"));
            holder.voucherCheck = (CheckBox) view.findViewById(GetResource.getIdResource("voucher_check"));
            view.setTag(holder);
        } else {
        	holder = (ViewHolder) view.getTag();
        }
        // Only COUPONS rows clear the condition line. Any other type value shows the minimum-spend
        // text, so an amountCondition of 5000 puts "50" between the two surrounding strings.
        if (vouchers.type == VouchersInfo.COUPONS) {
        	holder.voucherType.setText(GetResource.getStringResource("kebi_vouchers_type_one"));
        	holder.voucherCondition.setText("");
        } else {
        	holder.voucherType.setText(GetResource.getStringResource("kebi_vouchers_type_two"));
        	holder.voucherCondition.setText(new StringBuilder(String.valueOf( mContext.getResources()
                    .getString(GetResource.getStringResource("min_consume_pre")))) .append(
        			getFormatDoubleString(vouchers.amountCondition)).append(
                    mContext.getResources().getString(GetResource.getStringResource("min_consume_bellow")))
                    .toString());
        }
        // Selection is checked first, so a selected row keeps the highlighted style even if it is
        // also gray. The gray style applies only to CREDIT_VOUCHERS rows, so a gray COUPONS row
        // looks normal while isEnabled still rejects clicks on it.
        if (isSelected.get(position)) {
            holder.voucherType.setBackgroundResource(GetResource.getDrawableResource("vouchers_bg_selected"));
            holder.voucherType.setTextColor(Color.rgb(98, 98, 98));
            holder.voucherPrice.setTextColor(Color.rgb(255, 102, 0));
            holder.voucherCondition.setTextColor(Color.rgb(98, 98, 98));
            holder.voucherCheck.setBackgroundResource(GetResource.getDrawableResource("check_box_yes"));
        }else if(isGray.get(position)&&getItem(position).type == VouchersInfo.CREDIT_VOUCHERS){
        	holder.voucherType.setBackgroundResource(GetResource.getDrawableResource("vouchers_bg_common"));
            holder.voucherType.setTextColor(Color.rgb(152, 152, 152));
            holder.voucherPrice.setTextColor(Color.rgb(171, 171, 171));
            holder.voucherCondition.setTextColor(Color.rgb(171, 171, 171));
            holder.voucherCheck.setBackgroundResource(GetResource.getDrawableResource("check_box_gray"));
        } else {
            holder.voucherType.setBackgroundResource(GetResource.getDrawableResource("vouchers_bg_selected"));
            holder.voucherType.setTextColor(Color.rgb(98, 98, 98));
            holder.voucherPrice.setTextColor(Color.rgb(98, 98, 98));
            holder.voucherCondition.setTextColor(Color.rgb(98, 98, 98));
            holder.voucherCheck.setBackgroundResource(GetResource.getDrawableResource("check_box_no"));
        }
        // For example, a price of 1250 is shown as "12.5" followed by the nmgc_kebi string.
        holder.voucherPrice.setText(new StringBuilder(String.valueOf(getFormatDoubleString(vouchers.price)))
                .append(
                		mContext.getResources().getString(GetResource.getStringResource("nmgc_kebi"))).toString());
        // The checked state is set on every bind, so a recycled row never keeps the previous
        // position's check.
        holder.voucherCheck.setChecked(isSelected.get(position));
        return view;
    }
    /**
     * 是否可选
     * */
    @Override
    public boolean isEnabled(int position) {
        // Returns false for gray positions, so the list does not treat them as clickable.
        return !isGray.get(position);
    }
   /**
    * 返回格式化的金额.
    */
   private String getFormatDoubleString(int icount){
	   // Dividing by 100 turns 1500 into 15.0 and 1250 into 12.5. When Util.isInt accepts the
	   // value, the pattern without fraction digits is used. Otherwise "####.##" prints at most
	   // two decimals and drops trailing zeros, so 1250 gives "12.5". Neither pattern groups
	   // digits, and the decimal separator follows the default locale.
	   double dcount = icount/(double)100;
	   String result ="";
	   if(Util.isInt(dcount)){
		   result =  new DecimalFormat("####").format(dcount);
	   }else{
		   result = new DecimalFormat("####.##").format(dcount);
	   }
	   return result;
   } 
   /**
    * 存放复用的列表项.
    */
    public class ViewHolder {
        public TextView voucherType = null;
        public TextView voucherPrice = null;
        public TextView voucherCondition = null;
        public CheckBox voucherCheck = null;
    }
}
