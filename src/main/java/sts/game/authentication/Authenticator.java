package sts.game.authentication;

/**
 * Authenticator:
 * Interface to implement per-provider authentication sequences.
 */
public interface Authenticator
{
  public void shutdown();
  /**
   * Reports the outcome through the parent's success, failure or cancel methods.
   */
  public void authenticate(AuthenticationInterface parent, 
                           AuthenticationRequest request);
}
