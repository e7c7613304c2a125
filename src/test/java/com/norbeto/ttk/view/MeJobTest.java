/*
 * Drives the 'me' tab of a courier logged in on the test backend through four flows: the profile's
 * details, the avatar change, the announcements and about, and binding Alipay. Each test starts
 * from the MainActivity built in setUp. The profile helper opens the personal screen that three of
 * the tests need. Screens the phone would normally supply, such as the gallery and the crop step,
 * are answered by feeding result intents back through Robolectric shadows. The Alipay flow reads
 * the texted code from the backend.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.crop.CropImageActivity;
import com.norbeto.ttk.model.message.Message;
import com.norbeto.ttk.view.main.MainActivity;
import com.norbeto.ttk.view.me.AboutVersionActivity;
import com.norbeto.ttk.view.me.AlipayActivity;
import com.norbeto.ttk.view.me.AvatarEditActivity;
import com.norbeto.ttk.view.me.MessageActivity;
import com.norbeto.ttk.view.me.PersonalActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The 'me' tab of a new courier: his profile and avatar, the announcements, about, and binding Alipay. */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {
    @Rule
    public final Host.Backend backend = new Host.Backend();
    private Model model;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        model = Host.model();
        main = Host.onMain(model, backend.server);
    }

    /**
     * Opens the fourth tab, taps the profile entry and returns the PersonalActivity started by
     * that tap.
     */
    private PersonalActivity profile() throws Exception {
        Host.tab(main, 3);
        Host.tap(main, "个人资料");
        return Host.next(main, PersonalActivity.class);
    }

    @Test
    public void profileWithMoreAndLess() throws Exception {
        PersonalActivity profile = profile();
        assertEquals("880.1001", Host.text(profile, R.id.aboutMeCode));
        assertEquals("李雷13600000000", Host.text(profile, R.id.aboutMeName));
        assertEquals("浦东网点", Host.text(profile, R.id.aboutMeSiteName));
        // The extra section starts hidden. The visibility checks around each tap show that one
        // label expands it and the other collapses it again.
        assertEquals(View.GONE, profile.findViewById(R.id.aboutMeMore).getVisibility());
        Host.tap(profile, "更多");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.aboutMeMore).getVisibility());
        assertEquals("上海转运中心", Host.text(profile, R.id.aboutMeTranscenter));
        Host.tap(profile, "收起");
        assertEquals(View.GONE, profile.findViewById(R.id.aboutMeMore).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedCroppedAndUploaded() throws Exception {
        PersonalActivity profile = profile();
        profile.findViewById(R.id.img_perAvatar).performClick();
        AvatarEditActivity edit = Host.next(profile, AvatarEditActivity.class);

        // The gallery hands back a picture of the phone's.
        Host.tap(edit, "从相册选择");
        // The gallery request is started for a result. The test answers it itself with a file URI,
        // because no gallery app exists under Robolectric.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(edit.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A blank 120 by 80 PNG is enough, since only a nonzero width is checked on the image
        // served back.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the picture makes the edit screen start the crop step for a result. Its intent
        // builds a real CropImageActivity, so the crop result comes from that activity's own code.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Host.tap(cropper, "完成");
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent is handed back to the edit screen, as the system would
        // do when the cropper finishes.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Host.tap(edit.findViewById(android.R.id.content), "确定");
        Host.await(() -> "头像保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = model.getUserMgr().getUser().getPicture1();
        // The stored avatar URL must point under the backend's download path. Opening it below
        // shows the upload can be fetched back.
        assertTrue(avatar, avatar.startsWith(backend.server.url() + "/download/"));
        InputStream served = new URL(avatar).openStream();
        Bitmap image = BitmapFactory.decodeStream(served);
        served.close();
        assertTrue(image.getWidth() > 0);
    }

    @Test
    public void announcementsOfferedListedAndRead() throws Exception {
        // The announcement offer appears by itself after login and reports two announcements.
        // Confirming it opens the message list.
        AlertDialog offer = Host.dialog("下载到2条公告，请注意查看");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MessageActivity messages = Host.next(main, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listViewMessages);
        Host.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        Host.tapRow(list, "请按时上传签收记录");
        // Waiting until the latest alert is no longer the offer makes sure the detail dialog, not
        // the earlier one, is read next.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请按时上传签收记录", ((TextView) detail.findViewById(R.id.textViewMessageContent)).getText().toString());
        // The database is read directly to check that opening one message marks only that one as
        // read. Every other message must still be unread, and each assertion is labelled with the
        // message content.
        for (Message message : new DbHelper(messages).getMessageDao().getMessages()) {
            assertEquals(message.getContent(), !"请按时上传签收记录".equals(message.getContent()), message.isUnread());
        }
    }

    @Test
    public void aboutShowsTheNotesAndChecksForUpdates() throws Exception {
        Host.tab(main, 3);
        Host.tap(main, "关于");
        AboutVersionActivity about = Host.next(main, AboutVersionActivity.class);
        assertTrue(Host.text(about, R.id.textViewVersionDesc).contains("运单查询"));
        // The latest dialog is captured before the tap so the wait can tell a newly shown dialog
        // from one already on screen.
        Dialog before = ShadowDialog.getLatestDialog();
        Host.tap(about, "检查更新");
        // The wait ends only on a new AlertDialog whose title equals the soft_update_title string.
        // Any other dialog shown in between does not end it.
        Host.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && about.getString(R.string.soft_update_title).equals(
                        String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }

    @Test
    public void bindAlipayWithTheTextedCode() throws Exception {
        PersonalActivity profile = profile();
        Host.tap(profile, "绑定支付宝");
        AlipayActivity bind = Host.next(profile, AlipayActivity.class);
        assertEquals("13600000000", Host.text(bind, R.id.editTextPhoneNumber));
        Host.type(bind, R.id.editTextAliPayAccount, "lilei@example.com");
        Host.type(bind, R.id.editTextName, "李雷");
        Host.type(bind, R.id.query_pass_text, "135790");
        Host.type(bind, R.id.pay_pass_text, "ll2025");
        // Requesting the code makes the backend store one for this phone, and the test reads it
        // from there.
        Host.tap(bind, "获取验证码");
        Host.await(() -> backend.server.main.codeFor("13600000000") != null);
        String code = backend.server.main.codeFor("13600000000");
        // The typed code always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000. The screen must show the wrong-code toast and stay open.
        Host.type(bind, R.id.editTextVerificationCode, code.equals("000000") ? "111111" : "000000");
        Host.tap(bind, "提交");
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        Host.type(bind, R.id.editTextVerificationCode, code);
        Host.tap(bind, "提交");
        // The bind counts as accepted once the screen finishes.
        Host.await(bind::isFinishing);
        // The server keeps the account: the next login brings it back.
        model.getUserMgr().login("880", "13600000000", "pw1");
        // The payment account is compared exactly. The real name is only checked to differ from
        // the empty string.
        assertEquals("lilei@example.com", model.getUserMgr().getUser().getPayaccount());
        assertNotEquals("", model.getAliPayMgr().getUser().getRealname());
    }
}
