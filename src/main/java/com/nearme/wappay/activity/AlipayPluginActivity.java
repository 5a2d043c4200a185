/*
 * Runs an Alipay payment with the param string from the launching intent and routes the outcome.
 * onCreate stores the instance and param and then starts PayTask on a worker thread. That thread
 * posts the result string to a Handler, so parsing and UI work happen on the main thread. Status
 * 9000 calls getResult, 6001 and 6000 are treated as cancel, and any other status shows a toast
 * and reloads the query page. Most exit paths set Constants.isPayFinished before finishing.
 */
package com.nearme.wappay.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.nearme.wappay.client.SessionManager;
import com.nearme.wappay.dialog.DialogCreator;
import com.nearme.wappay.model.PayResult;
import com.nearme.wappay.model.ReportLogModel;
import com.nearme.wappay.security.Result;
import com.nearme.wappay.util.Constants;
import com.nearme.wappay.util.GetResource;
import com.nearme.wappay.util.LogUtility;
import com.nearme.wappay.util.ToastUtil;

/**
 * 支付宝插件
 */
public class AlipayPluginActivity extends BasePluginActivity {

	/**
	 * Static and reassigned on each onCreate; the dialogs, the pay thread and finishActivity calls
	 * all go through it.
	 */
	public static AlipayPluginActivity instance;
	private static final int RQF_PAY = 1;
	/**
	 * Static, so the pay thread reads whatever the latest launch stored.
	 */
	private static String param;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtility.e("=================AlipayPluginActivity--oncreate=====================");
		// Must be set before continuePay, because the pay thread builds PayTask from instance.
		instance=this;
		getParam();
		continuePay();
		SessionManager.saveLog(new ReportLogModel("Alipay-plugin", "in"));
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtility.e("=================AlipayPluginActivity--onresume=====================");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtility.e("=================AlipayPluginActivity--onDestroy=====================");
	}

	@Override
	public void finish() {
		super.finish();
		LogUtility.e("=================AlipayPluginActivity--finish=====================");
	}

	private void getParam() {
		Bundle bundle = this.getIntent().getExtras();
		// Throws if the intent has no extras; a missing key leaves param null.
		param = bundle.getString("param");
		LogUtility.e("param=" + param);
	}

	@Override
	public void continuePay() {
		pay();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 6 shows the base class's dialog_msg with one OK button; other ids go to the
		// base class.
		case 6:
			dialog = DialogCreator.createOneBnMsgDialog(instance, id,
					GetResource.getStringResource(instance, "nearmepay_title_pay"), dialog_msg,
					GetResource.getStringResource(instance, "nearmepay_button_ok"),false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void dialogPositiveButtonListener(int dialogCode) {
		switch (dialogCode) {
		case 6:
			// OK on dialog 6 takes the recharge-error finish and marks payment done before the
			// base listener runs.
			finishWhenRechargeError();
			Constants.isPayFinished = true;
			break;
		default:
			break;
		}
		super.dialogPositiveButtonListener(dialogCode);
	}

	/**
	 * 调用SDK支付
	 */
	private void pay() {
		LogUtility.e("=================AlipayPluginActivity--pay（）=====================");
		// PayTask.pay blocks, so it runs off the main thread and hands its result to the handler
		// instead of touching UI.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				LogUtility.e("==============run===============");
				PayTask alipay = new PayTask(instance);
				String result = alipay.pay(param);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				alipayResult_handler.sendMessage(msg);
				LogUtility.e("==============发送结果===============");
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so handleMessage runs on
	 * the main thread.
	 */
	private Handler alipayResult_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LogUtility.e("==============收到结果===============");
				// Parsing happens before the what check; any exception here finishes the activity
				// without setting isPayFinished.
				Result pluginResult = new Result((String) msg.obj);
				pluginResult.parseResult();
				LogUtility.e("支付宝插件：code:" + pluginResult.resultStatus + " result:" + pluginResult.result + "  memo:"
						+ pluginResult.memo);
				switch (msg.what) {
				case RQF_PAY:
					// contains rather than equals, so the code may appear anywhere in
					// resultStatus; success records the page and calls getResult.
					if (pluginResult.resultStatus.contains("9000")) {// 充值成功
						SessionManager.cur_page = "Alipay-plugin";
						getResult();
					}  else if (pluginResult.resultStatus.contains("6001")) {//取消充值
						SessionManager.saveLog(new ReportLogModel("Alipay-plugin", "cancel"));
						Constants.isPayFinished = true;
						finishActivity(instance);
					} else if (pluginResult.resultStatus.contains("6000")) {//同样按取消处理
						SessionManager.saveLog(new ReportLogModel("Alipay-plugin", "cancel"));
						Constants.isPayFinished = true;
						finishActivity(instance);
					} else {// 其他，充值失败
						ToastUtil.showShortTime(instance, pluginResult.getResult());
						SessionManager.saveLog(new ReportLogModel("Alipay-plugin", "exception:" + pluginResult.getResult()));
						// Other statuses clear the cached payResult and load the query page after
						// logging the message.
						SessionManager.payResult = null;
						StartPayActivity.loadQueryPage();
						Constants.isPayFinished = true;
						finishActivity(instance);
					}
					break;
				}
			} catch (Exception e) {
				finishActivity(instance);
			}
		};
	};

	@Override
	public void doAfterPaySuccess(PayResult payResult) {
		super.doAfterPaySuccess(payResult);
		Constants.isPayFinished = true;
		finishActivity(instance);
	}

	@Override
	public void doAfterPayErr(PayResult payResult) {
		super.doAfterPayErr(payResult);
		// An error result continues querying instead of closing.
		continueQuery(payResult);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, is consumed and ends the flow.
		Constants.isPayFinished = true;
		finishActivity(instance);
		return true;
	}

	@Override
	public void doClosedSelf() {
		super.doClosedSelf();
		Constants.isPayFinished = true;
		finishActivity(instance);
	}

}
