package com.nearme.wappay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.wappay.client.SessionManager;
import com.nearme.wappay.model.PayResult;
import com.nearme.wappay.model.ReportLogModel;
import com.nearme.wappay.util.GetResource;
import com.nearme.wappay.util.ToastUtil;

/**
 * The Kebi charge page: the player enters how many Kebi to buy and pays them with Alipay. The
 * charge call that opened it (extra "api_id") ends with success once the paid charge is on the
 * account, and with 1008 when the player leaves.
 */
public class StartPayActivity extends Activity {

	private static StartPayActivity instance;
	private int mApiId;
	private EditText mAmount;
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mApiId = getIntent().getIntExtra("api_id", -1);
		setContentView(com.oppo.usercenter.opensdk.util.GetResource.getLayoutResource(this, "nearmepay_startpay_webview"));
		mAmount = (EditText) findViewById(com.oppo.usercenter.opensdk.util.GetResource.getIdResource(this, "nearmepay_charge_amount"));
		mState = (TextView) findViewById(com.oppo.usercenter.opensdk.util.GetResource.getIdResource(this, "nearmepay_charge_state"));
		findViewById(com.oppo.usercenter.opensdk.util.GetResource.getIdResource(this, "nearmepay_charge_alipay"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payWithAlipay();
					}
				});
		SessionManager.saveLog(new ReportLogModel("StartPay", "in"));
	}

	private void payWithAlipay() {
		int kebi = 0;
		try {
			kebi = Integer.parseInt(mAmount.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if (kebi <= 0) {
			ToastUtil.showShortTime(this, getString(GetResource.getStringResource(this, "nmgc_kebi_charge_small")));
			return;
		}
		mState.setVisibility(View.GONE);
		SessionManager.payResult = new PayResult(kebi * 100);
		Intent it = new Intent(this, AlipayPluginActivity.class);
		it.putExtra("param", "out_trade_no=" + System.currentTimeMillis() + "&subject=Kebi&total_fee=" + kebi);
		startActivity(it);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getApiManager().triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private static ApiManager getApiManager() {
		return (ApiManager) GCInternal.getInstance().getService("api_service");
	}

	/** The charge is on the account: the page closes and its call ends with success. */
	static void onCharged() {
		if (instance != null) {
			instance.finish();
			getApiManager().triggerSuccess(instance.mApiId,
					instance.getString(GetResource.getStringResource(instance, "nmgc_kebi_charge_success")), 1001);
		}
	}

	/** The payment did not go through: the page says so, and the player may try again. */
	public static void loadQueryPage() {
		if (instance != null) {
			instance.mState.setText(GetResource.getStringResource(instance, "nmgc_kebi_charge_failure"));
			instance.mState.setVisibility(View.VISIBLE);
		}
	}
}
