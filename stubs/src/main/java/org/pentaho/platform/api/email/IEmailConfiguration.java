package org.pentaho.platform.api.email;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * how the host reaches its SMTP server.
 */
public interface IEmailConfiguration {
  String getSmtpHost();

  int getSmtpPort();

  String getSmtpProtocol();

  boolean isAuthenticate();

  boolean isUseStartTls();

  boolean isUseSsl();

  boolean isDebug();

  String getUserId();

  String getPassword();

  String getFromName();
}
