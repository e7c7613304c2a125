/*
 * Checks that a record saved on the receipt screen reaches the main server in two ways: through
 * the on-screen upload button, and through message 1 sent to the upload service's handler. setUp
 * builds the model and opens MainActivity connected to the rule's server. receipt() adds one bill
 * and waits until the model counts it as local, and uploaded() searches the server's received
 * records. A local count dropping from 1 to 0 shows that an upload cleared the stored record.
 */
package com.norbeto.ttk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Model;
import com.norbeto.ttk.model.upload.UploadService;
import com.norbeto.ttk.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;
import backend.MainServer;

/** Records reach the main server: when the courier taps 上传, and on the upload service's timer. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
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
     * The await on a count of exactly 1 relies on the fresh model from setUp, so each test adds
     * only one bill.
     */
    private ReceiptActivity receipt(String billCode) throws Exception {
        Host.tap(main, "收件");
        ReceiptActivity receipt = Host.next(main, ReceiptActivity.class);
        Host.type(receipt, R.id.editTextBillCode, billCode);
        Host.tap(receipt, "添加");
        Host.await(() -> model.getLocalCount() == 1);
        return receipt;
    }

    /**
     * Iterates inside the server's main object lock, so the loop cannot overlap other code that
     * locks the same object. A bill code matches only when the record type is also "01".
     */
    private static boolean uploaded(BackendServer server, String billCode) {
        synchronized (server.main) {
            for (MainServer.Record record : server.main.records) {
                if (billCode.equals(record.billCode) && "01".equals(record.type)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void forcedUploadFromTheWorkScreen() throws Exception {
        ReceiptActivity receipt = receipt("880000000012");
        Host.tap(receipt, "上传");
        Host.await(() -> uploaded(backend.server, "880000000012"));
        // The row turns to uploaded once the bill listeners hear of it.
        ListView bills = (ListView) receipt.findViewById(R.id.listViewBills);
        // Host.row is called on every check rather than once, so the text is read from whatever
        // row currently shows this bill.
        Host.await(() -> "已".equals(((TextView) Host.row(bills, "880000000012").findViewById(R.id.textViewUpload)).getText()));
        assertEquals(0, model.getLocalCount());
        assertEquals("数据上传成功", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // With nothing left locally, a second tap ends in the no-data toast instead of another
        // upload.
        Host.tap(receipt, "上传");
        Host.await(() -> "没有需要上传的数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timedUploadWaitsForTheNetwork() throws Exception {
        receipt("880000000013");
        UploadService service = model.getUploadServiceHolder().getUploadService();
        // The handler is a private field of UploadService and is read through reflection; renaming
        // that field makes this line throw NoSuchFieldException.
        Field field = UploadService.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(service);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();

        // With no active network, idling the handler's looper runs message 1 at once, and the
        // record must stay local with a count of 1.
        shadowOf(network).setActiveNetworkInfo(null);
        handler.sendEmptyMessage(1); // what the service's timer sends every ten minutes
        shadowOf(handler.getLooper()).idle();
        assertEquals(1, model.getLocalCount());

        // Once the network is restored, the same message uploads the record and the local count
        // falls to 0.
        shadowOf(network).setActiveNetworkInfo(online);
        handler.sendEmptyMessage(1);
        shadowOf(handler.getLooper()).idle();
        assertTrue(uploaded(backend.server, "880000000013"));
        assertEquals(0, model.getLocalCount());
    }
}
