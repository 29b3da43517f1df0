/*
 * Collects transactions and images under one date and keeps their summed amount in mMoney.
 * countMoney refreshes that total; the constructor and addTransaction call it, but edits made
 * through getTransactions() or through setMoney skip it until it runs again. Year calls countMoney
 * on each group before it reads the total.
 */
package dzik.moneymanager.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class TransactionGroup {
    private BigDecimal mMoney;
    private ArrayList<Transaction> mTransactions;
    private ArrayList<Image> mImages;
    private Calendar mDate;


    public TransactionGroup(ArrayList<Transaction> transactions, ArrayList<Image> images, Calendar date){
        // Empty lists are the fallback, so a null argument still leaves the add methods usable;
        // non-null lists are kept as passed, not copied.
        mTransactions = new ArrayList<>();
        mImages = new ArrayList<>();
        if(transactions != null) {
            mTransactions = transactions;
        }
        if(images != null) {
            mImages = images;
        }
        mDate = date;
        countMoney();
    }

    public void countMoney(){
        // Restarts from zero on every call, so repeated calls don't count twice; e.g. amounts 10
        // and -4 give 6.
        mMoney = new BigDecimal(0);
        if(mTransactions!=null) {
            for (int i = 0; i < mTransactions.size(); i++) {
                mMoney = mMoney.add(mTransactions.get(i).getMoney());
            }
        }
    }

    public BigDecimal getMoney() {
        return mMoney;
    }

    public void setMoney(BigDecimal money) {
        this.mMoney = money;
    }

    public Calendar getDate() {
        return mDate;
    }

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public ArrayList<Image> getImages() {
        return mImages;
    }

    public ArrayList<Transaction> getTransactions() {
        return mTransactions;
    }

    public void addTransaction(Transaction t){
        mTransactions.add(t);
        countMoney();
    }

    /**
     * Images play no part in mMoney.
     */
    public void addImage(Image i)
    {
        mImages.add(i);
    }
}
