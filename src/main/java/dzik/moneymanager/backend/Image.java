/*
 * Holds an image path and its date, plus an id that stays 0 until setId is called.
 */
package dzik.moneymanager.backend;

import java.util.Calendar;

public class Image {
    /**
     * The constructor leaves this unset.
     */
    private long mId;
    private Calendar mDate;
    private String mPath;

    public Image(Calendar date, String path){
        this.mDate = date;
        this.mPath = path;
    }

    public Calendar getDate() {
        return mDate;
    }

    public String getPath() {
        return mPath;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
