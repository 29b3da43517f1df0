/*
 * Groups TransactionGroups under a year date and keeps their total in mMoney. countMoney recounts
 * each group first and then adds up the group totals, so the year reflects amount changes that a
 * group had not yet counted. It runs in the constructor and after addTransactionGroup.
 */
package dzik.moneymanager.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class Year {
    private Calendar mDate;
    private BigDecimal mMoney;
    private ArrayList<TransactionGroup> mTransactionGroups;

    public Year(ArrayList<TransactionGroup> groups, Calendar date){
        mTransactionGroups = new ArrayList<>();
        if(groups != null){
            mTransactionGroups = groups;
        }
        countMoney();
        mDate = date;
    }

    public Calendar getDate() {
        return mDate;
    }

    public BigDecimal getMoney() {
        return mMoney;
    }

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public ArrayList<TransactionGroup> getTransactionGroups() {
        return mTransactionGroups;
    }

    public void addTransactionGroup(TransactionGroup group){
        mTransactionGroups.add(group);
        countMoney();
    }

    public void countMoney(){
        mMoney = new BigDecimal(0);
        if(mTransactionGroups != null) {
            for (int i = 0; i < mTransactionGroups.size(); i++) {
                // Recounting the group first keeps a stale group total out of the sum; e.g. groups
                // totalling 6 and -10 give -4.
                mTransactionGroups.get(i).countMoney();
                mMoney = mMoney.add(mTransactionGroups.get(i).getMoney());
            }
        }
    }
}
