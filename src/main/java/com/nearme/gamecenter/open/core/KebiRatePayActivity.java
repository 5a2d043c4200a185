/*
 * Extends the fixed-amount pay screen with an amount the player enters and an optional voucher.
 * The parent's onCreate loads the order and the balance; this class then wires the input, the
 * voucher list and a text watcher. Each edit turns the entry into the order amount, updates the
 * game-units preview and regrades the vouchers. Picking a voucher writes it into the PayInfo and
 * lowers getAmountToPay, which the parent's refreshNeed and onOk use to choose between charging
 * and paying. Selection state lives in VoucherInfoAdapter's static isSelected and isGray maps,
 * keyed by list position.
 */
package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.gamecenter.open.core.vouchers.VoucherInfoAdapter;
import com.nearme.gamecenter.open.core.vouchers.VouchersInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Kebi payment at a rate: the player enters how many Kebi to pay, sees what the game gives for
 * them, may pick one of his vouchers, and pays from the Kebi balance.
 */
public class KebiRatePayActivity extends KebiRealPayActivity {

	private InputBar mInput;
	private TextView mCount;
	private final List<VouchersInfo> mVouchers = new ArrayList<VouchersInfo>();
	private VoucherInfoAdapter mAdapter;
	private VouchersInfo mVoucher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the Intent's PayInfo to be a RatePayInfo.
		final int rate = ((RatePayInfo) mPayInfo).getRate();
		((TextView) find("rate_kebi_detail"))
				.setText(getString(GetResource.getStringResource("nmgc_kebi_prices"), rate));
		mCount = (TextView) find("nmgc_kebi_count_right");
		mCount.setText("0");
		mInput = (InputBar) find("nmgc_kebi_input");
		mInput.mInputArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				readAmount();
				// The amount is in hundredths, so integer division by 100 gives whole Kebi: 5 Kebi
				// entered makes amount 500, and rate 10 shows 50.
				mCount.setText(String.valueOf(mPayInfo.getAmount() / 100 * rate));
				refreshVouchers();
			}
		});
		ListView list = (ListView) find("nmgc_kebi_vouchers_list");
		mAdapter = new VoucherInfoAdapter(this, mVouchers);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickVoucher(position);
			}
		});
		// Runs after the adapter exists, because the callback fills mVouchers and calls
		// mAdapter.init.
		loadVouchers();
	}

	@Override
	protected String getLayoutName() {
		return "nmgc_kebi_rate_payment_dialog";
	}

	@Override
	protected boolean prepareOrder() {
		// readAmount also writes the amount into mPayInfo, so the order carries the latest entry;
		// empty or non-numeric input reads as 0 and is refused.
		if (readAmount() <= 0) {
			Util.makeToast(getString(GetResource.getStringResource("input_goods_count")), this);
			return false;
		}
		return true;
	}

	/** The entered Kebi become the order's amount, in hundredths. */
	private int readAmount() {
		int kebi = 0;
		try {
			kebi = Integer.parseInt(mInput.getInputText().toString().trim());
		} catch (NumberFormatException e) {
		}
		// Text that does not parse leaves kebi at 0, so the amount resets to 0 instead of keeping
		// the previous value.
		mPayInfo.setAmount(kebi * 100);
		return kebi;
	}

	@Override
	protected int getAmountToPay() {
		// Subtracts the picked voucher's price and floors the result at 0: amount 500 with a 600
		// voucher pays 0.
		int voucher = mVoucher == null ? 0 : mVoucher.price;
		return Math.max(0, mPayInfo.getAmount() - voucher);
	}

	private void loadVouchers() {
		GCInternal.getInstance().doGetVouchersInfo(new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				try {
					// The reply is read as {"vouchers":[{price, type, amountCondition, id}, ...]}.
					JSONArray list = new JSONObject(content).getJSONArray("vouchers");
					for (int i = 0; i < list.length(); i++) {
						JSONObject v = list.getJSONObject(i);
						mVouchers.add(new VouchersInfo(v.getInt("price"), v.getInt("type"),
								v.getInt("amountCondition"), v.getInt("id")));
					}
				} catch (Exception e) {
					// A bad entry stops the loop but keeps the vouchers already added.
					e.printStackTrace();
				}
				mAdapter.init();
				refreshVouchers();
			}

			@Override
			public void onFailure(String content, int code) {
				// On failure the list stays empty, so the no-vouchers hint shows.
				refreshVouchers();
			}
		}, "1", this);
	}

	/** Greys the vouchers the amount does not reach and drops a chosen one that became grey. */
	private void refreshVouchers() {
		boolean none = mVouchers.isEmpty();
		find("nmgc_kebi_show_vouchers_hint").setVisibility(none ? View.GONE : View.VISIBLE);
		find("nmgc_kebi_no_vouchers_hint").setVisibility(none ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mVouchers.size(); i++) {
			// A voucher is greyed when its threshold is above the amount: amountCondition 1000
			// with amount 500 is grey.
			boolean gray = mVouchers.get(i).amountCondition > mPayInfo.getAmount();
			VoucherInfoAdapter.isGray.put(i, gray);
			if (gray && VoucherInfoAdapter.isSelected.get(i)) {
				// pickVoucher toggles, so calling it on a selected voucher deselects it and clears
				// it from the PayInfo.
				pickVoucher(i);
			}
		}
		mAdapter.notifyDataSetChanged();
		refreshNeed();
	}

	/** One voucher at most: a tap picks it, a second tap drops it. */
	private void pickVoucher(int position) {
		boolean picked = !VoucherInfoAdapter.isSelected.get(position);
		for (int i = 0; i < mVouchers.size(); i++) {
			// Rewrites every row, so only the tapped row can end up selected.
			VoucherInfoAdapter.isSelected.put(i, picked && i == position);
		}
		mVoucher = picked ? mVouchers.get(position) : null;
		if (mVoucher == null) {
			mPayInfo.setVoucher(0, 0, 0);
		} else {
			// The count is always 1, since only one voucher can be picked.
			mPayInfo.setVoucher(mVoucher.vouchersId, mVoucher.type, 1);
		}
		mAdapter.notifyDataSetChanged();
		refreshNeed();
	}
}
