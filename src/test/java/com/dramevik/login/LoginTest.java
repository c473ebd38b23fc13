/*
 * Tests the login screen against one backend stub, which is started before the first test of the
 * class and stopped after the last. Each test gets a fresh EntryLoginActivity. The helpers type
 * into fields, click views, wait for a toast, or wait for a new MyCustomDialog. requestCode chains
 * phone entry, the code request and pasting in the code the stub last issued for that phone. The
 * tests cover a good login, the client-side input checks, a wrong code, and an unknown phone going
 * through the join application to the pending dialog.
 */
package com.dramevik.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.ApplyJoinAct;
import com.dramevik.agent.activity.EntryLoginActivity;
import com.dramevik.agent.activity.MainFragmentActivity;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.view.MyCustomDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static BackendStub stub;
	private EntryLoginActivity login;

	@BeforeClass
	public static void startBackend() {
		stub = TestUtil.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		stub.stop();
	}

	@Before
	public void openLogin() {
		login = Robolectric.setupActivity(EntryLoginActivity.class);
	}

	/**
	 * Package-private and static, so it can also fill fields of ApplyJoinAct in the join test.
	 */
	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	private static void waitToast(String text) {
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void requestCode(String phone) {
		set(login, R.id.account_edit, phone);
		click(R.id.yanzhengma_btn);
		// The code is read from the stub only after the success toast, which shows that the
		// request for this phone was answered.
		waitToast("获取验证码成功");
		set(login, R.id.mPassword_edit, stub.lastCode(phone));
	}

	private Dialog loginForDialog() {
		Dialog before = ShadowDialog.getLatestDialog();
		click(R.id.login_btn);
		// Comparing against the dialog that was latest before the click keeps an older
		// MyCustomDialog from ending the wait, so the caller gets the dialog this click produced.
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MyCustomDialog);
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void codeThenLoginOpensMainScreenOnHomeTab() {
		requestCode("13800000000");
		// Advances the main looper by one second, so the code button's countdown has run before
		// its label and the login button are checked.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取(60S)", ((TextView) login.findViewById(R.id.yanzhengma_btn)).getText().toString());
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());

		click(R.id.login_btn);
		// A good login finishes this activity; the started intent must ask for tab 0, and the
		// stored user must hold the name the stub returns for this phone.
		TestUtil.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("tab", -1));
		assertTrue(SharePerUtils.IsLogin(login));
		assertEquals("张伟", SharePerUtils.getUserInfo(login).data.name);
	}

	@Test
	public void phoneAndCodeAreCheckedBeforeSending() {
		// These checks give their toasts right after the click, with no wait: an empty phone, a
		// malformed number, a short number, then a three-digit code.
		click(R.id.yanzhengma_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		set(login, R.id.account_edit, "23800000000");
		// The voice-code button gets the same phone check as the SMS button.
		click(R.id.voice_verify);
		assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());
		set(login, R.id.account_edit, "1380000");
		click(R.id.yanzhengma_btn);
		assertEquals("号码长度不正确", ShadowToast.getTextOfLatestToast());
		set(login, R.id.account_edit, "13800000000");
		set(login, R.id.mPassword_edit, "123");
		click(R.id.login_btn);
		assertEquals("验证码长度不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeShowsServerMessage() {
		set(login, R.id.account_edit, "13800000001");
		set(login, R.id.mPassword_edit, "123456");
		// No code was requested here, so the toast comes from the server's refusal, and the login
		// flag must stay unset.
		click(R.id.login_btn);
		waitToast("验证码错误");
		assertFalse(SharePerUtils.IsLogin(login));
	}

	@Test
	public void unknownPhoneAppliesToJoinThenGetsTheHotline() {
		String phone = "13912345678";
		requestCode(phone);
		Dialog offer = loginForDialog();
		assertEquals("您还不是经纪人，是否申请加入？", message(offer));
		offer.findViewById(R.id.confirm_btn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ApplyJoinAct.class.getName(), intent.getComponent().getClassName());

		// The intent that the confirm button started is fed to a new ApplyJoinAct, which must show
		// the phone already filled in.
		ApplyJoinAct apply = Robolectric.buildActivity(ApplyJoinAct.class, intent).setup().get();
		assertEquals(phone, ((TextView) apply.findViewById(R.id.phonehao_et)).getText().toString());
		set(apply, R.id.usernamee_et, "孙立");
		set(apply, R.id.input_text, "宁波快运");
		set(apply, R.id.id_city, "宁波");
		apply.findViewById(R.id.apply_join_bt).performClick();
		TestUtil.waitFor(apply::isFinishing);
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());

		// the application is pending now: the refusal carries flag "1", the dial dialog
		Dialog pending = loginForDialog();
		assertTrue(message(pending).contains("审核中"));
		pending.findViewById(R.id.confirm_btn).performClick();
		// Confirming the pending dialog starts an intent whose data is a tel: URI.
		assertEquals("tel:400-0000-000", shadowOf(login).getNextStartedActivity().getData().toString());
	}
}
