/*
 * Stores a money manager's accounts, transactions, receipt images, currencies, categories and
 * subjects in one SQLite database, reached through a single lazily created helper. Money is
 * written as BigDecimal text and parsed back, and dates are written with Functions.formatDate and
 * read back with Functions.formatString, so both ends rely on that pair agreeing. The currency,
 * category and subject tables share one shape, so their public methods all forward table and
 * column names to a small set of generic helpers. Any change of schema version drops and recreates
 * every table. The nested LoadTransactionsHelper pages through one account's transactions, newest
 * first, at most eight dated groups per page, and attaches each group's images.
 */
package dzik.moneymanager.backend.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.Image;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    // Database Version
    public static final int DATABASE_VERSION = 21;
    // Database Name
    public static final String DATABASE_NAME = "MoneyManager.db";
    /**
     * Shared helper handed out by getInstance; created on the first call and reused for every
     * later call.
     */
    private static DbHelper instance = null;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String BLOB_TYPE = " BLOB";
    /**
     * Appended to both primary key and foreign key columns, so an insert that leaves out a foreign
     * key column stores 1 in it.
     */
    private static final String DEFAULT = " DEFAULT 1";
    private static final String REFERENCES = " REFERENCES ";
    /**
     * Ids come from AUTOINCREMENT, so a deleted id is not handed out again to a later row.
     */
    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT" + DEFAULT;
    /**
     * Appended after every REFERENCES clause in the create statements below, so each foreign key
     * column carries the same update and delete actions.
     */
    private static final String UPDATE_DELETE_DEF = " ON UPDATE CASCADE ON DELETE RESTRICT";
    private static final String COMMA_SEP = ", ";

    /**
     * Only the first caller's context is kept; the contexts passed on later calls are ignored once
     * the instance exists.
     */
    public static DbHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    protected DbHelper(Context context) {
        // When the stored version differs from DATABASE_VERSION, the framework calls onUpgrade or
        // onDowngrade on the next open, and both of them drop every table along with its data.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Starting, income and expense amounts are TEXT holding BigDecimal.toString output, so values
     * round-trip without floating point loss; the list order column is what loadAccounts sorts on.
     */
    private static final String SQL_CREATE_ACCOUNTS
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Account.TABLE_NAME + " (" +
            DbKeys.Account.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Account.ID_CURRENCY + INT_TYPE + DEFAULT + REFERENCES + DbKeys.Currency.TABLE_NAME +
            "(" + DbKeys.Currency.ID + ")" + UPDATE_DELETE_DEF + COMMA_SEP +
            DbKeys.Account.COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
            DbKeys.Account.COLUMN_LIST_ORDER + INT_TYPE + COMMA_SEP +
            DbKeys.Account.COLUMN_STARTING_VALUE + TEXT_TYPE + COMMA_SEP +
            DbKeys.Account.COLUMN_INCOME_VALUE + TEXT_TYPE + COMMA_SEP +
            DbKeys.Account.COLUMN_EXPENSE_VALUE + TEXT_TYPE + " )";
    private static final String SQL_DELETE_ACCOUNTS =
            "DROP TABLE IF EXISTS " + DbKeys.Account.TABLE_NAME;

    /**
     * The date column is TEXT, so loadYears' descending sort gives date order only if the text
     * from Functions.formatDate sorts in the same order as the dates it encodes.
     */
    private static final String SQL_CREATE_TRANSACTIONS
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Transaction.TABLE_NAME + " (" +
            DbKeys.Transaction.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Transaction.ID_ACCOUNT + INT_TYPE + DEFAULT + REFERENCES + DbKeys.Account.TABLE_NAME +
            "(" + DbKeys.Account.ID + ")" + UPDATE_DELETE_DEF + COMMA_SEP +
            DbKeys.Transaction.COLUMN_DATE + TEXT_TYPE + COMMA_SEP +
            DbKeys.Transaction.ID_CATEGORY + INT_TYPE + DEFAULT + REFERENCES + DbKeys.Category.TABLE_NAME +
            "(" + DbKeys.Category.ID + ")" + UPDATE_DELETE_DEF + COMMA_SEP +
            DbKeys.Transaction.ID_SUBJECT + INT_TYPE + DEFAULT + REFERENCES + DbKeys.Subject.TABLE_NAME +
            "(" + DbKeys.Subject.ID + ")" + UPDATE_DELETE_DEF + COMMA_SEP +
            DbKeys.Transaction.COLUMN_VALUE + TEXT_TYPE + COMMA_SEP +
            DbKeys.Transaction.COLUMN_NOTES + TEXT_TYPE + " )";
    private static final String SQL_DELETE_TRANSACTIONS =
            "DROP TABLE IF EXISTS " + DbKeys.Transaction.TABLE_NAME;

    /**
     * One row per stored image path, tied to an account and a day; a group's images are matched by
     * exact equality of this date text.
     */
    private static final String SQL_CREATE_IMAGES
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Image.TABLE_NAME + " (" +
            DbKeys.Image.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Image.ID_ACCOUNT + INT_TYPE + DEFAULT + REFERENCES + DbKeys.Account.TABLE_NAME +
            "(" + DbKeys.Account.ID + ")" + UPDATE_DELETE_DEF + COMMA_SEP +
            DbKeys.Image.COLUMN_DATE + TEXT_TYPE + COMMA_SEP +
            DbKeys.Image.COLUMN_PATH + TEXT_TYPE + " )";
    private static final String SQL_DELETE_IMAGES =
            "DROP TABLE IF EXISTS " + DbKeys.Image.TABLE_NAME;

    /**
     * Currencies, categories and subjects all have just an id and a name column, which lets
     * loadIndexableStrings, insertString and the other generic helpers serve all three tables.
     */
    private static final String SQL_CREATE_CURRENCIES
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Currency.TABLE_NAME + " (" +
            DbKeys.Currency.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Currency.COLUMN_NAME + TEXT_TYPE + " )";
    private static final String SQL_DELETE_CURRENCIES =
            "DROP TABLE IF EXISTS " + DbKeys.Currency.TABLE_NAME;

    private static final String SQL_CREATE_CATEGORIES
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Category.TABLE_NAME + " (" +
            DbKeys.Category.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Category.COLUMN_NAME + TEXT_TYPE + " )";

    private static final String SQL_CREATE_SUBJECTS
            = "CREATE TABLE IF NOT EXISTS " + DbKeys.Subject.TABLE_NAME + " (" +
            DbKeys.Subject.ID + PRIMARY_KEY + COMMA_SEP +
            DbKeys.Subject.COLUMN_NAME + TEXT_TYPE + " )";

    /**
     * Files an image into a list of years: it first finds the year with the same calendar year,
     * then the group with an equal date. If no group matches, it makes a new group at the position
     * from Functions.decidePos. If no year matches, it makes a new year holding a one-image group.
     * For example, an image from a year already in the list but on a day with no group gets a
     * fresh group inside that year.
     */
    private void addImage(ArrayList<Year> years, Image image) {
        for (int i = 0; i < years.size(); i++) {
            if (years.get(i).getDate().get(Calendar.YEAR) == image.getDate().get(Calendar.YEAR)) {
                for (int j = 0; j < years.get(i).getTransactionGroups().size(); j++) {
                    // Calendar.equals compares the exact instant and calendar settings, not just
                    // the day, so the image joins a group only if its date was built the same way.
                    if (years.get(i).getTransactionGroups().get(j).getDate().equals(image.getDate())) {
                        years.get(i).getTransactionGroups().get(j).addImage(image);
                        return;
                    }
                }
                TransactionGroup newGroup = new TransactionGroup(new ArrayList<Transaction>(), new ArrayList<Image>(), image.getDate());
                newGroup.addImage(image);
                ArrayList<TransactionGroup> groups = years.get(i).getTransactionGroups();
                groups.add(Functions.decidePos(groups, newGroup), newGroup);
                return;
            }
        }
        Year newYear = new Year(new ArrayList<TransactionGroup>(), image.getDate());
        TransactionGroup newGroup = new TransactionGroup(new ArrayList<Transaction>(), new ArrayList<Image>(), image.getDate());
        newGroup.addImage(image);
        newYear.addTransactionGroup(newGroup);
        years.add(Functions.decidePos(years, newYear), newYear);
    }

    /**
     * Reads a window of one account's transactions, newest first, skipping startPos rows and
     * returning at most howMany. Consecutive rows are folded into Year and TransactionGroup
     * objects. The result holds only what this window covers, so a day can be cut short at the
     * window's end.
     */
    public ArrayList<Year> loadYears(long accountId, List<IndexableString> categories, List<IndexableString> subjects, int startPos, int howMany) {
        String[] transactionsColumns = {
                DbKeys.Transaction.ID,
                DbKeys.Transaction.ID_CATEGORY,
                DbKeys.Transaction.COLUMN_DATE,
                DbKeys.Transaction.ID_SUBJECT,
                DbKeys.Transaction.COLUMN_VALUE,
                DbKeys.Transaction.COLUMN_NOTES
        };
        String transactionsSelection =
                DbKeys.Transaction.ID_ACCOUNT + " = ?";
        String[] transactionsSelectionArgs = {Long.toString(accountId)};
        String sortOrder =
                DbKeys.Transaction.COLUMN_DATE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(DbKeys.Transaction.TABLE_NAME,
                transactionsColumns,
                transactionsSelection,
                transactionsSelectionArgs,
                null,
                null,
                sortOrder,
                Integer.toString(startPos) + "," + Integer.toString(howMany));
        ArrayList<Year> years = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Transaction.ID));
                long categoryId = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Transaction.ID_CATEGORY));
                long subjectId = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Transaction.ID_SUBJECT));
                String stringDate = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_DATE));
                String value = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_VALUE));
                String notes = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_NOTES));
                Calendar date = Functions.formatString(stringDate);
                // Because rows arrive in descending date order, it is enough to compare against
                // the last year appended; with two rows on one day of a year A followed by one row
                // in an earlier year B, this produces year A with one group of two and year B with
                // one group of one.
                if (years.size() == 0 || date.get(Calendar.YEAR) != years.get(years.size() - 1).getDate().get(Calendar.YEAR)) {
                    years.add(new Year(new ArrayList<TransactionGroup>(), date));
                }
                ArrayList<TransactionGroup> groups = years.get(years.size() - 1).getTransactionGroups();
                // A new group starts whenever the date differs from the last group's date, so rows
                // with equal dates must come out adjacent, which the sort order gives.
                if (groups.size() == 0 || !groups.get(groups.size() - 1).getDate().equals(date)) {
                    // Groups made here get a null image list; images are not read by this method.
                    groups.add(new TransactionGroup(new ArrayList<Transaction>(), null, date));
                }
                // Category and subject are looked up in the lists the caller passes in, not
                // queried, so an id missing from a list becomes determineIndexableString's
                // placeholder.
                Transaction transaction = new Transaction(determineIndexableString(categoryId, categories),
                        determineIndexableString(subjectId, subjects), notes, new BigDecimal(value), date);
                transaction.setId(id);
                groups.get(groups.size() - 1).addTransaction(transaction);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return years;
    }

    /**
     * Removes the account row first and then its transaction and image rows; only rows are
     * deleted, and image files on disk are left as they are.
     */
    public void deleteAccount(Account account) {
        String selection = DbKeys.Account.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(account.getId())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DbKeys.Account.TABLE_NAME, selection, selectionArgs);
        deleteAccountTransactions(account.getId());
        deleteAccountImages(account.getId());
    }

    /**
     * On failure SQLiteDatabase.insert returns -1, and that value is then stored as the account's
     * id as well as returned.
     */
    public long insertAccount(Account account) {
        final SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Account.COLUMN_NAME, account.getName());
        values.put(DbKeys.Account.COLUMN_STARTING_VALUE, account.getStartingMoney().toString());
        values.put(DbKeys.Account.COLUMN_INCOME_VALUE, account.getIncomes().toString());
        values.put(DbKeys.Account.COLUMN_EXPENSE_VALUE, account.getExpenses().toString());
        values.put(DbKeys.Account.COLUMN_LIST_ORDER, account.getListOrder());
        values.put(DbKeys.Account.ID_CURRENCY, account.getCurrency().getId());
        long newElementId = db.insert(DbKeys.Account.TABLE_NAME, null, values);
        account.setId(newElementId);
        return newElementId;
    }

    /**
     * Returns every account sorted by list order, with its currency resolved from the given list;
     * the categories and subjects parameters are not read here.
     */
    public List<Account> loadAccounts(List<IndexableString> currencies, List<IndexableString> categories
            , List<IndexableString> subjects) {
        ArrayList<Account> accounts = new ArrayList<>();
        // Which columns you want?
        String[] accountColumns = {
                DbKeys.Account.ID,
                DbKeys.Account.ID_CURRENCY,
                DbKeys.Account.COLUMN_NAME,
                DbKeys.Account.COLUMN_STARTING_VALUE,
                DbKeys.Account.COLUMN_INCOME_VALUE,
                DbKeys.Account.COLUMN_EXPENSE_VALUE,
                DbKeys.Account.COLUMN_LIST_ORDER
        };
        // How you want the result sorted in the resulting Cursor
        String sortOrder =
                DbKeys.Account.COLUMN_LIST_ORDER + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(DbKeys.Account.TABLE_NAME,
                accountColumns,
                null, // No filtering
                null, // No parameters for filtering
                null,
                null,
                sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Account.ID));
                long currencyId = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Account.ID_CURRENCY));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Account.COLUMN_NAME));
                // A null or non-numeric money column makes the BigDecimal constructor throw, which
                // aborts the whole load.
                BigDecimal startingMoney = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Account.COLUMN_STARTING_VALUE)));
                BigDecimal incomes = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Account.COLUMN_INCOME_VALUE)));
                BigDecimal expenses = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Account.COLUMN_EXPENSE_VALUE)));
                int listOrder = cursor.getInt(cursor.getColumnIndexOrThrow(DbKeys.Account.COLUMN_LIST_ORDER));
                Account account = new Account(name, determineIndexableString(currencyId, currencies), startingMoney, listOrder, incomes, expenses);
                account.setId(id);
                accounts.add(account);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return accounts;
    }

    /**
     * Exchanges the two accounts' list orders in memory, then writes both rows; for orders 2 and
     * 5, account1 ends with 5 and account2 with 2.
     */
    public void swapAccountsListOrders(Account account1, Account account2) {
        int newListOrder1 = account2.getListOrder();
        account2.setListOrder(account1.getListOrder());
        account1.setListOrder(newListOrder1);
        updateAccountListOrder(account1);
        updateAccountListOrder(account2);
    }

    /**
     * Writes only the list order column of the row matching the account's id.
     */
    public void updateAccountListOrder(Account account) {
        final SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Account.COLUMN_LIST_ORDER, account.getListOrder());
        String selection = DbKeys.Account.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(account.getId())};
        db.update(DbKeys.Account.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Writes only the income and expense totals; the name, starting value, currency and list order
     * in the row stay as stored.
     */
    public void updateAccountTransactionMoney(Account account) {
        final SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Account.COLUMN_EXPENSE_VALUE, account.getExpenses().toString());
        values.put(DbKeys.Account.COLUMN_INCOME_VALUE, account.getIncomes().toString());
        String selection = DbKeys.Account.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(account.getId())};
        db.update(DbKeys.Account.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * The row is chosen by oldAccount's id, and the values come from editedAccount; list order is
     * not written, so the account keeps its place in the list.
     */
    public void updateAccount(Account oldAccount, Account editedAccount) {
        final SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Account.COLUMN_NAME, editedAccount.getName());
        values.put(DbKeys.Account.COLUMN_STARTING_VALUE, editedAccount.getStartingMoney().toString());
        values.put(DbKeys.Account.COLUMN_EXPENSE_VALUE, editedAccount.getExpenses().toString());
        values.put(DbKeys.Account.COLUMN_INCOME_VALUE, editedAccount.getIncomes().toString());
        values.put(DbKeys.Account.ID_CURRENCY, editedAccount.getCurrency().getId());
        String selection = DbKeys.Account.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(oldAccount.getId())};
        db.update(DbKeys.Account.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Rewrites date, notes, amount, category and subject of the row with oldTransaction's id; the
     * account column is not written, so the transaction stays with its account.
     */
    public void updateTransaction(Transaction oldTransaction, Transaction editedTransaction) {
        String dateString = Functions.formatDate(editedTransaction.getDate());
        final SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Transaction.COLUMN_DATE, dateString);
        values.put(DbKeys.Transaction.COLUMN_NOTES, editedTransaction.getNotes());
        values.put(DbKeys.Transaction.COLUMN_VALUE, editedTransaction.getMoney().toString());
        values.put(DbKeys.Transaction.ID_CATEGORY, editedTransaction.getCategory().getId());
        values.put(DbKeys.Transaction.ID_SUBJECT, editedTransaction.getSubject().getId());
        String selection = DbKeys.Transaction.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(oldTransaction.getId())};
        db.update(DbKeys.Transaction.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Deletes every transaction row of the given account.
     */
    public void deleteAccountTransactions(long accountId) {
        String selection = DbKeys.Transaction.ID_ACCOUNT + " LIKE ?";
        String[] selectionArgs = {Long.toString(accountId)};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DbKeys.Transaction.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Returns null when no row has the id; otherwise the id passed in is set on the new
     * Transaction.
     */
    public Transaction loadTransaction(long id, List<IndexableString> categories, List<IndexableString> subjects) {
        Transaction transaction = null;
        // Which columns you want?
        String[] transactionColumns = {
                DbKeys.Transaction.ID,
                DbKeys.Transaction.ID_CATEGORY,
                DbKeys.Transaction.COLUMN_DATE,
                DbKeys.Transaction.ID_SUBJECT,
                DbKeys.Transaction.COLUMN_VALUE,
                DbKeys.Transaction.COLUMN_NOTES
        };
        String selection = DbKeys.Transaction.ID + " = ?";
        String[] selectionArgs = {Long.toString(id)};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                DbKeys.Transaction.TABLE_NAME,   // The table to query
                transactionColumns,             // The columns to return
                selection,                      // The columns for the WHERE clause
                selectionArgs,                  // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        if (cursor != null && cursor.moveToFirst()) {
            long categoryId = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Transaction.ID_CATEGORY));
            long subjectId = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Transaction.ID_SUBJECT));
            String stringDate = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_DATE));
            String sValue = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_VALUE));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Transaction.COLUMN_NOTES));
            Calendar date = Functions.formatString(stringDate);
            transaction = new Transaction(determineIndexableString(categoryId, categories),
                    determineIndexableString(subjectId, subjects), notes, new BigDecimal(sValue), date);
            transaction.setId(id);
        }
        cursor.close();
        return transaction;
    }

    public void deleteTransaction(Transaction transaction) {
        String selection = DbKeys.Transaction.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(transaction.getId())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DbKeys.Transaction.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Writes the transaction under the given account and stores the new row id, or -1 from a
     * failed insert, back into the transaction.
     */
    public long insertTransaction(Transaction transaction, long accountId) {
        String dateString = Functions.formatDate(transaction.getDate());
        final SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbKeys.Transaction.ID_ACCOUNT, accountId);
        values.put(DbKeys.Transaction.COLUMN_DATE, dateString);
        values.put(DbKeys.Transaction.ID_CATEGORY, transaction.getCategory().getId());
        values.put(DbKeys.Transaction.ID_SUBJECT, transaction.getSubject().getId());
        values.put(DbKeys.Transaction.COLUMN_VALUE, transaction.getMoney().toString());
        values.put(DbKeys.Transaction.COLUMN_NOTES, transaction.getNotes());
        long newElementId = db.insert(DbKeys.Transaction.TABLE_NAME, null, values);
        transaction.setId(newElementId);
        return newElementId;
    }

    /**
     * Returns every image row of an account, newest date first, whether or not its file still
     * exists.
     */
    public ArrayList<Image> loadImages(long accountId) {
        ArrayList<Image> images = new ArrayList<>();
        String[] imageColumns = {
                DbKeys.Image.ID,
                DbKeys.Image.COLUMN_DATE,
                DbKeys.Image.COLUMN_PATH
        };
        String selection = DbKeys.Image.ID_ACCOUNT + " = ?";
        String[] selectionArgs = {Long.toString(accountId)};
        String sortOrder =
                DbKeys.Image.COLUMN_DATE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(DbKeys.Image.TABLE_NAME,
                imageColumns,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Image.ID));
                String stringDate = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Image.COLUMN_DATE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Image.COLUMN_PATH));
                Calendar date = Functions.formatString(stringDate);
                Image image = new Image(date, path);
                image.setId(id);
                images.add(image);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Matches the date as text, so only rows whose stored text equals Functions.formatDate(day)
     * are returned; the result order is unspecified.
     */
    public ArrayList<Image> loadImages(long accountId, Calendar day) {
        ArrayList<Image> images = new ArrayList<>();
        String[] imageColumns = {
                DbKeys.Image.ID,
                DbKeys.Image.COLUMN_DATE,
                DbKeys.Image.COLUMN_PATH
        };
        String selection = DbKeys.Image.ID_ACCOUNT + " = ? AND " + DbKeys.Image.COLUMN_DATE + " = ?";
        String date = Functions.formatDate(day);
        String[] selectionArgs = {Long.toString(accountId), date};
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(DbKeys.Image.TABLE_NAME,
                imageColumns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DbKeys.Image.ID));
                String stringDate = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Image.COLUMN_DATE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(DbKeys.Image.COLUMN_PATH));
                Calendar newDate = Functions.formatString(stringDate);
                Image image = new Image(newDate, path);
                image.setId(id);
                images.add(image);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Deletes the image rows of an account; the files themselves are not touched.
     */
    public void deleteAccountImages(long accountId) {
        String selection = DbKeys.Image.ID_ACCOUNT + " LIKE ?";
        String[] selectionArgs = {Long.toString(accountId)};
        SQLiteDatabase db = getWritableDatabase();

        db.delete(DbKeys.Image.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Removes only the image's row, not the file at its path.
     */
    public void deleteImage(Image image) {
        String selection = DbKeys.Image.ID + " LIKE ?";
        String[] selectionArgs = {Long.toString(image.getId())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DbKeys.Image.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Stores the account, formatted date and path, then writes the new row id, or -1 on failure,
     * back into the image.
     */
    public long insertImage(Image image, long accountId) throws SQLiteException {
        String dateString = Functions.formatDate(image.getDate());
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(DbKeys.Image.ID_ACCOUNT, accountId);
        values.put(DbKeys.Image.COLUMN_DATE, dateString);
        values.put(DbKeys.Image.COLUMN_PATH, image.getPath());

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        newRowId = db.insert(
                DbKeys.Image.TABLE_NAME,
                null,
                values);
        image.setId(newRowId);
        return newRowId;
    }

    /**
     * Linear search by id. It never returns null: when no element matches, it returns a new
     * placeholder with id -1.
     */
    public IndexableString determineIndexableString(long id, List<IndexableString> list) {
        for (IndexableString element : list) {
            if (element.getId() == id) return element;
        }
        return new IndexableString(-1L, "");
    }

    /**
     * Each currency method forwards the currency table and its column names to one generic helper;
     * the subject and category methods below do the same with their own tables.
     */
    public ArrayList<IndexableString> loadCurrencies() {
        return loadIndexableStrings(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.COLUMN_NAME,
                DbKeys.Currency.ID);
    }

    public void updateCurrency(IndexableString indexableString) {
        updateIndexableString(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.COLUMN_NAME,
                DbKeys.Currency.ID,
                indexableString);
    }

    public long insertCurrency(String string) {
        return insertString(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.COLUMN_NAME,
                string);
    }

    public IndexableString loadCurrency(long currencyId) {
        return loadIndexableString(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.COLUMN_NAME,
                DbKeys.Currency.ID,
                currencyId);
    }

    public boolean hasCurrency(long currencyId) {
        return hasString(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.ID,
                currencyId);
    }

    private long findCurrencyId(String currencyName) {
        return findStringId(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.COLUMN_NAME,
                DbKeys.Currency.ID,
                currencyName);
    }

    public void deleteCurrency(long currencyId) {
        deleteString(DbKeys.Currency.TABLE_NAME,
                DbKeys.Currency.ID,
                currencyId);
    }

    public ArrayList<IndexableString> loadSubjects() {
        return loadIndexableStrings(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.COLUMN_NAME,
                DbKeys.Subject.ID);
    }

    public void updateSubject(IndexableString indexableString) {
        updateIndexableString(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.COLUMN_NAME,
                DbKeys.Subject.ID,
                indexableString);
    }

    public long insertSubject(String string) {
        return insertString(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.COLUMN_NAME,
                string);
    }

    /**
     * Returns true only when no transaction row has this subject id.
     */
    public boolean isItSafeToDeleteSubject(long subjectId) {
        return isItSafeToDeleteString(DbKeys.Transaction.ID_SUBJECT, Long.toString(subjectId));
    }

    public IndexableString loadSubject(long subjectId) {
        return loadIndexableString(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.COLUMN_NAME,
                DbKeys.Subject.ID,
                subjectId);
    }

    public boolean hasSubject(long subjectId) {
        return hasString(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.ID,
                subjectId);
    }

    private long findSubjectId(String subjectName) {
        return findStringId(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.COLUMN_NAME,
                DbKeys.Subject.ID,
                subjectName);
    }

    public void deleteSubject(long subjectId) {
        deleteString(DbKeys.Subject.TABLE_NAME,
                DbKeys.Subject.ID,
                subjectId);
    }

    public ArrayList<IndexableString> loadCategories() {
        return loadIndexableStrings(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.COLUMN_NAME,
                DbKeys.Category.ID);
    }

    public void updateCategory(IndexableString indexableString) {
        updateIndexableString(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.COLUMN_NAME,
                DbKeys.Category.ID,
                indexableString);
    }

    public long insertCategory(String string) {
        return insertString(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.COLUMN_NAME,
                string);
    }

    // A category is safe to delete when no transaction refers to it
    public boolean isItSafeToDeleteCategory(long categoryId) {
        return isItSafeToDeleteString(DbKeys.Transaction.ID_CATEGORY, Long.toString(categoryId));
    }

    public IndexableString loadCategory(long categoryId) {
        return loadIndexableString(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.COLUMN_NAME,
                DbKeys.Category.ID,
                categoryId);
    }

    public boolean hasCategory(long categoryId) {
        return hasString(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.ID,
                categoryId);
    }

    private long findCategoryId(String categoryName) {
        return findStringId(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.COLUMN_NAME,
                DbKeys.Category.ID,
                categoryName);
    }

    public void deleteCategory(long categoryId) {
        deleteString(DbKeys.Category.TABLE_NAME,
                DbKeys.Category.ID,
                categoryId);
    }

    /**
     * The orderBy column serves both as the sort key and as the id read from each row, while
     * output is the name column; a null projection returns all columns, so both are present.
     */
    private ArrayList<IndexableString> loadIndexableStrings(String tableName, String output, String orderBy) {
        String sortOrder =
                orderBy + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                tableName,
                null,
                null,
                null,
                null,
                null,
                sortOrder);
        ArrayList<IndexableString> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(orderBy));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(output));
                result.add(new IndexableString(id, name));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Looks up at most one transaction whose given column equals id, and returns true when none
     * exists.
     */
    private boolean isItSafeToDeleteString(String columnName, String id) {
        String[] columns = {DbKeys.Transaction.ID};
        String selection = columnName + " =?";
        String[] selectionArgs = {id};
        String limit = "1";

        boolean result = true;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(
                DbKeys.Transaction.TABLE_NAME,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limit);
        if (cursor != null && cursor.moveToFirst()) {
            // moveToFirst succeeding already means a row was found, so the result becomes false
            // here; with no rows the initial true stands.
            result = (cursor.getCount() > 0) ? false : true;
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns true when a row with this id exists in the table; the query reads at most one row.
     */
    private boolean hasString(String tableName, String whereInfo, long id) {
        String[] columns = {whereInfo};
        String selection = whereInfo + " =?";
        String[] selectionArgs = {Long.toString(id)};
        String limit = "1";

        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(
                tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limit);
        if (cursor != null && cursor.moveToFirst()) {
            result = (cursor.getCount() > 0) ? true : false;
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * whereInfo is the name column and id is the id column. Returns the id of the first row whose
     * name equals element, or 0 when no row matches.
     */
    private long findStringId(String tableName, String whereInfo, String id, String element) {
        String[] projection = {
                id
        };

        String selection = whereInfo + " = ?";
        String[] selectionArgs = {element};

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                tableName,    // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        long itemId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            itemId = cursor.getLong(cursor.getColumnIndexOrThrow(id));
        }
        cursor.close();
        return itemId;
    }

    /**
     * Writes the element's string into columnName of the row whose id column matches the element's
     * id.
     */
    public void updateIndexableString(String tableName, String columnName, String id, IndexableString indexableString) {
        final SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(columnName, indexableString.getString());
        String selection = id + " LIKE ?";
        String[] selectionArgs = {Long.toString(indexableString.getId())};
        db.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Returns the new row's id, or -1 when the insert fails.
     */
    private long insertString(String tableName, String columnName, String element) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // Map of values, where column names are the key
        ContentValues values = new ContentValues();
        values.put(columnName, element);
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(tableName, null, values);
        return newRowId;
    }

    /**
     * Never returns null: when no row matches, the result carries the requested id with a null
     * name.
     */
    private IndexableString loadIndexableString(String tableName, String columnName, String id, Long elementId) {
        String[] projection = {
                columnName
        };
        String selection = id + " = ?";
        String[] selectionArgs = {Long.toString(elementId)};

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                tableName,    // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        String name = null;
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        }
        cursor.close();
        return new IndexableString(elementId, name);
    }

    /**
     * columnName here is the id column; rows whose id matches elementId are deleted.
     */
    public void deleteString(String tableName, String columnName, Long elementId) {
        String selection = columnName + " LIKE ?";
        String[] selectionArgs = {Long.toString(elementId)};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, selection, selectionArgs);

    }

    /**
     * The CREATE statements all use IF NOT EXISTS, so running them again after onUpgrade's drops,
     * or over tables that already exist, does not fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ACCOUNTS);
        db.execSQL(SQL_CREATE_CURRENCIES);
        db.execSQL(SQL_CREATE_IMAGES);
        db.execSQL(SQL_CREATE_TRANSACTIONS);
        db.execSQL(SQL_CREATE_CATEGORIES);
        db.execSQL(SQL_CREATE_SUBJECTS);
    }

    /**
     * oldVersion and newVersion are not consulted: every version change drops all six tables and
     * recreates them empty, losing all stored data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_IMAGES);
        db.execSQL(SQL_DELETE_ACCOUNTS);
        db.execSQL("DROP TABLE IF EXISTS " + DbKeys.Category.TABLE_NAME);
        db.execSQL(SQL_DELETE_CURRENCIES);
        db.execSQL("DROP TABLE IF EXISTS " + DbKeys.Subject.TABLE_NAME);
        db.execSQL(SQL_DELETE_TRANSACTIONS);
        onCreate(db);
    }

    /**
     * Without this override, SQLiteOpenHelper throws when the stored version is higher; here a
     * downgrade also wipes and recreates the tables.
     */
    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Pages through one account's transactions, newest first, at most eight dated groups per page.
     * It records how many transactions each page held so that reload and
     * loadPreviousTransactionDays can rewind the row offset. The transactions' categories and
     * subjects are resolved from the lists given to the constructor.
     */
    public static class LoadTransactionsHelper {
        Context mContext;
        /**
         * Lookup lists handed to loadYears to turn stored category and subject ids into objects.
         */
        private List<IndexableString> mCategories;
        private List<IndexableString> mSubjects;
        private long mAccountId;
        /**
         * Years of the current page; only cleared and refilled, never replaced, so a list obtained
         * from getYears keeps showing the current page.
         */
        ArrayList<Year> mYears;
        boolean mIsThisTheLastGroup;
        /**
         * Row offset at which the next page starts: the sum of all recorded page counts, less
         * removed transactions.
         */
        int mAlreadyLoadedTransactions;
        int mDeletedTransactions;
        /**
         * Number of pages loaded so far, which is also the 1-based number of the page on screen.
         */
        int mGroup;
        TransactionsRecyclerViewAdapter mRecyclerView;
        /**
         * One entry per loaded page, at index page number minus one, holding that page's
         * transaction count.
         */
        ArrayList<Integer> mTransactionsInGroup;
        /**
         * Set by loadNextImages when rows of missing image files were deleted; read and cleared by
         * the caller through the getter and setter.
         */
        boolean mNotifyAboutRemoving;

        public LoadTransactionsHelper(Context context, long accountId, List<IndexableString> categories
                , List<IndexableString> subjects) {
            mContext = context;
            mAccountId = accountId;
            mCategories = categories;
            mSubjects = subjects;
            mYears = new ArrayList<>();
            reset();
        }

        /**
         * Puts the pager back before the first page; the next loadNextTransactionDays starts again
         * at offset 0.
         */
        public void reset() {
            mNotifyAboutRemoving = false;
            mGroup = 0;
            mDeletedTransactions = 0;
            mAlreadyLoadedTransactions = 0;
            mIsThisTheLastGroup = false;
            mTransactionsInGroup = new ArrayList<>();
            mYears.clear();
        }

        /**
         * Finds the transaction by identity in the current page and takes it out. It lowers the
         * current page's count and the row offset by one, so the next page's query, run after the
         * row is gone from the table, does not skip a row. If its group becomes empty, the group's
         * image rows are deleted and the group, and then an empty year, are dropped.
         */
        public void removeTransaction(Transaction transaction) {
            TransactionGroup transactionGroup = null;
            Year year = null;
            for (Year y : mYears) {
                for (TransactionGroup g : y.getTransactionGroups()) {
                    for (Transaction t : g.getTransactions()) {
                        if (t == transaction) {
                            g.getTransactions().remove(t);
                            // Needs at least one page loaded, since index mGroup - 1 would be -1
                            // when mGroup is 0.
                            mTransactionsInGroup.set(mGroup - 1, mTransactionsInGroup.get(mGroup - 1) - 1);
                            mAlreadyLoadedTransactions--;
                            mDeletedTransactions++;
                            transactionGroup = g;
                            year = y;
                            break;
                        }
                    }
                }
            }
            if (transactionGroup != null && year != null) {
                if (transactionGroup.getTransactions().size() == 0) {
                    for (Image image : transactionGroup.getImages()) {
                        DbHelper.getInstance(mContext).deleteImage(image);
                    }
                    year.getTransactionGroups().remove(transactionGroup);
                    if (year.getTransactionGroups().size() == 0) {
                        mYears.remove(year);
                    }
                }
            }
        }

        public boolean isThisTheLastGroup() {
            return mIsThisTheLastGroup;
        }

        public boolean isThisTheFirstGroup() { return mGroup == 1; }

        public ArrayList<Year> getYears() {
            return mYears;
        }

        public ArrayList<Transaction> getTransactions() {
            ArrayList<Transaction> transactions = new ArrayList<>();
            for (Year year : mYears) {
                for (TransactionGroup group : year.getTransactionGroups()) {
                    transactions.addAll(group.getTransactions());
                }
            }
            return transactions;
        }

        /**
         * Each group holds one date, so this counts the distinct days on the current page.
         */
        private int countTransactionDays() {
            int result = 0;
            for (Year year : mYears) {
                result += year.getTransactionGroups().size();
            }
            return result;
        }

        private int countTransactions() {
            int result = 0;
            for (Year year : mYears) {
                for (TransactionGroup group : year.getTransactionGroups()) {
                    result += group.getTransactions().size();
                }
            }
            return result;
        }

        /**
         * The counter runs across years, so the first eight groups overall are kept in their
         * stored order. For a year A with 5 groups followed by a year B with 6, A keeps all 5 and
         * B keeps its first 3. Removals go into side lists first so the lists are not changed
         * while being iterated; years left empty are then dropped.
         */
        private void removeAdditionalTransactions() {
            int counter = 0;
            for (Year year : mYears) {
                ArrayList<TransactionGroup> transactionGroups = new ArrayList<>();
                for (TransactionGroup group : year.getTransactionGroups()) {
                    counter++;
                    if (counter > 8) {
                        transactionGroups.add(group);
                    }
                }
                for (TransactionGroup group : transactionGroups) {
                    year.getTransactionGroups().remove(group);
                }
            }
            ArrayList<Year> years = new ArrayList<>();
            for (Year year : mYears) {
                if (year.getTransactionGroups().size() == 0) {
                    years.add(year);
                }
            }
            for (Year year : years) {
                mYears.remove(year);
            }
        }

        /**
         * Queries each group's images by its date. Rows whose path is null or whose file no longer
         * exists are deleted and reported through the notify flag; the others are added to the
         * group.
         */
        private void loadNextImages() {
            for (Year year : mYears) {
                for (TransactionGroup group : year.getTransactionGroups()) {
                    ArrayList<Image> images = DbHelper.getInstance(mContext).loadImages(mAccountId, group.getDate());
                    ArrayList<Image> imagesToRemove = new ArrayList<>();
                    for (Image image : images) {
                        if (image.getPath() == null || !new File(image.getPath()).exists()) {
                            imagesToRemove.add(image);
                        }
                        else {
                            group.addImage(image);
                        }
                    }
                    if (!imagesToRemove.isEmpty()) {
                        for (Image image : imagesToRemove) {
                            DbHelper.getInstance(mContext).deleteImage(image);
                        }
                        setNotifyAboutRemoving(true);
                    }
                }
            }
        }

        public boolean shouldNotifyAboutRemoving() {
            return mNotifyAboutRemoving;
        }

        public void setNotifyAboutRemoving(boolean b) {
            mNotifyAboutRemoving = b;
        }

        /**
         * Keeps loading from the current offset while eight or fewer days are loaded, starting
         * with a 100-row window and widening it by 20 rows each pass. Once a ninth day shows up,
         * the first eight days are complete because rows come newest first, and trimming from the
         * ninth day onward leaves the offset on that day's first row.
         */
        public ArrayList<Year> loadNextTransactionDays() {
            if (!mIsThisTheLastGroup) {
                mYears.clear();
                int counter = 0;
                int lastResult = 0;
                while (countTransactionDays() <= 8) {
                    mYears.clear();
                    mYears.addAll(DbHelper.getInstance(mContext)
                            .loadYears(mAccountId, mCategories, mSubjects, mAlreadyLoadedTransactions, 100 + 20 * counter));
                    // An unchanged count means the wider window found no more rows. For example,
                    // with 150 rows on three days, passes read 100, 120, 140, 150 and then 150
                    // again, which ends the loop and marks the last page; if the first pass reads
                    // 0 rows, it also stops at once.
                    if (lastResult == countTransactions()) {
                        mIsThisTheLastGroup = true;
                        break;
                    }
                    lastResult = countTransactions();
                    counter++;
                }
                if (countTransactionDays() > 8) {
                    removeAdditionalTransactions();
                }
                mTransactionsInGroup.add(countTransactions());
                mAlreadyLoadedTransactions += countTransactions();
                // Probes past the new offset; an empty result means no later page exists, so the
                // flag is set even when this page is full.
                if (DbHelper.getInstance(mContext).loadYears(mAccountId, mCategories, mSubjects
                        , mAlreadyLoadedTransactions, 100 + 20 * counter).size() == 0) {
                    mIsThisTheLastGroup = true;
                }
                // Incremented before the images load, so the page just built is recorded as number
                // mGroup.
                mGroup++;
                loadNextImages();
            }
            return mYears;
        }

        /**
         * Rewinds to the start of the current page and loads it again, picking up changes. For
         * page counts [30, 25] with offset 55, mGroup becomes 1, 25 is removed, the offset becomes
         * 30, and the reload brings mGroup back to 2.
         */
        public ArrayList<Year> reload() {
            if (mGroup > 0) {
                mIsThisTheLastGroup = false;
                mGroup--;
                int newTransactions = mTransactionsInGroup.get(mGroup);
                mTransactionsInGroup.remove(mGroup);
                mAlreadyLoadedTransactions -= newTransactions;
                loadNextTransactionDays();
            }
            return mYears;
        }

        /**
         * Needs at least two pages. It removes the current and previous page counts, rewinds the
         * offset by both, and loads the previous page again. For counts [30, 25, 40] with offset
         * 95, the offset becomes 30 and mGroup 1, and the load shows page 2 with mGroup back at 2.
         */
        public ArrayList<Year> loadPreviousTransactionDays() {
            if (mGroup > 1) {
                mIsThisTheLastGroup = false;
                mGroup--;
                int newTransactions = mTransactionsInGroup.get(mGroup);
                mTransactionsInGroup.remove(mGroup);
                mGroup--;
                newTransactions += mTransactionsInGroup.get(mGroup);
                mTransactionsInGroup.remove(mGroup);
                mAlreadyLoadedTransactions -= newTransactions;
                loadNextTransactionDays();
            }
            return mYears;
        }
    }
}
