/*
 * Drives the SMS receiver end to end by broadcasting a hand-built SMS_RECEIVED intent and checking
 * what follows. With the voice service listening, the incoming-message screen opens with the
 * sender's details, and a spoken reply command opens the reply screen. With the service off, the
 * service is started for a limited time only when background reading is enabled. deliverPdu builds
 * the raw message bytes and receiveSms wraps them in the broadcast. broadcastActions reads back
 * every broadcast the app sent, with the test's own SMS broadcast at index 0.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityGetSms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_SMSReceiverTest extends TALTAREL_TestBase {

    private static final String START = "com.cal_tech.smartvoiceassistant.startservice";
    private static final String STOP = "com.cal_tech.smartvoiceassistant.stopservice";

    /**
     * Once registered under ContactsContract.AUTHORITY, this stands in for the contacts provider.
     * Every query returns one row whose display name is "Bob", whatever its arguments, so any
     * number resolves to that name. The write methods do nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Bob"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national sender, 7-bit text. */
    private static byte[] deliverPdu(String number, String text) {
        // The number must hold decimal digits only, since each digit becomes a nibble. Every
        // character code in the text must stay below 128, since each char is packed as seven bits
        // as it stands. ByteArrayOutputStream.write(int) keeps only the low byte of each value.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: "5550123" writes 7 here, though its digits
        // take four bytes.
        out.write(number.length());
        out.write(0x81);
        // Digits are packed two per byte, with the second digit in the high nibble, and an odd
        // final digit is padded with 0xF. "5550123" becomes 0x55, 0x05, 0x21, 0xF3.
        for (int i = 0; i < number.length(); i += 2) {
            int high = i + 1 < number.length() ? number.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (number.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        // These fixed bytes are the same in every PDU this helper builds, so messages differ only
        // in sender and text.
        out.write(new byte[]{0x42, 0x10, 0x51, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The length written before the text is the number of characters, not the packed byte
        // count.
        out.write(text.length());
        // acc holds the bits not yet written and bits says how many there are. Each char adds
        // seven bits above the pending ones, and every full byte is flushed from the bottom. For
        // "Hi": 'H' (0x48) leaves 7 pending bits; 'i' (0x69) shifted by 7 gives acc 0x34C8 with 14
        // bits, so 0xC8 is written and 6 bits (0x34) remain.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                out.write(acc & 0xFF);
            }
        }
        // Flushes the leftover bits as a last, partly filled byte: 0x34 in the "Hi" example.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    private void receiveSms(String number, String text) {
        // The single PDU goes in the "pdus" array with the "3gpp" format, the same extras the
        // platform puts on a received SMS. idle() runs before any assertion so the receiver's work
        // is visible.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(number, text)}).putExtra("format", "3gpp"), null);
        idle();
    }

    /**
     * Returns the actions of every broadcast the app has sent, in sending order, including the SMS
     * broadcast from receiveSms.
     */
    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void smsWhileListeningOpensIncomingScreenAndReplyAnswersSender() {
        // The fake provider makes the sender resolve to "Bob". The stored "replySMS" command makes
        // the spoken word "reply" a command. Both services are started before the message arrives.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("replySMS", "reply"));
        db.close();
        startTtsService();
        startVoiceService();

        receiveSms("5550123", "See you at 5");

        Intent incoming = nextStartedActivity();
        assertEquals(TALTAREL_ActivityGetSms.class.getName(), incoming.getComponent().getClassName());
        assertEquals("Bob", incoming.getStringExtra("Contact"));
        assertEquals("5550123", incoming.getStringExtra("Number"));
        assertEquals("See you at 5", incoming.getStringExtra("Message"));
        assertEquals("See you at 5", getPref("lastMessage"));
        assertEquals("Bob", getPref("lastContact"));
        assertEquals("5550123", getPref("lastNumber"));

        // The reply is given on an incoming screen built from the exact intent the receiver
        // started, so the reply screen must carry the same contact and number.
        Robolectric.buildActivity(TALTAREL_ActivityGetSms.class, incoming).setup();
        say("reply");

        Intent reply = nextStartedActivity();
        assertEquals(TALTAREL_ActivitySms.class.getName(), reply.getComponent().getClassName());
        assertEquals("Bob", reply.getStringExtra("Contact"));
        assertEquals("5550123", reply.getStringExtra("Number"));
    }

    @Test
    public void smsWhileOffStartsServiceForThirtySecondsWhenReadingInBackground() {
        // The voice service is not started and no contacts provider is registered, so the stored
        // contact is the number itself.
        setPref("pref_key_read_sms_background", true);

        receiveSms("5550123", "Hi");

        assertEquals("5550123", getPref("lastContact"));
        // Index 0 is the test's own SMS broadcast, so the start request is the second broadcast.
        assertEquals(START, broadcastActions().get(1));
        // The service must still run at 29 seconds and be stopped by 31, so the stop comes after
        // more than 29 and at most 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(6, TALTAREL_VoiceService.mode);
        assertFalse(broadcastActions().contains(STOP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(STOP, broadcastActions().get(2));
        assertEquals(0, TALTAREL_VoiceService.mode);
    }

    @Test
    public void smsWhileOffDoesNothingMoreByDefault() {
        receiveSms("5550123", "Hi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // The only broadcast is the test's own SMS. Without the background preference, the
        // receiver neither starts the service nor opens a screen, even after 31 seconds.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertNull(nextStartedActivity());
        assertEquals(0, TALTAREL_VoiceService.mode);
    }
}
