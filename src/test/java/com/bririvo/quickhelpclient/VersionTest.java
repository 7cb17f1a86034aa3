/*
 * Checks the update offer in two ways. On start, the UtilVersionUpdate dialog shows the old and
 * new versions and a description, and its update button must hand the downloaded APK to the
 * package installer. From the person-centre popup menu, the update button opens another dialog
 * whose confirm button must do the same, saving to external storage and showing a toast. When the
 * server's version is not newer, assertTheLatest checks that both ways only toast and offer
 * nothing. assertInstalled compares the saved file byte for byte with the APK resource.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.util.widget.DialogStatementDuty;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.widget.UtilVersionUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The version offer on start and from the person-centre menu, the download and the installer. */
public class VersionTest extends RobolectricHost {

	@Test
	public void startOffersTheNewerVersionAndInstallsTheDownload() throws Exception {
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Taken right after setup, so the version dialog must already be among the shown dialogs
		// by then.
		final Dialog offer = versionDialog();
		waitFor("the offer", () -> offer.findViewById(R.id.version_lly_check_result).getVisibility() == View.VISIBLE);
		assertEquals("1.0.0", text(offer, R.id.version_check_txt_old_version));
		assertEquals("1.0.1", text(offer, R.id.version_check_txt_new_version));
		assertEquals("修复已知问题，提升稳定性。", text(offer, R.id.version_check_txt_desc));

		offer.findViewById(R.id.version_check_btn_update).performClick();
		// In this test the download goes to the cache path, not to external storage.
		assertInstalled(main, new File(UtilFile.CACH_BASE_PATH, "quickhelp.apk"));
		waitFor("the offer to close", () -> !offer.isShowing());
	}

	@Test
	public void menuOffersTheNewerVersionAndInstallsTheDownload() throws Exception {
		// Set before the activity starts; this test expects the file on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor("the duty statement", () -> ShadowDialog.getLatestDialog() instanceof DialogStatementDuty);
		main.findViewById(R.id.head_img_center).performClick();
		// head_img_center opens a popup window; the application shadow gives the latest one, whose
		// content holds btn_update.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_update).performClick();
		// btn_quedin marks the menu's offer dialog; the test waits until the latest dialog has it.
		waitFor("the offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_quedin) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_quedin).performClick();
		assertInstalled(main, new File(Environment.getExternalStorageDirectory(), "快帮.apk"));
		assertEquals("你已经下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		assertTheLatest("1.0.0");
	}

	/** Each part counts on its own: 0.12.34 is older than 1.0.0. */
	@Test
	public void olderVersionWithATwoDigitPartIsTheLatest() throws Exception {
		// Joining the parts would compare 1234 with 100 and call the server's version newer.
		// Compared part by part, the first parts, 0 and 1, already decide.
		assertTheLatest("0.12.34");
	}

	/** With that version on the server, neither the start nor the menu offers an update. */
	private void assertTheLatest(String serverVersion) throws Exception {
		// Set before the activity is built, so the check on start already sees this version.
		server.setVersion(serverVersion);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		final Dialog offer = versionDialog();
		waitFor("the answer on start", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the offer to close", () -> !offer.isShowing());

		waitFor("the duty statement", () -> ShadowDialog.getLatestDialog() instanceof DialogStatementDuty);
		// Clears the toast from start-up, so the next wait can only be met by the menu's own
		// toast.
		ShadowToast.reset();
		main.findViewById(R.id.head_img_center).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_update).performClick();
		waitFor("the answer from the menu", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With no newer version, the latest dialog is not an offer, so it has no confirm button.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quedin));
	}

	/**
	 * Searches every shown dialog, not only the latest, and returns the first UtilVersionUpdate.
	 * Fails the test with an AssertionError if none was shown.
	 */
	private static Dialog versionDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof UtilVersionUpdate)
				return dialog;
		throw new AssertionError("no version dialog");
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The APK the server offers is saved to the file and handed to the installer. */
	private static void assertInstalled(final MainFragmentActivity main, File file) throws Exception {
		// peekNextStartedActivity leaves the intent in the queue, so the next line takes that same
		// intent.
		waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// The expected bytes come from the test class path; try-with-resources closes the stream.
		try (InputStream apk = VersionTest.class.getResourceAsStream("/backend/files/quickhelp.apk")) {
			assertArrayEquals(readAll(apk), Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1. It does not close the stream, which stays
	 * the caller's job.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
