/*
 * Sends the security-question answer, question, token and verify code, RSA-encrypted, to the
 * find-password question URL. Unlike the check tasks, it sets no Ext headers and unwraps the reply
 * through parserServerResult before JsonParseToObject parses it. The result goes to
 * AccountFindPswListener.onCheckSecurityQuestionResult unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswCheckQuestionTask
		extends
		AsyncTaskCompat<FindPswCheckQuestionTask.CheckSecurityQuestionParam, Void, FindPswCheckQuestionTask.CheckSecurityQuestionResult> {

	public static class SecurityQuestion {
		public String answer;
		public int qid;
		public String question;
	}

	public static class CheckSecurityQuestionParam implements Serializable {

		private static final long serialVersionUID = -6390323476059061577L;
		/**
		 * 问题答案
		 */
		public String answer;
		public String question;
		public String token;
		/**
		 * 验证码
		 */
		public String verifyCode;
	}

	public static class CheckSecurityQuestionResult {
		/**
		 * 返回码
		 */
		public int result;
		/**
		 * 返回结果说明
		 */
		public String resultMsg;
		/**
		 * 返回验证码
		 */
		public String verifyCode;
		public List<SecurityQuestion> questionList;
	}

	private AccountFindPswListener mListener;

	public FindPswCheckQuestionTask(AccountFindPswListener listener) {
		mListener = listener;
	}

	@Override
	protected String getEntity(CheckSecurityQuestionParam...params) {

		// Reads params[0] with no length check, relying on doInBackground to call this only when
		// params is non-empty.
		CheckSecurityQuestionParam param = params[0];
		if (param != null) {

			JSONObject jobj;
			try {
				jobj = new JSONObject();
				jobj.put("answer", param.answer);
				jobj.put("question", param.question);
				jobj.put("token", param.token);
				jobj.put("verifyCode", param.verifyCode);

				return RsaCoder.encrypt(jobj.toString(), UCURLProvider.Key);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected CheckSecurityQuestionResult parseJsonToResult(String result) {

		CheckSecurityQuestionResult r = null;

		try {
			// When the signature check or decoding fails, s is null and is still handed to the
			// parser.
			String s = parserServerResult(result);
			Log.e("UC_OPEN_SDK", "CheckSecurityQuestionResult = " + s);
			r = JsonParseToObject.parseCheckSecQuestionResult(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r;
	}

	@Override
	protected CheckSecurityQuestionResult doInBackground(CheckSecurityQuestionParam... params) {

		if (isCancel) {
			return null;
		}

		CheckSecurityQuestionResult result = null;

		// With no params, no request is made and the listener receives null.
		if (params!=null && params.length>0) {

			PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_CHECK_QUESTION);
			method.setEntity(getEntity(params));

			byte[] buff = method.execute();
			if (buff != null && buff.length > 0) {
				try {
					String s = new String(buff, "UTF-8");
					result = parseJsonToResult(s);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(CheckSecurityQuestionResult result) {
		super.onPostExecute(result);

		if (isCancel) {
			return;
		}

		// The listener receives null for an empty reply, an encoding error or a JSON parse error.
		if (mListener != null) {
			mListener.onCheckSecurityQuestionResult(result);
		}
	}
}
