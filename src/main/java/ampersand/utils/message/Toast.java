/*
 * Wraps the platform toast so callers can show a message from a stored context and duration, or
 * through static helpers that build a throwaway instance per call; the Duration enum maps the two
 * lengths to the platform constants.
 */
package ampersand.utils.message;

import android.content.Context;

public class Toast {

    private Context context = null;

    /**
     * Stays SHORT unless the two-argument constructor replaces it.
     */
    private Duration duration = Duration.SHORT;

    public Toast(Context context) {
        this.context = context;
    }

    public Toast(Context context, Duration duration) {
        this(context);
        this.duration = duration;
    }

    public void show(String msg) {
        android.widget.Toast.makeText(context, msg, duration.duration).show();
    }

    public static void show(Context context, String msg) {
        new Toast(context).show(msg);
    }

    public static void show(Context context, String msg, Duration duration) {
        new Toast(context, duration).show(msg);
    }

    public enum Duration {
        SHORT(android.widget.Toast.LENGTH_SHORT),
        LONG(android.widget.Toast.LENGTH_LONG);

        /**
         * Platform length constant handed to makeText by show.
         */
        private int duration = 0;

        private Duration(int duration) {
            this.duration = duration;
        }
    }

}
