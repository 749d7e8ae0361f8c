/*
 * Drives MainActivity in Robolectric with the extras built by start and a MockWebServer whose URL
 * is written into ApiClient.BASE_URL, then reads back the rows and dialogs the app draws. The
 * recharge tests follow one path: Buy opens the number dialog, Continue sends the cost request, a
 * good answer opens the preview, the confirm tap sends the second request, and its answer opens
 * the success or failure popup. Requests run off the main thread while their callbacks are posted
 * to the main looper, so each step that waits on the network goes through await.
 */
package com.lormerex.sohozload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.sohozload.api.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The very tall screen lets every row of each list be laid out at once, so getChildAt finds rows
 * that a normal screen would leave unbuilt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h8000dp")
public class MainActivityTest {

    /**
     * A successful preview of the first package's 49. Verified 4321 must come back in the confirm
     * body, and the other figures are checked one by one in the preview dialog.
     */
    private static final String COST_OK = "{\"status\":200,\"phoneNumber\":\"01712345678\",\"amount\":\"49\",\"cost\":\"47.77\","
            + "\"commission\":\"1.23\",\"currentBalance\":\"952.23\",\"operator\":\"Grameenphone\",\"type\":\"prepaid\",\"verified\":4321}";

    /**
     * As a rule, the server starts before each test and shuts down after it; queued responses
     * answer requests in the order they arrive.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private Activity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.lormerex.sohozload", MainActivity.class.getName())
                .putExtra("operator", "gp")
                .putExtra("packages", "[{\"title\":\"Internet 1GB\",\"description\":\"7 days\",\"amount\":\"49\"},"
                        + "{\"title\":\"Minutes 100\",\"description\":\"30 days\",\"amount\":5000}]")
                .putExtra("pending_transactions", pending("pending") + "," + pending("processing") + ","
                        + pending("failed") + "," + pending("canceled") + "," + pending("success") + "," + pending("queued") + "]")
                .putExtra("transaction_report", "[{\"service\":\"Flexiload\",\"amount\":\"12\",\"debit\":\"1500\",\"credit\":\"30\"},"
                        + "{\"service\":\"Bkash\",\"amount\":\"3\",\"debit\":\"900\",\"credit\":\"0\"}]")
                .putExtra("resellers", "[{\"username\":\"rahim\"},{\"username\":\"karim\"}]")
                .putExtra("services", "[{\"telecomName\":\"Grameenphone\"},{\"telecomName\":\"Robi\"}]");
        // BASE_URL is static, so it is reset on each start to this test's server port.
        ApiClient.BASE_URL = server.url("/").toString();
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Written after setup, yet the request bodies carry token=tok-1, so the token is read no
        // earlier than the Continue tap.
        activity.getSharedPreferences("store_management", Context.MODE_PRIVATE).edit().putString("logger_token", "tok-1").commit();
        return activity;
    }

    /**
     * Only the "pending" entry opens the array with "[", so it must come first in start, which
     * closes the array itself. start thus sends six objects: pending, processing, failed,
     * canceled, success and an unlisted status.
     */
    private static String pending(String status) {
        return (status.equals("pending") ? "[" : "") + "{\"sendDateTime\":\"2026-12-01 10:00\",\"status\":\"" + status
                + "\",\"phone\":\"01712345678\",\"operator\":\"GP\",\"username\":\"rahim\",\"lastTransBalance\":\"900\","
                + "\"amount\":\"50\",\"transactionCost\":\"48.75\"}";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts from the first laid-out child, which is position 0 here since no list is
     * scrolled.
     */
    private static View row(Activity activity, int listId, int position) {
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about five seconds. The sleep gives OkHttp's thread
     * time to get the answer, and idle runs the callback it posted to the main looper. The final
     * assert fails the test when the condition never came true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps Buy on the first package; returns the number dialog. */
    private static Dialog openNumberDialog(Activity activity) {
        RecyclerView packages = activity.findViewById(R.id.package_list);
        packages.getChildAt(0).findViewById(R.id.package_buy_button).performClick();
        // The dialog the Buy click just showed, being the latest one Robolectric saw.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the number dialog and taps Continue with the number; returns the dialog. */
    private Dialog buy(Activity activity, String number) {
        Dialog dialog = openNumberDialog(activity);
        ((TextView) dialog.findViewById(R.id.edit_text_recharge_phone_number)).setText(number);
        dialog.findViewById(R.id.package_recharge_continue_button).performClick();
        return dialog;
    }

    private static int popupImage(Dialog popup) {
        // getCreatedFromResId gives the resource the image was set from, compared with
        // R.drawable.check or R.drawable.cancel.
        return shadowOf(((ImageView) popup.findViewById(R.id.success_fail_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void packageRowsShowTitleDescriptionPriceAndBuy() {
        RecyclerView packages = start().findViewById(R.id.package_list);
        assertEquals(2, packages.getChildCount());
        View second = packages.getChildAt(1);
        assertEquals("Minutes 100", text(second, R.id.package_title));
        assertEquals("30 days", text(second, R.id.package_content));
        assertEquals("5000 Tk.", text(second, R.id.package_content_price));
        assertEquals("49 Tk.", text(packages.getChildAt(0), R.id.package_content_price));
        assertEquals(View.VISIBLE, second.findViewById(R.id.package_buy_button).getVisibility());
    }

    @Test
    public void pendingRowsColourEachStatusAndJoinTheirTexts() {
        Activity activity = start();
        // Expected colours in list order: pending, processing, failed, canceled, success.
        int[] colours = {R.color.red_3, R.color.green_1, R.color.red_5, R.color.red_2, R.color.green_5};
        for (int i = 0; i < colours.length; i++) {
            TextView status = row(activity, R.id.pending_transaction_list, i).findViewById(R.id.request_last_status);
            assertEquals(activity.getColor(colours[i]), status.getCurrentTextColor());
        }
        // An unlisted status drawn into the recycled green "success" row takes the plain colour.
        ListView list = activity.findViewById(R.id.pending_transaction_list);
        // Handing row 4 in as the convert view is what would expose a colour left over from the
        // recycled row.
        View recycled = list.getAdapter().getView(5, row(activity, R.id.pending_transaction_list, 4), list);
        assertEquals(((TextView) recycled.findViewById(R.id.request_send_time)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.request_last_status)).getCurrentTextColor());
        View first = row(activity, R.id.pending_transaction_list, 0);
        assertEquals("2026-12-01 10:00", text(first, R.id.request_send_time));
        assertEquals("pending", text(first, R.id.request_last_status));
        // Phone and operator share one view, joined by " | "; username and last balance do the
        // same below.
        assertEquals("01712345678 | GP", text(first, R.id.request_number));
        assertEquals("rahim | 900", text(first, R.id.request_operator));
        assertEquals("Tk. 50", text(first, R.id.transaction_amount));
        assertEquals("48.75", text(first, R.id.transaction_cost));
    }

    @Test
    public void reportRowsShowServiceAmountDebitCredit() {
        // amount, debit and credit land in the views named today_mobile_recharge,
        // today_mobile_recharge_of_amount and cancel_amount.
        View second = row(start(), R.id.transaction_report_list, 1);
        assertEquals("Bkash", text(second, R.id.service_name));
        assertEquals("3", text(second, R.id.today_mobile_recharge));
        assertEquals("900", text(second, R.id.today_mobile_recharge_of_amount));
        assertEquals("0", text(second, R.id.cancel_amount));
    }

    @Test
    public void resellerRowsShowUsernames() {
        Activity activity = start();
        assertEquals("rahim", text(row(activity, R.id.reseller_filter_list, 0), R.id.item_name));
        assertEquals("karim", text(row(activity, R.id.reseller_filter_list, 1), R.id.item_name));
    }

    @Test
    public void serviceRowsShowTelecomNames() {
        Activity activity = start();
        assertEquals("Grameenphone", text(row(activity, R.id.service_filter_list, 0), R.id.item_name));
        assertEquals("Robi", text(row(activity, R.id.service_filter_list, 1), R.id.item_name));
    }

    @Test
    public void buyShowsCostPreviewThenConfirmsWithItsValues() throws Exception {
        // Queued in order: the first answers the cost call, the second the confirm call.
        server.enqueue(new MockResponse().setBody(COST_OK));
        server.enqueue(new MockResponse().setBody("{\"status\":200,\"message\":\"Recharge done\"}"));
        Activity activity = start();
        Dialog numberDialog = buy(activity, "01712345678");
        assertEquals("Internet 1GB", text(numberDialog.getWindow().getDecorView(), R.id.package_dial_title));
        // The number dialog shows the first package's title, its amount after "Package amount: ",
        // and its description.
        assertEquals("Package amount: 49", text(numberDialog.getWindow().getDecorView(), R.id.package_recharge_amount_dialog_text));
        assertEquals("7 days", text(numberDialog.getWindow().getDecorView(), R.id.package_dialog_description));

        // The cost answer arrives asynchronously; a new latest dialog means the preview has
        // opened.
        await(() -> ShadowDialog.getLatestDialog() != numberDialog);
        assertFalse(numberDialog.isShowing());
        // takeRequest returns requests in arrival order, so this is the cost call. The type
        // "prepaid" is supplied by the app, since the package JSON has none.
        assertEquals("phone_number=01712345678&amount=49&type=prepaid&token=tok-1", server.takeRequest().getBody().readUtf8());
        Dialog preview = ShadowDialog.getLatestDialog();
        View content = preview.getWindow().getDecorView();
        assertEquals("01712345678", text(content, R.id.confirm_phone_number));
        assertEquals("49", text(content, R.id.request_amount_transaction));
        assertEquals("47.77", text(content, R.id.transaction_total_cost));
        assertEquals("1.23", text(content, R.id.transaction_my_commission));
        assertEquals("952.23", text(content, R.id.transaction_new_balance));
        assertEquals("Grameenphone", text(content, R.id.mobile_operator_name));
        assertEquals("prepaid", text(content, R.id.recharge_type));

        // Tapping confirm sends the second request and closes the preview.
        content.findViewById(R.id.tab_for_confirm_transaction).performClick();
        await(() -> ShadowDialog.getLatestDialog() != preview);
        assertEquals("phone_number=01712345678&amount=49&type=prepaid&token=tok-1&verified=4321",
                server.takeRequest().getBody().readUtf8());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertFalse(preview.isShowing());
        // A body status of 200 gives the success title, the server's message and the check image.
        assertEquals("Transaction successful", text(popup.getWindow().getDecorView(), R.id.recharge_success_fail_title));
        assertEquals("Recharge done", text(popup.getWindow().getDecorView(), R.id.success_fail_text));
        assertEquals(R.drawable.check, popupImage(popup));
        popup.findViewById(R.id.back_to_recharge_window).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void numberOfWrongLengthOrOperatorIsRefusedWithoutRequest() {
        Activity activity = start();
        // Ten digits, twelve digits and, with operator "gp", an 018 prefix are refused, while the
        // other tests show 017 and 013 accepted.
        for (String number : new String[]{"0171234567", "017123456789", "01812345678"}) {
            Dialog dialog = buy(activity, number);
            // The error sits on the amount text view, not on the number field.
            assertEquals("Please enter valid number",
                    ((TextView) dialog.findViewById(R.id.package_recharge_amount_dialog_text)).getError().toString());
        }
        // Running any posted work first makes the zero count prove that no request was even
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverRefusalsOpenTheFailurePopupWithTheirMessage() throws Exception {
        // HTTP 200 with status 402 in the body, since the app goes by the body's status.
        server.enqueue(new MockResponse().setBody("{\"status\":402,\"message\":\"Balance is too low\"}"));
        Activity activity = start();
        Dialog numberDialog = buy(activity, "01312345678");
        await(() -> ShadowDialog.getLatestDialog() != numberDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Transaction failed", text(popup.getWindow().getDecorView(), R.id.recharge_success_fail_title));
        assertEquals("Balance is too low", text(popup.getWindow().getDecorView(), R.id.success_fail_text));
        assertEquals(R.drawable.cancel, popupImage(popup));
        // A refusal leaves the number dialog open, so Continue can be tapped again.
        assertTrue(numberDialog.isShowing());
        popup.findViewById(R.id.fail_success_window_close_image).performClick();

        server.enqueue(new MockResponse().setBody(COST_OK));
        server.enqueue(new MockResponse().setBody("{\"status\":403,\"message\":\"Code is not valid\"}"));
        numberDialog.findViewById(R.id.package_recharge_continue_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != popup);
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.tab_for_confirm_transaction).performClick();
        await(() -> !preview.isShowing());
        // The old popup object is checked here. A confirm refusal reuses the failure popup, shows
        // it again with the new message, and closes the preview.
        assertEquals("Code is not valid", text(popup.getWindow().getDecorView(), R.id.success_fail_text));
        assertEquals(R.drawable.cancel, popupImage(popup));
        assertTrue(popup.isShowing());
    }

    @Test
    public void httpErrorShowsTryAgainAndBringsContinueBack() throws Exception {
        // A 500 with no JSON body takes the HTTP-error path rather than the body-status path.
        server.enqueue(new MockResponse().setResponseCode(500));
        Dialog dialog = buy(start(), "01712345678");
        View progress = dialog.findViewById(R.id.dialog_recharge_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
        // Continue comes back and the number dialog stays open, so the same number can be sent
        // again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.package_recharge_continue_button).getVisibility());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickedContactFillsTheNumberField() {
        // Registers Contacts under the authority test.contacts, so the URI handed back below
        // resolves to it.
        Robolectric.buildContentProvider(Contacts.class).create("test.contacts");
        Activity activity = start();
        Dialog dialog = openNumberDialog(activity);
        dialog.findViewById(R.id.package_get_contact_number).performClick();

        // The contact button starts a phone-number pick for a result from the activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // The result goes through MainActivity.onActivityResult, which passes it to the package
        // adapter.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.contacts/1")));
        // The stored number, with country code, spaces, dash and label, comes out as the plain
        // 11-digit local number.
        assertEquals("01712345678", text(dialog.getWindow().getDecorView(), R.id.edit_text_recharge_phone_number));
        // The app must close the cursor it got from query.
        assertTrue(Contacts.cursor.isClosed());
    }

    /** The phone book, holding one contact. */
    public static class Contacts extends ContentProvider {
        static MatrixCursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, projection and selection are ignored; only the number column exists.
            cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"+880 1712-345678 (work)"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
