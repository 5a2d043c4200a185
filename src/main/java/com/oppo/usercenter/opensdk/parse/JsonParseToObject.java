/*
 * Turns JSON response strings from the account server into the result objects of the register,
 * login, password-recovery, SIM-check and one-key-register tasks. Every method follows one
 * pattern. A null or empty string returns null. Otherwise the text is parsed into a JSONObject,
 * and each known key that is present and not JSON null is copied into the matching public field,
 * leaving the others untouched. Malformed JSON, or a present value of the wrong type, surfaces as
 * a JSONException that the calling task catches. The methods are static, keep no state and can be
 * called in any order.
 */
package com.oppo.usercenter.opensdk.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseToObject {

	/**
	 * Fills verifyCode, deadline and codeLen besides the shared result and resultMsg; for input
	 * {"result":0,"codeLen":6} only result and codeLen are set.
	 */
	public static RegisterMobileCheckTask.RegisterCheckMobileResult parseCheckMoblieResult(
			String jsonStr) throws JSONException {		
		// TextUtils.isEmpty is true for both null and "", so callers must handle a null return as
		// well as a thrown JSONException.
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		RegisterMobileCheckTask.RegisterCheckMobileResult result = 
				new RegisterMobileCheckTask.RegisterCheckMobileResult();
		// Throws JSONException when the text is not a JSON object, for example a bare array or an
		// HTML error page.
		JSONObject json=new JSONObject(jsonStr);
		// isNull is true both when the key is missing and when it holds JSON null, so either case
		// leaves the field as it was.
		if(!json.isNull("result")){
			// getInt accepts a number or a string that parses as one; any other value throws and
			// aborts the whole parse, discarding the fields already read.
			result.result=json.getInt("result");
		} 

		if(!json.isNull("resultMsg")){
			// getString also accepts non-string values and returns their text form, so a numeric
			// resultMsg still parses.
			result.resultMsg=json.getString("resultMsg");
		} 

		if(!json.isNull("verifyCode")){
			result.verifyCode=json.getString("verifyCode");
		} 
		
		if(!json.isNull("deadline")){
			result.deadline=json.getInt("deadline");
		} 
		if(!json.isNull("codeLen")){
			result.codeLen=json.getInt("codeLen");
		} 

		return result;
	}

	/**
	 * Reads only result, resultMsg and verifyCode; any other key in the response is ignored.
	 */
	public static RegisterCodeCheckTask.RegisterCheckCodeResult parseCheckCodeResult(String jsonStr)
			throws JSONException {
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		RegisterCodeCheckTask.RegisterCheckCodeResult result = 
				new RegisterCodeCheckTask.RegisterCheckCodeResult();
		JSONObject json=new JSONObject(jsonStr);
		if(!json.isNull("result")){
			result.result=json.getInt("result");
		}
		if(!json.isNull("resultMsg")){
			result.resultMsg=json.getString("resultMsg");
		}
		if(!json.isNull("verifyCode")){
			result.verifyCode=json.getString("verifyCode");
		}
		return result;
	}

	/**
	 * Copies username, mobile and ssoid along with the status, each only when the server sent it.
	 */
	public static RegisterUserTask.RegisterUserResult parseRegisterUserResult(String jsonStr)
			throws JSONException {		
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		RegisterUserTask.RegisterUserResult result = new RegisterUserTask.RegisterUserResult();
		JSONObject json=new JSONObject(jsonStr);
		if(!json.isNull("result")){
			result.result=json.getInt("result");
		} 

		if(!json.isNull("resultMsg")){
			result.resultMsg=json.getString("resultMsg");
		} 

		if(!json.isNull("username")){
			result.username=json.getString("username");
		} 
		
		if(!json.isNull("mobile")){
			result.mobile=json.getString("mobile");
		} 

		if(!json.isNull("ssoid")){
			result.ssoid=json.getString("ssoid");
		} 

		if(!json.isNull("verifyCode")){
			result.verifyCode=json.getString("verifyCode");
		} 

		return result;
	}

	/**
	 * Unlike the register parsers, the status is read from the key "resultCode", not "result"; a
	 * response carrying only "result" leaves resultCode at 0.
	 */
	public static LoginAccountTask.LoginResult parseLoginResult(String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		LoginAccountTask.LoginResult loginResult = new LoginAccountTask.LoginResult();
		JSONObject json = new JSONObject(jsonStr);
		if (!json.isNull("resultCode")) {
			loginResult.resultCode = json.getInt("resultCode");
		}
		if (!json.isNull("resultMsg")) {
			loginResult.resultMsg = json.getString("resultMsg");
		}
		if(!json.isNull("token")){
			loginResult.token=json.getString("token");
		}
		if(!json.isNull("userName")){
			loginResult.userName=json.getString("userName");
		}
		if(!json.isNull("nextTime")){
			loginResult.nextTime=json.getString("nextTime");
		}
		// isVerifyCode is read as an int here, while LoginParams sends it as a string.
		if (!json.isNull("isVerifyCode")) {
			loginResult.isVerifyCode = json.getInt("isVerifyCode");
		}
		if (!json.isNull("verifyCodeLen")) {
			loginResult.verifyCodeLen = json.getInt("verifyCodeLen");
		}
		if (!json.isNull("verifyCode")) {
			loginResult.verifyCode = json.getString("verifyCode");
		}
		return loginResult;
	}

	/**
	 * Keeps the verification code image as the raw string the server sent, plus the expected code
	 * length.
	 */
	public static LoginVerifyCodeTask.LoginVerifyCodeResult 
		parseLoginVCodeResult(String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		LoginVerifyCodeTask.LoginVerifyCodeResult vCodeResult 
            = new LoginVerifyCodeTask.LoginVerifyCodeResult();
		JSONObject json = new JSONObject(jsonStr);
		if (!json.isNull("resultCode")) {
			vCodeResult.resultCode = json.getInt("resultCode");
		}
		if (!json.isNull("resultMsg")) {
			vCodeResult.resultMsg = json.getString("resultMsg");
		}
		if(!json.isNull("verifyCodeImage")){
			vCodeResult.verifyCodeImage=json.getString("verifyCodeImage");
		}
		if(!json.isNull("verifyCodeLen")){
			vCodeResult.verifyCodeLen=json.getInt("verifyCodeLen");
		}
		return vCodeResult;
	}

	/**
	 * The three throw flags and the question, email and mobile strings are read independently, so
	 * any subset may be present.
	 */
	public static FindPswCheckStatuTask.GetUserSecurityStatusResult 
    	parseSecurityStatusResult( String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		FindPswCheckStatuTask.GetUserSecurityStatusResult result = 
					new FindPswCheckStatuTask.GetUserSecurityStatusResult();
		JSONObject json = new JSONObject(jsonStr);
		
		if (!json.isNull("result")) {
			result.result = json.getInt("result");
		}
		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}
		if (!json.isNull("throwQuestion")) {
			result.throwQuestion = json.getInt("throwQuestion");
		}
		if (!json.isNull("throwEmail")) {
			result.throwEmail = json.getInt("throwEmail");
		}
		if (!json.isNull("throwMobile")) {
			result.throwMobile = json.getInt("throwMobile");
		}
		
		if (!json.isNull("verifyCode")) {
			result.verifyCode = json.getString("verifyCode");
		}
		
		if (!json.isNull("question")) {
			result.question = json.getString("question");
		}
		if (!json.isNull("email")) {
			result.email = json.getString("email");
		}
		if (!json.isNull("mobile")) {
			result.mobile = json.getString("mobile");
		}
		return result;
	}

	/**
	 * channel is the only int besides result; question is copied as sent.
	 */
	public static FindPswComfirmMsgTask.GetComfirmMsgResult 
        parseGetComfirmCodeResult(String jsonStr) throws JSONException{
		
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		FindPswComfirmMsgTask.GetComfirmMsgResult result 
                = new FindPswComfirmMsgTask.GetComfirmMsgResult();
		JSONObject json = new JSONObject(jsonStr);
		
		if (!json.isNull("result")) {
			result.result = json.getInt("result");
		}
		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}
		
		if (!json.isNull("verifyCode")) {
			result.verifyCode = json.getString("verifyCode");
		}
		if (!json.isNull("channel")) {
			result.channel = json.getInt("channel");
		}
		if (!json.isNull("question")) {
			result.question = json.getString("question");
		}
		return result;
	}

	/**
	 * Reads the same three fields as parseCheckCodeResult but fills a different result type.
	 */
	public static FindPswSmsVerifyTask.CheckSecurityAutoCodeResult 
	       parseVerifyBySmsCodeResult(String jsonStr) throws JSONException{
	    if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		FindPswSmsVerifyTask.CheckSecurityAutoCodeResult result 
            = new FindPswSmsVerifyTask.CheckSecurityAutoCodeResult();
		JSONObject json = new JSONObject(jsonStr);
		
		if (!json.isNull("result")) {
			result.result = json.getInt("result");
		}
		
		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}
		
		if (!json.isNull("verifyCode")) {
			result.verifyCode = json.getString("verifyCode");
		}
		return result;
	}

	/**
	 * Only status and message are read; any other key in the reset response is ignored.
	 */
	public static FindPswRestPswdTask.ResetPasswordResult 
    	parseResetPasswordResult(String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		FindPswRestPswdTask.ResetPasswordResult result 
                = new FindPswRestPswdTask.ResetPasswordResult();
		JSONObject json = new JSONObject(jsonStr);
		
		if (!json.isNull("result")) {
			result.result = json.getInt("result");
		}
		
		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}
		return result;
	}

	/**
	 * Besides the status fields, builds a list of SecurityQuestion objects from the optional
	 * questionList array.
	 */
	public static FindPswCheckQuestionTask.CheckSecurityQuestionResult 
    	parseCheckSecQuestionResult(String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		FindPswCheckQuestionTask.CheckSecurityQuestionResult result 
                = new FindPswCheckQuestionTask.CheckSecurityQuestionResult();
		JSONObject json = new JSONObject(jsonStr);
		
		if (!json.isNull("result")) {
			result.result = json.getInt("result");
		}
		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}
		
		if (!json.isNull("verifyCode")) {
			result.verifyCode = json.getString("verifyCode");
		}
		// getJSONArray throws if questionList holds anything other than an array, for example a
		// string.
		if (!json.isNull("questionList")) {
			JSONArray array = json.getJSONArray("questionList");
			if(array == null){
				return result;
			}
			
			int len = array.length();
			// An empty array returns early, leaving questionList as it was rather than setting an
			// empty list.
			if(len <= 0){
				return result;
			}
			List<FindPswCheckQuestionTask.SecurityQuestion> questionList 
            = new ArrayList<FindPswCheckQuestionTask.SecurityQuestion>();
			for (int i = 0; i < len; i++) {
				// optJSONObject returns null for entries that are not objects, so those are
				// skipped: [{"qid":1,"question":"q","answer":"a"},"x"] yields one question.
				JSONObject obj = array.optJSONObject(i);
				if(obj==null){
					continue;
				}
				FindPswCheckQuestionTask.SecurityQuestion question = 
					new FindPswCheckQuestionTask.SecurityQuestion();
				// qid, question and answer are required in each entry; a missing one throws
				// JSONException and the whole parse fails, not only that entry.
				question.qid = obj.getInt("qid");
				question.question = obj.getString("question");
				question.answer = obj.getString("answer");
				questionList.add(question);
			}
			// The list is assigned only after the loop, so questionList is set all-or-nothing.
			result.questionList = questionList;
		}
		return result;
	}
	
	/**
	 * Maps the "result" key onto resultCode, then copies the two IMSI strings and randCode when
	 * present.
	 */
	public static CheckSimStateTask.CheckSimResult parseCheckSimResult(String jsonStr) throws JSONException{
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		CheckSimStateTask.CheckSimResult result = 
				new CheckSimStateTask.CheckSimResult();
		JSONObject json = new JSONObject(jsonStr);

		if (!json.isNull("result")) {
			result.resultCode = json.getInt("result");
		}

		if (!json.isNull("resultMsg")) {
			result.resultMsg = json.getString("resultMsg");
		}

		if (!json.isNull("imsi1")) {
			result.imsi1 = json.getString("imsi1");
		}

		if (!json.isNull("imsi2")) {
			result.imsi2 = json.getString("imsi2");
		}

		if (!json.isNull("randCode")) {
			result.randCode = json.getString("randCode");
		}
		
		return result;
	}
	
	/**
	 * Like parseCheckSimResult, reads "result" into resultCode, then mobile, token and userName.
	 */
	public static CheckRegResultTask.CheckRegResult parseCheckRegResult(String jsonStr) throws JSONException{
	    if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
	    CheckRegResultTask.CheckRegResult result = new CheckRegResultTask.CheckRegResult();
        JSONObject json = new JSONObject(jsonStr);
    
        if (!json.isNull("result")) {
            result.resultCode = json.getInt("result");
        }
    
        if (!json.isNull("resultMsg")) {
            result.resultMsg = json.getString("resultMsg");
        }
    
        if (!json.isNull("mobile")) {
            result.mobile = json.getString("mobile");
        }
    
        if (!json.isNull("token")) {
            result.token = json.getString("token");
        }
    
        if (!json.isNull("userName")) {
            result.userName = json.getString("userName");
        }
        return result;
	}
	
	/**
	 * Reads only result and resultMsg; OnKeyRegSetPswTask passes the response through
	 * parserServerResult before calling this.
	 */
	public static OnKeyRegSetPswTask.SubmitPswResult parseSubmitPswResult(String jsonStr) throws JSONException{
	    if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
	    OnKeyRegSetPswTask.SubmitPswResult result = new OnKeyRegSetPswTask.SubmitPswResult();
        JSONObject json = new JSONObject(jsonStr);
    
        if (!json.isNull("result")) {
            result.resultCode = json.getInt("result");
        }
    
        if (!json.isNull("resultMsg")) {
            result.resultMsg = json.getString("resultMsg");
        }
        return result;
	}

}
