/*
 * Builds the reset-code mail for a caller's locale: the subject and an HTML pattern come from the
 * com.dallerix.auth.email properties bundle, and the code is filled into that pattern.
 */
package com.dallerix.auth;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The reset-code mail, from the email bundle of the caller's locale.
 */
public class EmailResource {

    public static EmailSendConfig fetchConfig(String locale, String code) {
        // A null or empty locale selects the root bundle. Underscores become hyphens, so "en_US"
        // parses as the tag en-US.
        Locale l = locale == null || locale.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(locale.replace('_', '-'));
        // The no-fallback control keeps the search to the requested locale's candidates and the
        // base bundle, and never tries the JVM default locale.
        ResourceBundle bundle = ResourceBundle.getBundle("com.dallerix.auth.email", l,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        EmailSendConfig config = new EmailSendConfig();
        config.subject = bundle.getString("subject");
        // The code fills argument {0} of the pattern. A missing key in either lookup throws
        // MissingResourceException.
        config.html = MessageFormat.format(bundle.getString("html"), code);
        return config;
    }

    public static class EmailSendConfig {
        private String subject;
        private String html;

        public String getSubject() {
            return subject;
        }

        public String getHtml() {
            return html;
        }
    }
}
