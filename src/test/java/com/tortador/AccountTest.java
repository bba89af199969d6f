/*
 * Drives the account screens in Robolectric against the FakeServer that AppTest resets before each
 * test, and checks which activity each screen starts next and what ends up in
 * GlobalVariable.preferences and in the server's account data. A test first seeds state, either a
 * stored mail and password or a user in server.accounts. It then launches a screen, types into its
 * EditTexts, clicks, and waits through nextStarted or waitFor while the background request runs.
 * Validation cases check the field errors and that server.received stayed empty. The
 * FacebookActivity test feeds its account through fb.* system properties, which are JVM-wide, so
 * it clears them in finally.
 */
package com.tortador;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortador.connection.HttpHelper;
import com.tortador.location.MapActivity;
import com.tortador.server.FakeServer;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.TutorialActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start-up and account jobs: splash, sign up, sign in, forgotten password, tutorial, Facebook. */
public class AccountTest extends AppTest {

	/**
	 * Stores only mail and password, unlike AppTest.signedIn, so no id or session is held and the
	 * splash screen has to log in by itself.
	 */
	private void storeAccount(String mail, String password) {
		GlobalVariable.preferences.setUserEmail(mail);
		GlobalVariable.preferences.setUserPassword(password);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void splashWithoutAccountOpensSignUp() throws Exception {
		// A fresh test's preferences hold no account, so the splash is expected to go to sign-up
		// rather than sign-in.
		assertEquals(SignUpActivity.class.getName(), nextStarted(launch(SplashScreen.class)).getComponent().getClassName());
	}

	@Test
	public void splashLogsInStoredAccountOrFallsBackToSignIn() throws Exception {
		JSONObject user = server.accounts.addUser("ann@example.com", "secret12", "Ann Smith", true);
		storeAccount("ann@example.com", "secret12");
		Intent next = nextStarted(launch(SplashScreen.class));
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		// After the login the stored id is the server's uid for the user, and the stored session
		// is the one the server issued, taken as the first key of server.sessions.
		assertEquals(String.valueOf(user.getLong("uid")), GlobalVariable.preferences.getUserId());
		assertEquals(GlobalVariable.preferences.getUserSession(), server.sessions.keySet().iterator().next());

		// A saved notification plus a different stored id makes the saved data belong to another
		// user. The splash must delete it, which happens after launch, hence waitFor, and it still
		// reaches the map because mail and password are unchanged.
		new com.tortador.model.NotificationItem().save();
		GlobalVariable.preferences.setUserId("999");
		SplashScreen other = launch(SplashScreen.class);
		waitFor("notifications of the other user cleared", () -> com.orm.SugarRecord.count(com.tortador.model.NotificationItem.class) == 0);
		assertEquals(MapActivity.class.getName(), nextStarted(other).getComponent().getClassName());

		// A stored account with a wrong password leads to sign-in, not sign-up.
		storeAccount("ann@example.com", "wrong-pass");
		assertEquals(SignInActivity.class.getName(), nextStarted(launch(SplashScreen.class)).getComponent().getClassName());
	}

	@Test
	public void signUpMakesAccountAndOpensTutorial() throws Exception {
		SignUpActivity a = launch(SignUpActivity.class);
		type(a, R.id.emailTextFieldSignUp, "bob@example.com");
		type(a, R.id.passwordTextViewSignUp, "password1");
		type(a, R.id.confirmPasswordTextField, "password1");
		type(a, R.id.usernameTxt, "Bob Builder");
		a.findViewById(R.id.signUp_ButtonSignUp).performClick();
		assertEquals(TutorialActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The name typed into usernameTxt is kept by the server as dname.
		JSONObject user = server.userByMail("bob@example.com");
		assertEquals("Bob Builder", user.getString("dname"));
		assertEquals(String.valueOf(user.getLong("uid")), GlobalVariable.preferences.getUserId());
		assertEquals(a.getString(R.string.account_created), lastToast());
	}

	@Test
	public void signUpChecksSendNothing() throws Exception {
		SignUpActivity a = launch(SignUpActivity.class);
		// Each row is mail, password, confirmation, name and a label used only as the assertion
		// message. messages and fields are read at the same index, so the mismatch case expects
		// its error on the password field, not on the confirmation field.
		String[][] cases = {
				{"not-a-mail", "password1", "password1", "Bob Builder", "email"},
				{"bob@example.com", "password1", "password2", "Bob Builder", "password"},
				{"bob@example.com", "short", "short", "Bob Builder", "password"},
				{"bob@example.com", "password1", "password1", "Bob", "name"}};
		int[] messages = {R.string.enter_valid_mail, R.string.password_dont_match,
				R.string.password_more_than_six_chars, R.string.name_more_than_six_chars};
		int[] fields = {R.id.emailTextFieldSignUp, R.id.passwordTextViewSignUp, R.id.passwordTextViewSignUp, R.id.usernameTxt};
		for (int i = 0; i < cases.length; i++) {
			// Errors are cleared first; otherwise an error left by an earlier case could satisfy
			// this case's check.
			for (int f : fields) {
				((EditText) a.findViewById(f)).setError(null);
			}
			type(a, R.id.emailTextFieldSignUp, cases[i][0]);
			type(a, R.id.passwordTextViewSignUp, cases[i][1]);
			type(a, R.id.confirmPasswordTextField, cases[i][2]);
			type(a, R.id.usernameTxt, cases[i][3]);
			a.findViewById(R.id.signUp_ButtonSignUp).performClick();
			// The pause and idle give any work started by the click time to run before the error
			// is read.
			Thread.sleep(100);
			idle();
			assertEquals(cases[i][4], a.getString(messages[i]), String.valueOf(((EditText) a.findViewById(fields[i])).getError()));
		}
		// None of the four rejected forms sent a request.
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void signInRightAndWrongPassword() throws Exception {
		server.accounts.addUser("cat@example.com", "meow1234", "Cat Stevens", true);
		SignInActivity a = launch(SignInActivity.class);
		type(a, R.id.emailTextFieldSignUp, "cat@example.com");
		type(a, R.id.passwordTextViewSignUp, "wrong123");
		a.findViewById(R.id.signInButtonSignUp).performClick();
		// The first click fails on the server, so the toast shows only after the reply; the same
		// screen is then reused for the right password.
		waitFor("error toast", () -> a.getString(R.string.error_occured_try_again).equals(lastToast()));

		type(a, R.id.passwordTextViewSignUp, "meow1234");
		a.findViewById(R.id.signInButtonSignUp).performClick();
		assertEquals(MapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("cat@example.com", GlobalVariable.preferences.getUserEmail());
	}

	@Test
	public void shortSessionCookieIsSavedAndReplyKept() throws Exception {
		signedIn("gil@example.com", "Gil Evans", false);
		// A handler for method renewSession answers with session id s42 and a body; postJson must
		// return that body unchanged and save s42 as the stored session.
		server.register("renewSession", (req, me) -> new FakeServer.Session("s42", "{\"ok\":1}"));
		String reply = HttpHelper.postJson("http://server.example:8081/frp/rest", new JSONObject().put("method", "renewSession"));
		assertEquals("{\"ok\":1}", reply);
		assertEquals("s42", GlobalVariable.preferences.getUserSession());
	}

	@Test
	public void forgotPasswordSetsNewPassword() throws Exception {
		server.accounts.addUser("dan@example.com", "oldpass12", "Dan Brown", false);
		storeAccount("dan@example.com", "oldpass12");
		ForgotPassActivity a = launch(ForgotPassActivity.class);
		type(a, R.id.fpMailTxt, "dan@example.com");
		a.findViewById(R.id.fpMialBtn).performClick();
		waitFor("code step", () -> a.findViewById(R.id.fpPwd).getVisibility() == View.VISIBLE);

		// The code is typed into the same field as the mail. A non-numeric code is refused by the
		// screen itself, since its error is read right after the click without waiting.
		type(a, R.id.fpMailTxt, "12ab");
		type(a, R.id.fpPwd, "newpass12");
		a.findViewById(R.id.fpChangePwdBtn).performClick();
		assertEquals(a.getString(R.string.verification_password), String.valueOf(((EditText) a.findViewById(R.id.fpMailTxt)).getError()));

		// A numeric code one above the server's reset code passes the screen's check, and the
		// server's error text then shows in fpTxt.
		type(a, R.id.fpMailTxt, String.valueOf(server.accounts.resetCode("dan@example.com") + 1));
		type(a, R.id.fpPwd, "newpass12");
		a.findViewById(R.id.fpChangePwdBtn).performClick();
		waitFor("server's error", () -> "wrong verification code".equals(((TextView) a.findViewById(R.id.fpTxt)).getText().toString()));

		// fpPwd still holds newpass12 from the previous try, so only the code is retyped.
		type(a, R.id.fpMailTxt, String.valueOf(server.accounts.resetCode("dan@example.com")));
		a.findViewById(R.id.fpChangePwdBtn).performClick();
		// A successful change restarts the splash screen with the new password stored, and a fresh
		// splash then logs in with it.
		assertEquals(SplashScreen.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("newpass12", GlobalVariable.preferences.getUserPassword());
		assertEquals(MapActivity.class.getName(), nextStarted(launch(SplashScreen.class)).getComponent().getClassName());
	}

	@Test
	public void tutorialHasFourSlidesAndDoneOpensMap() throws Exception {
		TutorialActivity a = launch(TutorialActivity.class);
		android.support.v4.view.ViewPager pager = a.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		a.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
		assertEquals(MapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void facebookRegistersConfiguredAccountOrReturnsToSignIn() throws Exception {
		// With no fb.id set, the screen ends at sign-in.
		System.clearProperty("fb.id");
		FacebookActivity failed = launch(FacebookActivity.class);
		assertEquals(SignInActivity.class.getName(), nextStarted(failed).getComponent().getClassName());

		System.setProperty("fb.id", "100042");
		System.setProperty("fb.email", "eve@example.com");
		System.setProperty("fb.first_name", "Eve");
		System.setProperty("fb.last_name", "Adams");
		System.setProperty("fb.gender", "female");
		try {
			FacebookActivity a = launch(FacebookActivity.class);
			assertEquals(MapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
			JSONObject user = server.userByMail("eve@example.com");
			// The display name is the first name plus the initial of the last name: Eve and Adams
			// give Eve A.
			assertEquals("Eve A", user.getString("dname"));
			assertEquals(String.valueOf(user.getLong("uid")), GlobalVariable.preferences.getUserId());

			// A second run for the same mail, now without gender, still reaches the map.
			System.clearProperty("fb.gender");
			assertEquals(MapActivity.class.getName(), nextStarted(launch(FacebookActivity.class)).getComponent().getClassName());

			// same mail, but the server's password for it is not this Facebook id
			System.setProperty("fb.id", "100043");
			assertEquals(SignInActivity.class.getName(), nextStarted(launch(FacebookActivity.class)).getComponent().getClassName());
		} finally {
			// System properties outlive the test, so they are cleared even when an assertion
			// fails.
			for (String p : new String[]{"fb.id", "fb.email", "fb.first_name", "fb.last_name", "fb.gender"}) {
				System.clearProperty(p);
			}
		}
	}
}
