package dzik.moneymanager.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class Functions {

    // Dates are stored and shown as text that sorts as the dates do: year, month, day
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String formatDate(Calendar date){
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    public static Calendar formatString(String date){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return calendar;
    }

    /**
     * Position at which a new day keeps the list newest first
     */
    public static int decidePos(ArrayList<TransactionGroup> groups, TransactionGroup newGroup){
        int pos = 0;
        while (pos < groups.size() && groups.get(pos).getDate().after(newGroup.getDate())) {
            pos++;
        }
        return pos;
    }

    /**
     * Position at which a new year keeps the list newest first
     */
    public static int decidePos(ArrayList<Year> years, Year newYear){
        int pos = 0;
        while (pos < years.size() && years.get(pos).getDate().get(Calendar.YEAR) > newYear.getDate().get(Calendar.YEAR)) {
            pos++;
        }
        return pos;
    }
}
