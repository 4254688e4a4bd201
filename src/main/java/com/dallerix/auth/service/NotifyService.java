/*
 * Sends HTML mail, optionally with one attachment, using the platform's email configuration. Each
 * send first calls initConfig, which reads that configuration again, decodes the stored password
 * and builds a fresh JavaMailSender plus the sender address and encoded display name in the
 * instance fields. The message is then assembled as multipart MIME and sent synchronously within
 * the call.
 */
package com.dallerix.auth.service;

import com.google.gwt.user.server.Base64Utils;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.pentaho.platform.api.email.IEmailConfiguration;
import org.pentaho.platform.api.email.IEmailService;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class NotifyService {

    /**
     * Resolved once when this object is created, using the session current on that thread.
     */
    IEmailService service = PentahoSystem.get(IEmailService.class, "IEmailService", PentahoSessionHolder.getSession());

    private JavaMailSender mailSender;
    private String sendFrom;
    private String nick;


    /**
     * Strips an "ENC:" prefix if present, then Base64-decodes the rest as UTF-8; a value without
     * the prefix is decoded too. If decoding fails, or the password is null, the input is returned
     * unchanged.
     */
    public  String decodePassword(String password){
        final String prefix = "ENC:";
        String decoded = null;
        try {
            byte[] b;
            if (password.startsWith(prefix)) {
                b = Base64Utils.fromBase64(password.substring(prefix.length(), password.length()));
            } else {
                b = Base64Utils.fromBase64(password);
            }
            decoded = new String (b, "UTF-8");
        } catch (Exception e) {
            decoded = password;
        }
        return decoded;
    }

    /**
     * Rebuilds the sender from the current configuration each time, so changed settings apply on
     * the next send; the mailSender, sendFrom and nick fields are overwritten.
     */
    public  void initConfig(){
        IEmailConfiguration emailConfig =   service.getEmailConfig();
        sendFrom = emailConfig.getUserId();
        nick = emailConfig.getFromName();
        try {
            // Encodes a display name with non-ASCII characters for the From header; if encoding
            // fails the raw name is kept.
            nick = MimeUtility.encodeText(nick);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(emailConfig.getSmtpHost());
        mailSender.setUsername(emailConfig.getUserId());
        mailSender.setPassword(decodePassword(emailConfig.getPassword()));
        mailSender.setPort(emailConfig.getSmtpPort());
        mailSender.setDefaultEncoding("UTF-8");

        Properties properties = new Properties();
        properties.put("mail.transport.protocol", emailConfig.getSmtpProtocol());
        properties.put("mail.smtp.auth", emailConfig.isAuthenticate());
        // 5000 ms limit for reading from the SMTP server.
        properties.put("mail.smtp.timeout", 5000);

        properties.put("mail.smtp.starttls.enable", emailConfig.isUseStartTls());

        properties.put("mail.smtp.socketFactory.fallback", "false");
        properties.put("mail.smtp.port", mailSender.getPort());
        properties.put("mail.smtp.socketFactory.port", mailSender.getPort());
        // The SSL socket factory is set only when SSL is enabled; with fallback "false" a failed
        // SSL connection is not retried as plain.
        if (emailConfig.isUseSsl()) {
            properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        properties.put("debug", emailConfig.isDebug());
        mailSender.setJavaMailProperties(properties);

        this.mailSender = mailSender;
    }

    @Async
    public  void notifyMailHtml(String sendTo, String subject, String html) throws MessagingException {
        // Delegates with no attachment; this direct self-call runs in the same thread as its
        // caller.
        notifyMailHtml(sendTo, subject, html, null, null);
    }


    @Async
    public  void notifyMailHtml(String sendTo, String subject, String html, String attachName, byte[] fileData) throws MessagingException {
        // Must run before createMimeMessage, since mailSender is only set by initConfig.
        initConfig();
        MimeMessage msg = mailSender.createMimeMessage();
        // Multipart mode is needed for addAttachment below.
        MimeMessageHelper helper = new MimeMessageHelper(msg, true);
        // Sender is rendered as "Display Name <address>" with the encoded name.
        helper.setFrom(new InternetAddress(nick + " <" + sendFrom +">"));
        helper.setTo(sendTo);
        helper.setSubject(subject);
        helper.setText(html, true);
        // An attachment is added only when both name and data are given.
        if(attachName!=null && fileData!=null){
            try {
                // The file name is B-encoded in UTF-8 so non-ASCII names survive; if encoding
                // fails, the mail is sent without the attachment.
                helper.addAttachment(MimeUtility.encodeText(attachName, "utf-8", "B"), new ByteArrayResource(fileData));
            } catch (UnsupportedEncodingException ignore) {
                ignore.printStackTrace();
            }
        }
        // Send failures propagate to the caller as Spring mail exceptions.
        mailSender.send(msg);
    }
}
