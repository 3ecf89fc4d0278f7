/*
 * Robolectric tests of the real-name verification form run against a local backend. open builds
 * the screen and waits for its loading dialog to close. pickPhoto goes through the photo chooser,
 * feeds a generated PNG back as a gallery pick, checks the crop and returns its path to the form.
 * submit types a name and ID number, taps submit and returns the toast. One test follows a
 * verified user, who sees a read-only form, then an unverified user who uploads, removes and
 * re-adds a photo, submits, and then sees the pending state. The other test checks form validation
 * and a failed upload.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.TestSupport.text;
import static com.cytano.youhuoclient.TestSupport.idleUntil;
import static com.cytano.youhuoclient.TestSupport.next;
import static com.cytano.youhuoclient.TestSupport.returnResult;
import static com.cytano.youhuoclient.TestSupport.toast;
import static com.cytano.youhuoclient.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.cytano.youhuoclient.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameRegistActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RealNameRegistActivity open() {
        RealNameRegistActivity a = Robolectric.buildActivity(RealNameRegistActivity.class).setup().get();
        // The latest dialog is the loading one, so its closing means the user's data is in.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the photo, picks a 120x80 PNG in the gallery and hands the cropped photo back. */
    private static void pickPhoto(RealNameRegistActivity a) throws Exception {
        a.findViewById(R.id.iv_id_card_with).performClick();
        ChoiceHeadImgActivity choice = next(ChoiceHeadImgActivity.class);
        // The chooser must be asked to crop the photo.
        assertTrue(choice.getIntent().getBooleanExtra("needTailor", false));
        choice.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(choice).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(choice.getCacheDir(), "id.png");
        // The file is written into the chooser's cache directory.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        // This feeds the pick back as if the gallery had returned the file's URI.
        shadowOf(choice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(choice).getResultIntent().getStringExtra("path"), o);
        // The 120x80 source comes out of the chooser as an 80x80 crop.
        assertEquals(80, o.outWidth);
        assertEquals(80, o.outHeight);
        // The chooser's result, carrying the "path" extra, goes back to the form.
        returnResult(a, choice);
    }

    private static String submit(Activity a, String name, String id) {
        type(a, R.id.ed_real_name, name);
        type(a, R.id.ed_id_card, id);
        a.findViewById(R.id.btn_submit).performClick();
        return toast();
    }

    @Test
    public void verifiesWithUploadedPhoto() throws Exception {
        TestSupport.login();
        RealNameRegistActivity a = open();
        assertEquals("周晓明", text(a, R.id.ed_real_name));
        // A verified user gets a locked form whose button reads approved.
        assertFalse(a.findViewById(R.id.ed_real_name).isEnabled());
        assertFalse(a.findViewById(R.id.iv_id_card_with).isEnabled());
        assertEquals("审核通过", text(a, R.id.btn_submit));
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());

        UserHolder.getInstance().loginOut();
        // This second user is not verified, so the form is editable.
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        a = open();
        assertTrue(a.findViewById(R.id.ed_real_name).isEnabled());
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        pickPhoto(a);
        // The lambdas need an effectively final variable because a is reassigned.
        RealNameRegistActivity b = a;
        // The label over the photo appears only once the upload is done.
        idleUntil(() -> shown(b, R.id.tv_id_card_with));
        // the photo comes back from the server: the user's own 80x80 crop, not the load-failed picture
        android.widget.ImageView photo = a.findViewById(R.id.iv_id_card_with);
        idleUntil(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 80);
        // After the upload, the close icon shows and no loading dialog is left.
        assertTrue(shown(a, R.id.iv_id_card_with_close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Removing the photo hides the label and close icon and restores the placeholder drawable.
        a.findViewById(R.id.iv_id_card_with_close).performClick();
        assertFalse(shown(a, R.id.tv_id_card_with));
        assertFalse(shown(a, R.id.iv_id_card_with_close));
        assertEquals(R.drawable.idcard_with,
                shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_id_card_with)).getDrawable())
                        .getCreatedFromResId());
        pickPhoto(a);
        idleUntil(() -> shown(b, R.id.tv_id_card_with));
        // A successful submit shows the success toast and finishes the screen.
        assertEquals("提交实名资料成功，请等待审核", submit(a, "林小雨", "330102200001011205"));
        assertTrue(a.isFinishing());

        // On reopening, the submitted data is shown and the form is locked in the reviewing state.
        a = open();
        assertEquals("林小雨", text(a, R.id.ed_real_name));
        assertEquals("330102200001011205", text(a, R.id.ed_id_card));
        assertEquals("正在审核中...", text(a, R.id.btn_submit));
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void formChecksAndFailedUpload() throws Exception {
        TestSupport.login("13900139000", TestSupport.PASSWORD);
        RealNameRegistActivity a = open();
        // Checks run in order: name present, then ID present, then ID format.
        assertEquals("请输入真实姓名", submit(a, "", "330102200001011205"));
        assertEquals("请输入真实身份证号", submit(a, "林小雨", ""));
        assertEquals("身份证格式错误，请重新输入", submit(a, "林小雨", "33010220000101120"));
        // This differs from the valid number only in its last digit, so the last digit is checked.
        assertEquals("身份证格式错误，请重新输入", submit(a, "林小雨", "330102200001011206"));
        assertEquals("身份证格式错误，请重新输入", submit(a, "林小雨", "33010220000101120X"));
        // Both this x-ending number and the 15-digit one pass the format check and stop at the
        // missing photo.
        assertEquals("请添加证件照", submit(a, "林小雨", "33010220000101123x"));
        assertEquals("请添加证件照", submit(a, "林小雨", "330102200001011"));

        // the upload fails while the server is away: no photo is kept
        server.stop();
        pickPhoto(a);
        // A failed upload shows a toast, closes its dialog and leaves no label, so submit still
        // asks for a photo.
        assertEquals("上传失败，请检查网络连接后重试", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shown(a, R.id.tv_id_card_with));
        assertEquals("请添加证件照", submit(a, "林小雨", "330102200001011205"));
        // tearDown stops whichever server the field holds, so a new one is started and assigned
        // here.
        server = TestSupport.startServer();
    }
}
