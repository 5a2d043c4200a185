package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.core.account.AccountHelper;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.business.NormalKebiPayment;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Kebi payment screen, opened when the balance does not cover an order: it shows the order, the
 * balance and what is missing, opens the Kebi charge and pays once the balance covers the order.
 * It ends the payment call under "api_id"; back ends it with 1008.
 */
public class KebiRealPayActivity extends BaseActivity {

	protected PayInfo mPayInfo;
	/** In hundredths of a Kebi, as the server keeps it; -1 until known. */
	protected double mBalance = -1;
	private TextView mBalanceText;
	private TextView mNeedText;
	private Button mOkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayInfo = (PayInfo) getIntent().getSerializableExtra("TAG_PAY_INFO");
		setContentView(GetResource.getLayoutResource(getLayoutName()));
		((TextView) find("nmgc_kebi_product_name")).setText(mPayInfo.getProductName());
		((TextView) find("nmgc_kebi_count_right")).setText(formatKebi(mPayInfo.getAmount()));
		((TextView) find("nmgc_kebi_account_name"))
				.setText(AccountHelper.getNameToShow(mAccountManager.getCurrentLoginAccount()));
		mBalanceText = (TextView) find("nmgc_kebi_balance");
		mNeedText = (TextView) find("nmgc_need_kebi_pre");
		mOkButton = (Button) find("nmgc_kebi_ok_button");
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
		find("nmgc_kebi_title_close_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadBalance(getIntent().getBooleanExtra("TAG_AUTO_CHARGE", false));
	}

	protected String getLayoutName() {
		return "nmgc_kebi_fixed_payment_dialog";
	}

	protected View find(String idName) {
		return findViewById(GetResource.getIdResource(idName));
	}

	/** What the balance has to cover, in hundredths. */
	protected int getAmountToPay() {
		return mPayInfo.getAmount();
	}

	/** Takes what the player entered; false when it is not a valid order. */
	protected boolean prepareOrder() {
		return true;
	}

	protected String formatKebi(double hundredths) {
		return new DecimalFormat("0.##").format(hundredths / 100) + getString(GetResource.getStringResource("nmgc_kebi"));
	}

	/** Shows the balance and, when it does not cover the order, what is missing. */
	protected void refreshNeed() {
		double need = getAmountToPay() - mBalance;
		if (mBalance >= 0 && need > 0) {
			mNeedText.setText(getString(GetResource.getStringResource("still_need_kebi"), formatKebi(need)));
			mNeedText.setVisibility(View.VISIBLE);
			mOkButton.setText(GetResource.getStringResource("click_to_charge"));
		} else {
			mNeedText.setVisibility(View.GONE);
			mOkButton.setText(GetResource.getStringResource("nmgc_global_queding"));
		}
	}

	private void onOk() {
		if (!prepareOrder()) {
			return;
		}
		if (mBalance >= 0 && mBalance < getAmountToPay()) {
			charge();
		} else {
			pay();
		}
	}

	private void loadBalance(final boolean chargeIfShort) {
		GCInternal.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				double balance = -1;
				try {
					String reply = AccountAgent.getInstance().getUserBalance(KebiRealPayActivity.this, getAccessToken());
					balance = Double.parseDouble(new JSONObject(reply).getString("gameBalance"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final double loaded = balance;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBalance = loaded;
						mBalanceText.setText(loaded < 0 ? "" : formatKebi(loaded));
						refreshNeed();
						if (chargeIfShort && loaded >= 0 && loaded < getAmountToPay()) {
							charge();
						}
					}
				});
			}
		});
	}

	/** Opens the Kebi charge; once it is paid, the order is paid. */
	private void charge() {
		GCInternal.getInstance().doShowKebiCharge(this, new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				pay();
			}

			@Override
			public void onFailure(String content, int code) {
				loadBalance(false);
			}
		});
	}

	private void pay() {
		NormalKebiPayment.createNKP(new ApiCallback() {
			@Override
			public void onSuccess(String content, int code) {
				finish();
				mApiManager.triggerSuccess(mApiId, content, code);
			}

			@Override
			public void onFailure(String content, int code) {
				if (code == 3001) {
					Util.makeToast(content, KebiRealPayActivity.this);
					loadBalance(false);
				} else {
					finish();
					mApiManager.triggerFailure(mApiId, content, code);
				}
			}
		}, mApiManager, mPayInfo, this).executeSelf();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}
}
