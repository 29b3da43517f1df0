/*
 * Holds one money account: a starting balance plus running income and expense totals, with a
 * currency and a position in a list. addToTransactionMoney and removeFromTransactionMoney sort a
 * transaction amount by its sign, so a positive amount moves the income total and a zero or
 * negative one moves the expense total. getAllMoney sums all three parts.
 */
package dzik.moneymanager.backend;

import java.math.BigDecimal;

public class Account {
    private long mId;
    private String mName;
    private BigDecimal mStartingMoney;
    private BigDecimal mIncomes;
    private BigDecimal mExpenses;
    private IndexableString mCurrency;
    private int mListOrder;

    /**
     * mId is not set here and stays 0 until setId is called.
     */
    public Account(String name, IndexableString currency, BigDecimal money, int listOrder, BigDecimal incomeMoney, BigDecimal expenseMoney){
        this.mName      = name;
        this.mStartingMoney = money;
        this.mIncomes   = incomeMoney;
        this.mExpenses  = expenseMoney;
        this.mCurrency  = currency;
        this.mListOrder = listOrder;
    }

    public BigDecimal getIncomes() {
        return mIncomes;
    }

    public BigDecimal getExpenses() {
        return mExpenses;
    }

    /**
     * Expenses are added, not subtracted, because the amounts routed to mExpenses are zero or
     * negative; e.g. start 100, incomes 50 and expenses -30 give 120.
     */
    public BigDecimal getAllMoney(){
        return mStartingMoney.add(mIncomes).add(mExpenses);
    }

    public void addToTransactionMoney(BigDecimal money){
        // signum is 1 only for positive values, so zero goes to the expense branch; e.g. -20 adds
        // to mExpenses and 15 adds to mIncomes.
        if(money.signum()==1){
            mIncomes = mIncomes.add(money);
        } else {
            mExpenses = mExpenses.add(money);
        }
    }


    /**
     * Undoes addToTransactionMoney by the same sign rule, so it must get the same amount that was
     * added for it to reach the same total.
     */
    public void removeFromTransactionMoney(BigDecimal money){
        if(money.signum()==1){
            mIncomes = mIncomes.subtract(money);
        } else {
            mExpenses = mExpenses.subtract(money);
        }
    }

    public String getName() {
        return mName;
    }

    public int getListOrder() {
        return mListOrder;
    }

    public void setListOrder(int mListOrder) {
        this.mListOrder = mListOrder;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }


    public void setName(String mName) {
        this.mName = mName;
    }

    public void setCurrency(IndexableString mCurrency) {
        this.mCurrency = mCurrency;
    }

    public IndexableString getCurrency(){
        return mCurrency;
    }


    public BigDecimal getStartingMoney() {
        return mStartingMoney;
    }

    public void setStartingMoney(BigDecimal mStartingMoney) {
        this.mStartingMoney = mStartingMoney;
    }
}
