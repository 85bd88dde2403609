/*
 * Parses a timestamp string once at construction and later turns it into a localized "how long
 * ago" text, measured against the current clock. A parse failure leaves the date null, and show
 * then returns an empty string. All wording comes from Android string resources, so show needs a
 * Context.
 */
package cz.pelvoro.pillow.components.timeinterval;

import android.content.Context;

import cz.pelvoro.pillow.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeInterval
{
    Date  date;

    public TimeInterval( String datestr )
    {
        try	{
            // Turning the ISO 'T' separator into a space lets one pattern accept both
            // "yyyy-MM-ddTHH:mm:ss" and the space form.
            datestr = datestr.replace('T',' ');
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(datestr);
        }
        catch( Exception ex ){
            date = null;
        }

    }

    public String show(Context context)
    {
        if (date == null )	return "";

        SimpleDateFormat fmt = new SimpleDateFormat("d.M.yyyy H:mm",Locale.getDefault() );
        long tvalue = date.getTime();
        // Elapsed milliseconds; a future date gives a negative value, which lands in the first
        // branch.
        long tdiff = (new Date()).getTime() - tvalue;

        if (tdiff < (long)60*1000 )
            return context.getString(R.string.now);
        if( tdiff < 2*(long)60*1000 )
            return context.getString(R.string.before) + " " + context.getString(R.string.minute7);
        if( tdiff < (long)3600*1000 )
            return context.getString(R.string.before) + " " + String.valueOf(tdiff/(1000*60)) + " " + context.getString(R.string.minutes7);


        if( tdiff < (long)2*3600*1000 )
            return context.getString(R.string.before) + " 1 " + context.getString(R.string.hour7);
        if( tdiff < (long)3*3600*1000 )
            return context.getString(R.string.before) + " 2 " + context.getString(R.string.hours7);


        // Past three hours, days are counted by calendar date, not by 24-hour spans: 23:00
        // yesterday seen at 05:00 today gives 1.
        int ndays = 0;
        // Kdy to bylo? Dnes? Vcera? pred vic nez mesicem?
        Calendar cal = Calendar.getInstance();
        Calendar caltm = Calendar.getInstance();

        caltm.setTime(date);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR,-1);

        int sec1 = cal.get(Calendar.DAY_OF_YEAR);
        int sec2= caltm.get(Calendar.DAY_OF_YEAR);

        int year1 = cal.get(Calendar.YEAR);
        int year2 = caltm.get(Calendar.YEAR);
        // Dates two or more years back get 999, so they skip every relative text and show only the
        // formatted date.
        if (year1 != year2)
        {
            // the date lies in the previous year
            if (year1 == year2+1)
            {
                // Adding the length of last year counts days across the year boundary: today as day 2
                // against day 365 of a 365-day last year gives 367 - 365 = 2.
                sec1 += caltm.getActualMaximum(Calendar.DAY_OF_YEAR);
                ndays = sec1 - sec2;
            }
            else
                ndays = 999;
        }
        else
            ndays = sec1 - sec2;

        if (ndays==0)
        {
            return context.getString(R.string.today) + " (" + fmt.format(date) + ")";
        }
        if (ndays==1)
        {
            return context.getString(R.string.yesterday) + " (" + fmt.format(date) + ")";
        }
        // From 2 to 30 days back, the text gives the day count and the date.
        if( ndays <= 30 )
        {
            String dnu = context.getString(R.string.before) + " " + String.valueOf(ndays) + " " + context.getString(R.string.days_two);
            return dnu + " (" + fmt.format(date) + ")";
        }

        return ( fmt.format(date) );
    }
}
