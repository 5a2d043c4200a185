/*
 * Lets the user name a new game role and registers it with the account server. The confirm button
 * validates the name, then posts the request on GCInternal's executor. The JSON reply, or any
 * exception, becomes a Message for the Handler supplied by the caller. Its what is
 * ShowSwitchRoleDialog's success or failure code, and the details go in a Bundle. The dialog does
 * not close on submit; the reaction is left to that Handler.
 */
package com.nearme.gamecenter.open.core.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;

import org.json.JSONObject;

public class NewRoleDialog extends BaseDialog {

	private EditText mNewRoleED;
	private TextView mCancel;
	private TextView mSure;
	private Handler mHandler;
	private AccessToken mAccessToken;
	private String mCurrGcUid;

	/**
	 * One listener serves both buttons, which it tells apart by view id.
	 */
	View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == GetResource.getIdResource("nmgc_cancel")) {
				dismiss();
			}
			if (v.getId() == GetResource.getIdResource("nmgc_sure")) {
				regRole();
			}
		}
	};

	public NewRoleDialog(Context context, int theme, AccessToken accessToken, Handler handler, String gcuid) {
		super(context, GetResource.getStyleResource("nmgc_auto_login_dialog_center"));
		mAccessToken = accessToken;
		mHandler = handler;
		mCurrGcUid = gcuid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces BaseDialog's false because it runs after super.onCreate, so tapping outside
		// closes this dialog.
		setCanceledOnTouchOutside(true);
		setContentView(GetResource.getLayoutResource("new_role_dialog"));
		init();
	}

	private void init() {
		mNewRoleED = (EditText) findViewById(GetResource.getIdResource("nmgc_new_role"));
		mCancel = (TextView) findViewById(GetResource.getIdResource("nmgc_cancel"));
		mSure = (TextView) findViewById(GetResource.getIdResource("nmgc_sure"));
		mCancel.setOnClickListener(OCL);
		mSure.setOnClickListener(OCL);
	}

	private void regRole() {
		final String newRoleName = mNewRoleED.getText().toString();
		
		// An empty name shows a toast and sends no request.
		if (newRoleName.isEmpty() || newRoleName.length() == 0) {
			Toast.makeText(getContext(), mContext.getString(GetResource.getStringResource("nmgc_input_role_name")), Toast.LENGTH_LONG).show();
			return;
		}
		// Names rejected by Util.isValidUserName return here without a request.
		if (!Util.isValidUserName(newRoleName, mContext)) {
			return;
		}
		
		// The request runs off the UI thread, and results reach the caller only through mHandler,
		// so that Handler decides which thread handles them.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The message is obtained up front so each path, including the catch block, fills
				// and sends it.
				Message msg = mHandler.obtainMessage();
				String result;
				try {
					AccountParams accountParams = new AccountParams();
					accountParams.add("imei", Util.getPhoneImei(mContext));
					accountParams.add("model", Build.MODEL);
					accountParams.add("gameSysID", String.valueOf(AnalyticUtil.getAppCode()));
					accountParams.add("gameChannel", Util.getChannel(mContext));
					accountParams.add("gcUid", mCurrGcUid);
					accountParams.add("userFileName", newRoleName);

					// The request is posted with the caller's access token to the account server's
					// GenerateFileId endpoint. The reply must be JSON carrying resultCode and
					// resultMsg; otherwise getString throws and the catch path reports failure.
					String url = URLProvider.ACCOUNT_SERVER + "GenerateFileId";
					result = AccountAgent.getInstance().postInfo(mContext, mAccessToken, accountParams, url);
					JSONObject jsonRlt = new JSONObject(result);

					String rltCode = jsonRlt.getString("resultCode");
					String rltMsg = jsonRlt.getString("resultMsg");

					// Only resultCode 6013 counts as success. The reply must then also carry
					// fileId, gcUid, ssoId and gameSysID, which are stored under roleId, gcUid,
					// ssoid and gameSysId, along with the typed name as userFileName.
					if (rltCode.equalsIgnoreCase("6013")) {
						String roleId = jsonRlt.getString("fileId");
						String gcUid = jsonRlt.getString("gcUid");
						String ssoid = jsonRlt.getString("ssoId");
						String gameSysId = jsonRlt.getString("gameSysID");
						msg.what = ShowSwitchRoleDialog.REG_NEW_ROLE_SUCCESS;
						Bundle b = new Bundle();
						b.putString("rltCode", rltCode);
						b.putString("rltMsg", rltMsg);
						b.putString("roleId", roleId);
						b.putString("gcUid", gcUid);
						b.putString("ssoid", ssoid);
						b.putString("gameSysId", gameSysId);
						b.putString("userFileName", newRoleName);
						msg.setData(b);
						msg.sendToTarget();
					} else {
						// Any other code is passed on with the server's message.
						msg.what = ShowSwitchRoleDialog.REG_NEW_ROLE_FAILED;
						Bundle b = new Bundle();
						b.putString("rltCode", rltCode);
						b.putString("rltMsg", rltMsg);
						msg.setData(b);
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = ShowSwitchRoleDialog.REG_NEW_ROLE_FAILED;
					Bundle b = new Bundle();
					// For a NearMeException, a status of -1 or a missing message is reported with
					// the generic network-error string; any other exception sends an empty Bundle.
					if (e instanceof NearMeException) {
						NearMeException exception = (NearMeException) e;
						if (exception.statusCode == -1 || exception.errorMsg == null) {
							b.putString("rltCode", String.valueOf(exception.statusCode));
							b.putString("rltMsg", mContext.getString(GetResource.getStringResource("nmgc_global_networkerror")));
						} else {
							b.putString("rltCode", String.valueOf(exception.statusCode));
							b.putString("rltMsg", exception.errorMsg);
						}
					}
					msg.setData(b);
					msg.sendToTarget();
				}
			}
		};
		GCInternal.getInstance().getExecutorService().execute(r);
	}
}
