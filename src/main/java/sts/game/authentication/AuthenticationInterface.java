package sts.game.authentication;

import java.util.UUID;

/**
 * AuthenticationInterface
 * Provides an interface between the specific Authenticator implementations and
 * the main activity class.  This allows us handle authentication
 * generically and refer to specific authenticators in an abstract way.
 */
public interface AuthenticationInterface
{
	void sendRequest(AuthenticationRequest request, AuthenticationRequestCallback callback);
	void onAuthenticationSuccess(UUID authenticationToken);
	void onAuthenticationFailure();
	void onAuthenticationFailure(String message);
	void onAuthenticationCancel();
	
	/**
	 * Shared result message key. As an interface field it is implicitly public, static and final.
	 */
	String ms_internalErrorResultMessage = "R_failure_internal_error";
}
