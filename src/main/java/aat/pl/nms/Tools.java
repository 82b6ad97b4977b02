package aat.pl.nms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the whole app: timeouts, hashing, messages, date formats and images.
 */
public class Tools {

    /**
     * Set by MainActivity from the application's debuggable flag.
     */
    public static boolean DEBUG_MODE = false;

    /**
     * True once more than ms milliseconds have passed since the given time.
     */
    public static boolean IsTimeout(int ms, long since) {
        return IsTimeout(ms, since, System.currentTimeMillis());
    }

    public static boolean IsTimeout(int ms, long since, long now) {
        return now - since > ms;
    }

    /**
     * Lower-case hex MD5 digest of the UTF-8 text, as the server compares passwords.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows the text to the user; may be called from any thread.
     */
    public static void ShowMessage(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.AppContext != null)
                    Toast.makeText(MainActivity.AppContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static String DateTimeToString(Date date) {
        return Format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String DateTimeToStringMiliseconds(Date date) {
        return Format("yyyy-MM-dd HH:mm:ss.SSS", date);
    }

    public static String DateToString(Date date) {
        return Format("yyyy-MM-dd", date);
    }

    public static String TimeToString(Date date) {
        return Format("HH:mm:ss", date);
    }

    private static String Format(String pattern, Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern).format(date);
    }

    public static boolean DateIsEqualsDay(Date a, Date b) {
        return DateToString(a).equals(DateToString(b));
    }

    public static int DateGetHourOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static Bitmap DecodeImage(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }

    public static int DpiToPix(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
