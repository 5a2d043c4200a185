/*
 * Handles a UnionPay payment launched with a param string of &-separated key=value pairs. onCreate
 * reads param, then continuePay runs the base step followed by pay(). pay() toasts msg and
 * finishes unless msg is non-empty and code is "00". The outcome arrives in onActivityResult as
 * pay_result success, fail or cancel. Success calls getResult, while fail and cancel log, set
 * Constants.isPayFinished and finish.
 */
package com.nearme.wappay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nearme.wappay.client.SessionManager;
import com.nearme.wappay.dialog.DialogCreator;
import com.nearme.wappay.model.PayResult;
import com.nearme.wappay.model.ReportLogModel;
import com.nearme.wappay.util.Constants;
import com.nearme.wappay.util.GetResource;
import com.nearme.wappay.util.LogUtility;

import java.util.HashMap;

/**
 * 银联插件类(封装)
 */
public class UPPayActivity extends BasePluginActivity {

	/**
	 * Static and reassigned on each onCreate; the dialogs and every finishActivity call use it.
	 */
	public static UPPayActivity instance;
	private static String param;
	/**
	 * getPayEnv selects this code for type "1" and MODE_TEST for any other value.
	 */
	private final String MODE_RELEASE = "00";// 00生产环境，01 测试环境
	private final String MODE_TEST = "01";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getParam();
		// Set before continuePay because a failed check in pay() finishes through instance.
		instance = this;
		continuePay();
		SessionManager.saveLog(new ReportLogModel("Uppay-plugin", "in"));
		LogUtility.e("UPPayActivity:onCreate()--------------------");
	}

	/**
	 * 校验银联支付参数，出错时提示并关闭
	 */
	private void pay() {
		HashMap<String, String> paramMap = StringToMap(param);
		String tn = paramMap.get("msg");
		String codeString = paramMap.get("code");
		LogUtility.e("UPPay params:  msg=" + tn + "  code:" + codeString);
		// For example, "code=01&msg=x" fails the check and toasts "x"; "code=00&msg=x" passes and
		// does nothing further here.
		if (tn == null || tn.equals("") || !"00".equals(codeString)) {
			String errmsg = tn;
			Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
			Constants.isPayFinished = true;
			finishActivity(instance);
		}
	}

	/**
	 * A null type throws; any value other than "1" maps to "01".
	 */
	private String getPayEnv(String type) {
		return type.equals("1") ? MODE_RELEASE : MODE_TEST;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is reported with the server-error string and closes the activity.
		if(data == null) {
		    String errmsg = mContext.getString(GetResource.getStringResource(mContext, "nearmepay_error_server"));
            Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
            Constants.isPayFinished = true;
            finishActivity(instance);
            return;
        }

		// Matching ignores case; a value other than success, fail or cancel leaves the activity
		// open.
		String result = data.getExtras().getString("pay_result");
		if (result.equalsIgnoreCase("success")) {
			LogUtility.e("UPPay Success Result");
			// 支付成功后查询支付结果
			SessionManager.cur_page = "Uppay-plugin";
			getResult();

		} else if (result.equalsIgnoreCase("fail")) {
			LogUtility.e("UPPay Fail Result");
			SessionManager.saveLog(new ReportLogModel("Uppay-plugin", "exception:pay fail"));
			SessionManager.payResult = null;
			StartPayActivity.loadQueryPage();
			Constants.isPayFinished = true;
			finishActivity(instance);

		} else if (result.equalsIgnoreCase("cancel")) {
			LogUtility.e("UPPay cancel-----");
			SessionManager.saveLog(new ReportLogModel("Uppay-plugin", "cancel"));
			Constants.isPayFinished = true;
			finishActivity(instance);
		}
	}

	/**
	 * 将"&"分隔的key=value字符串，转成HashMap<String, String>类型
	 * 
	 * @param param
	 * @return
	 */
	private HashMap<String, String> StringToMap(String param) {
		// Splitting on "=" without a limit means "msg=a=b" yields three pieces and maps msg to "";
		// a pair without "=" also maps to "", and repeated keys keep the last value.
		String temp[] = param.split("&");
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < temp.length; i++) {
			String keyValue[] = temp[i].split("=");
			result.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : "");
		}
		return result;
	}

	private void getParam() {
		Bundle bundle = this.getIntent().getExtras();
		param = bundle.getString("param");
		LogUtility.e("param=" + param);
	}

	@Override
	public void continuePay() {
		// The base step runs before the parameter check.
		super.continuePay();
		pay();
	}

	@Override
	public void doAfterPaySuccess(PayResult payResult) {
		super.doAfterPaySuccess(payResult);
		Constants.isPayFinished = true;
		finishActivity(instance);
	}

	@Override
	public void doAfterPayErr(PayResult payResult) {
		super.doAfterPayErr(payResult);
		continueQuery(payResult);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 4 shows dialog_msg with one OK button; other ids go to the base class.
		case 4:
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
		case 4:
			// OK on dialog 4 marks payment done and takes the recharge-error finish before the
			// base listener runs.
			Constants.isPayFinished = true;
			finishWhenRechargeError();
			break;
		default:
			break;
		}
		super.dialogPositiveButtonListener(dialogCode);
	}

	@Override
	public void dialogNegativeButtonListener(int dialogCode) {
		super.dialogNegativeButtonListener(dialogCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed and closes the flow.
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
