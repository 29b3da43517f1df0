/*
 * Holds one money entry: its amount, category, subject, notes and date, plus a selection flag that
 * starts false. Account uses the sign of the amount to file it as income or expense, and
 * TransactionGroup sums the amounts of its entries. The id stays 0 until setId is called.
 */
package dzik.moneymanager.backend;

import java.math.BigDecimal;
import java.util.Calendar;

public class Transaction {
    private long mId;
    private IndexableString mCategory;
    private IndexableString mSubject;
    private BigDecimal mMoney;
    private String mNotes;
    private Calendar mDate;
    /**
     * Selection state; it is not a constructor argument and is false on every new instance.
     */
    private boolean mSelected;

    public Transaction(IndexableString category, IndexableString subject, String notes, BigDecimal money, Calendar date){
        this.mCategory  = category;
        this.mSubject   = subject;
        this.mMoney     = money;
        this.mNotes     = notes;
        this.mDate      = date;
        this.mSelected  = false;
    }

    public BigDecimal getMoney() {
        return mMoney;
    }

    /**
     * Changing the amount leaves any TransactionGroup total stale until that group's countMoney
     * runs again.
     */
    public void setMoney(BigDecimal money) {
        this.mMoney = money;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public IndexableString getSubject() {
        return mSubject;
    }

    public void setSubject(IndexableString subject) {
        this.mSubject = subject;
    }

    public Calendar getDate() {
        return mDate;
    }

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public IndexableString getCategory() {
        return mCategory;
    }

    public void setCategory(IndexableString category) {
        this.mCategory = category;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
