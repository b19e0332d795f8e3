/*
 * Static helpers used across the app's screens, grouped by topic. Avatar helpers derive initials
 * and a stable circle color from a name and turn a bitmap into a cropped, scaled, rounded, rotated
 * or blurred image. Number helpers strip sip:, sips: and tel: uris down to a user part and
 * normalize it, so getNumberKey can compare numbers by their last ten digits. The rest reads
 * dates, app folders, network and telephony state and on/off config values, and dialNatively hands
 * a call to the device's phone app; the methods keep no state between calls.
 */
package aa.com.summit.beam.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receivers.BeamCallReceiver;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oblafen.calllog.CallLogEntry;
import oblafen.model.ConversationGroup;

/**
 * Helpers shared by the screens: avatar initials, colors and bitmaps, phone number formatting,
 * date texts, app folders, device and messaging state, and the hand-over of a call to the
 * device's own dialer.
 */
public class AvatarUtils {

    /**
     * Log tag, and the tag of the wake lock made in wakeUpScreen.
     */
    private static final String TAG = "AvatarUtils";

    // Colors an avatar circle can take; a name always maps to the same one.
    private static final int[] AVATAR_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00,
            0xFF00ACC1, 0xFF6D4C41, 0xFF3949AB, 0xFFD81B60, 0xFF7CB342,
    };
    /**
     * Used for unknown callers and null names in getAvatarColor, apart from the palette.
     */
    private static final int UNKNOWN_AVATAR_COLOR = 0xFF9E9E9E;

    // ---------------------------------------------------------------- names and initials

    public static boolean isEmpty(String text) {
        // Text of only spaces counts as empty, as does null.
        return text == null || text.trim().length() == 0;
    }

    /** Up to two letters: the first letters of the first and last words, upper case. */
    public static String getInitials(String name) {
        if (isEmpty(name)) {
            return "";
        }
        // Trimming before splitting on runs of whitespace keeps words[0] from being empty; "red
        // blue green" gives "RG" and "red" gives "R".
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        initials.append(Character.toUpperCase(words[0].charAt(0)));
        if (words.length > 1) {
            initials.append(Character.toUpperCase(words[words.length - 1].charAt(0)));
        }
        return initials.toString();
    }

    /** Numbers have no initials; a name gives its initials. */
    public static String getNumberInitials(String number) {
        // Spaces are removed before the check, so "555 1234" counts as a number and gets no
        // initials, while "red blue" gives "RB".
        if (isEmpty(number) || PhoneNumberUtils.isGlobalPhoneNumber(number.replace(" ", ""))) {
            return "";
        }
        return getInitials(number);
    }

    public static String getFirstLetter(String name) {
        if (isEmpty(name)) {
            return "";
        }
        // Upper-cased in the default locale.
        return name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    public static String formatName(String name) {
        // Runs of whitespace collapse to one space; null gives an empty string.
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    public static String joinNames(String first, String second) {
        return formatName(first) + ", " + formatName(second);
    }

    /** The user id part of a BroadWorks uid ("user@domain" gives "user"). */
    public static String formatUid(String uid) {
        if (uid == null) {
            return "";
        }
        int at = uid.indexOf('@');
        // An '@' at index 0, or none at all, leaves the uid whole.
        return at > 0 ? uid.substring(0, at) : uid;
    }

    // ---------------------------------------------------------------- avatar colors

    /** The color of a name; a null name with unknown set gives the grey of unknown callers. */
    public static int getAvatarColor(Context context, String name, boolean unknown) {
        if (unknown || name == null) {
            return UNKNOWN_AVATAR_COLOR;
        }
        // Masking the sign bit keeps the index non-negative: a hash of -7 becomes 2147483641, and
        // 2147483641 % 10 picks entry 1.
        return AVATAR_COLORS[(name.hashCode() & 0x7FFFFFFF) % AVATAR_COLORS.length];
    }

    /** The first color no entry of the map holds yet, or the first color when all are taken. */
    public static int getUnusedAvatarColor(Context context, Map usedColors) {
        // Map values must be boxed Integers for containsValue to match; a null map gives the first
        // color.
        for (int color : AVATAR_COLORS) {
            if (usedColors == null || !usedColors.containsValue(color)) {
                return color;
            }
        }
        return AVATAR_COLORS[0];
    }

    // ---------------------------------------------------------------- avatar views and bitmaps

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: at density 2.0, 24 dp gives 48 px and 10.3 dp gives 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void resetAvatarView(final ImageView view) {
        if (view != null) {
            // Posted so the clearing runs on the view's UI thread after the work already queued
            // there, which lets a background task call this.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageDrawable(null);
                }
            });
        }
    }

    // The side of a view that has been laid out, else the given size.
    private static int sideFor(View view, int size) {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // The shorter side of a view with a size in both directions; before layout the width
            // or height is 0 and size is used.
            return Math.min(view.getWidth(), view.getHeight());
        }
        return size;
    }

    /** The centre square of the bitmap, scaled to the view's side (or size when not laid out). */
    public static Bitmap cropAvatar(Bitmap bitmap, View view, int size) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400x300 bitmap gives a 300x300 square starting at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        int target = sideFor(view, size);
        // With neither a laid-out view nor a positive size the square is returned unscaled.
        return target > 0 ? Bitmap.createScaledBitmap(square, target, target, true) : square;
    }

    /** The centre square of the bitmap in a circle. */
    public static Bitmap createRoundBitmap(Bitmap bitmap, View view, int size) {
        Bitmap square = cropAvatar(bitmap, view, size);
        if (square == null) {
            return null;
        }
        // ARGB_8888 so the corners outside the circle stay transparent.
        Bitmap round = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the square's pixels inside the drawn circle, whose radius is half the
        // side, centred on the square.
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = square.getWidth() / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return round;
    }

    /** Lays the view out at the given size and draws it into a new bitmap. */
    public static Bitmap createBitmapFromView(View view, int width, int height, boolean transparent) {
        // EXACTLY specs force the view to the given size whatever its layout params; it is laid
        // out before drawing so its children have positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // RGB_565 has no alpha channel, so transparent asks for ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, transparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Gaussian blur of the bitmap in place; radius at most 25. */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        if (context == null || bitmap == null) {
            return bitmap;
        }
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The radius is clamped to 0.1..25, the range ScriptIntrinsicBlur accepts; a radius of
            // 40 blurs at 25.
            script.setRadius(Math.min(25f, Math.max(0.1f, radius)));
            script.setInput(input);
            script.forEach(output);
            // The result is copied back into the input bitmap, which is also the value returned.
            output.copyTo(bitmap);
        } finally {
            // The RenderScript context is destroyed even when the blur throws.
            rs.destroy();
        }
        return bitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, including 0 and -360, return the same bitmap object.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; the new bitmap is sized to hold the whole
        // rotated image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales so that the longer side becomes maxSide, keeping the aspect ratio. */
    public static Bitmap scale(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Also enlarges: any longer side other than maxSide is scaled to it, while a 0 side is
        // returned as is.
        if (longer == maxSide || longer == 0) {
            return bitmap;
        }
        float factor = maxSide / (float) longer;
        // 800x600 with maxSide 200 scales by 0.25 to 200x150; Math.max keeps a side from rounding
        // to 0, so 1000x2 at 100 gives 100x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /** The rotation in degrees that the EXIF orientation of an image file asks for. */
    public static int getRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing orientation reads as normal; flipped and transposed orientations also give
            // 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.log(TAG, ": getRotation: ", e);
            // An unreadable file gives 0, so the image is left as stored.
            return 0;
        }
    }

    /** A write failure is printed and leaves the file as far as it got. */
    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90; the stream is closed in finally even if compressing throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- views

    public static void animateVisibility(final View view, final boolean visible, boolean animate) {
        if (view == null) {
            return;
        }
        // Stops a fade still running, whose end action would otherwise change the view after this
        // call.
        view.animate().cancel();
        if (!animate) {
            // Without animation alpha is reset to 1, since an earlier fade may have left it at 0
            // or part way.
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // setListener(null) drops a listener left on the view's animator by an earlier call.
            view.animate().alpha(1f).setListener(null);
        } else {
            view.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Alpha goes back to 1 after hiding, so a later plain visibility change shows
                    // the view opaque.
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        }
    }

    /** Enables or disables the view and its children; dim shows a disabled view half faded. */
    public static void setViewEnabled(View view, boolean enabled, boolean dim) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (dim) {
            view.setAlpha(enabled ? 1f : 0.5f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get dim false, so only the top view's alpha changes; they fade with it
                // as its children.
                setViewEnabled(group.getChildAt(i), enabled, false);
            }
        }
    }

    public static boolean supportsCircularReveal() {
        // Circular reveal and these transitions need API 21 (Lollipop) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isTransitionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static DeviceType getDeviceType(Context context) {
        return DeviceTypeResolver.getDeviceType(context);
    }

    // The mode banner is shown on the home lists while the app runs over the top (OTT).
    public static boolean isBannerVisible(Context context) {
        return BeamApp.isOttMode(context);
    }

    public static boolean isModeBannerVisible(boolean ottMode) {
        return ottMode;
    }

    /** Turns the screen on for the given time. */
    public static void wakeUpScreen(Context context, long millis) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // The timed acquire releases the lock by itself after millis, so no release call follows.
        wakeLock.acquire(millis);
    }

    public static void dismissSessionNotification(Context context, String sessionId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with the session id as tag and id 0.
        nm.cancel(sessionId, 0);
    }

    // ---------------------------------------------------------------- phone numbers

    /** Digits only, with a leading '+' kept. */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        String stripped = stripScheme(number);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stripped.length(); i++) {
            char c = stripped.charAt(i);
            // Besides digits and a first '+', '*' and '#' are kept, so "tel:+1 (555) 123-4567"
            // gives "+15551234567"; a '+' after any kept character is dropped.
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0) || c == '*' || c == '#') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String formatNumber(String number) {
        if (isEmpty(number)) {
            return number;
        }
        // Formatted by US rules; when the formatter returns null the input is returned unchanged.
        String formatted = PhoneNumberUtils.formatNumber(normalizeNumber(number), Locale.US.getCountry());
        return formatted != null ? formatted : number;
    }

    /** The number as typed in a search: digits only. */
    public static String formatNumberForSearch(String number) {
        String normalized = normalizeNumber(number);
        // The '+' goes, while '*' and '#' stay.
        return normalized == null ? null : normalized.replace("+", "");
    }

    /** The last ten digits, so "+1 555 123 4567" and "5551234567" share one key. */
    public static String getNumberKey(String number) {
        String digits = formatNumberForSearch(number);
        if (digits == null) {
            return null;
        }
        // Numbers of ten digits or fewer are their own key.
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The phone type: mobile (2) for a full number of 10 digits or more, other (7) for a short code. */
    public static int getNumberType(String number) {
        String digits = formatNumberForSearch(number);
        // Null input counts as a short code.
        return digits != null && digits.length() >= 10 ? 2 : 7;
    }

    public static boolean isHiddenNumber(String number) {
        // Empty numbers and these four words, in any letter case, are hidden.
        return isEmpty(number) || "anonymous".equalsIgnoreCase(number) || "unknown".equalsIgnoreCase(number)
                || "restricted".equalsIgnoreCase(number) || "private".equalsIgnoreCase(number);
    }

    private static String stripScheme(String uri) {
        String s = uri.trim();
        int colon = s.indexOf(':');
        // Only these three schemes are removed, and other text before a colon stays; the user part
        // then ends at the first '@', and parameters after ';' are dropped.
        if (s.startsWith("sip:") || s.startsWith("sips:") || s.startsWith("tel:")) {
            s = s.substring(colon + 1);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        return s;
    }

    /** The user part of a sip: or tel: uri. */
    public static String getNumberFromUri(String uri) {
        return uri == null ? null : stripScheme(uri);
    }

    public static String extractPhoneNumber(String address) {
        // Strips the uri scheme and keeps only number characters, as normalizeNumber does.
        return address == null ? null : normalizeNumber(address);
    }

    public static boolean isSameRemote(oblafen.Uri first, oblafen.Uri second) {
        // A null uri or null uri text makes the two differ.
        if (first == null || second == null || first.toString() == null || second.toString() == null) {
            return false;
        }
        // Equal last-ten-digit keys mean the same remote, so a number with and without its country
        // code matches.
        return getNumberKey(first.toString()).equals(getNumberKey(second.toString()));
    }

    /** The user's own number, from the local user uri. */
    public static String getOwnPhoneNumber() {
        // Null when the local uri is null, since getNumberFromUri and formatNumber pass null
        // through.
        return formatNumber(getNumberFromUri(DeviceController.getInstance().getLocalUserUri()));
    }

    // a call forward without a set number goes to voicemail
    public static String getDefaultNumber() {
        return ServiceNumbers.getVoiceMailNumber();
    }

    // ---------------------------------------------------------------- dates

    public static boolean isToday(long timestamp) {
        return DateUtils.isToday(timestamp);
    }

    public static boolean isYesterday(long timestamp) {
        // Adding one day moves a time from yesterday into today, so DateUtils.isToday answers for
        // yesterday.
        return DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS);
    }

    private static String formatDayOrTime(Context context, long timestamp) {
        if (isToday(timestamp)) {
            // Today's entries show the time in the 12- or 24-hour form the user set, yesterday's a
            // relative day phrase, and older ones a short date in the default locale.
            return android.text.format.DateFormat.getTimeFormat(context).format(new Date(timestamp));
        }
        if (isYesterday(timestamp)) {
            return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(timestamp));
    }

    public static String getDisplayTime(Context context, CallLogEntry entry) {
        return formatDayOrTime(context, entry.dateMillis);
    }

    public static String formatTimestamp(Context context, ConversationGroup summary) {
        return formatDayOrTime(context, summary.timestamp);
    }

    /** Writes "HH:MM:SS" into the 8 chars of the buffer. */
    public static void formatElapsedTime(int seconds, char[] buffer) {
        // 3725 seconds gives "01:02:05"; hours above 99 keep only their last two digits, so 100
        // hours shows as "00".
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        buffer[0] = (char) ('0' + (hours / 10) % 10);
        buffer[1] = (char) ('0' + hours % 10);
        buffer[2] = ':';
        buffer[3] = (char) ('0' + minutes / 10);
        buffer[4] = (char) ('0' + minutes % 10);
        buffer[5] = ':';
        buffer[6] = (char) ('0' + secs / 10);
        buffer[7] = (char) ('0' + secs % 10);
    }

    // ---------------------------------------------------------------- folders

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        // A folder that cannot be made is only logged; the File is returned anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.log(TAG, ": could not create ", dir);
        }
        return dir;
    }

    public static File getTempDir(Context context) {
        return dir(context.getCacheDir(), "temp");
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    public static File getOutputDir(Context context) {
        return dir(context.getCacheDir(), "capture");
    }

    public static File getCameraFolder(Context context) {
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files folder is used then.
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir(pictures != null ? pictures : context.getFilesDir(), "camera");
    }

    public static File getAvatarDirectory(Context context) {
        return dir(context.getFilesDir(), "avatar");
    }

    public static File getContactPhotoDir(Context context) {
        return dir(context.getFilesDir(), "contacts");
    }

    public static File getTempPictureDir(Context context) {
        // Nested as temp/pictures in the cache folder, both made on demand.
        return dir(getTempDir(context), "pictures");
    }

    public static File getMediaDirectory(Context context) {
        return dir(context.getFilesDir(), "media");
    }

    public static boolean isContentUri(String uri) {
        // Only the content scheme counts; file paths and file: uris do not.
        return uri != null && uri.startsWith("content://");
    }

    // http(s) and rtsp media is streamed, not copied
    public static boolean isLiveUri(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("rtsp://"));
    }

    // ---------------------------------------------------------------- messages

    public static List<MessageItem> getMessageItems(List messages) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        if (messages != null) {
            // Entries that are not MessageItem are skipped; a null list gives an empty list.
            for (Object o : messages) {
                if (o instanceof MessageItem) {
                    items.add((MessageItem) o);
                }
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- device and app state

    public static boolean isDefaultSmsApp(Context context) {
        // getDefaultSmsPackage may return null, which never equals a package name.
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public static boolean isNotDefaultSmsApp(Context context) {
        return !isDefaultSmsApp(context);
    }

    // On an enhanced (not OTT) device messages belong to the default SMS app.
    public static boolean isEnhancedNotDefaultSms(Context context) {
        return !BeamApp.isOttMode(context) && !isDefaultSmsApp(context);
    }

    public static boolean canSendSms(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Sending needs a SIM in the ready state; a missing telephony service gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Any non-zero value of the global setting means on; the default 0 means off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false.
        return info != null && info.isConnected();
    }

    // connected through the mobile network only, with no Wi-Fi
    public static boolean isCellularOnly(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // background data restricted for this app
    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Background restriction exists from API 24 (N); below it this is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** The phone is on a CDMA 1x network only (no data fast enough for VoLTE). */
    public static boolean isOn1xCoverage(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT;
    }

    /** A 3G (or faster) mobile network is available. */
    public static boolean is3GAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // Unknown and the 2G types listed give false; every other type, including LTE, gives true.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    private static boolean isConfigEnabled(String name) {
        // Only the exact text "1" enables an option; null, "0" or "true" do not.
        return "1".equals(DeviceController.getInstance().getConfig(name));
    }

    public static boolean isVideoCallEnabled() {
        return isConfigEnabled("TotalComms.enableVCoIP");
    }

    public static boolean isSmartCallEnabled() {
        return isConfigEnabled("TotalComms.enableVoIP");
    }

    public static boolean isIncomingCallEnabled() {
        return isConfigEnabled("TotalComms.enableVoIP");
    }

    public static boolean isOutgoingCallEnabled() {
        return isConfigEnabled("TotalComms.enableVCoIP");
    }

    public static boolean isVolteCallingAvailable(Context context) {
        return BeamApp.isServiceReady();
    }

    public static boolean isSchedulingCallWithBeamConfigured(Context context) {
        return BeamApp.getInstance().isNativeDialerFallbackEnabled();
    }

    // ---------------------------------------------------------------- native dialer

    /** Hands the number to the device's own phone app, which BeamCallReceiver then lets through. */
    public static void dialNatively(Context context, String number) {
        if (context == null || number == null) {
            return;
        }
        // Marked before the call activity starts, so the mark is already set when the call begins.
        BeamCallReceiver.markCallPending();
        Intent intent = new Intent(Intent.ACTION_CALL, android.net.Uri.fromParts("tel", number, null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            // Without permission to call, ACTION_DIAL opens the dialer with the number filled in,
            // and the user places the call.
            intent.setAction(Intent.ACTION_DIAL);
            context.startActivity(intent);
        }
    }

    /** After the first profile setup the app carries on into the home screen. */
    public static void continueAfterSetup(Activity activity) {
        if (activity != null) {
            // Does nothing without an activity.
            HomeActivity.show(activity);
        }
    }
}
