/*
 * Holds one shared SimpleDateFormat for 24-hour "HH:mm" times in the default locale.
 */
package u58f.u58f.u58f.network;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats
{

    public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
