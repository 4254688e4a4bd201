/*
 * Tests the forgotten-password flow end to end. A mail server started by the test receives the
 * code; the test pulls it from the mail body, resets the password with it and logs in. Error
 * replies are checked through the JSON "code" field, not the HTTP status.
 */
package com.dallerix.auth;

import static com.dallerix.auth.DataforUserResourceTest.ADMIN;
import static com.dallerix.auth.DataforUserResourceTest.U;
import static com.dallerix.auth.DataforUserResourceTest.addUser;
import static com.dallerix.auth.TestHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The reset code by mail, through an SMTP server of the test's own.
 */
public class PasswordResetTest {

	@Test
	public void codeByMailResetsThePassword() throws Exception {
		// Starts the host first so that smtpPort is set, and the host then mails to the port
		// GreenMail is about to take.
		TestHost.base();
		// A null bind address is passed so GreenMail picks its default one.
		GreenMail mail = new GreenMail(new ServerSetup(TestHost.smtpPort, null, "smtp"));
		mail.start();
		try {
			addUser("forgot", "", "");
			JSONObject sent = post(U + "sendCode", null, "username", "forgot", "locale", "en");
			// The reply must be exactly this JSON, with no other fields.
			assertEquals("{\"success\":true}", sent.toJSONString());
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("forgot@example.com", message.getAllRecipients()[0].toString());
			// The code is taken as the first standalone run of six digits in the body.
			Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(GreenMailUtil.getBody(message));
			assertTrue(code.find());
			// A second request right after the first is turned away with "send.later".
			assertEquals("send.later", post(U + "sendCode", null, "username", "forgot").getString("code"));

			// A wrong code gives 412, the right one resets the password, and the new password then
			// logs in.
			assertEquals(412, post(U + "forgetPassword", null, "username", "forgot", "code", "x", "password", "new").getIntValue("code"));
			assertTrue(post(U + "forgetPassword", null, "username", "forgot", "code", code.group(1), "password", "new").getBooleanValue("success"));
			assertEquals(200, TestHost.send("GET", U + "detail", "forgot:new").statusCode());
			// Using the same code again gives 428, so a code works only once.
			assertEquals(428, post(U + "forgetPassword", null, "username", "forgot", "code", code.group(1), "password", "again").getIntValue("code"));
		} finally {
			mail.stop();
		}
	}

	@Test
	public void sendCodeAndResetAnswerTheirErrors() throws Exception {
		// An empty username gives 400 and an unknown one gives 404.
		assertEquals(400, post(U + "sendCode", null, "username", "").getIntValue("code"));
		assertEquals(404, post(U + "sendCode", null, "username", "nobody").getIntValue("code"));
		// Posted without an email, so the request for a code gives 428.
		post(U + "insertOrUpdate", ADMIN, "username", "nomail", "password", "pw", "usertype", "");
		assertEquals(428, post(U + "sendCode", null, "username", "nomail").getIntValue("code"));
		addUser("nocode", "", "");
		// A request with no fields gives 404. A user who never asked for a code gives 428.
		assertEquals(404, post(U + "forgetPassword", null).getIntValue("code"));
		assertEquals(428, post(U + "forgetPassword", null, "username", "nocode", "code", "123456", "password", "x").getIntValue("code"));
	}
}
