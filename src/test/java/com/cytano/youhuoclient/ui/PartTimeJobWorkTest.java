/*
 * Robolectric tests walk a logged-in user through jobs 18, 19 and 20 from their detail screens,
 * using a local backend and a position set through locate. The outcome depends on that position.
 * Near the jobs, the app starts and ends work by itself; far away, it asks the employer through a
 * dialog instead. submit opens a job and taps its submit button. Later asserts reopen jobs or read
 * the server's user record to see what was stored.
 */
package com.cytano.youhuoclient.ui;

import static com.cytano.youhuoclient.ui.PartTimeJobDetailActivityTest.dialog;
import static com.cytano.youhuoclient.ui.PartTimeJobDetailActivityTest.locate;
import static com.cytano.youhuoclient.ui.PartTimeJobDetailActivityTest.open;
import static com.cytano.youhuoclient.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;

/** Doing a job from its detail screen: material QR code, start and finish work. */
@RunWith(RobolectricTestRunner.class)
public class PartTimeJobWorkTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("youhuo.lat");
        System.clearProperty("youhuo.lng");
    }

    /**
     * open has already waited for the load, so the tap lands on the filled-in button.
     */
    private static PartTimeJobDetailActivity submit(int aid) {
        PartTimeJobDetailActivity d = open(aid);
        d.findViewById(R.id.rl_submit).performClick();
        return d;
    }

    @Test
    public void doTheJob() throws Exception {
        locate("30.2741", "120.1551"); // at jobs 19 and 20
        submit(18);
        // Job 18 is in the collect-materials state, so its submit opens the QR code screen.
        ImageView qr = TestSupport.next(MyQrCodeActivity.class).findViewById(R.id.iv_qrcode);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's pixels are copied out as ARGB ints for zxing's luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding"); // the material desk's key
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("qmdgYouhuo201506".getBytes(StandardCharsets.UTF_8), "AES"));
        // The QR text is Base64 of AES/ECB ciphertext. Decrypted, it must equal exactly this
        // comma-separated text, which includes the job id 18.
        assertEquals("1,18,118", new String(aes.doFinal(Base64.getDecoder().decode(payload)), StandardCharsets.UTF_8));

        PartTimeJobDetailActivity d = submit(19); // on time, in place: starts by itself
        assertEquals("您已开始打工", TestSupport.toast());
        assertEquals("申请结束任务", text(d, R.id.tv_submit));
        // Ending work on job 19 is still too early, so the tap only shows a toast.
        d.findViewById(R.id.rl_submit).performClick();
        assertEquals("还未到指定结束工作的时间，请稍后申请。", TestSupport.toast());

        // At this position, job 20 ends by itself.
        d = submit(20);
        assertEquals("您已结束打工", TestSupport.toast());
        assertEquals("任务已完成", text(d, R.id.tv_submit));
        // Reopening the job confirms that the server holds the finished state.
        assertEquals("任务已完成", text(open(20), R.id.tv_submit));
        PartTimeJobDetailActivity working = open(19);
        assertEquals("申请结束任务", text(working, R.id.tv_submit));
        assertEquals("￥100.05", text(working, R.id.tv_wage));
        // The user's address and position reach the server asynchronously, so the test polls the
        // server-side user record until the address appears.
        TestSupport.idleUntil(() -> "西湖区龙井路1号".equals(TestSupport.serverUser(server, TestSupport.PHONE, "address", null)));
        assertEquals(30.2741, (Double) TestSupport.serverUser(server, TestSupport.PHONE, "lat", null), 1e-9);
    }

    @Test
    public void workByRequestWhenFarAway() {
        // This position is far from jobs 19 and 20.
        locate("39.9", "116.4");
        PartTimeJobDetailActivity d = submit(19);
        // The positive button sends a start request rather than starting work.
        dialog("你的开工时间或位置异常，是否申请开工？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("申请成功，请等待雇主确认", TestSupport.toast());
        assertEquals("申请开工中", text(d, R.id.tv_submit));

        d = submit(20);
        // Even the negative button leaves the end request sent: the same toast and the pending
        // state follow.
        dialog("你的位置异常，已向雇主申请结束打工，请等待雇主确认。").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("申请成功，请等待雇主确认", TestSupport.toast());
        assertEquals("结束申请中", text(d, R.id.tv_submit));
        assertEquals("结束申请中", text(open(20), R.id.tv_submit));
    }
}
