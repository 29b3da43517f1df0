/*
 * Pairs a string with a numeric id, the shape used here for currency, category and subject values;
 * Functions.getIndexableStringFromId falls back to an id of -1 with an empty string.
 */
package dzik.moneymanager.backend;

public class IndexableString {
    private long mId;
    private String mString;

    public IndexableString(long id, String string){
        mId     = id;
        mString = string;
    }

    public String getString() {
        return mString;
    }

    public void setString(String mString) {
        this.mString = mString;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

}
