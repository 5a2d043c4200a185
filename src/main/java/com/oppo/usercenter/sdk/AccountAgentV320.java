/*
 * Reads login state and the account for the calling app from UserCenter's content provider;
 * AccountAgent uses it when version code 320 or above is installed. Login is decided by the login
 * table alone: any row whose loginPackageName equals this app's package name. The account comes
 * from the first account-table row that has both a name and a token, and that query does not
 * filter by package. Each query closes its cursor and turns failures into false or null.
 */
package com.oppo.usercenter.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.sdk.helper.Constants;

/**
 * 
 * Oppo UserCenter 3.2.0接入Sdk必须依赖的类.
 * 
 */
class AccountAgentV320 {                                                 

    /** Oppo UserCenterProvider Uri */
    private static final String URI_PROVIDER = "content://com.oppo.usercenter.provider.open";

    /** Oppo UserCenter Account表 Uri */
    private static final Uri accountUri = Uri.parse(URI_PROVIDER + "/DBAccountEntity");

    /** Oppo UserCenter Login 表 Uri */
    private static final Uri loginUri = Uri.parse(URI_PROVIDER + "/DBLoginEntity");

    /**
     * Column order matters: constructByCursor and queryAccountCondition address the name at index
     * 0 and the token at index 1.
     */
    private static final String[] ACCOUNT_PROJECTION = new String[] {
            "accountName",
            "authToken"
    };
    /**
     * Only index 1, loginPackageName, is used in a selection; the query just needs a cursor whose
     * rows can be counted.
     */
    private static final String[] LOGIN_PROJECTION = new String[] {
            "accountName",
            "loginPackageName",
            "loginAppCode"
    };

    private static final class AccountEntity {
        String accountName;
        String authToken;

        /**
         * 遍历游标，获取帐户和Token 。
         * @param c 游标
         * @return 帐户和Token实体 。
         */
        public static AccountEntity constructByCursor(Cursor c) {
            AccountEntity entity = null;
            // Only the first row is read; a null or empty cursor yields null.
            if (c != null && c.getCount() >= 1) {
                c.moveToFirst();
                entity = new AccountEntity();

                entity.accountName = c.getString(c.getColumnIndex(ACCOUNT_PROJECTION[0]));
                entity.authToken = c.getString(c.getColumnIndex(ACCOUNT_PROJECTION[1]));
            }
            return entity;
        }
    }

    public static boolean isLogin(Context context) {
        return hasRecordForPkgName(context);

    }

    /**
     * Three outcomes: an empty string when this package has no login row, null when logged in but
     * no account row is readable, otherwise the token.
     */
    public static String getToken(Context context) {
        String token = "";

        if (!isLogin(context)) {
            return token;
        }

        AccountEntity entity = queryAccount(context);
        if (entity == null) {
            return null;
        }
        token = entity.authToken;

        return token;
    }

    /**
     * appCode is not used, and results follow getToken: "" when not logged in, null without an
     * account row, else the name. The provider is queried for login twice, once for the log line.
     */
    public static String getUserName(Context context, String appCode) {

        String accountName = "";
        Log.e("SDKLOG", "isLogin(context) = " + isLogin(context));
        if (!isLogin(context)) {
            return accountName;
        }
        AccountEntity entity = queryAccount(context);
        Log.e("SDKLOG", "getUserName accountName = " + (entity == null ? null : entity.accountName));

        if (entity == null) {
            return null;
        }
        accountName = entity.accountName;
        return accountName;
    }

    /**
     * Sends exactly one message unless context or handler is null: REQ_SUCCESS with name and token
     * when an account row exists, else REQ_FAILED with empty strings. The login table is not
     * checked.
     */
    public static void sendLoginMessage(Context context, Handler handler) {
        if (context == null || handler == null) {
            return;
        }
        AccountEntity entity = queryAccount(context);
        if (entity != null) {
            Message msg = new Message();
            UserEntity user = new UserEntity(Constants.REQ_SUCCESS, "success", entity.accountName, entity.authToken);
            msg.obj = user;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            UserEntity user = new UserEntity(Constants.REQ_FAILED, "fail", "", "");
            msg.obj = user;
            handler.sendMessage(msg);
        }

    }


    /**
     * Any exception is printed and the method returns what was built so far, null if nothing; the
     * cursor is closed in finally either way.
     */
    private static AccountEntity queryAccount(Context context) {
        AccountEntity entity = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(accountUri, ACCOUNT_PROJECTION, queryAccountCondition(), null, null);
            entity = AccountEntity.constructByCursor(c);
            Log.e("SDKLOG", "queryAccount accountName = " + entity.accountName);

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			if(c != null){
				try{
					c.close();
				}catch (Exception e) {
				}
			}
		}
        
        return entity;
    }

    /**
     * 判断当前包名的LoginTable 是否有记录,只来限定loginPackageName。
     * @param context
     * @return 是否有记录 true ：有，false：没有
     */
    private static boolean hasRecordForPkgName(Context context) {
        if (context == null) {
            return false;
        }

        Cursor c = null;
        try {
            // Example: package a.b gives the selection (loginPackageName='a.b').
            String condition = getCondition(LOGIN_PROJECTION[1], context.getPackageName());
            c = context.getContentResolver().query(loginUri, LOGIN_PROJECTION, condition, null, null);
            // The early returns still run finally, so the cursor is closed; a null cursor or an
            // exception gives false.
            if (c != null && c.getCount() >= 1) {
				return true;
			} else {
				return false;
			}
        } catch (Exception e) {
        } finally{
            if(c != null){
                try{
                	c.close();
                }catch (Exception e) {
                }
            }
        }

        return false;
    }
    private static String getCondition(String propertyName, String propertyValue) {
        return String.format("(%s='%s')", propertyName, propertyValue);
    }
    /**
     * 帐户查询条件： 使得 帐户名和Token都不为null。
     */
    private static String queryAccountCondition() {
        String condition1 = String.format("(%s is not null)", ACCOUNT_PROJECTION[0]);
        String condition2 = String.format("(%s is not null)", ACCOUNT_PROJECTION[1]);
        // Yields (accountName is not null) AND (authToken is not null).
        return String.format("%s AND %s", condition1, condition2);
    }
}
