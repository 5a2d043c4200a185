/*
 * Signs in through Renderer.authenticate against a GameService running beside the game, and checks
 * which of success, failure or cancel reaches the engine and what the service was sent. The U8
 * login outcome is a static switch that the base class resets after each test.
 */
package sts.game.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.u8.sdk.plugin.U8User;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;

import sts.game.iap.GameServiceTestBase;
import sts.game.service.GameService;

/**
 * Sign-in as the engine asks for it through GameActivity.Renderer.authenticate.
 */
public class SignInTest extends GameServiceTestBase
{
	private void signIn(String authenticatorId, String path)
	{
		Map<String, String> input = new TreeMap<String, String>();
		input.put("gameId", "alc");
		// gameId is the only input; the request also carries the userId and token added on the
		// way.
		renderer.authenticate(authenticatorId, m_service.url(path), input);
	}

	@Test
	public void u8LoginIsCheckedByTheServiceAndItsTokenReachesTheEngine() throws Exception
	{
		m_service.addAccount("1");
		signIn("u8", GameService.SIGN_IN);

		Object[] token = await("onAuthenticationSuccess");
		// The service's token is the name-based UUID of the account id, so account "1" always maps
		// to the same UUID.
		assertEquals(UUID.nameUUIDFromBytes("1".getBytes(StandardCharsets.UTF_8)).toString(), token[0]);
		Map<String, String> sent = m_service.requests(GameService.SIGN_IN).get(0);
		assertEquals("alc", sent.get("gameId"));
		assertEquals("1", sent.get("userId"));
		assertFalse(sent.get("token").isEmpty());
	}

	@Test
	public void serviceRefusalReachesTheEngineAsItsMessage() throws Exception
	{
		// No account was added, so the service refuses and its message is passed on unchanged.
		signIn("u8", GameService.SIGN_IN);

		assertEquals(GameService.INVALID_LOGIN_MESSAGE, await("onAuthenticationFailure")[0]);
	}

	@Test
	public void cancelAtTheSdkReachesTheEngineWithoutAsking() throws Exception
	{
		U8User.loginOutcome = U8User.LoginOutcome.CANCEL;
		signIn("u8", GameService.SIGN_IN);

		await("onAuthenticationCancel");
		// A cancel at the SDK returns before the service is ever asked.
		assertTrue(m_service.requests(GameService.SIGN_IN).isEmpty());
	}

	@Test
	public void unknownAuthenticatorFailsWithTheInternalError() throws Exception
	{
		signIn("facebook", GameService.SIGN_IN);

		assertEquals(AuthenticationInterface.ms_internalErrorResultMessage, await("onAuthenticationFailure")[0]);
	}

	@Test
	public void unreachableServicePageFailsWithTheInternalError() throws Exception
	{
		m_service.addAccount("1");
		// The account exists, so only the unreachable path causes the internal error.
		signIn("u8", "/nowhere");

		assertEquals(AuthenticationInterface.ms_internalErrorResultMessage, await("onAuthenticationFailure")[0]);
	}
}
