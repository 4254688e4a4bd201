package org.pentaho.platform.api.email;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the host's mail settings.
 */
public interface IEmailService {
  IEmailConfiguration getEmailConfig();
}
